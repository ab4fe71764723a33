/*
 * Prints the HTML content of an editor through java.awt.print, cutting one long layout into pages
 * with optional header, first-page header, footer and page-number blocks. A constructor picks the
 * PrinterJob and PageFormat, possibly through the page dialog. print(JEditorPane) then copies the
 * host editor into a separate print editor, runs the print dialog unless printing is direct,
 * applies print-media style sheets and starts the job, which calls print(Graphics, PageFormat,
 * int) once or more per page. Each page call lays the root view out at page width with unlimited
 * height, shifts it up by pageStartY and lets printView walk the view tree, painting leaves that
 * fit and lowering pageEndY for one that crosses the bottom. The fields currentPage, pageStartY,
 * pageEndY, scale, headerHeight and footerHeight carry this state from call to call, so pages are
 * only sliced correctly when indexes arrive in order from 0 without gaps.
 */
package obnotia.administration.printing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.Segment;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.editors.CustomBoxPainter;
import obnotia.administration.editors.CustomEmptyXMLTagView;
import obnotia.administration.editors.CustomFormInputView;
import obnotia.administration.editors.CustomImageView;
import obnotia.administration.editors.CustomListView;
import obnotia.administration.editors.EditorHTMLDocument;
import obnotia.administration.editors.HTMLEditor;
import obnotia.administration.editors.Row;
import obnotia.administration.editors.ObnotiaUtilities;
import obnotia.administration.editors.TableView;
import obnotia.common.PrintableView;

public class PrintingSystem implements Printable {
	/**
	 * -1 means no page has been laid out yet. The first print call sees it and fetches the root
	 * view, and a finished or failed job sets it back so the next job starts over.
	 */
	int currentPage = -1;
	JEditorPane printableEditor;
	/**
	 * pageStartY is the document offset where the current page begins. pageEndY is the height of
	 * the slice the current page takes, measured from that page's top. Each page advance adds the
	 * second to the first.
	 */
	double pageEndY = 0;
	double pageStartY = 0;
	/**
	 * Read only in the first print pass, to shrink the scale when the content's minimum width
	 * exceeds the imageable width; startPrintingPreferences sets it from the host editor.
	 */
	boolean scaleWidthToFit = false;
	PageFormat pageFormat;
	PrinterJob printerJob;
  /**
   * Set by the constructors when the page dialog is dismissed; print(JEditorPane) then does
   * nothing.
   */
  boolean printCancelled = false;

  public boolean isPrintCancelled() {
    return printCancelled;
  }

  public void setPrintableEditor(JEditorPane editor) {
    // The content is copied into a fresh editor set up for printing, so the resizing, layout and
    // print styles applied later work on this copy's views rather than on the pane passed in.
    HTMLEditor pageEditor = new HTMLEditor(false, false, false, false, false, false);

    pageEditor.setAsYouTypeSpellcheckingEnabled(false);
    HTMLEditor.setRenderInvisibleContent(true);
    pageEditor.setPrintingHost(true);
    pageEditor.setLoadDocumentImagesInASeparateThread(false);

    HTMLEditor hostEditor = ObnotiaUtilities.getHostHTMLEditor(editor);

    // Relative links and images resolve against the host's translation URL when it has one,
    // otherwise against the base of the passed document.
    if (hostEditor.getAbsoluteDocumentTranslationURL() != null) {
      pageEditor.setAbsoluteDocumentTranslationURL(hostEditor.getAbsoluteDocumentTranslationURL());
    } else {
      pageEditor.setAbsoluteDocumentTranslationURL(((HTMLDocument) editor.getDocument()).getBase());
    }

    if (hostEditor.getExternalStyleSheetLocation() != null) {
      pageEditor.setExternalStyleSheetLocation(hostEditor.getExternalStyleSheetLocation());
    }

    if (hostEditor.getExternalStyleSheetForPrint() != null) {
      pageEditor.setExternalStyleSheetForPrint(hostEditor.getExternalStyleSheetForPrint());
    }

    if (hostEditor.getLoadedStyleSheetRules() != null) {
      pageEditor.loadStyleSheetRules(hostEditor.getLoadedStyleSheetRules());
    }

    if (hostEditor.isEquationEditorIntegrationEnabled()) {
      pageEditor.setEquationEditorIntegrationEnabled(hostEditor.isEquationEditorIntegrationEnabled());
    }

    pageEditor.setScaleContentToFitWidthInPrint(hostEditor.isScaleContentToFitWidthInPrint());
    pageEditor.setScaleContentToFitWidthInPageLyoutView(hostEditor.isScaleContentToFitWidthInPageLyoutView());
    pageEditor.setDirectPrint(hostEditor.isDirectPrint());

    pageEditor.setContent_(hostEditor.getContent());

    // Everything later, including startPrintingPreferences and the page loop, reads
    // printableEditor, so this must run before showPrintDialog.
    printableEditor = pageEditor.getInternalJEditorPane();
  }

  /**
   * This clears the page position, the footer height the page-number view left and the
   * painted-view list so the next print call starts again from page 0 as the first pass did.
   */
  public void resetToStart() {
    currentPage = -1;
    pageEndY = 0;
    pageStartY = 0;
    footerHeight = 0;
    paintedViews = new Vector();
  }

  public PageFormat getCurrentPageFormat() {
    return pageFormat;
  }

  /**
   * Uses the platform default job and always shows the page dialog, seeded with the job's default
   * page.
   */
  public PrintingSystem() {
    printCancelled = false;
    printerJob = PrinterJob.getPrinterJob();

    PageFormat defaultPage = printerJob.defaultPage();

    pageFormat = printerJob.pageDialog(defaultPage);

    // pageDialog returns the same instance when the dialog is cancelled
    if (pageFormat == defaultPage) {
      printCancelled = true;
    } else {
      printCancelled = false;
    }
  }

  /**
   * With quickPrint the given format is used as is and no dialog appears. Otherwise the page
   * dialog starts from that format, and getting the same object back counts as cancel.
   */
  public PrintingSystem(boolean quickPrint, PageFormat defaultPageFormat) {
    printCancelled = false;
    printerJob = PrinterJob.getPrinterJob();
    printerJob.defaultPage(defaultPageFormat);

    PageFormat defaultPage = defaultPageFormat;

    if (quickPrint) {
      pageFormat = defaultPageFormat;
      printCancelled = false;
    } else {
      pageFormat = printerJob.pageDialog(defaultPageFormat);

      if (pageFormat == defaultPage) {
        printCancelled = true;
      } else {
        printCancelled = false;
      }
    }
  }

  /**
   * Behaves like the two-argument form but prints on the supplied job instead of the platform
   * default one.
   */
  public PrintingSystem(boolean quickPrint, PageFormat defaultPageFormat, PrinterJob prJob) {
    printCancelled = false;
    printerJob = prJob;
    printerJob.defaultPage(defaultPageFormat);

    PageFormat defaultPage = defaultPageFormat;

    if (quickPrint) {
      pageFormat = defaultPageFormat;
      printCancelled = false;
    } else {
      pageFormat = printerJob.pageDialog(defaultPageFormat);

      if (pageFormat == defaultPage) {
        printCancelled = true;
      } else {
        printCancelled = false;
      }
    }
  }

  /**
   * With quickPrint, a second call to defaultPage supplies the format, so the format used is a
   * fresh default rather than the object kept for the cancel check.
   */
  public PrintingSystem(boolean quickPrint, PrinterJob prJob) {
    printCancelled = false;
    printerJob = prJob;

    PageFormat defaultPage = printerJob.defaultPage();

    if (quickPrint) {
      pageFormat = printerJob.defaultPage();
      printCancelled = false;
    } else {
      pageFormat = printerJob.pageDialog(defaultPage);

      if (pageFormat == defaultPage) {
        printCancelled = true;
      } else {
        printCancelled = false;
      }
    }
  }

  /**
   * Uses the platform default job; quickPrint skips the page dialog and takes the job's default
   * page.
   */
  public PrintingSystem(boolean quickPrint) {
    printCancelled = false;
    printerJob = PrinterJob.getPrinterJob();

    PageFormat defaultPage = printerJob.defaultPage();

    if (quickPrint) {
      pageFormat = printerJob.defaultPage();
      printCancelled = false;
    } else {
      pageFormat = printerJob.pageDialog(defaultPage);

      if (pageFormat == defaultPage) {
        printCancelled = true;
      } else {
        printCancelled = false;
      }
    }
  }

  boolean resized = false;
  /**
   * The factor every page's graphics is scaled by. It starts at 1, the first pass may lower it to
   * fit the width, and each call then turns 1 into defaultScale, or keeps 1 on Mac.
   */
  double scale = 1;
  View rootView;
  /**
   * The header and footer strings keep their placeholders. Once the page total is known, print
   * replaces the total placeholder in them a single time. The page-number placeholder is replaced
   * on each page into a new content string, leaving these fields unchanged.
   */
  String headerString = null;
  String footerString = null;
  View rootHeaderView = null;
  View rootFooterView = null;
  String headerStringText = null;
  String footerStringText = null;
  String firstPageHeaderString = null;
  View firstPageHeaderView = null;
  String firstPageHeaderStringText = null;
  /**
   * These two editors are kept so print can reload them with each page's number; the first-page
   * header and page-number blocks are built in local editors.
   */
  HTMLEditor htmlHeaderEditor;
  HTMLEditor htmlFooterEditor;

  /**
   * The text is wrapped in a div whose class getHeaderElement looks for, which is how printView
   * knows to place these views at the fixed header position instead of in the content flow. The
   * root view is taken now; print rebuilds it on each page when the text holds the page-number
   * placeholder. A failure while reading the plain text is swallowed and leaves headerStringText
   * null.
   */
  public void setHeader(String headerString) {
    this.headerString = headerString;
    htmlHeaderEditor = new HTMLEditor(false, false, false, false, false, false);
    htmlHeaderEditor.setAsYouTypeSpellcheckingEnabled(false);
    HTMLEditor.setRenderInvisibleContent(true);

    htmlHeaderEditor.setPrintingHost(true);
    htmlHeaderEditor.setContent_("<div class=\"obnotiaPDFGeneratorHeader\">" + headerString + "</div>");
    rootHeaderView = htmlHeaderEditor.getInternalJEditorPane().getUI().getRootView(htmlHeaderEditor.getInternalJEditorPane());

    try {
      headerStringText = htmlHeaderEditor.getInternalJEditorPane().getDocument().getText(0, htmlHeaderEditor.getInternalJEditorPane().getDocument().getLength());
    } catch (Throwable thr) {
    }
  }

  /**
   * The page-number placeholder is replaced by 1 here because this header is only drawn on page
   * index 0, so it is never rebuilt per page.
   */
  public void setFirstPageHeader(String headerString) {
    firstPageHeaderString = headerString;
    HTMLEditor htmlBrowser = new HTMLEditor(false, false, false, false, false, false);
    htmlBrowser.setAsYouTypeSpellcheckingEnabled(false);
    HTMLEditor.setRenderInvisibleContent(true);

    htmlBrowser.setPrintingHost(true);
    htmlBrowser.setContent_("<div class=\"obnotiaPDFGeneratorFirstPageHeader\">" + ObnotiaUtilities.replaceAll(headerString, "@#ObnotiaHTMLEditor-PageNumber#@", "1") + "</div>");
    firstPageHeaderView = htmlBrowser.getInternalJEditorPane().getUI().getRootView(htmlBrowser.getInternalJEditorPane());

    try {
      firstPageHeaderStringText = htmlBrowser.getInternalJEditorPane().getDocument().getText(0, htmlBrowser.getInternalJEditorPane().getDocument().getLength());
    } catch (Throwable thr) {
    }
  }

  /**
   * Mirrors setHeader with the footer class, which getFooterElement matches so printView anchors
   * the view at the bottom of the content area.
   */
  public void setFooter(String footerString) {
    this.footerString = footerString;

    htmlFooterEditor = new HTMLEditor(false, false, false, false, false, false);

    htmlFooterEditor.setAsYouTypeSpellcheckingEnabled(false);
    HTMLEditor.setRenderInvisibleContent(true);

    htmlFooterEditor.setPrintingHost(true);
    htmlFooterEditor.setContent_("<div class=\"obnotiaPDFGeneratorFooter\">" + footerString + "</div>");
    rootFooterView = htmlFooterEditor.getInternalJEditorPane().getUI().getRootView(htmlFooterEditor.getInternalJEditorPane());

    try {
      footerStringText = htmlFooterEditor.getInternalJEditorPane().getDocument().getText(0, htmlFooterEditor.getInternalJEditorPane().getDocument().getLength());
    } catch (Throwable thr) {
    }
  }

  boolean generatePageNumbers = false;
  String pageNumberText = null;
  double pageScale = 1.;

  /**
   * The text may hold the page-number and total-pages placeholders; print builds a new page-number
   * block from it on every page.
   */
  public void setGeneratePageNumbers(String text) {
    generatePageNumbers = true;
    pageNumberText = text;
  }

  /**
   * This counts pages by running the full print loop with calculating set, which stops the
   * total-pages placeholder from recursing back into this method. Each page is counted on a copy
   * of the graphics, disposed once counted, so the scaling and translating print does there never
   * reach the page it is given. It calls resetToStart afterwards so the real pass begins again at page 0.
   */
  public int getTotalPagesNumber(Graphics g, PageFormat pageFormat) {
    int totalPages = 0;

    // While calculating is true, print skips every placeholder step, so the nested print calls
    // below cannot call back into this method.
    calculating = true;

    Graphics page;
    while (print(page = g.create(), pageFormat, totalPages) == Printable.PAGE_EXISTS) {
      page.dispose();
      totalPages++;
    }
    page.dispose();

    calculating = false;

    resetToStart();

    return totalPages;
  }

  /**
   * -1 means not yet counted; once set, the value is reused for every placeholder and every later
   * page.
   */
  public int totalPagesNumber = -1;
  boolean calculating = false;

  /**
   * Scale used for pages off Mac when no smaller fit-to-width scale applies; in that case it is
   * also the divisor held in pageScale.
   */
  double defaultScale = 0.7518796992481203;

  public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
    // Each placeholder step below runs only outside a counting pass. The -1 test counts the total
    // at most once per job. The placeholder is overwritten in the stored string itself, so on
    // later pages the indexOf test fails and nothing is recounted or rebuilt.
    if (generatePageNumbers && !calculating) {
      if (pageNumberText.indexOf("@#ObnotiaHTMLEditor-TotalPagesNumber#@") != -1) {
        if (totalPagesNumber == -1) {
          totalPagesNumber = getTotalPagesNumber(g, pageFormat);
        }

        pageNumberText = ObnotiaUtilities.replaceAll(pageNumberText, "@#ObnotiaHTMLEditor-TotalPagesNumber#@", totalPagesNumber + "");
      }
    }

    if (!calculating && firstPageHeaderString != null && firstPageHeaderString.indexOf("@#ObnotiaHTMLEditor-TotalPagesNumber#@") != -1) {
      if (totalPagesNumber == -1) {
        totalPagesNumber = getTotalPagesNumber(g, pageFormat);
      }
      // setFirstPageHeader stores the replaced text in firstPageHeaderString, which is what stops
      // this block from running again.
      setFirstPageHeader(ObnotiaUtilities.replaceAll(firstPageHeaderString, "@#ObnotiaHTMLEditor-TotalPagesNumber#@", totalPagesNumber + ""));
    }

    if (!calculating) {
      if (headerString != null) {
        if (headerString.indexOf("@#ObnotiaHTMLEditor-TotalPagesNumber#@") != -1) {
          if (totalPagesNumber == -1) {
            totalPagesNumber = getTotalPagesNumber(g, pageFormat);
          }

          headerString = ObnotiaUtilities.replaceAll(headerString, "@#ObnotiaHTMLEditor-TotalPagesNumber#@", totalPagesNumber + "");
          // setHeader builds a new editor and root view from the replaced text; the footer block
          // below does the same through setFooter.
          setHeader(headerString);
        }
      }
    }

    if (!calculating) {
      if (footerString != null) {
        if (footerString.indexOf("@#ObnotiaHTMLEditor-TotalPagesNumber#@") != -1) {
          if (totalPagesNumber == -1) {
            totalPagesNumber = getTotalPagesNumber(g, pageFormat);
          }

          footerString = ObnotiaUtilities.replaceAll(footerString, "@#ObnotiaHTMLEditor-TotalPagesNumber#@", totalPagesNumber + "");
          setFooter(footerString);
        }
      }
    }

    // The printing framework's Graphics is cast because the scaling and clipping below need
    // Graphics2D.
    Graphics2D graphics2D = (Graphics2D) g;

    // First printing pass: set up the root view.
    if (currentPage == -1) {
      rootView = printableEditor.getUI().getRootView(printableEditor);

      // The minimum span is the narrowest the content can be laid out. For example, a span of 936
      // on an imageable width of 468 gives a scale of 0.5.
      float span = rootView.getMinimumSpan(View.X_AXIS);

      if (scaleWidthToFit)
        if (span > pageFormat.getImageableWidth()) {
          scale = pageFormat.getImageableWidth() / span;
        }
    }

    // A scale of 1, or elsewhere than on Mac anything above defaultScale, is forced to
    // defaultScale, or to 1 on Mac. A smaller fit-to-width scale from the first pass, on Mac any,
    // is kept as it is.
    if (scale == 1 || (scale > defaultScale && !HTMLEditor.isMac)) {
      if (HTMLEditor.isMac) {
        scale = 1;
      } else {
        scale = defaultScale;
      }
    }

    // A scale below defaultScale, or any scale on Mac, gives a pageScale of 1; otherwise pageScale
    // equals defaultScale. With the default scale off Mac both become defaultScale, while a fit
    // scale of 0.5 keeps pageScale at 1.
    if (scale < defaultScale) {
      pageScale = 1;
    } else if (HTMLEditor.isMac) {
      pageScale = 1;
    } else {
      pageScale = defaultScale;
    }

    // The huge height lays the whole document out as one strip. Dividing the width by a pageScale
    // below 1 widens it: 468 divided by defaultScale gives about 622. When scale equals pageScale,
    // the graphics scale brings that back to the page width.
    rootView.setSize(((int) ((pageFormat.getImageableWidth()) / pageScale)), Integer.MAX_VALUE);
    graphics2D.scale(scale, scale);
    // This first clip, in scaled units, only serves to find the imageable origin while the header
    // and footer are measured; it is replaced further down.
    graphics2D.setClip((int) (pageFormat.getImageableX() / pageScale), (int) (pageFormat.getImageableY() / pageScale), (int) (pageFormat.getImageableWidth() / pageScale), (int) ((pageFormat.getImageableHeight()) / pageScale));

    // A repeated call for the same index, as the printing framework may make, does not advance
    // pageStartY, so the same slice is painted again.
    boolean newPage = pageIndex > currentPage;
    if (pageIndex > currentPage) {
      currentPage = pageIndex;
      // For example, if page 0 ended its slice at 690, page 1 starts at document offset 690 and
      // adds its own slice when page 2 begins.
      pageStartY += pageEndY;
    }

    double clipX = graphics2D.getClipBounds().getX();
    double clipY = graphics2D.getClipBounds().getY();

    graphics2D.translate(graphics2D.getClipBounds().getX(), graphics2D.getClipBounds().getY());

    // Offsetting the document by -pageStartY puts the part that starts at pageStartY at the top of
    // the page.
    Rectangle allocation = new Rectangle(0, (int) (-pageStartY), (int) (pageFormat.getImageableWidth()), (int) (pageFormat.getImageableHeight()));

    if (rootFooterView != null) {
      // When the footer holds the page-number placeholder, its editor is reloaded with currentPage
      // + 1, so page index 0 prints as 1.
      if (footerString.indexOf("@#ObnotiaHTMLEditor-PageNumber#@") != -1) {
        String currentPageNumberText = ObnotiaUtilities.replaceAll(footerString, "@#ObnotiaHTMLEditor-PageNumber#@", (currentPage + 1) + "");
        htmlFooterEditor.setPrintingHost(true);
        HTMLEditor.setRenderInvisibleContent(true);
        htmlFooterEditor.setContent_("<div class=\"obnotiaPDFGeneratorFooter\">" + currentPageNumberText + "</div>");
        rootFooterView = htmlFooterEditor.getInternalJEditorPane().getUI().getRootView(htmlFooterEditor.getInternalJEditorPane());
      }

      // The footer is measured after its width is set, because a Swing view's preferred height
      // depends on the width it is laid out at.
      rootFooterView.setSize(((int) ((pageFormat.getImageableWidth()) / scale)), Integer.MAX_VALUE);
      footerHeight = (int) (rootFooterView.getPreferredSpan(View.Y_AXIS));
    }

    // On page index 0 a first-page header, when set, takes the regular header's place, and its
    // preferred height divided by scale becomes headerHeight.
    if ((firstPageHeaderView != null) && (pageIndex == 0)) {
      if (firstPageHeaderView != null) {
        firstPageHeaderView.setSize(((int) ((pageFormat.getImageableWidth()) / scale)), Integer.MAX_VALUE);
        headerHeight = (int) (firstPageHeaderView.getPreferredSpan(View.Y_AXIS) / scale);
      }
    } else {
      if (rootHeaderView != null) {
        if (headerString.indexOf("@#ObnotiaHTMLEditor-PageNumber#@") != -1) {
          String currentPageNumberText = ObnotiaUtilities.replaceAll(headerString, "@#ObnotiaHTMLEditor-PageNumber#@", (currentPage + 1) + "");
          htmlHeaderEditor.setPrintingHost(true);

          htmlHeaderEditor.setAsYouTypeSpellcheckingEnabled(false);
          HTMLEditor.setRenderInvisibleContent(true);
          htmlHeaderEditor.setContent_("<div class=\"obnotiaPDFGeneratorHeader\">" + currentPageNumberText + "</div>");
          rootHeaderView = htmlHeaderEditor.getInternalJEditorPane().getUI().getRootView(htmlHeaderEditor.getInternalJEditorPane());
        }

        rootHeaderView.setSize(((int) ((pageFormat.getImageableWidth()) / scale)), Integer.MAX_VALUE);
        headerHeight = (int) (rootHeaderView.getPreferredSpan(View.Y_AXIS));
      }
    }

    graphics2D.translate(-clipX, -clipY);
    // The content clip starts headerHeight below the imageable top and ends footerHeight above its
    // bottom. With no footer view, footerHeight here still holds the page-number height left by
    // the previous call.
    graphics2D.setClip((int) (pageFormat.getImageableX() / scale), (int) (pageFormat.getImageableY() / scale) + headerHeight, (int) ((pageFormat.getImageableWidth()) / scale), (int) ((pageFormat.getImageableHeight()) / scale) - headerHeight - footerHeight);
    // The content area leaves out the height of the header and footer
    allocation = new Rectangle(0, (int) (-pageStartY), (int) (pageFormat.getImageableWidth()), (int) (pageFormat.getImageableHeight()) - headerHeight - footerHeight);

    // Moving the origin to the content clip's corner makes y 0 the first line under the header, so
    // allocation y values are page-relative and can be compared with pageEndY.
    graphics2D.translate(graphics2D.getClipBounds().getX(), graphics2D.getClipBounds().getY());

    // The page slice is the content clip, below the header and above the footer.
    if (newPage) {
      // This is the tentative bottom of the page. When printView finds a leaf view crossing the
      // bottom of the clip, it lowers pageEndY to that view's top, so the view starts the next
      // page instead of being cut. The clip is already in scaled units, whatever the scale.
      pageEndY = graphics2D.getClipBounds().getHeight();
    }

    // The header, footer and page-number rectangles start from the content allocation; printView
    // recognizes them by their div class and moves each one to its fixed y before painting.
    if ((firstPageHeaderView != null) && (pageIndex == 0)) {
      if (firstPageHeaderView != null) {
        Rectangle headerRect = new Rectangle(allocation.x, allocation.y, allocation.width, headerHeight);
        printView(graphics2D, headerRect, firstPageHeaderView);
      }
    } else {
      if (rootHeaderView != null) {
        Rectangle headerRect = new Rectangle(allocation.x, allocation.y, allocation.width, headerHeight);
        printView(graphics2D, headerRect, rootHeaderView);
      }
    }

    if (rootFooterView != null) {
      Rectangle footerRect = new Rectangle(allocation.x, allocation.y, allocation.width, footerHeight);
      printView(graphics2D, footerRect, rootFooterView);
    }

    // A new editor is built for the page number on every page. Its preferred height times scale
    // becomes footerHeight, which the next call's content clip subtracts.
    if (generatePageNumbers) {
      HTMLEditor htmlBrowser = new HTMLEditor(false, false, false, false, false, false);
      htmlBrowser.setAsYouTypeSpellcheckingEnabled(false);
      htmlBrowser.setPrintingHost(true);

      String currentPageNumberText = ObnotiaUtilities.replaceAll(pageNumberText, "@#ObnotiaHTMLEditor-PageNumber#@", (currentPage + 1) + "");
      htmlBrowser.setContent_("<div class=\"obnotiaPDFGeneratorPageNumber\">" + currentPageNumberText + "</div>");

      View rootPageNumberView = htmlBrowser.getInternalJEditorPane().getUI().getRootView(htmlBrowser.getInternalJEditorPane());
      rootPageNumberView.setSize(((int) ((pageFormat.getImageableWidth()) / scale)), Integer.MAX_VALUE);
      int footerPageHeight = (int) (rootPageNumberView.getPreferredSpan(View.Y_AXIS) * scale);
      footerHeight = footerPageHeight;
      Rectangle footerRect = new Rectangle(allocation.x, allocation.y, allocation.width, footerPageHeight);

      printView(graphics2D, footerRect, rootPageNumberView);
    }

    // A page exists only if printView painted at least one leaf of the document. When none is
    // left, the position is reset so a later job, or the real pass after counting, starts at page
    // 0.
    if (printView(graphics2D, allocation, rootView) == true) {
      return Printable.PAGE_EXISTS;
    } else {
      pageStartY = 0;
      pageEndY = 0;
      currentPage = -1;
      footerHeight = 0;

      return Printable.NO_SUCH_PAGE;
    }
  }

  int headerHeight = 0;
  int footerHeight = 0;

  /**
   * Does nothing when the page dialog was cancelled in the constructor; otherwise copies the
   * editor for printing and hands over to the print dialog and the job.
   */
  public void print(JEditorPane hostEditor) {
    if (printCancelled) {
      return;
    }

    setPrintableEditor(hostEditor);

    showPrintDialog();
  }

  int hyperlinkEncountered = 0;
  /**
   * currentViewIndex and currentAlloc record the last child printView visited and its parent's
   * allocation.
   */
  int currentViewIndex = 0;
  Rectangle currentAlloc;
  Vector paintedViews = new Vector();

  /**
   * Walks up from the view's element through its parents and returns the first one whose class is
   * obnotiaPDFGeneratorPageNumber, ignoring case, or null when no ancestor has it. The three
   * methods below do the same for the footer, header and first-page header classes.
   */
  public Element getPageNumberElement(View view) {
    Element e;

    for (e = view.getElement(); e != null; e = e.getParentElement()) {
      if ((e.getAttributes().getAttribute(HTML.Attribute.CLASS) != null) && (e.getAttributes().getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase("obnotiaPDFGeneratorPageNumber"))) {
        if (e.getAttributes().containsAttribute(HTML.Attribute.CLASS, e.getAttributes().getAttribute(HTML.Attribute.CLASS))) {
          return e;
        }
      }
    }

    return e;
  }

  public Element getFooterElement(View view) {
    Element e;

    for (e = view.getElement(); e != null; e = e.getParentElement()) {
      if ((e.getAttributes().getAttribute(HTML.Attribute.CLASS) != null) && (e.getAttributes().getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase("obnotiaPDFGeneratorFooter"))) {
        if (e.getAttributes().containsAttribute(HTML.Attribute.CLASS, e.getAttributes().getAttribute(HTML.Attribute.CLASS))) {
          return e;
        }
      }
    }

    return e;
  }

  public Element getHeaderElement(View view) {
    Element e;

    for (e = view.getElement(); e != null; e = e.getParentElement()) {
      if ((e.getAttributes().getAttribute(HTML.Attribute.CLASS) != null) && (e.getAttributes().getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase("obnotiaPDFGeneratorHeader"))) {
        if (e.getAttributes().containsAttribute(HTML.Attribute.CLASS, e.getAttributes().getAttribute(HTML.Attribute.CLASS))) {
          return e;
        }
      }
    }

    return e;
  }

  public Element getFirstPageHeaderElement(View view) {
    Element e;

    for (e = view.getElement(); e != null; e = e.getParentElement()) {
      if ((e.getAttributes().getAttribute(HTML.Attribute.CLASS) != null) && (e.getAttributes().getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase("obnotiaPDFGeneratorFirstPageHeader"))) {
        if (e.getAttributes().containsAttribute(HTML.Attribute.CLASS, e.getAttributes().getAttribute(HTML.Attribute.CLASS))) {
          return e;
        }
      }
    }

    return e;
  }

  private boolean printView(Graphics2D graphics2D, Shape allocation, View view) {
    boolean pageExists = false;

    // The clip in force on entry is saved so a header-type view can clip to its own rectangle and
    // then put the page clip back before returning.
    Rectangle clipRectangle = new Rectangle(graphics2D.getClipBounds());

    // For a container that ObnotiaUtilities reports as having a defined absolute y, the allocation
    // is moved up by pageStartY once more.
    if (ObnotiaUtilities.isDefinedAbsoluteY(view)) {
      if (view.getViewCount() > 0) {
        ((Rectangle) allocation).y = ((Rectangle) allocation).y - (int) pageStartY;
      }
    }

    // Header, footer and page number views are placed at fixed positions and painted with their own clip
    boolean pageHeader = false;

    // Any view inside a header, footer or page-number block is treated as header-type: it is
    // painted regardless of the content clip tests below.
    if (getHeaderElement(view) != null) {
      pageHeader = true;

      // Only the element that carries the class is repositioned; its descendants get their
      // allocations from it through getChildAllocation and so follow it. The header lands
      // headerHeight above the content origin, which is the imageable top.
      if (getHeaderElement(view) == view.getElement()) {
        ((Rectangle) allocation).y = -headerHeight;
      }
    }

    if (getFirstPageHeaderElement(view) != null) {
      pageHeader = true;

      if (getFirstPageHeaderElement(view) == view.getElement()) {
        ((Rectangle) allocation).y = (int) (-pageFormat.getImageableY() / pageScale);
      }
    }

    if (getFooterElement(view) != null) {
      pageHeader = true;

      // The footer and page-number blocks go to the imageable height in scaled units, less the
      // header and footer heights, which is the bottom of the content area measured from its top.
      if (getFooterElement(view) == view.getElement()) {
        ((Rectangle) allocation).y = (int) ((pageFormat.getImageableHeight() / scale) - headerHeight - footerHeight);
      }
    }

    if (getPageNumberElement(view) != null) {
      pageHeader = true;

      if (getPageNumberElement(view) == view.getElement()) {
        ((Rectangle) allocation).y = (int) ((pageFormat.getImageableHeight() / scale) - headerHeight - footerHeight);
      }
    }

    if (pageHeader) {
      graphics2D.setClip(allocation);
    }

    Rectangle scaledAllocation = (Rectangle) allocation;

    // Views hidden by the document's style sheet paint nothing and count as no content.
    if ((view != null) && (view.getAttributes() != null) && (ObnotiaUtilities.isViewNotVisible(view, ((HTMLDocument) view.getElement().getDocument()).getStyleSheet()))) {
      return pageExists;
    }

    if (view.getViewCount() > 0) {
      if ((view instanceof BoxView) && !(view instanceof Row)) {
        //Paint the Box of the View if it's not a row
        Rectangle a = (Rectangle) allocation;

        try {
          // Backgrounds and borders are painted only for boxes that reach into the clip, or for
          // header-type blocks; the html root box is left out.
          if (!view.getElement().getName().equals("html") && ((clipRectangle.intersects(a)) || (pageHeader))) {
            if (view instanceof TableView) {
              TableView tview = (TableView) view;
              a = tview.getCorrectPaintAllocation(a);
            }

            CustomBoxPainter boxPainter = new CustomBoxPainter(view.getAttributes(), ((HTMLDocument) view.getDocument()).getStyleSheet(), view);

            boxPainter.paint(graphics2D, a.x, a.y, a.width, a.height, view);

            ObnotiaUtilities.paintViewBorder(view, a, graphics2D);
          }
        } catch (Throwable thr) {
          thr.printStackTrace();
        }
      }

      for (int i = 0; i < view.getViewCount(); i++) {
        Shape a = view.getChildAllocation(i, allocation);

        if (a != null) {
          currentViewIndex = i;
          currentAlloc = (Rectangle) allocation;

          View childView = view.getView(i);

          if (printView(graphics2D, a, childView)) {
            // List bullets are drawn separately, and only for a child that painted and whose
            // bottom lies above pageEndY.
            if ((view instanceof CustomListView)) {
              if ((((Rectangle) a).y + ((Rectangle) a).height) < pageEndY) {
                ((CustomListView) view).paintOnlyBulletsForChild(graphics2D, (Rectangle) a, i);
              }
            }

            // A container counts as having content when any child painted something.
            pageExists = true;
          }
        }
      }
    } else {
      // Leaves starting above the clip top belong to an earlier page and are skipped, unless they
      // are part of a header-type block.
      if ((allocation.getBounds().getY() >= clipRectangle.getY()) || (pageHeader)) {
        // Left- or right-aligned images get their allocation height set to their preferred height
        // before the fit tests below.
        if ((view instanceof CustomImageView) && (ObnotiaUtilities.isLeftAlignedView(view) || ObnotiaUtilities.isRightAlignedView(view))) {
          if (allocation instanceof Rectangle) {
            ((Rectangle) allocation).height = (int) view.getPreferredSpan(View.Y_AXIS);
          }
        }

        // A leaf taller than the whole content area can never fit on a page, so it is painted, cut
        // off, wherever it meets the clip, instead of being pushed forward again and again.
        if ((allocation.getBounds().getHeight() > clipRectangle.getHeight()) && (allocation.intersects(clipRectangle)) || (pageHeader)) {
          pageExists = true;

          view.paint(graphics2D, allocation);
        } else {
          if ((!(allocation.getBounds().getY() >= clipRectangle.getY())) && (((Rectangle) allocation).y >= 0)) {
            if (allocation.getBounds().getY() < pageEndY) {
            }
          } else {
            // For example, with a content clip 700 high, a leaf at y 680 of height 20 ends at 700
            // and is painted, while one at 690 of height 20 ends at 710 and lowers pageEndY to
            // 690.
            if (allocation.getBounds().getMaxY() <= clipRectangle.getMaxY()) {
              if ((view instanceof CustomFormInputView) || (view instanceof CustomEmptyXMLTagView)) {
                // Form inputs and empty XML tag views wrap Swing components, which are drawn
                // through an off-screen image; this branch returns without marking the page as
                // having content.
                printComponentView(view, graphics2D, (Rectangle) allocation);

                if (pageHeader) {
                  graphics2D.setClip(clipRectangle);
                }

                return pageExists;
              } else {
                pageExists = true;
                view.paint(graphics2D, allocation);

                if (view instanceof PrintableView) {
                }
              }
            } else {
              // The view crosses the bottom of the page: end the page above it
              if ((allocation.getBounds().getY() < clipRectangle.getMaxY()) && (pageEndY > allocation.getBounds().getY())) {
                pageEndY = allocation.getBounds().getY();
              }
            }
          }
        }
      }
    }

    // Restores the clip saved on entry after a header-type view set its own.
    if (pageHeader) {
      graphics2D.setClip(clipRectangle);
    }

    return pageExists;
  }

  /**
   * Handles two kinds of component views. For an empty XML tag view, the component is printed into
   * an image of its own size. For a form input, the component to draw is found under the view
   * component's parent, then drawn from its PrintableView image or printed into an image the size
   * of the allocation. Any exception is printed and swallowed, so that component is simply missing
   * from the page.
   */
  void printComponentView(View view, Graphics graphics2D, Rectangle allocation) {
    try {
      Image img;
      int width;
      int height;

      if (view instanceof CustomEmptyXMLTagView) {
        Component c = ((CustomEmptyXMLTagView) view).getComponent();

        width = c.getWidth();
        height = c.getHeight();

        // A component with zero width or height makes the BufferedImage constructor throw
        // IllegalArgumentException, which the catch below swallows.
        int imgMode = BufferedImage.TYPE_INT_ARGB;

        // The component is not showing, so its image is made and painted off-screen.
        img = new BufferedImage(width, height, imgMode);
        Graphics imgGraphics = img.getGraphics();
        c.print(imgGraphics);

        graphics2D.drawImage(img, allocation.x, allocation.y, width, height, c);

        return;
      } else {
        if (((CustomFormInputView) view).getComponent() == null) {
          return;
        }
      }

      Component c = ((CustomFormInputView) view).getComponent().getParent();

      Component toPaint;

      // When the parent's first child is a JPanel, that panel's first child is the component to
      // draw and is moved onto the allocation; otherwise the first child itself is drawn.
      if ((((Container) c).getComponent(0) instanceof JPanel)) {
        toPaint = ((JPanel) ((Container) c).getComponent(0)).getComponent(0);

        toPaint.setBounds(allocation);
      } else {
        toPaint = ((Container) c).getComponent(0);
      }

      if (toPaint instanceof PrintableView) {
        view.preferenceChanged(view, true, true);

        // A PrintableView supplies its own image, drawn at its natural size 10 units below the
        // allocation top.
        img = ((PrintableView) toPaint).getImage();
        width = img.getWidth(toPaint);
        height = img.getHeight(toPaint);

        graphics2D.drawImage(img, allocation.x, allocation.y + 10, width, height, toPaint);
      } else {
        width = allocation.width;
        height = allocation.height;

        BufferedImage componentImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics componentGraphics = componentImage.createGraphics();
        // The component is sized to its preferred size before printing, while the image and the
        // drawn area keep the allocation's size, so anything beyond the allocation is cut off.
        toPaint.setSize(toPaint.getPreferredSize());
        toPaint.print(componentGraphics);

        graphics2D.drawImage(componentImage, allocation.x, allocation.y, width, height, toPaint);
      }
    } catch (Throwable thr) {
      thr.printStackTrace();
    }
  }

  /**
   * Returns the width of a glyph view's text under the current font metrics, and 0 for any other
   * view or when reading the text fails.
   */
  int getStringLengthFromView(View view, Graphics2D graphics2D) {
    if (view instanceof GlyphView) {
      try {
        Segment text = ((GlyphView) view).getText(view.getStartOffset(), view.getEndOffset());
        String result = text.toString();

        return graphics2D.getFontMetrics().stringWidth(result);
      } catch (Throwable th) {
        return 0;
      }
    }

    return 0;
  }

  HTMLEditor.CustomStyleSheet printStyle = null;

  /**
   * Must run before the job prints, because the first page pass reads scaleWidthToFit and the
   * views that updateUI rebuilds. Linked style sheets whose media attribute is print, ignoring
   * case and surrounding spaces, are imported relative to the document base into one style sheet
   * instance, created when first needed. The host's print style sheet is added the same way, and
   * any URL or import that fails is skipped silently.
   */
  public void startPrintingPreferences() {
    EditorHTMLDocument htdoc = (EditorHTMLDocument) printableEditor.getDocument();

    for (int i = 0; i < htdoc.externalStyles.size(); i++) {
      AttributeSet currentElement = (AttributeSet) htdoc.externalStyles.elementAt(i);

      Enumeration allAttributes = currentElement.getAttributeNames();

      Object currentAttributeName = null;

      while (allAttributes.hasMoreElements()) {
        currentAttributeName = allAttributes.nextElement();

        if ((currentAttributeName != null) && (currentAttributeName.toString().equalsIgnoreCase("media"))) {
          String media = (String) currentElement.getAttribute(currentAttributeName);

          if ((media != null) && (media.trim().equalsIgnoreCase("print"))) {

            String href = (String) currentElement.getAttribute(HTML.Attribute.HREF);

            if (href != null) {
              if (printStyle == null) {
                printStyle = ((HTMLEditor.CustomStyleSheet) htdoc.getStyleSheet()).getStyleSheetInstance();
              }

              try {
                printStyle.importStyleSheet(new URL(htdoc.getBase(), href));
              } catch (Throwable thr) {
              }
            }
          }
        }
      }
    }

    if (ObnotiaUtilities.getHostHTMLEditor(printableEditor) != null) {
      scaleWidthToFit = ObnotiaUtilities.getHostHTMLEditor(printableEditor).isScaleContentToFitWidthInPrint();

      if (!scaleWidthToFit) {
      }
    }

    if (ObnotiaUtilities.getHostHTMLEditor(printableEditor).getExternalStyleSheetForPrint() != null) {
      try {
        if (printStyle == null) {
          printStyle = ((HTMLEditor.CustomStyleSheet) htdoc.getStyleSheet()).getStyleSheetInstance();
        }

        printStyle.importStyleSheet(new URL(htdoc.getBase(), ObnotiaUtilities.getHostHTMLEditor(printableEditor).getExternalStyleSheetForPrint()));
      } catch (Throwable thr) {
      }
    }

    ((HTMLEditor.CustomStyleSheet) htdoc.getStyleSheet()).printStyle = printStyle;
    // The views were built with the document; built again they take the print rules.
    printableEditor.updateUI();
  }

  /**
   * Clears printStyle so the next startPrintingPreferences creates a new instance instead of
   * importing into this one.
   */
  public void endPrintingPreferences() {
    if (printStyle != null) {
    }

    printStyle = null;
  }

  /**
   * Direct print skips the print dialog, and a cancelled dialog prints nothing.
   * endPrintingPreferences runs on both the normal and the failing path, and after a failure the
   * page position is reset so a new job starts from page 0.
   */
  private void showPrintDialog() {
    boolean proceed = ObnotiaUtilities.getHostHTMLEditor(printableEditor).isDirectPrint();

    if (!proceed) {
      proceed = printerJob.printDialog();
    }

    if (proceed) {
      printerJob.setPrintable(this, pageFormat);

      try {
        startPrintingPreferences();
        printerJob.print();
        endPrintingPreferences();
      }

      catch (Throwable printerException) {
        printerException.printStackTrace();
        endPrintingPreferences();
        pageStartY = 0;
        pageEndY = 0;
        currentPage = -1;
      }
    }
  }

}
