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

public class CustomizableObjectView extends CustomObjectView {
    public CustomizableObjectView(Element a0) { super(a0); }
}
