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
import org.xml.sax.*;

public class CustomErrorHandler implements org.xml.sax.ErrorHandler {
    public CustomErrorHandler() { }
    public void warning(SAXParseException a0) { }
    public void error(SAXParseException a0) { }
    public void fatalError(SAXParseException a0) throws SAXException { }
}
