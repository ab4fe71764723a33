/*
 * Paints the CSS background and box-shadow of a Swing HTML view's box. The constructor reads the
 * background shorthand and background-color from an attribute set into string fields. It turns the
 * chosen color into the public `bg` Color and loads the background image through a static cache
 * keyed by the image declaration. paint then draws any shadows, fills the rounded box with `bg`,
 * and places or tiles the image according to repeat, position and background-size, restoring the
 * graphics clip before it returns. parseBackground fills the newColor, newImage, newRepeat and
 * newPosition fields that the constructor, paint and getBackgroundImage read, so it has to run
 * before them.
 */
package obnotia.administration.editors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * One painter holds the state for one view. `image` and `buffImg` change during paint, because
 * sizing and small-tile pre-rendering replace the icon's image with a buffer.
 */
public class CustomBoxPainter {
  /**
   * Builds `bg` from newColor. rgba() and rgb() strings are split by hand, "transparent" gives
   * null, and any other non-empty string goes to StyleSheet.stringToColor. When no color string
   * was found, the style sheet's background for the attributes is used.
   */
  public CustomBoxPainter(AttributeSet attributes, StyleSheet ss, View view) {
  	this.view = view;
  	this.ss = ss;
  	
  	//Parse the background at first
  	parseBackground(attributes, ss);
  	// Runs after parseBackground, so an explicit background-color replaces any color taken from
  	// the shorthand.
  	parseBackgroundColor(attributes, ss);
  
  	if (!newColor.equals("")) {
  		if (newColor.startsWith("rgba(")) {
  		  // Drops "rgba(" and the last character, which is the closing parenthesis when the string
  		  // came from the shorthand extraction; "rgba(255, 0, 0, 0.5)" gives "255, 0, 0, 0.5".
  		  String colors = newColor.substring(5, newColor.length() - 1); 
  			
  		  // An empty list or one made only of commas leaves `bg` at its current value.
  		  if (!colors.trim().equals("") && !colors.trim().equals(",,,")) {
  	  	  int i = 0;
  	  	  StringTokenizer st = new StringTokenizer(colors, ",");
  	  	  float[] rgb = new float[4];
  	  	  
  	  	  // Only exactly four components build a color. Any other count leaves `bg` unchanged,
  	  	  // which is null for a new painter.
  	  	  if (st.countTokens() == 4) {
  	  	  	while (st.hasMoreTokens()) {
  	  	  		try {
  				      rgb[i] = Float.parseFloat(st.nextToken().trim());
  				      // A component above 1 is read as a 0-255 value and scaled to 0-1, while
  				      // values up to 1 are kept. "255, 128, 0, 0.5" becomes 1.0, about 0.502, 0
  				      // and 0.5.
  				      if (rgb[i] > 1) rgb[i] /= 255;
  	  	  		}
  	  	  		catch (Throwable thr) {
  	  	  			// A component that fails to parse stays 0, and i still advances, so the later
  	  	  			// components keep their slots.
  	  	  			thr.printStackTrace();
  	  	  		}
  	  	  		i++;
  	  	  	}
  	  	  	
  	  	  	try {
  	  	  		// Color's float constructor rejects values outside 0-1, for example a negative
  	  	  		// component. The catch then leaves `bg` unchanged.
  	  	  		bg  = new Color(rgb[0], rgb[1], rgb[2], rgb[3]);
  	  	  	}
  	  	  	catch (Throwable thr) {
  	  	  		thr.printStackTrace();
  	  	  	}
  	  	  }
  		  }
  		}
  		else if (newColor.startsWith("rgb(")) {
    		// Same handling as the rgba branch, with three components and an opaque color.
    		String colors = newColor.substring(4, newColor.length() - 1); 
    			
      	if (!colors.trim().equals("") && !colors.trim().equals(",,,")) {
    		  int i = 0;
    		  StringTokenizer st = new StringTokenizer(colors, ",");
    		  float[] rgb = new float[3];
    		  
    		  // Exactly three components are required; "rgb(10, 20, 30)" scales to about 0.039,
    		  // 0.078 and 0.118.
    		  if (st.countTokens() == 3) {
    		  	while (st.hasMoreTokens()) {
    		  		try {
    		  		  rgb[i] = Float.parseFloat(st.nextToken().trim());
    		  		  if (rgb[i] > 1) rgb[i] /= 255;
    		  		}
    		  		catch (Throwable thr) {
    		  			thr.printStackTrace();
    		  		}
    		  		i++;
    		  	}
    		  	
    		  	try {
    		  	  bg = new Color(rgb[0], rgb[1], rgb[2]);
    		  	}
    		  	catch (Throwable thr) {
    		  		thr.printStackTrace();
    		  	}
    		  }
      	}
  		}
  		else if (newColor.startsWith("transparent")) 
  		  bg = null;
  		else
  		  bg = ss.stringToColor(newColor);
  	}
  	else
  	  bg = ss.getBackground(attributes);
  	  
  	// The image is loaded last, because getBackgroundImage reads `view` and newImage, which are
  	// both set above.
  	getBackgroundImage(attributes);
  	// paint, paint_orig and getBackgroundValue read this field. getBackgroundImage uses its
  	// parameter instead.
  	attr = attributes;
  }
  
  /**
   * Position tokens from the shorthand joined by single spaces, for example "right top".
   */
  String newPosition = "";
	/**
	 * Lower-cased repeat keyword from the shorthand; empty when none was given.
	 */
	String newRepeat = "";
	String newURL = "";
	/**
	 * Color string from the shorthand, or from background-color when that is set; empty means no
	 * color was given.
	 */
	String newColor = "";
	/**
	 * The whole "url(...)" text from the shorthand, including the wrapper. It is used as an image
	 * declaration and as a cache key.
	 */
	String newImage = "";
	/**
	 * Lower-cased "scroll" or "fixed" from the shorthand.
	 */
	String newAttachment = "";
  /**
   * View whose box is painted. Its document, container and element give the style sheet, the
   * hosting component and the tag.
   */
  View view;
  AttributeSet attr;
  StyleSheet ss;
  /**
   * Fill color for the box; null leaves the box unfilled.
   */
  public Color bg;
  /**
   * Current background icon. paint may replace its image with a scaled or pre-tiled buffer, so its
   * size can differ from the loaded file.
   */
  ImageIcon image;
  /**
   * Last sizing or tiling buffer. While it is non-null, the 10x10 pre-tiling in paint is skipped.
   */
  BufferedImage buffImg;
  /**
   * Declaration string the image was last loaded from. paint compares it by reference with
   * getBackgroundValue to decide whether to reload.
   */
  Object cachedBackgroundValue;
  
  /**
   * Parses the background shorthand. With "url(a.png) no-repeat right top #fff", newImage becomes
   * "url(a.png)", newRepeat "no-repeat", newPosition "right top" and newColor "#fff".
   */
  void parseBackground(AttributeSet attr, StyleSheet ss) {
  	newPosition = "";
  	newRepeat = "";
  	newURL = "";
  	newColor = "";
  	newImage = "";
  	newAttachment = "";
  	
  	// The HiddenValue key takes precedence over the CSS background attribute.
  	Object background = attr.getAttribute(HiddenValue.BACKGROUND);
  	if (background == null) background = attr.getAttribute(CSS.Attribute.BACKGROUND);
  
  	if (background != null && background.toString() != null) {
  		//parse the background string
  		StringTokenizer st;
  		String nextToken;
  	  String value = background.toString();
  	  
  	  //Remove '!important' value
  	  value = ObnotiaUtilities.replaceAll(value, "!important", "");
  	  
  	  // With comma-separated layers, only the first layer is kept. A comma inside rgb()/rgba()
  	  // must not cut it, so the cut is made at the first comma after the closing parenthesis.
  	  // "rgb(1, 2, 3) url(a.png), url(b.png)" keeps everything before ", url(b.png)".
  	  if (value.indexOf(",") != -1) {
  	  	int rgbIndex = value.indexOf("rgb(");
  	  	
  	  	if (rgbIndex == -1) rgbIndex = value.indexOf("rgba(");
  	  	
  	  	if (rgbIndex != -1) {
  	  		int rgbEnd = value.indexOf(")", rgbIndex);
  	  		// indexOf searches from the closing parenthesis onward, which skips the commas between
  	  		// the color components.
  	  		int commaIndex = value.indexOf(",", rgbEnd);
  	  		if (commaIndex != -1) value = value.substring(0, commaIndex);
  	  	}
  	  	else {
    	  	int commaIndex = value.indexOf(",");
    	  	if (commaIndex != -1) value = value.substring(0, commaIndex);
        }
  	  }
  	  
  	  //long 'rgb(', i.e 'rgb(121, 23, 2)'
  		if (value.indexOf("rgb(") != -1) {
  			// The color function is cut out whole and removed from the value, so its inner spaces
  			// and commas never reach the space tokenizer below.
  			newColor = value.substring(value.indexOf("rgb("), value.indexOf(")", value.indexOf("rgb(")) + 1);
  			value = ObnotiaUtilities.replaceAll(value, newColor, "");
  		}
  		
  		//long 'rgba(', i.e 'rgba(121, 23, 2, 0.2)'
  		if (value.indexOf("rgba(") != -1) {
  			newColor = value.substring(value.indexOf("rgba("), value.indexOf(")", value.indexOf("rgba(")) + 1);
  			value = ObnotiaUtilities.replaceAll(value, newColor, "");
  		}
  		
  		//long 'url('
  		if (value.indexOf("url(") != -1) {
  		  // Removed for the same reason; a path containing spaces would otherwise split into
  		  // several tokens.
  		  newImage = value.substring(value.indexOf("url("), value.indexOf(")", value.indexOf("url(")) + 1);
  			value = ObnotiaUtilities.replaceAll(value, newImage, "");
  	  }
  		
  		// The remaining words are sorted by kind. Later tokens of the same kind overwrite earlier
  		// ones, except positions, which accumulate.
  		st = new StringTokenizer(value, " ");
  		while (st.hasMoreTokens()) {
  		  nextToken = st.nextToken();
  		  
  		  // A trailing comma left on a word is dropped, so "red," is classified as "red".
  		  if (!nextToken.startsWith("rgb(") && !nextToken.startsWith("rgba(") && nextToken.indexOf(",") != -1) 
  		    nextToken = nextToken.substring(0, nextToken.indexOf(","));
  		  
  		  // The branches are tested in order: url/none, color, repeat keyword, position,
  		  // attachment. A color wins over everything after it, and a word that matches nothing is
  		  // ignored. A token starting with "#" is always taken as a color; other tokens need
  		  // stringToColor to accept them and at least three characters.
  		  if (nextToken.toLowerCase().startsWith("url(") || nextToken.toLowerCase().startsWith("none"))
  			  ; // the image has already been extracted above, 'none' is ignored
  		  else if (nextToken.toLowerCase().startsWith("#") || (ss.stringToColor(nextToken) != null) && nextToken.length() >= 3)
  		    newColor = nextToken;
  		  else if (nextToken.toLowerCase().equals("repeat") || nextToken.toLowerCase().equals("repeat-x") || nextToken.toLowerCase().equals("repeat-y") || nextToken.toLowerCase().equals("no-repeat"))
  			  newRepeat = nextToken.toLowerCase();
  		  else if (nextToken.toLowerCase().equals("top") || nextToken.toLowerCase().equals("center") || nextToken.toLowerCase().equals("right") || nextToken.toLowerCase().equals("left") || nextToken.toLowerCase().equals("bottom") || nextToken.toLowerCase().equals("left") || nextToken.toLowerCase().endsWith("%") || nextToken.toLowerCase().endsWith("px") || nextToken.toLowerCase().endsWith("em") || Character.isDigit(nextToken.charAt(0)))
  		    newPosition = newPosition + " " + nextToken;
  		  else if (nextToken.toLowerCase().equals("scroll") || nextToken.toLowerCase().equals("fixed"))
  		    newAttachment = nextToken.toLowerCase();
  		}
  				
  		// Removes the leading space left by the first concatenation.
  		newPosition = newPosition.trim();
  	}
  }
  
  /**
   * Any background-color attribute overwrites newColor, whatever the shorthand held.
   */
  void parseBackgroundColor(AttributeSet attr, StyleSheet ss) {
  	Object background = attr.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
  	 
  	if (background != null && background.toString() != null) 
  	  newColor = background.toString();
  }  
  
  //Paints the CSS box-shadow of the given view
  public static void paintShadow(Graphics2D g, AttributeSet v_attr, View view, int x, int y, int w, int h, double[] borderRadiuses) {
  	//box-shadow: h-shadow v-shadow blur spread color inset;
    if (v_attr.getAttribute("box-shadow") == null) return;
    
    // The list is split at commas, and the pieces of an rgb()/rgba() color are glued back
    // together. For "2px 2px 4px rgba(0, 0, 0, 0.5)" the pieces are "2px 2px 4px rgba(0", "0", "0"
    // and "0.5)". Joined without spaces, they give four words, and the last word becomes the
    // color. Each finished shadow is painted inside the loop.
    String shadowString = v_attr.getAttribute("box-shadow").toString();
        
    if (shadowString.equalsIgnoreCase("none")) return;
    
    int hshadow = 0;
    int vshadow = 0;
    int blur = 0;
    int spread = 0;
    Color shadowColor = Color.black;
    // Splitting at commas separates multiple shadows, but it also breaks color functions apart;
    // inRGB and cumulativeStr repair that.
    StringTokenizer stAll = new StringTokenizer(shadowString, ",");
    String shadowStringToken;

    String cumulativeStr = "";
    boolean inRGB = false;

    while (stAll.hasMoreTokens()) {
    	shadowStringToken = stAll.nextToken().trim();
    	
    	// A piece that opens a color function starts a new accumulation and waits for the piece
    	// holding ")".
    	if (shadowStringToken.toLowerCase().indexOf("rgb(") != -1 || shadowStringToken.toLowerCase().indexOf("rgba(") != -1) {
      	cumulativeStr = shadowStringToken;
    		inRGB = true;
    		continue;
    	}
    	  
    	// The closing piece completes the shadow string, which is then parsed like any other
    	// shadow.
    	if (inRGB && shadowStringToken.indexOf(")") != -1) {
      	cumulativeStr += "," + shadowStringToken;
   	    inRGB = false;
   		  shadowStringToken = cumulativeStr;
    	}
    	
    	if (inRGB) {
      	cumulativeStr += "," + shadowStringToken;
    		continue;
      }
    	
    	// Whitespace tokens are read by count: 1 gives the horizontal offset, 2 the two offsets, 3
    	// adds blur, 4 adds spread, and 5 adds the color.
    	StringTokenizer st = new StringTokenizer(shadowStringToken);
    
      int tokens = st.countTokens();
      
      if (tokens == 1) 
          hshadow = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken());
      else if (tokens == 2) {
          hshadow = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken());
          vshadow = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken());
      }
      else if (tokens == 3) {
          hshadow = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken());
          vshadow = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken());
          
          String token = st.nextToken();
          blur = (int)ObnotiaUtilities.getNumberFromCSString(token);
          
          // The code treats -1 from getNumberFromCSString as "not a number". A third word such as
          // "red" is therefore read as the color, with no blur.
          if (blur == -1) {
          	blur = 0;
          	shadowColor = ((HTMLDocument)view.getDocument()).getStyleSheet().stringToColor(token);
          }
      }
      else if (tokens == 4) {
          hshadow = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken());
          vshadow = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken());
          blur = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken());
          
          String token = st.nextToken();
          spread = (int)ObnotiaUtilities.getNumberFromCSString(token);
          
          // Likewise, a non-numeric fourth word is taken as the color, with no spread; this is the
          // path the rgba() example above follows.
          if (spread == -1) {
          	spread = 0;
          	shadowColor = ((HTMLDocument)view.getDocument()).getStyleSheet().stringToColor(token);
          }
      }
      else if (tokens == 5) {
          hshadow = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken());
          vshadow = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken());
          blur = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken());
          spread = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken());
          // stringToColor may return null. The shadow is then skipped by the null check below.
          shadowColor = ((HTMLDocument)view.getDocument()).getStyleSheet().stringToColor(st.nextToken());
      }
    
      // The caller's clip is kept so it can be restored after the shadow has narrowed it.
      Shape clip = g.getClip();
      
    	Color focusColor = shadowColor;

        // A color that failed to parse draws nothing for this shadow.
        if (focusColor != null) {
            //focused shape 
            
            //calculate biggest stroke
            int biggestStroke = blur;
            // origShape is the box itself. `shape` is the box moved by the offsets and grown by
            // blur on every side: x=10, w=100, hshadow=5 and blur=4 give x=11 and width 108.
            CustomRoundRectangle origShape = new CustomRoundRectangle(x, y, w, h, borderRadiuses, borderRadiuses);
            CustomRoundRectangle shape = new CustomRoundRectangle(x + hshadow - biggestStroke, y + vshadow - biggestStroke, w + 2 * biggestStroke, h + 2 * biggestStroke, borderRadiuses, borderRadiuses);
            
            Color fillC = new Color(focusColor.getRed(), focusColor.getGreen(), focusColor.getBlue(), focusColor.getAlpha());
            
            Area boxArea = new Area(origShape);
            Area shadowArea = new Area(shape);
            // Removing the box keeps the shadow from painting underneath it, so only the part that
            // shows outside the box is drawn.
            shadowArea.subtract(boxArea);

            Area areaClip = new Area(clip);
            areaClip.intersect(shadowArea);
            // The clip becomes the caller's clip intersected with the shadow ring.
            g.setClip(areaClip);

            CustomRoundRectangle innerRect = new CustomRoundRectangle(x + hshadow + biggestStroke, y + vshadow + biggestStroke, w - 2 * biggestStroke, h - 2 * biggestStroke, borderRadiuses, borderRadiuses);
            // The solid core is the moved box shrunk by blur on every side. With the numbers above
            // it starts at x=19 with width 92.
            CustomRoundRectangle shapeToDraw = new CustomRoundRectangle(x + hshadow + biggestStroke, y + vshadow + biggestStroke, w - 2 * biggestStroke, h - 2 * biggestStroke, borderRadiuses, borderRadiuses);
            int alpha = 0;
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            
            Color c = fillC;
            g.setClip(areaClip);            
            g.setColor(c);
            // The core is filled with the full shadow color before the faded outline.
            g.fill(shapeToDraw);

            // Removing the core from the clip keeps the translucent strokes from darkening it
            // further.
            areaClip.subtract(new Area(shapeToDraw));
            
            g.setClip(areaClip);            
            
            //the outline
            for (int i = 0;i < 3 * biggestStroke;i++) {
                // Over 3*blur passes, the stroke width falls from 4*blur to blur+1 while alpha
                // rises as alpha/(width). With blur=2 and alpha 255, the first pass is 8 wide at
                // 31 and the last is 3 wide at 85. The overlapping strokes build up toward the
                // core. With blur 0 the loop does not run and only the core is filled.
                alpha = focusColor.getAlpha() / (4 * biggestStroke - i);
                c = new Color(focusColor.getRed(), focusColor.getGreen(), focusColor.getBlue(), alpha);
                g.setStroke(new BasicStroke(biggestStroke + 3 * biggestStroke - i, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
                g.setColor(c);
                g.draw(shapeToDraw);
            }

            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }
        
        // Resets the stroke, so later painting on the same Graphics does not inherit the wide
        // shadow stroke.
        g.setStroke(new BasicStroke(1.0f));
        
        // Restores the caller's clip after each shadow.
        if (clip != null) g.setClip(clip);
    }
  }  

  //Helper method to paint background
  public void paint(Graphics g, float x, float y, float w, float h, View v) {
    //save original clip
    Shape origClip = g.getClip();
  	
  	// The references are compared, not the contents. Any change of the declaration object drops
  	// the sized buffers and loads the image again.
  	if (cachedBackgroundValue != getBackgroundValue()) {
  		buffImg = null;
  		image = null;
  		getBackgroundImage(v.getAttributes());
  	}
  	
  	try {
  		//
      //Compute the border radiuses
      //
      int borderRadius = 0, borderBottomLeftRadius = borderRadius, borderTopLeftRadius = borderRadius, borderBottomRightRadius = borderRadius, borderTopRightRadius = borderRadius;
      // The radii and the shadow come from the view passed in. Repeat, position and size come from
      // the stored `attr`.
      AttributeSet v_attr = v.getAttributes();
      
      // The border-radius shorthand follows CSS order: 1 word for all corners, 2 for TL/BR and
      // TR/BL, 3 for TL, TR/BL and BR, and 4 for TL, TR, BR and BL.
      if (v_attr.getAttribute("border-radius") != null) {
        String radiusString = v_attr.getAttribute("border-radius").toString();
      
        StringTokenizer st = new StringTokenizer(radiusString);
        
        int tokens = st.countTokens();
        
        if (tokens == 1) {
        	borderRadius = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken());
          borderBottomLeftRadius = borderRadius;
          borderTopLeftRadius = borderRadius;
          borderBottomRightRadius = borderRadius;
          borderTopRightRadius = borderRadius;
        }
        else if (tokens == 2) {
        	// The first value applies to top-left and bottom-right, and the second, below, to
        	// top-right and bottom-left.
        	borderTopLeftRadius = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken()); //top-left-and-bottom-right
        	borderBottomRightRadius = borderTopLeftRadius;

      	  borderTopRightRadius = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken()); //top-right-and-bottom-left
      	  borderBottomLeftRadius = borderTopRightRadius;
	      }
        else if (tokens == 3) {
        	// With three values, the middle one is shared by top-right and bottom-left.
        	borderTopLeftRadius = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken()); //top-left
        	borderTopRightRadius = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken()); //top-right
        	borderBottomLeftRadius = borderTopRightRadius;
          borderBottomRightRadius = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken()); //bottom-right
        }
        else if (tokens == 4) {
        	borderTopLeftRadius = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken()); //top-left
        	borderTopRightRadius = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken()); //top-right
        	borderBottomRightRadius = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken()); //bottom-right
        	borderBottomLeftRadius = (int)ObnotiaUtilities.getNumberFromCSString(st.nextToken()); //bottom-left
        }
      }
      
      // A per-corner attribute always overrides the shorthand value for that corner.
      if (v_attr.getAttribute("border-top-left-radius") != null) {
      	borderTopLeftRadius = (int)ObnotiaUtilities.getNumberFromCSString(v_attr.getAttribute("border-top-left-radius").toString());
      }
      
      if (v_attr.getAttribute("border-bottom-left-radius") != null) {
      	borderBottomLeftRadius = (int)ObnotiaUtilities.getNumberFromCSString(v_attr.getAttribute("border-bottom-left-radius").toString());
      }
      
      if (v_attr.getAttribute("border-top-right-radius") != null) {
      	borderTopRightRadius = (int)ObnotiaUtilities.getNumberFromCSString(v_attr.getAttribute("border-top-right-radius").toString());
      }
      
      if (v_attr.getAttribute("border-bottom-right-radius") != null) {
      	borderBottomRightRadius = (int)ObnotiaUtilities.getNumberFromCSString(v_attr.getAttribute("border-bottom-right-radius").toString());
      }
      
      // Negative radii, including the -1 a non-numeric value yields, are clamped to 0.
      if (borderTopLeftRadius < 0) borderTopLeftRadius = 0;
      if (borderTopRightRadius < 0) borderTopRightRadius = 0;
      if (borderBottomRightRadius < 0) borderBottomRightRadius = 0;
      if (borderBottomLeftRadius < 0) borderBottomLeftRadius = 0;
      
      // Each radius is limited to the box height, then to its width: 200 on a 300x50 box becomes
      // 50.
      if (h > 0) {
      //make sure custom defined radiuses less then box height
      	if (borderTopLeftRadius > h) borderTopLeftRadius = (int)h;
      	if (borderTopRightRadius > h) borderTopRightRadius = (int)h;
      	if (borderBottomRightRadius > h) borderBottomRightRadius = (int)h;
      	if (borderBottomLeftRadius > h) borderBottomLeftRadius = (int)h;
      }
      
      if (w > 0) {
      //make sure custom defined radiuses less then box width
      	if (borderTopLeftRadius > w) borderTopLeftRadius = (int)w;
      	if (borderTopRightRadius > w) borderTopRightRadius = (int)w;
      	if (borderBottomRightRadius > w) borderBottomRightRadius = (int)w;
      	if (borderBottomLeftRadius > w) borderBottomLeftRadius = (int)w;
      }
      
      // The corners are listed in the order bottom-left, bottom-right, top-right, top-left.
      // paintShadow receives the same array.
      double[] borderRadiuses = new double[] {borderBottomLeftRadius, borderBottomRightRadius, borderTopRightRadius, borderTopLeftRadius};
      
      // Despite its name, newClip is only the rounded fill shape; it is never set as the clip.
      CustomRoundRectangle newClip = new CustomRoundRectangle((int)x, (int)y, (int)w, (int)h, borderRadiuses, borderRadiuses);
    	((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      // The shadow is painted before the fill, so the box covers any shadow edge that crosses it.
      paintShadow((Graphics2D)g, v_attr, v, (int)x, (int)y, (int)w, (int)h, borderRadiuses);
      
      // A null `bg`, from "transparent" or a color that did not parse, leaves the box unfilled, so
      // the shadow and the parent show through.
      if (bg != null) {
        g.setColor(bg);
        ((Graphics2D)g).fill(newClip);
      }
  
  		// With no loaded image, only the shadow and the fill are painted.
  		if (image != null) {   
  		  Rectangle clip = g.getClipRect();
    	
        if (clip != null) {
        	// For the body element, the clip height is raised to the enclosing scroll pane's
        	// height, so the background covers the visible area even when the content is shorter.
        	// This needs the container's grandparent to be a JScrollPane.
        	if (view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
        		if (view.getContainer() != null) {
        			// `h` is raised as well, so the tiling loops below run to the pane's height.
        			int height = ((JScrollPane)view.getContainer().getParent().getParent()).getHeight();
        			if (height > h) h = height;
        		  g.clipRect((int)x, (int)y, (int)w, (int)h);
        		}
        	}
        	else
            g.clipRect((int)x, (int)y, (int)w, (int)h);
        }
    	
      	try {
      	  // These longhand values are the defaults; repeat and position from the shorthand
      	  // override them below.
      	  Object repeat = attr.getAttribute(CSS.Attribute.BACKGROUND_REPEAT);
      	  Object position = attr.getAttribute(CSS.Attribute.BACKGROUND_POSITION);
        	
      	  // When the CSS key gives nothing, a plain string "background-position" key is tried.
      	  if ((position == null || position.toString() == null) && attr.getAttribute("background-position") != null) {
      		  position = attr.getAttribute("background-position");
      	  }
        
        	Object background = attr.getAttribute(HiddenValue.BACKGROUND);
           
        	if (background == null) 
        	  background = attr.getAttribute(CSS.Attribute.BACKGROUND);
          
          //the background shorthand may override repeat and position
          parseBackground(attr, ((EditorHTMLDocument)view.getElement().getDocument()).getStyleSheet());
    
        	// A repeat or position from the shorthand wins over the longhand values read above.
        	if  (!newRepeat.equals("")) repeat = newRepeat;
          if  (!newPosition.equals("")) position = newPosition;
        	
        	// Position ends up as a String, empty when absent. The keyword comparisons below rely
        	// on it being non-null.
        	if (position != null) {
        		position = position.toString();
        		if (position == null) position = "";
        	}
        	else
        	  position = "";
        	
        	// With no repeat given, the image tiles in both directions.
        	if (repeat != null) {
        		repeat = repeat.toString();
        		if (repeat == null) repeat = "repeat";
        	}
        	else
        	  repeat = "repeat";
  
        	// The icon's current size is used, which may already be a scaled or pre-tiled buffer
        	// from an earlier paint.
        	int imageWidth = image.getIconWidth();
        	int imageHeight = image.getIconHeight();
        	
        	float ratio = 1;
        	
        	// The aspect ratio is width over height, and it stays 1 when either side is 0.
        	if (imageWidth != 0 && imageHeight != 0)
        	  ratio = ((float)imageWidth/imageHeight);
        	
        	
        	//Handle 'background-size':
        	String backgroundSize = (String)attr.getAttribute("background-size");
        	// background-size scales the icon. One word keeps the aspect ratio; two words set
        	// width and height independently. An exception in here, such as an unparsable
        	// percentage, is swallowed and leaves the size computed so far.
        	if (backgroundSize != null) {
        		try {
    	        StringTokenizer bsT = new StringTokenizer(backgroundSize);
    	        
    	        int tokenCount = bsT.countTokens();
    	        
    	        // "auto" keeps the icon's current size but still goes through the buffer below.
    	        if (tokenCount == 1) {
    		        String backgroundString = bsT.nextToken();
    		        
    		        if (!backgroundString.equalsIgnoreCase("auto")) {
  		  	        // "cover" keeps the ratio and fills both sides of the box. For example w=300,
  		  	        // h=200 and ratio 2 give 400x200.
  		  	        if (backgroundString.equalsIgnoreCase("cover")) {
  		  	        	//resize image to fill w and h
  		  	        	imageWidth = (int)Math.max(w, h*ratio);
  		  	        	// Using the larger of the two fits means the image overflows one side
  		  	        	// rather than leaving a gap.
  		  	        	imageHeight = (int)Math.max(h, w/ratio);
  		  	        }
  		  	        else if (backgroundString.equalsIgnoreCase("contain")) {
  		  	        	//resize image to fit h when the box is wider in proportion than the image, else w
  		  	        	if (w / h > ratio) {
  		  	        	  //h = 'contain' dimension
  		  	        		imageHeight = (int)h;
  		  	        		// With w=300, h=100 and ratio 2, w/h is 3, so the height becomes 100
  		  	        		// and the width 200.
  		  	        		imageWidth = (int)(imageHeight*ratio);
  		  	        	}
  		  	        	else {
  		  	        		imageWidth = (int)w;
  		  	        	  imageHeight = (int)(imageWidth/ratio);
  		  	        	}
  		  	        }
  		  	        else if (backgroundString.trim().endsWith("%")) {
  		  	        	// A single percentage sizes the width against the box, and the height
  		  	        	// follows the ratio: "50%" of w=300 with ratio 2 gives 150x75.
  		  	        	float percentWidth = Float.parseFloat(backgroundString.substring(0, backgroundString.length() - 1));
  		  	        	
  		  	        	imageWidth = (int)(percentWidth * w / 100);
  		  	        	imageHeight = (int)(imageWidth/ratio);
  		  	        }
  		  	     	else {
  		  	        // A single length sets the width: "120px" with ratio 2 gives 120x60. A word
  		  	        // that is not a number keeps the current size.
  		  	        float numberWidth = ObnotiaUtilities.getNumberFromCSString(backgroundString.trim());
  		  	       	if (numberWidth != -1) {
  		  	       	  imageWidth = (int)numberWidth;
  		  	       	  imageHeight = (int)(imageWidth/ratio);
  		  	       	}
  		  	     	}
    		        }
    		          
    		        // Returning here skips the clip restore at the end of the method, so the
    		        // original clip is restored first.
    		        if (imageHeight <= 0) { g.setClip(origClip); return; }
    		        
    		        if (imageWidth <= 0) { g.setClip(origClip); return; }
    		        
    		        // The image is redrawn at the new size into an ARGB buffer, and the icon's
    		        // image is replaced. Because buffImg is now non-null, the small-tile
    		        // pre-rendering below is skipped.
    		        buffImg = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
    		        buffImg.getGraphics().drawImage(image.getImage(), 0, 0, imageWidth, imageHeight, view.getContainer());
    		        image.setImage(buffImg);
    	        }
    	        else if (tokenCount == 2) {
    	        	// Each side is sized on its own, and percentages refer to the matching box
    	        	// side: "50% 20px" on a 300-wide box gives 150x20. A side whose word is not a
    	        	// number keeps its current size.
    	        	String backgroundWidth = bsT.nextToken();
  		  	      String backgroundHeight = bsT.nextToken();
  		  	      
  		  	      if (backgroundWidth.trim().endsWith("%")) {
  		  	        	float percentWidth = Float.parseFloat(backgroundWidth.substring(0, backgroundWidth.length() - 1));
  		  	        	
  		  	        	imageWidth = (int)(percentWidth * w / 100);
  		  	      }
  		  	     	else {
  		  	        float numberWidth = ObnotiaUtilities.getNumberFromCSString(backgroundWidth.trim());
  		  	       	if (numberWidth != -1)
  		  	       	  imageWidth = (int)numberWidth;
  		  	     	}
  		  	     	
  		  	      if (backgroundHeight.trim().endsWith("%")) {
  		  	        	float percentHeight = Float.parseFloat(backgroundHeight.substring(0, backgroundHeight.length() - 1));
  		  	        	
  		  	        	imageHeight = (int)(percentHeight * h / 100);
  		  	      }
  		  	     	else {
  		  	        float numberHeight = ObnotiaUtilities.getNumberFromCSString(backgroundHeight.trim());
  		  	       	if (numberHeight != -1)
  		  	       	  imageHeight = (int)numberHeight;
  		  	     	} 
  		  	     	
  		  	     	if (imageHeight <= 0) { g.setClip(origClip); return; }
        		        
  		  	     	if (imageWidth <= 0) { g.setClip(origClip); return; }
  		  	     	
  		  	      buffImg = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
  		  	      buffImg.getGraphics().drawImage(image.getImage(), 0, 0, imageWidth, imageHeight, view.getContainer());
  		  	      image.setImage(buffImg);	  	     	
    	        }
        		}
        		catch (Throwable thr) {
        		}
        	}
        	
        	// A size of zero or less, for example from an image that never loaded, restores the
        	// clip and paints nothing.
        	if (imageHeight <= 0 || imageWidth <= 0) {
        		if (clip != null)
                g.setClip(clip.x, clip.y, clip.width, clip.height);
                
                //restore original clip
               	g.setClip(origClip);
            	return;
        	}
        	
        	// Images smaller than 50 pixels on both sides are first tiled 10x10 into one buffer,
        	// so the loop below makes far fewer paintIcon calls.
        	if (repeat.equals("repeat")) {
        	  if (imageWidth < 50 && imageHeight < 50) {
        	  	if (buffImg == null) {
            	  // An 8x8 image becomes an 80x80 tile. The <= bounds draw one more column and
            	  // row, which fall outside the buffer and are clipped.
            	  int multiplier = 10;
            	  
                buffImg = new BufferedImage(multiplier*imageWidth, multiplier*imageHeight, BufferedImage.TYPE_INT_ARGB);
                
                for (int i = 0; i <= multiplier*imageWidth; i+=imageWidth)
                  for (int j = 0; j <= multiplier*imageHeight; j+=imageHeight)
                    image.paintIcon(null, buffImg.getGraphics(), i, j);
              
                // The tiling below now steps by the buffer's size.
                imageWidth = multiplier*imageWidth;
                imageHeight = multiplier*imageHeight;
      
                image.setImage(buffImg);
              }
        	  }
  
        		// The tiling origin starts at the box corner and moves only for a two-word
        		// position. The loop uses it modulo the tile size: x=0, newX=30 and 100px tiles
        		// start at -70, then 30, 130.
        		int newX = (int)x;
          	int newY = (int)y;
          		
          	if (position != null) {
  	        	StringTokenizer st = new StringTokenizer(position.toString());
  	        	
  	        	int tokNumber = st.countTokens();
    	        
    	        // Two-token positions move the tiling origin. A percentage places that fraction of the
    	        // box's free space before the image, so 100% of w=300 with a 50px image puts x at
    	        // 250 and 50% puts it at 125.
    	        if (tokNumber >= 2) {
    	        	String x_ = st.nextToken();
    	        	String y_ = st.nextToken();
    	        	
    	          if (x_.indexOf("%") != -1) {
    	          	x_ = x_.substring(0, x_.indexOf("%"));
    	          	// Integer.parseInt accepts only whole percentages. A value such as 12.5%
    	          	// throws, and the outer catch skips the rest of the image painting.
    	          	int percentX = Integer.parseInt(x_);
    	          	newX = (int)((w - imageWidth) * percentX / 100 + x);
    	          }
    	          else {
    	          	try {
    	          		// A length is an offset from the box corner: "10px" puts the origin at
    	          		// x+10.
    	          		newX = (int)(ObnotiaUtilities.getNumberFromCSString(x_) + x);
    	          	}
    	          	catch (Throwable thr) {
    	          	}
    	          }
    		    		
    		    	if (y_.indexOf("%") != -1) {
    	          	y_ = y_.substring(0, y_.indexOf("%"));
    	          	int percentY = Integer.parseInt(y_);
    	          	newY = (int)((h - imageHeight) * percentY / 100 + y);
    	          }
    	          else {
    	          	try {
    	          		newY = (int)(ObnotiaUtilities.getNumberFromCSString(y_) + y);
    	          	}
    	          	catch (Throwable thr) {
    	          	}
    	          }
    		    	}
    		    }
        		
        	  // Tiles line up with the position origin and start at the last tile edge at or before
        	  // the box's left and top edges, then repeat until they pass its right and bottom edges.
        	  for (int i = (int)x - Math.floorMod((int)x - newX, imageWidth); i < ((int)x+w); i += imageWidth)
              for (int j = (int)y - Math.floorMod((int)y - newY, imageHeight); j < ((int)y+h); j += imageHeight)
                image.paintIcon(null, g, i, j);
        	}
        	else if (repeat.equals("repeat-x")) {
        		// repeat-x draws one row. Its vertical place comes from the keyword list, or else
        		// from the two-word parser below.
        		int offset_y = (int)y;
        		
        		// These are exact matches only, so "bottom" and "center" must appear in one of the
        		// listed forms.
        		if (position.equals("0 100%") || position.equals("bottom center") || position.equals("center bottom") || position.equals("bottom") || position.equals("50% 100%")) 
        			offset_y = (int)y + (int)(h - imageHeight);
        		else if (position.equals("left center") || position.equals("center left") || position.equals("left") || position.equals("0 50%") || position.equals("center center") || position.equals("center") || position.equals("50% 50%"))
          	  offset_y = (int)y + (int)(h / 2 - imageHeight / 2);
          	else { //numeric notation
          		// Unlike the repeat case, this parser also accepts left, right, top and bottom. A
          		// single word such as "top" leaves both values at the box corner.
          		int newX = (int)x;
              int newY = (int)y;
              
              if (position != null) {
  	            StringTokenizer st = new StringTokenizer(position.toString());
    	        
  	            int tokNumber = st.countTokens();
    	        
  	            if (tokNumber >= 2) {
    	        	  String x_ = st.nextToken();
    	        	  String y_ = st.nextToken();
    	        	
    	            if (x_.indexOf("%") != -1) {
    	          	  x_ = x_.substring(0, x_.indexOf("%"));
    	          	  int percentX = Integer.parseInt(x_);
    	          	  newX = (int)((w - imageWidth) * percentX / 100 + x);
    	            }
    	            else {
    	          	  try {
    	          		  // "right" aligns the image's right edge with the box's: x + w -
    	          		  // imageWidth.
    	          		  if (x_.trim().equalsIgnoreCase("left"))
    	          		    newX = (int)x;
    	          		  else if (x_.trim().equalsIgnoreCase("right"))
    	          		    newX = (int)(x + w - imageWidth);
    	          		  else
    	          		    newX = (int)(ObnotiaUtilities.getNumberFromCSString(x_) + x);
    	          	  }
    	          	  catch (Throwable thr) {
    	          	  }
    	            }
    		    		
    		      if (y_.indexOf("%") != -1) {
    	            y_ = y_.substring(0, y_.indexOf("%"));
    	            int percentY = Integer.parseInt(y_);
    	            newY = (int)((h - imageHeight) * percentY / 100 + y);
    	          }
    	          else {
    	          	try {
    	          		if (y_.trim().equalsIgnoreCase("top"))
    	          		  newY = (int)y;
    	          	  else if (y_.trim().equalsIgnoreCase("bottom"))
    	          	    newY = (int)(y + h - imageHeight);
    	          	  else
    	          		  newY = (int)(ObnotiaUtilities.getNumberFromCSString(y_) + y);
    	          	}
    	          	catch (Throwable thr) {
    	          	}
    	          }
    	        }	
    	      }
  		    		
  		      // The x parameter itself is moved, so the row starts at newX and runs until newX +
  		      // w.
  		      offset_y = newY;
  		      x = newX;
          }
  	  
  		    // Tiles step right from x by the image width until they pass the right edge.
  		    for (int i = (int)x; i < ((int)x+w); i += imageWidth)
            image.paintIcon(null, g, i, offset_y);
        }
        else if (repeat.equals("repeat-y")) {
        	// repeat-y mirrors repeat-x: one column whose horizontal place comes from the keywords
        	// or from the parser.
        	int offset_x = (int)x;
          
          // Forms that are not listed reach the parser, which also reads the keywords. "right top"
          // therefore gives x + w - imageWidth there as well.
          if (position.equals("100% 0")) 
      	    offset_x = (int)x + (int)(w - imageWidth);
          else if (position.equals("top center") || position.equals("center top") || position.equals("top") || position.equals("50% 0") || position.equals("center center") || position.equals("center") || position.equals("50% 50%"))
        	  offset_x = (int)x + (int)(w / 2 - imageWidth / 2);
          else if (position.equals("right center") || position.equals("center right") || position.equals("right") || position.equals("100% 50%"))
        	  offset_x = (int)x + (int)(w - imageWidth);
          else { //numeric notation
          	// The same two-word parser as in repeat-x, but here y is moved and the column starts
          	// at newY.
          	int newX = (int)x;
            int newY = (int)y;
              
            if (position != null) {
  	          StringTokenizer st = new StringTokenizer(position.toString());
    	        
  	          int tokNumber = st.countTokens();
    	        
  	          if (tokNumber >= 2) {
    	          String x_ = st.nextToken();
    	          String y_ = st.nextToken();
    	        	
    	          if (x_.indexOf("%") != -1) {
    	            x_ = x_.substring(0, x_.indexOf("%"));
    	            int percentX = Integer.parseInt(x_);
    	            newX = (int)((w - imageWidth) * percentX / 100 + x);
    	          }
    	          else {
    	            try {
    	              if (x_.trim().equalsIgnoreCase("left"))
    	                newX = (int)x;
    	          	  else if (x_.trim().equalsIgnoreCase("right"))
    	          	    newX = (int)(x + w - imageWidth);
    	          	  else
    	          		  newX = (int)(ObnotiaUtilities.getNumberFromCSString(x_) + x);
    	            }
    	            catch (Throwable thr) {
    	            }
    	          }
    		    		
    		      if (y_.indexOf("%") != -1) {
    	            y_ = y_.substring(0, y_.indexOf("%"));
    	            int percentY = Integer.parseInt(y_);
    	            newY = (int)((h - imageHeight) * percentY / 100 + y);
    	          }
    	          else {
    	          	try {
    	          		if (y_.trim().equalsIgnoreCase("top"))
    	          		  newY = (int)y;
    	          	  else if (y_.trim().equalsIgnoreCase("bottom"))
    	          	    newY = (int)(y + h - imageHeight);
    	          	  else
    	          		  newY = (int)(ObnotiaUtilities.getNumberFromCSString(y_) + y);
    	          	}
    	          	catch (Throwable thr) {
    	          	}
    	          }
    		    }
    	    }
    		    		
    		  offset_x = newX;
    		  y = newY;
          }
  	  
  		    // Tiles step down from y until they pass the bottom edge.
  		    for (int j = (int)y; j < ((int)y+h); j += imageHeight)
            image.paintIcon(null, g, offset_x, j);
        }
        else if ((position.equals("top left") || position.equals("left top") || position.equals("0 0") || position.equals("left 0") || position.equals("0 left"))) {
        	// Without repeat, a listed keyword pair places one image. For example, "center" in a
        	// 300-wide box with a 100-wide image draws it at x+100.
        	image.paintIcon(null, g, (int)x, (int)y);
        }
        else if (position.equals("top center") || position.equals("center top") || position.equals("top") || position.equals("50% 0")) {
        	image.paintIcon(null, g, ((int)x + (int)(w/2 - imageWidth/2)), (int)y);
        }
        else if (position.equals("right top") || position.equals("top right") || position.equals("100% 0") || position.equals("right 0") || position.equals("0 right")) {
        	image.paintIcon(null, g, (int)(x+w-imageWidth), (int)y);
        }
        else if (position.equals("left center") || position.equals("center left") || position.equals("left") || position.equals("0 50%")) {
        	image.paintIcon(null, g, (int)x, ((int)y + (int)(h/2 - imageHeight/2)));
        }
        else if (position.equals("right center") || position.equals("center right") || position.equals("right") || position.equals("100% 50%")) {
        	image.paintIcon(null, g, (int)(x+w-imageWidth), ((int)y + (int)(h/2 - imageHeight/2)));
        }
        else if (position.equals("center center") || position.equals("center") || position.equals("50% 50%")) {
        	image.paintIcon(null, g, ((int)x + (int)(w/2 - imageWidth/2)), ((int)y + (int)(h/2 - imageHeight/2)));
        }
        else if (position.equals("bottom center") || position.equals("center bottom") || position.equals("50% 100%") || position.equals("bottom")) {
        	image.paintIcon(null, g, ((int)x + (int)(w/2 - imageWidth/2)), ((int)y + (int)(h - imageHeight)));
        }
        else if (position.equals("bottom left") || position.equals("left bottom") || position.equals("0 100%")) {
        	image.paintIcon(null, g, (int)x, ((int)y + (int)(h - imageHeight)));
        }
        else if (position.equals("bottom right") || position.equals("right bottom") || position.equals("100% 100%")) {
        	image.paintIcon(null, g, (int)x + (int)(w - imageWidth), ((int)y + (int)(h - imageHeight)));
        }
        else {
      	  // Any other position goes through the two-word parser; "10px 20%" with h=200 and a
      	  // 50-high image draws at x+10, y+30.
      	  int newX = (int)x;
          int newY = (int)y;
          
  	      if (position != null) {
  	        StringTokenizer st = new StringTokenizer(position.toString());
    	    
  	        int tokNumber = st.countTokens();
    	        
  	        if (tokNumber >= 2) {
    	        String x_ = st.nextToken();
    	        String y_ = st.nextToken();
    	        	
    	        if (x_.indexOf("%") != -1) {
    	          x_ = x_.substring(0, x_.indexOf("%"));
    	          int percentX = Integer.parseInt(x_);
    	          // Percentages place that fraction of the free space before the image; 100% puts
    	          // it flush with the far edge.
    	          newX = (int)((w - imageWidth) * percentX / 100 + x);
    	        }
    	        else {
    	          try {
    	          	if (x_.trim().equalsIgnoreCase("left"))
    	          		newX = (int)x;
    	            else if (x_.trim().equalsIgnoreCase("right"))
    	            	newX = (int)(x + w - imageWidth);
    	            else
    	    	        newX = (int)(ObnotiaUtilities.getNumberFromCSString(x_) + x);
    	          }
    	          catch (Throwable thr) {
    	          }
    	        }
    		    		
    		    if (y_.indexOf("%") != -1) {
    	          y_ = y_.substring(0, y_.indexOf("%"));
    	          int percentY = Integer.parseInt(y_);
    	          newY = (int)((h - imageHeight) * percentY / 100 + y);
	          }
	          else {
	          	try {
	          	  if (y_.trim().equalsIgnoreCase("top"))
	          	  	newY = (int)y;
	          	  else if (y_.trim().equalsIgnoreCase("bottom"))
	          	    newY = (int)(y + h - imageHeight);
	          	  else
	          	  	newY = (int)(ObnotiaUtilities.getNumberFromCSString(y_) + y);
	          	}
	          	catch (Throwable thr) {
	          	}
	          }
		    }
  	      }
  	      
          // One image is drawn at the computed point. With fewer than two words, that point is the
          // box corner.
          image.paintIcon(null, g, newX, newY);
  	    }
      }
  		catch (Throwable thr) {
  		  // An error while placing the image is printed. The clip rectangle is still restored
  		  // below.
  		  thr.printStackTrace();
  	  }
      
      // Puts back the clip rectangle taken before clipRect narrowed it.
      if (clip != null) g.setClip(clip.x, clip.y, clip.width, clip.height);
    }
    }
    catch (Throwable thr) {
  		// Covers failures in the radius and shadow work as well. Painting ends here, and the clip
  		// is reset below.
  		thr.printStackTrace();
  	} 
  	  	
  	// Runs on every path except the early returns inside the sizing block, which restore it
  	// themselves.
  	g.setClip(origClip);
  }

  /**
   * Paints the same background in a simpler way: a rectangular fill with no radius or shadow,
   * longhand repeat and position only, no background-size, and repeat tiles that start at the box
   * corner. On the size-zero return, it restores only the clip rectangle.
   */
  public void paint_orig(Graphics g, float x, float y, float w, float h, View v) {
  	if (cachedBackgroundValue != getBackgroundValue()) {
  		buffImg = null;
  		image = null;
  		getBackgroundImage(v.getAttributes());
  	}
  	
  	try {
      // fillRect covers the whole box, with square corners.
      if (bg != null) {
        g.setColor(bg);
        g.fillRect((int)x, (int)y, (int)w, (int)h);
      }
  
  		if (image != null) {   
  		  Rectangle clip = g.getClipRect();
    
    	  if (clip != null) {
    		if (view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
    			if (view.getContainer() != null) {
    				int height = ((JScrollPane)view.getContainer().getParent().getParent()).getHeight();
  			  	if (height > h) h = height;
    			  g.clipRect((int)x, (int)y, (int)w, (int)h);
    			}
    		}
  			else
          g.clipRect((int)x, (int)y, (int)w, (int)h);
  			}
      	try {
      	// Only the CSS longhand attributes are read; the shorthand is not parsed again here.
      	Object repeat = attr.getAttribute(CSS.Attribute.BACKGROUND_REPEAT);
      	Object position = attr.getAttribute(CSS.Attribute.BACKGROUND_POSITION);
      	
      	if (position != null) {
      		position = position.toString();
      		if (position == null) position = "";
      	}
      	else
      	  position = "";
      	
      	if (repeat != null) {
      		repeat = repeat.toString();
      		if (repeat == null) repeat = "repeat";
      	}
      	else
      	  repeat = "repeat";
      	  
  	  		int imageWidth = image.getIconWidth();
  	  		int imageHeight = image.getIconHeight();

    		// An image with no size restores the clip rectangle and returns.
    		if (imageHeight <= 0 || imageWidth <= 0) {
    			if (clip != null)
            g.setClip(clip.x, clip.y, clip.width, clip.height);
      	  return;
    		}
    		
      	// The same 10x10 pre-tiling of small images as in paint.
      	if (repeat.equals("repeat")) {
      	  if (imageWidth < 50 && imageHeight < 50) {
      	  	if (buffImg == null) {
        	  int multiplier = 10;
      	  
          	buffImg = new BufferedImage(multiplier*imageWidth, multiplier*imageHeight, BufferedImage.TYPE_INT_ARGB);
      	
            for (int i = 0; i <= multiplier*imageWidth; i+=imageWidth)
              for (int j = 0; j <= multiplier*imageHeight; j+=imageHeight)
              	image.paintIcon(null, buffImg.getGraphics(), i, j);
      
      		  imageWidth = multiplier*imageWidth;
      		  imageHeight = multiplier*imageHeight;
      		
      		  image.setImage(buffImg);
      	  }
      	}
  	  
      	  // Tiling starts at the box corner, whatever the position.
      	  for (int i = (int)x; i < ((int)x+w); i += imageWidth)
            for (int j = (int)y; j < ((int)y+h); j += imageHeight)
              image.paintIcon(null, g, i, j);
      	}
      	else if (repeat.equals("repeat-x")) {
      		int offset_y = (int)y;
      		
      		// Any position containing "bottom" aligns the row to the bottom edge, so "bottom
      		// center" takes this branch before the center list.
      		if (((String)position).indexOf("bottom") != -1 || position.equals("0 100%")) 
      			offset_y = (int)y + (int)(h - imageHeight);
      		else if (position.equals("left center") || position.equals("center left") || position.equals("left") || position.equals("0 50%") || position.equals("bottom center") || position.equals("center bottom") || position.equals("50% 100%") || position.equals("center center") || position.equals("center") || position.equals("50% 50%"))
        	  offset_y = (int)y + (int)(h / 2 - imageHeight / 2);
  	  
  		  for (int i = (int)x; i < ((int)x+w); i += imageWidth)
            image.paintIcon(null, g, i, offset_y);
      	}
      	else if (repeat.equals("repeat-y")) {
      		int offset_x = (int)x;
        
        	// Any position containing "right" aligns the column to the right edge; the other
        	// listed forms center it.
        	if (((String)position).indexOf("right") != -1 || position.equals("100% 0")) 
      		  offset_x = (int)x + (int)(w - imageWidth);
        	else if (position.equals("top center") || position.equals("center top") || position.equals("top") || position.equals("50% 0") || position.equals("right center") || position.equals("center right") || position.equals("right") || position.equals("100% 50%") || position.equals("center center") || position.equals("center") || position.equals("50% 50%"))
        	  offset_x = (int)x + (int)(w / 2 - imageWidth / 2);
  	  
  		  for (int j = (int)y; j < ((int)y+h); j += imageHeight)
            image.paintIcon(null, g, offset_x, j);
      	}
        else if (position.equals("top left") || position.equals("left top") || position.equals("0 0")) {
        	image.paintIcon(null, g, (int)x, (int)y);
        }
        else if (position.equals("top center") || position.equals("center top") || position.equals("top") || position.equals("50% 0")) {
        	image.paintIcon(null, g, (int)x + (int)(w/2 - imageWidth/2), (int)y);
        }
        else if (position.equals("right top") || position.equals("top right") || position.equals("100% 0")) {
        	image.paintIcon(null, g, (int)(x+w-imageWidth), (int)y);
        }
        else if (position.equals("left center") || position.equals("center left") || position.equals("left") || position.equals("0 50%")) {
        	image.paintIcon(null, g, (int)x, (int)y + (int)(h/2 - imageHeight/2));
        }
        else if (position.equals("right center") || position.equals("center right") || position.equals("right") || position.equals("100% 50%")) {
        	image.paintIcon(null, g, (int)(x+w-imageWidth), (int)y + (int)(h/2 - imageHeight/2));
        }
        else if (position.equals("center center") || position.equals("center") || position.equals("50% 50%")) {
        	image.paintIcon(null, g, (int)x + (int)(w/2 - imageWidth/2), (int)y + (int)(h/2 - imageHeight/2));
        }
        else if (position.equals("bottom center") || position.equals("center bottom") || position.equals("50% 100%") || position.equals("bottom")) {
        	image.paintIcon(null, g, (int)x + (int)(w/2 - imageWidth/2), (int)y + (int)(h - imageHeight));
        }
        else if (position.equals("bottom left") || position.equals("left bottom") || position.equals("0 100%")) {
        	image.paintIcon(null, g, (int)x, (int)y + (int)(h - imageHeight));
        }
        else if (position.equals("bottom right") || position.equals("right bottom") || position.equals("100% 100%")) {
        	image.paintIcon(null, g, (int)x + (int)(w - imageWidth), (int)y + (int)(h - imageHeight));
        }
        else {
        	int newX = (int)x;
          int newY = (int)y;
          
  	      if (position != null) {
  	        StringTokenizer st = new StringTokenizer(position.toString());
    	    
  	        int tokNumber = st.countTokens();
    	        
  	        // Exactly two words are required here; paint accepts two or more.
  	        if (tokNumber == 2) {
    	        String x_ = st.nextToken();
    	        String y_ = st.nextToken();
    	        	
    	        if (x_.indexOf("%") != -1) {
    	          x_ = x_.substring(0, x_.indexOf("%"));
    	          int percentX = Integer.parseInt(x_);
    	          newX = (int)((w - imageWidth) * percentX / 100 + x);
    	        }
    	        else {
    	          try {
    	    	      newX = (int)(ObnotiaUtilities.getNumberFromCSString(x_) + x);
    	          }
    	          catch (Throwable thr) {
    	          }
    	        }
    		    		
    		    if (y_.indexOf("%") != -1) {
    	          y_ = y_.substring(0, y_.indexOf("%"));
    	          int percentY = Integer.parseInt(y_);
    	          newY = (int)((h - imageHeight) * percentY / 100 + y);
    	        }
    	        else {
    	          try {
    	  	        newY = (int)(ObnotiaUtilities.getNumberFromCSString(y_) + y);
    	          }
    	          catch (Throwable thr) {
    	          }
    	        }
    		    }
  	      }
  	      
          image.paintIcon(null, g, newX, newY);
  	    }
      }
  		catch (Throwable thr) {
  		  thr.printStackTrace();
  	  }
      
      if (clip != null) g.setClip(clip.x, clip.y, clip.width, clip.height);
    }
    }
    catch (Throwable thr) {
  		thr.printStackTrace();
  	}
  }
  
  /**
   * Returns the declaration the image would come from: background-image, then the alternative
   * attribute, then the HTML background attribute. A url() from the shorthand replaces all three.
   * paint compares the result by reference with cachedBackgroundValue.
   */
  Object getBackgroundValue() {
  	Object value = attr.getAttribute(CSS.Attribute.BACKGROUND_IMAGE);
	  
  	if (value == null)
      value = attr.getAttribute(AlternativeCSSAttribute.BACKGROUND_IMAGE);
	    				
	  if (value == null)
      value = attr.getAttribute(HTML.Attribute.BACKGROUND);
  
    try {
    	// The shorthand url wins even when a longhand image is set.
    	if (!newImage.equals("")) value = newImage;
    }
    catch (Throwable thr) {
    }
    	
  	return value;
  }
  
  ImageIcon getBackgroundImage(AttributeSet attr) {
  	//This would load background-image for block view only and for the last appended fragment of inline view
  	//It's to fix duplicated drawing of background-images
  	if (view instanceof CustomInlineView) {
  		// An inline element split across lines has several views. Only a fragment ending at the
  		// element's end, or one past it, loads the image; the others paint only the color.
  		if ((view.getEndOffset() != view.getElement().getEndOffset()) && (view.getEndOffset() != view.getElement().getEndOffset() + 1))
  		  return null;
  	}
  	
  	try {
  		// When the hosting editor is set not to load document images, no image is loaded. A
  		// failure while finding the editor is ignored, and loading goes on.
  		HTMLEditor htmlEditor = ObnotiaUtilities.getHostHTMLEditor(view);
  	  		
  		if (htmlEditor != null && htmlEditor.isDontLoadDocumentImages())
  		  return null;
  	}
  	catch (Throwable thr) {
  	}
  	
	  // isDefined checks only the attributes set on this element itself, not those resolved
	  // through parents. An inherited image declaration alone therefore loads nothing. "none" also
	  // loads nothing.
	  Object value = attr.getAttribute(CSS.Attribute.BACKGROUND_IMAGE);
	  
  	if (value == null) {
      value = attr.getAttribute(AlternativeCSSAttribute.BACKGROUND_IMAGE);
      // The alternative attribute is used only when the CSS background-image key is absent.
      if (value != null && value.toString() != null && !value.toString().equals("none") && attr.isDefined(AlternativeCSSAttribute.BACKGROUND_IMAGE))
        return getBackgroundImage(value.toString());
    }
    
	  if (value == null)
      value = attr.getAttribute(HTML.Attribute.BACKGROUND);
  
    // After the attribute lookups, the url() from the shorthand is the last source.
    if (value != null && value.toString() != null && !value.toString().equals("none") && (attr.isDefined(CSS.Attribute.BACKGROUND_IMAGE) || attr.isDefined(HTML.Attribute.BACKGROUND)))
	  	return getBackgroundImage(value.toString());
    else if (!newImage.equals(""))
			return getBackgroundImage(newImage);
      
    return null;
  }
  
  /**
   * Shared by all painters and keyed by the declaration text, for example "url(a.png)". Hashtable
   * methods are synchronized.
   */
  static Hashtable imageCache = new Hashtable();
  
  ImageIcon getBackgroundImage(String value) {
  	String keyValue = value;
  	
  	// A cache hit returns a new icon wrapping the cached image, so sizing and tiling in paint,
  	// which replace the icon's image, leave the entry as it is for its other users.
  	if (imageCache.get(keyValue) != null) {
  		image = new ImageIcon(((ImageIcon)imageCache.get(keyValue)).getImage());  	
  		return image;
  	}
  	
  	// Values starting with "none" load nothing.
  	if (value != null && !value.startsWith("none")) {
  	  // Set only here, after a cache miss. paint's reference check against getBackgroundValue
  	  // depends on it.
  	  cachedBackgroundValue = value;
  	  
      // An icon that is already loaded is kept; paint sets `image` to null before it asks for a
      // reload.
      if (image == null) {
      	try {
    		  // Turns the declaration into a URL string, then filters the result below.
    		  String convertedString = ObnotiaUtilities.convertStyleDeclarationToURL(value.toString());
    		
    		  // Inline data: images are skipped, so the box is painted without one.
    		  if (convertedString.startsWith("data:")) 
    		    //just ignore all data:-image
    		    return null;
    		
    		  // A result that still holds both parentheses is rejected instead of being resolved.
    		  if ((convertedString.toString().indexOf("(") != -1) && (convertedString.toString().indexOf(")") != -1))
    			  return null;
    		  	
    		  // Relative paths resolve against the style sheet's base; a malformed result throws
    		  // and is caught below.
    		  URL url = new URL(ss.getBase(), convertedString);
    		  		  		
    	    // ImageIcon built from a URL waits for the image to load before it returns.
    	    if (url != null) image = new ImageIcon(url);
    	    
    	    if (image != null && keyValue != null && !imageCache.contains(keyValue)) {
  	    	}
      	}
      	catch (Throwable thr) {
      		// Any failure leaves nothing cached and returns null, so only the color is painted.
      		return null;
      	}
      }
      
      // The cache gets a separate icon wrapping the same image. Later setImage calls on this
      // painter's icon then do not reach the cached entry.
      if (image != null && keyValue != null && !imageCache.contains(keyValue)) {
	    	//Store it in the cache
	    	imageCache.put(keyValue, new ImageIcon(image.getImage()));
	    }
      
      return image;
  	}
  	
  	return null;
  }
  
  /**
   * ImageObserver that, on an update whose flags lack ALLBITS, wraps the image in a new icon and
   * asks the view to lay out again. Returning false tells the image producer that no more updates
   * are wanted.
   */
  private class CImageHandler implements ImageObserver {
    public boolean imageUpdate(Image img, int flags,
                               int x, int y, int newWidth, int newHeight) {
      System.out.println("loading!!!");
      //is this image still loading?
      if( (flags & ALLBITS) == 0 ) {
        // Replaces the painter's icon with the image the update reports.
        image = new ImageIcon(img);
        System.out.println("finished!!!");
        safePreferenceChanged();

        // false ends the updates for this image; the else branch returns true to keep receiving
        // them.
        return false;
      } else {
        return true;
      }
    }
  }
  
  /**
   * Asks the view to recompute its preferred size on both axes, with a null child meaning the view
   * itself.
   */
  private void safePreferenceChanged() {
    // Swing views are changed on the event dispatch thread. The call runs directly there and is
    // queued with invokeLater from any other thread.
    if(SwingUtilities.isEventDispatchThread()) {
      view.preferenceChanged(null, true, true);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          view.preferenceChanged(null, true, true);
        }
      });
    }
  }
}
