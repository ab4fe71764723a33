/*
 * Drives each property dialog of the editor end to end, together with the font chooser, file
 * choosers and a remote file dialog. A typical test opens an HTMLEditor in a showing frame with a
 * small page and places the caret or a selection. It fires a command through actionPerformed with
 * invokeLater, finds the dialog that command shows by polling the open windows, and fills its
 * private fields by reflection. It then presses a button, waits on a latch until the command
 * returns, and checks the HTML from getContent. The command must not run through invokeAndWait:
 * while its modal dialog is open it does not return, so the test thread would block and could
 * never reach the dialog.
 */
package obnotia.administration.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DialogsTest {

    /**
     * Holds a bookmark anchor named "top", a bordered two-cell table, a link to old.html and a
     * form with a text input and a textarea, so each dialog has something to edit; some tests
     * derive variants with String.replace, so those exact substrings must stay in place.
     */
    static final String PAGE = "<html><body><p>Some <a name=\"top\">text</a> and a word here.</p>"
            + "<table border=\"1\"><tr><td>one</td><td>two</td></tr></table>"
            + "<p>A <a href=\"old.html\">link</a> to go.</p>"
            + "<form action=\"old.php\"><input type=\"text\" name=\"f\" value=\"v\" size=\"5\">"
            + "<textarea name=\"t\">hello</textarea></form></body></html>";

    /**
     * Set by open and shared by the helpers that take no editor argument; frame is disposed after
     * every test.
     */
    HTMLEditor editor;
    JFrame frame;

    @AfterEach
    void close() throws Exception {
        // frame stays null in tests that never call open, such as the remote file dialog test.
        if (frame != null) onEdt(() -> frame.dispose());
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** An editor in a showing frame, holding the given HTML. */
    static HTMLEditor openEditor(String html, JFrame[] frameOut) throws Exception {
        HTMLEditor[] result = new HTMLEditor[1];
        onEdt(() -> {
            JFrame f = new JFrame();
            result[0] = new HTMLEditor();
            f.getContentPane().add(result[0]);
            f.setSize(900, 700);
            f.setVisible(true);
            result[0].setContent(html);
            frameOut[0] = f;
        });
        // An empty task queued behind whatever the setup posted, so by the time it runs those
        // earlier events have been handled and the editor is laid out with its content.
        onEdt(() -> { });
        return result[0];
    }

    HTMLEditor open(String html) throws Exception {
        JFrame[] f = new JFrame[1];
        editor = openEditor(html, f);
        frame = f[0];
        return editor;
    }

    /** Puts the caret at (or selects from) the first occurrence of text in the visual pane. */
    static void select(HTMLEditor editor, String text, int length) throws Exception {
        onEdt(() -> {
            try {
                JTextComponent pane = editor.getInternalJEditorPane();
                // Offsets come from the document's model text, not the HTML source; if the text is
                // absent indexOf gives -1, setCaretPosition then fails, and invokeAndWait reports
                // it to the caller wrapped in an InvocationTargetException.
                int at = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(text);
                // setCaretPosition places both mark and dot and moveCaretPosition moves only the
                // dot, so length 0 leaves a bare caret while select(editor, "word", 4) selects
                // exactly those four characters.
                pane.setCaretPosition(at);
                pane.moveCaretPosition(at + length);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Runs the command later on the event thread; the latch opens when the command has returned. */
    static CountDownLatch command(HTMLEditor editor, String name) {
        // The command returns only once its modal dialog has closed, so the latch tells the test
        // thread that the edit has been applied.
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                editor.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, name));
            } finally {
                // Counting down in finally releases the waiting test even when the command throws.
                done.countDown();
            }
        });
        return done;
    }

    @SuppressWarnings("unchecked")
    static <T extends Window> T dialog(Class<T> type) throws Exception {
        // Polls up to 200 times with 50 ms sleeps, about ten seconds, and returns the first
        // showing window of the type.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) return (T) w;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the named field must be
        // declared there and not inherited from a superclass.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Searches the tree depth first and ignores case, so "Ok" also finds a button labelled "OK";
     * gives null when nothing matches, and press then fails with a NullPointerException.
     */
    static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equalsIgnoreCase(((AbstractButton) child).getText())) return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    static void press(Window dialog, String text, CountDownLatch done) throws Exception {
        onEdt(() -> button(dialog, text).doClick());
        // Pass null when the click does not end the command, as with the colour chooser's Ok or a
        // Browse button, because the outer dialog is still open.
        if (done != null) assertTrue(done.await(10, TimeUnit.SECONDS), "command did not return");
    }

    static void type(Object dialog, String fieldName, String text) throws Exception {
        // The field is read on the test thread, and only setText runs on the event thread.
        JTextComponent f = (JTextComponent) field(dialog, fieldName);
        onEdt(() -> f.setText(text));
    }

    /** Picks the colour in the colour chooser that the dialog's button opens. */
    static void chooseColour(Object dialog, String buttonField, java.awt.Color colour) throws Exception {
        // The button opens a modal colour chooser, so the click goes through invokeLater;
        // invokeAndWait would block until the chooser closed.
        SwingUtilities.invokeLater(() -> ((AbstractButton) fieldOf(dialog, buttonField)).doClick());
        ColorChooserDialog colours = dialog(ColorChooserDialog.class);
        onEdt(() -> colours.colorChooser.setColor(colour));
        // Only the chooser closes here, so there is no latch to wait on.
        press(colours, "Ok", null);
    }

    /**
     * Sets cell padding, a caption placed at the bottom and a red background; Color.red is (255,
     * 0, 0), which is expected in the HTML as #ff0000.
     */
    @Test
    void tablePropertiesWithColourAndCaption() throws Exception {
        open(PAGE);
        select(editor, "one", 0);
        CountDownLatch done = command(editor, "tableProperties");
        TablePropertiesDialog d = dialog(TablePropertiesDialog.class);
        type(d, "cellPaddingTextField", "7");
        type(d, "tableCaptionTextArea", "Totals");
        onEdt(() -> ((AbstractButton) fieldOf(d, "captionPositionBottom")).setSelected(true));
        chooseColour(d, "selectBackgroundColorButton", java.awt.Color.red);
        press(d, "Ok", done);
        String html = editor.getContent();
        assertTrue(html.contains("cellpadding=\"7\""), html);
        assertTrue(html.contains("#ff0000"), html);
        assertTrue(html.matches("(?s).*<caption align=\"bottom\">\\s*Totals\\s*</caption>.*"), html);
    }

    /**
     * Wraps field's checked exceptions so the lookup can be used inside Runnable lambdas, which
     * cannot throw them.
     */
    static Object fieldOf(Object owner, String name) {
        try {
            return field(owner, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Edits made in a dialog must not reach the document when Cancel is pressed, nor when the font
     * chooser is closed through its window with Bold ticked.
     */
    @Test
    void cancelOrClosingLeavesTheDocumentAsItWas() throws Exception {
        open(PAGE);
        String before = editor.getContent();
        select(editor, "one", 0);
        CountDownLatch done = command(editor, "tableProperties");
        TablePropertiesDialog d = dialog(TablePropertiesDialog.class);
        type(d, "cellPaddingTextField", "7");
        press(d, "Cancel", done);
        assertEquals(before, editor.getContent());
        select(editor, "word", 4);
        CountDownLatch closed = command(editor, "font");
        FontChooser chooser = dialog(FontChooser.class);
        onEdt(() -> ((AbstractButton) fieldOf(chooser, "BoldCheck")).setSelected(true));
        // Dispatching WINDOW_CLOSING stands in for the user clicking the window's close box.
        onEdt(() -> chooser.dispatchEvent(new java.awt.event.WindowEvent(chooser, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(closed.await(10, TimeUnit.SECONDS), "command did not return");
        assertEquals(before, editor.getContent());
    }

    /**
     * Ticking the header box on the second cell must turn it into a th that carries width 120,
     * while the first cell stays a td.
     */
    @Test
    void cellPropertiesSwitchToHeaderCell() throws Exception {
        open(PAGE);
        select(editor, "two", 0);
        CountDownLatch done = command(editor, "cellProperties");
        TableCellPropertiesDialog d = dialog(TableCellPropertiesDialog.class);
        type(d, "specifyWidthTextField", "120");
        onEdt(() -> ((AbstractButton) fieldOf(d, "headerCheckBox")).setSelected(true));
        press(d, "Ok", done);
        String html = editor.getContent();
        assertTrue(html.matches("(?s).*<th[^>]*width=\"120\"[^>]*>\\s*two\\s*</th>.*"), html);
        assertTrue(html.matches("(?s).*<td[^>]*>\\s*one\\s*</td>.*"), html);
    }

    @Test
    void cellBackgroundAddsNoBorderToACellWithoutOne() throws Exception {
        // Removing the border attribute gives a table without borders, so any border- style in the
        // output could only have come from the cell dialog.
        open(PAGE.replace(" border=\"1\"", ""));
        select(editor, "two", 0);
        CountDownLatch done = command(editor, "cellProperties");
        TableCellPropertiesDialog d = dialog(TableCellPropertiesDialog.class);
        chooseColour(d, "selectBackgroundColorButton", java.awt.Color.red);
        press(d, "Ok", done);
        String html = editor.getContent();
        assertTrue(html.matches("(?s).*<td[^>]*#ff0000[^>]*>\\s*two\\s*</td>.*"), html);
        assertFalse(html.contains("border-"), html);
    }

    /**
     * The bookmark list must offer the page's anchor "top" at index 1; choosing it links the
     * selected word to "#top".
     */
    @Test
    void hyperlinkOnTheSelectionWithBookmarks() throws Exception {
        open(PAGE);
        select(editor, "word", 4);
        CountDownLatch done = command(editor, "hyperlink");
        HyperlinkPropertiesDialog d = dialog(HyperlinkPropertiesDialog.class);
        javax.swing.JComboBox bookmarks = (javax.swing.JComboBox) field(d, "bookmarkComboBox");
        assertEquals("top", bookmarks.getItemAt(1));
        onEdt(() -> bookmarks.setSelectedItem("top"));
        press(d, "Ok", done);
        assertTrue(editor.getContent().contains("<a href=\"#top\">word</a>"), editor.getContent());
    }

    @Test
    void blankUrlRemovesTheLinkAtTheCaret() throws Exception {
        open(PAGE);
        select(editor, "link", 1);
        // The first match of "ink" is inside "link", so the caret ends up inside the link, between
        // "l" and "ink", with nothing selected.
        select(editor, "ink", 0);
        CountDownLatch done = command(editor, "hyperlink");
        HyperlinkPropertiesDialog d = dialog(HyperlinkPropertiesDialog.class);
        assertEquals("old.html", ((JTextField) field(d, "urlTextField")).getText());
        // A URL of only a space must remove the link while keeping its text in place.
        type(d, "urlTextField", " ");
        press(d, "Ok", done);
        String html = editor.getContent();
        assertFalse(html.contains("old.html"), html);
        assertTrue(html.contains("A link to go."), html);
    }

    @Test
    void formTextFieldAndTextAreaProperties() throws Exception {
        open(PAGE);
        // Puts the caret at the text input, which the form, text field and textarea commands below
        // edit in turn.
        onEdt(() -> editor.getInternalJEditorPane().setCaretPosition(fieldStart(editor, javax.swing.text.html.HTML.Tag.INPUT)));
        CountDownLatch done = command(editor, "formProperties");
        FormPropertiesDialog form = dialog(FormPropertiesDialog.class);
        type(form, "actionTextField", "send.php");
        press(form, "Ok", done);
        assertTrue(editor.getContent().contains("action=\"send.php\""), editor.getContent());

        // Reuses the caret left at the input, so this command edits that same field.
        done = command(editor, "textFieldProperties");
        TextFormFieldPropertiesDialog field = dialog(TextFormFieldPropertiesDialog.class);
        type(field, "fieldSizeTextField", "30");
        press(field, "OK", done);
        assertTrue(editor.getContent().matches("(?s).*<input[^>]*size=\"30\".*"), editor.getContent());

        onEdt(() -> editor.getInternalJEditorPane().setCaretPosition(fieldStart(editor, javax.swing.text.html.HTML.Tag.TEXTAREA)));
        done = command(editor, "textAreaProperties");
        TextAreaFormFieldPropertiesDialog area = dialog(TextAreaFormFieldPropertiesDialog.class);
        type(area, "fieldValueTextField", "bye");
        type(area, "fieldLinesTextField", "4");
        press(area, "OK", done);
        assertTrue(editor.getContent().matches("(?s).*<textarea[^>]*rows=\"4\"[^>]*>\\s*bye\\s*</textarea>.*"), editor.getContent());
    }

    /**
     * Walks every character offset and returns the first whose character element is named by the
     * tag, because form fields sit in the document as character elements; gives -1 when there is
     * none.
     */
    static int fieldStart(HTMLEditor editor, javax.swing.text.html.HTML.Tag tag) {
        javax.swing.text.Document doc = editor.getInternalJEditorPane().getDocument();
        for (int i = 0; i < doc.getLength(); i++) {
            javax.swing.text.Element e = ((javax.swing.text.html.HTMLDocument) doc).getCharacterElement(i);
            if (e.getAttributes().getAttribute(javax.swing.text.StyleConstants.NameAttribute) == tag) return i;
        }
        return -1;
    }

    /**
     * Choosing size 24 and Bold must wrap the selected word as a 24pt span around a b element, and
     * leave the text that follows untouched.
     */
    @Test
    void fontAppliedToTheSelection() throws Exception {
        open(PAGE);
        select(editor, "word", 4);
        CountDownLatch done = command(editor, "font");
        FontChooser chooser = dialog(FontChooser.class);
        onEdt(() -> ((javax.swing.JList) fieldOf(chooser, "Sizes")).setSelectedValue("24", false));
        onEdt(() -> ((AbstractButton) fieldOf(chooser, "BoldCheck")).setSelected(true));
        press(chooser, "Ok", done);
        String html = editor.getContent();
        assertTrue(html.contains("<span style=\"font-size: 24pt\"><b>word</b></span> here."), html);
    }

    @Test
    void browsingForFiles() throws Exception {
        // A real 120x40 PNG is written so that the chooser's preview accessory has a picture it
        // can load.
        java.io.File picture = java.io.File.createTempFile("back", ".png");
        picture.deleteOnExit();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(120, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        open(PAGE);
        select(editor, "one", 0);
        CountDownLatch done = command(editor, "tableProperties");
        TablePropertiesDialog d = dialog(TablePropertiesDialog.class);
        // The browse button opens the modal file chooser, hence invokeLater, and the loop then
        // waits up to about ten seconds for it to show.
        SwingUtilities.invokeLater(() -> ((AbstractButton) fieldOf(d, "browseBackgroundPictureButton")).doClick());
        javax.swing.JFileChooser chooser = editor.customFileChooser;
        for (int i = 0; i < 200 && !chooser.isShowing(); i++) Thread.sleep(50);
        onEdt(() -> chooser.setSelectedFile(picture));
        // Selecting the file must have filled the accessory's thumbnail field.
        assertNotNull(field(chooser.getAccessory(), "thumbnail"));
        onEdt(() -> chooser.approveSelection());
        press(d, "Ok", done);
        // The chosen local file must end up as the table's background, written as its file URL.
        assertTrue(editor.getContent().contains("background=\"" + picture.toURI().toURL()), editor.getContent());

        // With a BrowsableComponent installed, the hyperlink dialog's Browse must take its URL
        // from getResultingURL instead of opening a file chooser.
        editor.setBrowsableComponent(new obnotia.administration.editors.extensions.BrowsableComponent() {
            public void show() { }
            public boolean isActionCancelled() { return false; }
            public String getResultingURL() { return "docs/chosen.html"; }
        });
        select(editor, "word", 4);
        done = command(editor, "hyperlink");
        HyperlinkPropertiesDialog link = dialog(HyperlinkPropertiesDialog.class);
        press(link, "Browse", null);
        press(link, "Ok", done);
        assertTrue(editor.getContent().contains("<a href=\"docs/chosen.html\">word</a>"), editor.getContent());
    }

    @Test
    void fontChooserFromADialogAndItsSizeUnderHidpi() throws Exception {
        javax.swing.JLabel target = new javax.swing.JLabel("in a dialog");
        javax.swing.JDialog owner = new javax.swing.JDialog((java.awt.Frame) null, false);
        onEdt(() -> { owner.add(target); owner.setSize(300, 200); owner.setVisible(true); });
        try {
            // The owner is a JDialog rather than a frame, and the modal chooser is opened through
            // invokeLater so that the test thread can cancel it.
            SwingUtilities.invokeLater(() -> FontChooser.getNewAttributes(target, new javax.swing.text.SimpleAttributeSet()));
            press(dialog(FontChooser.class), "Cancel", null);
        } finally {
            onEdt(() -> owner.dispose());
        }
        // hidpiScale is static and shared, so it is reset in finally to keep the other tests at
        // scale 1.
        ObnotiaUtilities.hidpiScale = 2f;
        try {
            FontChooser chooser = new FontChooser();
            onEdt(() -> chooser.addNotify());
            java.awt.Insets insets = chooser.getInsets();
            // At scale 2 the chooser's width must be 800 plus its left and right insets.
            assertEquals(800 + insets.left + insets.right, chooser.getWidth());
            onEdt(() -> chooser.dispose());
        } finally {
            ObnotiaUtilities.hidpiScale = 1f;
        }
    }

    @Test
    void remoteFileDialogOkWithoutAnEntryGivesNoFile() throws Exception {
        // Pressing Ok without entering a file name must leave getSelectedFile returning null.
        RemoteFileDialog remote = new RemoteFileDialog(null, true);
        remote.setAbsoluteTranslationURL("http://host/files/");
        onEdt(() -> button(remote, "Ok").doClick());
        assertNull(remote.getSelectedFile());
    }

    @Test
    void pictureFromTheBrowsableOrRemoteDialogIsUsed() throws Exception {
        open(PAGE);
        // With local browsing disabled, the browse button must use the BrowsableComponent when one
        // is set, and otherwise the remote dialog at the remote location; each is checked for the
        // table and the cell dialog.
        editor.setLocalFileBrowsingDisabled(true);
        for (String command : new String[] {"tableProperties", "cellProperties"}) {
            editor.setBrowsableComponent(new obnotia.administration.editors.extensions.BrowsableComponent() {
                public void show() { }
                public boolean isActionCancelled() { return false; }
                public String getResultingURL() { return "browsed.png"; }
            });
            assertTrue(browsePicture(command).contains("background=\"browsed.png\""), editor.getContent());
            editor.setBrowsableComponent(null);
            editor.setRemoteBrowseLocation("http://host/files/");
            // This setVisible sets selectedFile and never shows the dialog, so the browse click
            // returns at once; that is why browsePicture can click it through invokeAndWait.
            editor.remoteFileDialog = new RemoteFileDialog(null, true) {
                public void setVisible(boolean b) { selectedFile = "remote.png"; }
            };
            assertTrue(browsePicture(command).contains("background=\"remote.png\""), editor.getContent());
        }
    }

    String browsePicture(String command) throws Exception {
        // Resets the page each time so that a background set by an earlier pass cannot satisfy the
        // next assertion.
        onEdt(() -> editor.setContent(PAGE));
        select(editor, "one", 0);
        CountDownLatch done = command(editor, command);
        // Only "cellProperties" opens the cell dialog; every other command is treated as the table
        // dialog.
        Class<? extends Window> type = command.equals("cellProperties") ? TableCellPropertiesDialog.class : TablePropertiesDialog.class;
        Window d = dialog(type);
        onEdt(() -> ((AbstractButton) fieldOf(d, "browseBackgroundPictureButton")).doClick());
        press(d, "Ok", done);
        return editor.getContent();
    }

    /**
     * Emptying the form's action and name must remove both attributes, and must not add a POST
     * method.
     */
    @Test
    void clearedFormFieldsAreRemovedAndNoPostIsAdded() throws Exception {
        open(PAGE.replace("<form action=\"old.php\">", "<form action=\"old.php\" name=\"shop\">"));
        onEdt(() -> editor.getInternalJEditorPane().setCaretPosition(fieldStart(editor, javax.swing.text.html.HTML.Tag.INPUT)));
        CountDownLatch done = command(editor, "formProperties");
        FormPropertiesDialog form = dialog(FormPropertiesDialog.class);
        type(form, "actionTextField", "");
        type(form, "formNameTextField", "");
        press(form, "Ok", done);
        assertFalse(editor.getContent().contains("old.php"), editor.getContent());
        assertFalse(editor.getContent().contains("shop"), editor.getContent());
        assertFalse(editor.getContent().contains("POST"), editor.getContent());
    }

    @Test
    void reusedTextFieldDialogTakesTheTypeOfTheNewField() throws Exception {
        open(PAGE);
        // Built directly with htmlPanel set by hand, so one dialog object can be initialised twice
        // as a reused instance would be.
        TextFormFieldPropertiesDialog d = new TextFormFieldPropertiesDialog((java.awt.Frame) null, true);
        d.htmlPanel = editor;
        javax.swing.text.SimpleAttributeSet password = new javax.swing.text.SimpleAttributeSet();
        password.addAttribute(javax.swing.text.html.HTML.Attribute.TYPE, "password");
        onEdt(() -> d.initDialogFields(password));
        onEdt(() -> d.initDialogFields(new javax.swing.text.SimpleAttributeSet()));
        // After a password field, initialising with attributes that name no type must bring the
        // type back to "text".
        assertEquals("text", d.getNewAttributes().getAttribute(javax.swing.text.html.HTML.Attribute.TYPE));
        onEdt(() -> d.dispose());
    }

    @Test
    void scaledFileChooserOpensWithoutAParent() throws Exception {
        open(PAGE);
        onEdt(() -> editor.setScaleForUIElements(1.5f));
        // The local subclass exists only to call the protected createDialog with a null parent.
        class Chooser extends obnotia.administration.editors.filechooser.CustomFileChooser {
            javax.swing.JDialog open() { return createDialog(null); }
        }
        Chooser chooser = new Chooser();
        chooser.htmlPanel = editor;
        // Passes if building the dialog at scale 1.5 with no parent throws nothing.
        onEdt(() -> chooser.open().dispose());
    }
}
