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

public class TableView extends javax.swing.text.TableView implements ViewFactory {
    public TableView(Element a0) { super(a0); }
    public TableView(Element a0, boolean a1) { super(a0); }
    public View create(Element e) { return null; }
    public Rectangle getCorrectPaintAllocation(Rectangle a0) { return null; }
}
