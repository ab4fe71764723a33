package obnotia.administration.editors.extensions.wmfrenderer;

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

public class WMFReader {
    public WMFReader() { }
    public boolean read(DataInputStream a0) throws IOException { return false; }
    public int getWidthPixels() { return 0; }
    public int getHeightPixels() { return 0; }
    public float getUnitsToPixels() { return 0; }
    public int getVpX() { return 0; }
    public int getVpY() { return 0; }
    public int getWidthUnits() { return 0; }
    public int getHeightUnits() { return 0; }
}
