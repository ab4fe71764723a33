package obnotia.administration.editors;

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

public class AlternativeCSSAttribute {
    public static final AlternativeCSSAttribute HEIGHT = null;
    public static final AlternativeCSSAttribute WIDTH = null;
    public static final AlternativeCSSAttribute TEXT_INDENT = null;
    public static final AlternativeCSSAttribute BACKGROUND_IMAGE = null;
    public AlternativeCSSAttribute(String a0) { }
}
