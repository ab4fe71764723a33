/*
 * Lays out one line of a paragraph view as a horizontal BoxView whose children are that line's
 * inline views. Its attributes and justification come from its parent CustomParagraphView, and its
 * document range comes from its children. Before each layout pass, the paragraph's last row moves
 * floated IMG children to the front (left) or back (right), and a justified row in a multi-row
 * paragraph splits children at spaces. layoutMajorAxis then sizes children like BoxView, pins
 * right-floated images to the right edge and widens word gaps for justified rows. Vertically,
 * children share a baseline with CSS margins added, while floated or absolutely positioned images
 * count as one-pixel spans so they do not raise the row. getBottomInset stretches the row for a
 * CSS line-height, and paint draws children at the computed offsets, absolute ones at their CSS
 * coordinates, plus a pilcrow after the last row when the host editor shows paragraph marks.
 */
package obnotia.administration.editors;

import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * This class represents a single row within a paragraph. More than one Row element
 * is created if a paragraph contains more than one row.
 * Right and left aligned views are relayed out in this class
 *
 */
public class Row extends BoxView {
	/**
	 * Paragraph justification (a StyleConstants ALIGN_ value), copied from the parent
	 * CustomParagraphView each time getAlignment runs on the X axis.
	 */
	int justification;

	/**
	 * Padding values stored by the setters below. rightInset keeps right-floated images clear of
	 * the row's right edge in layoutMajorAxis, and getOffsetDifference reads it from sibling rows;
	 * getLeftInset does not return leftInset.
	 */
	short leftInset=0;
	short rightInset=0;
	/**
	 * Children are laid out along X. Because loadChildren is empty, this class builds no children
	 * from the element; they have to be placed with replace or similar calls.
	 */
	Row(Element elem){
		super(elem, X_AXIS);
	}
	
	/**
	 * References to the offset and span arrays last filled by layoutMajorAxis (X) and
	 * layoutMinorAxis (Y); they are the arrays BoxView passed in, not copies.
	 */
	int[] offsets_X=new int[0];
	int[] offsets_Y=new int[0];
	int[] spans_X=new int[0];
	int[] spans_Y=new int[0];
	
	boolean done=false;
	
	public int getBreakWeight(int axis, float pos, float len) {

	    
		// A position exactly at the start of a CustomEmptyXMLTagView on the X axis gets
		// ExcellentBreakWeight, so the row prefers to break just before that view; every other case
		// uses the BoxView rule.
		int index=getViewIndex((int)pos, Position.Bias.Forward);
		// getViewIndex gives -1 for a position outside [getStartOffset, getEndOffset) through
		// getViewIndexAtPosition below, so the index is tested before getView is called.
		if((index!=-1) && (axis==View.X_AXIS) && (getView(index) instanceof CustomEmptyXMLTagView) && (pos==(getView(index).getStartOffset()))){
		    return ExcellentBreakWeight;
		}else{		    
	    	return super.getBreakWeight(axis, pos, len);
		}		
	}
	
	
	public void setSize(float width, float height) {
		super.setSize(width, height);
	}
			
	/**
	 * Both steps can change the child list, so they run before super.layout computes offsets and
	 * spans from it. Floated images are reordered only in the paragraph's last row and only when
	 * it has more than one child; fracturize then splits children at spaces for justified text.
	 */
	public void layout(int width, int height) {
	    	if(isLastInParent() && (getViewCount()>1)){
	    	    findImageChildView();
	    	}
	    	
		fracturize();
		
		super.layout(width, height);
	}

	/**
	 * Left empty, so attaching the row to a parent creates no children from its element.
	 */
	protected void loadChildren(ViewFactory f) {

	}
    
	public short getTopInset() {
		return super.getTopInset();
	}
	
	/*
	 * If "line-height" is specified in px or pt, the space exceeding the natural
	 * height of the row is added to the standard bottom inset of the row.
	 */
	public short getBottomInset(){		
		// The attribute must be present, defined locally and equal to itself under
		// containsAttribute; otherwise the base bottom inset is used.
		AttributeSet viewAttribute=getAttributes();
		try{
			if((viewAttribute.getAttribute(CSS.Attribute.LINE_HEIGHT) != null) && viewAttribute.isDefined(CSS.Attribute.LINE_HEIGHT) && viewAttribute.containsAttribute(CSS.Attribute.LINE_HEIGHT, viewAttribute.getAttribute(CSS.Attribute.LINE_HEIGHT))){
				Object lineHeight=viewAttribute.getAttribute(CSS.Attribute.LINE_HEIGHT);
				
				if(lineHeight!=null){
					// Natural row height from baselineRequirementsLineHeight, which leaves out
					// Y-axis images and block-like children, so they do not count as text height.
					SizeRequirements minorRequest=calculateMinorAxisRequirementsLineHeight(Y_AXIS, null);
					double lineSpacing=0;
					// For "normal", lineSpacing stays 0, and the unitless branch below then
					// declines, so the base inset is returned.
					if(!(lineHeight.toString().equalsIgnoreCase("normal"))){
						lineSpacing=ObnotiaUtilities.getNumberFromCSString(lineHeight.toString());
					}
					
					// Absolute heights: the inset is the base bottom inset plus the amount by
					// which the line-height exceeds the natural height. Example: natural 16,
					// "24px" and base 0 give 0 - 16 + 24 = 8. A value at or below the natural
					// height, or a row flagged as holding non-floated images, keeps the base
					// inset.
					if((lineHeight.toString().indexOf("px") != -1) || (lineHeight.toString().indexOf("pt") != -1)){
						if(lineSpacing<=minorRequest.preferred){
							lineSpacing=minorRequest.preferred;
						}
						if((lineSpacing>0) && !thisRowContainsNormalImages && (lineSpacing > minorRequest.preferred)){
							float inset=(short)(
									super.getBottomInset() + 
									((minorRequest!=null) ? ((-1)*minorRequest.preferred) : 0)
									+(lineSpacing)
								);
							return (short)inset;
						}
					}else if(lineHeight.toString().indexOf("%") == -1){
						if(lineSpacing>0){
							return (short)(
									((minorRequest!=null) ? ((minorRequest.preferred)) : 0) 
										* (lineSpacing-1)
								);
						}
					}else{
						// Percent: inset = (natural - 5) * percent - natural, truncated to short.
						// Example: natural 20 with "150%" gives 15 * 1.5 - 20 = 2.5, returned as
						// 2. A parse failure falls back to the base inset.
						try{
							String lineHeightString=lineHeight.toString();
							float spacePercent=Float.parseFloat(lineHeightString.substring(0,lineHeightString.indexOf("%")).trim())/100;
							float inset=
								(short)(
							        ((minorRequest!=null) ? (minorRequest.preferred)-5 : 0) 
									* spacePercent
									-
									((minorRequest!=null) ? (minorRequest.preferred) : 0)
								);
							return (short)inset;
							
						}catch(Throwable thr){  }

					}
				}
			}
		}catch(Throwable thr){  }
			
		// Reached when no line-height applies, when a branch declines, or after any exception
		// above.
		return super.getBottomInset();
	}
		
	/**
	 * rightInset and leftInset represent real paddings.
	 */
	public void setLeftInsetAndUpdate(short leftInset){
		this.leftInset=leftInset;
	}
	public void setRightInsetAndUpdate(short rightInset){
		this.rightInset=rightInset;
	}
	
	
	/**
	 * Reports no left inset, so paint starts children at the allocation's x and layoutMajorAxis
	 * adds only the paragraph's left inset.
	 */
	public short getLeftInset() {
		return 0;
	}
	
	
	/**
	 * Returns a pixel text indent. A value that ObnotiaUtilities can parse as a number wins.
	 * Otherwise the "text-indent" attributes of the element and the view are looked up in a fixed
	 * order, then the alternative attribute in the same order. -1 means "not resolved".
	 */
	public float getTextIndentValue(String value){
		float span=-1;
		
		// A plain number parsed from the argument is returned directly, and -1 from the parser is
		// taken as not a number. After that the argument is ignored, and the text-indent value is
		// read from the attributes.
		span=ObnotiaUtilities.getNumberFromCSString(value);
		if(span!=-1){
			return span;
		}
				
		AttributeSet eleAttribs=getElement().getAttributes();
		String textIndent=(String)eleAttribs.getAttribute("text-indent");
		AttributeSet viewAttributes=getAttributes();
		if(textIndent==null){
		    textIndent=(String)viewAttributes.getAttribute("text-indent");
		}
		if(textIndent==null){
		    textIndent=(String)eleAttribs.getAttribute(AlternativeCSSAttribute.TEXT_INDENT);
		}
		if(textIndent==null){
	            textIndent=(String)viewAttributes.getAttribute(AlternativeCSSAttribute.TEXT_INDENT);
	        }
		
	
		// Resolves only when the value is defined locally on one of the two attribute sets, not
		// merely inherited through a resolving parent.
		if((textIndent!=null)
			&
			(eleAttribs.isDefined("text-indent") 
				    || 
			     viewAttributes.isDefined("text-indent") 
			        ||
			     viewAttributes.isDefined(AlternativeCSSAttribute.TEXT_INDENT)
				||
			     eleAttribs.isDefined(AlternativeCSSAttribute.TEXT_INDENT)
			)
		){
			// em (but not rem) is multiplied by the size of the font the style sheet derives from
			// the row's attributes, e.g. a 16pt font and "2em" give 32. convertEmValue uses -1 for
			// failure, so the literal "-1em" is accepted when it yields -1.
			if((textIndent!=null) && ((textIndent.indexOf("em")!=-1) && (textIndent.indexOf("rem")==-1))){
				float emValue=ObnotiaUtilities.convertEmValue(textIndent);
								
				if(
						(emValue!=-1 && !textIndent.equals("-1em"))
						
						|| ((emValue==-1) && textIndent.equals("-1em"))
				){
					Font font=((HTMLDocument)getElement().getDocument()).getStyleSheet().getFont(getAttributes());
					int result=(int)(font.getSize2D()*emValue);
				    return result;
				}
			} else if((textIndent!=null) && (textIndent.indexOf("rem")!=-1)){
				float emValue=ObnotiaUtilities.convertEmValue(textIndent);
				
				if((emValue!=-1) && (getContainer()!=null)){
					View rootView=((JEditorPane)getContainer()).getUI().getRootView((JEditorPane)getContainer());
					Font font=((HTMLDocument)getElement().getDocument()).getStyleSheet().getFont(rootView.getAttributes());
					int result=(int)(font.getSize2D()*emValue);
				    return result;					
				}				
			} else if((textIndent!=null) && ((textIndent.indexOf("%")!=-1) )){
				if(this!=null){
					return -1;
				}
				
				try{
					float emValue=Float.parseFloat(textIndent.substring(0,textIndent.indexOf("%")));
					
					if(emValue==-1){
						return span;
					}
								
					if(getParent() instanceof CustomLayoutBoxView){						
						float parentCssWidth=((CustomLayoutBoxView)getParent()).getWidthCSSValue();
						if(parentCssWidth==-1){
							parentCssWidth=((CustomLayoutBoxView)getParent()).getWidth();							
						}
						
						if(getParent().getElement().getName().equals("body")){
							parentCssWidth=((CustomLayoutBoxView)getParent()).getPreferredSpan(View.X_AXIS);
						}
						
						float result=(parentCssWidth*emValue/100);
						if(result>0 && ObnotiaUtilities.isContentBoxing(this)){
						}
						if(ObnotiaUtilities.isContentBoxing(getParent())){
						}
						if(result < 0){
							return -1;
						}
						
						return result;
						
					} else if(getParent() instanceof BoxView){
						int result=(int)(((BoxView)getParent()).getWidth()*emValue/100);
					    return result;
					}
				}catch(Throwable thr){  }
			}
		}

			
		// span still holds the -1 from the first parse, so unresolved input ends as -1.
		return span;	
	}
	
	
	/**
	 * Only the paragraph's first row gets an indent. The alternative text-indent attribute is read
	 * from the paragraph's attributes, else from the first child's, and converted by
	 * getTextIndentValue. An unresolved value comes back as -1; the span getters below add the
	 * indent only when it is positive.
	 */
	public short getTextIndent(){
		short additionalShift=0;
		if(isFirstInParent()){
			int viewCount=getViewCount();
			Object additionalCSSShift=getAttributes().getAttribute(AlternativeCSSAttribute.TEXT_INDENT);
			if(additionalCSSShift==null && viewCount > 0){
				additionalCSSShift=getView(0).getAttributes().getAttribute(AlternativeCSSAttribute.TEXT_INDENT);
			}
			if((additionalCSSShift!=null)){			
				try{
					additionalShift=(short)getTextIndentValue(additionalCSSShift.toString());
				}catch(Throwable throwable){  }	
			}
		}
				
		return additionalShift;
	}
	public short getRightInset() {
		return super.getRightInset();
	}
	
	public void setInsets(short x, short y, short x1, short y1){
		super.setInsets(x,y,x1,y1);
	}
	
	public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {		
		super.changedUpdate(e, a, f);
	}
	
	
	/**
	 * Holds the last result of getAttributes. The row has no styling of its own: it reports its
	 * parent's attributes, or null while it has no parent, which makes fracturize do nothing.
	 */
	AttributeSet attr=null;
	public AttributeSet getAttributes() {
        View p = getParent();
        attr=(p != null) ? p.getAttributes() : null;
        return attr;
    }

	/**
	 * On the X axis the result places the row within the paragraph: 0 for left, 0.5 for centre, 1
	 * for right. The checks run in order: the paragraph's justification when an alignment
	 * attribute is present, then dir or direction "rtl", then the grandparent's CSS text-align,
	 * then the container's right-to-left orientation, else 0. Any exception, for instance a parent
	 * that is not a CustomParagraphView, gives 0.
	 */
	public float getAlignment(int axis) {

		try{
			if(axis == View.X_AXIS){
				AttributeSet attributes=getAttributes();
				justification=((CustomParagraphView)getParent()).getJustification();
				
				if(
					(attributes.getAttribute(CSS.Attribute.TEXT_ALIGN)!=null)
					||
					(attributes.getAttribute(HTML.Attribute.ALIGN)!=null)
					||
					(attributes.getAttribute(StyleConstants.Alignment)!=null)
				){
					// An explicit alignment attribute decides first. Justified is placed like
					// left, because the extra space is spread inside the row by layoutMajorAxis
					// instead.
					switch (justification) {
						case StyleConstants.ALIGN_LEFT:
							return 0.0f;
						case StyleConstants.ALIGN_JUSTIFIED:
							return 0.0f;
						case StyleConstants.ALIGN_CENTER:
							return 0.5f;
						case StyleConstants.ALIGN_RIGHT:
							return 1.0f;
					}				
				}
				
                // Also reached when the justification matches none of the four cases.
                if((attributes.getAttribute(HTML.Attribute.DIR)!=null)&&
                		attributes.getAttribute(HTML.Attribute.DIR).toString().equalsIgnoreCase("rtl")
				){
                	return 1.0f;
				}else if((attributes.getAttribute("direction")!=null)&&
						attributes.getAttribute("direction").toString().equalsIgnoreCase("rtl")
					){
                		return 1.0f;
				}else if(getParent().getParent()!=null){
                		Object align=getParent().getParent().getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);														
						if((align!=null) && align.toString().equalsIgnoreCase("center") ){
							return 0.5f;	
						}else if((align!=null) && align.toString().equalsIgnoreCase("left") ){
							return 0.0f;	
						}else if((align!=null) && align.toString().equalsIgnoreCase("right") ){
							return 1.0f;	
						}
                }
                if((getContainer()!=null)&& (getContainer().getComponentOrientation()==ComponentOrientation.RIGHT_TO_LEFT)){
                	return 1.0f;
                }
				
				return 0.0f;
			} else {
			     // The Y axis falls to BoxView, which reports the minor-axis requirement
			     // alignment, i.e. the totalBelow / preferred ratio computed by
			     // baselineRequirements.
			     return super.getAlignment(axis);
			}

		}catch(Throwable throwable){
		}
		
		return 0.0f;
	}
	
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {

		// A null allocation yields an empty rectangle instead of an exception.
		if (a == null){
		    return new Rectangle(0,0,0,0);
		}
		Rectangle r = a.getBounds();
		View v = getViewAtPosition(pos, r);
		// Positions inside a child built from a branch element are left wholly to BoxView.
		if ((v != null) && !v.getElement().isLeaf()) {
			// forward to the child view
			return super.modelToView(pos, a, b);
		}
		
		// For leaf content, x and width come from BoxView, but y and height are reset to the whole
		// row, so the returned box is as tall as the line. If BoxView returns null, the row's own
		// bounds are returned.
		r = a.getBounds();
		int height = r.height;
		int y = r.y;
		Shape loc = super.modelToView(pos, a, b);
		if(loc != null){
				r = loc.getBounds();
		}
		r.height = height;
		r.y = y;
		return r;
	}
	

	int start=0;
	/**
	 * The row's range is the union of its children's ranges, not its element's: the smallest child
	 * start, or Integer.MAX_VALUE when the row has no children.
	 */
	public int getStartOffset() {
		int offs = Integer.MAX_VALUE;
		int n = getViewCount();
		for (int i = 0; i < n; i++) {
			View v = getView(i);
			if (v != null) {
				offs = Math.min(offs, v.getStartOffset());
			}
		}
		return offs;
	}

	int end=0;
	/**
	 * Largest child end offset, or 0 with no children; together with getStartOffset this gives the
	 * text that fracturize and layoutMajorAxis read.
	 */
	public int getEndOffset() {
		int offs = 0;
		int n = getViewCount();
		for (int i = 0; i < n; i++) {
			View v = getView(i);
			if (v != null) {
				offs = Math.max(offs, v.getEndOffset());
			}
		}
		return offs;
	}

	/**
	 * Splits children at U+0020 spaces so that each gap between words falls on a child boundary,
	 * where layoutMajorAxis can widen it. Nothing happens without parent attributes, for
	 * non-justified paragraphs, or when the paragraph holds a single row.
	 */
	private void fracturize() {
	    	if(getAttributes()==null){
	    	    	return;
	    	}
		boolean justifiedAlignment = ((CustomParagraphView)
			getParent()).getJustification() == StyleConstants.ALIGN_JUSTIFIED;

        if(justifiedAlignment == false){
        	return;
        } else if(getParent()!=null && getParent().getViewCount() == 1){
        	return;
        }

		int startOffset = getStartOffset();
		int endOffset = getEndOffset();
		
		// Scan the child views, looking for white spaces.
		String content = "";
		// If the text cannot be read, content stays empty, the count is 0 and the method returns.
		try{
	    	content = getDocument().getText(startOffset, endOffset-startOffset);
		} catch(Exception e){}

	    int whiteSpaceCount = getWhiteSpaceCount(content);
	    if(whiteSpaceCount < 1){
	    	return;
	    }
		int[] whiteSpaceOffsets = getWhiteSpaceOffsets(content, startOffset);
		
	    // Children and space offsets are walked together in document order. Example: row text "ab
	    // cd" at offsets 10-15 in one child [10,15); the space at 12 splits it into [10,12) and
	    // [12,15). replace puts the second fragment at index i+1, which the next iteration sees;
	    // its start equals 12, so the space index moves on.
	    int currentSpaceIndex = 0;
		for(int i = 0; i < getViewCount(); i++){
	    	View child = getView(i);
	    	int chStart = child.getStartOffset();
	    	int chEnd = child.getEndOffset();
	    	
	    	// Okay, if white space offset lies within this child's range, fracturize!
	    	if(chStart < whiteSpaceOffsets[currentSpaceIndex] && 
	    			chEnd > whiteSpaceOffsets[currentSpaceIndex]){
	    		View first = child.createFragment(chStart, whiteSpaceOffsets[currentSpaceIndex]);
	    		View second = child.createFragment(whiteSpaceOffsets[currentSpaceIndex], chEnd);
	    		View[] repl = new View[2];
	    		repl[0] = first;
	    		repl[1] = second;
	    		// Create fragments of views and replace within this Row.
	    		if(first != child && second != child){
	    			replace(i, 1, repl);
	    		}	    		
	    		currentSpaceIndex++;
	    		if(currentSpaceIndex >= whiteSpaceOffsets.length){
	    			break;
	    		}
	    	// White space could be at word end, just examine next child.
	    	} else if(chStart == whiteSpaceOffsets[currentSpaceIndex] || 
	    			chEnd == whiteSpaceOffsets[currentSpaceIndex]){	    		
	    		currentSpaceIndex++;
	    		if(currentSpaceIndex >= whiteSpaceOffsets.length){
	    			break;
	    		}
	    	}
	    } // end for
	} // end fracturize()

	private void fracturize_orig() {
	    	if(getAttributes()==null){
	    	    	return;
	    	}
		boolean justifiedAlignment = ((CustomParagraphView)
			getParent()).getJustification() == StyleConstants.ALIGN_JUSTIFIED;

        if(justifiedAlignment == false){
        	return;
        }

		int startOffset = getStartOffset();
		int endOffset = getEndOffset();
		
		// Scan the child views, looking for white spaces.
		String content = "";
		try{
	    	content = getDocument().getText(startOffset, endOffset-startOffset);
		} catch(Exception e){}

	    int whiteSpaceCount = getWhiteSpaceCount(content);
	    if(whiteSpaceCount < 1){
	    	return;
	    }
		int[] whiteSpaceOffsets = getWhiteSpaceOffsets(content, startOffset);
		
	    int currentSpaceIndex = 0;
	    int whiteSpaceLen = 1;
	    int origViewCount = getViewCount();
		for(int i = 0; i < getViewCount(); i++){
	    	View child = getView(i);
	    	int chStart = child.getStartOffset();
	    	int chEnd = child.getEndOffset();	    		    	
	    	
	    	// Skip white spaces.
	    	try{
	    		if((chEnd - chStart == whiteSpaceLen) &&
	    				(getDocument().getText(chStart, chEnd - chStart).equals(" "))){
	    			currentSpaceIndex++;
	    			continue;
	    		}
	    	} catch(Throwable thr){}

	    	// Okay, if white space offset lies within this child's range, fracturize!
	    	if(chStart < whiteSpaceOffsets[currentSpaceIndex] && 
	    			chEnd > whiteSpaceOffsets[currentSpaceIndex]){
	    		View first = child.createFragment(chStart, whiteSpaceOffsets[currentSpaceIndex]);
	    		View second = child.createFragment(whiteSpaceOffsets[currentSpaceIndex], chEnd);
	    		View[] repl = new View[2];
	    		repl[0] = first;
	    		repl[1] = second;
	    		// Create fragments of views and replace within this Row.
	    		if(first != child && second != child){
	    			replace(i, 1, repl);
	    		}	    		
	    		currentSpaceIndex++;
	    		if(currentSpaceIndex >= whiteSpaceOffsets.length){
	    			break;
	    		}
	    	} 
	    } // end for
	    int viewsDiff = getViewCount() - origViewCount;
	} // end fracturize_orig()

	
	
	/**
	 * Counts U+0020 characters only; tabs, newlines and no-break spaces are not counted. An empty
	 * string gives 0.
	 */
	private static int getWhiteSpaceCount(String content){
		int result = 0;	
		for(int index = content.indexOf(0x20); index >= 0; 
						index = content.indexOf(0x20, index+1)) result++;
		return result;
	}

	/**
	 * Document offset of each space: its index within content plus shift. Example: content "a b c"
	 * with shift 100 gives {101, 103}.
	 */
	private static int[] getWhiteSpaceOffsets(String content, int shift){
		int cnt = getWhiteSpaceCount(content);
		int[] result = new int[cnt];
		
		int counter = 0;
		for(int index = content.indexOf(0x20); index >= 0; 
					index = content.indexOf(0x20, index+1)){ 
			result[counter] = index + shift;			
			counter++;
		}
		return result;
	}
		
	
	//------- Ruby Support: various methods and properties
	// Calculates total of all preceding spans
	int getPreviousRubySpan(int rtIndex, int[] spans){
		int totalSpan=0;
		boolean outOfRT=false;
		for(int i=rtIndex-1; i>=0; i--){
			View v=getView(i);
			if((v!=null) && (v.getElement().getAttributes().getAttribute(RubyTag.Ruby)!=null)){
				if((v!=null) && (v.getElement().getAttributes().getAttribute(RubyTag.RT)!=null)){ 
					return totalSpan;
				}
			}
			if((v!=null) && (v.getElement().getAttributes().getAttribute(RubyTag.Ruby)!=null)){
				totalSpan=totalSpan+spans[i];;
			} else{
				return totalSpan;
			}
			
		}
		return totalSpan;
	}
	/**
	 * Width from which layoutMajorAxis measures right-floated images, and the width a floated
	 * image must stay below in isLeftAlignedView and isRightAlignedView; it starts at 0.
	 */
	int parentSpan=0;
	
	
	/**
	 * True height of the last image that baselineRequirements collapsed to a one-pixel span;
	 * getSuperiorParagraphImageExcess sums it over earlier rows.
	 */
	int realImageDimension;
	/**
	 * Span of the last child not floated right that a requirements pass saw; set to 0 for a
	 * left-floated image.
	 */
	int realSpan;
	/**
	 * Reset to 0 at the start of each requirements pass; their sum is a floor for totalBelow in
	 * baselineRequirements.
	 */
	int biggestRTSpan;
	int biggestRubySpan;

	/**
	 * Rectangle reused for every child in paint, created on first use.
	 */
	Rectangle tempRect;
	/**
	 * Sizes children along X as BoxView does, then applies floats, absolute X and justification.
	 * Each child starts at its preferred span and is pushed toward its maximum or minimum by one
	 * factor clamped to [-1, 1]. Example: target 300, preferred 250, maximum 400 give 50 / 150 =
	 * 0.33, so a child with preferred 100 and maximum 160 grows by 20. Any exception is swallowed,
	 * leaving the arrays as far as they were filled.
	 */
	protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
		try{
			long minimum = 0;
			long maximum = 0;
			long preferred = 0;
			int n = getViewCount();
			float min[] = new float[n];
			float max[] = new float[n];
			
			for (int i = 0; i < n; i++) {
				View v = getView(i);
				spans[i] = (int) v.getPreferredSpan(axis);
				preferred += spans[i];
				min[i] = v.getMinimumSpan(axis);
				max[i] = v.getMaximumSpan(axis);
				minimum += min[i];
				maximum += max[i];
			}
			// calculate adjustment factor.
			long desiredAdjustment = targetSpan-preferred;
			float adjustmentFactor = 0.0f;
			if (desiredAdjustment != 0) {
				// Room to grow is maximum - preferred and room to shrink is preferred - minimum;
				// with no room the factor stays 0 and children keep their preferred spans.
				float maximumAdjustment = ((desiredAdjustment > 0) ? (float) (maximum - preferred) : (float) (preferred - minimum));
				if(maximumAdjustment == 0) {
					adjustmentFactor = 0.0f;
				} else {
					// adjustmentFactor has to be between -1 and 1 (inclusive).
					adjustmentFactor = (float) desiredAdjustment / maximumAdjustment;
					adjustmentFactor = Math.min(adjustmentFactor, 1.0f);
					adjustmentFactor = Math.max(adjustmentFactor, -1.0f);
				}
			}
			// Layout with the adjustment factor.
			int totalOffset = 0;
			int currentRTSpan=0;
			int currentRubySpan=0;
			int currentRubyIndex=-1;
			int currentRTIndex=-1;
			int rightViewsSpan=0;

			for (int i = 0; i < n; i++) {
				View v = getView(i);
				offsets[i] = totalOffset;
				
				// getBeforeContentLength is called for its side effect of setting the margins.
				// Only this child's offset moves by the left margin, while totalOffset continues
				// from the unshifted position.
				if(v instanceof CustomInlineView){
					int offset_x=offsets[i];
					int offset_y=getOffset(Y_AXIS, i);
					((CustomInlineView)v).getBeforeContentLength(new Rectangle(offset_x, offset_y, spans[i], getSpan(Y_AXIS, i))); //set margins used in offset shifting below			
					offsets[i]=offsets[i]+((CustomInlineView)v).getLeftMargin();
				}
				
				// The check for > 0 is to see in the adjustment is to be based on the 
				// preferred or Maximum spans. At this point if factor is 0, the value
				// doesn't matter.
				int availableSpan = (adjustmentFactor > 0) ? 
							((int) max[i] - spans[i]) : (spans[i] - (int) min[i]);
				// Rounded half away from zero: 2.4 becomes 2 and -2.6 becomes -3.
				float adjF = (adjustmentFactor * availableSpan);
				if (adjF < 0) {
					adjF -= 0.5f;
				} else {
					adjF += 0.5f;
				}
				int adj = (int)(adjF);
				spans[i] += adj;
				
				// Summed in long and capped at Integer.MAX_VALUE, so very wide children cannot
				// wrap the offset negative.
				totalOffset = (int) Math.min((long) totalOffset + (long) spans[i], Integer.MAX_VALUE);
									
				//Right align if needed 
				if(isRightAlignedView(v)){
					offsets[i]=parentSpan-spans[i]-rightViewsSpan-rightInset;
					rightViewsSpan=rightViewsSpan+spans[i];
				}
				
				//Absolute X
				if((v instanceof CSSLayoutViews) && (((CSSLayoutViews)v).isAbsolutePositioning()) && (ObnotiaUtilities.isDefinedAbsoluteX(v))){
				    offsets[i]=((CSSLayoutViews)v).getAbsoluteX();
				}	
	    		}
								
			// Justification spacing. Each early return below skips the two assignments at the end,
			// leaving offsets_X and spans_X pointing at the arrays of an earlier pass.
			boolean justifiedAlignment = ((CustomParagraphView)
						getParent()).getJustification() == StyleConstants.ALIGN_JUSTIFIED;
			if(justifiedAlignment) {		
				AttributeSet attr = getAttributes();
			    if(attr == null){
			    	return;
			    }
			
			    if(axis != View.X_AXIS){
			    	return;
			    }

				// If this Row contains a HARD line break, don't justify!
				int cnt = offsets.length;
				// The loop also sums the final spans into span, used below for the free space; a
				// row holding a CustomBRView is not stretched, and neither is a paragraph's only
				// row or last row.
				int span = 0;
				for(int i = 0; i < cnt; i++){
					span += spans[i];
					if(getView(i) instanceof CustomBRView){
						return;
					}
				}
				
				if(getParent().getViewCount() == 1){
					return;
				}
						
				if(isLastRowInParagraph()){
					return;
				} // end if
			
				int startOffset = getStartOffset();
				int len = getEndOffset() - startOffset;
				
				String context = "";
				try{
					context = getElement().getDocument().getText(startOffset, len);
				} catch(Exception e){
					e.printStackTrace();
				}			
				// The gaps get one share fewer than the spaces counted, never below 0.
				int spaceCount = getWhiteSpaceCount(context) - 1;
				if(spaceCount < 0){
					spaceCount = 0;
				}
			
				// Row and paragraph insets together; a negative right inset counts as 0.
				int leftInset=getLeftInset() + ((CustomParagraphView)getParent()).getLeftInset();  //parent's inset added  
				int rightInset=getRightInset() + ((CustomParagraphView)getParent()).getRightInset();
				rightInset=(rightInset>=0)?rightInset:0;
				
			    int pixelsToAdd = 0;
			    
				// Extra pixels are handed out only when the paragraph's flow span for this row
				// plus the indent equals the paragraph width; otherwise pixelsToAdd stays 0 and
				// the offsets are unchanged. Example: width 500, span 440, insets 10 and 10, and
				// indent 0 give 40 pixels.
				if(
						((CustomParagraphView)getParent()).getFlowSpan(ObnotiaUtilities.indexOfView(this))+getTextIndent() == ((BoxView)getParent()).getWidth()
				){
					pixelsToAdd = ((BoxView)getParent()).getWidth() - span - leftInset - rightInset -getTextIndent();
				}
						
				int firstLineInset=0;
				
				// For the row at index 1 in its paragraph, the paragraph's first-line indent is
				// taken off the extra pixels.
				if(ObnotiaUtilities.indexOfView(this)==1){
				    firstLineInset=(int)StyleConstants.getFirstLineIndent(getAttributes());
				    pixelsToAdd=pixelsToAdd-firstLineInset;
				}
				
				// Each child after the first that contains a space, except the last child, moves
				// right by the accumulated shift plus its own share. The child before it widens by
				// that share, so no hole appears. Example: shares {14, 13, 13} over three such
				// children add 14, 27 and 40 to their offsets; later children carry the full
				// shift.
				int[] spaces = getWhiteSpaces(pixelsToAdd, spaceCount);
				int j = 0;
				int shift = 0;			
				
				for(int i = 1 ; i < cnt; i++){
					View v = getView(i);
					offsets[i] += shift;
					if(containsWhiteSpace(v) && (i != cnt - 1)){
						if(j < spaces.length){
							offsets[i] += spaces[j];
							spans[i-1] += spaces[j];
							shift += spaces[j];	
						} 
						j++;
					} // end if
				} // end for		
			}// end if
		} catch(Throwable thr){
		}
		offsets_X=offsets;
		spans_X=spans;
	}

  /**
   * Splits space pixels into cnt shares that differ by at most one, larger ones first: 10 over 3
   * gives {4, 3, 3}. For cnt 0 it returns an empty array. For negative space, Java's remainder is
   * negative, so no share is raised: -10 over 3 gives {-3, -3, -3}.
   */
  protected int[] getWhiteSpaces(int space, int cnt){
    int[] result = new int[cnt];
    if(cnt == 0){
    	return result;
    }
    
    int base = space / cnt;
    int rst = space % cnt;   
    for(int i = 0; i < cnt; i++){
      result[i] = base;
      if(rst > 0){
    	  result[i]++;
	      rst--; 
      }
    }
    return result;
  }

  /**
   * True when the view's document text holds a U+0020 space; false when the text cannot be read.
   */
  protected boolean containsWhiteSpace(View v){
  	int startOffset = v.getStartOffset();
	int len = v.getEndOffset() - startOffset;
	
    	try{
    		String text = v.getDocument().getText(startOffset, len);
    		if(text.indexOf(0x20) < 0){
        	  return false;
        	} else{
        	  return true;
        	}
    	} catch(Exception ex){
    	}
    
    	return false;
  }
	 
	/**
	 * Calculates the layout along the minor axis, along with the offsets
	 * expected by baseline alignment
	 *
	 * @param targetSpan int the given span >= 0
	 * @param axis int the axis to be used for alignment
	 * @param offsets an array for holding calculated offsets
	 * @param spans an array holding the span needed for each child view
	 */
	protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {

		baselineLayout(targetSpan, axis, offsets, spans);

		// After baseline placement, absolutely positioned children with a defined top take that Y,
		// and floated images are moved up by targetSpan.
		for(int i=0; i< getViewCount(); i++){
			View v=getView(i);
			
			if((v instanceof CSSLayoutViews) && (((CSSLayoutViews)v).isAbsolutePositioning()) && (ObnotiaUtilities.isDefinedAbsoluteY(v))){
			    offsets[i]=((CSSLayoutViews)v).getAbsoluteY();
			}else if(isLeftAlignedView(v) || isRightAlignedView(v)){
				offsets[i]=offsets[i]-targetSpan; //currently, always first offset
			}
		}
		
		offsets_Y=offsets;
		spans_Y=spans;
	
		
	}

	
	
	
	/**
	 * Baseline layout: positions each child according to its alignment
	 * so that the children fit the layout space provided (0 - targetSpan),
	 * and fills in the given arrays.
	 */
	
	protected void baselineLayout(int targetSpan, int axis, int[] offsets, int[] spans) {

		// The row's alignment point sits totalBelow pixels from the top. A child is placed at
		// totalBelow - below + marginTop, where on Y below already includes its bottom margin.
		// Example: target 20 with row alignment 0.75 gives totalBelow 15; a child 16 tall at
		// alignment 0.75 has below 12 and lands at 3.
		int totalBelow =  (int)(targetSpan * getAlignment(axis));
		int totalAbove = targetSpan - totalBelow;		
		
		int n = getViewCount();		
		int previousSpan=0;
		int rubySpan=-1;
		boolean rubyRTFound=false;
		
		for (int i = 0; i < n; i++) {
		    
		    View v = getView(i);
						    
		    // position based on the alignment point
		    float align=v.getAlignment(axis);
		    // Floated images use alignment 0, so their top goes to the row's alignment point
		    // before layoutMinorAxis moves them.
		    if(isLeftAlignedView(v) || isRightAlignedView(v)){
		    	align=0;
		    }
		    int span = (int)v.getPreferredSpan(axis);
		    int below = (int)(span * align);
		    int above = span - below;
		    
		    //consider margins
		    int marginBottom=0;
		    int marginTop=0;
		    if((v instanceof CSSLayoutViews) && (axis==Y_AXIS)){
				marginBottom=((CSSLayoutViews)v).getBottomMargin();
		    	marginTop=((CSSLayoutViews)v).getTopMargin();
				below=below+marginBottom;
				above=above+marginTop;
		    }
		    		    
		    // A child too tall that can shrink, or too short that can grow, is placed at its top
		    // margin; spans keep the preferred size in every case.
		    if(span > targetSpan){
			
		    	//ToDO: not all views might be compressed equal! 
		    	if((int)v.getMinimumSpan(axis) < span){
		    		below = totalBelow;
		    		above = totalAbove;
				}else if((v.getResizeWeight(axis) > 0) && (v.getMaximumSpan(axis) != span)){
	
				}
		    }else if (span < targetSpan){
			
		    	if((int)v.getMaximumSpan(axis) > span){
					below = totalBelow;
					above = totalAbove;
		    	}
	    	}
	    	offsets[i] = totalBelow - below + marginTop;
	    	spans[i] = span;
	    	
	    	previousSpan=span;
	    	
		} // for (...)
		
	}

	/**
	 * Calculates the requirements for the minor axis.  By default 
	 * this gets the baseline requirements, but can be redefined to 
	 * do something more specific.
	 *
	 * @param axis int the axis to be studied
	 * @param r a SizeRequirements object; if null, one is created.
	 */	
	protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
 
	        
	    return baselineRequirements(axis, r);
	}

	/**
	 * Variant used by getBottomInset: the natural text height without Y-axis images, block-like
	 * children, margins, the one-pixel image collapse or the ruby floor.
	 */
	protected SizeRequirements calculateMinorAxisRequirementsLineHeight(int axis, SizeRequirements r) {
		
		return baselineRequirementsLineHeight(axis, r);
	}
	
	
	
	/**
	 * Calculates the requirements for the major axis
	 *
	 * @param axis int the axis to be studied
	 * @param r a SizeRequirements object; if null, one is created.
	 */
	protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
	    float min = 0;
	    float pref = 0;
	    float max = 0;
	    
	    int n = getViewCount();
	    int totalRubySpan=0;
	    int totalRTSpan=0;

	    int totalRubyMinSpan=0;
	    int totalMinRTSpan=0;
	    
	    int totalRubyMaxSpan=0;
	    int totalMaxRTSpan=0;
	    
	    // Sums child minimum, preferred and maximum spans. A CustomInlineView's left margin, which
	    // layoutMajorAxis adds to that child's offset, is taken off all three. Example: children
	    // preferring 40 and 60, the second inline with left margin 5, give preferred 95.
	    for(int i = 0; i < n; i++) {
	    	View v = getView(i);
	    	if(v != null) {
	    		min += v.getMinimumSpan(axis);
	    		pref += v.getPreferredSpan(axis);
	    		max += v.getMaximumSpan(axis);
	    		if(v instanceof CustomInlineView){
	    				    			
	    			min=min-((CSSLayoutViews)v).getLeftMargin();
	    			pref=pref-((CSSLayoutViews)v).getLeftMargin();
	    			max=max-((CSSLayoutViews)v).getLeftMargin();
			}
		    }
	    }

	    if (r == null) {
	    	r = new SizeRequirements();
	    }
	    	
	    r.alignment = 0.5f;
	    r.minimum = (int) min;
	    r.preferred = (int) pref;
	    r.maximum = (int) max;
		
	    return r;

	}
	
	/**
	 * False without a parent; otherwise compares this row with the paragraph's child 0 by
	 * identity.
	 */
	boolean isFirstInParent(){
		View parent=getParent();
		if(parent==null){
			return false;
		}
		
		View firstView=parent.getView(0);
		if(firstView==this){
				return true;
		}else{
			return false;
		}
	}

	/**
	 * True when this row is the paragraph's last child; false without a parent. Used to skip
	 * justification of the final line and to place the pilcrow in paint.
	 */
	boolean isLastRowInParagraph(){
		View parent=getParent();
		if(parent==null){
			return false;
		}
		
		int n=parent.getViewCount();
		View lastView=parent.getView(n-1);
		if(lastView==this){
				return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Same test as isLastRowInParagraph, but it needs a parent: getParent() is dereferenced
	 * without a null check.
	 */
	boolean isLastInParent(){
	    View parent=getParent();
		
	    int n=parent.getViewCount();
		
	    View lastView=parent.getView(n-1);
	    if(lastView==this){
		return true;
	    }else{
		return false;
	    }
	   
	}

	
	/**
	 * Adds the float height (getImageExcess) of each row before this one and subtracts those rows'
	 * preferred heights. Example: earlier rows 20 and 20 tall, the first holding a 100-pixel
	 * floated image, give 100 - 40 = 60. If this row is not among the paragraph's children, every
	 * row is counted.
	 */
	float getSuperiorImageExcess(){
	    	CustomParagraphView parent=(CustomParagraphView)getParent();
	    	 int n=parent.getViewCount();
	    	 parent.getOffset(Y_AXIS, parent.indexOfView(this));
	    	 
	    	float totalImageExcess=0;
	    	 int i=0;
	    	 float totalSpan=0;
	    	 for(i=0; i< n; i++){
	    	    	Row currRow=(Row)parent.getView(i);
	    	    	float imageExcess=currRow.getImageExcess();
	    	    	if(currRow !=this){
		    	    	totalImageExcess=totalImageExcess+imageExcess;
		    	    	totalSpan=totalSpan+currRow.getPreferredSpan(View.Y_AXIS);
	    	    	}
	    	    	if(currRow==this){
	    	    	    break;
	    	    	}
	    	    }
		
	    	 totalImageExcess=totalImageExcess-totalSpan;
	    	 return totalImageExcess;
	    
	}
	

	/**
	 * Walks the grandparent's children in order, up to and including this row's paragraph, and
	 * adds getSuperiorParagraphImageExcess for each CustomParagraphView; in each paragraph the sum
	 * runs over rows until this row is met.
	 */
	float getUpperParagraphsImageExcess(){
	    CustomParagraphView parentParagraph=(CustomParagraphView)getParent();
	    View parentView=parentParagraph.getParent();
	    
	    int n=parentView.getViewCount();
	    
	    float superiorParagraphsImageExcess=0;
	    
	    int i=0;
	    while(i<n){
	    	View view=parentView.getView(i);
    		if(view instanceof CustomParagraphView){
    	    	CustomParagraphView currParagraph=(CustomParagraphView)view;
    	    	superiorParagraphsImageExcess=superiorParagraphsImageExcess+getSuperiorParagraphImageExcess(currParagraph);
    	    	// paragraphs below this row's own one are not above it
    	    	if(currParagraph==parentParagraph) break;
    		}

	    	i++;
	    }
	    return superiorParagraphsImageExcess;
	}
	
	/**
	 * Like getSuperiorImageExcess, but it uses each earlier row's realImageDimension, the
	 * collapsed image height from baselineRequirements, and it casts every child of the given
	 * paragraph to Row.
	 */
	float getSuperiorParagraphImageExcess(CustomParagraphView currParagraph){
	    CustomParagraphView parent=currParagraph;
    	int n=parent.getViewCount();
   	 
   	 	float totalImageExcess=0;
   	 	int i=0;
   	 	int totalSpan=0;
   	 	while(i<n){
   	 		Row currRow=(Row)parent.getView(i);
   	 		if(currRow==this){
   	 			break;
   	 		}
   	 		float imageExcess=currRow.realImageDimension;
   	 		totalImageExcess=totalImageExcess+imageExcess;
   	 		totalSpan=(int)(totalSpan+currRow.getPreferredSpan(Y_AXIS));
   	 		i++;
	    }
   	 	totalImageExcess=totalImageExcess-totalSpan;
   	 	return totalImageExcess;
	}
	
	/**
	 * Fetches the span along an axis for a given child view index. 
	 * Returns 0 for an index out of range.
	 *
	 * @param axis the View.X_AXIS or View.Y_AXIS.
	 * @param childIndex int the index of the child view
	 * @return the span along the given axis
	 */
	public int getSpan(int axis, int childIndex) {
      	
    	    if((childIndex>(getViewCount()-1)) || childIndex < 0){
    		   	return 0;
    	    }
    	    return super.getSpan(axis, childIndex);
	}
	/**
	 * Same range guard as getSpan: an index outside the children gives 0 instead of an exception
	 * from the layout arrays.
	 */
	public int getOffset(int axis, int index) {
        	    if((index>(getViewCount()-1)) || index < 0){ 
        	    	return 0;
        	    }
        	    return super.getOffset(axis, index);
    	}
	/**
	 * Y span of the first floated image in the row, or 0 when there is none.
	 */
	float getImageExcess(){
	    int n=getViewCount();
	    for(int i=0; i<n; i++){
		View currView=getView(i);
		if(isLeftAlignedView(currView) || isRightAlignedView(currView)){
		    return currView.getPreferredSpan(Y_AXIS);
		}
	    }
	    return 0;
	}


	/**
	 * Row height is the largest part above the baseline plus the largest part below it over all
	 * children, margins included. Example: a child 16 tall at 0.75 (12 and 4) and one 20 tall at
	 * 0.8 (16 and 4) give preferred 20 and alignment 16 / 20 = 0.8. On Y, floated or absolute
	 * images and absolute inline views count as one pixel each side, so they do not stretch the
	 * row.
	 */
	protected SizeRequirements baselineRequirements(int axis, SizeRequirements r) {
		
		int totalAbove = 0;
		int totalBelow = 0;
		int resizeWeight = 0;	
		int n = getViewCount();
		
		biggestRTSpan=0;
		biggestRubySpan=0;
		
		for(int i = 0; i < n; i++) {
			
		    View v = getView(i);
		    int span = (int) v.getPreferredSpan(axis);
		    try{
		    	// A trailing one-character "\n" child adds no height unless it is the row's only,
		    	// first child, so a line ending does not make a row taller.
		    	if(axis==Y_AXIS){
		    		int startO=v.getStartOffset();
		    		int endO=v.getEndOffset();
		    		if(endO==(startO+1)){
		    			String content=v.getElement().getDocument().getText(startO, endO-startO);
		    			if ((content!=null) && (content.equals("\n")) && (i>0)){
		    				span=0;
		    			}
		    		}
		    	}
		    }catch(Throwable thr){	    
		    }
		    boolean right;
		    int below = (int)(v.getAlignment(axis) * span);
		    int above = span - below;
		    
		    if(!(right=isRightAlignedView(v))){
			realSpan=span;
		    }
		    //exception for images: image is plainly in the middle
		    if((v instanceof CustomImageView) && (axis==Y_AXIS) && ((isLeftAlignedView(v)) || (right))){
			realImageDimension=span;
			if(!right){
			    realSpan=0;
			}
			above=1;
			below=1;
			span=1;
	    	}else if((v instanceof CustomImageView) && (axis==Y_AXIS) && (((CustomImageView)v).isAbsolutePositioning())){
		  	realImageDimension=span;
			above=1;
			below=1;
			span=1;	    
		}else if((v instanceof CustomInlineView) && (axis==Y_AXIS) && (((CustomInlineView)v).isAbsolutePositioning())){
		  	realImageDimension=span;
			above=1;
			below=1;
			span=1;	    				
		}
		    
			
		    //consider margins
		    if(v instanceof CSSLayoutViews){
				below=below+((CSSLayoutViews)v).getBottomMargin();
				above=above+((CSSLayoutViews)v).getTopMargin();
		    } 
		    totalAbove = Math.max(above,totalAbove);
		    totalBelow = Math.max(below, totalBelow);
		    resizeWeight += v.getResizeWeight(axis);
		    
		} // for (...)	    

		if(totalBelow<(biggestRTSpan+biggestRubySpan)){
		    totalBelow=(biggestRTSpan+biggestRubySpan);
		}
		if (r == null) {
		    r = new SizeRequirements();
		}
		r.preferred = totalAbove + totalBelow;
		
		
		// Any child with a resize weight makes the row freely stretchable (minimum 0, maximum
		// Integer.MAX_VALUE); otherwise all three equal preferred. An empty row gets alignment
		// 0.5.
		if (resizeWeight != 0) {
		    r.maximum = Integer.MAX_VALUE;
		    r.minimum = 0;
		} else {
		    r.maximum = r.preferred;
		    r.minimum = r.preferred;
		}
		
		if (r.preferred > 0) {
		    r.alignment = (float) totalBelow / r.preferred;
		} else {
		    r.alignment = 0.5f;
		}
		
		return r;
	}

	


	/**
	 * Same as baselineRequirements, except that Y-axis images and block-like children are skipped,
	 * and margins, the one-pixel image collapse and the ruby floor are not applied.
	 */
	protected SizeRequirements baselineRequirementsLineHeight(int axis, SizeRequirements r) {
		
		int totalAbove = 0;
		int totalBelow = 0;
		int resizeWeight = 0;	
		int n = getViewCount();
		
		biggestRTSpan=0;
		biggestRubySpan=0;

		for(int i = 0; i < n; i++) {
			
		    View v = getView(i);
		    int span = (int) v.getPreferredSpan(axis);

		    if(!((v instanceof CustomImageView) && (axis == View.Y_AXIS)) &&
		    		!(ObnotiaUtilities.isDisplayLikeBlockView(v, ((HTMLDocument)v.getElement().getDocument()).getStyleSheet()))
		    ){
		    
			    try{
			    	if(axis==Y_AXIS){
			    		int startO=v.getStartOffset();
			    		int endO=v.getEndOffset();
			    		if(endO==(startO+1)){
			    			String content=v.getElement().getDocument().getText(startO, endO-startO);
			    			if ((content!=null) && (content.equals("\n")) && (i>0)){
			    				span=0;
			    			}
			    		}
			    	}
			    }catch(Throwable thr){	    
			    }
			    int below = (int)(v.getAlignment(axis) * span);
			    int above = span - below;
			    
			    if(!(isRightAlignedView(v))){
				realSpan=span;
			    }
			    
				totalAbove = Math.max(above,totalAbove);
			    totalBelow = Math.max(below, totalBelow);
			    resizeWeight += v.getResizeWeight(axis);
		    }
		} // for (...)	    
		
		
		if (r == null) {
		    r = new SizeRequirements();
		}
		
		r.preferred = totalAbove + totalBelow;
		
		
		if (resizeWeight != 0) {
		    r.maximum = Integer.MAX_VALUE;
		    r.minimum = 0;
		} else {
		    r.maximum = r.preferred;
		    r.minimum = r.preferred;
		}
		
		if (r.preferred > 0) {
		    r.alignment = (float) totalBelow / r.preferred;
		} else {
		    r.alignment = 0.5f;
		}
		
		return r;
	}
	
	
	
	/**
	 * Returns 0 while the paragraph is hidden. On X a positive text indent is added so the first
	 * row asks room for it: 300 plus an indent of 24 gives 324.
	 */
	public float getMinimumSpan(int axis) {
		if (!isVisible()) {
			return 0;
		}
		

		//for correct Row recreation
		float span=super.getMinimumSpan(axis);
		
		if((axis==X_AXIS) && (getLeftInset()<0)){
		return (span-getLeftInset());
		}else if (axis==X_AXIS){
		    if (getTextIndent()>0){
			return span+getTextIndent(); //ToDo: not clean, getTextIndent more properly used in Row
		    }else{
			return span;
		    }
		}
		return span;
	}
	
	/**
	 * Same visibility and text-indent rule as getMinimumSpan, applied to BoxView's maximum.
	 */
	public float getMaximumSpan(int axis) {
		if (!isVisible()) {
			return 0;
		}
		
		float span=super.getMaximumSpan(axis);
	
		if((axis==X_AXIS) && (getLeftInset()<0)){
		return (span-getLeftInset());
		}else if (axis==X_AXIS){
		    if (getTextIndent()>0){
			return span+getTextIndent(); //ToDo: not clean, getTextIndent more properly used in Row
		    }else{
			return span;
		    }
		}
		return span;
	}
	
	/**
	 * Same rule again for the preferred span, which the paragraph uses when it lays out rows.
	 */
	public float getPreferredSpan(int axis) {
		if (!isVisible()) {
			return 0;
		}
		float span=super.getPreferredSpan(axis);
	
		if((axis==X_AXIS) && (getLeftInset()<0)){
		
		return (span-getLeftInset());
		}else if (axis==X_AXIS){
		    if (getTextIndent()>0){
			return span+getTextIndent(); //ToDo: not clean, getTextIndent more properly used in Row
		    }else{
			return span;
		    }
		}
		
		return span;
	}

	
	/**
	 * Returns the first child whose box strictly contains the point, and sets alloc to that
	 * child's allocation through childAllocation. A second test ignores alloc.x, matching offsets
	 * measured from x 0. Points on a box edge match neither test and go to BoxView.
	 */
	protected View getViewAtPoint(int x, int y, Rectangle alloc) {
		
	    int higherIndex=-1;
	    for (int i = 0; i < getViewCount(); i++) {
			int curr_span_X=getSpan(X_AXIS, i);
			int curr_span_Y=getSpan(Y_AXIS, i);
			
			int curr_offset_X=getOffset(X_AXIS, i);
			int curr_offset_Y=getOffset(Y_AXIS, i);
			
			//not optimal
			if((x>(alloc.x + curr_offset_X)) && (x<((alloc.x + curr_offset_X + curr_span_X)))
					&&
					(y>(alloc.y + curr_offset_Y)) && (y<((alloc.y + curr_offset_Y + curr_span_Y)))){
			    higherIndex=i;
			}
			if(higherIndex!=-1){
			    childAllocation(higherIndex, alloc);
			    return getView(higherIndex);
			}
			
			//not optimal
			if(
			    	(x>(curr_offset_X)) && (x<((curr_offset_X + curr_span_X)))
					&&
					(y>(alloc.y + curr_offset_Y)) && (y<((alloc.y + curr_offset_Y + curr_span_Y)))
			){
				higherIndex=i;
			}
			if(higherIndex!=-1){
				childAllocation(higherIndex, alloc);
				return getView(higherIndex);
			}
	        }
	        return super.getViewAtPoint(x,y, alloc);
	}
	
	
	/**
	 * Uses the children-derived range and returns -1 outside it. Scanning from the last child
	 * means that where child ranges overlap, the later one is returned.
	 */
	protected int getViewIndexAtPosition(int pos) {
		if(pos < getStartOffset()  || pos >= getEndOffset()){ 
			return -1;
		}
		
		for (int i = getViewCount()-1; i >= 0; i--) {
			View v = getView(i);
			
			if ((pos >= v.getStartOffset()) && (pos < v.getEndOffset())) {
				//  found the location
				return i;
			}
		}
		return -1;
	}
	
	
	/**
	 * A row follows its paragraph's visibility; without a parent it counts as visible.
	 */
	public boolean isVisible() {
		if(getParent()!=null){
			return (getParent().isVisible());	
		}else{
		    return true;
		}
	}
	
	/**
	 * Copy of the allocation from the latest paint call, taken before the visibility check;
	 * paintChild1 reads its y to put floated images at the row's top.
	 */
	Rectangle rowRect=new Rectangle();
	/**
	 * Paints each child at the row's origin plus its layout offsets. Floated images use their
	 * preferred size rather than the laid-out span. Absolutely positioned children are painted at
	 * their CSS coordinates whatever the clip; others only when their box meets the clip. The
	 * original clip is restored at the end.
	 */
	public void paint(Graphics g, Shape allocation) {
	
		Shape origClip=g.getClip();
		
		rowRect.x=((Rectangle)allocation).x;	
		rowRect.y=((Rectangle)allocation).y;	
		rowRect.width=((Rectangle)allocation).width;	
		rowRect.height=((Rectangle)allocation).height;	
		
		if(!isVisible()){
			return ;
		}		
		
		Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle)allocation : allocation.getBounds();
		int n = getViewCount();
		int x = alloc.x + getLeftInset();
		int y = alloc.y + getTopInset();
		Rectangle clip = g.getClipBounds();
		
		int totalRightViewsOffset=0;
		int totalLeftViewsOffset=0;
		if(tempRect==null){
		    tempRect = new Rectangle();
		}

		for (int i = 0; i < n; i++) {
		    tempRect.x = x + getOffset(X_AXIS, i);
		    tempRect.y = y + getOffset(Y_AXIS, i);
		    View child = getView(i);
			
		    if(!isRightAlignedView(child) && !isLeftAlignedView(child)){
	    	    tempRect.width = getSpan(X_AXIS, i);
	    	    tempRect.height = getSpan(Y_AXIS, i);
	    	}else{
	    	    tempRect.width = (int)child.getPreferredSpan(X_AXIS);
	    	    tempRect.height = (int)child.getPreferredSpan(Y_AXIS);
	    	}
		 
		    
		    //Top Absolute
		    if(
		    	(child instanceof CSSLayoutViews) && (((CSSLayoutViews)child).isAbsolutePositioning())
		    ){
				Rectangle a=(Rectangle)getChildAllocation(i, allocation);
				if(ObnotiaUtilities.isDefinedAbsoluteX(child)){
				    a.x=((CSSLayoutViews)child).getAbsoluteX();
				}
				if(ObnotiaUtilities.isDefinedAbsoluteY(child)){
				    a.y=((CSSLayoutViews)child).getAbsoluteY();
				}
				
        	    paintChild(g, a, i);
        	    
		    }else
		    
		    if (tempRect != null && tempRect.intersects(clip)) {
			paintChild(g, tempRect, i);
		    }
		
		}
		
        	// The pilcrow is drawn just past the last row's right edge, 5 pixels above its bottom,
        	// when the host editor shows paragraph marks.
        	if(isLastRowInParagraph() && isShowParagraphsEnabled()){
        		g.drawString("\u00B6", (((Rectangle)allocation).x+((Rectangle)allocation).width), (((Rectangle)allocation).y+(((Rectangle)allocation).height-5)));
        	}
		
		g.setClip(origClip);
	    }

	
	int basicViewShift=0;
	View imageView;
	/**
	 * Paints one child with float adjustments. A right-floated image's x is mirrored inside the
	 * paragraph's stored allocation, floated images move to the row's top from rowRect, and an
	 * overline text-decoration is drawn in the child's foreground colour after the child. Any
	 * failure is swallowed.
	 */
	protected void paintChild1(Graphics g, Rectangle alloc, int index) {

		try{
			View child = getView(index);
			
			//left-aligned image handling vs. usual ordered views
			View view=child.getParent().getParent();
			
			if((isRightAlignedView(child))){			    
			    			    
			    int parentWidth_=((BoxView)view).getWidth();			    
			    
			    Rectangle parentAllocation=((CustomParagraphView)view).myAllocation;
			    
			    // Example: paragraph x 20, width 500 and alloc.x 390 give 20 + 500 - 390 = 130.
			    alloc.x=parentAllocation.x+parentWidth_-alloc.x;			    
			    alloc.y=rowRect.y;
			    
			}else if (isLeftAlignedView(child)){
			    alloc.y=rowRect.y;			    
			}
			
			child.paint(g, alloc);
			
	        	if(child.getAttributes()!=null && 
	        		child.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION)!=null && 
	        		child.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION).toString().equalsIgnoreCase("overline")
	        		){
	
				Rectangle ca=(Rectangle)getChildAllocation(index, alloc);
	        		
				g.setColor(StyleConstants.getForeground(child.getAttributes()));
	        		g.drawLine(alloc.x,ca.y  -  getOffset(Y_AXIS, index), alloc.x + ca.width, ca.y  -  getOffset(Y_AXIS, index));

	        	}

            
		}catch(Throwable exc){  }
		
	}
	
    	
	/**
	* checks, whether a specified elem is left aligned
	*
	* @return boolean
	*/
	boolean isLeftAlignedParagraph(AbstractDocument.AbstractElement elem){
		// True when the element has no CSS text-align, or when it equals "left" ignoring case.
		if(
			(elem.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN)!=null) &&
			!(elem.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN).toString().equalsIgnoreCase("left"))
		){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Among the other rows of the paragraph with a non-zero rightInset, takes span minus
	 * rightInset: first from the first such row, then from a later row whose span exceeds the
	 * stored value. Returns currentOffset when no row qualifies or on any exception.
	 */
	int getOffsetDifference(int currentOffset){
		int maxWidth=0;
		try{
			View view=getParent();
			((BoxView)view).getWidth();
			for(int i=0; i<view.getViewCount(); i++){
				View currView=view.getView(i);
				int span=((CustomParagraphView)view).getSpan(X_AXIS, i);
				if((currView instanceof Row) && (currView!=this)){
					if((maxWidth==0) && (((Row)currView).rightInset!=0)){
						maxWidth=span-((Row)currView).rightInset;
					}else if((maxWidth<span) && (((Row)currView).rightInset!=0)){
						maxWidth=span-((Row)currView).rightInset;
					}
				}
			}
			if(maxWidth==0){
				return currentOffset;
			}
		}catch(Throwable throwable){
			throwable.printStackTrace();
			return currentOffset;
		}
		return maxWidth;
	}
	
	/**
	 * True only when a host editor is found and it reports paragraph marks as shown.
	 */
	boolean isShowParagraphsEnabled(){
		if((ObnotiaUtilities.getHostHTMLEditor(this)!=null) && ObnotiaUtilities.getHostHTMLEditor(this).isShowParagraphsEnabled()){
			return true;
		}
		return false;
	}
	
	int currentLeftOffset=0;
	/**
	 * For a right-floated child, returns BoxView's allocation with x set to the paragraph
	 * allocation's width minus the child's width. Other children, a missing parent allocation or
	 * an exception give BoxView's allocation.
	 */
	public Shape getChildAllocation1(int index, Shape a) {	
		try{
			View child = getView(index);
			if((isRightAlignedView(child))){
				Rectangle rect=(Rectangle)super.getChildAllocation(index,a);
			if(getParent()!=null){
			    Rectangle parentAllocation=((CustomParagraphView)getParent()).myAllocation;
			    if(parentAllocation!=null){
				rect.x=parentAllocation.width-rect.width;
			    }
		    }
		    
		    return rect;
		}else{
		    return super.getChildAllocation(index,a);   
		}
		}catch(Throwable thr){
			thr.printStackTrace();
		}
		return super.getChildAllocation(index,a);
	}

	/**
	 * Total X preferred width of the left-floated children counted by findImageChildView.
	 */
	public int getCurrentLeftOffset(){
	    return currentLeftOffset;
	}


	int currentRightOffset=0;
	/**
	 * Total X preferred width of the right-floated children counted by findImageChildView.
	 */
	public int getCurrentRightOffset(){
	    return currentRightOffset;
	}

	/**
	 * Set by findImageChildView; thisRowContainsNormalImages makes getBottomInset skip the px/pt
	 * line-height extension.
	 */
	boolean thisRowContainsAlignedImages=false;
	boolean thisRowContainsNormalImages=false;
	/**
	 * Working lists for findImageChildView, emptied at the start of each call that passes the
	 * image check.
	 */
	Vector leftViews=new Vector();
	Vector rightViews=new Vector();
	Vector normalViews=new Vector();
	/**
	 * Reorders the children as left-floated images, then the rest, then right-floated images,
	 * keeping order within each group: [text, right image, left image] becomes [left image, text,
	 * right image]. Nothing is replaced unless the paragraph has images, a floated child exists
	 * and the order actually changes. The row and paragraph are flagged, null is returned, and
	 * exceptions are swallowed.
	 */
	View findImageChildView(){
		if(!((CustomParagraphView)getParent()).containsImages){
			return null;
		}
		try{
			leftViews.removeAllElements();
			rightViews.removeAllElements();
			normalViews.removeAllElements();
			 
			View biggestView=null;
			int currentViewIndex=0;
			int endCurrentViewIndex=getViewCount()-1;
			int n=getViewCount();
			boolean canContinue=false;
			View currentView;
	
			currentRightOffset=0;
			currentLeftOffset=0;
	
			for(int i=0; i<n; i++){
				currentView=getView(i);
				
				if(isLeftAlignedView(currentView)){
					canContinue=true;
					leftViews.add(currentView); 
					currentLeftOffset=currentLeftOffset+((int)currentView.getPreferredSpan(X_AXIS));
					thisRowContainsAlignedImages=true;
					((CustomParagraphView)getParent()).containsAlignedImages=true;
				}else if(isRightAlignedView(currentView)){
					canContinue=true;
					rightViews.add(currentView); 
					currentRightOffset=currentRightOffset+((int)currentView.getPreferredSpan(X_AXIS));
					thisRowContainsAlignedImages=true;
					((CustomParagraphView)getParent()).containsAlignedImages=true;
				}else{
					if(ObnotiaUtilities.matchNameAttribute(currentView.getElement(), HTML.Tag.IMG)){
						thisRowContainsNormalImages=true;
					}
					normalViews.add(currentView); 
				}
				
			}
	    
			if(!canContinue){
				return null;
			}else{
				thisRowContainsAlignedImages=true;
			}
			
			View[] orderedViews=null;
			orderedViews=new View[n];
			Vector allViews=new  Vector();
			allViews.addAll(leftViews);
			allViews.addAll(normalViews);
			allViews.addAll(rightViews);
			allViews.copyInto(orderedViews);
			boolean indexChanged=false;
			
			// indexOfView gives each view's current position in this row, compared with its new
			// position i.
			for(int i=0; i<n; i++){
				currentView=orderedViews[i];
				if (ObnotiaUtilities.indexOfView(currentView)!=i){
					indexChanged=true;
				}
			}
															
			if(!indexChanged){
				return null; 
			}
	
			// replace(0, n, ...) swaps the whole child list in one call.
			replace(0, n, orderedViews);
			((CustomParagraphView)getParent()).containsAlignedImages=true;
		}catch(Throwable thr){
		}	    
		return null;
	
	}


	//new algorithm -- same class different Method
	View findImageChildView_new(){
	    	// Moves each left-floated CustomImageView to the front in the order met and appends
	    	// right-floated ones, summing currentLeftOffset. It returns the tallest floated image,
	    	// also kept in imageView, or null.
	    	currentLeftOffset=0;
	    	currentRightOffset=0;
	    	
	    	View c_v;
	    	View biggestView=null;
	    	int currentViewIndex=0;
	    	int endCurrentViewIndex=getViewCount()-1;
	    	int n=getViewCount();
	    	for(int i=0; i<n; i++){
		    	     c_v=getView(i);
		    	    if(c_v instanceof CustomImageView){
		    		//Left alignment
					if(isLeftAlignedView(c_v)){
			    	    	if(i!=currentViewIndex){
			    	    		
							remove(i);
							insert(currentViewIndex, c_v);
							currentViewIndex++;
							currentLeftOffset=currentLeftOffset+((int)c_v.getPreferredSpan(X_AXIS));
			    	    	}else{
			    			currentLeftOffset=currentLeftOffset+((int)c_v.getPreferredSpan(X_AXIS));
			    			currentViewIndex++;
			    	    	}
			    	    	if(c_v!=null){
			    	    	    if((biggestView!=null) && (biggestView.getPreferredSpan(Y_AXIS)<c_v.getPreferredSpan(Y_AXIS))){
			    	    		biggestView=c_v;
			    	    		imageView=c_v;
			    	    		}else if(biggestView==null){
			    	    		biggestView=c_v;
			    	    		imageView=c_v;
			    	    		}
					}
					((CustomParagraphView)getParent()).containsAlignedImages=true;
					
					//Right alignment
					}else if(isRightAlignedView(c_v)){
	    			    	append(c_v);
	    			    	remove(i);
			    	    	if(c_v!=null){
			    	    	    if((biggestView!=null) && (biggestView.getPreferredSpan(Y_AXIS)<c_v.getPreferredSpan(Y_AXIS))){
						biggestView=c_v;
						imageView=c_v;
	    	    	    		}else if(biggestView==null){
						biggestView=c_v;
						imageView=c_v;
	    	    	    		}
			    	    	}
	    			    	((CustomParagraphView)getParent()).containsAlignedImages=true;
					}
		    }
	    	}
	    	return biggestView;
	    }
	
	 /**
	  * True when every child from index to the end is a right-floated image; an index at or past
	  * the end gives true.
	  */
	 public boolean isInTheEnd(int index){
	    	int n=getViewCount();	 
	    	for(int i=index; i<n; i++){
	    	     View c_v=getView(i);
	    	     if(!isRightAlignedView(c_v)){
	    		return false;
	    	     }
	    	}
	    	return true;
	    }
	
	/**
	 * An image counts as left-floated only when the row has several children, the paragraph has
	 * images and the element is IMG. The image must be narrower than the box around the paragraph,
	 * and the leftover width must still fit the next sibling's minimum (width 500, image 120,
	 * minimum 400 fails: 380 < 400). It must be narrower than parentSpan unless the paragraph has
	 * one row. Then style-sheet float, align="left" or CSS float "left" decides.
	 */
	public boolean isLeftAlignedView(View view){			
		if(getViewCount()==1){
			return false;
		}
		if(!((CustomParagraphView)getParent()).containsImages){
			return false;
		}
		if(!(ObnotiaUtilities.matchNameAttribute(view.getElement().getAttributes(), HTML.Tag.IMG))){
			return false;
		}
		
		float viewPrefSpan=view.getPreferredSpan(View.X_AXIS);
		
		//consider following line's offset
		try{
			BoxView boxParent=(BoxView)getParent().getParent();
			View nextLineView= ObnotiaUtilities.getNextBoxLayoutView(ObnotiaUtilities.indexOfView(getParent()), (BoxView)boxParent);
			if(viewPrefSpan>=boxParent.getWidth()){
				return false;
			}
			if( 
				((boxParent.getViewCount()-1)>ObnotiaUtilities.indexOfView(getParent()))
					&&
				(boxParent.getWidth()-viewPrefSpan < boxParent.getView(ObnotiaUtilities.indexOfView(getParent())+1).getMinimumSpan(View.X_AXIS) )
			){
				return false;
			}
		
			
		}catch(Throwable thr){
		}
		
		if((viewPrefSpan<parentSpan) || (getParent().getViewCount()==1)){		
			if(ObnotiaUtilities.isFloatLeftView(view, ((HTMLDocument)getElement().getDocument()).getStyleSheet())){
				return true;	
			}
			
			try{
				AttributeSet elementAttributes=view.getElement().getAttributes();
				Object name_attribute=elementAttributes.getAttribute(StyleConstants.NameAttribute);	
				Object align_attribute=elementAttributes.getAttribute(HTML.Attribute.ALIGN);
				boolean isFloat=false;
				if(align_attribute==null && view.getAttributes().getAttribute(CSS.Attribute.FLOAT)!=null){
				    align_attribute=view.getAttributes().getAttribute(CSS.Attribute.FLOAT).toString();
				    isFloat=true;
				}
				// align must come from the element itself; a value taken from CSS float is matched
				// by the second branch, which is case-sensitive.
				if((align_attribute!=null) && (((String)align_attribute).equalsIgnoreCase("left")) && (elementAttributes.containsAttribute(HTML.Attribute.ALIGN, "left")) ){
						return true;
				}else if((align_attribute!=null) && isFloat && (align_attribute.equals("left"))){
				    	return true;
				}		
			}catch(Throwable throwable){
			}
		}
		return false;
	}
	
	
	/**
	 * Mirror of isLeftAlignedView for "right", with the same width checks; exceptions from the
	 * attribute checks are printed.
	 */
	public boolean isRightAlignedView(View view){		
		
		if(getViewCount()==1){
			return false;
		}
		if(!((CustomParagraphView)getParent()).containsImages){
			return false;
		}
		if(!(ObnotiaUtilities.matchNameAttribute(view.getElement().getAttributes(), HTML.Tag.IMG))){
			return false;
		}
		
		float viewPrefSpan=view.getPreferredSpan(View.X_AXIS);
		//consider following line's offset
		try{
			BoxView boxParent=(BoxView)getParent().getParent();
			View nextLineView=ObnotiaUtilities.getNextBoxLayoutView(ObnotiaUtilities.indexOfView(getParent()), (BoxView)boxParent);
			if(viewPrefSpan>=boxParent.getWidth() ){
				return false;
			}
			if(
				((boxParent.getViewCount()-1)>ObnotiaUtilities.indexOfView(getParent()))
					&&
				(boxParent.getWidth()-viewPrefSpan < boxParent.getView(ObnotiaUtilities.indexOfView(getParent())+1).getMinimumSpan(View.X_AXIS) )
			){
				return false;
			}
		
	
			
		}catch(Throwable thr){
		}
		
		if((viewPrefSpan<parentSpan) || (getParent().getViewCount()==1)){
			if(ObnotiaUtilities.isFloatRightView(view, ((HTMLDocument)getElement().getDocument()).getStyleSheet())){
				return true;	
			}
			
			try{
				AttributeSet elementAttributes=view.getElement().getAttributes();
				Object name_attribute=elementAttributes.getAttribute(StyleConstants.NameAttribute);	
				Object align_attribute=elementAttributes.getAttribute(HTML.Attribute.ALIGN);
				boolean isFloat=false;
				if(align_attribute==null && view.getAttributes().getAttribute(CSS.Attribute.FLOAT)!=null){
				    align_attribute=view.getAttributes().getAttribute(CSS.Attribute.FLOAT).toString();
				    isFloat=true;
				}
				if((align_attribute!=null) && (((String)align_attribute).equalsIgnoreCase("right")) && (elementAttributes.containsAttribute(HTML.Attribute.ALIGN, "right")) ){
						return true;
				}else if((align_attribute!=null) && isFloat && (align_attribute.equals("right"))){
				    	return true;
				}		
			}catch(Throwable throwable){
				throwable.printStackTrace();
			}
		}
		return false;
	}
}
