package obnotia.administration.spellyx;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.Normalizer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

import obnotia.administration.editors.HTMLEditor;
import obnotia.administration.editors.ObnotiaUtilities;

/**
 * Fields are declared after the methods; dictionary and customDictionaryValues are static, so
 * loading, resetting or extending them affects every instance at once.
 */
public class Spellcheck extends JDialog {
    /**
     * The dialog is created modal whatever the modal argument says, which startSpellChecking
     * relies on so that setVisible(true) blocks until the dialog is hidden.
     */
    public Spellcheck(Frame parent, boolean modal) {
	super(parent, true);
	initComponents();
	// findSimilarWords and clearValues cast the list model to DefaultListModel, so this
	// replacement must happen before either runs.
	suggestionsList.setModel(new DefaultListModel());

	// Centers on the parent using the packed size: a parent at x 100 with width 800 and a dialog
	// 540 wide give x = 100 + 400 - 270 = 230. setVisible centers again after resizing.
	if (this.getParent() != null) {
	    this.setLocation((int) (this.getParent().getBounds().getX()+this.getParent().getBounds().getWidth() / 2 - this.getBounds().getWidth() /
				    2),
			     (int) (this.getParent().getBounds().getY()+this.getParent().getBounds().getHeight() / 2 - this.getBounds().getHeight() /
				    2));
	}
    }

    /**
     * Same setup as the Frame constructor, for dialogs opened from another dialog; also always
     * modal.
     */
    public Spellcheck(Dialog parent, boolean modal) {
	super(parent, true);
	initComponents();
	suggestionsList.setModel(new DefaultListModel());

	if (this.getParent() != null) {
	    this.setLocation((int) (this.getParent().getBounds().getX()+this.getParent().getBounds().getWidth() / 2 - this.getBounds().getWidth() /
				    2),
			     (int) (this.getParent().getBounds().getY()+this.getParent().getBounds().getHeight() / 2 - this.getBounds().getHeight() /
				    2));
	}
    }
    /**
     * Builds an absolute layout in unscaled pixels; setVisible later applies the final scaled
     * size. The Change buttons start disabled and are only enabled by the caret listener on the
     * change-to field.
     */
    private void initComponents() {
        changeToTextField = new JTextField();
        foundStringTextField = new JTextField();
        suggestionsLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        suggestionsList = new JList();
        notInDictionaryLabel = new JLabel();
        changeToLabel = new JLabel();
        ignoreButton = new JButton();
        ignoreAllButton = new JButton();
        changeButton = new JButton();
        changeAllButton = new JButton();
        closeButton = new JButton();
        jSeparator1 = new JSeparator();
        addToDictButton = new JButton();

        // With a null layout each component is sized only by its setBounds call; one left without
        // bounds would stay at zero size and be invisible.
        getContentPane().setLayout(null);

        setTitle("SpellChecker");
        setResizable(false);
        addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
				    closeDialog(evt);
				}
			    });

        // Caret updates fire on every edit of the field, including programmatic setText calls, so
        // the Change buttons follow the field content even when a suggestion fills it.
        changeToTextField.addCaretListener(new CaretListener() {
				public void caretUpdate(CaretEvent evt) {
				    changeToTextFieldCaretUpdate(evt);
				}
			    });

        getContentPane().add(changeToTextField);
        changeToTextField.setBounds(140,45,380,30);
        getContentPane().add(foundStringTextField);
        foundStringTextField.setBounds(140,9,380,30);

        // Right alignment puts the labels flush against the fields beside them.
        suggestionsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        suggestionsLabel.setText("Suggestions:");
        getContentPane().add(suggestionsLabel);
        suggestionsLabel.setBounds(10,80,120,16);

        // A selection copies the suggestion into the change-to field, whose caret listener then
        // enables Change and Change all.
        suggestionsList.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent evt) {
					    suggestionsListValueChanged(evt);
					}
				    });

        jScrollPane1.setViewportView(suggestionsList);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(140,80,120,170);

        notInDictionaryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        notInDictionaryLabel.setText("Not in dictionary:");
        getContentPane().add(notInDictionaryLabel);
        notInDictionaryLabel.setBounds(10,20,120,16);

        changeToLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        changeToLabel.setText("Change to:");
        getContentPane().add(changeToLabel);
        changeToLabel.setBounds(10,50,120,16);

        ignoreButton.setText("Ignore");
        ignoreButton.addActionListener(new ActionListener() {
				       public void actionPerformed(ActionEvent evt) {
					   ignoreButtonActionPerformed(evt);
				       }
				   });

        getContentPane().add(ignoreButton);
        ignoreButton.setBounds(270,80,120,26);

        ignoreAllButton.setText("Ignore all");
        ignoreAllButton.addActionListener(new ActionListener() {
					  public void actionPerformed(ActionEvent evt) {
					      ignoreAllButtonActionPerformed(evt);
					  }
				      });

        getContentPane().add(ignoreAllButton);
        ignoreAllButton.setBounds(400,80,120,26);

        changeButton.setText("Change");
        // Stays disabled until changeToTextFieldCaretUpdate sees a non-empty replacement, so
        // Change cannot insert an empty string from a fresh dialog.
        changeButton.setEnabled(false);
        changeButton.addActionListener(new ActionListener() {
					   public void actionPerformed(ActionEvent evt) {
					       changeButtonActionPerformed(evt);
					   }
				       });

        getContentPane().add(changeButton);
        changeButton.setBounds(270,120,120,26);

        changeAllButton.setText("Change all");
        changeAllButton.setEnabled(false);
        changeAllButton.addActionListener(new ActionListener() {
					      public void actionPerformed(ActionEvent evt) {
						  changeAllButtonActionPerformed(evt);
					      }
					  });

        getContentPane().add(changeAllButton);
        changeAllButton.setBounds(400,120,120,26);

        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
					  public void actionPerformed(ActionEvent evt) {
					      closeButtonActionPerformed(evt);
					  }
				      });

        getContentPane().add(closeButton);
        closeButton.setBounds(400,280,120,26);

        getContentPane().add(jSeparator1);
        jSeparator1.setBounds(10,270,510,2);

        addToDictButton.setText("Add to Dictionary");
        addToDictButton.addActionListener(new ActionListener() {
					      public void actionPerformed(ActionEvent evt) {
						  addToDictButtonActionPerformed(evt);
					      }
					  });

        getContentPane().add(addToDictButton);
        addToDictButton.setBounds(300,160,180,26);

        // The packed size is used by the constructors for centering; setVisible(true) overrides it
        // with the fixed scaled size.
        pack();
    }

    /**
     * Appends the reported word to the static custom list in its ;word; form: null or empty gives
     * ;bar;, and ;foo; becomes ;foo;bar; because the list already ends with a separator. The whole
     * custom Properties is then rewritten to customDictFile. Any exception ends the try block
     * early, but the custom list is still copied to SilentSpell and the scan still moves on.
     */
    private void addToDictButtonActionPerformed(ActionEvent evt) {
	try{
	    // The editor is told about the word before the file is written, so it learns of it even if
	    // writing fails.
	    htmleditor.setLastAddedWordToDictionary(selectedText);
	    if (customDictionaryValues != null){
		if (customDictionaryValues.equals("")){
		    customDictionaryValues = ";"+selectedText+";";
		}
		else{
		    customDictionaryValues  = customDictionaryValues + selectedText +";";
		}
	    }
	    else{
		customDictionaryValues = ";"+selectedText+";";
	    }
	    customDictionary.put("custom_words",customDictionaryValues);
	    FileOutputStream fos = new FileOutputStream(customDictFile);
	    customDictionary.store(fos,null);
	    fos.close();
	    // The word is removed from the silent checker's list as shown, in lower case and, for
	    // all-caps words longer than one letter, capitalized, so HELLO also clears Hello.
	    SilentSpell.notFoundWords.remove(selectedText);
	    SilentSpell.notFoundWords.remove(selectedText.toLowerCase());
	    if (isUpperCaseWord(selectedText) && selectedText.length()>1){
		String selectedTextCapital = selectedText.substring(0,1) + selectedText.substring(1).toLowerCase();
		SilentSpell.notFoundWords.remove(selectedTextCapital);
	    }

	    // Only when as-you-type checking is on is the editor asked to re-run its own check, so
	    // words just added lose their marks there.
	    if (htmleditor.isAsYouTypeSpellcheckingEnabled()){
		htmleditor.performInternalSpellCheck();
	    }

	}
	catch (Exception exc){
	}
	// keep the silent spell checker in sync with the custom words
	obnotia.administration.spellyx.SilentSpell.customDictionaryValues = customDictionaryValues;
	// pos was not advanced, so the scan re-reads the same word; it now passes isKnownWord through
	// the custom list and is skipped.
	moveToNextWord();
    }


    /**
     * An empty field disables both Change buttons; any text enables them.
     */
    private void changeToTextFieldCaretUpdate(CaretEvent evt) {
	if (changeToTextField.getText().equals("")){
	    changeButton.setEnabled(false);
	    changeAllButton.setEnabled(false);
	}
	else{
	    changeButton.setEnabled(true);
	    changeAllButton.setEnabled(true);
	}
    }


    private void suggestionsListValueChanged(ListSelectionEvent evt) {
	// getSelectedValue is null when the selection is cleared, for example when findSimilarWords
	// clears the model; setText then leaves the field empty.
	changeToTextField.setText((String) suggestionsList.getSelectedValue());
    }


    /**
     * Sets closed so startSpellChecking leaves its loop over several text components instead of
     * opening the next one.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {
	// Hiding the modal dialog returns control from setVisible(true) inside startSpellChecking,
	// which then reads closed.
	this.setVisible(false);
	finished  = true;
	closed = true;
    }

    /**
     * Puts the caret at offset 0, which also drops the current selection, so the first replaceAll
     * searches from the document start. Each replaceAll replaces one case-insensitive match of the
     * reported word, and the loop ends when findNextWord sets outOfRange at the end of the
     * document.
     */
    private void changeAllButtonActionPerformed(ActionEvent evt) {
	textComponent.setCaretPosition(0);
	replaceAllSearchedWord = currentWordFound;
	outOfRange = false;

	while (!outOfRange){
	    replaceAll();
	}
    }


    private void changeButtonActionPerformed(ActionEvent evt) {
	// The component's tree lock is held for the whole replace-and-rescan step so the document and
	// selection are read and changed as one unit.
	synchronized (textComponent.getTreeLock()){
	    //avoid sync problems

	    Document currDoc = textComponent.getDocument();
	    if (currDoc instanceof DefaultStyledDocument){
		DefaultStyledDocument doc = (DefaultStyledDocument) currDoc;
		int start = textComponent.getSelectionStart();
		int end = textComponent.getSelectionEnd();
		// The character attributes are captured before replaceSelection, because afterwards the
		// element at start describes the inserted text.
		Element e = doc.getCharacterElement(start);
		AttributeSet attribs = e.getAttributes();
		String suggestion = changeToTextField.getText();

		try{
		    String wordToReplace = textComponent.getText(start,end-start);
		    // When the replaced word starts upper case, the replacement's first letter is raised
		    // too: Teh with suggestion the becomes The. charAt on an empty selection throws, is
		    // caught, and leaves the suggestion as typed.
		    if (wordToReplace!=null && Character.isUpperCase(wordToReplace.charAt(0))){
			if (suggestion != null && suggestion.length()>0)
			    {
			    String letter =   suggestion.charAt(0)+"";
			    suggestion = letter.toUpperCase() + suggestion.substring(1);
			}
		    }
		}
		catch (Throwable thr){
		}

		textComponent.replaceSelection(suggestion);

		Element e2 = ((DefaultStyledDocument) textComponent.getDocument()).getCharacterElement(start);
		// Attribute sets with more than one attribute are reapplied over the new element from
		// start to its end, with replace set to true, so styling such as bold survives the change.
		if (attribs.getAttributeCount() > 1){
		    doc.setCharacterAttributes(start,(e2.getEndOffset()-start),attribs,true);
		}
	    }
	    else{
		textComponent.replaceSelection(changeToTextField.getText());
	    }
	    // Advances by the replacement length; with pos at the word start 10 and teh replaced by
	    // the, pos becomes 13, just past the new word.
	    pos = pos + changeToTextField.getText().length();
	    moveToNextWord();
	}
    }


    private void ignoreAllButtonActionPerformed(ActionEvent evt) {
	// Ignored words are compared as exact strings, and the list is cleared for each component in
	// startSpellChecking, so Ignore all lasts for one component only.
	if (selectedText !=null && !ignoredWords.contains(selectedText)){
	    ignoredWords.addElement(selectedText);
	}
	pos = pos + selectedText.length();
	moveToNextWord();
    }


    private void ignoreButtonActionPerformed(ActionEvent evt) {
	// Skips only this occurrence: pos moves past the word and the next scan starts after it.
	pos  = pos + selectedText.length();
	moveToNextWord();
    }

    /**
     * Returns true as soon as any character is a letter, so 1999 or -- count as non-words and are
     * skipped; an empty string returns false.
     */
    public boolean isWord(String name){
	char[] chars = name.toCharArray();
	for (int i=0;i<chars.length;i++){
	    char c = chars[i];
	    if (Character.isLetter(c)){
		return true;
	    }
	}
	return false;
    }

    /**
     * Checks in this order: the editor's own evaluator if present, then no dictionary (accept),
     * then non-words (accept). One leading and one trailing apostrophe are then stripped ('hello'
     * becomes hello) before the dictionary lookup, and as a last resort a compound split is tried.
     */
    boolean isCorrect(String selectedText){

	if (htmleditor.getSpellingWordsEvaluatorAndSuggestor()!=null){
	    return htmleditor.getSpellingWordsEvaluatorAndSuggestor().isKnownWord(selectedText);
	}

	// Without a dictionary every word passes, so moveToNextWord runs to the end of the document
	// without stopping.
	if (dictionary == null) {return true;}
	if (!isWord(selectedText)) return true;

	if (selectedText.startsWith("'")){
	    selectedText = selectedText.substring(1,selectedText.length());
	}

	if (selectedText.endsWith("'")){
	    selectedText = selectedText.substring(0,selectedText.length()-1);
	}

	boolean result = isKnownWord(selectedText);

	if (result) return true;

	// The mere presence of checkCompoundWords enables splitting, whatever its value; a non-null
	// split result means all parts were accepted by WordProcessingUtilities.
	if (dictionary.getProperty("checkCompoundWords")!=null) {
	    // treat it as a possible compound word
	    if (selectedText.length() <= 4) return result;
	    List splittedWords = WordProcessingUtilities.splitCompoundWord(selectedText,false,dictionary);
	    if (splittedWords != null)
		{
		return true;
	    }
	}
	return false;
    }

    /**
     * The first character may be upper case freely. After it, a lowercase letter following an
     * uppercase one, or an uppercase letter following a lowercase one, makes the word mixed: Hello
     * and HELLO give false, aBc and ABc give true. Non-letters neither set nor break either flag.
     */
    boolean isMixedCaseWord(String word){
	boolean upper = false;
	boolean lower = false;

	for (int i=0;i<word.length();i++){
	    char c = word.charAt(i);
	    if (Character.isUpperCase(c) && i == 0) {
		continue;
	    } else if (Character.isLowerCase(c) && upper) {
		return true;
	    } else if (Character.isLowerCase(c)){
		lower = true;
	    } else if (Character.isUpperCase(c) && lower) {
		return true;
	    } else if (Character.isUpperCase(c)){
		upper = true;
	    }
	}
	return false;
    }

    /**
     * True when no character is lowercase, so digits, punctuation and the empty string also count;
     * callers add a length test where that matters.
     */
    boolean isUpperCaseWord(String word){
	for (int i=0;i<word.length();i++){
	    char c = word.charAt(i);
	    if (Character.isLowerCase(c)) return false;
	}
	return true;
    }

    /**
     * Looks up the list stored under the uppercase first character; selectedText must be
     * non-empty. Mixed-case words are accepted only through the custom list with exact case.
     * All-caps words are turned into capitalized form before the lookup (HELLO becomes Hello), and
     * the word is then accepted when any of its as-is, lowercase or uppercase forms is found.
     */
    boolean isKnownWord(String selectedText){
	String letter = selectedText.substring(0,1);

	if (dictionary == null) {return true;}

	String currentLetterWordList = dictionary.getProperty(letter.toUpperCase());

	// Without a list for this initial letter only the custom list can accept the word, and it is
	// matched ignoring case.
	if (currentLetterWordList == null){
	    //check if the word is in custom words - except case
	    if (customDictionaryValues != null &&
		customDictionaryValues.toLowerCase().indexOf(";"+selectedText.toLowerCase()+";") != -1){
		//it is a word
		return true;
	    }
	    return false;
	}

	// Trimming happens after the letter was taken, so the lookup key always comes from the
	// untrimmed first character.
	selectedText = selectedText.trim();

	// Mixed-case words bypass the letter list entirely; only an exact-case entry in the custom
	// list accepts them.
	if (isMixedCaseWord(selectedText)){
	    //check in custom words
	    if (customDictionaryValues != null &&
		customDictionaryValues.indexOf(";"+selectedText+";") != -1){
		return true;
	    }
	    return false;
	}
	if (isUpperCaseWord(selectedText) && selectedText.length()>1){
	    // Keeps the original first character and lowers the rest, so HELLO is looked up as Hello
	    // and then, below, as hello and HELLO.
	    selectedText = letter+ selectedText.substring(1).toLowerCase();
	}

	String lowerCaseWord = selectedText.toLowerCase();
	String upperCaseWord = selectedText.toUpperCase();

	// Each level rejects one form only if that form is missing from the letter list, the ignored
	// words and the custom list; a hit at any level returns true, and single-character words are
	// accepted. All matching uses the ; delimiters, so help does not match inside helper.
	// loadCustomDictionary sets customDictionaryValues to at least an empty string, which keeps
	// these tests active.
	if (selectedText != null && selectedText.length()>1  &&
	    (currentLetterWordList.indexOf(";"+selectedText+";")==-1)  &&  !ignoredWords.contains(selectedText) &&
	    customDictionaryValues != null && customDictionaryValues.indexOf(";"+selectedText+";") == -1
	    )
	    {
	    if (lowerCaseWord != null && lowerCaseWord.length()>1  &&
		(currentLetterWordList.indexOf(";"+lowerCaseWord+";")==-1)  &&  !ignoredWords.contains(lowerCaseWord) &&
		customDictionaryValues != null &&
		customDictionaryValues.indexOf(";"+lowerCaseWord+";") == -1
		)
		{

		if (upperCaseWord != null &&
		    upperCaseWord.length()>1  &&
		    (currentLetterWordList.indexOf(";"+upperCaseWord+";")==-1)  &&
		    !ignoredWords.contains(upperCaseWord) &&
		    customDictionaryValues != null &&
		    customDictionaryValues.indexOf(";"+upperCaseWord+";") == -1
		    )

		    {
		    boolean found = false;

		    if (!found){
			return false;
		    }
		}
		else {
		    return true;
		}
	    }
	    else{
		return true;
	    }
	}
	else{
	    return true;
	}
	return true;
    }

    /**
     * Document offset where the next scan starts; -1 means take the caret position. moveToNextWord
     * leaves it inside the reported word and the button handlers add the length they consumed.
     */
    int pos = -1;
    /**
     * Text of the word currently reported, after apostrophe and hyphen trimming, so it can be
     * shorter than the selection in the component.
     */
    String selectedText;

    /**
     * Built lazily from the SFX option; loadExternalDictionary clears it so that merging English
     * builds rules from the English SFX data.
     */
    SpellingRules affixRules;

    /**
     * Display the next misspelled word
     */
    public void moveToNextWord() {

	// Loops until a rejected word is selected or the end of the document is reached. Each pass
	// takes the Swing word bounds around pos, trims the text, skips ignored words, non-words and
	// accepted words by adding their length to pos, and on a rejected word fills the suggestions
	// and selects it. Every end-of-document path shows the message, sets finished and hides the
	// dialog.
	textComponent.grabFocus();
	int index = -1;

	try{

	    while (index == -1){
		if (pos == -1)  pos = textComponent.getCaretPosition();
		// In AbstractDocument-based documents the end position is one past the last character
		// because of the implicit trailing newline, so this fires only after pos has passed all
		// text.
		if (pos >= textComponent.getDocument().getEndPosition().getOffset())
		    {
		    JOptionPane.showMessageDialog(null,htmleditor.getTranslatedString("Spelling Check reached the end of the document"),htmleditor.getTranslatedString("Spelling Check"),JOptionPane.INFORMATION_MESSAGE);
		    finished = true;
		    setVisible(false);
		    return;
		}

		// With pos 12 inside hello spanning 10 to 15, start is 10 and end is 15; between words the
		// bounds cover the whitespace run, which the empty-string branch below steps over.
		int start = Utilities.getWordStart(textComponent,pos);
		int end = Utilities.getWordEnd(textComponent,pos);

		selectedText = textComponent.getText(start,end-start);

		if (selectedText == null){
		    return;
		}

		// Ignored entries are matched against the raw word before any trimming, exactly as stored
		// by Ignore all.
		if (ignoredWords.contains(selectedText)){
		    pos = pos + selectedText.length();
		    continue;
		}

		// Only the part after the first apostrophe is checked when that apostrophe is not the last
		// character, e.g. l'amour becomes amour; a trailing apostrophe is left for isCorrect to
		// strip.
		if (selectedText.indexOf("'")!=-1 && selectedText.indexOf("'")<selectedText.length()-1){
		    selectedText = selectedText.substring(selectedText.indexOf("'")+1);
		}

		// A leading hyphen is dropped (-foo becomes foo) and any other hyphenated token keeps only
		// the part after its first hyphen (well-known becomes known); a lone hyphen stays and
		// isWord later skips it.
		if (selectedText.indexOf("-")!=-1) {
		    if (selectedText.indexOf("-")==0 && selectedText.length()>1){
			selectedText = selectedText.substring(selectedText.indexOf("-")+1);
		    }
		    else if (selectedText.length()>1) {
			selectedText = selectedText.substring(selectedText.indexOf("-")+1);
		    }
		}

		// Both end-of-document tests set finished and hide the dialog; startSpellChecking reads
		// finished to decide whether to open the dialog for the component.
		if (end == textComponent.getDocument().getLength() && selectedText.trim().equals("")){
		    //reached end of document
		    JOptionPane.showMessageDialog(null,htmleditor.getTranslatedString("Spelling Check reached the end of the document"),htmleditor.getTranslatedString("Spelling Check"),JOptionPane.INFORMATION_MESSAGE);
		    finished = true;
		    setVisible(false);
		    return;
		}

		if (start == textComponent.getDocument().getLength()){
		    //reached end of document
		    JOptionPane.showMessageDialog(null,htmleditor.getTranslatedString("Spelling Check reached the end of the document"),htmleditor.getTranslatedString("Spelling Check"),JOptionPane.INFORMATION_MESSAGE);
		    finished = true;
		    setVisible(false);
		    return;
		}


		if (textComponent.getDocument().getLength() >= textComponent.getCaretPosition()){

		    if (!(selectedText.trim().equals("")) ) {
			if (selectedText.length()<1){
			    pos = pos + selectedText.length();
			    continue;
			}

			while (selectedText.endsWith(" ") || selectedText.startsWith(" ")){
			    selectedText = selectedText.trim();
			}

			// Used only for the suggestion search; isCorrect and isKnownWord do their own lookups.
			String letter = selectedText.substring(0,1);

			// May be null when the dictionary has no list for this letter; findSimilarWords then
			// still searches the other letters. Without a dictionary isCorrect accepts every word.
			String currentLetterWordList = dictionary == null ? null : dictionary.getProperty(letter.toUpperCase());

			if (!isWord(selectedText)) {
			    pos = pos + selectedText.length();
			    continue;
			}

			selectedText = selectedText.trim();

			if (!isCorrect(selectedText))
			    {
			    boolean found = false;

			    // The expanded key is put by expandWordListForLetter once affix forms were added;
			    // while it is absent, a rejected single-character word is passed over instead of
			    // reported.
			    if (dictionary != null && dictionary.getProperty("expanded") == null){
				// currentWordFound becomes the search word for Change all. pos stays inside the
				// reported word; the Ignore, Ignore all and Change handlers each advance it by the
				// length they handled.
				currentWordFound=selectedText;
				if (!found && currentWordFound!=null && currentWordFound.length()>1){
				    findSimilarWords(currentWordFound,currentLetterWordList);
				    foundStringTextField.setText(selectedText);
				    // The selection spans the full word bounds rather than the trimmed
				    // selectedText, so Change replaces the whole token including any prefix cut
				    // off above.
				    textComponent.select(Math.min(start,end),Math.max(start,end));
				    index = 1;
				}
				else {
				    pos = pos + selectedText.length();
				}
			    }

			    else{
				if (!found){
				    currentWordFound=selectedText;
				    findSimilarWords(currentWordFound,currentLetterWordList);
				    foundStringTextField.setText(selectedText);
				    textComponent.select(Math.min(start,end),Math.max(start,end));
				    index = 1;
				}
				else {
				    pos = pos + selectedText.length();
				}
			    }
			}
			else{
			    //if it is correct
			    pos = pos + selectedText.length();
			}
		    }

		    else{
			//if it is an empty string
			pos = pos + selectedText.length();
			// Whitespace runs advance pos by their own length; reaching the end this way ends the
			// scan like the other end tests.
			if (pos >= textComponent.getDocument().getEndPosition().getOffset())
			    {
			    JOptionPane.showMessageDialog(null,  htmleditor.getTranslatedString("Spelling Check reached the end of the document"),htmleditor.getTranslatedString("Spelling Check"),JOptionPane.INFORMATION_MESSAGE);
			    finished = true;
			    setVisible(false);
			    return;
			}
		    }
		}
	    }

	}
	catch (Exception exc){
	    // A failing text access such as a BadLocationException ends the scan for this call with
	    // the dialog state unchanged.
	    exc.printStackTrace();
	}
    }


    /**
     * With SFX rules, affix conversion may give several candidate stems; without them a single
     * English stem is returned. The dictionary must be loaded, since its SFX option is read first.
     */
    public String[] normalizeWord(String selectedText){
	// use the affix rules when present, otherwise the english normalization
	if (dictionary.getProperty("SFX") != null){
	    if (affixRules==null){
		affixRules = new SpellingRules(dictionary.getProperty("SFX"));
	    }
	    return affixRules.getConvertedEntries(selectedText);
	}

	String[] str = new String[1];
	str[0] = normalizeWord_(selectedText);
	return str;
    }

    /**
     * The first matching suffix branch wins, so the order is significant: ches is tested before
     * the plain s rule and sses before it as well. Examples: churches gives church, boxes gives
     * box, cat's gives cat, cats gives cat, while class is left as it is because ss endings are
     * excluded.
     */
    public String normalizeWord_(String selectedText)
    {
	// english based word normalization
	String normalizedWord = selectedText;

	if (selectedText.endsWith("ches") && selectedText.length()>4){
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("es"));
	}
	else if (selectedText.endsWith("'s") && selectedText.length()>2) {
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("'s"));
	}
	else if (selectedText.endsWith("'d") && selectedText.length()>2) {
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("'d"));
	}
	else if (selectedText.endsWith("'ve") && selectedText.length()>3) {
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("'ve"));
	}
	else if (selectedText.endsWith("ies") && selectedText.length()>3) {
	    // ies is removed without adding y, so cities gives cit, unlike the ied and ier rules below
	    // which restore the y.
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ies"));
	}
	else if (selectedText.endsWith("xes") && selectedText.length()>3) {
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("es"));
	}
	else if (selectedText.endsWith("sses") && selectedText.length()>4) {
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("es"));
	}
	else if (!selectedText.endsWith("ss") && ((selectedText.endsWith("s") && selectedText.length()>2))) {
	    // Any other word longer than two letters ending in a single s loses it; ss endings fall
	    // through to later rules and usually stay unchanged.
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("s"));
	}
	else if (selectedText.endsWith("ied") && selectedText.length()>3) {
	    // tried gives try: the ied is replaced by y.
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ied")) + "y";
	}
	else if (selectedText.endsWith("uted") && selectedText.length()>4) {
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ed"));
	}
	else if (selectedText.endsWith("ated") && selectedText.length()>4) {
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ed"));
	}
	else if (selectedText.endsWith("ced") && selectedText.length()>3){
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ed"));
	}
	else if (selectedText.endsWith("bled") && selectedText.length()>4){
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ed"));
	}
	else if (selectedText.endsWith("uted") && selectedText.length()>3){
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ed"));
	}
	else if (!selectedText.endsWith("ssed") &&  selectedText.endsWith("sed") && selectedText.length()>3){
	    // sed endings drop only ed, but ssed is excluded here and reaches the general ed rule
	    // later, so passed gives pass either way.
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ed"));
	}
	else if (selectedText.endsWith("ued") && selectedText.length()>3){
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ed"));
	}
	else if (selectedText.endsWith("rred") && selectedText.length()>4){
	    // A doubled r keeps one r: stirred gives stir, as lastIndexOf red cuts the second r
	    // together with ed.
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("red"));
	}
	else if (selectedText.endsWith("mmed") && selectedText.length()>4){
	    // A doubled m keeps one m: trimmed gives trim.
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("med"));
	}
	else if (selectedText.endsWith("red") && selectedText.length()>3){
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ed"));
	}
	else if (selectedText.endsWith("ned") && selectedText.length()>3){
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ed"));
	}
	else if (selectedText.endsWith("ked") && selectedText.length()>3){
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ed"));
	}
	else if (selectedText.endsWith("ed") && selectedText.length()>3){
	    // General ed removal needs more than three letters, so red or bed stay unchanged.
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ed"));
	}
	else if ((selectedText.endsWith("eeting") || selectedText.endsWith("eating")) && selectedText.length()>6){
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ing"));
	}
	else if ((!selectedText.endsWith("eaking") && selectedText.endsWith("aking")) || ((selectedText.endsWith("iring") || selectedText.endsWith("uring") || selectedText.endsWith("eting") || selectedText.endsWith("pling") || selectedText.endsWith("izing") || selectedText.endsWith("ibing") || selectedText.endsWith("osing") || selectedText.endsWith("using") || selectedText.endsWith("ving") || selectedText.endsWith("iting") || selectedText.endsWith("uting") || selectedText.endsWith("ating") || selectedText.endsWith("dling") || selectedText.endsWith("aging")) && selectedText.length()>5)){
	    // For the listed endings only ing is removed and any e is not restored, e.g. making gives
	    // mak; eaking words are excluded and reach the plain ing rule instead.
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ing"));
	}
	else if ((selectedText.endsWith("tting"))){
	    // A doubled t keeps one t: sitting gives sit.
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ting"));
	}
	else if ((selectedText.endsWith("rring"))){
	    // A doubled r keeps one r: stirring gives stir.
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ring"));
	}
	else if ((selectedText.endsWith("ing"))){
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ing"));
	}
	else if (selectedText.endsWith("ier") && selectedText.length()>3) {
	    // happier gives happy: ier is replaced by y.
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ier")) +"y";
	}
	else if (selectedText.endsWith("gger") && selectedText.length()>3) {
	    // bigger gives big, as lastIndexOf ger removes the second g with er.
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("ger"));
	}
	else if (selectedText.endsWith("er") && selectedText.length()>2){
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("er"));
	}
	else if (selectedText.endsWith("iest") && selectedText.length()>4){
	    // happiest gives happy; the gest rule below turns biggest into big.
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("iest")) +"y";
	}
	else if (selectedText.endsWith("gest") && selectedText.length()>4){
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("gest"));
	}
	else if (selectedText.endsWith("est") && selectedText.length()>3){
	    normalizedWord = selectedText.substring(0,selectedText.lastIndexOf("est"));
	}
	return normalizedWord;
    }

    /**
     * Older scan that works only from the caret: it selects the word there, stops at the end of
     * the document, recurses through moveToNextWord for blank text, and otherwise hands the word
     * to prepareSpellCheck.
     */
    public void moveToNextWord_old() {

	int modifiers = 0;
	try{

	    int start = Utilities.getWordStart(textComponent, textComponent.getCaretPosition());
	    int end = Utilities.getWordEnd(textComponent, textComponent.getCaretPosition());
	    if (start != end){
		// Exactly one character left after the word counts as the end of the document here.
		if ((textComponent.getDocument().getLength()-end)==1){
		    //reached end of document
		    return;
		}

		textComponent.select(Math.min(start,end),Math.max(start,end));
	    }

	    String selectedText = textComponent.getSelectedText();
	    if (selectedText == null){
		return;
	    }

	    if ( end == textComponent.getDocument().getLength() && selectedText.trim().equals("")){
		//reached end of document
		return;
	    }

	    if (start == textComponent.getDocument().getLength()){
		//reached end of document
		return;
	    }

	    if (textComponent.getDocument().getLength() >= textComponent.getCaretPosition()){

		if (selectedText.trim().equals(""))
		    {
		    moveToNextWord();
		}
		else{
		    prepareSpellCheck(selectedText);
		}
	    }
	}catch (Exception exc){
	    exc.printStackTrace();
	}
    }

    /**
     * Closing the window frame both hides and disposes the dialog, unlike the Close button, which
     * only hides it.
     */
    private void closeDialog(WindowEvent evt) {
	setVisible(false);
	dispose();
    }

    /**
     * Empties the suggestion list and both text fields; the list model must be the
     * DefaultListModel set in the constructors.
     */
    void clearValues(){
	DefaultListModel listModel = (DefaultListModel) suggestionsList.getModel();
	listModel.clear();
	foundStringTextField.setText("");
	changeToTextField.setText("");
    }

    /**
     * Loads the custom word file first so custom words are known before the first check. With an
     * array of targets, each component gets a fresh scan: caret at 0, ignored words cleared, pos
     * reset so moveToNextWord starts at offset 0. With a single target, a scan that finds nothing
     * disposes the dialog instead of showing it.
     */
    public void startSpellChecking() {
	clearValues();
	loadCustomDictionary();
	finished = false;
	closed = false;

	if (textComponentArray != null){
	    for (int i = 0;i < textComponentArray.length; i++){
		if (i == textComponentArray.length - 1){
		}
		// Switching the target collapses the previous component's selection, so the last reported
		// word no longer stays highlighted there.
		setTargetTextComponent(textComponentArray[i]);

		textComponent.grabFocus();
		textComponent.setCaretPosition(0);
		ignoredWords.removeAllElements();
		pos = -1;
		finished = false;
		moveToNextWord();
		// The dialog is modal, so this call blocks until the user closes it or the end of the
		// component hides it; closed then decides whether to go on. A component without
		// misspellings is not shown.
		if (!finished) setVisible(true);
		if (closed)
		    {
		    break;
		}
	    }
	}
	else{
	    textComponent.grabFocus();
	    textComponent.setCaretPosition(0);
	    ignoredWords.removeAllElements();
	    pos = -1;
	    moveToNextWord();

	    if (!finished){
		setVisible(true);
	    }
	    else{
		this.dispose();
	    }
	}
    }

    /**
     * Works on a lowercase copy of the word. Here the lookup is a plain substring test without the
     * ; delimiters, so a word also counts as present when it is part of a longer entry. The
     * dictionary must be loaded, and nothing happens when no list exists for the initial letter.
     */
    public void prepareSpellCheck(String selectedText){
	if (selectedText.length() < 1) return;

	while (selectedText.endsWith(" ") || selectedText.startsWith(" ")){
	    selectedText = selectedText.trim();
	}

	String letter = selectedText.substring(0,1);
	String currentLetterWordList = dictionary.getProperty(letter.toUpperCase());
	if (currentLetterWordList == null) return;

	selectedText = selectedText.toLowerCase();

	if ((currentLetterWordList.indexOf(selectedText)==-1) && !ignoredWords.contains(selectedText)){
	    if (customDictionaryValues.indexOf(selectedText) !=-1){
		//it is a word
		moveToNextWord();
	    }

	    currentWordFound=selectedText;
	    findSimilarWords(selectedText,currentLetterWordList);
	    foundStringTextField.setText(selectedText);
	}
	else{
	    //skip the text
	    moveToNextWord();
	}
    }

    /**
     * With an editor evaluator, its suggestions are shown as given and the dictionary is not read.
     * Otherwise lastScore is reset to -1, the list for the word's initial letter is searched
     * first, then every other dictionary key, then the custom list, all through findOtherWords,
     * which keeps the best-scoring candidates. An empty result shows a single (No suggestions)
     * entry.
     */
    public void findSimilarWords(String searchedWord,String currentLetterWordList){
	DefaultListModel listModel = (DefaultListModel) suggestionsList.getModel();
	listModel.clear();

	if (htmleditor.getSpellingWordsEvaluatorAndSuggestor()!=null){
	    Vector words= htmleditor.getSpellingWordsEvaluatorAndSuggestor().getSuggestionsForWord(searchedWord);
	    if (words!=null){
		for (int i=0;i<words.size();i++){
		    listModel.addElement(words.elementAt(i));
		}
	    }
	    return;
	}


	boolean foundSimilarWords = false;
	// The table is cleared per search so no entries from a previous word remain.
	scoresWordsTable.clear();

	Enumeration allLetters = dictionary.keys();

	// -1 tells findOtherWords that no candidate has been scored yet, so the first token seeds the
	// best score.
	lastScore = -1;
	Vector similarWords = new Vector();

	String startLetter = searchedWord.substring(0,1);
	String startLetterWordList =  dictionary.getProperty(startLetter.toUpperCase());

	searchedWord = searchedWord.toLowerCase();

	foundSimilarWords = findOtherWords(searchedWord,startLetterWordList,listModel,false);

	boolean foundSimilarWords_ = false;

	while (allLetters.hasMoreElements()){
	    String letter = (String) allLetters.nextElement();
	    // Compared ignoring case because dictionary keys are upper case while the searched word
	    // may start lowercase.
	    if (letter.equalsIgnoreCase(startLetter)) continue; //do not iterate again

	    String currentLetterWordList_ = dictionary.getProperty(letter.toUpperCase());

	    foundSimilarWords_ = findOtherWords(searchedWord,currentLetterWordList_,listModel,false);
	}

	if (customDictionaryValues!=null){
	    // The custom list is searched last, with the same scoring and the same shared lastScore as
	    // the dictionary lists.
	    foundSimilarWords_ = findOtherWords(searchedWord,customDictionaryValues,listModel,false);
	}

	if (!foundSimilarWords){
	    foundSimilarWords = foundSimilarWords_;
	}
	if (listModel.isEmpty()){
	    listModel.addElement("(No suggestions)");
	}
	// Resets the preferred size to the minimum so the scroll pane lays out the list again for the
	// new number of entries.
	suggestionsList.setPreferredSize(suggestionsList.getMinimumSize());
    }


    /**
     * Compares every token against each prefix of the searched word, from the full word down to
     * its first letter (hel, he, h), adding tokens scoring under 3 that are not yet listed. The
     * returned flag is the one passed in.
     */
    public boolean findStartingWords(String searchedWord,String currentLetterWordList,DefaultListModel  listModel,boolean foundSimilarWords)
    {
	if (currentLetterWordList == null)
	    {
	    return false;
	}

	int startSubstringIndex = 0;
	int wordLength = searchedWord.length();
	if (wordLength>=2) startSubstringIndex = 0;

	for (int i=wordLength;i>startSubstringIndex;i--){
	    int newWordIndex = 0;
	    int wordEndIndex = 0;
	    String newSubstring = searchedWord.substring(0,i);
	    StringTokenizer st = new StringTokenizer(currentLetterWordList,";");

	    while (st.hasMoreTokens())
		{
		String nextToken = st.nextToken();
		int score = evaluateSimilarity(nextToken.toLowerCase(),newSubstring.toLowerCase());
		if (score < 3  && !listModel.contains(nextToken)) {
		    listModel.addElement(nextToken);
		    continue;
		}
	    }
	}
	return foundSimilarWords;
    }

    /**
     * Lowest score seen in the current suggestion search; -1 means none yet. It is shared across
     * the findOtherWords calls of one findSimilarWords run.
     */
    int lastScore = 0;

    /**
     * Cleared at the start of each suggestion search.
     */
    Hashtable scoresWordsTable = new Hashtable();

    /**
     * Only tokens whose length is within one of the searched word are scored; for a four-letter
     * word that means lengths 3 to 5. A token beating lastScore clears the list and becomes its
     * only entry, whatever the threshold. Otherwise it is added when its score is under maxD. For
     * example, with help and hello listed at score 2, a later token scoring 1 replaces both. The
     * flag turns true once any unlisted token is scored.
     */
    public boolean findOtherWords(String searchedWord,String currentLetterWordList,DefaultListModel  listModel,boolean foundSimilarWords)
    {
	if (currentLetterWordList == null)
	    {
	    return false;
	}

	int startSubstringIndex = 0;
	int wordLength = searchedWord.length();
	if (wordLength>=2) startSubstringIndex = 0;

	StringTokenizer st = new StringTokenizer(currentLetterWordList,";");

	while (st.hasMoreTokens())
	    {
	    String nextToken = st.nextToken();

	    if (nextToken.length()>wordLength+1 || nextToken.length()<wordLength-1){
		continue;
	    }

	    int i = wordLength;
	    int newWordIndex = 0;
	    int wordEndIndex = 0;
	    // i equals the word length, so the substring is the whole searched word.
	    String newSubstring = searchedWord.substring(0,i);

	    if (!listModel.contains(nextToken)) {
		int score = 0;
		score = evaluateSimilarity(newSubstring.toLowerCase(),nextToken.toLowerCase());

		//filter by maximum score
		int maxD = 3;
		// Words of three letters or fewer only accept near-exact candidates: maxD 1 admits score 0
		// only, apart from the best-score replacement above.
		if (newSubstring.length()<=3) maxD = 1;

		if (lastScore == -1){
		    lastScore = score;

		}

		if (lastScore > score){
		    listModel.removeAllElements();
		    if (!listModel.contains(nextToken))
			{
			listModel.insertElementAt(nextToken,0);
			lastScore = score;
		    }
		}
		else if (score < maxD && !listModel.contains(nextToken))
		    {
		    listModel.addElement(nextToken);
		    if (score < lastScore){
			lastScore = score;
		    }
		}

		if (!foundSimilarWords){
		    foundSimilarWords = true;
		}
	    }
	}
	return foundSimilarWords;
    }

    /**
     * Older variant with a wider window: lengths within two of the word and scores up to 2 (1 for
     * short words). Qualifying tokens scoring at least lastScore are inserted at the list size
     * recorded on entry, and lastScore is raised to their score.
     */
    public boolean findOtherWords_old(String searchedWord,String currentLetterWordList,DefaultListModel  listModel,boolean foundSimilarWords)
    {
	if (currentLetterWordList == null)
	    {
	    return false;
	}


	int staringSize = listModel.size();

	int startSubstringIndex = 0;
	int wordLength = searchedWord.length();
	if (wordLength>=2) startSubstringIndex = 0;

	Vector similarWords = new Vector();

	StringTokenizer st = new StringTokenizer(currentLetterWordList,";");

	while (st.hasMoreTokens())
	    {
	    String nextToken = st.nextToken();

	    if (nextToken.length()>wordLength+2 || nextToken.length()<wordLength-2){
		continue;
	    }

	    int i = wordLength;
	    int newWordIndex = 0;
	    int wordEndIndex = 0;
	    String newSubstring = searchedWord.substring(0,i);



	    if (!listModel.contains(nextToken)) {

		char[] word_1_chars = nextToken.toCharArray();
		char[] word_2_chars= newSubstring.toCharArray();

		int score = 0;
		score = evaluateSimilarity(nextToken,newSubstring);

		//filter by maximum score
		int maxD = 2;
		if (newSubstring.length()<=3) maxD = 1;
		if (score <= maxD){
		    if (lastScore <= score)
			{
			listModel.insertElementAt(nextToken,staringSize);
			lastScore = score;
		    }

		    if (!foundSimilarWords){
			foundSimilarWords = true;
		    }
		}
	    }
	}
	return foundSimilarWords;
    }


    /**
     * On JVMs reporting version 1.4 or 1.5 the text is returned unchanged, since
     * java.text.Normalizer is not available there. NFD splits accented letters into a base letter
     * and a combining mark. If that changes no length, the text is returned as is; otherwise only
     * letters are kept, so café (4 chars, 5 after NFD) gives cafe, and digits or punctuation in
     * the same string are dropped too.
     */
    public String deAccent(String str) {
	if (HTMLEditor.jvm_version.startsWith("1.4") || HTMLEditor.jvm_version.startsWith("1.5")){
	    return str;
	}
	String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
	if (nfdNormalizedString.length()==str.length()) return nfdNormalizedString;
	StringBuffer result = new StringBuffer();
	for (int i=0;i<nfdNormalizedString.length();i++){
	    char c = nfdNormalizedString.charAt(i);
	    if (Character.isLetter(c)){
		result.append(c);
	    }
	}
	return result.toString();
    }

    /**
     * Levenshtein distance between the de-accented strings, plus one for each character of s
     * absent from t, plus the length difference again. helo against help: distance 1, o is not in
     * help so +1, lengths equal, total 2. helo against hello: distance 1, all letters present,
     * length difference 1, total 2. Lower is more similar.
     */
    private int evaluateSimilarity(String s1,String t1){

	String s = deAccent(s1);
	String t = deAccent(t1);

	// degenerate cases
	int n = s.length();
	int m = t.length();

	// An empty string scores the other string's length, without the extra penalties.
	if (n == 0) return m;
	if (m == 0) return n;

	//edit distance matrix
	int[][] d = new int[n+1][m+1];

	// initialize the first row and column
	int i = 0;
	// First column: turning i characters of s into nothing takes i deletions; j starts at 1
	// because d[0][0] is already set.
	while (i<=n) {d[i][0] = i++;}

	int j = 1;
	while (j<=m) {d[0][j] = j++;}

	for (int i1=1;i1<=n;i1++)
	    {
	    char sc = s.charAt(i1-1);

	    for (int j1=1;j1<=m;j1++){
		int v = d[i1-1][j1-1];

		if (t.charAt(j1-1) != sc) v++;
		// Each cell takes the cheapest of deletion, insertion, or a match or substitution, where v
		// adds 1 only for differing characters.
		d[i1][j1] = Math.min(Math.min(d[i1-1][j1] + 1, d[i1][j1-1] + 1), v);
	    }
	}

	// Repeated characters are penalized for each occurrence: s aab against t b adds 2 for the two
	// a's.
	for (int i1 = 1;i1<=n;i1++){
	    char sc = s.charAt(i1 - 1);
	    if (t.indexOf(sc) ==-1){
		d[n][m]++;
	    }

	}
	// The length gap is added even though the edit distance already contains it, so candidates of
	// other lengths rank lower.
	d[n][m]+=Math.abs(t.length() - s.length());
	return d[n][m];
    }


    /**
     * Opens the dialog on a new, invisible frame with no editor or target component attached.
     */
    public static void main(String args[]) {
	Spellcheck spellCheck = new Spellcheck(new JFrame(),true);
	spellCheck.setSize(470,360);
	spellCheck.show();
    }
    /**
     * Set when the scan reaches the end of a component or Close is pressed; startSpellChecking
     * shows the dialog only when it is still false after the first scan.
     */
    boolean finished = false;
    /**
     * Set only by the Close button; it stops startSpellChecking from moving to the next component.
     */
    boolean closed = false;

    /**
     * Contents of the user's custom word file; the words are kept under the key custom_words.
     */
    Properties customDictionary = new Properties();

    /**
     * Stored by setVerifiedText; the scanning code works on the component text instead.
     */
    String currentVerifiedString;

    /**
     * Component currently checked; moveToNextWord, the Change handlers and findNextWord all read
     * and select in it.
     */
    JTextComponent textComponent;
    /**
     * When set, startSpellChecking checks these components in array order instead of the single
     * textComponent.
     */
    JTextComponent[] textComponentArray;

    String currentLanguage;
    /**
     * Letter keys map to ;-delimited word lists, other keys hold options (SFX, checkCompoundWords,
     * minimumWordLength, joinCompoundWordsCharacters, expanded). Static, so one load serves every
     * instance.
     */
    static Properties dictionary;

    /**
     * Scales every requested size by the global HiDPI factor: with 1.5, 540 by 350 becomes 810 by
     * 525.
     */
    public void setSize(int width,int height){
	 super.setSize((int)(width*obnotia.administration.editors.ObnotiaUtilities.hidpiScale), (int) (height*obnotia.administration.editors.ObnotiaUtilities.hidpiScale));
    }
    
    /**
     * Showing resizes to the fixed scaled size, applies the editor's custom UI scale when set,
     * centers on the parent and focuses the text component. A parent and a target component are
     * required here.
     */
    public void setVisible(boolean b){
        if (b) {
	     setSize(540, 350);
	    if (htmleditor!=null && htmleditor.isScaleForUIElementsSet()){
		ObnotiaUtilities.propagateCustomScaledDialog(this, htmleditor.getScaleForUIElements(), htmleditor);
	    }
	    this.setLocation((int) (this.getParent().getBounds().getX()+this.getParent().getBounds().getWidth() / 2 - this.getBounds().getWidth() /
				    2),
			     (int) (this.getParent().getBounds().getY()+this.getParent().getBounds().getHeight() / 2 - this.getBounds().getHeight() /
				    2));     
            textComponent.grabFocus();
        }
        super.setVisible(b);   
    }

    public void setVerifiedText(String currentString){
	this.currentVerifiedString = currentString;
    }


    public void setTargetTextComponents(JTextComponent[] textComponent){
	this.textComponentArray  = textComponent;
    }

    /**
     * The previous component's selection end is set to its start, which removes the highlight of
     * the word last reported there.
     */
    public void setTargetTextComponent(JTextComponent textComponent){
	if (this.textComponent != null) {
	    this.textComponent.setSelectionEnd(this.textComponent.getSelectionStart());
	}
	this.textComponent = textComponent;
    }

    /**
     * Clears the shared dictionary so the next loadDictionary reads the bundled file again.
     */
    public void resetDictionary(){
	dictionary  = null;
    }

    /**
     * Expands the dictionary word lists using the affix rules
     */
    void expandDictionary(){
	if (dictionary == null) return;

	// An existing rule set is kept when SFX is present, which is why loadExternalDictionary clears
	// affixRules before loading another dictionary; without SFX an empty rule set is used.
	if (dictionary.getProperty("SFX") != null){
	    if (affixRules == null){
		affixRules = new SpellingRules(dictionary.getProperty("SFX"));
	    }
	}
	else{
	    affixRules = new SpellingRules("");
	}

	try{

	    Enumeration allLetters = dictionary.keys();

	    while(allLetters.hasMoreElements()){

		String letter = (String) allLetters.nextElement();

		// The raw SFX rule text is not a word list and must not be tokenized or rewritten.
		if (letter.equals("SFX")) continue;

		String currentLetterWordList = dictionary.getProperty(letter.toUpperCase());

		expandWordListForLetter(letter,currentLetterWordList);
	    }

	}
	catch (Throwable thr){
	    thr.printStackTrace();
	}
    }

    /**
     * Rebuilds one letter's list from tokens of the form word or word/rule. The bare word is kept,
     * and affixRules.getExpandedEntries receives the whole token; forms with the same initial
     * letter are appended to this list and forms with another initial letter to that letter's
     * list. For a token walk/A whose expansion returns walk and walked, the new list gets
     * ;walk;walked;. The list is finally stored under the uppercase key without the rule parts.
     */
    void expandWordListForLetter(String letter,String currentLetterWordList){
	if (affixRules == null){
	    if (dictionary.getProperty("SFX")!=null){
		affixRules = new SpellingRules(dictionary.getProperty("SFX"));
	    }
	    else{
		affixRules = new SpellingRules("");
	    }
	}


	if (currentLetterWordList !=null){
	    StringBuffer newLine = new StringBuffer();
	    newLine.append(";");
	    StringTokenizer st = new StringTokenizer(currentLetterWordList,";");

	    while (st.hasMoreTokens())
		{

		String nextToken = st.nextToken();

		//check if the words contains the '/' separator
		int slashIndex = nextToken.indexOf("/");

		String word = "";
		String rule = "";

		// A slash at position 0 is not treated as a separator; the whole token is then kept as the
		// word.
		if (slashIndex !=-1 && slashIndex>0){
		    word = nextToken.substring(0,slashIndex);
		    rule = nextToken.substring(slashIndex);
		}
		else{
		    word = nextToken;
		}

		//cut the / expression and the suffix
		newLine.append(word+";");

		String[] newWords = affixRules.getExpandedEntries(nextToken);

		// A single form equal to the bare word means the rules produced nothing new.
		if (newWords.length==1 && newWords[0].equals(word)) continue;

		for (int i=0;i<newWords.length;i++){
		    //words starting with another letter go to that letter's word list
		    String newWordLetter = newWords[i].charAt(0)+"";
		    if (!newWordLetter.equalsIgnoreCase(letter)){
			String newLetterWords = dictionary.getProperty(newWordLetter.toUpperCase());

			// A missing or empty target list starts as ; so the appended word gets both
			// delimiters: ;x;.
			if (newLetterWords == null || newLetterWords.equals("")) newLetterWords = ";";

			// Keeps the delimiter rule for lists missing a trailing separator: ;a;b plus x gives
			// ;a;b;x;.
			if (newLetterWords.endsWith(";")) {
			    newLetterWords = newLetterWords + newWords[i]+";";
			}
			else {
			    newLetterWords = newLetterWords +";"+ newWords[i]+";";
			}
			dictionary.put(newWordLetter.toUpperCase(),newLetterWords);
			// Marks the dictionary as expanded so loadDictionary and loadExternalDictionary do not
			// expand it again, and so moveToNextWord also reports single-character misspellings.
			dictionary.put("expanded","true");
		    }
		    else if (!newWords[i].equals(word)){
			newLine.append(newWords[i]+";");
			dictionary.put("expanded","true");
		    }
		}
	    }
	    dictionary.put(letter.toUpperCase(),newLine.toString());
	}
    }

    /**
     * Once the shared dictionary exists it is kept whatever language is asked for, until
     * resetDictionary clears it. A dictionary already loaded by SilentSpell is reused as is;
     * otherwise dictionaries/<language>.dict is read relative to this class's package, after which
     * custom words are loaded and the lists expanded unless the expanded key is present.
     */
    public void loadDictionary(String language){

	if (currentLanguage!=null && currentLanguage.equals(language)) return;

	if (SilentSpell.dictionary!=null){
	    // Assigns the static field, so every instance switches to the silent checker's dictionary.
	    this.dictionary = SilentSpell.dictionary;
	    loadCustomDictionary();
	    return;
	}

	if (dictionary==null){
	    InputStream is = getClass().getResourceAsStream("dictionaries/"+ language + ".dict");

	    dictionary = new Properties();

	    // Bundled .dict files are deflate-compressed Properties files, which is why they are read
	    // through an InflaterInputStream. A missing or unreadable one leaves no dictionary, so the
	    // next load tries again.
	    try{
		InflaterInputStream zipStream = new InflaterInputStream(is);
		dictionary.load(zipStream);
		zipStream.close();
	    }
	    catch (Exception e){
		e.printStackTrace();
		dictionary = null;
		return;
	    }
	}

	loadCustomDictionary();

	if (dictionary!= null && dictionary.getProperty("expanded")==null){
	    expandDictionary();
	}

    }


    /**
     * Tries three sources in order, each inflated: the string as a URL, then as a class-loader
     * resource name, then as a resource relative to this class. A failure of the last source
     * propagates to the caller. With an encoding set, lines are parsed by hand: the four option
     * prefixes become options, and any other non-empty line stores the text from index 2 under its
     * first character, so B=;bad;bed; gives key B with ;bad;bed;. Without an encoding,
     * Properties.load reads the stream as ISO 8859-1.
     */
    public void loadCompressedExternalDictionary(String dictionaryURL) throws Exception{
	try{
	    URL url = new URL(dictionaryURL);
	    URLConnection conn=url.openConnection();

	    dictionary = new Properties();

	    InflaterInputStream zipStream = new InflaterInputStream(conn.getInputStream());

	    if (externalDictionaryEncoding!=null){
		String line = null;
		BufferedReader bufReader = new BufferedReader(new InputStreamReader(zipStream,externalDictionaryEncoding));
		while ((line = bufReader.readLine())!=null){
		    if (line.startsWith("SFX=")){
			dictionary.setProperty("SFX",line.substring("SFX=".length()));
		    }
		    else if (line.startsWith("checkCompoundWords=")){
			// Adding 1 to the option name length skips the = sign.
			dictionary.setProperty("checkCompoundWords",line.substring("checkCompoundWords" .length()+1));
		    }
		    else if (line.startsWith("minimumWordLength=")){
			dictionary.setProperty("minimumWordLength",line.substring("minimumWordLength" .length()+1));
		    }
		    else if (line.startsWith("joinCompoundWordsCharacters=")){
			dictionary.setProperty("joinCompoundWordsCharacters",line.substring("joinCompoundWordsCharacters" .length()+1));
		    }
		    else{
			if (line.length() > 0){
			    char ch = line.charAt(0);
			    // The key keeps the character's own case, so a line starting with a lowercase
			    // letter is stored under a lowercase key; the merge in loadExternalDictionary also
			    // looks up lowercase keys for this reason.
			    dictionary.setProperty(ch+"",line.substring(2));
			}
		    }
		}
	    }
	    else{
		dictionary.load(zipStream);
	    }

	    loadCustomDictionary();
	}
	catch (Exception ex){
	    try{
		if (externalDictionaryEncoding!=null){
		    // Second source: the same string is taken as a class-loader resource name, which is
		    // resolved from the class-path root.
		    InflaterInputStream zipStream =  new InflaterInputStream(getClass().getClassLoader().getResourceAsStream(dictionaryURL));
		    String line = null;
		    dictionary = new Properties();
		    BufferedReader bufReader = new BufferedReader(new InputStreamReader(zipStream,externalDictionaryEncoding));
		    while ((line = bufReader.readLine())!=null){
			if (line.startsWith("SFX=")){
			    dictionary.setProperty("SFX",line.substring("SFX=".length()));
			}
			else if (line.startsWith("checkCompoundWords=")){
			    dictionary.setProperty("checkCompoundWords",line.substring("checkCompoundWords" .length()+1));
			}
			else if (line.startsWith("minimumWordLength=")){
			    dictionary.setProperty("minimumWordLength",line.substring("minimumWordLength" .length()+1));
			}
			else if (line.startsWith("joinCompoundWordsCharacters=")){
			    dictionary.setProperty("joinCompoundWordsCharacters",line.substring("joinCompoundWordsCharacters" .length()+1));
			}

			else{
			    if (line.length() > 0){
				char ch = line.charAt(0);
				dictionary.setProperty(ch+"",line.substring(2));
			    }
			}
		    }
		}
		else{
		    InflaterInputStream zipStream = new InflaterInputStream(getClass().getClassLoader().getResourceAsStream(dictionaryURL));
		    dictionary = new Properties();
		    dictionary.load(zipStream);
		}

		loadCustomDictionary();
	    }
	    catch (Throwable thr){
		//try without class loader
		if (externalDictionaryEncoding !=null ){
		    InflaterInputStream  zipStream = new InflaterInputStream(getClass().getResourceAsStream(dictionaryURL));
		    String line = null;
		    dictionary = new Properties();
		    BufferedReader bufReader = new BufferedReader(new InputStreamReader(zipStream,externalDictionaryEncoding));
		    while ((line = bufReader.readLine())!=null){
			if (line.startsWith("SFX=")){
			    dictionary.setProperty("SFX",line.substring("SFX=".length()));
			}
			else if (line.startsWith("checkCompoundWords=")){
			    dictionary.setProperty("checkCompoundWords",line.substring("checkCompoundWords" .length()+1));
			}
			else if (line.startsWith("minimumWordLength=")){
			    dictionary.setProperty("minimumWordLength",line.substring("minimumWordLength" .length()+1));
			}
			else if (line.startsWith("joinCompoundWordsCharacters=")){
			    dictionary.setProperty("joinCompoundWordsCharacters",line.substring("joinCompoundWordsCharacters" .length()+1));
			}
			else{
			    if (line.length() > 0){
				char ch = line.charAt(0);
				dictionary.setProperty(ch+"",line.substring(2));
			    }
			}
		    }
		}
		else{
		    InflaterInputStream is = new InflaterInputStream(getClass().getResourceAsStream(dictionaryURL));
		    dictionary = new Properties();
		    dictionary.load(is);
		}
		loadCustomDictionary();


	    }
	}
    }

    /**
     * A compressed file is tried first and any failure falls back to the plain reader. With
     * appendExternalDictionary set, the external lists are then merged into the English base
     * dictionary.
     */
    public void loadExternalDictionary(String dictionaryURL)
    {
	try{
	    loadCompressedExternalDictionary(dictionaryURL);
	}
	catch (Throwable ex){
	    loadPlainExternalDictionary(dictionaryURL);
	}
	if (dictionary != null && appendExternalDictionary){
	    // The external lists are expanded first, since the merged dictionary counts as expanded,
	    // and the English one then builds its own affix rules. They are copied aside because
	    // loadDictionary replaces the static dictionary with the English one.
	    expandDictionary();
	    affixRules = null;
	    Properties externalDictionary = (Properties)dictionary.clone();
	    dictionary = null;
	    // Runs with the static dictionary cleared, so loadDictionary reads the bundled English
	    // file, or adopts SilentSpell's dictionary if one is loaded.
	    loadDictionary("english"); //hardcoded base language
	    if (dictionary != null){
		Enumeration allLettersEnum = dictionary.keys();
		while (allLettersEnum.hasMoreElements()){
		    String nextLetter = (String) allLettersEnum.nextElement();
		    String wordsForLetter = (String) dictionary.get(nextLetter);
		    String additionalWordsForLetter = (String) externalDictionary.get(nextLetter);
		    if (additionalWordsForLetter == null){
			// Lists parsed line by line may sit under lowercase keys, so the lowercase key is
			// tried when the uppercase one is missing.
			additionalWordsForLetter = (String) externalDictionary.get(nextLetter.toLowerCase());
		    }
		    if (additionalWordsForLetter != null){
			// The lists are joined with an extra ;, e.g. ;apple; and ;avocado; give
			// ;apple;;;avocado;; empty tokens are skipped by StringTokenizer and each word keeps
			// its ;word; match form.
			wordsForLetter = wordsForLetter +";"+ additionalWordsForLetter;
			dictionary.put(nextLetter,wordsForLetter);
		    }
		}
		// Lists for letters the English base lacks are taken over as they are.
		Enumeration externalLettersEnum = externalDictionary.keys();
		while (externalLettersEnum.hasMoreElements()){
		    String nextLetter = (String) externalLettersEnum.nextElement();
		    // Only one-character keys are copied, stored uppercase; option keys such as SFX are
		    // longer and are not carried over.
		    if (nextLetter.length() == 1 && dictionary.get(nextLetter.toUpperCase()) == null){
			dictionary.put(nextLetter.toUpperCase(),externalDictionary.get(nextLetter));
		    }
		}
	    }
	}

	// Expands when neither the load nor the merge produced an already expanded dictionary.
	if (dictionary!=null && dictionary.getProperty("expanded")==null){
	    expandDictionary();
	}
    }

    /**
     * When true, loadExternalDictionary adds the external word lists to the English base instead
     * of using them alone.
     */
    public boolean appendExternalDictionary = false;

    /**
     * Charset for external dictionaries; when set, files are parsed line by line in it instead of
     * through Properties.load.
     */
    String externalDictionaryEncoding;

    public void setExternalDictionaryEncoding(String externalDictionaryEncoding) {

	this.externalDictionaryEncoding = externalDictionaryEncoding;

    }

    /**
     * Same three-source order and line format as the compressed loader, but the streams are read
     * directly without inflation. If all three fail, an error dialog shows the message of the
     * first failure.
     */
    public void loadPlainExternalDictionary(String dictionaryURL)
    {
	try{
	    URL url = new URL(dictionaryURL);
	    URLConnection conn=url.openConnection();

	    dictionary = new Properties();


	    if (externalDictionaryEncoding!=null){
		String line = null;
		BufferedReader bufReader = new BufferedReader(new InputStreamReader(conn.getInputStream(),externalDictionaryEncoding));
		while ((line = bufReader.readLine())!=null){
		    if (line.startsWith("SFX=")){
			dictionary.setProperty("SFX",line.substring("SFX=".length()));
		    }
		    else if (line.startsWith("checkCompoundWords=")){
			dictionary.setProperty("checkCompoundWords",line.substring("checkCompoundWords" .length()+1));
		    }
		    else if (line.startsWith("minimumWordLength=")){
			dictionary.setProperty("minimumWordLength",line.substring("minimumWordLength" .length()+1));
		    }
		    else if (line.startsWith("joinCompoundWordsCharacters=")){
			dictionary.setProperty("joinCompoundWordsCharacters",line.substring("joinCompoundWordsCharacters" .length()+1));
		    }

		    else{
			if (line.length() > 0){
			    char ch = line.charAt(0);
			    dictionary.setProperty(ch+"",line.substring(2));
			}
		    }
		}
	    }
	    else{
		// Properties.load on a byte stream decodes ISO 8859-1; other charsets need
		// externalDictionaryEncoding.
		dictionary.load(conn.getInputStream());
	    }

	    loadCustomDictionary();
	}
	catch (Exception ex){
	    try{
		InputStream is = null;
		if (externalDictionaryEncoding!=null){
		    is = getClass().getClassLoader().getResourceAsStream(dictionaryURL);
		    String line = null;
		    dictionary = new Properties();
		    BufferedReader bufReader = new BufferedReader(new InputStreamReader(is,externalDictionaryEncoding));
		    while ((line = bufReader.readLine())!=null){
			if (line.startsWith("SFX=")){
			    dictionary.setProperty("SFX",line.substring("SFX=".length()));
			}
			else if (line.startsWith("checkCompoundWords=")){
			    dictionary.setProperty("checkCompoundWords",line.substring("checkCompoundWords" .length()+1));
			}
			else if (line.startsWith("minimumWordLength=")){
			    dictionary.setProperty("minimumWordLength",line.substring("minimumWordLength" .length()+1));
			}
			else if (line.startsWith("joinCompoundWordsCharacters=")){
			    dictionary.setProperty("joinCompoundWordsCharacters",line.substring("joinCompoundWordsCharacters" .length()+1));
			}
			else{
			    if (line.length() > 0){
				char ch = line.charAt(0);
				dictionary.setProperty(ch+"",line.substring(2));
			    }
			}
		    }
		}
		else{
		    is = getClass().getClassLoader().getResourceAsStream(dictionaryURL);
		    dictionary = new Properties();
		    dictionary.load(is);
		}
		loadCustomDictionary();
	    }
	    catch (Throwable thr2){
		//try without class loader
		try{
		    InputStream is = null;
		    if (externalDictionaryEncoding !=null ){
			is = getClass().getResourceAsStream(dictionaryURL);
			String line = null;
			dictionary = new Properties();
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(is,externalDictionaryEncoding));
			while ((line = bufReader.readLine())!=null){
			    if (line.startsWith("SFX=")){
				dictionary.setProperty("SFX",line.substring("SFX=".length()));
			    }
			    else if (line.startsWith("checkCompoundWords=")){
				dictionary.setProperty("checkCompoundWords",line.substring("checkCompoundWords" .length()+1));
			    }
			    else if (line.startsWith("minimumWordLength=")){
				dictionary.setProperty("minimumWordLength",line.substring("minimumWordLength" .length()+1));
			    }
			    else if (line.startsWith("joinCompoundWordsCharacters=")){
				dictionary.setProperty("joinCompoundWordsCharacters",line.substring("joinCompoundWordsCharacters" .length()+1));
			    }
			    else{
				if (line.length() > 0){
				    char ch = line.charAt(0);
				    dictionary.setProperty(ch+"",line.substring(2));
				}
			    }
			}
		    }
		    else{
			is = getClass().getResourceAsStream(dictionaryURL);
			dictionary = new Properties();
			dictionary.load(is);
		    }
		    loadCustomDictionary();


		}

		catch (Throwable thr){
		    JOptionPane.showMessageDialog(null,  "Unable to load external dictionary - " + ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	    }
	}

    }

    /**
     * Reads spellyxcustom.dict from the user's home directory into customDictionary and takes its
     * custom_words entry as the custom list, creating an empty file when none exists. A missing
     * entry gives an empty list; when the file is new, the list keeps its previous value, or
     * becomes empty if it was null. Any failure empties the list and disables Add to Dictionary,
     * since there is no file to write to.
     */
    public void loadCustomDictionary(){
	try{
	    String userHome = System.getProperty("user.home");
	    if (userHome != null){
		customDictFile = new File(userHome,"spellyxcustom.dict");
		if (customDictFile.exists()){
		    FileInputStream fis = new FileInputStream(customDictFile);
		    customDictionary.load(fis);
		    fis.close();

		    customDictionaryValues = customDictionary.getProperty("custom_words");
		}
		else{
		    customDictFile.createNewFile();
		}

		if (customDictionaryValues == null){
		    customDictionaryValues = "";
		}
	    }
	}
	catch (Throwable e){
	    customDictionaryValues = "";
	    addToDictButton.setEnabled(false);
	}
    }


    /**
     * Replaces one occurrence per call. With nothing selected it first searches from the caret for
     * the next word equal, ignoring case, to replaceAllSearchedWord, stopping when findNextWord
     * sets outOfRange. The selection is replaced with the same capitalization and attribute
     * handling as the Change button, and the next occurrence is then selected for the following
     * call.
     */
    public void replaceAll() {

	if (textComponent.getSelectedText()== null || textComponent.getSelectedText().equals("")){
	    pos=-1;
	    findNext();
	}

	if (outOfRange) return;

	if (textComponent.getDocument() instanceof DefaultStyledDocument){
	    DefaultStyledDocument doc = (DefaultStyledDocument) textComponent.getDocument();
	    int start = textComponent.getSelectionStart();
	    int end = textComponent.getSelectionEnd();
	    Element e = doc.getCharacterElement(start);
	    AttributeSet attribs = e.getAttributes();
	    String suggestion = changeToTextField.getText();

	    try{
		String wordToReplace = textComponent.getText(start,end-start);
		if (wordToReplace!=null && Character.isUpperCase(wordToReplace.charAt(0))){
		    if (suggestion != null && suggestion.length()>0)
			{
			String letter =   suggestion.charAt(0)+"";
			suggestion = letter.toUpperCase() + suggestion.substring(1);
		    }
		}
	    }
	    catch (Throwable thr){
		//ignore
	    }
	    textComponent.replaceSelection(suggestion);


	    Element e2 = ((DefaultStyledDocument)textComponent.getDocument()).getCharacterElement(start);
	    if (attribs.getAttributeCount() > 1){
		doc.setCharacterAttributes(start,(e2.getEndOffset()-start),attribs,true);
	    }
	}
	else{
	    textComponent.replaceSelection(changeToTextField.getText());
	}

	// Resets the spell-check position so a later moveToNextWord starts from the caret, which now
	// sits after the replacement.
	pos=-1;
	findNext();
    }

    public void findNext(){
	if (textComponent != null) textComponent.grabFocus();
	findNextWord();
    }

    /**
     * Uses a local pos that hides the field, so searching for replace-all matches does not move
     * the spell-check position. outOfRange is cleared at each pass and set, with a message, at
     * every end-of-document exit. A match selects the word and returns.
     */
    public void findNextWord(){
	int index = -1;

	int pos = -1;

	try{
	    while (index == -1){
		outOfRange = false;

		String selectedText = "";
		if (pos == -1) pos = textComponent.getCaretPosition();
		if (pos >= textComponent.getDocument().getEndPosition().getOffset())
		    {
		    JOptionPane.showMessageDialog(null,"Search reached the end of the document","Search",JOptionPane.INFORMATION_MESSAGE);
		    outOfRange  = true;
		    return;
		}

		int start = Utilities.getWordStart(textComponent,pos);
		int end = Utilities.getWordEnd(textComponent,pos);

		selectedText = textComponent.getText(start,end-start);

		if (selectedText == null){
		    return;
		}

		if (end == textComponent.getDocument().getLength() && selectedText.trim().equals("")){
		    //reached end of document
		    JOptionPane.showMessageDialog(null,"Search reached the end of the document","Search",JOptionPane.INFORMATION_MESSAGE);
		    outOfRange  = true;
		    return;
		}

		if (start == textComponent.getDocument().getLength()){
		    //reached end of document
		    JOptionPane.showMessageDialog(null,"Search reached the end of the document","Search",JOptionPane.INFORMATION_MESSAGE);
		    outOfRange  = true;
		    return;
		}


		if (textComponent.getDocument().getLength() >= textComponent.getCaretPosition()){
		    if (!(selectedText.trim().equals("")) ) {

			// Matching ignores case, so Teh and TEH both match teh; the raw word is compared
			// without the apostrophe and hyphen trimming used by the spell check.
			if (!selectedText.equalsIgnoreCase(replaceAllSearchedWord)){
			    //the word is different! don't select it!
			    pos = pos + selectedText.length();
			    if (pos >= textComponent.getDocument().getEndPosition().getOffset())
				{
				JOptionPane.showMessageDialog(null,"Search reached the end of the document","Search",JOptionPane.INFORMATION_MESSAGE);
				outOfRange  = true;
				return;
			    }
			}
			else{
			    textComponent.select(Math.min(start,end),Math.max(start,end));
			    pos = pos + selectedText.length();
			    index = 1;
			    if (pos >= textComponent.getDocument().getEndPosition().getOffset())
				{
				JOptionPane.showMessageDialog(null,"Search reached the end of the document","Search",JOptionPane.INFORMATION_MESSAGE);
				outOfRange  = true;
				return;
			    }
			}
		    }

		    else{
			pos = pos + selectedText.length();
			if (pos >= textComponent.getDocument().getEndPosition().getOffset())
			    {
			    JOptionPane.showMessageDialog(null,"Search reached the end of the document","Search",JOptionPane.INFORMATION_MESSAGE);
			    outOfRange  = true;
			    return;
			}
		    }
		}
	    }
	}
	catch (Exception exc){
	    exc.printStackTrace();
	}
    }


    /**
     * Must be set before any check, since isCorrect, findSimilarWords and the end-of-document
     * messages call the editor directly.
     */
    public void setHTMLEditor(HTMLEditor editor){
	this.htmleditor  = editor;
    }

    /**
     * Removes the current listeners, adds the new one, then adds the old ones back, so the new
     * listener is registered ahead of the existing ones, including the dialog's own handler.
     */
    public void addAddToDictButtonActionListener(ActionListener listener){
	ActionListener[] listeners = addToDictButton.getActionListeners();

	for (int i=0;i<listeners.length;i++){
	    addToDictButton.removeActionListener(listeners[i]);
	}
	addToDictButton.addActionListener(listener);

	for (int i=0;i<listeners.length;i++){
	    addToDictButton.addActionListener(listeners[i]);
	}
    }

    /**
     * Set by findNextWord when the document end is reached; it ends the Change all loop.
     */
    boolean outOfRange = false;

    /**
     * File behind customDictionary, set by loadCustomDictionary; Add to Dictionary writes to it.
     */
    File customDictFile;

    /**
     * Exact strings skipped for the current component; startSpellChecking clears it per component.
     */
    Vector ignoredWords = new Vector();

    /**
     * Last word reported as misspelled; Change all uses it as its search word.
     */
    String currentWordFound = null;
    String replaceAllSearchedWord = null;

    /**
     * Custom words in the form ;w1;w2;, static and shared with every instance; Add to Dictionary
     * copies it to SilentSpell after each change.
     */
    public static String customDictionaryValues;

    HTMLEditor htmleditor;
    private JButton changeAllButton;
    private JButton closeButton;
    private JList suggestionsList;
    private JButton changeButton;
    private JLabel changeToLabel;
    private JButton ignoreAllButton;
    private JScrollPane jScrollPane1;
    private JLabel suggestionsLabel;
    private JButton ignoreButton;
    private JButton addToDictButton;
    private JLabel notInDictionaryLabel;
    private JSeparator jSeparator1;
    private JTextField foundStringTextField;
    private JTextField changeToTextField;

}
