/*
 * Lays out and paints one run of HTML inline content in a Swing text view, adding CSS box
 * behaviour on top of LabelView: widths and heights from CSS, paddings, margins, borders,
 * before-content text, rotation transforms and text-transform character changes.
 * setPropertiesFromAttributes decides the displayLikeBlock and nowrap flags, and those flags then
 * steer break weights, break positions, spans and margins. Computed values such as attributes,
 * margins, paddings, visibility, positioning, before-content and the longest word width are cached
 * in fields. insertUpdate and removeUpdate reset only the longest word width, while changedUpdate
 * resets the rest. paint records its allocation in myRect, which hit-testing, caret shapes,
 * visibility checks and before-content measuring later read, so before the first paint those
 * methods work from a null or zero rectangle.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.text.BreakIterator;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * HTML's inline view, extends LabelView.
 *
 **/
public class CustomInlineView extends LabelView implements CSSLayoutViews {

    /**
     * Casts the view's document to HTMLDocument. Any other document type raises a
     * ClassCastException here, and every CSS lookup in this class goes through this call.
     */
    protected StyleSheet getStyleSheet() {
        HTMLDocument doc = (HTMLDocument) getDocument();
        return doc.getStyleSheet();
    }

    /**
     * Creates a new view that represents a html inline element.
     *
     * @param elem the element to create a view for
     */
    public CustomInlineView(Element elem) {
        // The layout flags keep their field defaults (not block-like, wrapping allowed) until
        // setPropertiesFromAttributes runs.
        super(elem);
    }

    /**
     * Determines how attractive a break opportunity in
     * this view is along the given axis.
     *
     * @param axis may be either <code>View.X_AXIS</code> or
     *             <code>View.Y_AXIS</code>
     * @param pos  the location in the view used as a basis
     * @param len  the length available starting at pos
     * @return the break weight
     */
    public int getBreakWeight(int axis, float pos, float len) {


        // On the x axis the CSS rules decide first. A block-like view reports a forced break once
        // the whole preferred width fits in pos + len, and an excellent break otherwise. Example:
        // preferred width 120, pos 40, len 80 gives 120 >= 120, so ForcedBreakWeight.
        if (axis == View.X_AXIS) {
            if (displayLikeBlock) {
            }
            if (displayLikeBlock) {
                if ((pos + len) >= getPreferredSpan(axis)) {
                    return ForcedBreakWeight;
                }
                return ExcellentBreakWeight;
            }

            // With white-space nowrap a non-block view discourages any break inside its text.
            if (nowrap) {
                return BadBreakWeight;
            }
            AttributeSet attribs = getAttributes();
            // A percentage width that fits in the available length makes this a good place to
            // break before the view rather than inside it.
            if (attribs.getAttribute(AlternativeCSSAttribute.WIDTH) != null && attribs.getAttribute(AlternativeCSSAttribute.WIDTH).toString().indexOf("%") != -1 && len >= getPreferredSpan(axis)) {
                return GoodBreakWeight;
            }
            if (displayLikeBlock) {
            }
        }
        if (axis == View.X_AXIS) {
            int startPos = getStartOffset();
            // Without a glyph painter the text can't be measured, so a plain good weight is
            // returned.
            GlyphPainter gp = getGlyphPainter();
            if (gp == null) {
                return GoodBreakWeight;
            }
            // getBoundedPosition gives the farthest model offset whose glyphs fit in len starting
            // at pos. If that equals the start offset, not even one character fits.
            int endPos = gp.getBoundedPosition(this, startPos, pos, len);
            if (endPos == startPos) {
                return BadBreakWeight;
            }
            Document doc = getDocument();
            Object multiByte = "multiByte";
            // Documents flagged with the multiByte property skip the character scan and take
            // LabelView's weight from the last line of the method.
            if ((doc != null) && !Boolean.TRUE.equals(doc.getProperty(multiByte))) {
                // Inspect the actual characters: a ' ' or '-' gives the best
                // break opportunity, other characters only a good one.
                Segment s = null;
                try {
                    // getText is this class's override, so the scan sees the transformed
                    // characters. Only ' ' and '-' count, and the upper-casing and substitutions
                    // leave those two unchanged. Any exception from the scan falls through to the
                    // LabelView weight.
                    s = getText(startPos, endPos);
                    char[] text = s.array;
                    int start = s.offset;
                    int end = start + s.count;
                    for (int i = start; i < end; i++) {
                        if ((text[i] == ' ') || (text[i] == '-')) {
                            return ExcellentBreakWeight;
                        }
                    }
                    return GoodBreakWeight;
                } catch (Throwable thr) {
                }
            }
        }
        // Reached for the y axis, for multiByte documents and when the character scan throws.
        return super.getBreakWeight(axis, pos, len);
    }

    /**
     * Determines the resizability of the view along the
     * given axis. Views displayed like blocks are resizable
     * along the x axis.
     *
     * @param axis may be either <em>View.X_AXIS</em> or
     *             <em>View.Y_AXIS</em>
     * @see View#getResizeWeight
     */
    public int getResizeWeight(int axis) {
        // A resize weight of 1 on the x axis lets a parent box stretch a block-like view to fill
        // its line. Inline views and the y axis keep LabelView's weight, and any other axis value
        // throws.
        switch (axis) {
            case View.X_AXIS:
                if (displayLikeBlock) {
                    return 1;
                }
                return super.getResizeWeight(axis);
            case View.Y_AXIS:
                return super.getResizeWeight(axis);
            default:
                throw new IllegalArgumentException("Invalid axis: " + axis);
        }
    }

    /**
     * Breaks this view on the given axis at the given length.
     *
     * @param axis     may be either <em>X_AXIS</em> or <em>Y_AXIS</em>
     * @param startPos the starting location in the model
     * @param pos      the starting position in the views child
     *                 coordinate system
     * @param len      the length along the axis (relative to the range
     *                 of the child that is being broken).  This may be
     *                 less space than the view wants to use, but may
     *                 not be more.
     * @return the fragment of the view that represents the given span
     * @see View#breakView
     */
    public View breakView(int axis, int startPos, float pos, float len) {
        // For inline views, documents flagged multiByte and right-to-left documents keep
        // LabelView's breaking. Only left-to-right single-byte text and block-like views reach the
        // custom break spot below. The cast requires an EditorHTMLDocument.
        if (!displayLikeBlock) {
            EditorHTMLDocument doc = (EditorHTMLDocument) getDocument();
            if ((doc != null) && Boolean.TRUE.equals(doc.getProperty("multiByte"))) {
                return super.breakView(axis, startPos, pos, len);
            }

            // The multiByte check lets a null document through, and it would throw here.
            if (!doc.isLeftToRightDoc(0, 0)) {
                return super.breakView(axis, startPos, pos, len);
            }

        }

        if (axis == View.X_AXIS) {
            checkPainter();
            // checkPainter must run first so a glyph painter exists to measure the fitting range.
            int endPos = getGlyphPainter().getBoundedPosition(this, startPos, pos, len);
            int breakSpot = 0;
            if (displayLikeBlock) {
                breakSpot = getBreakSpot(startPos, endPos);
            } else {
                breakSpot = getBreakSpot(startPos, endPos);
            }
            // A result of -1 means the fitting text holds no whitespace, so the break stays at the
            // bounded position, mid-word. Example: "hello world" from offset 0 bounded at 8
            // ("hello wo") finds the space at index 5 and breaks at 6, which gives the fragment
            // "hello ".
            if (breakSpot != -1) {
                endPos = breakSpot;
            }
            // When the whole view fits, the view itself is returned instead of a fragment copy.
            if ((startPos == getStartOffset()) && (endPos == getEndOffset())) {
                return this;
            }
            return createFragment(startPos, endPos);
        }
        // The y axis is never broken.
        return this;
    }

    /**
     * Block-like views break at their own end offset, so a fragment always runs from startPos to
     * the end of the view, whatever len allows. Inline views defer to LabelView.
     */
    public View breakView1(int axis, int startPos, float pos, float len) {

        if (axis == View.X_AXIS) {
            checkPainter();
            int endPos = getGlyphPainter().getBoundedPosition(this, startPos, pos, len);
            int breakSpot = 0;
            if (displayLikeBlock) {
                breakSpot = getEndOffset();
                if (breakSpot != -1) {
                    endPos = breakSpot;
                }
                if ((startPos == getStartOffset()) && (endPos == getEndOffset())) {
                    return this;
                }
                return createFragment(startPos, endPos);
            }

            return super.breakView(axis, startPos, pos, len);
        }
        return this;
    }

    /**
     * A block-like view whose bounded end sits exactly on its element's start or end offset keeps
     * its whole range on one line. If the next sibling element carries an equal A or SPAN
     * attribute, the search continues into that sibling's view. Other cases break after the last
     * whitespace.
     */
    private int getBreakSpot(int startPos, int endPos) {
        getDocument();
        if (displayLikeBlock) {
            if ((endPos == getElement().getEndOffset()) || (endPos == getElement().getStartOffset())) {
                // The element's index in its parent locates the next sibling. The casts require
                // both elements to be AbstractDocument.AbstractElement instances.
                int elementIndex = ((AbstractDocument.AbstractElement) getElement().getParentElement()).getIndex((AbstractDocument.AbstractElement) getElement());
                // The last child of its parent has no next sibling and returns this view's end
                // offset directly.
                if (elementIndex < getElement().getParentElement().getElementCount() - 1) {
                    Element nextElement = getElement().getParentElement().getElement(elementIndex + 1);
                    Object attributeA = getElement().getAttributes().getAttribute(HTML.Tag.A);
                    if (attributeA != null) {
                        Object attribute = ObnotiaUtilities.getDefinedAttributeFromElement(nextElement, HTML.Tag.A);
                        if (attribute != null) {
                            if (attribute.equals(attributeA)) {
                                if (getParent() != null) {
                                    View nextView = ObnotiaUtilities.getViewForElement(getParent(), nextElement);
                                    if (nextView != null && nextView instanceof CustomInlineView) {
                                        // The sibling begins where this element ends, so endPos
                                        // matches the sibling's start offset and its own check
                                        // passes when it is block-like. The chain therefore goes
                                        // on through every following sibling with the same link
                                        // and yields the end offset of the last view in it.
                                        return ((CustomInlineView) nextView).getBreakSpot(startPos, endPos);
                                    }
                                }
                            }
                        }
                    }
                    // The same continuation applies to runs joined by an equal SPAN attribute,
                    // after the A check has found no match.
                    attributeA = getElement().getAttributes().getAttribute(HTML.Tag.SPAN);
                    if (attributeA != null) {
                        Object attribute = ObnotiaUtilities.getDefinedAttributeFromElement(nextElement, HTML.Tag.SPAN);
                        if (attribute != null) {
                            if (attribute.equals(attributeA)) {
                                if (getParent() != null) {
                                    View nextView = ObnotiaUtilities.getViewForElement(getParent(), nextElement);
                                    if (nextView != null && nextView instanceof CustomInlineView) {
                                        return ((CustomInlineView) nextView).getBreakSpot(startPos, endPos);
                                    }

                                }
                            }
                        }
                    }
                }

                // No linked sibling was found: the break falls at this view's end, so the
                // block-like run stays whole.
                return getEndOffset();
            }
        }
        // Inline views, and block-like views whose bounded end lies inside the element, break
        // after the last whitespace that fits.
        return getBreakSpotUseWhitespace(startPos, endPos);
    }

    /**
     * Collects the line-break positions of the view's text, walking backward from the end, so bs
     * holds them in descending order. The first position not past endPos is then accepted if it
     * lies after startPos. Example: breaks 15, 10 and 4 with startPos 2 and endPos 12 skip 15 and
     * return 10. If that first position is at or before startPos, the result is -1.
     */
    private int getBreakSpot1(int startPos, int endPos) {
        getDocument();
        if (displayLikeBlock) {
        }

        int start = getStartOffset();
        int end = getEndOffset();
        // There is at most one break position for each offset in the view, so end + 1 - start
        // slots always suffice.
        int[] bs = new int[(end + 1) - start];
        int ix = 0;
        getElement().getParentElement();
        int pstart = start;
        int pend = end;

        BreakIterator breaker = null;
        if (breaker == null) {
            Container c = this.getContainer();
            // Line breaking follows the host component's locale, or the default locale when the
            // view has no container.
            Locale locale = (c == null ? Locale.getDefault() : c.getLocale());
            breaker = BreakIterator.getLineInstance(locale);
        }
        Segment s = getText(pstart, pend);
        // pend equals end here, so the backward walk starts at the view's end offset.
        int startFrom = end + (pend > end ? 1 : 0);
        breaker.setText(s);
        do {
            // BreakIterator works in segment array indices. The two offset terms convert a model
            // offset to an index and back. Example: s.offset 100 and pstart 20 map model offset 30
            // to index 110.
            startFrom = breaker.preceding(s.offset + (startFrom - pstart)) + (pstart - s.offset);
            if (startFrom > start) {
                // startFrom is not the start
                bs[ix++] = startFrom;
            } else {
                // don't bother checking past the start.
                break;
            }
        } while (true);

        int[] breakSpots = new int[ix];
        System.arraycopy(bs, 0, breakSpots, 0, ix);
        int breakSpot = -1;
        // Because the positions are in descending order, the loop stops at the first candidate at
        // or below endPos. Whether that candidate is accepted or not, no further position is
        // tried.
        for (int i = 0; i < breakSpots.length; i++) {
            int bsp = breakSpots[i];
            if (bsp > endPos) {
                // not interested
                continue;
            }
            if (bsp > startPos) {
                // accept as a break
                breakSpot = bsp;
            }
            // bsp <= p0 - we're not interested in it
            break;
        }
        return breakSpot;
    }

    /**
     * Scans the text backward from its last character and returns the model offset just after the
     * last whitespace or no-break space. Example: startPos 40 and text "ab cd" find the space at
     * segment index 2, so 3 + 40 = 43. Text without such a character returns -1.
     */
    private int getBreakSpotUseWhitespace(int startPos, int endPos) {
        Segment s = getText(startPos, endPos);
        char ch = s.last();
        int charIndex = -1;
        while (ch != Segment.DONE) {
            // Character.isWhitespace returns false for the no-break space, so that character is
            // tested separately.
            if (Character.isWhitespace(ch) || ch == '\u00A0') {
                charIndex = (s.getIndex() - s.getBeginIndex()) + 1;
                return charIndex + startPos;
            }
            ch = s.previous();
        }

        return -1;
    }

    /**
     * Check is absolute positioning active;
     */
    boolean ap = false;
    /**
     * Holds the cached result of isAbsolutePositioning_. It is only valid while ap is true, and
     * changedUpdate clears ap.
     */
    boolean absPos = false;

    /**
     * The positioning test runs once and is cached until the next changedUpdate.
     */
    public boolean isAbsolutePositioning() {

        if (!ap) {
            absPos = isAbsolutePositioning_();
            ap = true;
        }
        return absPos;
    }

    /**
     * The element's own attributes count only when position is defined locally (isDefined ignores
     * resolving parents). The view's resolved style-sheet attributes count whenever they hold the
     * value absolute, after trimming.
     */
    public boolean isAbsolutePositioning_() {
        AttributeSet elementAttributes = getElement().getAttributes();
        if (elementAttributes.getAttribute("position") != null && elementAttributes.isDefined("position") && (elementAttributes.getAttribute("position")).toString().trim().equals("absolute")) {
            return true;
        }
        AttributeSet viewAttributes = getAttributes();

        if ((viewAttributes.getAttribute("position") != null && (viewAttributes.getAttribute("position")).toString().trim().equals("absolute"))) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same two-source test as the absolute check, for the value relative, but without a
     * cache: it is evaluated on every call.
     */
    public boolean isRelativePositioning() {
        AttributeSet elementAttributes = getElement().getAttributes();
        if (elementAttributes.getAttribute("position") != null && elementAttributes.isDefined("position") && (elementAttributes.getAttribute("position")).toString().trim().equals("relative")) {
            return true;
        }
        AttributeSet viewAttributes = getAttributes();
        if ((viewAttributes.getAttribute("position") != null && (viewAttributes.getAttribute("position")).toString().trim().equals("relative"))) {
            return true;
        }
        return false;
    }

    /**
     * Both coordinates come from the shared utility, which receives this view.
     */
    public int getAbsoluteX() {
        return ObnotiaUtilities.getAbsoluteX(this);
    }

    public int getAbsoluteY() {
        return ObnotiaUtilities.getAbsoluteY(this);
    }
    /**
     * Set to true by getText whenever it upper-cases text, for text-transform or small-caps.
     */
    boolean isUppercase = false;
    boolean afterInitUppercase = false;

    /**
     * Takes LabelView's segment and, depending on the resolved attributes, swaps its backing array
     * for a changed copy. Upper-casing is used for text-transform uppercase and for font-variant
     * small-caps, and single-character substitutions for the symbol and wingdings font families.
     * The branches are tested in that order and at most one applies.
     */
    public Segment getText(int startPos, int endPos) {

        Segment text = super.getText(startPos, endPos);
        // The attr field stays null until getAttributes has run, and until then the text is
        // returned unchanged.
        if (attr != null && text != null && text.array != null) {
            if (isUppercase) {
            }
            if (attr != null && attr.getAttribute(CSS.Attribute.TEXT_TRANSFORM) != null && attr.containsAttribute(CSS.Attribute.TEXT_TRANSFORM, attr.getAttribute(CSS.Attribute.TEXT_TRANSFORM)) && attr.getAttribute(CSS.Attribute.TEXT_TRANSFORM).toString().equalsIgnoreCase("uppercase")) {
                // The copy spans the whole backing array, not just offset to count, so the
                // segment's offset and count still point at the right characters. The document's
                // array itself is left untouched.
                char[] array = new char[text.array.length];
                for (int i = 0; i < array.length; i++) {
                    array[i] = Character.toUpperCase(text.array[i]);
                }
                text.array = array;
                isUppercase = true;
            } else if (attr != null && attr.getAttribute(CSS.Attribute.FONT_VARIANT) != null && attr.containsAttribute(CSS.Attribute.FONT_VARIANT, attr.getAttribute(CSS.Attribute.FONT_VARIANT)) && attr.getAttribute(CSS.Attribute.FONT_VARIANT).toString().equalsIgnoreCase("small-caps")) {
                char[] array = new char[text.array.length];
                for (int i = 0; i < array.length; i++) {
                    array[i] = Character.toUpperCase(text.array[i]);
                }
                text.array = array;
                isUppercase = true;
            } else if (attr != null && attr.getAttribute(CSS.Attribute.FONT_FAMILY) != null && attr.containsAttribute(CSS.Attribute.FONT_FAMILY, attr.getAttribute(CSS.Attribute.FONT_FAMILY)) && attr.getAttribute(CSS.Attribute.FONT_FAMILY).toString().equalsIgnoreCase("symbol")) {
                char[] array = new char[text.array.length];
                for (int i = 0; i < array.length; i++) {
                    // For the symbol family one fixed character code is replaced by another, and
                    // every other character is copied as it is.
                    if (text.array[i] == 183) {
                        array[i] = 9679;
                    } else {
                        array[i] = text.array[i];
                    }
                }
                text.array = array;
            } else if (attr != null && attr.getAttribute(CSS.Attribute.FONT_FAMILY) != null && attr.containsAttribute(CSS.Attribute.FONT_FAMILY, attr.getAttribute(CSS.Attribute.FONT_FAMILY)) && attr.getAttribute(CSS.Attribute.FONT_FAMILY).toString().equalsIgnoreCase("wingdings")) {
                char[] array = new char[text.array.length];
                for (int i = 0; i < array.length; i++) {
                    // The wingdings family likewise swaps a single fixed character code and copies
                    // the rest.
                    if (text.array[i] == 167) {
                        array[i] = 9642;
                    } else {
                        array[i] = text.array[i];
                    }
                }
                text.array = array;
            }
            afterInitUppercase = true;
        }
        return text;
    }
    /**
     * Mirrors the CSS white-space value nowrap. It is set by setPropertiesFromAttributes and read
     * by getBreakWeight.
     */
    boolean nowrap = false;
    /**
     * Set by changedUpdate so that the next getAttributes call fetches the style sheet attributes
     * again; that call then clears it.
     */
    boolean forceChange = false;

    /**
     * Fetch the attributes to use when rendering.  This is
     * implemented to multiplex the attributes specified in the
     * model with a StyleSheet.
     */
    public AttributeSet getAttributes() {
        // Fetches the view attributes from the style sheet when none are cached yet or a change
        // was signalled, and keeps them in attr for the other methods.
        if (attr == null || forceChange) {
            StyleSheet sheet = getStyleSheet();
            attr = sheet.getViewAttributes(this);
        }

        forceChange = false;
        return attr;
    }

    /**
     * Maps the CSS decoration and alignment strings to LabelView flags by substring. Example:
     * text-decoration "underline line-through" sets both flags, and vertical-align "super"
     * contains "sup" and sets superscript.
     */
    public void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        AttributeSet attr = getAttributes();
        Object decor = attr.getAttribute(CSS.Attribute.TEXT_DECORATION);
        boolean u = (decor != null) ? decor.toString().indexOf("underline") >= 0 : false;
        setUnderline(u);
        boolean s = (decor != null) ? decor.toString().indexOf("line-through") >= 0 : false;
        setStrikeThrough(s);
        Object vAlign = attr.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
        s = (vAlign != null) ? vAlign.toString().indexOf("sup") >= 0 : false;
        setSuperscript(s);
        s = (vAlign != null) ? vAlign.toString().indexOf("sub") >= 0 : false;
        setSubscript(s);


        Object whitespace = attr.getAttribute(CSS.Attribute.WHITE_SPACE);
        // The attribute value object is compared with the string "nowrap" through that object's
        // own equals.
        if (whitespace != null && whitespace.equals("nowrap")) {
            nowrap = true;
        } else {
            nowrap = false;
        }

        // Absolutely positioned views and left or right floats are laid out inline even when their
        // display makes them block-like. This flag must be set before the span, margin and break
        // methods read it.
        displayLikeBlock = ObnotiaUtilities.isDisplayLikeBlockView(this, getStyleSheet());
        if (displayLikeBlock) {
            if (isAbsolutePositioning()) {
                displayLikeBlock = false;
            }
            if (ObnotiaUtilities.isFloatLeftView(this, getStyleSheet()) || ObnotiaUtilities.isFloatRightView(this, getStyleSheet())) {
                displayLikeBlock = false;
            }
        }


    }
    /**
     * Snapshot of the element's attributes, used by getAttributes1 to notice that they have
     * changed.
     */
    AttributeSet oldElementAttributes;
    AttributeSet attr;
    /**
     * Layered in front of attr by getAttributes1 when set.
     */
    AttributeSet hOverAttr;

    /**
     * Variant of getAttributes that also refetches when the element's attributes differ from the
     * last snapshot. On each refetch it updates nowrap, and it returns hOverAttr layered in front
     * of attr when hOverAttr is set.
     */
    public AttributeSet getAttributes1() {
        StyleSheet sheet = getStyleSheet();
        // The first call only takes the snapshot; the comparison below then starts from it.
        if (oldElementAttributes == null) {
            oldElementAttributes = getElement().getAttributes().copyAttributes();
        }
        //if element attributes changed
        if (attr == null || (oldElementAttributes != null && !oldElementAttributes.equals(getElement().getAttributes())) || forceChange) {
            attr = sheet.getViewAttributes(this);

            Object whitespace = attr.getAttribute(CSS.Attribute.WHITE_SPACE);
            if (whitespace != null && whitespace.equals("nowrap")) {
                nowrap = true;
            } else {
                nowrap = false;
            }
            oldElementAttributes = getElement().getAttributes().copyAttributes();
            forceChange = false;
        }

        if (hOverAttr != null) {
            return new SequentialAttributeSet(new AttributeSet[]{hOverAttr, attr});
        }
        return attr;
    }

    /**
     * Returns a height in pixels, or -1 when no height applies. A fragment that does not end at
     * the element's end (or one past it) just reports its glyph height. Otherwise a style sheet
     * height comes first, then a height string looked up on the element, the view and the
     * alternative attribute key, in that order.
     */
    public float getHeightCSSValue() {
        AttributeSet viewAttributes = getAttributes();
        if (getEndOffset() != getElement().getEndOffset() && getEndOffset() != getElement().getEndOffset() + 1) {
            if (getGlyphPainter() != null) {
                return getGlyphPainter().getHeight(this);
            }
            return 0;
        }
        float span = -1;

        if (ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), viewAttributes, CSS.Attribute.HEIGHT) != null) {
            span = ObnotiaUtilities.getNumberFromCSString(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), viewAttributes, CSS.Attribute.HEIGHT).toString());
            if (span != -1) {
                return span;
            }
        }
        AttributeSet elementAttributes = getElement().getAttributes();
        String emMargin = (String) elementAttributes.getAttribute("height");
        if (emMargin == null) {
            emMargin = (String) viewAttributes.getAttribute("height");
        }
        if (emMargin == null) {
            emMargin = (String) elementAttributes.getAttribute(AlternativeCSSAttribute.HEIGHT);
        }
        if (emMargin == null) {
            emMargin = (String) viewAttributes.getAttribute(AlternativeCSSAttribute.HEIGHT);
        }
        // The string only counts when the height is defined locally on the element, or the
        // alternative key is defined on the view or on the element.
        if ((emMargin != null && elementAttributes.isDefined("height")) || viewAttributes.isDefined(AlternativeCSSAttribute.HEIGHT) || elementAttributes.isDefined(AlternativeCSSAttribute.HEIGHT)) {
            // Every "rem" string also contains "em", so rem values are excluded from this branch.
            // Example: "2em" with a 12 point view font gives 24.
            if (emMargin != null && emMargin.indexOf("em") != -1 && emMargin.indexOf("rem") == -1) {
                float emValue = ObnotiaUtilities.convertEmValue(emMargin);
                if (emValue != -1) {
                    Font font = getStyleSheet().getFont(viewAttributes);
                    int result = (int) (font.getSize() * emValue);
                    margin_left_em = true;
                    return result;
                }
            } else if (emMargin != null && emMargin.indexOf("rem") != -1) {
                float emValue = ObnotiaUtilities.convertEmValue(emMargin);
                if (emValue != -1) {
                    if (getContainer() != null) {
                        // A rem size is relative to the root view's font. The container is cast to
                        // JEditorPane, and without a container no value is produced.
                        View rootView = ((JEditorPane) getContainer()).getUI().getRootView((JEditorPane) getContainer());
                        Font font = getStyleSheet().getFont(rootView.getAttributes());
                        int result = (int) (font.getSize() * emValue);
                        margin_left_em = true;
                        return result;
                    }
                }
            } else if (emMargin != null && emMargin.indexOf("%") != -1) {
                try {
                    // A percentage is taken from the grandparent BoxView's height. Example: 50% of
                    // a height of 300 gives 150. Parse and cast failures are caught and end in the
                    // -1 result.
                    float emValue = Float.parseFloat(emMargin.substring(0, emMargin.indexOf("%")));
                    if (emValue == -1) {
                        return span;
                    }
                    if (!(getParent() instanceof BoxView)) {
                        return span;
                    }
                    int result = (int) (((((BoxView) getParent().getParent()).getHeight() * emValue) / 100));
                    return result;
                } catch (Throwable thr) {
                }

            }
        }
        return span;
    }

    /**
     * Returns a width in pixels, or -1. The style sheet width for the view wins. Otherwise a width
     * string is looked up on the element, the view and the alternative key, in that order, and
     * resolved as em, rem or a percentage.
     */
    public float getWidthCSSValue() {
        float span = -1;

        span = ObnotiaUtilities.getStyleSheetCSSWidthForView(getStyleSheet(), this);
        if (span != -1) {
            return span;
        }

        AttributeSet elementAttributes = getElement().getAttributes();
        String emMargin = (String) elementAttributes.getAttribute("width");
        AttributeSet viewAttributes = getAttributes();
        if (emMargin == null) {
            emMargin = (String) viewAttributes.getAttribute("width");
        }
        if (emMargin == null) {
            emMargin = (String) elementAttributes.getAttribute(AlternativeCSSAttribute.WIDTH);
        }
        if (emMargin == null) {
            emMargin = (String) viewAttributes.getAttribute(AlternativeCSSAttribute.WIDTH);
        }
        if ((emMargin != null & (elementAttributes.isDefined("width") || viewAttributes.isDefined("width") || viewAttributes.isDefined(AlternativeCSSAttribute.WIDTH) || elementAttributes.isDefined(AlternativeCSSAttribute.WIDTH)))) {
            // An em width is multiplied by the view's own font size, and a rem width by the root
            // view's font size.
            if (emMargin != null && emMargin.indexOf("em") != -1 && emMargin.indexOf("rem") == -1) {
                float emValue = ObnotiaUtilities.convertEmValue(emMargin);
                if (emValue != -1) {
                    Font font = getStyleSheet().getFont(getAttributes());
                    int result = (int) (font.getSize() * emValue);
                    margin_left_em = true;
                    return result;
                }
            } else if (emMargin != null && emMargin.indexOf("rem") != -1) {
                float emValue = ObnotiaUtilities.convertEmValue(emMargin);
                if (emValue != -1) {
                    if (getContainer() != null) {
                        View rootView = ((JEditorPane) getContainer()).getUI().getRootView((JEditorPane) getContainer());
                        Font font = getStyleSheet().getFont(rootView.getAttributes());
                        int result = (int) (font.getSize() * emValue);
                        margin_left_em = true;
                        return result;
                    }
                }
            } else if (emMargin != null && emMargin.indexOf("%") != -1) {
                try {
                    float emValue = Float.parseFloat(emMargin.substring(0, emMargin.indexOf("%")));
                    if (emValue == -1) {
                        return span;
                    }
                    if (getParent() instanceof CustomLayoutBoxView) {
                        // Inside a CustomLayoutBoxView the percentage applies to that box's CSS
                        // width, less this view's paddings and margins and the box's paddings.
                        // Example: 50% of 400 with paddings 5 and 5 and no margins gives 200 - 10
                        // = 190.
                        int result = (int) ((((CustomLayoutBoxView) getParent()).getWidthCSSValue() * emValue) / 100) - getLeftPadding() - getRightPadding() - getLeftMargin() - getRightMargin() - ((CustomLayoutBoxView) getParent()).getLeftPadding() - ((CustomLayoutBoxView) getParent()).getRightPadding();
                        return result;
                    }
                    if (!(getParent().getParent() instanceof CustomParagraphView)) {
                        return span;
                    }
                    CustomParagraphView parent = (CustomParagraphView) getParent().getParent();
                    // Otherwise the percentage applies to the paragraph grandparent's width, less
                    // paddings, margins, the paragraph's insets and 2 more pixels. Example: 50% of
                    // 400 with paddings 5 and 5 and insets 10 and 10 gives 200 - 10 - 20 - 2 =
                    // 168.
                    int result = (int) ((parent.getWidth() * emValue) / 100) - getLeftPadding() - getRightPadding() - getLeftMargin() - getRightMargin() - parent.getLeftInset() - parent.getRightInset() - 2;
                    return result;
                } catch (Throwable thr) {
                }

            }
        }
        return span;
    }
    /**
     * Computed by setPropertiesFromAttributes. While true, the spans, margins, breaks and resize
     * weight follow block rules.
     */
    boolean displayLikeBlock = false;

    /**
     * Adds the left and right border sizes that the shared utility finds for the view's attributes
     * and element.
     */
    public int getLeftRightBorderInset() {
        AttributeSet viewAttributes = getAttributes();
        int size = 0;
        size += ObnotiaUtilities.getCellLeftBorderSize(viewAttributes, getElement());
        size += ObnotiaUtilities.getCellRightBorderSize(viewAttributes, getElement());
        return size;
    }

    /**
     * Determines the preferred span for this view along an
     * axis.
     *
     * @param axis may be either X_AXIS or Y_AXIS
     */
    public float getPreferredSpan(int axis) {
        // Hidden views take no space on either axis.
        if (isViewNotVisible()) {
            return 0;
        }

        if (axis == View.X_AXIS) {
            float span = -1;
            //width attribute
            float width = getWidthCSSValue();
            if (width != -1) {
                // An explicit CSS width sets the x span on its own: width plus left and right
                // padding plus borders. Example: width 100 with paddings 5 and 5 and no borders
                // gives 110.
                span = width + getLeftPadding() + getRightPadding() + getLeftRightBorderInset();
                if (span != -1) {
                    return span;
                }
            }

        }

        if (axis == View.X_AXIS && displayLikeBlock) {
            float span = getWidthCSSValue();
            if (span != -1) {
                return span + getLeftPadding() + getRightPadding() + getLeftMargin() + getRightMargin();
            }

            // A block-like view that is not floated and sits three levels below a
            // CustomLayoutBoxView takes the full width of its paragraph, so it fills the line.
            if (!ObnotiaUtilities.isFloatLeftView(this, ((EditorHTMLDocument) getElement().getDocument()).getStyleSheet()) && !ObnotiaUtilities.isFloatRightView(this, ((EditorHTMLDocument) getElement().getDocument()).getStyleSheet()) && (getParent().getParent().getParent() instanceof CustomLayoutBoxView)) {
                //get paragraph view
                View parentView = ObnotiaUtilities.getParentParagraph(this);
                if (parentView != null && parentView.getParent() != null) {
                    return ((BoxView) parentView).getWidth();

                }
            }
        }
        // A block-like view with a CSS height adds only its top and bottom padding to that height.
        if (axis == View.Y_AXIS && displayLikeBlock) {
            float span = getHeightCSSValue();

            if (span != -1) {
                return span + getTopPadding() + getBottomPadding();
            }
        }
        // For all other cases the glyph span is used. Inline views have zero right margin, but
        // getLeftMargin returns the before-content indent, so the x span includes room for that
        // prefix.
        float preferredSpan = super.getPreferredSpan(axis);
        if (axis == View.Y_AXIS) {
            preferredSpan += getTopPadding() + getBottomPadding();
        }
        if (axis == View.X_AXIS) {
            preferredSpan += getLeftPadding() + getRightPadding() + getLeftMargin() + getRightMargin();
        }

        // A zero span, for example from an empty range, is replaced by the painter's measured text
        // width (plus left margin) or its line height.
        if (preferredSpan == 0 && getGlyphPainter() != null) {
            if (axis == View.X_AXIS) {
                return getGlyphPainter().getSpan(this, getStartOffset(), getEndOffset(), getTabExpander(), 0) + getLeftMargin();
            } else {
                return getGlyphPainter().getHeight(this);
            }
        }
        return preferredSpan;
    }

    /**
     * The longest word's width is the narrowest the view can be made without breaking inside a
     * word.
     */
    public float getMinimumSpanQuick(int axis) {
        if (axis == View.X_AXIS) {
            return getLongestWordSpan();
        }
        return super.getMinimumSpan(axis);
    }

    public float getMinimumSpan(int axis) {
        if (isViewNotVisible()) {
            return 0;
        }

        if (axis == View.X_AXIS) {
            // word-wrap break-word and word-break break-all allow breaks inside words, so the view
            // may shrink to zero width.
            if (getAttributes().getAttribute("word-wrap") != null && getAttributes().getAttribute("word-wrap").toString().indexOf("break-word") != -1) {
                return 0f;
            }
            if (getAttributes().getAttribute("word-break") != null && getAttributes().getAttribute("word-break").toString().indexOf("break-all") != -1) {
                return 0f;
            }
        }
        float preferredSpan = getMinimumSpanQuick(axis);
        if (preferredSpan < 0 && getGlyphPainter() != null) {
            if (axis == View.X_AXIS) {
                return getGlyphPainter().getSpan(this, getStartOffset(), getEndOffset(), getTabExpander(), 0) + getLeftMargin();
            } else {
                return getGlyphPainter().getHeight(this);
            }
        }
        return preferredSpan;
    }

    public float getMaximumSpan(int axis) {
        if (isViewNotVisible()) {
            return 0;
        }
        if (axis == View.X_AXIS) {
            float span = -1;
            float width = getWidthCSSValue();
            if (width != -1) {
                span = width + getLeftPadding() + getRightPadding() + getLeftRightBorderInset();
                if (span != -1) {
                    return span;
                }
            }

        }

        // The rest follows getPreferredSpan's order: block-like CSS width, then CSS height, then
        // the paragraph width for block-like views that are not floated.
        if (axis == View.X_AXIS && displayLikeBlock) {
            float span = getWidthCSSValue();
            if (span != -1) {
                return span + getLeftPadding() + getRightPadding() + getLeftMargin() + getRightMargin();
            }
        }
        if (axis == View.Y_AXIS && displayLikeBlock) {
            float span = getHeightCSSValue();
            if (span != -1) {
                return span + getTopPadding() + getBottomPadding();
            }
        }

        if (axis == View.X_AXIS && displayLikeBlock) {
            if (!ObnotiaUtilities.isFloatLeftView(this, ((EditorHTMLDocument) getElement().getDocument()).getStyleSheet()) && !ObnotiaUtilities.isFloatRightView(this, ((EditorHTMLDocument) getElement().getDocument()).getStyleSheet()) && (getParent().getParent().getParent() instanceof CustomLayoutBoxView)) {
                //get paragraph view
                View parentView = ObnotiaUtilities.getParentParagraph(this);
                if (parentView != null && parentView.getParent() != null) {
                    return ((BoxView) parentView).getWidth();

                }
            }
        }

        // The glyph span alone: super.getMaximumSpan is this view's getPreferredSpan, which has
        // the paddings and margins in it already.
        float preferredSpan = super.getPreferredSpan(axis);
        // The paddings and margins are added here once, to the glyph span.
        if (axis == View.Y_AXIS) {
            preferredSpan += getTopPadding() + getBottomPadding();
        }
        if (axis == View.X_AXIS) {
            preferredSpan += getLeftPadding() + getRightPadding() + getLeftMargin() + getRightMargin();
        }
        if (preferredSpan == 0 && getGlyphPainter() != null) {
            if (axis == View.X_AXIS) {
                return getGlyphPainter().getSpan(this, getStartOffset(), getEndOffset(), getTabExpander(), 0) + getLeftMargin();
            } else {
                return getGlyphPainter().getHeight(this);
            }
        }
        return preferredSpan;
    }
    boolean margin_right_em = false,  margin_left_em = false;

    /**
     * Always 0, so paint shifts the text only by the left padding.
     */
    public short getTextIndent() {
        short additionalShift = 0;
        return additionalShift;
    }

    public int getRightMargin() {
        // Only block-like views get a right margin, and only on a fragment that starts at the
        // element's start or ends one past the element's end. Example: for an element spanning 10
        // to 30, the fragment 15 to 25 gets 0 and the fragment 10 to 20 gets the margin.
        if (displayLikeBlock && getStartOffset() != getElement().getStartOffset() && getEndOffset() != getElement().getEndOffset() + 1) {
            return 0;
        }
        if (!displayLikeBlock) {
            return 0;
        }
        // Each margin and padding value is computed once and cached by its flag, until
        // changedUpdate resets the flags.
        if (!rm) {
            rightMargin = ObnotiaUtilities.getRightMargin(this);
            rm = true;
        }
        return rightMargin;
    }
    /**
     * Pixel width of the before-content string. getLeftMargin reserves this space and paint draws
     * the prefix into it.
     */
    int beforeContentIndent = 0;
    /**
     * Cached before-content string with its quotes removed. It is cleared by changedUpdate.
     */
    String contentBefore;
    AttributeSet beforeContentAttributes;

    public int getLeftMargin() {
        // Uses the same fragment rule as the right margin, except that inline views still get the
        // before-content indent. When no before-content applies, the indent computed last time is
        // kept.
        if (displayLikeBlock && getStartOffset() != getElement().getStartOffset() && getEndOffset() != getElement().getEndOffset() + 1) {
            return 0;
        }
        if (!lm) {
            leftMargin = ObnotiaUtilities.getLeftMargin(this);
            lm = true;
        }
        if (getBeforeContent(getAttributes()) != null && !ObnotiaUtilities.isPreviousViewWithSameTagAttributes(this)) {
            // The width is measured against myRect from the last paint.
            beforeContentIndent = getBeforeContentLength(myRect);
        }
        if (!displayLikeBlock) {
            return beforeContentIndent;
        }
        return leftMargin + beforeContentIndent;
    }

    /**
     * Overlays the content-before set on a copy of the view's attributes. The getAttributes call
     * fills attr, which the copy below reads.
     */
    AttributeSet getBeforeContentAttributes() {
        if (beforeContentAttributes == null) {
            AttributeSet beforeContentAttr = (AttributeSet) getAttributes().getAttribute("content-before");
            SimpleAttributeSet sas = new SimpleAttributeSet();
            // Before-content attributes are the view's attributes overlaid with the content-before
            // set. They are built once and cached until changedUpdate drops them.
            sas.addAttributes(attr.copyAttributes());
            if (beforeContentAttr != null) {
                sas.addAttributes(beforeContentAttr);
            }
            beforeContentAttributes = sas;
        }
        return beforeContentAttributes;
    }

    /**
     * Returns before-content text only for a view that starts where its parent's element starts.
     * The text must be defined locally as content in the content-before set, and the previous view
     * must not have the same tag attributes. Example: the value "\"Note:\"" becomes "Note: " with
     * its quotes removed and a space added.
     */
    String getBeforeContent(AttributeSet attr_) {
        View parentView = getParent();
        if (parentView == null) {
            return null;
        }
        if (getStartOffset() != parentView.getElement().getStartOffset()) {
            return null;
        }
        if (contentBefore != null) {
            // Once cached, the string is returned whatever attribute set is passed in.
            return contentBefore;
        }
        AttributeSet attr = (AttributeSet) attr_.getAttribute("content-before");
        if (attr == null) {
            return null;
        }
        if (getElement().getStartOffset() == getStartOffset() && attr != null && attr.getAttribute("content") != null && attr.containsAttribute("content", attr.getAttribute("content"))) {
            if (getParent() != null) {
                if (!ObnotiaUtilities.isPreviousViewWithSameTagAttributes(this)) {
                    contentBefore = attr.getAttribute("content").toString();
                    if (contentBefore != null && contentBefore.startsWith("\"") && contentBefore.endsWith("\"")) {
                        contentBefore = contentBefore.substring(1, contentBefore.length() - 1) + " ";
                    }
                }
            }
        }
        return contentBefore;
    }

    /**
     * Measures the before-content width. The content-before set is read from the attr field
     * directly, so getAttributes must have run first. With graphics and a painted rectangle, the
     * prefix is only measured when the rectangle's bottom-left point maps to the start of both
     * element and view; any other case gives 0.
     */
    int getBeforeContentLength(java.awt.Rectangle myRect) {
        AttributeSet attr = (AttributeSet) this.attr.getAttribute("content-before");
        if (attr == null) {
            return 0;
        }
        String contentBefore = getBeforeContent(getAttributes());
        if (contentBefore != null) {
            Graphics g = getGraphics();
            if (g != null && myRect != null) {
                Position.Bias[] bias = new Position.Bias[1];
                bias[0] = Position.Bias.Forward;
                // The bias array is filled in but not passed; the offset comes from the
                // three-argument viewToModel.
                int offset = viewToModel(myRect.x, myRect.y + myRect.height, myRect);

                if (offset == getElement().getStartOffset() && offset == getStartOffset() && !ObnotiaUtilities.isPreviousViewWithSameTagAttributes(this)) {
                    Font origFont = g.getFont();
                    Font beforeContentFont = getFont();
                    AttributeSet beforeAttribs = getBeforeContentAttributes();
                    if (beforeAttribs != null) {
                        beforeContentFont = ((StyledDocument) getDocument()).getFont(beforeAttribs);
                        if (beforeContentFont != null) {
                            g.setFont(beforeContentFont);
                        } else {
                            beforeContentFont = getFont();
                        }
                    }
                    // The width is taken from the string bounds in the before-content font and
                    // truncated to an int.
                    java.awt.geom.Rectangle2D rect = beforeContentFont.getStringBounds(contentBefore, ((Graphics2D) g).getFontRenderContext());

                    beforeContentIndent = (int) rect.getWidth();
                    g.setFont(origFont);
                } else {
                    beforeContentIndent = 0;
                }
            } else {
                // Without a painted rectangle, the content conditions are checked again directly.
                // The prefix is measured with the graphics when there is one, and otherwise with
                // toolkit font metrics.
                if (getElement().getStartOffset() == getStartOffset() && attr != null && attr.getAttribute("content") != null && attr.containsAttribute("content", attr.getAttribute("content"))) {
                    if (getParent() != null) {
                        if (!ObnotiaUtilities.isPreviousViewWithSameTagAttributes(this)) {
                            if (g != null) {
                                Font origFont = g.getFont();
                                Font beforeContentFont = getFont();
                                AttributeSet beforeAttribs = getBeforeContentAttributes();
                                if (beforeAttribs != null) {
                                    beforeContentFont = ((StyledDocument) getDocument()).getFont(beforeAttribs);
                                    if (beforeContentFont != null) {
                                        g.setFont(beforeContentFont);
                                    } else {
                                        beforeContentFont = getFont();
                                    }
                                }
                                java.awt.geom.Rectangle2D rect = beforeContentFont.getStringBounds(contentBefore, ((Graphics2D) g).getFontRenderContext());
                                beforeContentIndent = (int) rect.getWidth();
                                g.setFont(origFont);
                            } else {
                                FontMetrics metrics = getFontMetrics();
                                Font beforeContentFont = getFont();
                                AttributeSet beforeAttribs = getBeforeContentAttributes();
                                if (beforeAttribs != null) {
                                    beforeContentFont = ((StyledDocument) getDocument()).getFont(beforeAttribs);
                                    if (beforeContentFont != null) {
                                        metrics = Toolkit.getDefaultToolkit().getFontMetrics(beforeContentFont);
                                    }
                                }
                                beforeContentIndent = metrics.stringWidth(contentBefore);
                            }
                        } else {
                            beforeContentIndent = 0;
                        }
                    } else {
                        beforeContentIndent = 0;
                    }
                } else {
                    beforeContentIndent = 0;
                }
            }
            // The graphics came from getGraphics, so it is disposed here after measuring.
            if (g != null) g.dispose();
        } else {
            beforeContentIndent = 0;
        }
        return beforeContentIndent;
    }

    public int getTopMargin() {
        // A top margin applies only to block-like views, and only to the fragment starting at the
        // element's start or ending one past its end. Once computed it is cached.
        if (displayLikeBlock && getStartOffset() != getElement().getStartOffset() && getEndOffset() != getElement().getEndOffset() + 1) {
            return 0;
        }
        if (!displayLikeBlock) {
            return 0;
        }
        if (!tm) {
            topMargin = ObnotiaUtilities.getTopMargin(this);
            tm = true;
        }
        return topMargin;
    }

    public int getBottomMargin() {
        // Unlike the other margins, the end test here compares with the element's exact end
        // offset, not one past it.
        if (displayLikeBlock && getStartOffset() != getElement().getStartOffset() && getEndOffset() != getElement().getEndOffset()) {
            return 0;
        }
        if (!displayLikeBlock) {
            return 0;
        }
        if (!bm) {
            bottomMargin = ObnotiaUtilities.getBottomMargin(this);
            bm = true;
        }
        return bottomMargin;
    }
    /**
     * Cached margin and padding values. Each is valid only while its flag below is true.
     */
    int rightMargin = 0, leftMargin = 0, topMargin = 0, bottomMargin = 0;
    int rightPadding = 0, leftPadding = 0, topPadding = 0, bottomPadding = 0;
    boolean lp, tp, rp, bp = false;
    boolean lm, tm, rm, bm = false;
    /**
     * Shared by every instance. It is created by the first checkPainter call that needs it and
     * takes that container's graphics.
     */
    static GlyphPainter defaultPainter;

    public int getRightPadding() {
        if (displayLikeBlock || !displayLikeBlock) {
        }

        // Padding plus the right border size is computed once. It applies to every fragment, with
        // no start or end test.
        if (!rp) {
            rightPadding = ObnotiaUtilities.getRightPadding(this) + ObnotiaUtilities.getCellRightBorderSize(getAttributes(), getElement());
            rp = true;
        }
        return rightPadding;

    }

    public int getLeftPadding() {
        if (displayLikeBlock || !displayLikeBlock) {
        }
        if (!lp) {
            leftPadding = ObnotiaUtilities.getLeftPadding(this) + ObnotiaUtilities.getCellLeftBorderSize(getAttributes(), getElement());
            lp = true;
        }

        return leftPadding;

    }

    public int getTopPadding() {
        // Both tests are the same, so every view gets its top padding only when it starts at the
        // element's start or one past it. Example: with the element at 50, a fragment starting at
        // 51 gets the padding and one starting at 60 gets 0.
        if (displayLikeBlock && getStartOffset() != getElement().getStartOffset() && getStartOffset() != getElement().getStartOffset() + 1) {
            return 0;
        }
        if (!displayLikeBlock && getStartOffset() != getElement().getStartOffset() && getStartOffset() != getElement().getStartOffset() + 1) {
            return 0;
        }

        if (!tp) {
            topPadding = ObnotiaUtilities.getTopPadding(this) + ObnotiaUtilities.getCellTopBorderSize(getAttributes(), getElement());
            tp = true;
        }

        return topPadding;

    }

    public int getBottomPadding() {
        // Bottom padding applies only to a fragment ending at the element's end or one past it,
        // whether block-like or not.
        if (displayLikeBlock && getEndOffset() != getElement().getEndOffset() + 1 && getEndOffset() != getElement().getEndOffset()) {
            return 0;
        }
        if (!displayLikeBlock && getEndOffset() != getElement().getEndOffset() + 1 && getEndOffset() != getElement().getEndOffset()) {
            return 0;
        }

        if (!bp) {
            bottomPadding = ObnotiaUtilities.getBottomPadding(this) + ObnotiaUtilities.getCellBottomBorderSize(getAttributes(), getElement());
            bp = true;
        }


        return bottomPadding;

    }

    /**
     * Applies a CSS rotate transform to the graphics. The transform is read from the element, then
     * its SPAN attributes, then the view attributes, and only the first found is used. Example:
     * "rotate(90deg)" becomes 90, that is pi/2 radians, about the allocation's centre. Values
     * without "deg" are also read as degrees. Any failure leaves the graphics unchanged.
     */
    void checkTransformation(Graphics g, java.awt.Rectangle alloc) {
        try {
            String transform = null;
            if (getElement().getAttributes().getAttribute("transform") != null && getElement().getAttributes().isDefined("transform")) {
                transform = getElement().getAttributes().getAttribute("transform").toString().toLowerCase().trim();
            } else if (getElement().getAttributes().getAttribute(HTML.Tag.SPAN) != null && ((AttributeSet) getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).getAttribute("transform") != null && ((AttributeSet) getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).isDefined("transform")) {
                transform = ((AttributeSet) getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).getAttribute("transform").toString().toLowerCase().trim();
            } else if (getAttributes().getAttribute("transform") != null && getAttributes().isDefined("transform")) {
                transform = getAttributes().getAttribute("transform").toString().toLowerCase().trim();
            }
            if (transform != null) {
                // The length must exceed 8 so that "rotate(" and ")" have something between them.
                if (transform.startsWith("rotate(") && transform.endsWith(")") && transform.length() > 8) {
                    String angle = transform.substring(transform.indexOf("(") + 1, transform.indexOf(")"));
                    if (angle.endsWith("deg")) {
                        angle = angle.substring(0, angle.indexOf("deg"));
                    }

                    java.awt.geom.AffineTransform transf = java.awt.geom.AffineTransform.getRotateInstance(
                            (Double.valueOf(angle)).doubleValue() * (Math.PI) / (180), // phi
                            alloc.x + (alloc.width / 2), alloc.y + (alloc.height / 2));
                    // getTransform returns a copy, so the rotation is concatenated onto the copy
                    // and set back.
                    java.awt.geom.AffineTransform curr_transf = ((Graphics2D) g).getTransform();
                    if (curr_transf != null) {
                        curr_transf.concatenate(transf);
                        ((Graphics2D) g).setTransform(curr_transf);
                    }
                }
            }
        } catch (Throwable thr) {
        }
    }

    /**
     * Right-to-left text always uses LabelView's painter. Otherwise a painter is kept while its
     * fractional-metrics mode matches the pane's scale: fractions off at scale 1, and on at any
     * other scale. The container is cast to CustomEditorPane.
     */
    protected void checkPainter() {
        if (!((EditorHTMLDocument) getDocument()).isLeftToRightDoc(getStartOffset(), getEndOffset())) {
            super.checkPainter();
            return;
        }

        boolean unscaledWithoutFractions = (getContainer() != null && ((CustomEditorPane) getContainer()).scale == 1 && !fractionOn);
        if (unscaledWithoutFractions) {
            if (getGlyphPainter() != null) {
                return;
            }
        } else {
            if (getContainer() != null && ((CustomEditorPane) getContainer()).scale != 1 && fractionOn) {
                if (getGlyphPainter() != null) {
                    return;
                }
            }
        }
        boolean fractionBefore = fractionOn;
        // Clearing the painter makes the rebuild below, including LabelView's own checkPainter,
        // create a fresh one.
        setGlyphPainter(null);
        if (getGlyphPainter() == null) {
            if (defaultPainter == null) {
                defaultPainter = new CustomGlyphPainter();
                if (getContainer() != null && getContainer().getGraphics() != null) {
                    ((CustomGlyphPainter) defaultPainter).setGraphics((Graphics2D) getContainer().getGraphics());
                }
            }
            HTMLEditor htmlEditor;
            // Scaled panes and printing use fractional metrics through the shared
            // CustomGlyphPainter, which hands out a painter for this view's range.
            if (getContainer() != null && (((CustomEditorPane) getContainer()).scale != 1 || ((htmlEditor = ObnotiaUtilities.getHostHTMLEditor(getContainer())) != null && htmlEditor.printingNow))) {
                fractionOn = true;
                setGlyphPainter(defaultPainter.getPainter(this, getStartOffset(), getEndOffset()));
            } else {
                fractionOn = false;
                Graphics cg;
                if ((getContainer() != null) && (cg = getContainer().getGraphics()) != null) {
                    if (cg instanceof Graphics2D) ((Graphics2D) cg).setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
                    cg.dispose();
                }
                // At scale 1 LabelView installs its default painter, which is then set explicitly
                // on this view.
                super.checkPainter();
                setGlyphPainter(super.getGlyphPainter());
            }
        }
        // other metrics give other spans: the text is laid out again
        if (fractionBefore != fractionOn) preferenceChanged(null, true, true);
    }
    /**
     * True while the current glyph painter uses fractional metrics. paint sets the matching
     * rendering hints.
     */
    boolean fractionOn = false;
    /**
     * Rebuilt by paint whenever the view's attributes no longer equal those it was built with.
     */
    CustomBoxPainter boxPainter;
    /**
     * Copy of the last paint allocation, used for hit-testing, caret shapes, visibility and the
     * before-content width.
     */
    java.awt.Rectangle myRect;

    /**
     * The point is first un-rotated so that a click on rotated text lands on the glyph drawn
     * there. The coordinates are truncated to ints.
     */
    public int viewToModel(float x, float y, Shape allocation, Position.Bias[] bias) {
        java.awt.Point r = new java.awt.Point((int) x, (int) y);
        r = getInvertedTransformedPoint(r, allocation);
        x = r.x;
        y = r.y;
        return super.viewToModel(x, y, allocation, bias);
    }

    /**
     * The font-size lookup leaves the result unchanged; the font comes from LabelView.
     */
    public Font getFont() {
        Object fontSize = getAttributes().getAttribute(CSS.Attribute.FONT_SIZE);
        if (fontSize != null) {
            fontSize.toString().trim();
        }
        return super.getFont();
    }

    /**
     * Renders using the given rendering surface and area
     * on that surface: the box background, borders, the
     * before content, the text and its decorations.
     *
     * @param g          the rendering surface to use
     * @param allocation the allocated region to render into
     */
    public void paint(Graphics g, Shape allocation) {
        // Painting order: hints, box background, border, before-content, glyphs, then decorations.
        // Transform and clip are restored at the end.
        if (!isVisible()) {
            return;
        }
        Shape origClip = g.getClip();
        ((Graphics2D) g).getRenderingHints();
        if (fractionOn) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        } else {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        }
        java.awt.Rectangle alloc = (allocation instanceof java.awt.Rectangle) ? (java.awt.Rectangle) allocation : allocation.getBounds();
        // A copy is kept because the allocation rectangle is shifted in place further down.
        myRect = new java.awt.Rectangle(alloc.x, alloc.y, alloc.width, alloc.height);
        if (!isVisible()) {
            g.setClip(origClip);
            return;
        }
        AttributeSet viewAttributes = getAttributes();
        // The transform is cloned before rotating so the end of paint can restore it.
        java.awt.geom.AffineTransform saveAT = (java.awt.geom.AffineTransform) ((Graphics2D) g).getTransform().clone();
        checkTransformation(g, alloc);

        if (boxPainter == null || !boxPainter.attr.equals(viewAttributes)) {
            AttributeSet anchorAttributes = (AttributeSet) getElement().getAttributes().getAttribute(HTML.Tag.A);
            if (anchorAttributes != null && getElement().getAttributes().isDefined(HTML.Tag.A)) {
                Object backgroundImage = anchorAttributes.getAttribute(AlternativeCSSAttribute.BACKGROUND_IMAGE);
                // An anchor background image is put first in the view attributes, which requires
                // them to be a SequentialAttributeSet.
                if (backgroundImage != null) {
                    ((SequentialAttributeSet) viewAttributes).insertAttributeSetAt(anchorAttributes, 0);
                }
            }
            boxPainter = new CustomBoxPainter(viewAttributes, getStyleSheet(), this);
        }
        // The allocation must be a Rectangle, because it is cast here and shifted below.
        boxPainter.paint(g, ((java.awt.Rectangle) (allocation)).x, ((java.awt.Rectangle) (allocation)).y, ((java.awt.Rectangle) (allocation)).width, ((java.awt.Rectangle) (allocation)).height, this);
        ObnotiaUtilities.paintViewBorder(this, (Rectangle) allocation, g);
        contentBefore = getBeforeContent(attr);

        if (contentBefore != null) {
            Position.Bias[] bias = new Position.Bias[1];
            bias[0] = Position.Bias.Forward;
            // The prefix is drawn only when the rectangle's bottom-left point maps to the start of
            // both element and view, and the previous view does not have the same tag attributes.
            int offset = viewToModel(myRect.x, myRect.y + myRect.height, myRect);
            if (offset == getElement().getStartOffset() && offset == getStartOffset() && !ObnotiaUtilities.isPreviousViewWithSameTagAttributes(this)) {
                AttributeSet beforeAttribs = getBeforeContentAttributes();
                Color color = getForeground();
                Font font = getFont();
                if (beforeAttribs != null) {
                    color = ((StyledDocument) getDocument()).getForeground(beforeAttribs);
                }
                if (beforeAttribs != null) {
                    font = ((StyledDocument) getDocument()).getFont(beforeAttribs);
                }
                g.setFont(font);
                g.setColor(color);
                // The prefix is drawn to the left of alloc.x, in the space getLeftMargin reserved,
                // on the text baseline. Example: y 100, height 20 and descent 4 put the baseline
                // at 116.
                g.drawString(contentBefore, alloc.x - beforeContentIndent, alloc.y + alloc.height - g.getFontMetrics().getDescent());
                getFontMetrics();
            }
        }
        ((java.awt.Rectangle) allocation).x += getTextIndent() + getLeftPadding();
        ((java.awt.Rectangle) allocation).y += getTopPadding();

        // The allocation was shifted in place by the left padding and the top padding, so
        // LabelView draws the glyphs inside them. The caller's Rectangle object is changed too.
        super.paint(g, allocation);
        // Overline is drawn only when text-decoration is exactly "overline", along the top of the
        // shifted allocation.
        if (viewAttributes != null && viewAttributes.getAttribute(CSS.Attribute.TEXT_DECORATION) != null && viewAttributes.getAttribute(CSS.Attribute.TEXT_DECORATION).toString().equalsIgnoreCase("overline")) {
            java.awt.Rectangle ca = (java.awt.Rectangle) allocation;
            g.setColor(getForeground());
            g.drawLine(ca.x, ca.y, ca.x + ca.width, ca.y);
        }
        int p0 = getStartOffset();
        int p1 = getEndOffset();
        GlyphPainter painter = getGlyphPainter();
        g.setColor(StyleConstants.getForeground(viewAttributes));

        // Underline and line-through are read from the element's own attributes and drawn here
        // with the painter's metrics.
        boolean underline = false;
        AttributeSet elemAttr = getElement().getAttributes();
        if (elemAttr != null && elemAttr.getAttribute(CSS.Attribute.TEXT_DECORATION) != null && elemAttr.getAttribute(CSS.Attribute.TEXT_DECORATION).toString().toLowerCase().indexOf("underline") != -1) {
            underline = true;
        }
        boolean strike = false;
        if (elemAttr != null && elemAttr.getAttribute(CSS.Attribute.TEXT_DECORATION) != null && elemAttr.getAttribute(CSS.Attribute.TEXT_DECORATION).toString().toLowerCase().indexOf("line-through") != -1) {
            strike = true;
        }

        if (underline || strike) {
// Just use offsets from font metrics to paint strike-through and
// underline. This leaves it up to the Font to determine the proper
// positioning. The advantage of this is that it takes into account
// any font specific positioning attributes that may influence the
// positioning of these lines.

            View parent = getParent();
            // When this view ends where its parent ends, trailing whitespace is left out of the
            // decoration.
            if ((parent != null) && (parent.getEndOffset() == p1)) {
                // strip whitespace on end
                Segment s = getText(p0, p1);
                while ((s.count > 0) && Character.isWhitespace(s.array[s.offset + s.count - 1])) {
                    p1 -= 1;
                    s.count -= 1;
                }
            }
            int x0 = alloc.x;
            int p = getStartOffset();
            if (p != p0) {
                x0 += (int) painter.getSpan(this, p, p0, getTabExpander(), x0);
            }
            int x1 = x0 + (int) painter.getSpan(this, p0, p1, getTabExpander(), x0);
            int d = (int) painter.getDescent(this);

            // The baseline is the bottom of the shifted allocation minus the descent. The
            // underline is 1 pixel below it, with a second line for bold.
            int y = alloc.y + alloc.height - (int) painter.getDescent(this);
            boolean isBold = StyleConstants.isBold(viewAttributes);
            int yTmp;

            if (underline) {
                yTmp = y;
                yTmp += 1;
                g.setColor(getForeground());
                g.drawLine(x0, yTmp, x1, yTmp);
                if (isBold) {
                    yTmp++;
                    g.drawLine(x0, yTmp, x1, yTmp);
                }
            }
            if (strike) {
                yTmp = y;
                // Line-through sits 30% of the ascent above the baseline. Example: ascent 10 puts
                // it 3 pixels higher.
                yTmp -= (int) (painter.getAscent(this) * .3f);
                g.setColor(getForeground());
                g.drawLine(x0, yTmp, x1, yTmp);
                if (isBold) {
                    yTmp++;
                }
                g.drawLine(x0, yTmp, x1, yTmp);
            }
        }
        ((Graphics2D) g).setTransform(saveAT);
        // The transform and clip are restored so later views paint without this view's rotation.
        g.setClip(origClip);

    }
    /**
     * Hyperlink colour set by resetForegroundColorForHyperlink. While non-null, getForeground
     * returns it.
     */
    Color hypColor = null;

    public void resetForegroundColorForHyperlink(Color color) {
        hypColor = color;
    }

    /**
     * Returning null keeps LabelView from filling a background, so backgrounds come only from the
     * box painter.
     */
    public Color getBackground() {
        return null;
    }

    public Color getForeground() {
        if (hypColor != null) {
            return hypColor;
        }
        return super.getForeground();
    }

    public Shape modelToView(int pos, Shape allocation, Position.Bias bias) throws BadLocationException {
        // Caret and selection shapes are rotated the same way as the painted text.
        Shape shape = super.modelToView(pos, allocation, bias);
        shape = getTransformedShape(shape);
        return shape;
    }

    Shape getTransformedShape(Shape shape) {
        try {
            // Rotation applies only inside a Row parent. It uses myRect's centre, which is the
            // origin until the first paint.
            if (!(getParent() instanceof Row)) {
                return shape;
            }
            int x = 0,  y = 0,  width = 0,  height = 0;

            if (getParent() instanceof Row && myRect != null) {
                x = myRect.x;
                y = myRect.y;
                width = myRect.width;
                height = myRect.height;
            }

            java.awt.Rectangle alloc = new java.awt.Rectangle(x, y, width, height);
            String transform = null;
            if (getElement().getAttributes().getAttribute("transform") != null && getElement().getAttributes().isDefined("transform")) {
                transform = getElement().getAttributes().getAttribute("transform").toString().toLowerCase().trim();
            } else if (getElement().getAttributes().getAttribute(HTML.Tag.SPAN) != null && ((AttributeSet) getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).getAttribute("transform") != null && ((AttributeSet) getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).isDefined("transform")) {
                transform = ((AttributeSet) getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).getAttribute("transform").toString().toLowerCase().trim();
            } else if (getAttributes().getAttribute("transform") != null && getAttributes().isDefined("transform")) {
                transform = getAttributes().getAttribute("transform").toString().toLowerCase().trim();
            }
            if (transform != null) {
                if (transform.startsWith("rotate(") && transform.endsWith(")") && transform.length() > 8) {
                    String angle = transform.substring(transform.indexOf("(") + 1, transform.indexOf(")"));
                    if (angle.endsWith("deg")) {
                        angle = angle.substring(0, angle.indexOf("deg"));
                    }
                    java.awt.geom.AffineTransform transf = java.awt.geom.AffineTransform.getRotateInstance(
                            (Double.valueOf(angle)).doubleValue() * (Math.PI) / (180), // phi
                            alloc.x + (alloc.width / 2), alloc.y + (alloc.height / 2));
                    shape = transf.createTransformedShape(shape);
                }
            }
        } catch (Throwable thr) {
            // Failures print a stack trace and return the shape unrotated.
            thr.printStackTrace();
        }
        return shape;
    }

    /**
     * Inverts the rotation used for painting, so a view-space point maps back to unrotated layout
     * space. The point is transformed in place and then truncated to ints. Any failure returns it
     * unchanged.
     */
    java.awt.Point getInvertedTransformedPoint(java.awt.Point p, Shape shape) {
        try {
            if (!(getParent() instanceof Row)) {
                return p;
            }
            int x = 0,  y = 0,  width = 0,  height = 0;

            if (getParent() instanceof Row && myRect != null) {
                x = myRect.x;
                y = myRect.y;
                width = myRect.width;
                height = myRect.height;
            }
            java.awt.Rectangle alloc = new java.awt.Rectangle(x, y, width, height);
            String transform = null;
            if (getElement().getAttributes().getAttribute("transform") != null && getElement().getAttributes().isDefined("transform")) {
                transform = getElement().getAttributes().getAttribute("transform").toString().toLowerCase().trim();
            } else if (getElement().getAttributes().getAttribute(HTML.Tag.SPAN) != null && ((AttributeSet) getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).getAttribute("transform") != null && ((AttributeSet) getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).isDefined("transform")) {
                transform = ((AttributeSet) getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).getAttribute("transform").toString().toLowerCase().trim();
            } else if (getAttributes().getAttribute("transform") != null && getAttributes().isDefined("transform")) {
                transform = getAttributes().getAttribute("transform").toString().toLowerCase().trim();
            }
            if (transform != null) {
                if (transform.startsWith("rotate(") && transform.endsWith(")") && transform.length() > 8) {
                    String angle = transform.substring(transform.indexOf("(") + 1, transform.indexOf(")"));
                    if (angle.endsWith("deg")) {
                        angle = angle.substring(0, angle.indexOf("deg"));
                    }

                    java.awt.geom.AffineTransform transf = java.awt.geom.AffineTransform.getRotateInstance(
                            (Double.valueOf(angle)).doubleValue() * (Math.PI) / (180), // phi
                            alloc.x + (alloc.width / 2), alloc.y + (alloc.height / 2));
                    try {
                        transf = transf.createInverse();
                    } catch (Throwable thr) {
                    }
                    java.awt.geom.Point2D po = transf.transform(p, p);
                    p = new java.awt.Point((int) po.getX(), (int) po.getY());
                }
            }
        } catch (Throwable thr) {
        }
        return p;
    }
    /**
     * Cache flag and value for isViewNotVisible, reset by changedUpdate.
     */
    boolean nv = false;
    boolean notVisible = false;

    boolean isViewNotVisible() {
        if (!nv) {
            notVisible = ObnotiaUtilities.isViewNotVisible(this, getStyleSheet());
            nv = true;
        }
        return notVisible;
    }

    /**
     * Hidden views are never visible, and the render-invisible switch makes every other view
     * visible. Otherwise a view counts as visible when it has not been painted yet, when no
     * graphics or clip is available, or when its last allocation meets the container's clip.
     */
    public boolean isVisible() {
        if (isViewNotVisible()) {
            return false;
        }
        if (HTMLEditor.isRenderInvisibleContent()) {
            return true;
        }


        Component c = getContainer();
        Graphics cg;
        if (c != null && ((cg = ((JComponent) c).getGraphics()) != null)) {
            java.awt.Rectangle rect = cg.getClipRect();
            cg.dispose();

            if (rect != null) {
                if (myRect == null) {
                    return true;
                }
                if (myRect != null && myRect.intersects(rect)) {
                    return true;
                }
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Text changes can change the longest word, so its cached width is marked stale.
     */
    public void insertUpdate(DocumentEvent event, Shape allocation, ViewFactory factory) {
        longestWordSpan = -1;
        super.insertUpdate(event, allocation, factory);
    }

    public void removeUpdate(DocumentEvent event, Shape allocation, ViewFactory factory) {
        longestWordSpan = -1;
        super.removeUpdate(event, allocation, factory);
    }

    public void changedUpdate(DocumentEvent event, Shape allocation, ViewFactory factory) {
        longestWordSpan = -1;
        // Attribute changes clear the cached attributes, visibility, positioning, margins,
        // paddings and before-content. They also drop this element's cached selector entries,
        // keyed by the element's hash code string, from the style sheet.
        forceChange = true;
        nv = false;
        ap = false;
        lp = tp = rp = bp = false;
        lm = tm = rm = bm = false;
        contentBefore = null;
        beforeContentAttributes = null;
        // The style sheet must be a HTMLEditor.CustomStyleSheet and the document an
        // EditorHTMLDocument, because both are cast.
        java.util.HashMap elementsToSelectors = ((HTMLEditor.CustomStyleSheet) ((EditorHTMLDocument) getDocument()).getStyleSheet()).elementsToSelectors;
        java.util.HashMap elementsToSelectorsWithoutClass = ((HTMLEditor.CustomStyleSheet) ((EditorHTMLDocument) getDocument()).getStyleSheet()).elementsToSelectorsWithoutClass;
        java.util.HashMap elementStrings = ((HTMLEditor.CustomStyleSheet) ((EditorHTMLDocument) getDocument()).getStyleSheet()).elementStrings;
        // The three maps are keyed by the element's hash code as a string.
        elementStrings.remove(getElement().hashCode() + "");
        elementsToSelectorsWithoutClass.remove(getElement().hashCode() + "");
        elementsToSelectors.remove(getElement().hashCode() + "");
        super.changedUpdate(event, allocation, factory);
    }

    /**
     * A negative value marks the cached width stale. It is then recomputed once and reused.
     */
    float getLongestWordSpan() {
        if (longestWordSpan < 0) {
            longestWordSpan = calculateLongestWordSpan();
        }
        return longestWordSpan;
    }

    /**
     * Page layout view or printing without scale-to-fit gives 0, so such text can shrink to any
     * width. Otherwise multiByte documents measure between BreakIterator line breaks and other
     * documents between whitespace.
     */
    float calculateLongestWordSpan() {
        float rv = 0;
        Document doc = getDocument();
        Object MultiByteProperty = "multiByte";
        if ((doc != null) && Boolean.TRUE.equals(doc.getProperty(MultiByteProperty))) {
            // If multi-byte (such as Japanese), fall back to BreakIterator
            // to find longest word.
            HTMLEditor htmlEditor;
            if ((htmlEditor = ObnotiaUtilities.getHostHTMLEditor(this)) != null && (htmlEditor.isPageLayoutView() || htmlEditor.printingNow)) {
                if (htmlEditor.printingNow && !htmlEditor.isScaleContentToFitWidthInPrint()) {
                    rv = 0;
                } else if (htmlEditor.isPageLayoutView() && !htmlEditor.isScaleContentToFitWidthInPageLyoutView()) {
                    rv = 0;
                } else {
                    rv = calculateLongestWordSpanUseBreakIterator();
                }
            } else {
                rv = calculateLongestWordSpanUseBreakIterator();
            }
        } else {
            HTMLEditor htmlEditor;
            if ((htmlEditor = ObnotiaUtilities.getHostHTMLEditor(this)) != null && (htmlEditor.isPageLayoutView() || htmlEditor.printingNow)) {
                if (htmlEditor.printingNow && !htmlEditor.isScaleContentToFitWidthInPrint()) {
                    rv = 0;
                } else if (htmlEditor.isPageLayoutView() && !htmlEditor.isScaleContentToFitWidthInPageLyoutView()) {
                    rv = 0;
                } else {
                    rv = calculateLongestWordSpanUseWhitespace();
                }
            } else {
                rv = calculateLongestWordSpanUseWhitespace();
            }
        }
        return rv;
    }

    /**
     * The segment becomes the iterator's text, so the break positions are array indices that
     * charsWidth can use directly. Each piece between breaks, including any trailing space, is
     * measured and the widest is kept.
     */
    float calculateLongestWordSpanUseBreakIterator() {
        float span = 0;
        Document doc = getDocument();
        int startPos = getStartOffset();
        int endPos = getEndOffset();
        if (endPos > startPos) {
            try {
                FontMetrics metrics = getFontMetrics();
                Segment segment = new Segment();
                doc.getText(startPos, endPos - startPos, segment);
                Container c = getContainer();
                BreakIterator line;

                if (c != null) {
                    line = BreakIterator.getLineInstance(c.getLocale());
                } else {
                    line = BreakIterator.getLineInstance();
                }
                line.setText(segment);
                int start = line.first();
                int end = line.next();
                while (end != BreakIterator.DONE) {
                    if (end > start) {
                        span = Math.max(span, metrics.charsWidth(segment.array,
                                start,
                                end - start));
                    }
                    start = end;
                    end = line.next();
                }
            } catch (BadLocationException ble) { // can this really happen?
            }
        }

        return span;
    }

    /**
     * Walks the text with two states, inside a word and inside spaces. It measures each word when
     * spaces begin or the text ends. Example: "ab cde" measures "ab" at the space and "cde" at the
     * last character, and keeps the wider.
     */
    float calculateLongestWordSpanUseWhitespace() {
        float span = 0;
        Document doc = getDocument();
        int startPos = getStartOffset();
        int endPos = getEndOffset();
        if (endPos > startPos) {
            try {
                Segment segment = new Segment();
                doc.getText(startPos, endPos - startPos, segment);
                final int CONTENT = 0;
                final int SPACES = 1;
                int state = CONTENT;
                int start = segment.offset;
                int end = start;
                FontMetrics metrics = getFontMetrics();
                int lastIndex = segment.offset + segment.count - 1;
                for (int i = segment.offset; i <= lastIndex; i++) {
                    boolean updateSpan = false;
                    if (Character.isWhitespace(segment.array[i])) {
                        if (state == CONTENT) {
                            updateSpan = true;
                            state = SPACES;
                        }
                    } else {
                        if (state == SPACES) {
                            start = end = i;
                            state = CONTENT;
                        } else {
                            end = i;
                        }
                        if (i == lastIndex) {
                            updateSpan = true;
                        }
                    }
                    if (updateSpan && end >= start) {
                        span = Math.max(span, metrics.charsWidth(segment.array,
                                start,
                                end - start + 1));
                    }
                }
            } catch (BadLocationException ble) { // can this really happen?
            }
        }
        return span;
    }
    /**
     * The cached longest word width. Its initial -1 marks it stale, and the insert, remove and
     * change handlers reset it to -1.
     */
    private float longestWordSpan = -1.0F;
}
