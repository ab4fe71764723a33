package obnotia.administration.editors.parser.xml;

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
import org.w3c.dom.*;

public class ElementIterator {
    public ElementIterator(Document a0) { }
    public void setCallback(Callback a0) { }
    public void dumpNode(Node a0) { }
}
