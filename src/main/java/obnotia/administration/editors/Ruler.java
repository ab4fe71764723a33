/*
 * Paints a strip beside an editor with ticks labeled in pixels, centimeters or inches, drawing
 * each tick at its position times the editor pane's zoom whenever that zoom is above 1.
 * setIsMetric and setIsPixel keep the two unit flags opposite and recompute the tick spacing that
 * paintComponent uses. The horizontal ruler also draws four marks whose x positions the editor
 * pushes in through the setters. mousePressed picks the mark under the pointer, mouseDragged moves
 * it and the editor's guide line live, and mouseReleased turns the drag into a change of right
 * margin, indent, list padding or first-line indent. Drag limits come from minDistance, which is
 * recomputed from the caret paragraph's minimum width at each release.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.border.BevelBorder;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

/**
 * A horizontal or vertical ruler in pixels, centimeters or inches.
 * The horizontal ruler also shows the left margin, first line indent,
 * list padding and right margin marks, which can be dragged to change them.
 */

public class Ruler extends JComponent implements ComponentListener, MouseMotionListener, MouseListener {

    /**
     * Screen resolution reported by the default toolkit, used as pixels per inch when working out
     * tick spacing.
     */
    public static final int INCH = Toolkit.getDefaultToolkit().getScreenResolution();

    public static final int PIXEL = Toolkit.getDefaultToolkit().getScreenResolution();

    public static final int HORIZONTAL = 0;

    public static final int VERTICAL = 1;

    /**
     * Thickness of the ruler in pixels; ticks grow inward from the edge at SIZE - 1.
     */
    public static final int SIZE = 20;

    public int orientation;

    public boolean isMetric;

    /**
     * The setters always keep isPixel and isMetric opposite. Both are false, meaning inches, only
     * when the constructor receives pixel as false.
     */
    public boolean isPixel;

    /**
     * Distance in unzoomed pixels between the positions that the paint loop visits.
     */
    private int increment;

    /**
     * Unzoomed pixels per labeled unit; a visited position i is drawn, labeled i / units, only
     * when i is a multiple of units.
     */
    private int units;

    HTMLEditor htmlEditor;

    public Ruler( int orientation, boolean pixel ) {

        this.orientation = orientation;
        isPixel = pixel;
        setIncrementAndUnits();
        setBorder( new BevelBorder( BevelBorder.LOWERED, Color.lightGray, Color.gray ) );

        addMouseMotionListener( this );
        addMouseListener( this );
    }

    public void setIsMetric( boolean isMetric ) {
        this.isMetric = isMetric;
        isPixel = ! isMetric;
        setIncrementAndUnits();
        repaint();
    }

    public void setIsPixel( boolean isPixel ) {
        this.isPixel = isPixel;
        isMetric = ! isPixel;
        setIncrementAndUnits();
        repaint();
    }

    /**
     * At 96 dpi: metric gives units 37 and increment 37, so every visited tick is labeled 1, 2, 3
     * cm; pixel mode gives units 1 and increment 50, labeling 50, 100 and so on; inches give units
     * 96 and increment 48, so 48 is visited but not drawn and 96 is labeled 1.
     */
    private void setIncrementAndUnits() {
        if( isMetric ) {
            units = ( int ) ( ( ( double ) INCH ) / 2.54 );
            increment = units;
        } else if( isPixel ) {
            units = ( int ) ( ( ( double ) INCH ) / ( ( double ) INCH ) );
            increment = 50;
        } else {
            units = INCH;
            increment = units / 2;
        }
    }

    public boolean isMetric() {
        return isMetric;
    }

    public boolean isPixel() {
        return isPixel;
    }

    public int getIncrement() {
        return increment;
    }

    /**
     * The width stays fixed at SIZE, which suits a vertical ruler.
     */
    public void setPreferredHeight( int ph ) {
        setPreferredSize( new Dimension( SIZE, ph ) );
    }

    /**
     * The height stays fixed at SIZE, which suits a horizontal ruler.
     */
    public void setPreferredWidth( int pw ) {
        setPreferredSize( new Dimension( pw, SIZE ) );
    }

    protected void paintComponent( Graphics g ) {

        Rectangle drawHere = g.getClipBounds();

        // When there is no clip, the ruler's bounds are used to decide which ticks to paint.
        if( drawHere == null )
            drawHere = getBounds();
        // Greyish background
        g.setColor( new Color( 220, 220, 220 ) );
        g.fillRect( drawHere.x, drawHere.y, drawHere.width, drawHere.height );

        // Do the ruler labels in a small font that's black.
        g.setFont( new Font( "SansSerif", Font.PLAIN, 9 ) );
        g.setColor( Color.black );

        // Some vars we need.
        int end = 0;
        int start = 0;
        int tickLength = 0;
        String text = null;

        // Use clipping bounds to calculate first and last tick locations. Ticks are drawn at their
        // position times a zoom above 1, so the clip is divided by that zoom first.
        double zoom = 1;
        // The zoom is applied only when the pane's scale is above 1; at 1 or below, ticks stay at
        // their unzoomed positions. The cast assumes the editor's internal pane is a
        // CustomEditorPane.
        if( htmlEditor != null && ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale > 1 )
            zoom = ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale;
        if( orientation == HORIZONTAL ) {
            // The clip is turned into unzoomed ruler positions and rounded outward to the
            // increment. For example, with increment 50, zoom 2 and clip x 300 to 500: start = 150
            // and end = 300, so ticks 150, 200 and 250 are drawn at 300, 400 and 500.
            start = ( ( int ) ( drawHere.x / zoom ) / increment ) * increment;
            end = ( ( ( int ) ( ( drawHere.x + drawHere.width ) / zoom ) / increment ) + 1 ) * increment;
        } else {
            start = ( ( int ) ( drawHere.y / zoom ) / increment ) * increment;
            end = ( ( ( int ) ( ( drawHere.y + drawHere.height ) / zoom ) / increment ) + 1 ) * increment;
        }

        // Make a special case of 0; display the number
        // immediately to the right of the tick.
        int textWidth = 0;
        // The origin label is drawn beside its tick instead of centered on it, where half of it
        // would fall outside the ruler. The unit suffix is " cm" or " in", and pixel mode replaces
        // it with " px". Start then moves to one increment so that 0 is not drawn a second time.
        if( start == 0 ) {
            text = Integer.toString( 0 ) + ( isMetric ? " cm" : " in" );
            if( isPixel )
                text = Integer.toString( 0 ) + " px";
            textWidth = g.getFontMetrics().stringWidth( text );
            tickLength = 5;
            if( orientation == HORIZONTAL ) {
                g.drawLine( 0, SIZE - 1, 0, SIZE - tickLength - 1 );
                g.drawString( text, 2, SIZE - tickLength - 3 );
            } else {
                g.drawLine( SIZE - 1, 0, SIZE - tickLength - 1, 0 );
                g.drawString( text, SIZE - tickLength - textWidth - 1, 10 );
            }
            text = null;
            start = increment;
            tickLength = 0;
        }

        // ticks and labels
        for( int i = start; i < end; i += increment ) {
            if( i % units == 0 ) {
                tickLength = 5;
                text = Integer.toString( i / units );
                textWidth = g.getFontMetrics().stringWidth( text );
            } else {
                tickLength = 3;
                text = null;
                tickLength = 0;
            }
            if( text != null ) {
                textWidth = g.getFontMetrics().stringWidth( text );
            }

            if( tickLength != 0 ) {
                if( orientation == HORIZONTAL ) {
                    // Positions are multiplied by the same zoom that the clip was divided by
                    // above, so the ticks land inside the clip area.
                    int x = i;
                    if( htmlEditor != null )
                        if( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale > 1 )
                            x = ( int ) ( x * ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale );
                    g.drawLine( x, SIZE - 1, x, SIZE - tickLength - 1 );
                    if( text != null ) {
                        g.drawString( text, x - textWidth / 2, SIZE - tickLength - 3 );

                    }
                } else {
                    int x = i;
                    if( htmlEditor != null )
                        if( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale > 1 )
                            x = ( int ) ( x * ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale );
                    // For the vertical ruler the tick runs across the strip at height x, and the
                    // label font is rotated -90 degrees so the text reads from bottom to top.
                    g.drawLine( SIZE - 1, x, SIZE - tickLength - 1, x );
                    Font f = g.getFont();
                    Graphics2D g2d = ( Graphics2D ) g;
                    int degrees = -90;
                    AffineTransform at = AffineTransform.getRotateInstance( Math.toRadians( degrees ) );
                    g2d.setFont( g2d.getFont().deriveFont( at ) );
                    if( text != null ) {
                        // Rotated text runs upward from its baseline point, so starting it half
                        // its width below the tick centers it on the tick.
                        g.drawString( text, SIZE - tickLength - 3, x + textWidth / 2 );
                    }
// Change back for other rendering calls.
                    g.setFont( f );

                }
            }

        }

        // Draw current list padding mark
        if( orientation == HORIZONTAL ) {
            // The list padding mark is a full-height box that spans mark - 15 to mark - 5,
            // entirely left of its position; the hit tests in mouseMoved and mousePressed use a
            // matching span.
            g.setColor( new Color( 150, 150, 150 ) );
            g.fill3DRect( currentListPaddingMark - 15, 0, 10, 16, true );
        }
        // Draw current mark
        if( orientation == HORIZONTAL ) {
            // The left margin mark fills the lower part of the strip from y 11. It is drawn after
            // the padding mark, so it covers the padding mark where the two overlap.
            g.setColor( new Color( 250, 250, 250 ) );
            g.fill3DRect( currentMark - 5, 11, 10, 10, true );
        }

        // Draw current first line mark
        if( orientation == HORIZONTAL ) {
            // The first-line mark uses the top part, y 0 to 9, so it can share an x position with
            // the left mark and still be picked apart by the y tests in mousePressed.
            g.setColor( new Color( 250, 250, 250 ) );
            g.fill3DRect( currentFirstLineMark - 5, 0, 10, 9, true );
        }

        // Draw current right mark
        if( orientation == HORIZONTAL ) {
            g.setColor( new Color( 250, 250, 250 ) );
            g.fill3DRect( currentRightMark - 5, 0, 10, 16, true );
        }
    }

    /**
     * Follows the size of whatever component this listens to. The horizontal ruler first has the
     * editor refresh the mark positions from its document, which requires htmlEditor to be set.
     */
    public void componentResized( ComponentEvent e ) {

        Component source = ( Component ) e.getSource();

        if( orientation == HORIZONTAL ) {
            htmlEditor.updateRulerMargins( ( EditorHTMLDocument ) htmlEditor.getInternalJEditorPane().getDocument() );
            setPreferredWidth( source.getWidth() );
        } else
            setPreferredHeight( source.getHeight() );
    }

    /**
     * startDrag is the x position of the last press; difference is the last drag offset handed to
     * the editor, in unzoomed pixels.
     */
    int startDrag = -1;
    int difference = -1;

    public void componentMoved( ComponentEvent e ) {
    }

    public void componentShown( ComponentEvent e ) {
    }

    public void componentHidden( ComponentEvent e ) {
    }

    /**
     * Moves the grabbed mark and the editor's guide line while the mouse is dragged, ignoring
     * positions outside the limits so the mark stays at its last valid spot. minDistance here is
     * the value from the previous release, and it is 0 before the first release.
     */
    public void mouseDragged( MouseEvent e ) {

        if( htmlEditor != null && isEnabled() && draggingRight ) {
            // Only drag if it doesn't fall below the current left indent/margin
            if( e.getX() >= currentMark + minDistance ) {
                htmlEditor.moveHorizontalRuler( e.getX() );
                setCurrentRightMark( e.getX() );
                repaint();
            }
            return;
        } else if( htmlEditor != null && isEnabled() && draggingLeft ) {
            // Only drag if it doesn't fall below the current right indent/margin
            if( e.getX() <= currentRightMark - minDistance && e.getX() > 0 ) {
                htmlEditor.moveHorizontalRuler( e.getX() );
                setCurrentMark( e.getX() );
                repaint();
            }
        }

        // The guide is placed at x - 10, the middle of the padding box, which is drawn from mark -
        // 15 to mark - 5.
        if( htmlEditor != null && isEnabled() && draggingListPaddingLeft ) {
            // Only drag if it doesn't fall below the current right indent/margin
            if( e.getX() <= currentRightMark - minDistance && e.getX() > 0 ) {
                htmlEditor.moveHorizontalRuler( e.getX() - 10 );
                setCurrentListPaddingMark( e.getX() );
                repaint();
            }
        }

        // The first-line mark is also kept at or right of the left margin mark.
        if( htmlEditor != null && isEnabled() && draggingFirstLineLeft ) {
            // Only drag if it doesn't fall below the current right indent/margin
            if( e.getX() <= currentRightMark - minDistance && e.getX() > 0 && e.getX() >= currentMark ) {
                htmlEditor.moveHorizontalRuler( e.getX() );
                setCurrentFirstLineMark( e.getX() );
                repaint();
            }
        }
    }

    /**
     * Uses the same ±5 pixel zones as mousePressed and checks them in the same order, so the right
     * mark's tooltip wins where zones overlap. Each tooltip text is looked up through the editor's
     * translation.
     */
    public void mouseMoved( MouseEvent e ) {
        if( currentRightMark - 5 < e.getX() && e.getX() < currentRightMark + 5 )
            setToolTipText( htmlEditor.getTranslatedString( "Right Margin" ) );
        else if( currentMark - 5 < e.getX() && e.getX() < currentMark + 5 && e.getY() > getBounds().y + 10 )
            setToolTipText( htmlEditor.getTranslatedString( "Left Margin" ) );
        else if( currentFirstLineMark - 5 < e.getX() && e.getX() < currentFirstLineMark + 5 && e.getY() < getBounds().y + 10 )
            setToolTipText( htmlEditor.getTranslatedString( "First Line Indent" ) );
        else if( currentListPaddingMark - 15 < e.getX() && e.getX() < currentListPaddingMark && e.getY() < getBounds().y + 10 )
            setToolTipText( htmlEditor.getTranslatedString( "List Padding" ) );
        else
            setToolTipText( null );
    }

    public void mouseClicked( MouseEvent e ) {

    }

    /**
     * Records the press position and sets exactly one drag flag, or none if no mark is hit. The
     * checks run in the order right, left, first line, list padding; the left and first-line
     * checks are also split by the pointer's y compared with 10 below getBounds().y.
     */
    public void mousePressed( MouseEvent e ) {
        startDrag = e.getX();

        firstLineDifference = currentFirstLineMark - currentMark;

        if( currentRightMark - 5 < e.getX() && e.getX() < currentRightMark + 5 ) {
            draggingRight = true;
            draggingLeft = false;
            draggingFirstLineLeft = false;
            draggingListPaddingLeft = false;
        } else if( currentMark - 5 < e.getX() && e.getX() < currentMark + 5 && e.getY() > getBounds().y + 10 ) {
            draggingLeft = true;
            draggingRight = false;
            draggingFirstLineLeft = false;
            draggingListPaddingLeft = false;
        } else if( currentFirstLineMark - 5 < e.getX() && e.getX() < currentFirstLineMark + 5 && e.getY() < getBounds().y + 10 ) {
            draggingFirstLineLeft = true;
            draggingRight = false;
            draggingLeft = false;
            draggingListPaddingLeft = false;
        } else if( currentListPaddingMark - 15 < e.getX() && e.getX() < currentListPaddingMark ) {
            draggingListPaddingLeft = true;
            draggingFirstLineLeft = false;
            draggingRight = false;
            draggingLeft = false;
        } else {
            draggingLeft = false;
            draggingRight = false;
            draggingFirstLineLeft = false;
            draggingListPaddingLeft = false;
        }
    }

    /**
     * Recomputes minDistance from the caret's paragraph, then turns the drag into an editor
     * change. The offset is release x minus press x, divided by the zoom when it is above 1; for
     * example, zoom 2 and a drag from 200 to 260 gives 30. A release outside the limit uses the
     * offset to the limit instead. Each branch ends by hiding the editor's guide line.
     */
    public void mouseReleased( MouseEvent e ) {
        updateMinDistance();
        if( htmlEditor != null && isEnabled() && draggingRight ) {
            // Only drag if it doesn't fall below the current left indent/margin
            if( e.getX() >= currentMark + minDistance ) {
                difference = e.getX() - startDrag;

                if( htmlEditor != null )
                    if( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale > 1 )
                        difference = ( int ) ( difference / ( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale ) );
                // The offset is negated because moving the right mark rightward narrows the right
                // margin.
                htmlEditor.increaseRightMargin( -difference );
                htmlEditor.hideHorizontalRuler();
            } else {
                // Offset to just inside the limit: with currentMark 100, minDistance 50 and a
                // press at 400, difference is -249, so the right margin grows by 249.
                difference = currentMark + minDistance - startDrag + 1;

                if( htmlEditor != null )
                    if( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale > 1 )
                        difference = ( int ) ( difference / ( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale ) );
                htmlEditor.increaseRightMargin( -difference );
                htmlEditor.hideHorizontalRuler();
            }
        } else if( htmlEditor != null && isEnabled() && draggingLeft ) {
            // Only drag if it doesn't fall below the current right indent/margin
            if( e.getX() <= currentRightMark - minDistance ) {
                difference = e.getX() - startDrag;

                if( htmlEditor != null )
                    if( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale > 1 )
                        difference = ( int ) ( difference / ( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale ) );
                htmlEditor.increaseIndent( difference );
                htmlEditor.hideHorizontalRuler();
            } else {
                // Offset that stops the mark one pixel short of the right mark's limit.
                difference = currentRightMark - minDistance - startDrag - 1;

                if( htmlEditor != null )
                    if( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale > 1 )
                        difference = ( int ) ( difference / ( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale ) );
                htmlEditor.increaseIndent( difference );
                htmlEditor.hideHorizontalRuler();
            }
        }
        if( htmlEditor != null && isEnabled() && draggingListPaddingLeft ) {
            // Only drag if it doesn't fall below the current right indent/margin
            if( e.getX() <= currentRightMark - minDistance ) {
                difference = e.getX() - startDrag;

                if( htmlEditor != null )
                    if( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale > 1 )
                        difference = ( int ) ( difference / ( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale ) );
                htmlEditor.increasePadding( difference );
                htmlEditor.hideHorizontalRuler();
            } else {
                difference = currentRightMark - minDistance - startDrag - 1;

                if( htmlEditor != null )
                    if( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale > 1 )
                        difference = ( int ) ( difference / ( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale ) );
                htmlEditor.increasePadding( difference );
                htmlEditor.hideHorizontalRuler();
            }
        }
        if( htmlEditor != null && isEnabled() && draggingFirstLineLeft ) {
            // Only drag if it doesn't fall below the current right indent/margin
            if( e.getX() <= currentRightMark - minDistance ) {
                difference = e.getX() - startDrag;

                if( htmlEditor != null )
                    if( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale > 1 )
                        difference = ( int ) ( difference / ( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale ) );
                htmlEditor.increaseFirstLineIndent( difference );
                htmlEditor.hideHorizontalRuler();
            } else {
                difference = currentRightMark - minDistance - startDrag - 1;

                if( htmlEditor != null )
                    if( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale > 1 )
                        difference = ( int ) ( difference / ( ( ( CustomEditorPane ) htmlEditor.getInternalJEditorPane() ).scale ) );
                htmlEditor.increaseFirstLineIndent( difference );
                htmlEditor.hideHorizontalRuler();
            }
        }
    }

    public void mouseEntered( MouseEvent e ) {

    }

    public void mouseExited( MouseEvent e ) {

    }

    /**
     * Mark x positions in ruler pixels; they start at 0, are set by the editor through the setters
     * and change live while a mark is dragged.
     */
    int currentListPaddingMark = 0;
    int currentMark = 0;
    boolean draggingRight = false;
    boolean draggingLeft = false;
    boolean draggingFirstLineLeft = false;
    int currentRightMark = 0;
    int currentFirstLineMark = 0;
    int minDistance = 0;
    int firstLineDifference = 0;

    boolean draggingListPaddingLeft = false;

    public void setCurrentListPaddingMark( int mark ) {
        currentListPaddingMark = mark;
    }


    public void setCurrentMark( int mark ) {
        int diff = currentFirstLineMark - currentMark;
        currentMark = mark;
        setCurrentFirstLineMark( currentMark + diff );
    }

    public void setCurrentFirstLineMark( int mark ) {
        currentFirstLineMark = mark;
    }

    public void setCurrentRightMark( int mark ) {
        currentRightMark = mark;
    }

    /**
     * Takes the parent of the character element at the caret, normally its paragraph, and uses
     * that view's minimum width on the x axis as the narrowest gap allowed between the left and
     * right marks. It needs htmlEditor to be set and its document to be an HTMLDocument.
     */
    public void updateMinDistance() {
        JEditorPane html = htmlEditor.getInternalJEditorPane();
        Element paragraphElem = ( ( HTMLDocument ) html.getDocument() ).getCharacterElement( html.getCaretPosition() );
        View paragraphView = ObnotiaUtilities.getViewForElement( paragraphElem.getParentElement(), html );
        setMinimumDistance( ( int ) ( paragraphView.getMinimumSpan( View.X_AXIS ) ) );
    }

    /**
     * A value set here lasts only until the next mouse release, which recomputes it.
     */
    public void setMinimumDistance( int minDistance ) {
        this.minDistance = minDistance;
    }
}//End class Ruler.
