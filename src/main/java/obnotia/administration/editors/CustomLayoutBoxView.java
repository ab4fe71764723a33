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

public class CustomLayoutBoxView extends javax.swing.text.html.BlockView {
    float totalYSpan;
    int[] spans_Y;
    int[] offsets_Y;
    boolean forceChange;
    public CustomLayoutBoxView(Element a0, int a1) { super(a0, a1); }
    public float getWidthCSSValue() { return 0; }
    public float getHeightCSSValue() { return 0; }
    public float getMaxWidthCSSValue() { return 0; }
    public float getMinWidthCSSValue() { return 0; }
    public float getMinHeightCSSValue() { return 0; }
    public int getLeftPadding() { return 0; }
    public int getRightPadding() { return 0; }
    public int getTopPadding() { return 0; }
    public int getBottomPadding() { return 0; }
    public int getLeftMargin() { return 0; }
    public int getRightMargin() { return 0; }
    public int getTopMargin() { return 0; }
    public int getBottomMargin() { return 0; }
    public int getLeftRightBorderInset() { return 0; }
    public int getTopBottomBorderInset() { return 0; }
    public boolean isAbsolutePositioning() { return false; }
    public boolean isOverflowHidden() { return false; }
    public boolean isViewNotVisible() { return false; }
    public float getFloatingChildrenSpan(int a0) { return 0; }
    void checkTransformation(Graphics a0, Rectangle a1) { }
    int getMaxSpan(int a0, int a1, int[] a2, int[] a3) { return 0; }
    public int getSpan(int a0, int a1) { return 0; }
}
