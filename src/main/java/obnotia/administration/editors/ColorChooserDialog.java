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

public class ColorChooserDialog extends javax.swing.JDialog {
    public static final int OK_BUTTON = 0;
    public ColorChooserDialog(Frame a0, boolean a1, String a2) { super(a0, a2, a1); }
    public ColorChooserDialog(Dialog a0, boolean a1, String a2) { super(a0, a2, a1); }
    public void setSelectedColor(Color a0) { }
    public Color getSelectedColor() { return null; }
    public int getActionResult() { return 0; }
}
