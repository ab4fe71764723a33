/*
 * Maps each element of the editor's HTML document to a view, choosing by the tag in the element's
 * NameAttribute. Checks run in a fixed order: layered elements, forms, objects and applets, and
 * images first. Then, when the runtime version does not start with "1.2" and image alignment is
 * active, custom paragraph, list, block, rule, iframe and inline views; on "1.2" runtimes, simpler
 * paragraph and list views. Then tables, non-rendered head tags, spans, and custom XML tags looked
 * up in CustomXMLTagsGrammarSpecification. Anything left over goes to Swing's HTMLFactory, or gets
 * an EmptyView if that throws.
 */
package obnotia.administration.editors;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;

public class CustomHTMLFactory extends HTMLEditorKit.HTMLFactory {

    View lastTableView;
    boolean added = false;
    Vector shadows = new Vector();

    /**
     * True by default, so isLayered returns false and CustomLayerView is not chosen unless this
     * flag is cleared.
     */
    boolean layeringDisabled = true;

    boolean isLayered(Element elem) {
        if (layeringDisabled) return false;
        return ObnotiaUtilities.isLayered(elem);
    }


    /**
     * Appends to the recorded table view a CustomTableView over the same element. It does nothing
     * when no table has been recorded.
     */
    private void addShadow() {
        if (lastTableView != null) {
            lastTableView.getParent();
            CustomTableView customView = new CustomTableView(lastTableView.getElement(), lastTableView, true);
            lastTableView.append(customView);
        }
    }


    boolean count = false;

    public View create(Element elem) {

        Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);


        String ver = null;
        String os = null;
        // These property reads can throw a SecurityException. ver and os then stay null, which
        // skips both version-specific blocks below.
        try {
            ver = System.getProperty("java.version");
            os = System.getProperty("os.name");
        } catch (Throwable thr) { }

        if (o instanceof HTML.Tag) {
            HTML.Tag kind = (HTML.Tag) o;

            // Checked before every tag test, so a layered element gets a layer view even if it is
            // a form or an image.
            if (isLayered(elem)) {
                return new CustomLayerView(elem);
            }
            
            if (kind == HTML.Tag.FORM) {
                return new CustomFormView(elem, View.Y_AXIS);
            }

            if (kind == HTML.Tag.OBJECT || kind == HTML.Tag.APPLET) {

                // Only the value "true", in any case, selects CustomizableObjectView. Any other
                // value or no value gives CustomObjectView.
                Object custom_rendering = elem.getAttributes().getAttribute("use_custom_object_rendering");
                if (custom_rendering != null && custom_rendering.toString().equalsIgnoreCase("true")) {

                    return new CustomizableObjectView(elem);
                } else {
                    return new CustomObjectView(elem);
                }
            }
            if (kind == HTML.Tag.IMG) {
                return new CustomImageView(elem);
            }
            if (ver != null && os != null && (!ver.startsWith("1.2")) && HTMLEditor.imageAlignmentActive) {
                if (kind == HTML.Tag.IMPLIED) {
                    // Implied paragraphs under white-space: pre get PreParagraphView, which lays
                    // out preformatted spacing.
                    String ws = (String) elem.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    if (ws != null && ws.equals("pre")) {
                        return new PreParagraphView(elem);
                    }
                    return new CustomParagraphView(elem);
                } else if (kind == HTML.Tag.P ||
                        kind == HTML.Tag.H1 || kind == HTML.Tag.H2 ||
                        kind == HTML.Tag.H3 || kind == HTML.Tag.H4 ||
                        kind == HTML.Tag.H5 || kind == HTML.Tag.H6 ||
                        kind == HTML.Tag.DT) {
                    return new CustomParagraphView(elem);
                } else if (kind == HTML.Tag.HR) {
                    return new HRuleView(elem);
                } else if (kind.toString().equalsIgnoreCase("iframe")) {
                    return new IFrameView(elem);
                } else if (kind == HTML.Tag.BODY) {
                    // The body's maximum size along its major axis is raised to Integer.MAX_VALUE
                    // so it can stretch. If the superclass throws, r stays as it was passed in and
                    // may be returned as null.
                    return new CustomBlockView(elem, View.Y_AXIS) {
                        protected SizeRequirements calculateMajorAxisRequirements(
                                int axis, SizeRequirements r) {

                            try {
                                r = super.calculateMajorAxisRequirements(axis, r);
                            } catch (Throwable thr) { }

                            if (r != null) {
                                r.maximum = Integer.MAX_VALUE;
                            }

                            return r;
                        }
                    };
                } else if (kind == HTML.Tag.A) {
                } else if (kind == HTML.Tag.CONTENT) {
                    return new CustomInlineView(elem);
                } else if (kind == HTML.Tag.BR) {
                    return new CustomBRView(elem);
                } else if (kind == HTML.Tag.HTML) {
                    return new CustomBlockView(elem, View.Y_AXIS);
                } else if (kind == HTML.Tag.OL || kind == HTML.Tag.UL) {
                    return new CustomListView(elem);
                } else if (elem.getName().equalsIgnoreCase("nav") ||
                        elem.getName().equalsIgnoreCase("footer") ||
                        elem.getName().equalsIgnoreCase("section") ||
                        elem.getName().equalsIgnoreCase("article") ||
                        elem.getName().equalsIgnoreCase("aside") ||
                        elem.getName().equalsIgnoreCase("header")) {

                    // HTML.Tag has no constants for these sectioning elements, so they are matched
                    // by element name and laid out as vertical blocks.
                    return new CustomBlockView(elem, View.Y_AXIS);
                } else if (kind == HTML.Tag.LI || kind == HTML.Tag.CENTER || kind == HTML.Tag.DL
                        || kind == HTML.Tag.DD
                        || kind == HTML.Tag.DIV
                        || kind == HTML.Tag.BLOCKQUOTE || kind == HTML.Tag.PRE
                        || kind == HTML.Tag.CAPTION || kind == HTML.Tag.FORM
                        || kind.toString().equalsIgnoreCase("fieldset")) {

                    // Folding needs "textfolding" defined on the element itself (isDefined does
                    // not look at resolving parents) and equal to "true" exactly, with case
                    // counted.
                    if (elem.getAttributes().getAttribute("textfolding") != null
                            && elem.getAttributes().isDefined("textfolding")
                            && elem.getAttributes().getAttribute("textfolding").equals("true")) {
                        return new FoldingView(elem, View.Y_AXIS);
                    }
                    return new CustomBlockView(elem, View.Y_AXIS);
                }
            } else if (ver != null && os != null && ver.startsWith("1.2")) {
                // On "1.2" runtimes, preformatted implied paragraphs use Swing's default view.
                if (kind == HTML.Tag.IMPLIED) {
                    String ws = (String) elem.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    if (ws != null && ws.equals("pre")) {
                        return super.create(elem);
                    }
                    return new CustomSimpleParagraphView(elem);
                } else if (kind == HTML.Tag.P ||
                        kind == HTML.Tag.H1 || kind == HTML.Tag.H2 ||
                        kind == HTML.Tag.H3 || kind == HTML.Tag.H4 ||
                        kind == HTML.Tag.H5 || kind == HTML.Tag.H6 ||
                        kind == HTML.Tag.DT) {
                    return new CustomSimpleParagraphView(elem);
                } if (kind == HTML.Tag.FORM) {
                    return new CustomFormView(elem, View.Y_AXIS);
                } else if (kind == HTML.Tag.OL || kind == HTML.Tag.UL) {
                    return new CustomSimpleListView(elem);
                }

            }

            // Table rows and cells both become vertical block views.
            if (kind == HTML.Tag.TR) {
                return new CustomBlockView(elem, View.Y_AXIS);
            } else if (kind == HTML.Tag.TD || kind == HTML.Tag.TH) {
                return new CustomBlockView(elem, View.Y_AXIS);
            } else if (kind == HTML.Tag.TABLE) {
                TableView defaultView = new TableView(elem);

                if (defaultView != null) {
                    return defaultView;
                }

                lastTableView = defaultView;

                return defaultView;
            } else if (kind == HTML.Tag.TITLE || kind == HTML.Tag.META ||
                    kind == HTML.Tag.LINK || kind == HTML.Tag.STYLE ||
                    kind == HTML.Tag.SCRIPT || kind == HTML.Tag.AREA ||
                    kind == HTML.Tag.MAP || kind == HTML.Tag.PARAM ||
                    kind == HTML.Tag.APPLET) {
                // Head and metadata tags get CustomUnknownTagView, as comments do below.
                return new CustomUnknownTagView(elem);
            } else if (kind == HTML.Tag.SPAN) {
                return new InlineView(elem);
            } else if (kind == HTML.Tag.CONTENT) {
                return new CustomInlineView(elem);
            } else if (kind == HTML.Tag.COMMENT) {
                return new CustomUnknownTagView(elem);
            } else if (kind instanceof HTML.UnknownTag) {

                // The grammar maps a tag name to a Boolean: true means an empty tag and gets
                // CustomEmptyXMLTagView. For false, the global block setting decides first, then
                // the rendering mode: null or "INLINE_TAG" gives the inline-block view, while
                // "BLOCK_TAG" or any other value, such as "FOO", gives the block view.
                // Unregistered unknown tags get CustomUnknownTagView.
                Object tagType = CustomXMLTagsGrammarSpecification.getGrammarSpecification().get(kind.toString());

                if (tagType != null) {
                    if (((Boolean) tagType).booleanValue()) {
                        return new CustomEmptyXMLTagView(elem);
                    } else {

                       String tagName = kind.toString();
                       Hashtable renderingMappingTable = CustomXMLTagsGrammarSpecification.getRenderingModesSpecification();
                       String renderingMode = (String)renderingMappingTable.get(tagName);

                       if (CustomXMLTagsGrammarSpecification.isTreatAllBlockTagsAsBlocks()) {
                           return new CustomBlockXMLTagView(elem, View.Y_AXIS);

                       } else if (renderingMode == null) {
                           return new CustomBlockInlineXMLTagView(elem, View.Y_AXIS);
                       } else if (renderingMode.equals("BLOCK_TAG")) {
                           return new CustomBlockXMLTagView(elem, View.Y_AXIS);

                       } else if (renderingMode.equals("INLINE_TAG")) {
                           return new CustomBlockInlineXMLTagView(elem, View.Y_AXIS);
                       } else {
                           return new CustomBlockXMLTagView(elem, View.Y_AXIS);
                       }

                    }
                } else {
                    return new CustomUnknownTagView(elem);
                }
            } else if (kind == HTML.Tag.INPUT ||
                    kind == HTML.Tag.SELECT ||
                    kind == HTML.Tag.TEXTAREA) {
                // Form controls share one view type, CustomFormInputView.
                return new CustomFormInputView(elem);
            }
        }
        // For anything else use the superclass behavior.
        try {
            // Any Throwable from the superclass is swallowed and an EmptyView is returned instead,
            // so a single element cannot make view creation fail.
            return super.create(elem);
        } catch (Throwable thr) { }
        return new EmptyView(elem);
    }
}
