/*
 * Lays out and draws glyph runs with fractional, unscaled metrics. getPositions is the core: it
 * builds an array of character boundary offsets for a text range, measuring tab-free runs as glyph
 * vectors and placing each tab at the expander's next stop. getSpan, paint, modelToView,
 * viewToModel and getBoundedPosition all read that array, so widths, caret places, hit tests and
 * line breaks agree. The only shared state is the FontRenderContext, which setGraphics replaces.
 */
package obnotia.administration.editors;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;

import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;

/**
 * Glyph painter with fractional font metrics, used when the editor is zoomed or printing: text
 * is measured in unscaled, fractional units, so that its width does not depend on the screen
 * scale, and drawn glyph by glyph where it was measured. Tabs go to the tab expander's stops.
 */
public class CustomGlyphPainter extends GlyphView.GlyphPainter {

    /**
     * Default context: identity transform, antialiased, fractional metrics; used until setGraphics
     * is called.
     */
    FontRenderContext frc = new FontRenderContext(null, true, true);

    public CustomGlyphPainter() {
    }

    /**
     * Takes the text antialiasing of the given graphics; metrics stay fractional and unscaled.
     */
    public void setGraphics(Graphics2D g) {
        Object aa = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        // A graphics without a text antialiasing hint still gets antialiasing on.
        frc = new FontRenderContext(null, aa == null ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : aa,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    LineMetrics getLineMetrics(GlyphView v) {
        // Line metrics of a fixed sample string under the current context; height, ascent and
        // descent all come from here.
        return v.getFont().getLineMetrics("Xg", frc);
    }

    public float getHeight(GlyphView v) {
        return getLineMetrics(v).getHeight();
    }

    public float getAscent(GlyphView v) {
        return getLineMetrics(v).getAscent();
    }

    public float getDescent(GlyphView v) {
        return getLineMetrics(v).getDescent();
    }

    /**
     * The x of each character boundary of p0..p1 relative to x, which is where p0 lies: entry i
     * is the start of character p0+i, the last entry the end of the text.
     */
    float[] getPositions(GlyphView v, int p0, int p1, TabExpander e, float x) {
        Segment s = v.getText(p0, p1);
        char[] text = new char[s.count];
        System.arraycopy(s.array, s.offset, text, 0, s.count);
        Font font = v.getFont();
        float[] pos = new float[text.length + 1];
        int runStart = 0;
        // Running one step past the end flushes the last run. Example "ab\tc": i=2 measures "ab"
        // into pos[1..2], sets pos[3] to the tab stop, then i=4 measures "c" from pos[3].
        for (int i = 0; i <= text.length; i++) {
            if (i == text.length || text[i] == '\t') {
                if (i > runStart) {
                    measureRun(font, text, runStart, i, pos);
                }
                if (i < text.length) {
                    // Without an expander a tab is twice the font size wide; Math.max keeps a stop
                    // behind the text from moving backwards.
                    float tabEnd = (e != null) ? e.nextTabStop(x + pos[i], p0 + i) - x : pos[i] + font.getSize2D() * 2;
                    pos[i + 1] = Math.max(pos[i], tabEnd);
                    runStart = i + 1;
                }
            }
        }
        return pos;
    }

    void measureRun(Font font, char[] text, int start, int end, float[] pos) {
        GlyphVector gv = font.createGlyphVector(frc, new String(text, start, end - start));
        // When glyphs match characters one to one, glyph origins give the boundaries; otherwise
        // each prefix is measured with getStringBounds.
        if (gv.getNumGlyphs() == end - start) {
            for (int i = start + 1; i <= end; i++) {
                pos[i] = pos[start] + (float) gv.getGlyphPosition(i - start).getX();
            }
        } else {
            for (int i = start + 1; i <= end; i++) {
                pos[i] = pos[start] + (float) font.getStringBounds(text, start, i, frc).getWidth();
            }
        }
    }

    public float getSpan(GlyphView v, int p0, int p1, TabExpander e, float x) {
        float[] pos = getPositions(v, p0, p1, e, x);
        return pos[pos.length - 1];
    }

    public void paint(GlyphView v, Graphics g, Shape a, int p0, int p1) {
        Graphics2D g2 = (Graphics2D) g;
        Rectangle alloc = a.getBounds();
        int start = v.getStartOffset();
        TabExpander e = v.getTabExpander();
        // Positions are measured from the view's start, not p0, so a partial repaint puts glyphs
        // where the full layout measured them.
        float[] pos = getPositions(v, start, p1, e, alloc.x);
        Segment s = v.getText(start, p1);
        Font font = v.getFont();
        // Baseline is the allocation top plus the ascent.
        float y = alloc.y + getAscent(v);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2.setFont(font);
        int runStart = p0 - start;
        int n = p1 - start;
        for (int i = runStart; i <= n; i++) {
            // Indices are relative to the view start; tabs are skipped, and each run between them
            // is drawn at its measured x.
            if (i == n || s.array[s.offset + i] == '\t') {
                if (i > runStart) {
                    String run = new String(s.array, s.offset + runStart, i - runStart);
                    g2.drawGlyphVector(font.createGlyphVector(frc, run), alloc.x + pos[runStart], y);
                }
                runStart = i + 1;
            }
        }
    }

    public Shape modelToView(GlyphView v, int pos, Position.Bias bias, Shape a) throws BadLocationException {
        Rectangle alloc = a.getBounds();
        int p0 = v.getStartOffset();
        int p1 = v.getEndOffset();
        int height = (int) Math.ceil(getHeight(v));
        // The end offset maps to a zero-width caret at the right edge of the allocation.
        if (pos == p1) {
            return new Rectangle(alloc.x + alloc.width, alloc.y, 0, height);
        }
        if (pos >= p0 && pos < p1) {
            float span = getSpan(v, p0, pos, v.getTabExpander(), alloc.x);
            return new Rectangle(alloc.x + Math.round(span), alloc.y, 0, height);
        }
        // Offsets outside the view's range cannot be mapped.
        throw new BadLocationException("modelToView - can't convert", p1);
    }

    public int viewToModel(GlyphView v, float x, float y, Shape a, Position.Bias[] biasReturn) {
        Rectangle alloc = a.getBounds();
        int p0 = v.getStartOffset();
        int p1 = v.getEndOffset();
        float[] pos = getPositions(v, p0, p1, v.getTabExpander(), alloc.x);
        float dx = x - alloc.x;
        biasReturn[0] = Position.Bias.Forward;
        for (int i = 0; i < pos.length - 1; i++) {
            if (dx < pos[i + 1]) {
                // Picks the nearer boundary: with pos[i]=10, pos[i+1]=20, dx=14 gives i, dx=16
                // gives i+1.
                return p0 + ((dx - pos[i] < pos[i + 1] - dx) ? i : i + 1);
            }
        }
        // Past the last character the end offset is returned, biased backward.
        biasReturn[0] = Position.Bias.Backward;
        return p1;
    }

    public int getBoundedPosition(GlyphView v, int p0, float x, float len) {
        float[] pos = getPositions(v, p0, v.getEndOffset(), v.getTabExpander(), x);
        int i = 0;
        // Counts characters whose end still fits in len; if the first does not fit, p0 itself is
        // returned.
        while (i < pos.length - 1 && pos[i + 1] <= len) {
            i++;
        }
        return p0 + i;
    }
}
