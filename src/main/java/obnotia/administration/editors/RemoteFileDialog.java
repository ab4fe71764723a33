/*
 * Loads an HTML listing from a URL into a read-only editor pane inside a dialog and lets the user
 * pick a file by focusing one of the buttons the page embeds. As the pane adds each embedded
 * component, buttons are restyled as flat entries that keep their full text as the action command
 * and show only the part after the last slash; focusGained then stores that command as the
 * selection. Activated links load the next page in the same pane, so browsing stays inside the
 * dialog. Ok, Cancel and closing the window set the cancel flag and dispose the dialog, after
 * which getSelectedFile returns null or the stored command, with the translation URL in front when
 * one was set.
 */
package obnotia.administration.editors;

import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * A dialog for browsing a remote location rendered as HTML and
 * selecting a particular file from it.
 */

public class RemoteFileDialog extends JDialog implements ActionListener, FocusListener {

    /**
     * Prefix that getSelectedFile puts in front of the chosen action command; while null, the
     * command is returned unchanged.
     */
    String absoluteDocumentTranslationURL = null;

    /**
     * The fixed 600x250 size is applied after pack() in initComponents and replaces the packed
     * size; because the dialog is not resizable, the user cannot change it.
     */
    public RemoteFileDialog( java.awt.Frame parent, boolean modal ) {
        super( parent, modal );
        initComponents();
        setSize( 600, 250 );
    }//End CONSTRUCTOR


    /**
     * Puts the HTML browser in the center, a row of three header labels at the top and Ok/Cancel
     * at the bottom, and routes window closing, link activation and embedded-component events to
     * the handlers below.
     */
    private void initComponents() {
        browseScrollPane = new javax.swing.JScrollPane();
        fileBrowser = new javax.swing.JEditorPane();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        ToolbarPanel = new javax.swing.JPanel();
        fileNameLabel = new javax.swing.JLabel();
        dimensionLabel = new javax.swing.JLabel();
        lastModLabel = new javax.swing.JLabel();

        setTitle("Remote File Browser");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent evt) {
                    closeDialog(evt);
                }
            });

        // The HTML kit shows form elements as real Swing components, each wrapped in a container
        // that is added to the pane, so this listener sees every button the page contains.
        fileBrowser.addContainerListener(new java.awt.event.ContainerListener() {
                public void componentAdded(java.awt.event.ContainerEvent evt) {
                    fileBrowserComponentAdded(evt);
                }
                public void componentRemoved(java.awt.event.ContainerEvent evt) {
                }
            });
        // A non-editable JEditorPane only reports link clicks, so following them has to be done in
        // this handler.
        fileBrowser.addHyperlinkListener(new HyperlinkListener() {
                public void hyperlinkUpdate(HyperlinkEvent evt) {
                    fileBrowserHyperlinkUpdate(evt);
                }
            });

        browseScrollPane.setViewportView(fileBrowser);

        getContentPane().add(browseScrollPane, "Center");

        okButton.setText("Ok");
        okButton.setPreferredSize(new java.awt.Dimension(100, 23));
        okButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    okButtonActionPerformed(evt);
                }
            });

        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setPreferredSize(new java.awt.Dimension(100, 23));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    cancelButtonActionPerformed(evt);
                }
            });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, "South");

        // The one-row grid gives each label an equal cell, so the preferred and maximum sizes set
        // below do not change how wide the labels are laid out.
        ToolbarPanel.setLayout(new java.awt.GridLayout(1, 3));

        fileNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        fileNameLabel.setText("File Name");
        fileNameLabel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
        fileNameLabel.setMaximumSize(new java.awt.Dimension(52, 20));
        fileNameLabel.setPreferredSize(new java.awt.Dimension(100, 20));

        ToolbarPanel.add(fileNameLabel);

        dimensionLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        dimensionLabel.setText("Dimension");
        dimensionLabel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
        dimensionLabel.setPreferredSize(new java.awt.Dimension(50, 20));

        ToolbarPanel.add(dimensionLabel);

        lastModLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lastModLabel.setText("Last Modified");
        lastModLabel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));

        ToolbarPanel.add(lastModLabel);

        getContentPane().add(ToolbarPanel, "North");

        pack();
    }


    /**
     * Restyles each component the page embeds. Radio buttons and components other than buttons are
     * left as they are. A button becomes a flat entry whose highlight background only shows when
     * its content area is filled on focus, and it is registered with this dialog so that
     * focusGained can record it as the selection.
     */
    final void fileBrowserComponentAdded(java.awt.event.ContainerEvent evt) {
        try {
            // The cast fails if the added child is not a container, and getComponent(0) fails if
            // the container is empty; the catch below prints both failures and the component is
            // left unstyled.
            java.awt.Container c = ( java.awt.Container ) evt.getChild();

            java.awt.Component comp = c.getComponent( 0 );
            if( ! ( comp instanceof javax.swing.JRadioButton ) ) {
                String label;
                if( comp instanceof javax.swing.JButton ) {
                    ( ( javax.swing.JButton ) comp ).setContentAreaFilled( false );
                    ( ( javax.swing.JButton ) comp ).setBackground( java.awt.SystemColor.textHighlight );
                    ( ( javax.swing.JButton ) comp ).setBorderPainted( false );
                    ( ( javax.swing.JButton ) comp ).setFocusPainted( false );
                    ( ( javax.swing.JButton ) comp ).setFont( new java.awt.Font( "arial", java.awt.Font.PLAIN, 12 ) );
                    ( ( javax.swing.JButton ) comp ).addActionListener( this );
                    ( ( javax.swing.JButton ) comp ).addFocusListener( this );
                    ( ( javax.swing.JButton ) comp ).setMargin( new java.awt.Insets( 0, 0, 0, 0 ) );
                    // The full text becomes the action command before the label is shortened, so
                    // focusGained stores the whole path and not the shortened name.
                    label = ( ( javax.swing.JButton ) comp ).getText();
                    ( ( javax.swing.JButton ) comp ).setActionCommand( label );
                    // Only the part after the last slash is shown, for example "docs/a.txt"
                    // becomes "a.txt"; a label that is just "/" keeps its text, since cutting it
                    // would leave nothing to show.
                    int index = label.lastIndexOf( "/" );
                    if( ( index != -1 ) && ( ! label.equals( "/" ) ) )
                        ( ( ( javax.swing.JButton ) comp ) ).setText( label.substring( index + 1 ) );
                }
            }//End inner IF.
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Frame-targeted link events are ignored. An activated link replaces the page in the same
     * pane, and any failure to load is dropped without telling the user.
     */
    private void fileBrowserHyperlinkUpdate( HyperlinkEvent evt ) {
        if( ( evt instanceof HTMLFrameHyperlinkEvent ) == false ) {
            if( evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED ) {
                try {
                    fileBrowser.setPage( evt.getURL() );
                } catch( Throwable t ) {
                    // toss it
                }
            }
        }
    }

    private void cancelButtonActionPerformed( java.awt.event.ActionEvent evt ) {
        // The cancel flag set here or by closing the window makes getSelectedFile return null.
        cancel = true;
        // A modal setVisible(true) call made by the caller returns once the dialog is hidden here;
        // dispose then releases the window.
        setVisible( false );
        dispose();
    }

    private void okButtonActionPerformed( java.awt.event.ActionEvent evt ) {
        // Clearing the flag makes getSelectedFile report the entry that last had focus, which is
        // still null if no entry was ever focused.
        cancel = false;
        setVisible( false );
        dispose();
    }

    /**
     * Closing the window counts as Cancel, so getSelectedFile then returns null.
     */
    final void closeDialog( java.awt.event.WindowEvent evt ) {
        cancel = true;
        setVisible( false );
        dispose();
    }

    /**
     * Making the pane read-only and HTML before loading means the page is rendered with active
     * links instead of being edited. A malformed URL or a failed load is shown in an error dialog
     * that has no parent window.
     */
    public void setBrowseLocation( String browseLocation ) {
        try {
            fileBrowser.setEditable( false );

            fileBrowser.setContentType( "text/html" );
            URL browseURL = new URL( browseLocation );
            fileBrowser.setPage( browseURL );
        } catch( Exception ex ) {
            JOptionPane.showMessageDialog( null, "Error opening remote browsing - " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }
    }//End setter.

    public void setAbsoluteTranslationURL( String absoluteDocumentTranslationURL ) {
        this.absoluteDocumentTranslationURL = absoluteDocumentTranslationURL;
    }//End setter.

    /**
     * When the dialog is shown, the html panel's custom UI scale is applied first if one is set,
     * and the dialog is then centered using its current size; for example, on a 1920x1080 screen a
     * 600x250 dialog goes to (660, 415). Hiding skips both steps.
     */
    public void setVisible( boolean b ) {
        if( b && htmlPanel != null && htmlPanel.isScaleForUIElementsSet() )
            ObnotiaUtilities.propagateCustomScaledDialog( this, htmlPanel.getScaleForUIElements(), htmlPanel );
        if( b ) {
            // Display it in the center of the screen
            java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
            int xPos = ( int ) d.getWidth() / 2 - this.getWidth() / 2;
            int yPos = ( int ) d.getHeight() / 2 - this.getHeight() / 2;
            setLocation( xPos, yPos );
        }//End inner IF.
        super.setVisible( b );
    }

    /**
     * Entry buttons register this dialog as their action listener, but a click does nothing here;
     * the selection comes from focus changes instead.
     */
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {

    }

    /**
     * Returns null after Cancel. Otherwise it returns the action command of the entry that last
     * gained focus, with the translation prefix in front when one is set. The selection is null if
     * no entry ever gained focus, also when a prefix is set.
     */
    public String getSelectedFile() {
        if( cancel == true )
            return null;
        else if( absoluteDocumentTranslationURL != null && selectedFile != null )
            return absoluteDocumentTranslationURL + selectedFile;
        return selectedFile;
    }

    /**
     * Ok, Cancel and window closing each set this flag; it starts false.
     */
    boolean cancel = false;
    /**
     * Action command of the entry that last gained focus. It is not cleared when focus leaves the
     * entry.
     */
    String selectedFile;
    /**
     * Read only by setVisible; while it is null, no custom scaling is applied.
     */
    HTMLEditor htmlPanel;


    /**
     * This listener is added only to restyled entry buttons, so the cast holds. Filling the
     * content area shows the highlight background set when the button was added, and the button's
     * command becomes the selection.
     */
    public void focusGained(java.awt.event.FocusEvent focusEvent) {
        JButton button = (JButton) focusEvent.getSource();
        button.setContentAreaFilled( true );
        button.setForeground( java.awt.SystemColor.textHighlightText );
        selectedFile = button.getActionCommand();
    }

    /**
     * Only the look is reset; selectedFile is kept so that moving focus to the Ok button does not
     * lose the choice.
     */
    public void focusLost(java.awt.event.FocusEvent focusEvent) {
        JButton button = (JButton) focusEvent.getSource();
        button.setContentAreaFilled( false );
        button.setForeground( java.awt.Color.black );
    }

    private javax.swing.JScrollPane browseScrollPane;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JLabel dimensionLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel ToolbarPanel;
    private javax.swing.JLabel fileNameLabel;
    private javax.swing.JEditorPane fileBrowser;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel lastModLabel;


}//End class RemoteFileDialog.
