package obnotia.administration.editors;

import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.GapContent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * Defines a storage management strategy for some Document implementations.
 * This implementation uses a gapbuffering scheme for storing the content.
 *
 * Characters are stored into an allocated buffer with a gap, and inserts
 * return edits that allow undo operations to be performed.
 */
public class EditorGapContent extends GapContent {

    public EditorGapContent(int size)
    {
        super(size);
    }

    /**
     * Inserts a string of content.
     *
     * @param where  the starting position >= 0
     * @param str    the non-null string to insert
     * @return an UndoableEdit object for undoing
     * @exception BadLocationException  if the specified position is invalid
     */
    public UndoableEdit insertString(int where, String str) throws BadLocationException
    {
        // Offsets run from 0 to length() inclusive; inserting at length() appends, anything
        // outside throws before the buffer is touched.
        if (where > length() || where < 0)
        {
            throw new BadLocationException("Invalid insert", length());
        }
        char[] chars = str.toCharArray();
        replace(where, 0, chars, chars.length);

        // The edit records only the offset and the char count; the text itself is captured later,
        // at undo time, from the buffer.
        return new InsertUndo(where, str.length());
    }

    /**
     * Insert operation for an undoable edit.
     */
    class InsertUndo extends AbstractUndoableEdit
    {
        protected InsertUndo(int offset, int length)
        {
            this.offset = offset;
            this.length = length;
        }

        public void undo() throws CannotUndoException
        {
            // If later edits shrank the content so the inserted range no longer fits, undo fails
            // and the edit stays done rather than removing the wrong text.
            if ((offset + length) > length())
            {
                throw new CannotUndoException();
            }
            super.undo();
            try
            {
                // Positions inside the inserted range are saved before removal so redo can put
                // them back where they were.
                posRefs = getPositionsInRange(null, offset, length);
                string = getString(offset, length);
                remove(offset, length);
            }
            catch (BadLocationException bl)
            {
            }
        }

        public void redo() throws CannotRedoException
        {
            super.redo();
            try
            {
                // Re-inserting goes through the outer insertString, which creates a fresh
                // InsertUndo that is discarded here.
                insertString(offset, string);
                string = null;
                if (posRefs != null)
                {
                    // Restores the positions captured by undo to their offsets within the
                    // re-inserted range.
                    updateUndoPositions(posRefs, offset, length);
                    posRefs = null;
                }
            }
            catch (BadLocationException bl)
            {
            }
        }

        protected int offset;
        protected int length;
        protected String string;
        protected Vector posRefs;
    }
}
