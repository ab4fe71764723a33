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

public class RelParserCallback implements Callback {
    public RelParserCallback(HTMLDocxDocument a0) { }
    public RelParserCallback(HeaderFooter a0) { }
    public void setFromFontTable(boolean a0) { }
    public void startNode(Node a0) { }
    public void endNode(Node a0) { }
}
