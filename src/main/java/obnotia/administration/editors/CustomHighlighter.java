package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import obnotia.administration.spellyx.SilentSpell;

/**
 * Keeps spelling marks (painted by SilentSpell.SpellingHighlighter) apart from other highlights.
 * They are hidden from getHighlights and are removed only through the cleanSpellingHighlights
 * methods.
 */
public class CustomHighlighter extends DefaultHighlighter
{
  public boolean suspendPainting = false;

  JTextComponent editor;
  Color originalColor;

  public CustomHighlighter()
  {
    super();
  }

  public void install(JTextComponent c)
  {
    this.editor = c;
    // Read before super.install, so the color restored during painting is the one the editor had
    // when this highlighter was attached.
    originalColor = this.editor.getSelectedTextColor();
    super.install(c);
  }

  public void setSuspendPainting(boolean b)
  {
    suspendPainting = b;
  }

  public void paint(Graphics g)
  {
    try
    {
        super.paint(g);
    }
    catch (Throwable thr) {}
  }

  public void cleanSpellingHighlights(int fromPosition)
  {
    // Uses super.getHighlights below because this class's own getHighlights leaves spelling
    // highlights out.
    Vector spellingHighlights = new Vector();

    // get all the highlights in the document
    Highlighter.Highlight[] allHighlights = super.getHighlights();

    // A highlight starting at or after fromPosition is removed, and so is one covering it: one
    // covering 5..12 with fromPosition 8 is removed whole.
    for (int i = 0; i < allHighlights.length; i++)
    {
      // check if the highlight is a spelling one && it's start is at or after the position or
      // the position is in the middle of it
      if (allHighlights[i].getPainter() instanceof SilentSpell.SpellingHighlighter &&
          (allHighlights[i].getStartOffset() >= fromPosition ||
           allHighlights[i].getStartOffset() < fromPosition &&
           allHighlights[i].getEndOffset() > fromPosition))
        spellingHighlights.addElement(allHighlights[i]);
    }

    // remove all the bad highlights
    for (int i = 0; i < spellingHighlights.size(); i++)
    {
      removeHighlight(spellingHighlights.elementAt(i));
    }
  }

  public void cleanSpellingHighlights(int fromPosition, int toPosition)
  {
    HashSet spellingHighlights = new HashSet();

    // get all the highlights in the document
    Highlighter.Highlight[] allHighlights = super.getHighlights();

    for (int i = 0; i < allHighlights.length; i++)
    {
      int start = allHighlights[i].getStartOffset();
      int end = allHighlights[i].getEndOffset();

      // spelling highlights inside the range are removed, those crossing one of its ends are trimmed
      if (allHighlights[i].getPainter() instanceof SilentSpell.SpellingHighlighter)
      {
        // Together the four tests mean start >= from and end <= to. For range 8..20, highlights
        // 8..20, 10..15 and 8..12 are removed.
        if ((start > fromPosition && end < toPosition) ||
            (start == fromPosition && end == toPosition) ||
            (start == fromPosition && end < toPosition) ||
            (start > fromPosition && end == toPosition))
          spellingHighlights.add(allHighlights[i]);
        else if (start < fromPosition && end > fromPosition)
        {
          try
          {
            // Cut back to the part before the range: 5..12 with range 8..20 becomes 5..8.
            changeHighlight(allHighlights[i], start, fromPosition);
          }
          catch (Throwable thr)
          {
            thr.printStackTrace();
          }
        }
        else if (start < toPosition && end > toPosition)
        {
          try
          {
            // Keep only the part after the range: 15..25 with range 8..20 becomes 20..25.
            changeHighlight(allHighlights[i], toPosition, end);
          }
          catch (Throwable thr)
          {
            thr.printStackTrace();
          }
        }
      }
    }

    // remove all the bad highlights
    Iterator elements = spellingHighlights.iterator();
    while (elements.hasNext())
      removeHighlight(elements.next());
  }

  /**
   * Removes every spelling highlight, regardless of position.
   */
  public void cleanSpellingHighlights()
  {
    HashSet spellingHighlights = new HashSet();

    // get all the highlights in the document
    Highlighter.Highlight[] allHighlights = super.getHighlights();

    // select the spelling high lights
    for (int i = 0; i < allHighlights.length; i++)
    {
      // check if the highlight is a spelling one
      if (allHighlights[i].getPainter() instanceof SilentSpell.SpellingHighlighter)
        spellingHighlights.add(allHighlights[i]);
    }

    // remove all the bad highlights
    Iterator elements = spellingHighlights.iterator();
    while (elements.hasNext())
      removeHighlight(elements.next());
  }

  /**
   * The editor must hold an EditorHTMLDocument. If the start or end offset lies in a selected
   * table cell, selected text is set to black and nothing is painted for this range. Otherwise the
   * editor's selected text color is put back first.
   */
  public void paintLayeredHighlights(Graphics g, int startPosition, int endPosition, Shape viewBounds, JTextComponent editor, View view)
  {
    EditorHTMLDocument htdoc = (EditorHTMLDocument)editor.getDocument();
    if (!htdoc.selectedCells.isEmpty() && htdoc.getTableCellElement(startPosition) != null && htdoc.selectedCells.contains(htdoc.getTableCellElement(startPosition)))
    {
      // text selection inside selected table
      ((CustomEditorPane)editor).setTempSelectedTextColor(Color.black);
      return;
    }

    if (!htdoc.selectedCells.isEmpty() && htdoc.getTableCellElement(endPosition) != null && htdoc.selectedCells.contains(htdoc.getTableCellElement(endPosition)))
    {
      // text selection finishing inside selected table
      ((CustomEditorPane)editor).setTempSelectedTextColor(Color.black);
      return;
    }

    // Restored even when painting is suspended. White is used when the editor had no selected text
    // color at install.
    if (originalColor != null)
      editor.setSelectedTextColor(originalColor);
    else
      editor.setSelectedTextColor(Color.white);

    if (suspendPainting)
      return;
    try
    {
      super.paintLayeredHighlights(g, startPosition, endPosition, viewBounds, editor, view);
    }
    catch (Throwable thr) {}
  }

  boolean viewInSelectedTable(View view, int startPosition, int endPosition, JTextComponent editor)
  {
    Element cellElement = ((EditorHTMLDocument)editor.getDocument()).getTableCellElement(startPosition);

    if (cellElement != null && ((EditorHTMLDocument)editor.getDocument()).selectedCells.contains(cellElement))
      return true;
    else
      return false;
  }

  /**
   * Callers see only non-spelling highlights. The internal methods use super.getHighlights to
   * reach the spelling ones.
   */
  public Highlighter.Highlight[] getHighlights()
  {
    Highlighter.Highlight[] originalHighlights = super.getHighlights();

    Vector realHighlightsVector = new Vector();
    for (int i = 0; i < originalHighlights.length; i++)
    {
      if (!(originalHighlights[i].getPainter() instanceof SilentSpell.SpellingHighlighter))
        realHighlightsVector.addElement(originalHighlights[i]);
    }

    Highlighter.Highlight[] realHighlights = new Highlighter.Highlight[realHighlightsVector.size()];
    realHighlightsVector.copyInto(realHighlights);
    return realHighlights;
  }
}
