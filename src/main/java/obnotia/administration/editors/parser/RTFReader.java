package obnotia.administration.editors.parser;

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

public class RTFReader {
    public StringBuffer convertedContent;
    public StringBuffer defaultHeaderContent;
    public StringBuffer firstPageHeaderContent;
    public StringBuffer defaultFooterContent;
    public StringBuffer firstPageFooterContent;
    public RTFReader(StyledDocument a0) { }
    public void readFromStream(InputStream a0) throws IOException, BadLocationException { }
    public void close() throws IOException { }
}
