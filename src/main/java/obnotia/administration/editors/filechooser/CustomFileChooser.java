/*
 * A JFileChooser with an image-preview accessory. Its dialog is sized to the UI scale of an
 * attached HTMLEditor, and it offers three extension-based filters. To get scaling, htmlPanel must
 * be set before the dialog is created. Each filter accepts directories so the user can navigate.
 * For files, a filter decides from getExtension, which returns the lowercased text after the last
 * dot. Each set…Filter call first resets the choosable filters, so only the chosen filter and the
 * default accept-all entry remain.
 */
package obnotia.administration.editors.filechooser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import obnotia.administration.editors.HTMLEditor;
import obnotia.administration.editors.ObnotiaUtilities;

public class CustomFileChooser extends JFileChooser {

	/**
	 * Captured in the constructor after the accessory is added. addNotify restores it, so a size
	 * changed during an earlier display does not carry over.
	 */
	Dimension original_dimension;
	
	/**
	 * Last scale applied through propagateCustomScaledDialog; starts at 0.0, so the first scaled
	 * dialog always takes the propagate branch.
	 */
	float currentScale;
	
	public HTMLEditor htmlPanel;

	public CustomFileChooser() {
		this.setAccessory(new ImagePreview(this));
		original_dimension = this.getPreferredSize();
	}

	public void addNotify() {
		this.setPreferredSize(original_dimension);
		super.addNotify();
	}
	
	/**
	 * If htmlPanel is null or no scale is set, the dialog is returned unchanged. A new scale is
	 * propagated to the dialog's components. A repeated scale only resizes the dialog, for example
	 * a 600×400 preferred size at scale 1.5 becomes 900×600. In both scaled cases the dialog is
	 * then centred on its parent.
	 */
	protected JDialog createDialog(Component parent) throws HeadlessException {
        JDialog myDialog = super.createDialog(parent);

		if(htmlPanel != null) if(htmlPanel.isScaleForUIElementsSet() && currentScale != htmlPanel.getScaleForUIElements()){
			ObnotiaUtilities.propagateCustomScaledDialog(myDialog, htmlPanel.getScaleForUIElements(), htmlPanel);
			
			myDialog.setLocationRelativeTo(myDialog.getParent());
			
			currentScale = htmlPanel.getScaleForUIElements();
		}else if(htmlPanel != null && htmlPanel.isScaleForUIElementsSet() && currentScale == htmlPanel.getScaleForUIElements()){
			myDialog.setSize((int)(myDialog.getPreferredSize().width * htmlPanel.getScaleForUIElements()), (int)(myDialog.getPreferredSize().height * htmlPanel.getScaleForUIElements()));

			myDialog.setLocationRelativeTo(myDialog.getParent());
			
		}
		
			return myDialog;
	}

	public void setImageFilter() {
		resetFilter();
		this.setFileFilter(new ImageFilter(this));
	}
	
	public void setTextFilter() {
		resetFilter();
		this.setFileFilter(new TextFilter(this));
	}
	
	public void setDocxFilter() {
		resetFilter();
		this.setFileFilter(new DocxFilter(this));
	}

	
	public void resetFilter() {
		this.resetChoosableFileFilters();
	}
	
	/**
	 * The dot must be neither first nor last: "Photo.JPG" gives "jpg", "a.tar.gz" gives "gz", and
	 * ".profile" or "notes." give null.
	 */
	public String getExtension(File f) {
		String ext = null;
		String name = f.getName();
		int dotIndex = name.lastIndexOf('.');
		if ((dotIndex > 0) && (dotIndex < (name.length() - 1))) {
			ext = name.substring(dotIndex + 1).toLowerCase();
		}
		return ext;
	}
	
	static class ImageFilter extends FileFilter {
		private final CustomFileChooser chooser;
		
		ImageFilter(CustomFileChooser chooser) {
			this.chooser = chooser;
		}
		
		//Accept all directories and all gif, jpg, tiff, bmp or png files.
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}
		
			// A file with no extension is rejected.
			String extension = chooser.getExtension(f);
			if (extension != null) {
				if (	extension.equals("tiff") ||
					extension.equals("tif") ||
					extension.equals("gif") ||
				    extension.equals("jpeg") ||
				    extension.equals("jpg") ||
					extension.equals("bmp") ||
				    extension.equals("png")) {
					return true;
				} else {
					return false;
				}
			}
		
			return false;
		}
		
		//The description of this filter
		public String getDescription() {
			return "*.gif; *.jpeg; *.jpg; *.png; *.tiff; *.tif; *.bmp";
		}
	}
	
	static class TextFilter extends FileFilter {
		private final CustomFileChooser chooser;

		TextFilter(CustomFileChooser chooser) {
			this.chooser = chooser;
		}
		
		//Accept all directories and all htm, html, shtml, txt, rtf, docx, xml, css, xhtml, js, jsp, java, cfm, php, asp files.
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}

			String extension = chooser.getExtension(f);
			if (extension != null) {
				// php and asp match by prefix, so "php5", "aspx" and "asp" are all accepted.
				if (!extension.equals("htm") && 
					!extension.equals("html") &&
					!extension.equals("shtml") &&
					!extension.equals("shtm") && 
					!extension.equals("txt") && 
					!extension.equals("rtf") && 
					!extension.equals("docx") && 
					!extension.equals("xml") &&
					!extension.equals("css") &&
					!extension.equals("xhtml") &&
					!extension.startsWith("php") && 
					!extension.equals("js") && 
					!extension.equals("jsp") &&  
					!extension.equals("java") && 
					!extension.equals("cfm") && 
					!extension.startsWith("asp")) { 
					
					return false;
				} else {
					return true;
				}
			}
			
			return false;
		}

		//The description of this filter
		public String getDescription() {
			// The description lists only some of the extensions the filter accepts.
			return "*.htm; *.html; *.txt; *.rtf; *.docx; *.xml;";
		}
		
	}
	
	static class DocxFilter extends FileFilter {
		private final CustomFileChooser chooser;

		DocxFilter(CustomFileChooser chooser) {
			this.chooser = chooser;
		}
		
		//Accept all directories and all docx files.
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}

			String extension = chooser.getExtension(f);
			if (extension != null) {
				// Only an exact "docx" is accepted; case does not matter because getExtension
				// lowercases.
				if (!extension.equals("docx")) {
					return false;
				} else {
					return true;
				}
			}
			
			return false;
		}

		//The description of this filter
		public String getDescription() {
			return "*.docx";
		}
		
	}
}
