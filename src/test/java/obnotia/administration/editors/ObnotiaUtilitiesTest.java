/*
 * Unit tests for static helpers in ObnotiaUtilities: CSS length parsing, literal replacement,
 * start-tag rewriting, lookup of the enclosing HTMLEditor, dialog scaling and view predicates read
 * from attributes. Checks that touch Swing components run inside invokeAndWait on the event
 * thread.
 */
package obnotia.administration.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.View;

import org.junit.jupiter.api.Test;

class ObnotiaUtilitiesTest {

    @Test
    void numberFromCSSStringTakesPixelsPointsAndPlainNumbersOnly() {
        // Only px, pt or unitless numbers are accepted. Surrounding spaces, unit case and a
        // trailing "!important" are tolerated, and the sign is kept, as in "-4PX" giving -4.
        assertEquals(12f, ObnotiaUtilities.getNumberFromCSString("12px"));
        assertEquals(10.5f, ObnotiaUtilities.getNumberFromCSString(" 10.5pt "));
        assertEquals(3f, ObnotiaUtilities.getNumberFromCSString("3 !important"));
        assertEquals(-4f, ObnotiaUtilities.getNumberFromCSString("-4PX"));
        // Every other unit, keyword, bare unit, trailing junk, "Infinity", empty string and null
        // give -1, which is the marker for "not a length".
        for (String notALength : new String[] {"", "1.5em", "2rem", "50%", "auto", "thin", "px", "12abc", "Infinity", null})
            assertEquals(-1f, ObnotiaUtilities.getNumberFromCSString(notALength), String.valueOf(notALength));
    }

    @Test
    void replaceAllIsLiteral() {
        assertEquals("color: #010203; a.b", ObnotiaUtilities.replaceAll("color: rgb(1, 2, 3); a.b", "rgb(1, 2, 3)", "#010203"));
        // ".*" and "$1" are taken literally; String.replaceAll would read them as a regex and a
        // group reference.
        assertEquals("a$1b", ObnotiaUtilities.replaceAll("a.*b", ".*", "$1"));
    }

    @Test
    void startTagReplacementInsertsOncePerTagAndEnds() {
        // Covers an uppercase <P>, a tag with attributes, <pre> sharing the prefix "p", and a
        // self-closing <p/>. The replacement itself starts with "p", so the expected result also
        // shows that rewritten tags are not matched again.
        StringBuffer html = new StringBuffer("<P>a</p><p class=x>b</p><pre>c</pre><p/>");
        String result = ObnotiaUtilities.replaceAllStartTagIgnoreCase(html, new String[] {"p"}, "p style='color:red'", "< >").toString();
        assertEquals("<p style='color:red'>a</p><p style='color:red' class=x>b</p><pre>c</pre><p style='color:red'/>", result);
    }

    @Test
    void hostEditorIsFoundFromANestedComponent() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            HTMLEditor editor = new HTMLEditor();
            JPanel outer = new JPanel(), inner = new JPanel();
            outer.add(inner);
            editor.getContentPane().add(outer);
            // inner sits two panels below the editor's content pane; a detached panel has no host,
            // so null is returned.
            assertSame(editor, ObnotiaUtilities.getHostHTMLEditor(inner));
            assertNull(ObnotiaUtilities.getHostHTMLEditor(new JPanel()));
        });
    }

    @Test
    void dialogScalingIsAppliedOnce() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JDialog dialog = new JDialog();
            dialog.getContentPane().setLayout(null);
            JButton button = new JButton("OK");
            button.setFont(new Font("Dialog", Font.PLAIN, 12));
            button.setBounds(10, 20, 100, 30);
            dialog.getContentPane().add(button);
            dialog.setSize(200, 100);
            // Called twice with 1.5, yet everything is scaled only once: 200x100 becomes 300x150,
            // bounds (10,20,100,30) become (15,30,150,45), and font 12 becomes 18. A second
            // application would have given a width of 450.
            ObnotiaUtilities.propagateCustomScaledDialog(dialog, 1.5f, null);
            ObnotiaUtilities.propagateCustomScaledDialog(dialog, 1.5f, null);
            assertEquals(300, dialog.getWidth());
            assertEquals(150, dialog.getHeight());
            assertEquals(new Rectangle(15, 30, 150, 45), button.getBounds());
            assertEquals(18f, button.getFont().getSize2D());
            dialog.dispose();
        });
    }

    @Test
    void predicatesReadPropertiesUnderStringKeys() {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        // An anonymous BoxView returns the test's attribute set, so the predicates read exactly
        // what the test puts in it.
        View view = new BoxView(new PlainDocument().getDefaultRootElement(), View.Y_AXIS) {
            public AttributeSet getAttributes() {
                return attributes;
            }
        };
        assertFalse(ObnotiaUtilities.isViewNotVisible(view, null));
        assertFalse(ObnotiaUtilities.isFloatRightView(view, null));
        // The keys are plain strings rather than CSS.Attribute constants. " Right ", with spaces
        // and a capital, still counts as floating right.
        attributes.addAttribute("visibility", "hidden");
        attributes.addAttribute("float", " Right ");
        assertTrue(ObnotiaUtilities.isViewNotVisible(view, null));
        assertTrue(ObnotiaUtilities.isFloatRightView(view, null));
        assertFalse(ObnotiaUtilities.isFloatLeftView(view, null));
    }
}
