/*
 * Stand-in for the maker's separate equation editor product (obnotia.math.equationeditor), which
 * is not published anywhere. EquationEditorDialog loads it by name. This stand-in is a panel where
 * the equation's MathML is edited as text, with a rendered preview above it; getImage renders the
 * MathML through JEuclid (net.sourceforge.jeuclid:jeuclid-core). Where that JEuclid build cannot
 * be linked (jeuclid-core 3.1.9 needs a DOM event class that Java 9 and later no longer let a jar
 * provide), the equation is drawn in a linear form such as (a)/(2) instead.
 */
package obnotia.math.equationeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import net.sourceforge.jeuclid.MathMLParserSupport;
import net.sourceforge.jeuclid.context.LayoutContextImpl;
import net.sourceforge.jeuclid.context.Parameter;
import net.sourceforge.jeuclid.converter.Converter;

import obnotia.common.PluggableComponent;
import obnotia.common.PrintableView;

public class EquationEditor extends JPanel implements PluggableComponent, PrintableView {

    static final String NEW_EQUATION = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\">\n"
            + "  <mi>x</mi>\n</math>";

    final JTextArea source = new JTextArea(NEW_EQUATION);
    final JLabel preview = new JLabel("", SwingConstants.CENTER);
    final Timer previewTimer = new Timer(300, e -> updatePreview());

    public EquationEditor() {
        super(new BorderLayout());
        source.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        preview.setOpaque(true);
        preview.setBackground(Color.white);
        preview.setPreferredSize(new Dimension(300, 120));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(preview), new JScrollPane(source));
        split.setResizeWeight(0.4);
        add(split, BorderLayout.CENTER);
        previewTimer.setRepeats(false);
        source.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { previewTimer.restart(); }
            public void removeUpdate(DocumentEvent e) { previewTimer.restart(); }
            public void changedUpdate(DocumentEvent e) { }
        });
        updatePreview();
    }

    void updatePreview() {
        try {
            preview.setIcon(new ImageIcon(render()));
            preview.setText(null);
        } catch (Exception e) {
            preview.setIcon(null);
            preview.setText(e.getMessage());
        }
    }

    BufferedImage render() throws Exception {
        LayoutContextImpl context = new LayoutContextImpl(LayoutContextImpl.getDefaultLayoutContext());
        context.setParameter(Parameter.MATHSIZE, 20f);
        Document mathml = MathMLParserSupport.parseString(source.getText());
        try {
            return Converter.getInstance().render(mathml, context);
        } catch (LinkageError e) {
            return renderLinear(linear(mathml.getDocumentElement()));
        }
    }

    static String linear(Node node) {
        if (node.getNodeType() == Node.TEXT_NODE) return node.getNodeValue().trim();
        java.util.List<String> children = new java.util.ArrayList<>();
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            String text = linear(c);
            if (c.getNodeType() == Node.ELEMENT_NODE || !text.isEmpty()) children.add(text);
        }
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        if (name.equals("mfrac") && children.size() == 2) return group(children.get(0)) + "/" + group(children.get(1));
        if (name.equals("msup") && children.size() == 2) return children.get(0) + "^" + group(children.get(1));
        if (name.equals("msub") && children.size() == 2) return children.get(0) + "_" + group(children.get(1));
        if (name.equals("msqrt")) return "\u221a" + group(String.join("", children));
        return String.join("", children);
    }

    static String group(String s) {
        return s.length() > 1 ? "(" + s + ")" : s;
    }

    static BufferedImage renderLinear(String text) {
        Font font = new Font(Font.SERIF, Font.ITALIC, 20);
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics metrics = probe.getFontMetrics(font);
        probe.dispose();
        BufferedImage image = new BufferedImage(Math.max(1, metrics.stringWidth(text) + 4), metrics.getHeight() + 4, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(Color.black);
        g.drawString(text, 2, 2 + metrics.getAscent());
        g.dispose();
        return image;
    }

    public Object getContent() {
        return source.getText();
    }

    public void setContent(String content) {
        source.setText(content);
        source.setCaretPosition(0);
        updatePreview();
    }

    /** The rendered equation, or null when the MathML cannot be parsed. */
    public Image getImage() {
        try {
            return render();
        } catch (Exception e) {
            return null;
        }
    }

    /** The stand-in has no menu bar of its own. */
    public void setMainMenuVisible(boolean visible) {
    }
}
