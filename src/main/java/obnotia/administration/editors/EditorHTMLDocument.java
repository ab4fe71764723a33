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
import obnotia.administration.editors.extensions.ElementEditabilityEvaluator;

public class EditorHTMLDocument extends javax.swing.text.html.HTMLDocument {
    public static final Object obnotiaInternalEmbeddedTagsCount = null;
    public boolean htmlEditorEditable;
    public boolean loading;
    public Vector selectedCells;
    public Vector externalStyles;
    public EditorHTMLDocument(StyleSheet a0) { super(a0); }
    public Element getTableCellElement(int a0) { return null; }
    public Element getBodyElement() { return null; }
    public void setElementEditabilityEvaluator(ElementEditabilityEvaluator a0) { }
    public DocumentEvent getDefautEvent(Element a0) { return null; }
    public boolean isLeftToRightDoc(int a0, int a1) { return false; }
    public void lock() { }
    public void unlock() { }
}
