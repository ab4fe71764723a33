package obnotia.administration.editors.pdfexport;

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

public class FontSubSet {
    public FontSubSet(File a0, HashMap a1, int a2) { }
    public byte[] createSubset() throws IOException { return null; }
}
