/*
 * Stand-in for the maker's separate equation editor product (obnotia.math.equationeditor), which
 * is not published anywhere. EquationEditorDialog loads it by name. This stand-in is a panel where
 * the equation's MathML is edited as text, with a rendered preview above it; getImage renders the
 * MathML through JEuclid (de.rototor.jeuclid:jeuclid-core).
 */
package obnotia.math.equationeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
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
        return Converter.getInstance().render(mathml, context);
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
