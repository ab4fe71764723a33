/*
 * A JEditorPane subclass that paints its content scaled by the zoom factor in scale. Preferred
 * size, scrolling, viewport tracking and mouse coordinates are adjusted by the same factor, so
 * layout and hit-testing match the scaled painting. When the document is an EditorHTMLDocument,
 * the caret and selection setters keep offsets inside the body element. The editable flag and the
 * element editability evaluator are pushed into the document when they are set and again when a
 * new document is installed. An orientation change loads a stylesheet resource into the editor
 * kit's style sheet and then rebuilds the UI, and layout is skipped while the document reports
 * that it is loading.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleText;
import javax.swing.JEditorPane;
import javax.swing.JViewport;
import javax.swing.plaf.TextUI;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.editors.extensions.ElementEditabilityEvaluator;

/**
 * JEditorPane-derivative with support for scaled painting and for keeping
 * the caret and selection inside the document body.
 * <p/>
 * Contains a wrapper for the AccessibleJTextComponent.
 * <p/>
 *
 *
 * @see javax.swing.text.JTextComponent.AccessibleJTextComponent
 */
public class CustomEditorPane extends JEditorPane {
    /**
     * One shared font, applied by the constructor to every new pane.
     */
    static Font font = new java.awt.Font("Serif", Font.PLAIN, 12);
    boolean dontPaintInvisibleCells = false;
    boolean wrapLinesAlways;
    boolean wrapLinesAlwaysOnBody;
    PageFormat pageLayoutFormat;

    /**
     * isEditable reports this field rather than the inherited editable state, because setEditable
     * never calls the superclass.
     */
    boolean editable = true;
    boolean disableFocusRequests = false;
    
    /**
     * Zoom factor, where 1 means unscaled. paint applies any value other than 1, and
     * getPreferredSize multiplies by it whenever the pane sits in a viewport. The mouse, scrolling
     * and width-tracking adjustments only take effect above 1.
     */
    public double scale = 1d;
    ElementEditabilityEvaluator elementEvaluator = null;

    public CustomEditorPane() {
        super();
        setFont(font);
    }

    public void setDontPaintInvisibleCells(boolean dontPaint) {
        dontPaintInvisibleCells = dontPaint;
    }

    public boolean isDontPaintInvisibleCells() {
        return dontPaintInvisibleCells;
    }

    public void setWrapParagraphLinesAlwaysOnEditorSize(boolean wrapAlways) {
        wrapLinesAlways = wrapAlways;
    }

    public boolean isWrapParagraphLinesAlwaysOnEditorSize() {
        return wrapLinesAlways;
    }

    public void setWrapParagraphLinesAlwaysOnBodySize(boolean wrapAlways) {
        wrapLinesAlwaysOnBody = wrapAlways;
    }

    public boolean isWrapParagraphLinesAlwaysOnBodySize() {
        return wrapLinesAlwaysOnBody;
    }

    /**
     * A non-null format turns on body-size wrapping and a grey background, and null turns wrapping
     * off and restores white.
     */
    public void setPageLayoutView(PageFormat pageFormat) {
        pageLayoutFormat = pageFormat;
        setWrapParagraphLinesAlwaysOnBodySize(pageFormat != null);
        if (pageFormat != null) {
            setBackground(new Color(161, 161, 161));
        }
        else {
            setBackground(Color.white);
        }
    }

    public PageFormat getPageLayoutView() {
        return pageLayoutFormat;
    }

    public void setDisableFocusRequests(boolean disable) {
        disableFocusRequests = disable;
    }

    /**
     * While requests are disabled, calls are dropped silently rather than queued.
     */
    public void requestFocus() {
        if (disableFocusRequests) return;
        super.requestFocus();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // The flag is mirrored into an EditorHTMLDocument so the document can consult it, while
        // other document types only see the local field.
        if (getDocument() != null && getDocument() instanceof EditorHTMLDocument) {
            ((EditorHTMLDocument)getDocument()).htmlEditorEditable = editable;
        }
    }

    public boolean isEditable() {
        return editable;
    }


    /**
     * Inside a viewport, the superclass size is multiplied by scale. In any direction that does
     * not track the viewport, a viewport smaller than the scaled minimum raises the size to that
     * minimum. Example: preferred 400x300 at scale 1.5 gives 600x450, and a 200-wide viewport with
     * minimum width 150 (scaled 225) sets the width to 225. Outside a viewport the unscaled size
     * is returned.
     */
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (getParent() instanceof JViewport) {
            JViewport port = (JViewport)getParent();
            TextUI ui = getUI();
            int prefWidth = (int)Math.round(d.width * scale);
            int prefHeight = (int)Math.round(d.height * scale);
            if (!getScrollableTracksViewportWidth()) {
                int w = port.getWidth();
                Dimension min = ui.getMinimumSize(this);
                if (w != 0 && w < min.width * scale) {
                    prefWidth = (int)Math.round(min.width * scale);
                }
            }
            if (!getScrollableTracksViewportHeight()) {
                int h = port.getHeight();
                Dimension min = ui.getMinimumSize(this);
                if (h != 0 && h < min.height * scale) {
                    prefHeight = (int)Math.round(min.height * scale);
                }
            }
            if (prefWidth != d.width || prefHeight != d.height) {
                d = new Dimension(prefWidth, prefHeight);
            }
        }
        return d;
    }

    /**
     * This variant scales only when zooming in, rounds through float, and changes the Dimension
     * returned by the superclass in place.
     */
    public Dimension getPreferredSize1() {
        Dimension d = super.getPreferredSize();
        if (scale > 1d) {
            d.width = Math.round((float)scale * d.width);
            d.height = Math.round((float)scale * d.height);
        }
        return d;
    }

    public void setSize(int width, int height) {
        // Zero or negative sizes are ignored, so the component keeps its previous size.
        if (width > 0 && height > 0) {
            super.setSize(width, height);
        }
    }
    public void setSize(Dimension d) {
        if (d.width > 0 && d.height > 0) {
            super.setSize(d);
        }
    }

    /**
     * Converts the rectangle from unscaled document coordinates to scaled component coordinates,
     * changing the caller's object. For example, scale 2 turns (10,20,5,15) into (20,40,10,30).
     * The parent is laid out first so its extent reflects the scaled size before scrolling.
     */
    public void scrollRectToVisible(Rectangle aRect) {
        if (scale > 1d) {
            aRect.x = (int)(aRect.x * scale);
            aRect.y = (int)(aRect.y * scale);
            aRect.width = (int)(aRect.width * scale);
            aRect.height = (int)(aRect.height * scale);

            getParent().doLayout();
            super.scrollRectToVisible(aRect);
        }
        else {
            super.scrollRectToVisible(aRect);
        }
    }
    /**
     * With scale 2, minimum 100 and preferred 300, a parent 250 wide gives 200<600 and 200<250, so
     * the width is tracked. A parent 150 wide gives 200>150, so it is not tracked and a horizontal
     * scroll appears. Any other case falls back to the superclass.
     */
    public boolean getScrollableTracksViewportWidth() {
        if (scale > 1d) {
            int minSize = (int)(getUI().getMinimumSize(this).width * scale);
            int prefSize = (int)(getUI().getPreferredSize(this).width * scale);
            double parentSize = getParent().getWidth();

            if (minSize < prefSize && minSize < parentSize) {
                return true;
            }
            else if (minSize > parentSize) {
                return false;
            }
        }
        return super.getScrollableTracksViewportWidth();
    }

    public boolean getScrollableTracksViewportHeight() {
        // Once the scaled root-view height reaches the parent's height, the pane stops tracking
        // the viewport height so it can scroll vertically. This requires a parent.
        if (getUI().getRootView(this).getPreferredSpan(View.Y_AXIS) * scale >= getParent().getHeight()) {
            return false;
        }
        else {
            return super.getScrollableTracksViewportHeight();
        }
    }

    public void processMouseEvent(MouseEvent e) {
        if (scale > 1d) {
            // Maps a scaled point back to document space, giving roughly x/scale. At scale 2,
            // x=100 is shifted by -(int)(100-50) = -50, giving 50.
            e.translatePoint(-(int)(e.getX() - 1d / scale * e.getX()), -(int)(e.getY() - 1d / scale * e.getY()));
        }

        // Any exception from the inherited mouse handling is swallowed.
        try {
            super.processMouseEvent(e);
        }
        catch (Throwable thr) {
        }
    }

    public void processMouseMotionEvent(MouseEvent e) {
        if (scale > 1d) {
            e.translatePoint(-(int)(e.getX() - 1d / scale * e.getX()), -(int)(e.getY() - 1d / scale * e.getY()));
        }
        super.processMouseMotionEvent(e);
    }

    public void paint(Graphics g) {
        // Scaling is undone after painting so anything drawn later with the same Graphics stays
        // unscaled. Values below 1 shrink the painting too, although the mouse mapping only
        // applies above 1.
        if (scale != 1d) {
            ((Graphics2D)g).scale(scale, scale);
        }
        super.paint(g);
        if (scale != 1d) {
            ((Graphics2D)g).scale(1d / scale, 1d / scale);
        }
    }

    public void update(Graphics g) {
        super.update(g);
    }

    public void layout() {
        try {
            // A document that is not an EditorHTMLDocument fails this cast, and the exception is
            // printed, so layout is skipped for it as well.
            if (((EditorHTMLDocument)getDocument()).loading) return;
            super.layout();
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }


    // Keeps the caret from being reported above the beginning of the body
    public int getCaretPosition() {

        // Only the lower bound is enforced here, unlike setCaretPosition. Any failure, such as a
        // different document type, returns the raw position.
        int caretPos = super.getCaretPosition();
        try {
            EditorHTMLDocument htdoc = (EditorHTMLDocument)getDocument();
            // We have to skip the head element...
            Element elem = htdoc.getBodyElement();
            if (elem != null) {
                if (caretPos < elem.getStartOffset()) {
                    return elem.getStartOffset();

                }
                else {
                    return caretPos;
                }
            }
            else return caretPos;
        }
        catch (Throwable thr) { return caretPos; }
    }
    /**
     * An offset before the body is raised to the body start. Any failure, including a
     * non-EditorHTMLDocument document, leaves the selection start unchanged.
     */
    public void setSelectionStart(int pos) {
        try {
            EditorHTMLDocument htdoc = (EditorHTMLDocument)getDocument();
            // We have to skip the head element...
            Element elem = htdoc.getBodyElement();
            if (elem != null) {
                if (pos < elem.getStartOffset()) {
                    super.setSelectionStart(elem.getStartOffset());
                }
                else {
                    super.setSelectionStart(pos);
                }
            }
            else {
                super.setSelectionStart(pos);
            }
        }
        catch (Throwable thr) {
        }
    }

    /**
     * Unlike setSelectedTextColor, this leaves CustomHighlighter's originalColor untouched.
     */
    public void setTempSelectedTextColor(Color color) {
        super.setSelectedTextColor(color);
    }

    public void setSelectedTextColor(Color color) {
        super.setSelectedTextColor(color);
        if (getHighlighter() instanceof CustomHighlighter) {
            ((CustomHighlighter)getHighlighter()).originalColor = color;
        }
    }

    /**
     * Uses the same clamping as setSelectionStart. Only offsets before the body are raised, and
     * failures leave the selection end unchanged.
     */
    public void setSelectionEnd(int pos) {
        try {
            EditorHTMLDocument htdoc = (EditorHTMLDocument)getDocument();
            // We have to skip the head element...
            Element elem = htdoc.getBodyElement();
            if (elem != null) {
                if (pos < elem.getStartOffset()) {
                    super.setSelectionEnd(elem.getStartOffset());
                }
                else {
                    super.setSelectionEnd(pos);
                }
            }
            else {
                super.setSelectionEnd(pos);
            }
        }
        catch (Throwable thr) {
        }
    }

    /**
     * Keeps the offset within the body element. With a body spanning 10..50, 3 becomes 10 and 60
     * becomes 49, the last offset inside it.
     */
    public void moveCaretPosition(int caretPos) {
        try {
            EditorHTMLDocument htdoc = (EditorHTMLDocument)getDocument();
            // We have to skip the head element...
            Element elem = htdoc.getBodyElement();
            if (elem != null && caretPos < elem.getStartOffset()) {
                super.moveCaretPosition(elem.getStartOffset());
            }
            else if (elem != null && caretPos >= elem.getEndOffset()) {
                super.moveCaretPosition(elem.getEndOffset() - 1);
            }
            else {
                super.moveCaretPosition(caretPos);
            }
        }
        catch (Throwable thr) {
        }
    }

    /**
     * Left-to-right loads obnotia.css into the kit's style sheet and removes the body alignment,
     * while right-to-left loads obnotia_rtl.css. Other orientations load nothing. Resources are
     * looked up through the CustomHTMLEditorKit class, which is cached after its first load. Any
     * failure is swallowed, so the UI update and the inherited call still run.
     */
    public void setComponentOrientation(ComponentOrientation orientation) {
        try {
            if (orientation == ComponentOrientation.LEFT_TO_RIGHT) {
                try {
                    StyleSheet defaultStyles = ((HTMLEditorKit)getEditorKit()).getStyleSheet();
                    InputStream is = (cachedEditorKitClass == null ? (cachedEditorKitClass = CustomEditorPane.loadClass("obnotia.administration.editors.CustomHTMLEditorKit")) : cachedEditorKitClass).getResourceAsStream("/obnotia/administration/editors/icons/obnotia.css");
                    Reader r = new BufferedReader(new InputStreamReader( is ) );
                    defaultStyles.loadRules(r, null);
                    is.close();
                    // the default sheet gives the body no alignment to restore, so the right-to-left one is removed
                    defaultStyles.getStyle("body").removeAttribute(javax.swing.text.html.CSS.Attribute.TEXT_ALIGN);
                }
                catch (Throwable thr) {
                }
            }
            else if (orientation == ComponentOrientation.RIGHT_TO_LEFT) {
                StyleSheet defaultStyles = ((HTMLEditorKit)getEditorKit()).getStyleSheet();
                InputStream is = (cachedEditorKitClass == null ? (cachedEditorKitClass = CustomEditorPane.loadClass("obnotia.administration.editors.CustomHTMLEditorKit")) : cachedEditorKitClass).getResourceAsStream("/obnotia/administration/editors/icons/obnotia_rtl.css");
                Reader r = new BufferedReader(new InputStreamReader( is ) );
                defaultStyles.loadRules(r, null);
                is.close();
            }
        }
        catch (Throwable thr) {
        }
        // The UI is rebuilt after the style sheet rules change and before the orientation itself
        // is applied.
        updateUI();
        super.setComponentOrientation(orientation);
    }

    public void setText(String t) {
        super.setText(t);
    }

    /**
     * Clamps the same way as moveCaretPosition. Any failure, including a non-EditorHTMLDocument
     * document, leaves the caret where it was.
     */
    public void setCaretPosition(int caretPos) {
        try {
            EditorHTMLDocument htdoc = (EditorHTMLDocument)getDocument();
            // We have to skip the head element...
            Element elem = htdoc.getBodyElement();
            if (elem != null && caretPos < elem.getStartOffset()) {
                super.setCaretPosition(elem.getStartOffset());
            }
            else if (elem != null && caretPos >= elem.getEndOffset()) {
                super.setCaretPosition(elem.getEndOffset() - 1);
            }
            else {
                super.setCaretPosition(caretPos);
            }
        }
        catch (Throwable thr) {
        }
    }


    public void setElementEditabilityEvaluator(ElementEditabilityEvaluator evaluator) {
        elementEvaluator = evaluator;
        // A null evaluator is stored but not pushed into the document, which keeps its previous
        // one.
        if (getDocument() instanceof EditorHTMLDocument && elementEvaluator != null) ((EditorHTMLDocument)getDocument()).setElementEditabilityEvaluator(elementEvaluator);
    }

    public ElementEditabilityEvaluator getElementEditabilityEvaluator() {
        return elementEvaluator;
    }

    public void setDocument(Document document) {
        // The evaluator and editable flag are set on the document before super installs it.
        if (document instanceof EditorHTMLDocument && elementEvaluator != null) ((EditorHTMLDocument)document).setElementEditabilityEvaluator(elementEvaluator);
        if (document instanceof EditorHTMLDocument) ((EditorHTMLDocument)document).htmlEditorEditable = isEditable();
        super.setDocument(document);
    }

    public AccessibleContext getAccessibleContext() {
        // Created lazily on first request and reused after that.
        if (accessibleContext == null) accessibleContext = new AccessibleHTMLEditor(this);
        return accessibleContext;
    }

    /**
     * Shared by all instances, and filled in on the first orientation change that loads a
     * stylesheet.
     */
    static Class cachedEditorKitClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class is rethrown as NoClassDefFoundError, which the orientation handler
            // catches.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * An accessible wrapper that reports the TEXT role and returns itself as both the accessible
     * text and the editable text.
     */
    protected static class AccessibleHTMLEditor extends JTextComponent.AccessibleJTextComponent {
        private final CustomEditorPane editorPane;

        protected AccessibleHTMLEditor(CustomEditorPane editorPane) {
            // The qualified superclass constructor binds the inherited inner class to the given
            // pane.
            editorPane.super();
            this.editorPane = editorPane;
        }
        public AccessibleRole getAccessibleRole() {
            return AccessibleRole.TEXT;
        }
        public AccessibleStateSet getAccessibleStateSet() {
            return super.getAccessibleStateSet();
        }
        public AccessibleEditableText getAccessibleEditableText() {
            return this;
        }

        public AccessibleText getAccessibleText() {
            return this;
        }

    }
}
