package obnotia.administration.editors.adapters;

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

public class GenericTagAdapter {
    public GenericTagAdapter() { }
    public String getGeneratedOutput() { return null; }
    public void setCustomTagString(String a0) { }
    public void setElement(Element a0) { }
    public void setEnabled(boolean a0) { }
    public void setVisualRepresentationComponent(Component a0) { }
    public void setReusedVisualRepresentationComponent(Component a0) { }
}
