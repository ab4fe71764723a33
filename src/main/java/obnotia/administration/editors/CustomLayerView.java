/*
 * Shows the element's content in a separate, nested HTML editor placed over the document rather
 * than drawing it as text. On the first paint the editor is created, bordered in red, added to the
 * view's container and given the markup of this view's element. Its position comes from the "left"
 * and "top" attributes and its size from the CSS width and height, each looked up on the element
 * first and then in the style sheet rule for its tag. The editor is kept in a field until the view
 * is detached.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class CustomLayerView extends CustomUnknownTagView
{
  Component c;

  public CustomLayerView(Element elem)
  {
    super(elem);
  }


  /**
   * Gives a fixed 10 on either axis, whatever the size of the nested editor.
   */
  public float getPreferredSpan(int axis)
  {
    return 10;
  }

  /**
   * Draws nothing itself; the nested editor is a child of the container and paints itself, so this
   * only creates it once, on the first paint.
   */
  public void paint(Graphics graphics, Shape shape)
  {
      if (c == null)
          c = createComponent();
  }

  public void setParent(View parent)
  {
      // A view taken out of the tree, as when the document is reloaded, takes its editor along.
      if (parent == null && c != null && c.getParent() != null)
      {
          // Clearing the field lets a later paint build a fresh editor if the view is attached
          // again.
          c.getParent().remove(c);
          c = null;
      }
      super.setParent(parent);
  }

  protected Component createComponent()
  {
      getElement().getAttributes();
      // the layer content is shown in its own editor, with layering disabled
      HTMLEditor editorPane = new HTMLEditor();
      ((CustomHTMLFactory)editorPane.getInternalJEditorPane().getEditorKit().getViewFactory()).layeringDisabled = true;
      editorPane.setBorder(new LineBorder(Color.red, 2));
      getContainer().add(editorPane);
      JRootPane rootPane = SwingUtilities.getRootPane(getContainer());
      rootPane.getLayeredPane();
      // Any value that can't be parsed comes back as 0, so a layer with no usable size gets a
      // zero-sized editor at that point.
      editorPane.setLocation(getAbsoluteX(), getAbsoluteY());
      editorPane.setSize(new Dimension(getAbsoluteWidth(), getAbsoluteHeight()));

      editorPane.setMainMenuVisible(false);
      editorPane.setSourceEditorVisible(false);
      editorPane.setPreviewVisible(false);
      editorPane.setStatusBarVisible(false);
      editorPane.setVisible(true);
      editorPane.setContent(ObnotiaUtilities.dumpDocumentElement(getElement()));

      return editorPane;
  }

    public AttributeSet getAllAttributes()
    {
        // Returns the style sheet's rule for this element's tag, which supplies the values the
        // element's own attributes lack.
        return ((HTMLDocument)getElement().getDocument()).getStyleSheet().getRule((HTML.Tag)getElement().getAttributes().getAttribute(StyleConstants.NameAttribute), getElement());
    }

    int getAbsoluteX()
    {
        try
        {
            // The cast fails for a non-String value; the exception is caught and the method
            // returns 0.
            String left = (String)getElement().getAttributes().getAttribute("left");
            if (left != null)
            {
                return Integer.parseInt(getNumericValue(left));
            }
            return Integer.parseInt(getNumericValue(getAllAttributes().getAttribute("left").toString()));
        }
        catch (Throwable thr)
        {
            return 0;
        }
    }

    String getNumericValue(Object value)
    {
        return getNumericValue(value.toString());
    }

    String getNumericValue(String value)
    {
        // Strips one unit suffix, so "120px" gives "120" and "50%" gives "50", which is then used
        // as pixels; "1.5em" or "12.5px" stay non-integer and their parse fails.
        if (value.endsWith("px") || value.endsWith("pt"))
        {
            value = value.substring(0, value.length() - 2);
        }
        else if (value.endsWith("%"))
        {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    int getAbsoluteWidth()
    {
        try
        {
            Object width = getElement().getAttributes().getAttribute(CSS.Attribute.WIDTH);
            if (width != null)
            {
                return Integer.parseInt(getNumericValue(width));
            }
            return Integer.parseInt(getNumericValue(getAllAttributes().getAttribute(CSS.Attribute.WIDTH).toString()));
        }
        catch (Throwable thr)
        {
            // Width and height failures print a stack trace before returning 0, while the position
            // getters return 0 silently.
            thr.printStackTrace();
            return 0;
        }
    }

    int getAbsoluteHeight()
    {
        try
        {
            Object height = getElement().getAttributes().getAttribute(CSS.Attribute.HEIGHT);
            if (height != null)
            {
                return Integer.parseInt(getNumericValue(height.toString()));
            }
            return Integer.parseInt(getNumericValue(getAllAttributes().getAttribute(CSS.Attribute.HEIGHT).toString()));
        }
        catch (Throwable thr)
        {
            thr.printStackTrace();
            return 0;
        }
    }

    int getAbsoluteY()
    {
        try
        {
            String top = (String)getElement().getAttributes().getAttribute("top");
            if (top != null)
            {
                return Integer.parseInt(getNumericValue(top));
            }
            return Integer.parseInt(getNumericValue(getAllAttributes().getAttribute("top").toString()));
        }
        catch (Throwable thr)
        {
            return 0;
        }
    }

}
