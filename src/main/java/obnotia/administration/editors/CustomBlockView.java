/*
 * Lays out and paints an HTML block element in a Swing text view, taking minimum, preferred and
 * maximum spans from CSS width, height, min/max values, padding and box sizing before falling back
 * to the superclass box layout. In each span method the first matching rule returns. A body
 * element inside a CustomEditorPane can instead take the editor's visible width or its own CSS
 * width. The last computed spans are kept in fields whose validity flags are cleared on child
 * loading, document updates and layout. paint() clips content when overflow is hidden, then draws
 * dashed page-break lines across the body from the pane's PageFormat.
 */
package obnotia.administration.editors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.print.PageFormat;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Block view whose span rules give CSS-declared sizes priority over the content-driven sizes of
 * CustomLayoutBoxView.
 */
public class CustomBlockView extends CustomLayoutBoxView {
	public CustomBlockView(Element elem, int axis) {
		super(elem, axis);
	}
	
	/**
	 * @return Returns true if the element has no width of its own, is not cleared
	 * and all its children are float: left, float: right or unknown tag views
	 */
	public boolean containsOnlyFloats() {
		// check if element has width attribute (width: 40% , width: 20px, width: 3em, width: auto or width like that)
		if(getWidthCSSValue() != -1) return false;
		// Even when no numeric width was found, a CSS width whose text contains %, em or auto
		// still counts as a width of its own, so the element is not treated as float-only.
		if(getAttributes().getAttribute(CSS.Attribute.WIDTH) != null && (
    		getAttributes().getAttribute(CSS.Attribute.WIDTH).toString().indexOf("%") != -1 ||
    		getAttributes().getAttribute(CSS.Attribute.WIDTH).toString().indexOf("em") != -1 || 
    		getAttributes().getAttribute(CSS.Attribute.WIDTH).toString().indexOf("auto") != -1)) return false;
		// The same text test is applied to the HTML width attribute, so a legacy width="50%" also
		// disqualifies the element.
		if(getAttributes().getAttribute(HTML.Attribute.WIDTH) != null && (
	    		getAttributes().getAttribute(HTML.Attribute.WIDTH).toString().indexOf("%") != -1 ||
	    		getAttributes().getAttribute(HTML.Attribute.WIDTH).toString().indexOf("em") != -1 || 
	    		getAttributes().getAttribute(HTML.Attribute.WIDTH).toString().indexOf("auto") != -1)) return false;
		// Only clear: both and clear: right disqualify the element; clear: left does not.
		if(ObnotiaUtilities.isClearBothView(this,getStyleSheet()) || ObnotiaUtilities.isClearRightView(this,getStyleSheet())) return false;
		// With no children the loop never runs, so an element that passed the checks above reports
		// true.
		for(int i=0;i<getViewCount();i++) {
			View v = getView(i);
			if(ObnotiaUtilities.isFloatLeftView(v,getStyleSheet()) || ObnotiaUtilities.isFloatRightView(v,getStyleSheet()) || v instanceof CustomUnknownTagView) continue;
			return false;					
		}
		return true;		
	}
	
	/**
	 * Gets maximum span of container element (given axis)
	 */
	public float getMaximumSpan(int axis) {
        // Hidden views take no space, and the stored maxSpan is left as it was.
        if(isViewNotVisible()) return 0f;		
		maxSpan = getMaximumSpan_(axis);
		maxSpanV = true;
		return maxSpan;
	}

    public float getMaximumSpan_(int axis) {//axis = 0-width, 1-height
		// If CustomLayoutBoxView is <BODY> element return container's width
		if (getElement().getName().equals("body") && axis==X_AXIS && 
        		getContainer() != null && (getContainer() instanceof CustomEditorPane)) {
			// The editor-size rule uses the visible width minus 10, so a visible width of 800
			// gives 790 regardless of any CSS width.
			if(((CustomEditorPane)getContainer()).isWrapParagraphLinesAlwaysOnEditorSize() && axis==X_AXIS) {
				float width = ((javax.swing.JComponent)getContainer()).getVisibleRect().width - 10;
				if(width != -1) return width;
			}				
			// Body-size wrapping uses the body's CSS width; with content-box sizing the side
			// paddings are added, so width 600 with padding 10 on each side gives 620. Without a
			// CSS width the later rules apply.
			if(((CustomEditorPane)getContainer()).isWrapParagraphLinesAlwaysOnBodySize() && axis==X_AXIS) {
				float span = -1;
				float width = getWidthCSSValue();
				if(width != -1) {
					if(ObnotiaUtilities.isContentBoxing(this)) {
						span = width + getLeftPadding() + getRightPadding();
					}
					else {
						span = width;
					}
					if(span!= -1) return span;
				}
			}						
        }
		if(axis==X_AXIS) {
			float span = -1;
			// max-width is checked for every element, including body and html, before the rules
			// that skip them.
			float maxwidth = getMaxWidthCSSValue();
			if(maxwidth!=-1) {
				if(ObnotiaUtilities.isContentBoxing(this)) {
					span = maxwidth + getLeftPadding() + getRightPadding();
				}
				else
					span = maxwidth;
				// A positive max-width result is also stored in the maxSpan field; a value of zero
				// or less falls through to the percentage parse below.
				if(span!=-1 && span>0) {
					maxSpan = span;
					return span;
				}

				// Reached only when a max-width value exists but resolved to zero or less, so its
				// raw text is read again.
				AttributeSet viewAttributes = getAttributes();
				String maxWidthValue = (String)viewAttributes.getAttribute("max-width");
				// percentage max-width is relative to the parent's width
				if(maxWidthValue!=null && maxWidthValue.indexOf("%")!=-1) {
					try {
						// A value of "50%" with a parent width of 400 gives 200; the result is
						// truncated to an int. Parse failures are printed and the rules below
						// continue.
						float percent = Float.parseFloat(maxWidthValue.substring(0, maxWidthValue.indexOf("%")));
						// Without a CustomLayoutBoxView parent there is no width to scale, so the
						// percentage is ignored.
						if(getParent() instanceof CustomLayoutBoxView) {
							int parentWidth = ((CustomLayoutBoxView)getParent()).getWidth();
							return((int)(parentWidth*percent/100f));
						}
					} catch (Throwable thr) {
						thr.printStackTrace();
					}
				}
			}
		}
	  	// The rules in this block apply to every element except body and html.
	  	if(!ObnotiaUtilities.matchNameAttribute(getElement(),HTML.Tag.BODY) &&
	  	        !ObnotiaUtilities.matchNameAttribute(getElement(), HTML.Tag.HTML)) {
			if(axis==X_AXIS) {
			    float span = -1;
			    float width = getWidthCSSValue();
			    if(width != -1) {
			    	if(ObnotiaUtilities.isContentBoxing(this)) {
			    		span = width + getLeftPadding() + getRightPadding();
			    	}
			    	else {
			    		span = width;
			    	}
			    	// On this path the border inset is added after padding, whichever box sizing
			    	// is in effect.
			    	if(span!=-1) return span + getLeftRightBorderInset();
			    }
			}
			if(axis == Y_AXIS) {
			    float span = -1;
			    float height = getHeightCSSValue();
			    if(height != -1) {
			    	if(ObnotiaUtilities.isContentBoxing(this)) {
			    		span = height + getTopPadding() + getBottomPadding();
			    	}
			    	else {
			    		span = height;
			    	}
			    	if(span!=-1) return span;
			    }
			}
			// Floats and table-like displays use their preferred width as maximum, so they do not
			// stretch to fill the parent.
			if(axis==X_AXIS && (ObnotiaUtilities.isFloatLeftView(this,getStyleSheet()) || ObnotiaUtilities.isFloatRightView(this,getStyleSheet()) || ObnotiaUtilities.isDisplayLikeTableView(this,getStyleSheet()))) {
				return getPreferredSpan(X_AXIS);
			}
			
			// Floats and table-like views have returned on the previous rule, so this branch runs
			// for absolutely positioned views that are neither.
			if(axis==X_AXIS && (ObnotiaUtilities.isFloatLeftView(this,getStyleSheet()) || ObnotiaUtilities.isFloatRightView(this,getStyleSheet()) || isAbsolutePositioning())) {
				// With a CSS width, the result grows to the floating children's width or to the
				// minimum span unless overflow is hidden; width 100 with floats of 150 gives 150,
				// but with overflow: hidden gives 100.
				float span = super.getPreferredSpan(axis);
				float prefSpan = span;
				float minSpan = getMinimumSpan(axis);
				float widthCSS = getWidthCSSValue();
				if(widthCSS != -1) {
					if(ObnotiaUtilities.isContentBoxing(this)) {
						span = widthCSS + getLeftPadding() + getRightPadding();
					}
					else {
						span = widthCSS;
					}
					if(span == -1) span = prefSpan;
					float floatSpan = getFloatingChildrenSpan(axis);
					if(ObnotiaUtilities.isContentBoxing(this)) floatSpan = floatSpan + getLeftPadding() + getRightPadding();
					if(floatSpan > span && !isOverflowHidden()) return floatSpan;
					if(minSpan > span && !isOverflowHidden()) return minSpan;
					return span;
				}
				else {
					// Without a CSS width, the floating children's span wins when it is wider than
					// the preferred width, and overflow is not checked.
					float floatSpan = getFloatingChildrenSpan(axis);
					if(ObnotiaUtilities.isContentBoxing(this)) floatSpan = floatSpan + getLeftPadding() + getRightPadding();
					if(floatSpan > span) return floatSpan;
					return span;
				}
			}
			
			if(axis==X_AXIS) {
				// The local maxSpan shadows the field, so this path leaves the stored field
				// unchanged; the result never falls below the minimum span.
				float span = super.getMaximumSpan(axis);
				float maxSpan = span;
				float csswidth = getWidthCSSValue();
				if(csswidth != -1) {
					if(ObnotiaUtilities.isContentBoxing(this)) {
						span = csswidth + getLeftPadding() + getRightPadding();
					}
					else {
						span = csswidth;
					}
				}
				if(span == -1) span = maxSpan;
				float min_span = getMinimumSpan(axis);
				if(span < min_span) return min_span; 
				return span;
			}
			if(axis==Y_AXIS) {
			    // Non-body heights come from the inherited totalYSpan, truncated to an int.
			    return (int)totalYSpan;
	        }
	        return super.getMaximumSpan(axis);
		}
	  	// Body on either axis, and html, end with the superclass maximum.
	  	if(ObnotiaUtilities.matchNameAttribute(getElement(),HTML.Tag.BODY)) {
		  	if(axis==Y_AXIS) {
		        return super.getMaximumSpan(axis);
		    }
		}
		return super.getMaximumSpan(axis);
	}
	
	/**
	 * Function that gets preferred span of container element (given axis)
	 */
    public float getPreferredSpan(int axis) {
        if(isViewNotVisible()) return 0f;
        prefSpan = getPreferredSpan_(axis);             
        prefSpanV = true;
        return prefSpan;
    }
    
    /**
     * @return Total height of all children of the given view
     */
    public float getTotalSpanV(View v) {
        // Sums over the direct children of v, each measured by getTotalSpanV_, which sums that
        // child's own children; a child with no children of its own therefore adds 0. A child box
        // holding rows of 20 and 30 adds 50.
        float totalSpan = 0f;
        for(int j=0;j<v.getViewCount();j++) {
            totalSpan+= getTotalSpanV_(v.getView(j));
        }
        return totalSpan;
    }
    
    /**
     * @return Total height of the leaf children of the given view, descending into box views
     */
    public float getTotalSpanV_(View v) {
        float span = 0f;
        float totSpanV = 0f;
        for(int j=0;j<v.getViewCount();j++) {
            // Box views are descended recursively, so only leaf heights count and the boxes' own
            // padding and borders are not added.
            if(v.getView(j) instanceof CustomLayoutBoxView) span = getTotalSpanV_(v.getView(j));
            else span = v.getView(j).getPreferredSpan(Y_AXIS);
            totSpanV+= span;
        }
        return totSpanV;
    }
    
    /**
	 * @return Gets preferred span of container element (given axis)
	 */
	public float getPreferredSpan_(int axis) {
	  	// If CustomLayoutBoxView is <BODY> element return container's width
		if (getElement().getName().equals("body") && axis==X_AXIS && 
        		getContainer() != null && (getContainer() instanceof CustomEditorPane)) {
			if(((CustomEditorPane)getContainer()).isWrapParagraphLinesAlwaysOnEditorSize() && axis==X_AXIS) {
				float width = ((javax.swing.JComponent)getContainer()).getVisibleRect().width - 10;
				if(width != -1) return width;
			}				
			if(((CustomEditorPane)getContainer()).isWrapParagraphLinesAlwaysOnBodySize() && axis==X_AXIS) {
				float span = -1;
				float width = getWidthCSSValue();
				if(width != -1) {
					if(ObnotiaUtilities.isContentBoxing(this)) {
						span = width + getLeftPadding() + getRightPadding();
					}
					else {
						span = width;
					}
					if(span!= -1) return span;
				}
			}						
        }
    	// Once the editor-pane rules have not returned, body uses the superclass span on both
    	// axes.
    	if(getElement().getName().equals("body")) return super.getPreferredSpan(axis);
		if(axis==X_AXIS) {
		    float span = -1;
		    float width = getWidthCSSValue();
		    if(width != -1) {
		    	if(ObnotiaUtilities.isContentBoxing(this)) {
		    		span = width + getLeftPadding() + getRightPadding();
		    	}
		    	else {
		    		// Here the border inset is added only without content-box sizing: width 200
		    		// with 2-pixel side borders gives 204, while content-box adds padding but no
		    		// border.
		    		span = width + getLeftRightBorderInset();
		    	}
		    	if(span!=-1) return span;
		    }
		}
		if(axis == Y_AXIS) {
		    float span = -1;
		    float height = getHeightCSSValue();
		    if(height != -1) {
		    	if(ObnotiaUtilities.isContentBoxing(this)) {
		    		span = height + getTopPadding() + getBottomPadding();
		    	}
		    	else {
		    		span = height;
		    	}
		    	if(span!=-1) return span;
		    }
		}
        if(axis == Y_AXIS) {
		    int maxSpan = (int)totalYSpan;
		    float span = -1;
		    // Without a numeric height from getHeightCSSValue, the height is looked up again
		    // through the style sheet rules and parsed as a number.
		    if(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(),getAttributes(),CSS.Attribute.HEIGHT)!=null) {
		    	span = ObnotiaUtilities.getNumberFromCSString(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(),getAttributes(),CSS.Attribute.HEIGHT).toString());
		    	if(span!=-1) return span;
		    }
		    // Otherwise the inherited totalYSpan is used, raised to the minimum span if smaller.
		    float min_span = getMinimumSpan(axis);
			if(maxSpan < min_span) return min_span;
	        return maxSpan;
        }
		// A numeric CSS width has returned above, so in practice the floating children's span is
		// compared with the superclass preferred width and wins when wider.
		if(axis==X_AXIS) {
			float span = getWidthCSSValue();
			if(span!=-1 && ObnotiaUtilities.isContentBoxing(this)) span = span + getLeftPadding() + getRightPadding();
			if(span!=-1) return span;
			float floatSpan = getFloatingChildrenSpan(axis);
			if(ObnotiaUtilities.isContentBoxing(this)) floatSpan = floatSpan + getLeftPadding() + getRightPadding();
			if(floatSpan > super.getPreferredSpan(axis)) return floatSpan;
		}
		// Floats use the superclass preferred width, plus side padding under content-box sizing.
		if(axis==X_AXIS && (ObnotiaUtilities.isFloatLeftView(this,getStyleSheet()) || ObnotiaUtilities.isFloatRightView(this,getStyleSheet()))) {
			float floatSpan = super.getPreferredSpan(X_AXIS);
			if(ObnotiaUtilities.isContentBoxing(this)) floatSpan = floatSpan + getLeftPadding() + getRightPadding();
			return floatSpan;
		}
		if(axis==X_AXIS) {
			float span = -1;
			float maxwidth = getMaxWidthCSSValue();
			if(maxwidth!=-1) {
				// max-width only caps the preferred width: preferred 900 with max-width 600 gives
				// 600 and stores it in maxSpan, while preferred 400 stays 400.
				float pref = super.getPreferredSpan(axis);
				if(ObnotiaUtilities.isContentBoxing(this)) {
					span = maxwidth + getLeftPadding() + getRightPadding();
				}
				else
					span = maxwidth;
				if(span!=-1 && pref>span) {
					maxSpan = span;
					return span;
				}
				else {
					return pref;
				}
			}
		}
        return super.getPreferredSpan(axis);    	
    }
    
    /**
     * This method prepares to recomputes layout of whole view
     */
    protected void loadChildren(ViewFactory f) {
    	// Stored spans are marked stale before children are rebuilt, as before each document
    	// update and layout pass below, because new content can change every span.
    	minSpanV = false;
    	maxSpanV = false;
    	prefSpanV = false; 
    	super.loadChildren(f);
	}
    
    /**
     * This method prepares to recomputes layout of whole view
     */
	public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
		// Attribute changes can alter width, padding or display, so the spans are marked stale
		// before the superclass handles the change.
		minSpanV = false;
		maxSpanV = false;
    	prefSpanV = false; 
		super.changedUpdate(e, a, f);
	}
    
    /**
     * This method prepares to recomputes layout of whole view
     */
    public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
    	minSpanV = false;
    	maxSpanV = false;
    	prefSpanV = false; 
		super.insertUpdate(e, a, f);
	}

    /**
     * This method prepares to recomputes layout of whole view
     */
	public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
    	minSpanV = false;
    	maxSpanV = false;
    	prefSpanV = false; 
		super.removeUpdate(e, a, f);
	}
    
    /**
     * This method recomputes layout of whole view
     */
	protected void layout(int width, int height) {
    	// Flags are reset on every layout pass, before the superclass lays out children with the
    	// new size.
    	minSpanV = false;
    	maxSpanV = false;
    	prefSpanV = false; 
		super.layout(width, height);
	}
	
    /**
     * This method recomputes layout of whole view
     */
	protected void updateLayout(DocumentEvent.ElementChange ec,DocumentEvent e,Shape a) {
    	minSpanV = false;
    	maxSpanV = false;
    	prefSpanV = false; 
		super.updateLayout(ec, e, a);
	}
	
	/**
	 * Last computed spans and their validity flags
	 */
	float minSpan = 0f;
	/**
	 * Each flag is set to true when its span is stored by the matching getter.
	 */
	boolean minSpanV = false;
	float maxSpan = 0f;
	boolean maxSpanV = false;
	float prefSpan = 0f;
	boolean prefSpanV = false;

	/**
	 * @param axis - X_AXIS / Y_AXIS (0/1)
	 * @return Gets minimum span of container element
	 */
    public float getMinimumSpan(int axis) {
        if(isViewNotVisible()) return 0f;
    	// CSS min-width and min-height take priority over every other minimum rule, including
    	// fixed widths and the body rules; min-width 120 with content-box padding of 5 on each
    	// side gives 130.
    	if(axis==X_AXIS) {
			float span = -1;
			float minwidth = getMinWidthCSSValue();
			if(minwidth!=-1) {
				if(ObnotiaUtilities.isContentBoxing(this)) {
					span = minwidth + getLeftPadding() + getRightPadding();
				}
				else
					span = minwidth;
				if(span!=-1) {
					// This shortcut stores minSpan but leaves minSpanV as it was.
					minSpan = span;
					return span;
				}
			}
		}
    	if(axis==Y_AXIS) {
			float span = -1;
			float minwidth = getMinHeightCSSValue();
			if(minwidth!=-1) {
				if(ObnotiaUtilities.isContentBoxing(this)) {
					span = minwidth + getTopPadding() + getBottomPadding();
				}
				else
					span = minwidth;
				if(span!=-1) {
					minSpan = span;
					return span;
				}
			}
		}
    	minSpan = getMinimumSpan_(axis);
    	minSpanV = true;
    	return minSpan;
    }
    
    /**
     * @return Gets minimum span of container element
     */
    public float getMinimumSpan_(int axis) {
		// If CustomLayoutBoxView is <BODY> element return container's width
		if (getElement().getName().equals("body") && axis==X_AXIS && 
        		getContainer() != null && (getContainer() instanceof CustomEditorPane)) {
			if(((CustomEditorPane)getContainer()).isWrapParagraphLinesAlwaysOnEditorSize() && axis==X_AXIS) {
				float width = ((javax.swing.JComponent)getContainer()).getVisibleRect().width - 10;
				if(width != -1) return width;
			}				
			if(((CustomEditorPane)getContainer()).isWrapParagraphLinesAlwaysOnBodySize() && axis==X_AXIS) {
				float span = -1;
				float width = getWidthCSSValue();
				if(width != -1) {
					if(ObnotiaUtilities.isContentBoxing(this)) {
						span = width + getLeftPadding() + getRightPadding();
					}
					else {
						span = width;
					}
					if(span!= -1) return span;
				}
			}						
        }
		// A fixed CSS width or height makes the minimum equal to that size, so the box cannot
		// shrink below it.
		if(axis==X_AXIS) {
		    float span = -1;
		    float width = getWidthCSSValue();
		    if(width != -1) {
		    	if(ObnotiaUtilities.isContentBoxing(this)) {
		    		span = width + getLeftPadding() + getRightPadding();
		    	}
		    	else {
		    		span = width + getLeftRightBorderInset();
		    	}
		    	if(span!=-1) return span;
		    }
		}
		if(axis == Y_AXIS) {
		    float span = -1;
		    float height = getHeightCSSValue();
		    if(height != -1) {
		    	if(ObnotiaUtilities.isContentBoxing(this)) {
		    		span = height + getTopPadding() + getBottomPadding();
		    	}
		    	else {
		    		span = height;
		    	}
		    	if(span!=-1) return span;
		    }
		}
		// Body uses the superclass minimum on both axes when the editor-pane rules did not return.
		if(ObnotiaUtilities.matchNameAttribute(getElement(),HTML.Tag.BODY)) return super.getMinimumSpan(axis);
		if(axis==Y_AXIS) {
			// Other elements use the inherited totalYSpan as their minimum height, truncated to an
			// int.
			return (int)totalYSpan;
		}
		float orig_span = super.getMinimumSpan(axis);
		if(axis==X_AXIS) {
			// Side insets are removed from the superclass minimum, and under content-box sizing
			// the paddings are added back: 300 with insets of 10 on each side gives 280, and
			// padding of 8 on each side then gives 296.
			orig_span = orig_span - getLeftInset() - getRightInset();
			if(ObnotiaUtilities.isContentBoxing(this)) orig_span = orig_span + getLeftPadding() + getRightPadding();
			return orig_span;
		}
		return orig_span;		
	}
    
    /**
     * Paints the view, clipping it when overflow is hidden, and draws page break lines on the body
     */
    public void paint(Graphics g, Shape allocation) {
    	// Hidden views paint nothing, page breaks included.
    	if(isViewNotVisible()) return;
    	// Graphics.getClipBounds returns null when no clip is set; the saved value is restored
    	// after painting.
    	Rectangle origClip = g.getClipBounds();
		boolean isOverflowHidden = isOverflowHidden();
		if(isOverflowHidden) {
            Container container = getContainer();

			// Under content-box sizing the padding and borders are added to the content size to
			// get the outer box; a size of zero or less falls back to the allocation's size.
			int w = getWidth();
			if(w > 0 && ObnotiaUtilities.isContentBoxing(this)) { 
				w = w + getLeftPadding() + getRightPadding() + getLeftRightBorderInset();
			}
			int h = getHeight();
			if(h > 0 && ObnotiaUtilities.isContentBoxing(this)) { 
				h = h + getTopPadding() + getBottomPadding() + getTopBottomBorderInset();
			}

            Rectangle overflow;
        	// The allocation is cast to Rectangle, so it must be one.
        	overflow = new Rectangle(((Rectangle)allocation).x, ((Rectangle)allocation).y,
        			w > 0 ? w : ((Rectangle)allocation).width,
    				h > 0 ? h : ((Rectangle)allocation).height); 
        	overflow = overflow.intersection(origClip);
            // Clipping both to the viewport and to the container
            if (container != null) {
                Rectangle intersection = overflow.intersection(((JComponent)container).getVisibleRect());
                // The clip is narrowed only when the box is narrower or shorter than the current
                // clip, or when no clip was set and some size is known.
                if(origClip!=null && w>0 && w < origClip.width) g.setClip(intersection);
                else if(origClip!=null && h>0 && h < origClip.height) g.setClip(intersection);
                else if(origClip==null) if(w>0 || h>0) g.setClip(intersection);
            }
        }				
		// Exceptions from painting the content are swallowed so the clip restore and page breaks
		// below still run.
		try {
			super.paint(g, allocation);
		} catch (Throwable thr) {
		}
		if(isOverflowHidden &&(origClip!=null)) g.setClip(origClip);
		if(paintPageBreaks && 
           ObnotiaUtilities.matchNameAttribute(getElement(),HTML.Tag.BODY) &&
           getContainer()!=null &&
           (getContainer() instanceof CustomEditorPane)) {
            // Breaks are drawn only on the body of a CustomEditorPane whose page layout is set.
            PageFormat pageFormat = ((CustomEditorPane)getContainer()).getPageLayoutView();
            if(pageFormat!=null) {//paint page breaks
                g.setColor(Color.lightGray);
            	Stroke s = ((Graphics2D)g).getStroke();
                ((Graphics2D)g).setStroke(invisibleStroke);
        	    // The page is scaled by imageable width over the body's CSS width: 451 over 600
        	    // gives about 0.7517, so an imageable height of 698 becomes a page height of about
        	    // 928.6.
        	    float scale = (float)pageFormat.getImageableWidth()/getWidthCSSValue();
        	    // The imageable top offset is turned into a number through the CSS parser and
        	    // shifts only the first break.
        	    float topPadding = ObnotiaUtilities.getNumberFromCSString(pageFormat.getImageableY()+"px");
    	        if(scale>1.0f) scale=1.0f;
    	        // A scale of 1 or more, or a negative one from a missing CSS width of -1, falls back
    	        // to the fixed factor 0.7518797. This keeps pageHeight finite and positive.
    	        if(!(scale<1.0f) || scale<=0) scale = 0.7518797f;
        	    float pageHeight = (float)pageFormat.getImageableHeight()/scale;
                Rectangle a = (Rectangle) allocation;
                int currentTotalPageOffset = 0;
                int pageCount = 0;
                // The first break is one page height plus the top offset below the allocation's
                // top; each later break follows one page height after the previous one while below
                // the allocation's height.
                for(float i= a.y+(pageHeight+topPadding)*1f;i<a.height;i=i+pageHeight) { 
                   pageCount++;
				   // Lines are drawn only strictly between the top and bottom of the current clip,
				   // so only the repainted area gets breaks.
				   if(i < origClip.y+origClip.height && i > origClip.y) { 
                       try {
						   // Finds the Row under the break's left end so the line can be moved to
						   // that row's top.
						   View currView = getRowView(Math.round(a.x),Math.round(i),a,this);
						   if(currView instanceof Row) {
							   // move the break line up so it does not cut through a row that fits on a page
							   if(((Row)currView).rowRect!=null && ((Row)currView).rowRect.y<i &&
                                     ((Row)currView).rowRect.y+((Row)currView).rowRect.height>i &&
                                     ((Row)currView).rowRect.height<pageHeight) {
								   // The loop variable itself is moved to the row top, so the next
								   // break is measured from the adjusted position. A page that
								   // ends mid-row therefore shortens the following page; a row
								   // taller than a page is cut where the page ends.
								   i = ((Row)currView).rowRect.y;
							   }
						   }
                       } catch (Throwable thr) {
						   // Lookup failures are printed, and the line is still drawn at the
						   // unadjusted position.
						   thr.printStackTrace();
						}
                       // The line spans the allocation's full width and uses the dashed stroke set
                       // above.
                       g.drawLine(Math.round(a.x),Math.round(i),Math.round(a.x+a.width-1),Math.round(i));
				   }
                }
                ((Graphics2D)g).setStroke(s);
            }
        }
        // Restores the clip saved at entry, setting it back even when it was null.
        g.setClip(origClip);
    }
    
    /**
     * Gets Row view occupying the y-ordinate
     */
    View getRowView(final int x,final int y, Shape a, View parent) {
        // Descends from parent through the child at (x, y) until a Row is reached, recursing into
        // each child found. It returns the view where the descent stops, which may not be a Row,
        // or null when parent has no child at that point.
        int index = parent.getViewIndex(x,y,a);
        if(index>=0 && index<=parent.getViewCount()-1) {
            View v = parent.getView(index);
            Shape alloc = parent.getChildAllocation(index,a);
            while(v!=null && !(v instanceof Row)) {
                index = v.getViewIndex(x,y,alloc);
                // An index of -1 means no child at that point; the current view is returned as it
                // is.
                if(index==-1) break;
                View v1 = v.getView(index);
                alloc = v.getChildAllocation(index,alloc);
                if(v1 == null) {
                    break;
                }
                else {                    
                    v = getRowView(x,y,alloc,v1);                    
                }
            }
            return v;
        }
        else {
            return null;
        }
    }
	
	/**
	 * Page breaks are drawn unless this flag is false; nothing in this class sets it.
	 */
	boolean paintPageBreaks = true;
	/**
	 * A single dash length of 2 gives a pattern of 2 pixels drawn followed by 2 pixels skipped.
	 */
	static float[] dashed_dash = {
        2
    };

    /**
     * One-pixel dashed stroke used for the page-break lines.
     */
    static BasicStroke invisibleStroke = new BasicStroke(1.0f, 
														 BasicStroke.CAP_BUTT, 
														 BasicStroke.JOIN_MITER, 
														 1f,
														 dashed_dash,
														 0.0f);
	
	static BasicStroke invisibleStroke1 = new BasicStroke(5);
	
	/**
	 * A view hidden by isViewNotVisible reports invisible, matching its zero spans and empty
	 * painting.
	 */
	public boolean isVisible() {
        if(isViewNotVisible()) return false;
        return super.isVisible();
    }
}
