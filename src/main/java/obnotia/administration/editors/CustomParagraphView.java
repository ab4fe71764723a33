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

public class CustomParagraphView extends javax.swing.text.html.ParagraphView {
    boolean containsImages;
    boolean containsAlignedImages;
    Rectangle myAllocation;
    public CustomParagraphView(Element a0) { super(a0); }
    public int getJustification() { return 0; }
    public int getTopMargin() { return 0; }
    public int getBottomMargin() { return 0; }
    public short getLeftInset() { return 0; }
    public short getRightInset() { return 0; }
    public int getSpan(int a0, int a1) { return 0; }
    public int getOffset(int a0, int a1) { return 0; }
    int indexOfView(View a0) { return 0; }
}
