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

public class CustomGlyphPainter extends GlyphView.GlyphPainter {
    public CustomGlyphPainter() { }
    public void setGraphics(Graphics2D a0) { }
    public float getSpan(GlyphView a0, int a1, int a2, TabExpander a3, float a4) { return 0; }
    public float getHeight(GlyphView a0) { return 0; }
    public float getAscent(GlyphView a0) { return 0; }
    public float getDescent(GlyphView a0) { return 0; }
    public void paint(GlyphView a0, Graphics a1, Shape a2, int a3, int a4) { }
    public Shape modelToView(GlyphView a0, int a1, Position.Bias a2, Shape a3) { return null; }
    public int viewToModel(GlyphView a0, float a1, float a2, Shape a3, Position.Bias[] a4) { return 0; }
    public int getBoundedPosition(GlyphView a0, int a1, float a2, float a3) { return 0; }
}
