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

public class CustomUnknownTagView extends javax.swing.text.View {
    public CustomUnknownTagView(Element a0) { super(a0); }
    public float getPreferredSpan(int a0) { return 0; }
    public void paint(Graphics a0, Shape a1) { }
    public Shape modelToView(int a0, Shape a1, Position.Bias a2) { return null; }
    public int viewToModel(float a0, float a1, Shape a2, Position.Bias[] a3) { return 0; }
}
