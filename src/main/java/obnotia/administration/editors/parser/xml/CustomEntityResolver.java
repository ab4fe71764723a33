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

public class CustomEntityResolver implements org.xml.sax.EntityResolver {
    public CustomEntityResolver() { }
    public InputSource resolveEntity(String a0, String a1) { return null; }
}
