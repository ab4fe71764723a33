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

public class SequentialAttributeSet implements javax.swing.text.AttributeSet {
    public SequentialAttributeSet(AttributeSet[] a0) { }
    public void insertAttributeSetAt(AttributeSet a0, int a1) { }
    public int getAttributeCount() { return 0; }
    public boolean isDefined(Object a0) { return false; }
    public boolean isEqual(AttributeSet a0) { return false; }
    public AttributeSet copyAttributes() { return null; }
    public Object getAttribute(Object a0) { return null; }
    public Enumeration<?> getAttributeNames() { return null; }
    public boolean containsAttribute(Object a0, Object a1) { return false; }
    public boolean containsAttributes(AttributeSet a0) { return false; }
    public AttributeSet getResolveParent() { return null; }
}
