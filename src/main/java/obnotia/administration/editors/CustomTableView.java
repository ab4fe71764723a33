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

public class CustomTableView extends javax.swing.text.BoxView {
    public CustomTableView(Element a0, View a1, boolean a2) { super(a0, View.Y_AXIS); }
    public View getAttachedView() { return null; }
}
