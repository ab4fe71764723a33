/*
 * A modal dialog for editing a hyperlink's URL, target frame, style class and bookmark. The caller
 * supplies the editor through setHtmlPanel, optionally a file chooser, a remote file dialog or a
 * custom browsable, and loads current values with initDialogFields before showing it. OK and
 * Cancel set the cancel flag and dispose the dialog. getNewAttributes then turns the fields into a
 * new attribute set, or returns null if the dialog was cancelled. Picking a bookmark writes
 * "#name" into the URL field, and Browse fills it from the first available source.
 */
package obnotia.administration.editors;

import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import obnotia.administration.editors.extensions.BrowsableComponent;

public class HyperlinkPropertiesDialog extends JDialog implements ItemListener {
	
	  /**
	   * When set, this takes priority over both the file chooser and the remote file dialog in
	   * browseButtonActionPerformed.
	   */
	  BrowsableComponent browsable = null;
	  
    private javax.swing.JLabel urlLabel;
    private javax.swing.JSeparator layoutSeparator;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel targetFrameLabel;
    private javax.swing.JLabel hyperlinkPropertiesLabel;
    private javax.swing.JComboBox targetFrameComboBox;
    private javax.swing.JComboBox styleClassComboBox;
    private javax.swing.JLabel styleClassLabel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JComboBox bookmarkComboBox;
    private javax.swing.JSeparator buttonsSeparator;
    private javax.swing.JLabel bookmarkLabel;
    private javax.swing.JButton browseButton;
    private javax.swing.JTextField urlTextField;
    private javax.swing.JButton okButton;

    /**
     * The dialog is always created modal; the modal argument is not passed on.
     */
    public HyperlinkPropertiesDialog(java.awt.Frame parent, boolean modal) {

        super(parent, true);
        initComponents();
        // Registered after initComponents because the combo box is created there; itemStateChanged
        // then copies bookmark choices into the URL field.
        bookmarkComboBox.addItemListener(this);

    }

    public HyperlinkPropertiesDialog(java.awt.Dialog parent, boolean modal) {

        super(parent, true);
        initComponents();
        bookmarkComboBox.addItemListener(this);
    }

    
    /**
     * Builds every control with fixed pixel bounds in a panel with no layout manager. Closing the
     * window goes through closeDialog, which counts as cancelling.
     */
    private void initComponents() {
        
        jPanel1 = new javax.swing.JPanel();
        hyperlinkPropertiesLabel = new javax.swing.JLabel();
        layoutSeparator = new javax.swing.JSeparator();
        targetFrameLabel = new javax.swing.JLabel();
        targetFrameComboBox = new javax.swing.JComboBox();
        urlTextField = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        buttonsSeparator = new javax.swing.JSeparator();
        urlLabel = new javax.swing.JLabel();
        bookmarkLabel = new javax.swing.JLabel();
        bookmarkComboBox = new javax.swing.JComboBox();
        okButton = new javax.swing.JButton();
        styleClassComboBox = new javax.swing.JComboBox();
        styleClassLabel = new javax.swing.JLabel();

        setTitle("Hyperlink Properties");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // With no layout manager, each child shows only at the bounds set on it, so any new
        // control needs its own setBounds call.
        jPanel1.setLayout(null);

        hyperlinkPropertiesLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        hyperlinkPropertiesLabel.setText("Hyperlink Properties");
        jPanel1.add(hyperlinkPropertiesLabel);
        hyperlinkPropertiesLabel.setBounds(16, 10, 166, 16);

        jPanel1.add(layoutSeparator);
        layoutSeparator.setBounds(190, 18, 230, 2);

        targetFrameLabel.setText("Target frame:");
        jPanel1.add(targetFrameLabel);
        targetFrameLabel.setBounds(206, 100, 108, 16);

        targetFrameComboBox.setEditable(true);
        // The empty first entry means no target; getNewAttributes removes TARGET when it is
        // selected.
        targetFrameComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] {"", "_self", "_top", "_blank", "_parent"}));
        targetFrameComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                targetFrameComboBoxActionPerformed(evt);
            }
        });

        jPanel1.add(targetFrameComboBox);
        targetFrameComboBox.setBounds(320, 96, 100, 24);

        jPanel1.add(urlTextField);
        urlTextField.setBounds(82, 54, 216, 24);

        browseButton.setText("Browse");
        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        jPanel1.add(browseButton);
        browseButton.setBounds(320, 56, 100, 24);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel1.add(cancelButton);
        cancelButton.setBounds(294, 200, 126, 26);

        jPanel1.add(buttonsSeparator);
        buttonsSeparator.setBounds(20, 180, 400, 2);

        urlLabel.setText("URL:");
        jPanel1.add(urlLabel);
        urlLabel.setBounds(14, 60, 58, 16);

        bookmarkLabel.setText("Bookmark:");
        jPanel1.add(bookmarkLabel);
        bookmarkLabel.setBounds(14, 100, 80, 16);

        // Editable, so a name that is not in the supplied list can be typed in.
        bookmarkComboBox.setEditable(true);
        jPanel1.add(bookmarkComboBox);
        bookmarkComboBox.setBounds(100, 98, 100, 22);

        okButton.setText("Ok");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        // Moves focus to OK as soon as the mouse is pressed, before the action event closes the
        // dialog.
        okButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                
                okButtonMousePressed(evt);
              
            }
        });

        jPanel1.add(okButton);
        okButton.setBounds(164, 200, 120, 26);

        styleClassComboBox.setEditable(true);
        styleClassComboBox.setFocusCycleRoot(true);
        styleClassComboBox.setVerifyInputWhenFocusTarget(false);
        jPanel1.add(styleClassComboBox);
        styleClassComboBox.setBounds(100, 128, 100, 22);

        styleClassLabel.setText("Style:");
        jPanel1.add(styleClassLabel);
        styleClassLabel.setBounds(14, 130, 78, 16);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }
    
    final void okButtonMousePressed(java.awt.event.MouseEvent evt) {
      okButton.requestFocus();

    }    

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
	// Clearing the flag lets getNewAttributes build a result after the dialog is disposed.
	this.cancel = false;
        setVisible(false);
        dispose();
    }
    
    private void targetFrameComboBoxActionPerformed(java.awt.event.ActionEvent evt) {

    }
    
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
	this.cancel = true;
        dispose();
    }

    /**
     * Passing null leaves the Browse button in whatever state it already has, rather than
     * disabling it.
     */
    public void setCustomBrowsable(BrowsableComponent browsable) {
      this.browsable = browsable;

      if (browsable != null)
        browseButton.setEnabled(true);

    }

    /**
     * Only the first available source is used: the browsable, then the file chooser, then the
     * remote dialog. A cancelled browse or a thrown exception leaves the URL field unchanged.
     */
    private void browseButtonActionPerformed(java.awt.event.ActionEvent evt) {

       if (browsable != null) {

         browsable.show();

         if (browsable.isActionCancelled())
           return;

       try {
         urlTextField.setText(browsable.getResultingURL());
       } catch (Exception e) {
        e.printStackTrace();
       }

       return;

       }

       if (fileChooser != null) {       

       fileChooser.setDialogType(fileChooser.OPEN_DIALOG);
       if(fileChooser instanceof obnotia.administration.editors.filechooser.CustomFileChooser)
         ((obnotia.administration.editors.filechooser.CustomFileChooser) fileChooser).resetFilter();
       int returnVal = fileChooser.showOpenDialog(this);
       if (returnVal == JFileChooser.APPROVE_OPTION) {
         try {
           // The chosen file becomes a URL string, which htmlPanel converts to a relative path, so
           // htmlPanel must already be set.
           urlTextField.setText(htmlPanel.getRelativePath(fileChooser.getSelectedFile().toURL().toString()));
         } catch (Exception e) {
          e.printStackTrace();
         }
       }
       } else if (remoteFileDialog != null) {

         try {

           // The selected file is read once setVisible returns, and a null result leaves the URL
           // field as it was.
           remoteFileDialog.setVisible(true);
           String imageURL = remoteFileDialog.getSelectedFile();
           if (imageURL != null)
             urlTextField.setText(imageURL);

         } catch (Exception e) {
          e.printStackTrace();
         }
       }

    }
    
    final void closeDialog(java.awt.event.WindowEvent evt) {
	this.cancel = true;
        setVisible(false);
        dispose();
    }
    
           public void setSize(int width, int height) {
        	   
        	  // Scales both dimensions by the HiDPI factor. For example, a factor of 1.5 turns
        	  // 440×270 into 660×405.
        	  super.setSize((int)(width*ObnotiaUtilities.hidpiScale), (int)(height*ObnotiaUtilities.hidpiScale));
        	  
           }
    
           public void setVisible(boolean b) {

           	   // The base size is reapplied on every call, including when the dialog is hidden.
           	   setSize(440,270);
           	   
               // Custom UI scaling is applied only when showing, and only when the editor has a
               // scale set.
               if (b && htmlPanel != null && htmlPanel.isScaleForUIElementsSet())
           	    ObnotiaUtilities.propagateCustomScaledDialog(this, htmlPanel.getScaleForUIElements(), htmlPanel);           	   
           	   
           	   	if (b) {
           	   	
           	   	  // Centres the dialog on its parent: with the parent at x=100 and 1000 wide and
           	   	  // the dialog 660 wide, x is 100+500-330=270. This requires the parent to be
           	   	  // showing on screen.
           	   	  setLocation((int)(getParent().getLocationOnScreen().x+(getParent().getBounds().getWidth()/2.0)-(getBounds().getWidth()/2.0)),(int)(getParent().getLocationOnScreen().y+(getParent().getBounds().getHeight()/2.0)-(getBounds().getHeight()/2.0)));
           	   	
           	   	}

              super.setVisible(b);
              
              if (b)
                urlTextField.requestFocus();

           }    
    
     /**
      * Starts false; Cancel and window closing set it to true, and OK sets it back to false.
      * getNewAttributes returns null while it is true.
      */
     boolean cancel = false;
     
     /**
      * Supplies style classes, the class renderer, relative paths and UI scaling; it must be set
      * before initDialogFields or a file-chooser browse.
      */
     HTMLEditor htmlPanel;
     
     RemoteFileDialog remoteFileDialog;

     /**
      * Keeps attribs for getNewAttributes, then fills each field from the A tag's attribute set,
      * which is cast to SimpleAttributeSet, or blanks the field when the attribute is absent. The
      * target is lowercased, so "_BLANK" selects the "_blank" entry.
      */
     public void initDialogFields(javax.swing.text.AttributeSet attribs) {
    	 
     	attributes = attribs;

     	javax.swing.text.SimpleAttributeSet href = (javax.swing.text.SimpleAttributeSet)attribs.getAttribute(javax.swing.text.html.HTML.Tag.A);
     	if (href != null) {
     		String hyperlinkURL = (String) href.getAttribute(javax.swing.text.html.HTML.Attribute.HREF);
     		
     		if (hyperlinkURL != null && (href.containsAttribute(javax.swing.text.html.HTML.Attribute.HREF,hyperlinkURL)))
         		urlTextField.setText(hyperlinkURL);
         	else
         		urlTextField.setText("");
         	} else {
         		urlTextField.setText("");
         	} 
         	if (href != null) {
         		String targetFrame = (String) href.getAttribute(javax.swing.text.html.HTML.Attribute.TARGET);

         		if (targetFrame != null && (href.containsAttribute(javax.swing.text.html.HTML.Attribute.TARGET,targetFrame))) 
         			targetFrameComboBox.setSelectedItem(targetFrame.toLowerCase());
         		else
         			targetFrameComboBox.setSelectedItem("");
         	} else {
         		targetFrameComboBox.setSelectedItem("");
         	}
                // The style class list is rebuilt from the editor on every call, so it reflects
                // the document's current classes.
                styleClassComboBox.setModel(new javax.swing.DefaultComboBoxModel(htmlPanel.getStyleClasses()));
                
         	if (href != null) {
         		String styleClass = (String)href.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS);
         		
         		if (styleClass != null && (href.containsAttribute(javax.swing.text.html.HTML.Attribute.CLASS,styleClass))) 
         			styleClassComboBox.setSelectedItem(styleClass);
         		else
         			styleClassComboBox.setSelectedIndex(-1);
         	} else {
         		styleClassComboBox.setSelectedIndex(-1);
         	}
                
       styleClassComboBox.setRenderer(htmlPanel.getStyleClassRendererInstance());
         	
       okButton.requestFocus();
         
     }
     
     /**
      * Set by initDialogFields; getNewAttributes reads the old A attributes from it, so
      * initDialogFields must run first.
      */
     javax.swing.text.AttributeSet attributes;
     
     /**
      * Copies every existing A attribute except the two structural keys, then sets or removes
      * CLASS, HREF and TARGET. For example, URL "page.html", target "_blank" and an empty class
      * give an A set with that HREF and TARGET, plus the old attributes, and no CLASS.
      */
     public javax.swing.text.AttributeSet getNewAttributes() {
    	  
      if (cancel)
        return null;
    	  
      javax.swing.text.SimpleAttributeSet newAttribs = new javax.swing.text.SimpleAttributeSet();
      javax.swing.text.SimpleAttributeSet hrefSet = new javax.swing.text.SimpleAttributeSet();
      
      if (attributes.getAttribute(javax.swing.text.html.HTML.Tag.A) != null) {
    	
        java.util.Enumeration enum_ = ((javax.swing.text.AttributeSet)attributes.getAttribute(javax.swing.text.html.HTML.Tag.A)).getAttributeNames();
        
        while(enum_.hasMoreElements()) {
        	
          Object name = enum_.nextElement();
          
          // ModelAttribute and NameAttribute describe the element itself rather than the link, so
          // they are not carried over.
          if (name != javax.swing.text.StyleConstants.ModelAttribute && name != javax.swing.text.StyleConstants.NameAttribute) {
          
            Object value = ((javax.swing.text.AttributeSet)attributes.getAttribute(javax.swing.text.html.HTML.Tag.A)).getAttribute(name);
            if (value != null && name != null)
              hrefSet.addAttribute(name, value);
          
          }
       }
      
      }
     
     if (styleClassComboBox.getSelectedItem() != null && !styleClassComboBox.getSelectedItem().equals(""))
       hrefSet.addAttribute(javax.swing.text.html.HTML.Attribute.CLASS, styleClassComboBox.getSelectedItem()); 
      else
    	hrefSet.removeAttribute(javax.swing.text.html.HTML.Attribute.CLASS);
     
     if (urlTextField.getText().trim().equals("") || urlTextField.getText() == null) {

       // newAttribs is still empty here, so a blank URL yields a set with no A entry at all.
       newAttribs.removeAttribute(javax.swing.text.html.HTML.Tag.A);

     } else {

    	 hrefSet.addAttribute(javax.swing.text.html.HTML.Attribute.HREF, urlTextField.getText());

    	 newAttribs.addAttribute(javax.swing.text.html.HTML.Tag.A, hrefSet);
    	 
    	 // An empty target drops TARGET even if the old link had one.
    	 if (!targetFrameComboBox.getSelectedItem().equals("") && targetFrameComboBox.getSelectedItem() != null)
    		 hrefSet.addAttribute(javax.swing.text.html.HTML.Attribute.TARGET, targetFrameComboBox.getSelectedItem());      
    	 else
    		 hrefSet.removeAttribute(javax.swing.text.html.HTML.Attribute.TARGET);      
  
     }
    	  
    	return newAttribs;
    	 
     }  
     
     /**
      * Assigned only through initFileDialog and used by the Browse handler.
      */
     JFileChooser fileChooser;
     
     /**
      * Unlike setCustomBrowsable, passing null here disables the Browse button.
      */
     public void initFileDialog(javax.swing.JFileChooser fileCh) {
       
    	   if (fileCh == null)
    	     browseButton.setEnabled(false);
    	   else
    	     browseButton.setEnabled(true);
    	   
    	   fileChooser = fileCh;
            
     }
     
     /**
      * Reads fileChooser, so it should be called after initFileDialog. Browse stays enabled if
      * either source exists; the browsable is not considered.
      */
     public void initRemoteFileDialog(obnotia.administration.editors.RemoteFileDialog remoteFD) {

       if (remoteFD == null && fileChooser == null)
         browseButton.setEnabled(false);
       else
         browseButton.setEnabled(true);

       remoteFileDialog = remoteFD;

     }     
     
     /**
      * Inserts an empty entry at the front, so "no bookmark" can be chosen, unless the first entry
      * is already empty. This changes the caller's Vector. An empty Vector makes elementAt throw,
      * which is caught, and the list is then used unchanged.
      */
     public void setBookmarks(Vector bookmarks) {
    	 
    	 try {
      	  if (bookmarks != null && bookmarks.elementAt(0) != null && !bookmarks.elementAt(0).equals(""))
   		    bookmarks.insertElementAt("",0);
   	   } catch (Exception exc) {}
   	     bookmarkComboBox.setModel(new javax.swing.DefaultComboBoxModel(bookmarks));  	 
    	 
     }     
     
    public void setHtmlPanel(HTMLEditor html_Panel) {
    	
      htmlPanel = html_Panel;	
    	
    }
    
    /**
     * Choosing a non-blank bookmark replaces the URL, so "intro" becomes "#intro"; the blank entry
     * leaves the URL as it was.
     */
    public void itemStateChanged(java.awt.event.ItemEvent itemEvent) {
    	
      if (itemEvent.getSource() == bookmarkComboBox) {
      
       if (bookmarkComboBox.getSelectedItem() != null && !((String)bookmarkComboBox.getSelectedItem()).trim().equals(""))
        urlTextField.setText("#"+bookmarkComboBox.getSelectedItem());
      
      }
        
    }    
    
}
