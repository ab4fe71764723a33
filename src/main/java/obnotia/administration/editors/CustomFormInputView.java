/*
 * Renders an HTML form input element as an embedded Swing component inside the editor, adding
 * CSS-driven sizing, padding, visibility and box painting on top of FormView. createComponent
 * builds the widget: a plain button, the superclass widget, or, for elements of class custom_tag,
 * a panel or flat button bound to a tag adapter that is stored back into the element's attributes.
 * setPropertiesFromCSS then copies font, colour, vertical alignment, explicit size and the
 * block-display flag onto that widget. The span methods combine getWidthCSSValue and
 * getHeightCSSValue with cached paddings and margins, and return 0 when the view is reported not
 * visible. getAttributes caches the style sheet's view attributes until changedUpdate sets
 * forceChange and evicts this element from the style sheet's selector caches.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.editors.adapters.CustomTagAdapter;
import obnotia.administration.editors.adapters.GenericTagAdapter;

/**
 * Implements the position, margin and padding queries that CSSLayoutViews asks of a view, mostly
 * by passing this view to ObnotiaUtilities.
 */
public class CustomFormInputView extends FormView implements CSSLayoutViews {
	
	/**
	 * The element's own attributes are checked first; isDefined limits that check to a "position"
	 * key stored on the element itself rather than one resolved from a parent set. The cached
	 * style-sheet view attributes are checked next, and a value equal to "absolute" in either set
	 * is enough.
	 */
	public boolean isAbsolutePositioning()
	{
		if(getElement().getAttributes().getAttribute("position") != null && getElement().getAttributes().isDefined("position")
				&& getElement().getAttributes().getAttribute("position").equals("absolute"))
		{
			return true;
		}
		if(getAttributes().getAttribute("position") != null && getAttributes().getAttribute("position").equals("absolute"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the same two-step lookup as isAbsolutePositioning: the element's locally defined
	 * "position" attribute first, then the style-sheet view attributes, matching the value
	 * "relative".
	 */
	public boolean isRelativePositioning()
	{
		if(getElement().getAttributes().getAttribute("position") != null && getElement().getAttributes().isDefined("position")
				&& getElement().getAttributes().getAttribute("position").equals("relative"))
		{
			return true;
		}
		if(getAttributes().getAttribute("position") != null && getAttributes().getAttribute("position").equals("relative"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * The position and margin getters below all hand this view to ObnotiaUtilities and return its
	 * result unchanged.
	 */
	public int getAbsoluteX()
	{
		return ObnotiaUtilities.getAbsoluteX(this);
	}	
	
	public int getAbsoluteY()
	{
		return ObnotiaUtilities.getAbsoluteY(this);
	}		
	
	public int getLeftMargin() {
			return ObnotiaUtilities.getLeftMargin(this);
	}

	public int getRightMargin() {
		return ObnotiaUtilities.getRightMargin(this);
	}

	/**
	 * getWidthCSSValue and getHeightCSSValue set margin_left_em to true whenever they resolve an
	 * em or rem value.
	 */
	boolean margin_right_em = false;
	boolean margin_left_em = false;
	
	/**
	 * Cached result of getAttributes. paint also compares it against the attributes the current
	 * box painter was built with.
	 */
	AttributeSet				attr;
	/**
	 * Built lazily by paint, and replaced whenever its attribute set no longer equals attr.
	 */
	CustomBoxPainter boxPainter;
		
	

	public int getBottomMargin() {
		return ObnotiaUtilities.getBottomMargin(this);

}

public int getTopMargin() {
	return ObnotiaUtilities.getTopMargin(this);
}
public CustomFormInputView(
			Element	elem
			)
	{
		super(elem);
	}

	
	/**
	 * The first call asks the document's style sheet for this view's resolved attributes, and
	 * later calls reuse them. changedUpdate sets forceChange so the next call resolves them again
	 * and then clears the flag. The cast requires the document to be an EditorHTMLDocument.
	 */
	public AttributeSet getAttributes()
	{
		if(attr == null || forceChange)
		{
			StyleSheet sheet = ((EditorHTMLDocument)getElement().getDocument()).getStyleSheet();
			attr = sheet.getViewAttributes(this);
			
			forceChange = false;
		}
		return attr;

	}

	/**
	 * Any Throwable from FormView's form submission is caught and discarded, so a submit action
	 * does not carry an error into the editor.
	 */
	protected void submitData(
			String	data
			)
	{
		try
		{
			super.submitData(data);
		}
		catch (Throwable thr){}
	}

	/**
	 * Tests this view and then each ancestor up to the root, returning true as soon as any of them
	 * is reported not visible. Ancestors whose attributes are null are passed over.
	 */
	boolean getViewNotVisible()
	{
		if(ObnotiaUtilities.isViewNotVisible(this, getStyleSheet()))
		{
			return true;
		}
		View parent  = getParent();
		while(parent != null)
		{
			if(parent != null && parent.getAttributes() != null && ObnotiaUtilities.isViewNotVisible(parent, getStyleSheet()))
			{
				return true;
			}
			parent = parent.getParent();
		}
		return false;
		
	}
	
	/**
	 * Draws nothing until the component has been created and both its parent container and that
	 * container's parent exist, meaning it is attached to a component hierarchy. Nothing is drawn
	 * either while this view or any ancestor is hidden.
	 */
	public void paint(
			Graphics g,
			Shape		a
			)
	{
		if(visualComponent == null) return;
		Component comp = visualComponent.getParent();
		if(comp == null)
		{
			return;
		}
		if(comp.getParent() == null)
		{
			return;
		}
		if(getViewNotVisible())
		{
			comp = visualComponent.getParent();
			return;
		}
		
			// After changedUpdate forces getAttributes to resolve again, attr is a new set, so the
			// equality test fails and a painter matching the new styles is built.
			if(boxPainter == null || boxPainter.attr.equals(attr) == false)
			{
				boxPainter = new CustomBoxPainter(attr, getStyleSheet(), this);
			}
			
			// The CSS box background is painted before super.paint so the component appears on top
			// of it. The casts require the allocation to be a Rectangle.
			boxPainter.paint(g, ((Rectangle)a).x, ((Rectangle)a).y, ((Rectangle)a).width, ((Rectangle)a).height, this);
		
		super.paint(g, a);
		{
			// The border helper receives a copy, so any changes it makes to the rectangle do not
			// reach the caller's allocation.
			Rectangle rect = new Rectangle((Rectangle)a);
			
			ObnotiaUtilities.paintViewBorder(this, rect, g);
		}
	}

                         
	
	/**
	 * Sizes the component's parent container to the allocation and paints nothing itself. Shapes
	 * that are not Rectangles are reduced to their bounding box first.
	 */
	public void paint_(
			Graphics g,
			Shape		a
			)
	{
		Component	comp;
		
		comp = visualComponent.getParent();
		if ( comp != null ) {
			Rectangle	alloc;
			
			alloc = ( a instanceof Rectangle ) ? (Rectangle) a : a.getBounds();
			comp.setBounds(alloc.x, alloc.y, alloc.width, alloc.height);
		}
	}
	
	/**
	 * Set to true by createComponent for custom_tag elements whose adapter_type is mathml or
	 * script. It switches the span, printing and vertical alignment rules to follow the embedded
	 * component.
	 */
	boolean customComponent = false;
	
	/**
	 * Checks run in a fixed order. A CSS width (X axis) or height (Y axis) from the style sheet
	 * wins, with -1 meaning none is set. Next, 0 is returned if the parent or this view is not
	 * visible. Finally, button, submit and password inputs and custom components report their
	 * preferred span as the maximum; the superclass maximum is still computed for them, but its
	 * value is discarded.
	 */
	public float getMaximumSpan1(
				int		axis
			)
		{
			StyleSheet ss = ((EditorHTMLDocument)getElement().getDocument()).getStyleSheet();
			if(axis == View.X_AXIS)
			{
				float width = ObnotiaUtilities.getStyleSheetCSSWidthForView(ss, this);
				if(width != -1)
				{
					return width;
				}
			}
			if(axis == View.Y_AXIS)
			{
				float height = ObnotiaUtilities.getStyleSheetCSSHeightForView(ss, this);
				if(height != -1)
				{
					return height;
				}
			}
			if(getParent() != null)
			{
				if(ObnotiaUtilities.isViewNotVisible(getParent(), ((HTMLDocument)getElement().getDocument()).getStyleSheet()))
				{
					return 0;
				}
			}
			if(ObnotiaUtilities.isViewNotVisible(this, ((HTMLDocument)getElement().getDocument()).getStyleSheet()))
			{
				return 0;
			}
			AttributeSet attr = getElement().getAttributes();
			String type = (String)attr.getAttribute(HTML.Attribute.TYPE);
			// The type is lower-cased before comparing, so "SUBMIT" matches as well as "submit".
			if(type!=null && (type.toLowerCase().equals("button") || type.toLowerCase().equals("submit") || type.toLowerCase().equals("password")) )
			{
				super.getMaximumSpan(axis);
				return getPreferredSpan(axis);
			}
			if(customComponent)
			{
				super.getMaximumSpan(axis);
				return getPreferredSpan(axis);
			}
			else
			{
			return super.getMaximumSpan(axis);
        }
	}
		
	/**
	 * Follows the same order as getMaximumSpan1. On the X axis, a custom component's minimum
	 * becomes its current preferred pixel width, so the line never squeezes it narrower than that.
	 */
	public float getMinimumSpan1(
			int		axis
			)
	{
		StyleSheet ss = ((EditorHTMLDocument)getElement().getDocument()).getStyleSheet();
		if(axis == View.X_AXIS)
		{
			float width = ObnotiaUtilities.getStyleSheetCSSWidthForView(ss, this);
			if(width != -1)
			{
				return width;
			}
		}
		if(axis == View.Y_AXIS)
		{
			float height = ObnotiaUtilities.getStyleSheetCSSHeightForView(ss, this);
			if(height != -1)
			{
				return height;
			}
		}
		if(getParent() != null)
		{
			if(ObnotiaUtilities.isViewNotVisible(getParent(), ((HTMLDocument)getElement().getDocument()).getStyleSheet()))
			{
				return 0;
			}
		}
		if(ObnotiaUtilities.isViewNotVisible(this, ((HTMLDocument)getElement().getDocument()).getStyleSheet()))
		{
			return 0;
		}
		if(customComponent && customComponent && visualComponent != null && axis==View.X_AXIS)
		{
			return visualComponent.getPreferredSize().width;

		}
		else
		return super.getMinimumSpan(axis);
}

	/**
	 * An explicit CSS width is checked first and returns width plus left and right padding without
	 * margins. For example, width 100 with paddings 4 and 6 gives 110.
	 */
	public float getPreferredSpan(int axis)
	{
		
		if(ObnotiaUtilities.isViewNotVisible(this, getStyleSheet()))
		{
			return 0;
		}
		
		if(axis == View.X_AXIS)
		{
			float span = -1;
			float width = getWidthCSSValue();
			if(width != -1)
			{
				span = width+getLeftPadding()+getRightPadding();
				if(span != -1)
				{
					return span;
				}
			}
		}	
		
		if(axis==View.X_AXIS && displayLikeBlock)
		{
			float span = getWidthCSSValue();
			if(span != -1)
			{
				return span + getLeftPadding()+getRightPadding() + getLeftMargin()+getRightMargin();
			}
			// With no explicit width, a block-displayed input takes the full width of its
			// grandparent BoxView, provided that box has already been laid out to a positive
			// width.
			if(getParent() != null && getParent().getParent() != null && getParent().getParent() instanceof BoxView)
			{
				if( (((BoxView)getParent().getParent()).getWidth()) > 0)
				{
					return ((BoxView)getParent().getParent()).getWidth();
				}
			}
		}
		if(axis==View.Y_AXIS && displayLikeBlock)
		{
			float span = getHeightCSSValue();
			if(span != -1)
			{
				return span + getTopPadding()+getBottomPadding();
			}
		}
		// Default case: the superclass span, plus vertical padding on Y, or plus horizontal
		// padding and both margins on X. For example, 80 from the superclass with paddings 2 and 2
		// and margins 5 and 5 gives 94 on X.
		float preferredSpan =  super.getPreferredSpan(axis);
		if(axis == View.Y_AXIS)
		{
			preferredSpan+=getTopPadding()+getBottomPadding();
		}
		if(axis == View.X_AXIS)
		{
			preferredSpan+=getLeftPadding()+getRightPadding() + getLeftMargin()+getRightMargin();
		}

		if(customComponent)
		{
			// When the host editor is printing, a custom component is measured by the preferred
			// size of its first child, the panel's or button's content, instead of by the layout
			// values above.
			HTMLEditor editor = ObnotiaUtilities.getHostHTMLEditor(this);
			if(editor != null && editor.isPrintingHost())
			{
				if(customComponent && axis==View.X_AXIS && visualComponent != null && ((Container)visualComponent).getComponent(0) != null)
				{
					return ((Container)visualComponent).getComponent(0).getPreferredSize().width;
				}
				if(customComponent && axis==View.Y_AXIS && visualComponent != null && ((Container)visualComponent).getComponent(0) != null)
				{
					return ((Container)visualComponent).getComponent(0).getPreferredSize().height;
				}
			}
		}

		return preferredSpan;
	}
	
	/**
	 * Same order of checks as getMaximumSpan1: style-sheet size first, then 0 when hidden. A
	 * custom component's X span is then its component's preferred width, and any other case falls
	 * back to the superclass.
	 */
	public float getPreferredSpan1(
			int		axis
			)
	{
		StyleSheet ss = ((EditorHTMLDocument)getElement().getDocument()).getStyleSheet();
		if(axis == View.X_AXIS)
		{
			float width = ObnotiaUtilities.getStyleSheetCSSWidthForView(ss, this);
			if(width != -1)
			{
				return width;
			}
		}
		if(axis == View.Y_AXIS)
		{
			float height = ObnotiaUtilities.getStyleSheetCSSHeightForView(ss, this);
			if(height != -1)
			{
				return height;
			}
		}
		if(getParent() != null)
		{
			if(ObnotiaUtilities.isViewNotVisible(getParent(), ((HTMLDocument)getElement().getDocument()).getStyleSheet()))
			{
				return 0;
			}
			
		}
		if(ObnotiaUtilities.isViewNotVisible(this, ((HTMLDocument)getElement().getDocument()).getStyleSheet()))
			{
				return 0;
			}
		if(customComponent && visualComponent != null && axis==View.X_AXIS)
		{
			return visualComponent.getPreferredSize().width;

		}
		else
		return super.getPreferredSpan(axis);
}


	
	/**
	 * Set by changedUpdate and cleared by getAttributes once the attributes have been resolved
	 * again.
	 */
	boolean forceChange = false;
	
	/**
	 * The flag is set before super.changedUpdate, so any getAttributes call made during the
	 * superclass update already resolves fresh attributes. The style sheet keys its three selector
	 * caches by the element's hashCode written as a decimal string, and removing these entries
	 * makes selectors for this element be matched again.
	 */
	public void changedUpdate(
			DocumentEvent	changes,
			Shape			shape,
			ViewFactory		factory
			)
    {
		forceChange = true;
		HashMap elementsToSelectors = ((HTMLEditor.CustomStyleSheet)((EditorHTMLDocument)getDocument()).getStyleSheet()).elementsToSelectors;
		HashMap elementsToSelectorsWithoutClass = ((HTMLEditor.CustomStyleSheet)((EditorHTMLDocument)getDocument()).getStyleSheet()).elementsToSelectorsWithoutClass;
		HashMap elementStrings = ((HTMLEditor.CustomStyleSheet)((EditorHTMLDocument)getDocument()).getStyleSheet()).elementStrings;
		elementStrings.remove(getElement().hashCode()+"");
		elementsToSelectorsWithoutClass.remove(getElement().hashCode()+"");
		elementsToSelectors.remove((getElement().hashCode()+""));
		super.changedUpdate(changes, shape, factory);
    }
	

	/**
	 * The component last built by createComponent. paint, the span methods and getPrintableImage
	 * all read it, and null means none has been created yet.
	 */
	Component	visualComponent;
	
	/**
	 * A type of "button" takes a separate early-return path, so it skips the custom_tag handling
	 * and the margin and border adjustments at the end. Every other type starts from the
	 * superclass widget.
	 */
	protected Component createComponent()
	{
		AttributeSet	attr;
		String				type;
		Component			component;
		Object				model;
		
		attr = getElement().getAttributes();
		type = (String) attr.getAttribute(HTML.Attribute.TYPE );
		model = attr.getAttribute(StyleConstants.ModelAttribute);
		if ( (type != null) && type.toLowerCase().equals("button") )
		{
			String	value;
			
			value = (String) attr.getAttribute(HTML.Attribute.VALUE);
			if ( value == null ) value = "";
			// The maximum size is pinned to the preferred size so a surrounding layout cannot
			// stretch the button. A missing value attribute gives an empty label.
			JButton button = new JButton(value)
			{
				public Dimension getMaximumSize()
				{
					return getPreferredSize();
				}
			};
			// Reuses the ButtonModel stored on the element, if one exists, so the button's state
			// is shared with the document's form model.
			if ( model != null ) button.setModel((ButtonModel) model);
			visualComponent = button;
			
			setPropertiesFromCSS(button);
			if(getViewNotVisible())
			{
				visualComponent.setVisible(false);
			}
			return visualComponent;
		}
		
		component = super.createComponent();
		
        Element elem = getElement();
        String classAttrib = (String)elem.getAttributes().getAttribute(HTML.Attribute.CLASS);
        String valueAttrib = (String)elem.getAttributes().getAttribute(HTML.Attribute.VALUE);
        String adapterType = (String)elem.getAttributes().getAttribute("adapter_type");
        // A mathml custom tag is shown in a transparent panel with a centred FlowLayout and no
        // gaps. The panel takes its vertical alignment from its first child.
        if(classAttrib != null && classAttrib.equals("custom_tag") && adapterType != null && adapterType.equals("mathml"))
        {
        	customComponent = true;
        	Component original_com = component;
   		
            GenericTagAdapter adapter = null;
            
            
            EditorHTMLDocument htdoc = (EditorHTMLDocument)elem.getDocument();
            MutableAttributeSet attribs = (MutableAttributeSet)elem.getAttributes();
            
            try 
            {
		                component = new JPanel()
		                {
		                	public float getAlignmentY()
		                    {
		                    	if(getComponent(0)!=null)
		                        {
		                    		return getComponent(0).getAlignmentY();
		                        }
		                    	return (float)0.8;
		                    }
		                };
		                
		            	((JPanel)component).setOpaque(false);
		            	((JPanel)component).setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		            	
		            	// The first build creates a CustomTagAdapter from the tag string that
		            	// HTMLEditor.statementsDecoding maps the value attribute to, and disables
		            	// it when the host pane is not editable. Later builds for the same element
		            	// find the adapter stored in its attributes and attach it to the new panel
		            	// instead.
		            	if(attribs.getAttribute("custom_tag_adapter") == null)
		                {
		            		adapter= new CustomTagAdapter();
		            		adapter.setCustomTagString((String)HTMLEditor.statementsDecoding.get(((String)attribs.getAttribute(HTML.Attribute.VALUE))));
		                    adapter.setElement(elem);
		                    if(getContainer() != null && getContainer() instanceof JEditorPane && ((JEditorPane)getContainer()).isEditable() == false)
		                    {
		                    	adapter.setEnabled(false);
		                    }
		                    adapter.setVisualRepresentationComponent(component);
		                }
		                else
		                {
		                	adapter = (CustomTagAdapter)attribs.getAttribute("custom_tag_adapter");
		                	adapter.setReusedVisualRepresentationComponent(component);
		                }
            }
            catch(Throwable exc)
            {
            	exc.printStackTrace();
            	if(original_com != null)
            	{
                    ((JButton)original_com).setHorizontalTextPosition(SwingConstants.CENTER);
                    ((JButton)original_com).setVerticalTextPosition(SwingConstants.BOTTOM);
                    ((JButton)original_com).setMargin(new Insets(0, 0, 0, 0));
                    ((JButton)original_com).setBorderPainted(false);
                    ((JButton)original_com).setContentAreaFilled(false);
                    ((JButton)original_com).setBorder(null);
                	adapter = new GenericTagAdapter();
                    adapter.setCustomTagString((String)HTMLEditor.statementsDecoding.get(((String)attribs.getAttribute(HTML.Attribute.VALUE))));
                    adapter.setElement(elem);
                    component = original_com;
                    adapter.setVisualRepresentationComponent(component);
                    ((JButton)component).setText("Unable to load Obnotia EquationEditor");
            	}
            }
            // The adapter is written into the element's attributes between the document's own lock
            // and unlock calls. Errors from this step are printed, and the component is still
            // returned.
            if(adapter != null)
            {
	            try
	            {
	            	htdoc.unlock();
	            	htdoc.lock();
            		attribs.addAttribute("custom_tag_adapter", adapter);
	            		htdoc.unlock();
	            	}
	            	catch(Throwable exc)
	            	{
	            		exc.printStackTrace();
	            	}
            }           
        }
        else if(classAttrib != null && classAttrib.equals("custom_tag") && adapterType != null && adapterType.equals("script"))
        {
        	// A script custom tag keeps the superclass component, cast to JButton, and shows it in
        	// one of three ways chosen by the host editor's script display setting.
        	customComponent = true;
        	Component original_com = component;
   		
            GenericTagAdapter adapter = null;
            
            
            EditorHTMLDocument htdoc = (EditorHTMLDocument)elem.getDocument();
            MutableAttributeSet attribs = (MutableAttributeSet)elem.getAttributes();
            
            if(original_com != null)
            {
            	// 0 = icon, 1 = text area with the script source, 2 = collapsed to zero size
            	int displayType = 0;
            	// Without a host editor the display type stays 0, which shows an icon.
            	HTMLEditor htmlEditor = null;
            	if((htmlEditor = ObnotiaUtilities.getHostHTMLEditor(this)) != null)
            		displayType = htmlEditor.getSpecialScriptDisplay();
                ((JButton)original_com).setHorizontalTextPosition(SwingConstants.CENTER);
                ((JButton)original_com).setVerticalTextPosition(SwingConstants.BOTTOM);
                ((JButton)original_com).setMargin(new Insets(0, 0, 0, 0));
                ((JButton)original_com).setBorderPainted(false);
                ((JButton)original_com).setContentAreaFilled(false);
                ((JButton)original_com).setBorder(null);
                ((JButton)original_com).setMinimumSize(new Dimension(20, 20));
                ((JButton)original_com).setMaximumSize(new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE));
                ((JButton)original_com).setEnabled(false);
                
                // The button is disabled, so in mode 0 Swing draws the disabled icon. A display
                // type other than 0, 1 or 2 leaves the button flat, with no icon or text set here.
                switch(displayType)
                {
                	case 1:
                		JTextArea scriptArea = new JTextArea();
                		// The button is copied into a final local so the anonymous scroll pane can
                		// read its maximum size.
                		final Component par = original_com;
                		JScrollPane scrollPane = new JScrollPane(scriptArea)
                		{
                			// Clips the scroll pane's preferred size to the button's maximum size
                			// on each axis. While that maximum is Integer.MAX_VALUE, as set above,
                			// no clipping takes place.
                			public Dimension getPreferredSize()
                			{
                				Dimension dim = super.getPreferredSize();
                				Dimension parMaxDim = par.getMaximumSize();
                				if(dim.width > parMaxDim.width)
                					dim.width = parMaxDim.width;
                				if(dim.height > parMaxDim.height)
                					dim.height = parMaxDim.height;
                				return new Dimension(dim);
                			}
                		};
                        ((JButton)original_com).add(scrollPane, BorderLayout.CENTER);
                		// The text area shows the decoded script source for this element's value
                		// attribute.
                		scriptArea.setText((String)HTMLEditor.statementsDecoding.get((String)attribs.getAttribute(HTML.Attribute.VALUE)));
                	break;
                	// Mode 2 pins the minimum, preferred and maximum sizes to 0 x 0.
                	// getPrintableImage then returns null for it.
                	case 2:
                		((JButton)original_com).setMinimumSize(new Dimension(0, 0));
                		((JButton)original_com).setPreferredSize(new Dimension(0, 0));
                		((JButton)original_com).setMaximumSize(new Dimension(0, 0));
                	break;
                	case 0:
	                	((JButton)original_com).setIcon(new ImageIcon(getClass().getResource("/obnotia/administration/editors/icons/script.gif")));
	                	((JButton)original_com).setDisabledIcon(new ImageIcon(getClass().getResource("/obnotia/administration/editors/icons/script-colored.gif")));
	                	((JButton)original_com).setIconTextGap(0);
	                    ((JButton)original_com).setText("&lt;script&gt;");
	            	break;
                }
            	// Whatever display mode was chosen, the script element gets a GenericTagAdapter
            	// bound to the button. The adapter is stored the same way as in the mathml branch.
            	adapter = new GenericTagAdapter();
                adapter.setCustomTagString((String)HTMLEditor.statementsDecoding.get(((String)attribs.getAttribute(HTML.Attribute.VALUE))));
                adapter.setElement(elem);
                component = original_com;
                adapter.setVisualRepresentationComponent(component);
            }
            if(adapter != null)
            {
	            try
	            {
	            	htdoc.unlock();
	            	htdoc.lock();
            		attribs.addAttribute("custom_tag_adapter", adapter);
	            		htdoc.unlock();
	            	}
	            	catch(Throwable exc)
	            	{
	            		exc.printStackTrace();
	            	}
            }           
        }
		// Every non-"button" path ends here. CSS properties are applied first, then button margins
		// are zeroed and check-box borders removed, and the component is hidden if this view or
		// any ancestor is not visible.
		setPropertiesFromCSS(component);
		visualComponent = component;
		
		if(visualComponent instanceof AbstractButton)
		{
			((AbstractButton)visualComponent).setMargin(new Insets(0, 0, 0, 0));
			if(visualComponent instanceof JCheckBox)
			{
				((AbstractButton)visualComponent).setBorder(null);
			}
		}
		
		if(getViewNotVisible())
		{
			if( visualComponent != null)
			visualComponent.setVisible(false);
		}
		return component;
	}
	
	/**
	 * Y-axis alignment set by setPropertiesFromCSS: 1 (the default) aligns to the bottom, 0 is
	 * used for top, left or right, and 0.5 for middle.
	 */
	float vAlign = 0;
	
	/**
	 * Custom components use FormView's alignment on the Y axis, which lets the mathml panel's
	 * getAlignmentY take effect.
	 */
	public float getAlignment(int xy)
	{
		switch(xy)
		{
		case View.Y_AXIS:
			if(customComponent)
				return super.getAlignment(xy);
			return vAlign;
		default:
			return super.getAlignment(xy);
		}
	}
	

	
	/**
	 * Any Throwable inside the try is discarded, for example from casting a component that is not
	 * a JComponent. When that happens, the properties set before the failure stay applied.
	 */
	void setPropertiesFromCSS(Component component)
	{
		try
		{
			
			Element elem2 = getElement();
			((EditorHTMLDocument)elem2.getDocument()).getStyleSheet();
			AttributeSet sas = getAttributes();
			
			if(sas != null)
			{
				component.setFont(getStyleSheet().getFont(sas));
				if(getStyleSheet().getForeground(sas) != null)
				{
					component.setForeground(getStyleSheet().getForeground(sas));
				}
				if(getStyleSheet().getBackground(sas) != null)
				{
				}
				// vAlign is reset on each call, so a removed vertical-align style falls back to 1.
				// A value not listed below, such as "baseline", also falls back to 1.
				vAlign = 1;
				Object alignment = sas.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
				if (alignment != null) {
				alignment = alignment.toString();
				if ("top".equals(alignment) ||
				"left".equals(alignment) || "right".equals(alignment))
				{
					vAlign = 0;
				}
				else if ("middle".equals(alignment))
				{
					vAlign = 0.5f;
				}
				}
				
			}
			
			// The component is made transparent so the CSS box background that paint draws beneath
			// it shows through.
			component.setBackground(null);
			((JComponent)component).setOpaque(false);
			
			float width = getWidthCSSValue();
			float height = getHeightCSSValue();
			// Each axis is overridden separately and keeps the other from the current preferred
			// size. For example, width 120 with no height gives a preferred size of 120 by the
			// component's current height.
			if(width>0)
			{
				((JComponent)component).setPreferredSize(new Dimension((int)width, component.getPreferredSize().height));
			}
			if(height>0)
			{
				((JComponent)component).setPreferredSize(new Dimension(component.getPreferredSize().width, (int)height));
			}
		}
		catch(Throwable thr)
		{
		}
		
		// Computed outside the try, so it is set even when applying CSS fails. A block display
		// stops counting as block when the view is absolutely positioned or floated left or right.
		displayLikeBlock = ObnotiaUtilities.isDisplayLikeBlockView(this, getStyleSheet());
		if(displayLikeBlock)
		{
			if(isAbsolutePositioning()) displayLikeBlock = false;
			if(ObnotiaUtilities.isFloatLeftView(this, getStyleSheet()) || ObnotiaUtilities.isFloatRightView(this, getStyleSheet()))
					displayLikeBlock = false;
		}		
	}
	
	public boolean isHiddenField()
	{
		// The type attribute is compared to "hidden" without regard to case.
		if(getElement().getAttributes().getAttribute(HTML.Attribute.TYPE) != null && 
			getElement().getAttributes().getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase("hidden"))
		{
			return true;
		}
		return false;
	}
	

	
	/**
	 * The component is resized to its preferred size before printing. A component collapsed to a
	 * zero width or height has no image to print, so null is returned as for no component.
	 */
	public Image getPrintableImage()
	{
		if(visualComponent == null) return null;
		
		// ARGB keeps transparency in the image, matching the non-opaque component set up in
		// setPropertiesFromCSS.
		int imgMode = BufferedImage.TYPE_INT_ARGB;
		
		visualComponent.setSize(visualComponent.getPreferredSize());
		int imgWidth = visualComponent.getSize().width;
		int imgHeight = visualComponent.getSize().height;
		if(imgWidth <= 0 || imgHeight <= 0) return null;

	                // Create a buffered image for use with Graphics2D
		BufferedImage img = new BufferedImage(imgWidth, imgHeight, imgMode);
	
		Graphics imgGraphics = img.getGraphics();
	    		// Call the component's print method to paint the image
	    		visualComponent.print(imgGraphics);	
	    		return img;
	}


	
	/**
	 * Reads the style sheet through the HTMLDocument cast rather than EditorHTMLDocument, so it
	 * only needs an HTMLDocument.
	 */
	protected StyleSheet getStyleSheet()
	{
		HTMLDocument doc = (HTMLDocument)getDocument();
		return doc.getStyleSheet();
	}

	
	/**
	 * Mirrors getPreferredSpan, with two differences. On the Y axis a block's explicit height is
	 * returned without padding. A non-floated block whose great-grandparent is a
	 * CustomLayoutBoxView takes the span that box allotted to its enclosing paragraph.
	 */
	public float getMaximumSpan(int axis)
	{
		if(ObnotiaUtilities.isViewNotVisible(this, getStyleSheet()))
		{
			return 0;
		}
		
		if(axis == View.X_AXIS)
		{
			float span = -1;
			float width = getWidthCSSValue();
			if(width != -1)
			{
				span = width+getLeftPadding()+getRightPadding();
				if(span != -1)
				{
					return span;
				}
			}
		}
		if(axis==View.X_AXIS && displayLikeBlock)
		{
			float span = getWidthCSSValue();
			if(span != -1)
			{
				return span + getLeftPadding()+getRightPadding()+ getLeftMargin()+getRightMargin();
			}
			if(getParent() != null && getParent().getParent() != null && getParent().getParent() instanceof BoxView)
			{
				if( (((BoxView)getParent().getParent()).getWidth()) > 0)
				{
					return ((BoxView)getParent().getParent()).getWidth();
				}
			}
		}
		if(axis==View.Y_AXIS && displayLikeBlock)
		{
			float span = getHeightCSSValue();
			if(span != -1)
			{
				return span;
			}
		}
		if(axis == View.X_AXIS && displayLikeBlock &&
				ObnotiaUtilities.isFloatLeftView(this, ((EditorHTMLDocument)getElement().getDocument()).getStyleSheet()) == false &&
				ObnotiaUtilities.isFloatRightView(this, ((EditorHTMLDocument)getElement().getDocument()).getStyleSheet()) == false &&
				getParent().getParent().getParent() instanceof CustomLayoutBoxView)
		{
			View parentView = ObnotiaUtilities.getParentParagraph(this);
			if(parentView!=null && parentView.getParent() != null)
				return ((CustomLayoutBoxView)parentView.getParent()).getSpan(View.X_AXIS, ObnotiaUtilities.indexOfView(parentView));
		}
		// Default case: the superclass maximum, with padding added on Y and padding plus margins
		// on X, just as in getPreferredSpan.
		float preferredSpan =  super.getMaximumSpan(axis);
		if(axis == View.Y_AXIS)
		{
			preferredSpan+=getTopPadding()+getBottomPadding();
		}
		if(axis == View.X_AXIS)
		{
			preferredSpan+=getLeftPadding()+getRightPadding()+ getLeftMargin()+getRightMargin();
		}
		return preferredSpan;
	}	
	
	/**
	 * Written by setPropertiesFromCSS, so it stays false until the component has been created.
	 */
	boolean displayLikeBlock = false;
	
	/**
	 * A numeric height from the style sheet wins. If there is none, the raw "height" string is
	 * looked up on the element, then on the view attributes, then under
	 * AlternativeCSSAttribute.HEIGHT on the element and then on the view. That string is used only
	 * when the element defines "height" itself or either set defines the alternative key. Anything
	 * that cannot be resolved gives -1.
	 */
	public float getHeightCSSValue()
	{
		AttributeSet viewAttributes = getAttributes();
		float span = -1;
		if(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), viewAttributes, CSS.Attribute.HEIGHT) != null)
		{
			span = ObnotiaUtilities.getNumberFromCSString( ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), viewAttributes, CSS.Attribute.HEIGHT).toString());
			if(span != -1)
			{
				return span;
			}
		}
		AttributeSet elementAttributes = getElement().getAttributes();
		String emMargin = (String)elementAttributes.getAttribute("height");
		if(emMargin == null)
		{
			emMargin = (String)viewAttributes.getAttribute("height");
		}
		if(emMargin == null)
		{
			emMargin = (String)elementAttributes.getAttribute(AlternativeCSSAttribute.HEIGHT);
		}
		if(emMargin == null)
		{
			emMargin = (String)viewAttributes.getAttribute(AlternativeCSSAttribute.HEIGHT);
		}
		if ((emMargin != null && elementAttributes.isDefined("height")) ||
				 viewAttributes.isDefined(AlternativeCSSAttribute.HEIGHT) || elementAttributes.isDefined(AlternativeCSSAttribute.HEIGHT) == true)
		{
			// The "rem" test is needed because "3rem" also contains "em". For example, "1.5em"
			// with a 12 point view font gives 18.
			if(emMargin!= null && emMargin.indexOf("em") != -1 && emMargin.indexOf("rem") == -1)
			{
		
				float emValue = ObnotiaUtilities.convertEmValue(emMargin);
				if(emValue == -1)
					return span;
				Font font = getStyleSheet().getFont(viewAttributes);
				int result =(int)(font.getSize()*emValue);
				margin_left_em = true;
				return result;

			}
			else if(emMargin!= null && emMargin.indexOf("rem") != -1)
			{
			
					float emValue = ObnotiaUtilities.convertEmValue(emMargin);
					if(emValue == -1 || getContainer() == null)
						return span;
					
					// rem values are measured against the root view's font, so they require the
					// view to sit in a JEditorPane.
					View rootView = ((JEditorPane)getContainer()).getUI().getRootView(((JEditorPane)getContainer()));
					Font font = getStyleSheet().getFont(rootView.getAttributes());
					int result =(int)(font.getSize()*emValue);
					margin_left_em = true;
					return result;
			}
			else if(emMargin != null && emMargin.indexOf("%") != -1)
			{
				try{
					float emValue = 0;
					
					// "50%" parses to 50. The percentage is of the grandparent BoxView's height
					// and applies only when the parent is a BoxView. A parse error is caught and
					// gives -1.
					emValue = Float.parseFloat(emMargin.substring(0, emMargin.indexOf("%")));
					
					if(emValue == -1)
						return span;
					if(getParent() instanceof BoxView)
					{
						int result =(int)(((BoxView)getParent().getParent()).getHeight()*emValue/((float)100));
						
						return result;
					}
					
				}
				catch(Throwable thr){}
			}
		}
		return span;
	}
	
	/**
	 * Follows the same lookup order and em, rem and percent rules as getHeightCSSValue, except
	 * that a "width" key defined on the view attributes also qualifies the raw string.
	 */
	public float getWidthCSSValue()
	{
		float span = -1;
		
		span = ObnotiaUtilities.getStyleSheetCSSWidthForView(getStyleSheet(), this);
		if(span != -1)
		{
			return span;
		}
		AttributeSet elementAttributes = getElement().getAttributes();
		String emMargin = (String)elementAttributes.getAttribute("width");
		AttributeSet viewAttributes = getAttributes();
		if(emMargin == null)
		{
			emMargin = (String)viewAttributes.getAttribute("width");
		}
		if(emMargin == null)
		{
			emMargin = (String)elementAttributes.getAttribute(AlternativeCSSAttribute.WIDTH);
		}
		if(emMargin == null)
		{
			emMargin = (String)viewAttributes.getAttribute(AlternativeCSSAttribute.WIDTH);
		}		
		if ((emMargin != null) & (elementAttributes.isDefined("width") ||
				viewAttributes.isDefined("width") || viewAttributes.isDefined(AlternativeCSSAttribute.WIDTH) || elementAttributes.isDefined(AlternativeCSSAttribute.WIDTH) == true))
		{
			if(emMargin!= null && emMargin.indexOf("em") != -1 && emMargin.indexOf("rem") == -1)
			{
		
				float emValue = ObnotiaUtilities.convertEmValue(emMargin);
				if(emValue == -1)
					return span;
				Font font = getStyleSheet().getFont(getAttributes());
				int result =(int)(font.getSize()*emValue);
				margin_left_em = true;
				return result;

			}
			else if(emMargin!= null && emMargin.indexOf("rem") != -1)
			{
			
					float emValue = ObnotiaUtilities.convertEmValue(emMargin);
					if(emValue == -1 || getContainer() == null)
						return span;
					
					View rootView = ((JEditorPane)getContainer()).getUI().getRootView(((JEditorPane)getContainer()));
					Font font = getStyleSheet().getFont(rootView.getAttributes());
					int result =(int)(font.getSize()*emValue);
					margin_left_em = true;
					return result;
			}
			else if(emMargin != null && emMargin.indexOf("%") != -1)
			{
				try{
					float emValue = 0;
					
					emValue = Float.parseFloat(emMargin.substring(0, emMargin.indexOf("%")));
					
					if(emValue == -1)
						return span;
					if(getParent() instanceof CustomLayoutBoxView)
					{
						// A percentage is taken of the parent's CSS width, minus this view's
						// padding and margins and the parent's padding. For example, a 400 pixel
						// parent at 50% gives 200, and with own paddings 4 and 4 and parent
						// paddings 10 and 10 the result is 172.
						int result =(int)(((CustomLayoutBoxView)getParent()).getWidthCSSValue()*emValue/((float)100))-getLeftPadding()-getRightPadding()-getLeftMargin()-getRightMargin() - 
							(((CustomLayoutBoxView)getParent()).getLeftPadding()) - (((CustomLayoutBoxView)getParent()).getRightPadding());
						
						return result;
					}
					// Inside a CustomParagraphView the percentage is of the paragraph's laid-out
					// width, minus this view's padding and margins, the paragraph's left and right
					// insets and a further 2 pixels.
					if(getParent().getParent() instanceof CustomParagraphView)
					{
						CustomParagraphView par = (CustomParagraphView)getParent().getParent();
						
						int result =
							(int)(par.getWidth()*emValue/((float)100))-
							getLeftPadding()-getRightPadding()-getLeftMargin()-getRightMargin() - par.getLeftInset() - par.getRightInset() - 2;
						
						return result;
					}
					
				}
				catch(Throwable thr){}
			}
		}
		return span;

}

	/**
	 * Gives a good break only when the offered length holds the whole preferred span. The
	 * component is therefore never split and moves to a new line when it does not fit.
	 */
	public int getBreakWeight(int axis, float pos, float len)
	{
		if(len >= getPreferredSpan(axis))
		{
			return GoodBreakWeight;
		}
		return this.BadBreakWeight;
	}

	/**
	 * A weight of 1 on both axes lets box layouts resize this view between its minimum and maximum
	 * spans.
	 */
	public int getResizeWeight(int axis)
	{
		return 1;
	}	
	
	
	/**
	 * Each padding is the ObnotiaUtilities padding plus the cell border size on that side. It is
	 * computed on the first call and then returned from the field. Nothing in this class resets
	 * the lp, rp, tp or bp flags, including changedUpdate, so the value stays as first computed.
	 */
	public int getRightPadding()
	{
		if(rp == false)
		{
			rightPadding = ObnotiaUtilities.getRightPadding(this) + ObnotiaUtilities.getCellRightBorderSize(getAttributes(), getElement());
			rp = true;
		}
		return rightPadding;
	}
	public int getLeftPadding()
	{
		if(lp == false)
		{
			leftPadding = ObnotiaUtilities.getLeftPadding(this) + ObnotiaUtilities.getCellLeftBorderSize(getAttributes(), getElement());
			lp = true;
		}
		return leftPadding;
	}
	public int getTopPadding()
	{
		if(tp == false)
		{
			topPadding = ObnotiaUtilities.getTopPadding(this) + ObnotiaUtilities.getCellTopBorderSize(getAttributes(), getElement());
			tp = true;
		}
		return topPadding;
	}
	public int getBottomPadding()
	{
		if(bp == false)
		{
			bottomPadding = ObnotiaUtilities.getBottomPadding(this) + ObnotiaUtilities.getCellBottomBorderSize(getAttributes(), getElement());
			bp = true;
		}
		return bottomPadding;
	}	
	int rightMargin = 0;
	int leftMargin = 0;
	int topMargin = 0;
	int bottomMargin = 0;
	
	int rightPadding = 0;
	int leftPadding = 0;
	int topPadding = 0;
	int bottomPadding = 0;
	
	/**
	 * In each declaration only the last flag has an initializer; the others start false by Java's
	 * default for fields.
	 */
	boolean lp, tp, rp, bp = false;
	boolean lm, tm, rm, bm = false;
	
	
}
