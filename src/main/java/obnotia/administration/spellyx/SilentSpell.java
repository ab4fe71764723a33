package obnotia.administration.spellyx;

import java.awt.*;
import java.awt.event.*;
import java.awt.geom.*;
import java.awt.image.*;
import java.awt.print.*;
import java.io.*;
import java.net.*;
import java.util.*;
import javax.swing.*;
import javax.swing.event.*;
import javax.swing.text.*;
import javax.swing.text.html.*;

public class SilentSpell {
    public static Properties dictionary;
    public static String customDictionaryValues;
    public static Set notFoundWords;
    volatile long lastChange;
    volatile int rangeStart;
    volatile int rangeEnd;
    JTextComponent textComponent;

    public static class SpellingHighlighter extends DefaultHighlighter.DefaultHighlightPainter {
        public SpellingHighlighter() { super(Color.red); }
    }
}
