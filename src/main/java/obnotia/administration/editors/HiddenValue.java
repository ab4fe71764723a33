/*
 * Holds a fixed set of shared constants, each an AlternativeCSSAttribute keyed by a CSS property
 * name: padding and margin for all four sides, text-indent and background.
 */
package obnotia.administration.editors;

class HiddenValue extends AlternativeCSSAttribute {

  /**
   * Public, so callers can create instances for keys beyond the constants below; the key is handed
   * unchanged to the superclass.
   */
  public HiddenValue(String key) {

    super(key);

  }
  
  public static final HiddenValue PADDING_LEFT = new HiddenValue("padding-left");
  public static final HiddenValue PADDING_RIGHT = new HiddenValue("padding-right");
  public static final HiddenValue PADDING_TOP = new HiddenValue("padding-top");
  public static final HiddenValue PADDING_BOTTOM = new HiddenValue("padding-bottom");
  public static final HiddenValue MARGIN_LEFT = new HiddenValue("margin-left");
  public static final HiddenValue MARGIN_RIGHT = new HiddenValue("margin-right");
  public static final HiddenValue MARGIN_TOP = new HiddenValue("margin-top");
  public static final HiddenValue MARGIN_BOTTOM = new HiddenValue("margin-bottom");
  public static final HiddenValue TEXT_INDENT = new HiddenValue("text-indent");
  public static final HiddenValue BACKGROUND = new HiddenValue("background");  

}
