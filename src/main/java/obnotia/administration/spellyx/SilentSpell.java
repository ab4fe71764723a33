package obnotia.administration.spellyx;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.BreakIterator;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

import obnotia.administration.editors.CustomHighlighter;
import obnotia.administration.editors.HTMLEditor;

/**
 * As-you-type spell checking: a background thread checks the words in the visible part of a text
 * component and marks the misspelled ones with a SpellingHighlighter. Edits and scrolling post
 * runSpell on the event thread, which records the visible range and wakes the thread.
 */
public class SilentSpell {
	/**
	 * The expanded dictionary shared with Spellcheck.loadDictionary; null until it is loaded and
	 * after a switch of dictionary.
	 */
	public static Properties dictionary;

	/**
	 * The custom words (";word;word;"), kept in step with Spellcheck's list.
	 */
	public static String customDictionaryValues;

	/**
	 * Words found misspelled; the dialog removes a word added to the dictionary so that it is
	 * looked up again.
	 */
	public static Set notFoundWords = Collections.synchronizedSet(new HashSet());

	/**
	 * Where the dictionary comes from: an external one (a URL or a class-path resource) in place
	 * of, or appended to, the bundled English one.
	 */
	public String externalDictionary;
	public String externalDictionaryEncoding;
	public boolean appendExternalDictionary;

	/**
	 * Written on the event thread by runSpell. The checker waits while it still equals the value
	 * it last checked, and waits again until it has been unchanged for DELAY.
	 */
	volatile long lastChange;
	volatile int rangeStart;
	volatile int rangeEnd;
	JTextComponent textComponent;

	/**
	 * Always posted to the event thread, because it reads the component's visible rectangle and
	 * UI.
	 */
	final Runnable runSpell = new VisibleRangeUpdate(this);

	/**
	 * Milliseconds without edits or scrolling before the visible words are checked.
	 */
	static final int DELAY = 300;

	/**
	 * One painter is shared by every instance. removeMarks finds spelling marks by this painter's
	 * class, so other highlights survive.
	 */
	static final SpellingHighlighter painter = new SpellingHighlighter();

	HTMLEditor editor;

	/**
	 * Looks the words up; made at the first check, not before, because a Spellcheck is a dialog.
	 */
	Spellcheck speller;

	/**
	 * Cleared by stop. The checking loop and the posted mark update both test it, so no marks are
	 * added after stop.
	 */
	volatile boolean running;

	/**
	 * Counts the edits, so that marks found in text that has changed since are dropped.
	 */
	volatile int edits;

	final Listener listener = new Listener();

	public SilentSpell(JTextComponent textComponent, HTMLEditor editor) {
		this.textComponent = textComponent;
		this.editor = editor;
	}

	/**
	 * Starts listening to the component and checks its visible part.
	 */
	public void start() {
		// A second start would add the listeners twice and start a second thread.
		if (running) {
			return;
		}
		running = true;
		textComponent.getDocument().addDocumentListener(listener);
		textComponent.addPropertyChangeListener("document", listener);
		if (textComponent.getParent() instanceof JViewport) {
			((JViewport) textComponent.getParent()).addChangeListener(listener);
		}
		// Daemon, so a checker still waiting does not keep the JVM alive.
		Thread thread = new Thread(this::checkLoop, "SilentSpell");
		thread.setDaemon(true);
		thread.start();
		// Checks the text already shown, without waiting for an edit or a scroll.
		checkNow();
	}

	/**
	 * Stops checking and removes every spelling mark.
	 */
	public void stop() {
		running = false;
		// Wakes a checker blocked in wait(), so that it sees running is false and leaves the loop.
		synchronized (this) {
			notify();
		}
		textComponent.getDocument().removeDocumentListener(listener);
		textComponent.removePropertyChangeListener("document", listener);
		if (textComponent.getParent() instanceof JViewport) {
			((JViewport) textComponent.getParent()).removeChangeListener(listener);
		}
		// Posted to the event thread because highlights belong to the component. The range 0 to
		// Integer.MAX_VALUE overlaps every mark.
		SwingUtilities.invokeLater(() -> {
			removeMarks(0, Integer.MAX_VALUE);
			if (speller != null) {
				speller.dispose();
			}
		});
	}

	/**
	 * Checks the visible part again.
	 */
	public void checkNow() {
		SwingUtilities.invokeLater(runSpell);
	}

	/**
	 * Gives speller the dictionary in use: the shared one once loaded, otherwise the external one
	 * when externalDictionary is set, otherwise the bundled English one. The result becomes the
	 * shared dictionary.
	 */
	public static synchronized void loadDictionary(Spellcheck speller, String externalDictionary, String encoding, boolean append) {
		if (dictionary == null && externalDictionary != null) {
			speller.setExternalDictionaryEncoding(encoding);
			speller.appendExternalDictionary = append;
			speller.loadExternalDictionary(externalDictionary);
		}
		else {
			speller.loadDictionary("english");
		}
		dictionary = Spellcheck.dictionary;
		customDictionaryValues = Spellcheck.customDictionaryValues;
	}

	/**
	 * Drops the loaded dictionary and the words found misspelled; the next use loads the
	 * dictionary again.
	 */
	public static synchronized void resetDictionary() {
		// Synchronized on the class like loadDictionary, so a reset cannot fall between the load
		// and the copy of Spellcheck's fields.
		dictionary = null;
		Spellcheck.dictionary = null;
		notFoundWords.clear();
	}

	void checkLoop() {
		// lastChange is a clock reading, never 0, so the first runSpell always wakes the loop.
		long checked = 0;
		while (running) {
			try {
				synchronized (this) {
					// The loop condition, not the wake-up, decides. A change made before the lock
					// was taken skips wait() altogether.
					while (running && lastChange == checked) {
						wait();
					}
				}
				// let the typing or scrolling settle
				while (running && System.currentTimeMillis() - lastChange < DELAY) {
					Thread.sleep(DELAY / 3);
				}
				// Changes made while check() runs leave lastChange different from checked, so
				// another round follows.
				checked = lastChange;
				if (running) {
					check();
				}
			}
			catch (InterruptedException e) {
				return;
			}
			catch (Throwable thr) {
				thr.printStackTrace();
			}
		}
	}

	/**
	 * Checks the words of the visible range and replaces its marks; the text is read and the marks
	 * are set on the event thread, the words are looked up here.
	 */
	void check() throws Exception {
		if (speller == null) {
			// Spellcheck is a dialog, so it is made on the event thread. invokeAndWait makes sure
			// it exists before it is used below.
			SwingUtilities.invokeAndWait(() -> {
				speller = new Spellcheck((Frame) null, true);
				speller.setHTMLEditor(editor);
			});
		}
		if (dictionary == null) {
			// a new dictionary needs its own affix rules
			speller.affixRules = null;
			loadDictionary(speller, externalDictionary, externalDictionaryEncoding, appendExternalDictionary);
		}

		// range holds {start, end, edit count when read}. Arrays let the lambda hand values back
		// to this thread.
		final int[] range = new int[3];
		final String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			Document doc = textComponent.getDocument();
			int length = doc.getLength();
			// rangeStart and rangeEnd may come from a longer document. For example, with length 10
			// and rangeStart 15, both ends clamp to 10 and the text is empty.
			int start = Math.max(0, Math.min(rangeStart, length));
			int end = Math.max(start, Math.min(rangeEnd, length));
			try {
				// widen the range to whole words
				while (start > 0 && isWordCharacter(doc.getText(start - 1, 1).charAt(0))) {
					start--;
				}
				while (end < length && isWordCharacter(doc.getText(end, 1).charAt(0))) {
					end++;
				}
				text[0] = doc.getText(start, end - start);
			}
			catch (BadLocationException e) {
				text[0] = "";
			}
			range[0] = start;
			// Equals end, or start when the read failed, so an empty range clears no marks.
			range[1] = start + text[0].length();
			// Read together with the text, so the mark update can tell whether the text has
			// changed since.
			range[2] = edits;
		});

		final Vector marks = new Vector();
		BreakIterator words = BreakIterator.getWordInstance();
		words.setText(text[0]);
		// The iterator yields every segment between boundaries, including spaces and punctuation.
		// Only segments passing isWord are looked up.
		for (int start = words.first(), end = words.next(); end != BreakIterator.DONE; start = end, end = words.next()) {
			String word = text[0].substring(start, end);
			if (!speller.isWord(word)) {
				continue;
			}
			// as in the dialog, only the part after an inner apostrophe is looked up: "l'homme"
			if (word.indexOf("'") != -1 && word.indexOf("'") < word.length() - 1) {
				word = word.substring(word.indexOf("'") + 1);
			}
			try {
				// A word once found misspelled is marked without a lookup until it is removed from
				// notFoundWords.
				if (notFoundWords.contains(word) || !speller.isCorrect(word)) {
					notFoundWords.add(word);
					marks.addElement(new int[] { range[0] + start, range[0] + end });
				}
			}
			catch (Throwable thr) {
				// the dictionary was switched meanwhile: the check that follows the switch redoes it
			}
		}

		SwingUtilities.invokeLater(() -> {
			// After an edit the offsets may no longer match the text. The edit has already posted
			// runSpell, so a fresh check follows.
			if (!running || edits != range[2]) {
				return;
			}
			// Only the checked range is cleared; marks outside it are kept.
			removeMarks(range[0], range[1]);
			for (int i = 0; i < marks.size(); i++) {
				int[] mark = (int[]) marks.elementAt(i);
				try {
					textComponent.getHighlighter().addHighlight(mark[0], mark[1], painter);
				}
				catch (BadLocationException e) {
				}
			}
		});
	}

	static boolean isWordCharacter(char c) {
		// The apostrophe counts, so widening keeps "don't" in one piece.
		return Character.isLetterOrDigit(c) || c == '\'';
	}

	/**
	 * Removes the spelling marks between two offsets.
	 */
	void removeMarks(int start, int end) {
		Highlighter highlighter = textComponent.getHighlighter();
		if (highlighter instanceof CustomHighlighter) {
			((CustomHighlighter) highlighter).cleanSpellingHighlights(start, end);
			return;
		}
		Highlighter.Highlight[] highlights = highlighter.getHighlights();
		for (int i = 0; i < highlights.length; i++) {
			// Overlap test: a mark that only touches start or end is kept.
			if (highlights[i].getPainter() instanceof SpellingHighlighter && highlights[i].getStartOffset() < end
					&& highlights[i].getEndOffset() > start) {
				highlighter.removeHighlight(highlights[i]);
			}
		}
	}

	/**
	 * Records the visible range of the component and wakes the checking thread.
	 */
	static class VisibleRangeUpdate implements Runnable {
		private final SilentSpell spell;

		VisibleRangeUpdate(SilentSpell spell) {
			this.spell = spell;
		}

		public void run() {
			if (spell.textComponent != null) {
				try {
					// Map the visible area of the component to a range of document offsets
					Rectangle rect = spell.textComponent.getVisibleRect();
					TextUI mapper = spell.textComponent.getUI();
					// Forward bias at the top-left corner and Backward at the bottom-right keep both
					// offsets inside the visible text.
					spell.rangeStart = mapper
							.viewToModel(spell.textComponent, new Point(rect.x, rect.y), new Position.Bias[] { Position.Bias.Forward });
					spell.rangeEnd = mapper.viewToModel(spell.textComponent,
							new Point(rect.x + rect.width, rect.y + rect.height), new Position.Bias[] { Position.Bias.Backward });
				}
				catch (Throwable error) {
				}
			}

			// The timestamp is written whether or not the range update succeeded, so the waiting
			// checker still runs once per call.
			spell.lastChange = System.currentTimeMillis();
			synchronized (spell) {
				// notify() wakes a thread that waits on the SilentSpell monitor; it must be called
				// while holding that lock.
				spell.notify();
			}
		}
	}

	/**
	 * Edits, scrolling and a new document all ask for a check of the visible part.
	 */
	class Listener implements DocumentListener, ChangeListener, PropertyChangeListener {
		public void insertUpdate(DocumentEvent e) {
			edited();
		}

		public void removeUpdate(DocumentEvent e) {
			edited();
		}

		/**
		 * Attribute changes leave the text as it is, so no check is asked for.
		 */
		public void changedUpdate(DocumentEvent e) {
		}

		public void stateChanged(ChangeEvent e) {
			// Scrolling does not count as an edit, so marks found after a scroll are applied
			// unless an edit comes in between.
			SwingUtilities.invokeLater(runSpell);
		}

		public void propertyChange(PropertyChangeEvent e) {
			// A new document moves the listener to it. The change counts as an edit, so pending
			// marks for the old text are dropped.
			if (e.getOldValue() instanceof Document) {
				((Document) e.getOldValue()).removeDocumentListener(this);
			}
			if (e.getNewValue() instanceof Document) {
				((Document) e.getNewValue()).addDocumentListener(this);
			}
			edited();
		}

		void edited() {
			edits++;
			SwingUtilities.invokeLater(runSpell);
		}
	}

	/**
	 * Paints a spelling mark as a wavy line under the word.
	 */
	public static class SpellingHighlighter extends DefaultHighlighter.DefaultHighlightPainter {
		public SpellingHighlighter() {
			super(Color.red);
		}

		public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c, View view) {
			Rectangle r;
			try {
				// When the highlight covers the whole view, its bounds are used as they are.
				Shape shape = offs0 == view.getStartOffset() && offs1 == view.getEndOffset() ? bounds
						: view.modelToView(offs0, Position.Bias.Forward, offs1, Position.Bias.Backward, bounds);
				r = shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds();
			}
			catch (BadLocationException e) {
				return null;
			}
			g.setColor(getColor());
			int bottom = r.y + r.height - 1;
			// Zigzag of 2-pixel segments alternating between bottom and bottom-2. For a width of
			// 7, segments start at 0, 2 and 4, and the last odd pixel is left bare.
			for (int i = 0; i + 2 <= r.width; i += 2) {
				g.drawLine(r.x + i, bottom - (i / 2 % 2) * 2, r.x + i + 2, bottom - (i / 2 + 1) % 2 * 2);
			}
			// The returned rectangle is the area the highlight painted.
			return r;
		}
	}
}
