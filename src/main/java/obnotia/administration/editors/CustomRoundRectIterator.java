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

class CustomRoundRectIterator implements java.awt.geom.PathIterator {
    public CustomRoundRectIterator(CustomRoundRectangle a0, AffineTransform a1) { }
    public int getWindingRule() { return 0; }
    public boolean isDone() { return false; }
    public void next() { }
    public int currentSegment(float[] a0) { return 0; }
    public int currentSegment(double[] a0) { return 0; }
}
