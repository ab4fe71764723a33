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

public class XHTMLWriter extends javax.swing.text.html.HTMLWriter {
    public XHTMLWriter(Writer a0, HTMLDocument a1, int a2, int a3) { super(a0, a1, a2, a3); }
    public static boolean isAdditionStyleDefinition(Object a0) { return false; }
}
