/*
 * Converts the XML parts of a DOCX package into HTML text while a tree walker calls startNode and
 * endNode for each DOM node in document order. Opening handlers in handleNode mostly gather CSS
 * declarations into paragraph, run, cell and table buffers and set in-element flags. The matching
 * endNode branches write the collected opening tag once the properties element closes, so w:pPr,
 * w:rPr, w:tblPr and w:tcPr must end before their content is reached. Styles, list definitions and
 * relationship targets come from the shared HTMLDocxDocument, which also receives page size and
 * margins. Images and embedded fonts are read from the package through a ZipFile or a URL set
 * beforehand, and images are written inline as base64 data URIs.
 */
package obnotia.administration.editors.parser.xml;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import obnotia.administration.editors.ObnotiaUtilities;

/**
 * All parse state lives in instance fields and output goes to one buffer, so an instance serves a
 * single walk over a part; a reused instance carries its flags, counters and open-list state into
 * the next walk.
 */
public class ParserCallback
  implements Callback
{
  /**
   * With isFootnoteEndnote false the buffer starts with the same html, head and body prefix as the
   * one-argument constructor. With true it starts empty, so the output is a bare fragment with no
   * head or body tag.
   */
  public ParserCallback(HTMLDocxDocument docxDocument, boolean isFootnoteEndnote)
  {
    this.docxDocument = docxDocument;
    
    if (!isFootnoteEndnote) {
      // The document defaults are a CSS declaration string kept in the styles map under a fixed
      // key. They are placed after the default font and the 11pt size, so any font declarations in
      // them override those two.
      String documentDefaults = (String)docxDocument.getStylesMap().get("ObnotiaDocDefaults");
      if (documentDefaults != null) {
        this.resultingContent = new StringBuffer("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body style=\"" + escapeAttributeValue("font-family:" + docxDocument.defaultFont + ";font-size:11pt;" + documentDefaults) + "\">");
      }
      else {
        this.resultingContent = new StringBuffer("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body style=\"" + escapeAttributeValue("font-family:" + docxDocument.defaultFont + ";font-size:11pt;") + "\">");
      }
    } else {
      this.resultingContent = new StringBuffer("");
    }
  }
  
  Hashtable nodes_editors_map = new Hashtable();
  HTMLDocxDocument docxDocument;
  /**
   * Every handler appends to this buffer in document order and nothing is ever removed, so tags
   * balance only through matching start and end handlers.
   */
  StringBuffer resultingContent = null;
  
  /**
   * Behaves like the two-argument constructor with isFootnoteEndnote false: it opens html, a head
   * with a UTF-8 meta tag, and a body whose style is escaped with escapeAttributeValue.
   */
  public ParserCallback(HTMLDocxDocument docxDocument)
  {
    this.docxDocument = docxDocument;
    String documentDefaults = (String)docxDocument.getStylesMap().get("ObnotiaDocDefaults");
    if (documentDefaults != null) {
      this.resultingContent = new StringBuffer("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body style=\"" + escapeAttributeValue("font-family:" + docxDocument.defaultFont + ";font-size:11pt;" + documentDefaults) + "\">");
    }
    else {
      this.resultingContent = new StringBuffer("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body style=\"" + escapeAttributeValue("font-family:" + docxDocument.defaultFont + ";font-size:11pt;") + "\">");
    }
  }
  
  /**
   * Returns the HTML appended so far, exactly as the handlers wrote it; no closing body or html
   * tag is added here.
   */
  public String getResultingContent() {
    return this.resultingContent.toString();
  }
  
  /**
   * Holds the nodes whose start was handled and whose end was not; endNode only pops it, and an
   * empty stack there stops all end handling.
   */
  Stack nodesWaiting = new Stack();
  
  /**
   * Entry point for each node start. Empty text nodes are filtered out by isNodeValid both here
   * and in endNode, so every push has a matching pop.
   */
  public void startNode(Node node)
  {
    if (!isNodeValid(node)) {
      return;
    }
    this.nodesWaiting.push(node);
    handleNode(node);
  }
  
  /**
   * Each branch matches one element name, so at most one action runs per node. Some branches close
   * HTML opened in handleNode; others write an opening tag whose properties have just been
   * collected. Text nodes and unlisted names only pop the stack.
   */
  public void endNode(Node node)
  {
    if (!isNodeValid(node)) {
      return;
    }
    
    // An endNode that arrives with no pending start writes nothing.
    if (!this.nodesWaiting.isEmpty()) {
      this.nodesWaiting.pop();
      this.nodes_editors_map.get(node);
      if (node.getNodeName().equals("w:p"))
      {
        if (!this.skipMergedCell) {
          // When the buffer ends with a tag and a newline, as after "<p style=...>\n" for a
          // paragraph with no runs, a non-breaking space is added so the element is not empty.
          // This test reads the last two characters, so the buffer must hold at least two.
          if ((this.resultingContent.charAt(this.resultingContent.length() - 1) == '\n') && (this.resultingContent.charAt(this.resultingContent.length() - 2) == '>'))
          {
            this.resultingContent.append("&nbsp;");
          }
          // paragraphType may have become h1 to h6 or li while w:pPr was read, so the closing tag
          // matches the opening tag written at the w:pPr end.
          this.resultingContent.append("</" + this.paragraphType + ">\n");
        }
        // The next paragraph and the next w:pPr end compare against lastParagraphType to decide
        // whether a list opens or closes. The zero margins come first in the next paragraph's
        // style, so w:spacing values appended later override them.
        this.lastParagraphType = this.paragraphType;
        this.paragraphType = "p";
        this.currentParagraphStyle = "margin-top:0px;margin-bottom:0px;";
      }
      else if ((node.getNodeName().equals("w:hyperlink")) || (node.getNodeName().equals("w:bookmarkEnd")))
      {
        // Both elements close an anchor. handleNode opens one for a w:hyperlink with a known r:id
        // target or a w:anchor, and for a w:bookmarkStart with a w:name.
        this.resultingContent.append("</a>");
      }
      else if (node.getNodeName().equals("w:tbl")) {
        // The entry pushed at the w:tblPr start is popped here, so after a nested table ends, the
        // outer table's counters and styles are on top again.
        this.resultingContent.append("</table>");
        if (!this.tablesStack.isEmpty()) {
          this.tablesStack.pop();
        }
      }
      else if (node.getNodeName().equals("w:tr")) {
        this.resultingContent.append("</tr>");
      }
      else if (node.getNodeName().equals("w:tc"))
      {
        // A cell that continues a vertical merge wrote no <td>, so it writes no </td> either.
        // Clearing the flag lets the next cell be written normally.
        if (this.skipMergedCell) {
          this.skipMergedCell = false;
        }
        else {
          this.resultingContent.append("</td>");
        }
      }
      else if (node.getNodeName().equals("w:del"))
      {
        // While this flag is set, handleNode writes no text, so deleted content does not reach the
        // output.
        this.inDel = false;
      }
      else if (node.getNodeName().equals("w:rPrChange"))
      {
        // While inrPrChange is set, the run property handlers ignore their elements, so formatting
        // recorded inside a property change is not applied.
        this.inrPrChange = false;
      } else if ((node.getNodeName().equals("pic:pic")) && (this.inImage))
      {
        // The <img tag was left open at the pic:pic start and received its src from a:blip. The
        // style gathered from a:ext and the alignment is written as an attribute here before the
        // tag is closed.
        this.inImage = false;
        // Left or right alignment becomes a CSS float; for example "right" appends ";
        // float:right;". Center is handled by splitting the paragraph instead, so it is not
        // cleared here.
        if ((!this.imageAlignment.equals("")) && (!this.imageAlignment.equals("center"))) {
          this.currentRunStyle += "; float:" + this.imageAlignment + ";";
          this.imageAlignment = "";
        }
        if (!this.currentRunStyle.equals("")) {
          this.resultingContent.append(" style=\"" + escapeAttributeValue(this.currentRunStyle) + "\" ");
        }
        this.currentRunStyle = "";
        this.resultingContent.append(" />");
        // For a centered image a new paragraph is opened after it. The image then sits alone in
        // the centered paragraph opened at the pic:pic start, and the following text continues in
        // a paragraph with the current paragraph style.
        if (this.inDrawing) {
          if ((this.imageAlignment != null) && (this.imageAlignment.equals("center"))) {
            this.imageAlignment = "";
            this.resultingContent.append("</p><p style=\"" + escapeAttributeValue(this.currentParagraphStyle) + "\">");
          }
        }
      }
      else if ((node.getNodeName().equals("w:drawing")) && (this.inDrawing))
      {
        this.inDrawing = false;
      }
      else if ((node.getNodeName().equals("w:pict")) && (this.inPicture))
      {
        // Same closing sequence as for pic:pic, for a w:pict image whose style came from v:shape
        // and whose src came from v:imagedata.
        this.inPicture = false;
        if ((!this.imageAlignment.equals("")) && (!this.imageAlignment.equals("center"))) {
          this.currentRunStyle += "; float:" + this.imageAlignment + ";";
          this.imageAlignment = "";
        }
        if (!this.currentRunStyle.equals("")) {
          this.resultingContent.append(" style=\"" + escapeAttributeValue(this.currentRunStyle) + "\" ");
        }
        this.currentRunStyle = "";
        this.resultingContent.append(" />");
        if (this.inDrawing) {
          if ((this.imageAlignment != null) && (this.imageAlignment.equals("center"))) {
            this.imageAlignment = "";
            this.resultingContent.append("</p><p style=\"" + escapeAttributeValue(this.currentParagraphStyle) + "\">");
          }
        }
      }
      else if (node.getNodeName().equals("w:pPr")) {
        // All paragraph properties have been read, so list containers are opened or closed here
        // and then the paragraph's opening tag is written. Each decision compares the numbering
        // instance and level from w:numId and w:ilvl with those of the previous list paragraph.
        boolean outputList = false;
        // numId values map to abstract numbering ids. List styles are keyed by the abstract id and
        // the level joined as text; for example abstract id "2" at level 1 gives key "21". Missing
        // ids become "" so the equals tests below never see null.
        String abstractNumId = (String)this.docxDocument.getListNumDecodeMap().get("" + this.currentNumInstance);
        String lastAbstractNumId = (String)this.docxDocument.getListNumDecodeMap().get("" + this.lastNumInstance);
        if (lastAbstractNumId == null) {
          lastAbstractNumId = "";
        }
        if (abstractNumId == null) {
          abstractNumId = "";
        }
        String listStyle = (String)this.docxDocument.getListStylesMap().get(abstractNumId + "" + this.currentLevel);
        if (listStyle != null) {
          listStyle = "padding-left:10px;" + listStyle;
        }
        else {
          // With no style for this level the bullets are hidden, so the items show only their
          // text.
          listStyle = "padding-left:10px;list-style-type:none;";
        }
        
        // A different abstract numbering at the same level, while the previous paragraph was also
        // read as a list item, closes the current <ul> before another one opens.
        if ((!lastAbstractNumId.equals(abstractNumId)) && (!outputList)) {
          if ((this.paragraphType.equals("li")) && (this.inPr) && (this.currentLevel == this.lastLevel))
          {
            this.resultingContent.append("</ul>");
          }
        }
        // The first list paragraph after a paragraph of another type, with a new abstract
        // numbering, opens the outer <ul>. Its style is the Normal paragraph style, then the
        // default paragraph font style, then the list style, so the list style wins on conflicts.
        if ((!this.paragraphType.equals(this.lastParagraphType)) && (this.paragraphType.equals("li")) && (this.inPr) && (!lastAbstractNumId.equals(abstractNumId))) {
          String normalStyleP = (String)this.docxDocument.getStylesMap().get("ObnotiaStyleName-Normal");
          if (listStyle != null) {
            if (normalStyleP == null)
              normalStyleP = "";
            String normalStyle = (String)this.docxDocument.getStylesMap().get("ObnotiaStyleName-Default Paragraph Font");
            if (normalStyle != null) {
              this.resultingContent.append("<ul style=\"" + escapeAttributeValue(normalStyleP + normalStyle + listStyle) + "\">");
            }
            else
              this.resultingContent.append("<ul style=\"" + escapeAttributeValue(normalStyleP + listStyle) + "\">");
          }
          else if (normalStyleP != null) {
            this.resultingContent.append("<ul style=\"" + escapeAttributeValue(normalStyleP) + "\">");
          } else {
            this.resultingContent.append("<ul>");
          }
          outputList = true;
        }
        
        // Leaving a list for another paragraph type resets the level and closes the list. A
        // paragraph marked as a list paragraph leaves the list open.
        if ((!this.paragraphType.equals(this.lastParagraphType)) && (this.lastParagraphType.equals("li")) && (this.inPr))
        {
          this.currentLevel = 0;
          if (!this.inListParagraph) {
            this.resultingContent.append("</ul>");
          }
        }
        
        // Going to a deeper level, for example from 0 to 1, opens one nested <ul> styled for that
        // level. outputList stops a second <ul> when one was already opened above for this
        // paragraph.
        if ((this.currentLevel > this.lastLevel) && (!outputList) && (this.paragraphType.equals("li")))
        {
          if (this.inPr) {
            String normalStyleP = (String)this.docxDocument.getStylesMap().get("ObnotiaStyleName-Normal");
            if (listStyle != null) {
              if (normalStyleP == null)
                normalStyleP = "";
              String normalStyle = (String)this.docxDocument.getStylesMap().get("ObnotiaStyleName-Default Paragraph Font");
              if (normalStyle != null) {
                this.resultingContent.append("<ul style=\"" + escapeAttributeValue(normalStyleP + normalStyle + listStyle + this.currentParagraphStyle) + "\">");
              }
              else
              {
                this.resultingContent.append("<ul style=\"" + escapeAttributeValue(normalStyleP + listStyle + this.currentParagraphStyle) + "\">");
              }
            }
            else
            {
              String normalStyle = (String)this.docxDocument.getStylesMap().get("ObnotiaStyleName-Default Paragraph Font");
              if (normalStyle != null) {
                if (normalStyleP == null)
                  normalStyleP = "";
                this.resultingContent.append("<ul style=\"" + escapeAttributeValue(normalStyleP + normalStyle) + "\">");
              } else if (normalStyleP != null) {
                this.resultingContent.append("<ul style=\"" + escapeAttributeValue(normalStyleP) + "\">");
              } else {
                this.resultingContent.append("<ul>");
              }
            }
            
            outputList = true;
          }
        }
        else if (this.currentLevel < this.lastLevel)
        {
          // Going back up writes one </ul> per level left; for example a move from level 2 to
          // level 0 writes two.
          if (this.inPr)
            for (int i = this.currentLevel; i < this.lastLevel; i++) {
              this.resultingContent.append("</ul>");
            }
        }
        // A higher numbering instance at the same level closes the current list. No new <ul> is
        // written in this branch.
        if ((this.lastNumInstance < this.currentNumInstance) && (!outputList) && (this.paragraphType.equals("li")))
        {
          if (this.inPr) {
            outputList = true;
            if (this.currentLevel == this.lastLevel) {
              this.resultingContent.append("</ul>");
            }
            String normalStyleP = (String)this.docxDocument.getStylesMap().get("ObnotiaStyleName-Normal");
          }
        }
        // For plain paragraphs the Normal style and the default paragraph font style go before the
        // paragraph's own declarations, so the paragraph's values override them.
        if (this.paragraphType.equals("p")) {
          String normalStyle = (String)this.docxDocument.getStylesMap().get("ObnotiaStyleName-Normal");
          if (normalStyle == null) {
            normalStyle = "";
          }
          String normalFontStyle = (String)this.docxDocument.getStylesMap().get("ObnotiaStyleName-Default Paragraph Font");
          if (normalFontStyle == null) {
            normalFontStyle = "";
          }
          this.currentParagraphStyle = (normalStyle + normalFontStyle + this.currentParagraphStyle);
        }
        if (this.paragraphType.equals("li")) {}
        // Cells that continue a vertical merge get no paragraph tags. The opening tag is written
        // only while inPr is set, meaning the w:pPr start was seen.
        if (!this.skipMergedCell) {
          if ((!this.currentParagraphStyle.equals("")) && (this.inPr)) {
            this.resultingContent.append("<" + this.paragraphType + " style=\"" + escapeAttributeValue(this.currentParagraphStyle) + "\">\n");
          }
          else if (this.inPr) {
            this.resultingContent.append("<" + this.paragraphType + ">\n");
          }
        }
        // The paragraph style has now been used. Run properties found inside w:pPr open a span
        // that stays open until the next w:r end closes it through runTypeOpened.
        this.currentParagraphStyle = "";
        if (!this.currentRunStyle.equals("")) {
          this.resultingContent.append("<" + this.runType + " style=\"" + escapeAttributeValue(this.currentRunStyle) + "\">");
          this.runTypeOpened = true;
        }
        this.currentRunStyle = "";
        
        // Only list paragraphs update lastNumInstance, so the next list paragraph compares against
        // the previous list and not against plain paragraphs in between.
        if ((this.paragraphType.equals("li")) && (this.inPr)) {
          this.lastNumInstance = this.currentNumInstance;
        }
        this.inPr = false;
      }
      else if (node.getNodeName().equals("w:tcPr"))
      {
        // Cell properties are complete, so the <td> is written here. The order of concatenation
        // sets precedence because, in CSS, a later declaration of the same property wins. Without
        // a table on the stack the cell gets no table border, conditional formats or inside
        // borders.
        this.inTcPr = false;
        String lastBorderDef = "";
        String lastTableStyle = "";
        tableProperties tableProps = null;
        int rowCount = 0;
        int colCount = 0;
        if (!this.tablesStack.isEmpty()) {
          tableProps = (tableProperties)this.tablesStack.peek();
          lastBorderDef = tableProps.borderDef;
          lastTableStyle = tableProps.tableStyle;
          rowCount = tableProps.rowCount;
          colCount = tableProps.colCount;
        }
        
        // apply the conditional formatting of the table style to this cell
        if ((!lastTableStyle.equals("")) && (this.docxDocument.getStylesMap().get(lastTableStyle + "TC") != null)) {
          // The table style's base cell declarations go before the cell's own, so direct cell
          // formatting overrides them. The whole-table and conditional entries below are appended
          // after, so they override the cell's own values.
          this.currentCellStyle = (((String)this.docxDocument.getStylesMap().get(lastTableStyle + "TC")) + this.currentCellStyle);
        }
        if ((!lastTableStyle.equals("")) && (this.docxDocument.getStylesMap().get(lastTableStyle + "wholeTable" + "TC") != null))
        {
          this.currentCellStyle += (String)this.docxDocument.getStylesMap().get(lastTableStyle + "wholeTable" + "TC");
        }
        // rowCount and colCount are 1-based, so (rowCount - 1) % 2 is 1 for rows 2 and 4 and 0 for
        // rows 1, 3 and 5. The band1 entries therefore apply to even rows and band2 to odd rows,
        // unless tblLook set noHBand or noVBand. Each entry is checked in a "TC" form and a plain
        // form, and both may apply.
        if ((tableProps != null) && (!tableProps.noHBand) && (!lastTableStyle.equals("")) && ((rowCount - 1) % 2 != 0) && (this.docxDocument.getStylesMap().get(lastTableStyle + "band1Horz" + "TC") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "band1Horz" + "TC"));
        }
        if ((tableProps != null) && (!tableProps.noHBand) && (!lastTableStyle.equals("")) && ((rowCount - 1) % 2 != 0) && (this.docxDocument.getStylesMap().get(lastTableStyle + "band1Horz") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "band1Horz"));
        }
        if ((tableProps != null) && (!tableProps.noVBand) && (!lastTableStyle.equals("")) && ((colCount - 1) % 2 != 0) && (this.docxDocument.getStylesMap().get(lastTableStyle + "band1Vert" + "TC") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "band1Vert" + "TC"));
        }
        if ((tableProps != null) && (!tableProps.noVBand) && (!lastTableStyle.equals("")) && ((colCount - 1) % 2 != 0) && (this.docxDocument.getStylesMap().get(lastTableStyle + "band1Vert") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "band1Vert"));
        }
        if ((tableProps != null) && (!tableProps.noHBand) && (!lastTableStyle.equals("")) && ((rowCount - 1) % 2 == 0) && (this.docxDocument.getStylesMap().get(lastTableStyle + "band2Horz" + "TC") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "band2Horz" + "TC"));
        }
        if ((tableProps != null) && (!tableProps.noHBand) && (!lastTableStyle.equals("")) && ((rowCount - 1) % 2 == 0) && (this.docxDocument.getStylesMap().get(lastTableStyle + "band2Horz") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "band2Horz"));
        }
        if ((tableProps != null) && (!tableProps.noVBand) && (!lastTableStyle.equals("")) && ((colCount - 1) % 2 == 0) && (this.docxDocument.getStylesMap().get(lastTableStyle + "band2Vert" + "TC") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "band2Vert" + "TC"));
        }
        if ((tableProps != null) && (!tableProps.noVBand) && (!lastTableStyle.equals("")) && ((colCount - 1) % 2 == 0) && (this.docxDocument.getStylesMap().get(lastTableStyle + "band2Vert") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "band2Vert"));
        }
        // First-column formatting needs the firstColumn flag and colCount 1. First-row formatting
        // needs firstRow and rowCount 1. Last-row formatting compares rowCount with the totalRows
        // counted at the w:tblPr start.
        if ((tableProps != null) && (tableProps.firstColumn) && (!lastTableStyle.equals("")) && (colCount == 1) && (this.docxDocument.getStylesMap().get(lastTableStyle + "firstCol" + "TC") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "firstCol" + "TC"));
        }
        if ((tableProps != null) && (tableProps.firstColumn) && (!lastTableStyle.equals("")) && (colCount == 1) && (this.docxDocument.getStylesMap().get(lastTableStyle + "firstCol") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "firstCol"));
        }
        if ((tableProps != null) && (tableProps.firstRow) && (!lastTableStyle.equals("")) && (rowCount == 1) && (this.docxDocument.getStylesMap().get(lastTableStyle + "firstRow" + "TC") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "firstRow" + "TC"));
        }
        if ((tableProps != null) && (tableProps.firstRow) && (!lastTableStyle.equals("")) && (rowCount == 1) && (this.docxDocument.getStylesMap().get(lastTableStyle + "firstRow") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "firstRow"));
        }
        if ((tableProps != null) && (tableProps.lastRow) && (!lastTableStyle.equals("")) && (rowCount == tableProps.totalRows) && (this.docxDocument.getStylesMap().get(lastTableStyle + "lastRow" + "TC") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "lastRow" + "TC"));
        }
        if ((tableProps != null) && (tableProps.lastRow) && (!lastTableStyle.equals("")) && (rowCount == tableProps.totalRows) && (this.docxDocument.getStylesMap().get(lastTableStyle + "lastRow") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "lastRow"));
        }
        // The top-left cell entries need no tblLook flag, only row 1 and column 1.
        if ((!lastTableStyle.equals("")) && (colCount == 1) && (rowCount == 1) && (this.docxDocument.getStylesMap().get(lastTableStyle + "nwCell" + "TC") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "nwCell" + "TC"));
        }
        if ((!lastTableStyle.equals("")) && (colCount == 1) && (rowCount == 1) && (this.docxDocument.getStylesMap().get(lastTableStyle + "nwCell") != null))
        {
          this.currentCellStyle = (this.currentCellStyle + (String)this.docxDocument.getStylesMap().get(lastTableStyle + "nwCell"));
        }
        // The default padding is written first, so cell margins from w:tcMar in the cell style
        // override it.
        String defaultCellPadding = "padding-left:5px;padding-right:5px;";
        
        // The table's inside borders become borders on each cell. A w:tcBorders in any cell clears
        // them from the table entry, so only cells reached before that receive them here.
        if (!this.tablesStack.isEmpty()) {
          this.currentCellStyle += ((tableProperties)this.tablesStack.peek()).insideHTableCellStyle;
          this.currentCellStyle += ((tableProperties)this.tablesStack.peek()).insideVTableCellStyle;
        }
        
        // A continuation cell writes nothing, and its collected style and span attributes are
        // dropped.
        if (this.skipMergedCell) {
          this.currentCellStyle = "";
          this.lastCellColSpan = "";
        }
        else if (!this.currentCellStyle.equals("")) {
          // Inside the style attribute the order is default padding, table borders, cell style,
          // then row height. The colspan and rowspan attributes from lastCellColSpan follow the
          // style.
          this.resultingContent.append("<td style=\"" + escapeAttributeValue(defaultCellPadding + lastBorderDef + this.currentCellStyle + this.trHeight) + "\" " + this.lastCellColSpan + ">\n");
        }
        else
        {
          this.resultingContent.append("<td style=\"" + escapeAttributeValue(defaultCellPadding + lastBorderDef + this.trHeight) + "\" " + this.lastCellColSpan + ">\n");
        }
        this.currentCellStyle = "";
        this.lastCellColSpan = "";
      }
      else if (node.getNodeName().equals("w:tblPr"))
      {
        // Table properties are complete, so the <table> tag is written here. border-collapse is
        // added only when the style is not empty.
        this.inTblPr = false;
        if (!this.currentTableStyle.equals("")) {
          this.resultingContent.append("<table style=\"" + escapeAttributeValue(this.currentTableStyle) + ";border-collapse:collapse;\" border=0 cellpadding=0 cellspacing=0>\n");
        }
        else {
          this.resultingContent.append("<table border=0 cellpadding=0 cellspacing=0>\n");
        }
        this.currentTableStyle = "";
        // The outer borders gathered while w:tblBorders was open are stored on the table entry,
        // and each later cell of this table gets them in front of its own style.
        if (!this.tablesStack.isEmpty()) {
          ((tableProperties)this.tablesStack.peek()).borderDef = this.lastBorderDef;
        }
      } else if (node.getNodeName().equals("w:tcBorders"))
      {
        this.inTcBorders = false;
      }
      else if (node.getNodeName().equals("w:tblBorders"))
      {
        this.inTblBorders = false;
      }
      else if (node.getNodeName().equals("w:tcMar"))
      {
        this.inTcMar = false;
      }
      else if (node.getNodeName().equals("w:rPr"))
      {
        // Run properties inside w:pPr are left to the w:pPr end. Outside it, a span is opened with
        // the document defaults followed by the run's own style, so the run's declarations win.
        if ((!this.inPr) && (!this.currentRunStyle.equals("")))
        {
          String documentDefaults = (String)this.docxDocument.getStylesMap().get("ObnotiaDocDefaults");
          if (documentDefaults == null) {
            documentDefaults = "";
          }
          this.resultingContent.append("<" + this.runType + " style=\"" + escapeAttributeValue(documentDefaults + this.currentRunStyle) + "\">");
          this.runTypeOpened = true;
        }
        this.currentRunStyle = "";
      }
      else if (node.getNodeName().equals("w:r"))
      {
        // Only a span opened at a w:rPr or w:pPr end is closed here; a run without properties
        // writes no tags.
        if (this.runTypeOpened) {
          this.resultingContent.append("</" + this.runType + ">");
          this.runTypeOpened = false;
        }
      }
      else if (node.getNodeName().equals("w:br")) {
        // For a break that is not a page break, inside a run with an open span, a <br /> is
        // written here in addition to the one written when the w:br started.
        if (((node.getAttributes().getNamedItem("w:type") == null) || (!node.getAttributes().getNamedItem("w:type").getNodeValue().equals("page"))) && (this.runTypeOpened))
        {
          this.resultingContent.append("<br />");
        }
      }
      else if (node.getNodeName().equals("w:t"))
      {
        // inText is cleared only here and set only at the w:t start.
        this.inText = false;
      }
      else if (node.getNodeName().equals("w:instrText"))
      {
        this.inInstrText = false;
      }
      else if (node.getNodeName().endsWith("Fallback")) {
        this.inFallback = false;
      }
    }
  }
  
  /**
   * In-element flags. Each is set when handleNode sees its element start and cleared in endNode at
   * its end. Handlers test them to decide where a shared child name such as w:jc, w:shd or w:top
   * belongs.
   */
  boolean inDel = false;
  boolean inrPrChange = false;
  boolean runTypeOpened = false;
  boolean inPr = false;
  boolean inTcPr = false;
  boolean inTblPr = false;
  boolean inTblBorders = false;
  boolean inTcMar = false;
  boolean inPBdr = false;
  boolean inTcBorders = false;
  boolean inImage = false;
  boolean inDrawing = false;
  boolean inText = true;
  boolean inPicture = false;
  boolean inFallback = false;
  /**
   * Holds "left", "right", "center" or "" from the wp:align of the current drawing, and is reset
   * at each w:drawing start.
   */
  String imageAlignment = "";
  /**
   * CSS declarations collected for the current paragraph, run, cell and table; each buffer is
   * emptied once its tag has been written.
   */
  String currentParagraphStyle = "";
  String currentRunStyle = "";
  String currentCellStyle = "";
  String currentTableStyle = "";
  /**
   * Border declarations from w:tblBorders, copied onto the table entry when w:tblPr ends.
   */
  String lastBorderDef = "";
  /**
   * One of "p", "h1" to "h6" or "li". It is chosen from w:pStyle and w:numId while w:pPr is read
   * and is used for both tags of the paragraph.
   */
  String paragraphType = "p";
  String runType = "span";
  /**
   * Attribute text such as colspan="2" rowspan=3, placed in the next <td> and then cleared.
   */
  String lastCellColSpan = "";
  /**
   * Set by a w:vMerge that continues a merge. It suppresses the cell's <td>, </td> and paragraph
   * tags until the cell ends.
   */
  boolean skipMergedCell = false;
  /**
   * One tableProperties per open table, pushed at the w:tblPr start and popped at the w:tbl end.
   * Handlers always work on the top entry.
   */
  Stack tablesStack = new Stack();
  String lastParagraphType = "p";
  /**
   * Row height from w:trHeight; for example w:val 360 gives "height:18.0pt;". It is added to every
   * cell of the row.
   */
  String trHeight = "";
  /**
   * The list level from w:ilvl with the one before it, and the numbering instance from w:numId
   * with the one before it. The w:pPr end compares each pair.
   */
  int currentLevel = 0;
  int lastLevel = 0;
  int lastNumInstance = 0;
  int currentNumInstance = 0;
  
  /**
   * References in the text and note bodies are counted separately. The nth reference links to the
   * anchor name written for the nth body of the same kind.
   */
  int footnoteCounter = 0;
  int endnoteCounter = 0;
  int footnoteRefCounter = 0;
  int endnoteRefCounter = 0;
  
  /**
   * Set by the list paragraph style or by any w:numId. A list paragraph keeps an open list from
   * being closed at the w:pPr end.
   */
  boolean inListParagraph = false;
  
  /**
   * Handles a node start: text is written out, properties are collected into the style buffers,
   * and flags are set for the matching endNode branch. Nothing happens without a document or
   * inside a Fallback element. Most branches test only the name and one flag, so the first match
   * wins and order matters where names repeat, as with w:jc and w:shd.
   */
  public void handleNode(Node node)
  {
    String name = node.getNodeName();
    
    if (this.docxDocument != null) {
      if (this.inFallback)
        return;
      // At a paragraph start the type resets to "p". Whether w:pPr is among the direct children
      // decides where the opening tag is written.
      if (node.getNodeName().equals("w:p")) {
        this.paragraphType = "p";
        this.inListParagraph = false;
        // After a list item, a paragraph without w:pPr closes the list here. One with w:pPr
        // returns and leaves list handling to the w:pPr end. A paragraph with no children closes
        // the list as well.
        if (this.lastParagraphType.equals("li")) {
          if (node.hasChildNodes()) {
            NodeList children = node.getChildNodes();
            boolean hasProps = false;
            for (int i = 0; i < children.getLength(); i++) {
              Node nextnode = children.item(i);
              if (nextnode.getNodeName().equals("w:pPr")) {
                hasProps = true;
                break;
              }
            }
            if (!hasProps) {
              this.currentLevel = 0;
              this.resultingContent.append("</ul>");
            }
            return;
          }
          this.currentLevel = 0;
          this.resultingContent.append("</ul>");
        }
        else if (node.hasChildNodes()) {
          // A paragraph that has children but no w:pPr never reaches a w:pPr end, so its <p> with
          // the Normal and default font styles is written now.
          NodeList children = node.getChildNodes();
          boolean hasProps = false;
          for (int i = 0; i < children.getLength(); i++) {
            Node nextnode = children.item(i);
            if (nextnode.getNodeName().equals("w:pPr")) {
              hasProps = true;
              break;
            }
          }
          if (!hasProps) {
            String normalStyle = (String)this.docxDocument.getStylesMap().get("ObnotiaStyleName-Normal");
            if (normalStyle == null) {
              normalStyle = "";
            }
            String normalFontStyle = (String)this.docxDocument.getStylesMap().get("ObnotiaStyleName-Default Paragraph Font");
            if (normalFontStyle == null) {
              normalFontStyle = "";
            }
            this.currentParagraphStyle = (normalStyle + normalFontStyle + this.currentParagraphStyle);
            if (!this.skipMergedCell) {
              this.resultingContent.append("<p style=\"" + escapeAttributeValue(this.currentParagraphStyle) + "\">");
            }
          }
          // Returning here keeps w:p away from every later branch.
          return;
        }
      }
      else if (node.getNodeName().endsWith("Fallback")) {
        this.inFallback = true;
      } else if (node.getNodeName().equals("w:del"))
      {
        this.inDel = true;
      }
      else if ((node.getNodeName().equals("w:tbl")) && (this.lastParagraphType.equals("li"))) {
        // a table ends the list before it
        this.currentLevel = 0;
        this.lastParagraphType = "p";
        this.resultingContent.append("</ul>");
      }
      else if (!node.getNodeName().equals("w:tbl")) {
        // A row start scans the w:trPr children for a header flag and a height. A header row gets
        // a fixed id attribute on its <tr>.
        if (node.getNodeName().equals("w:tr")) {
          this.trHeight = "";
          boolean tblHeader = false;
          NodeList nlist = node.getChildNodes();
          Node currItem;
          for (int j = 0; j < nlist.getLength(); j++) {
            currItem = nlist.item(j);
            if (currItem.getNodeName().equals("w:trPr")) {
              NodeList nlistProps = currItem.getChildNodes();
              for (int i = 0; i < nlistProps.getLength(); i++) {
                Node rowProperty = nlistProps.item(i);
                if (rowProperty.getNodeName().equals("w:tblHeader")) {
                  tblHeader = true;
                }
                if (rowProperty.getNodeName().equals("w:trHeight"))
                  try {
                    // The height is in twentieths of a point. A missing or non-numeric w:val is
                    // ignored and leaves trHeight empty.
                    float height = Float.parseFloat(rowProperty.getAttributes().getNamedItem("w:val").getNodeValue());
                    this.trHeight = ("height:" + height / 20.0F + "pt;");
                  }
                  catch (Throwable thr) {}
              }
              if (tblHeader) {
                break;
              }
            }
          }
          if (tblHeader) {
            this.resultingContent.append("<tr id=\"obnotia_pdf_generator_table_header\">");
          } else
            this.resultingContent.append("<tr>");
          // rowCount becomes this row's 1-based index and colCount restarts, so the w:tc starts
          // then count the cells 1, 2 and so on within the row.
          if (!this.tablesStack.isEmpty()) {
            ((tableProperties)this.tablesStack.peek()).rowCount += 1;
            ((tableProperties)this.tablesStack.peek()).colCount = 0;
          }
          return;
        }
        // Cell positions drive the banding and first-column formatting at the w:tcPr end, as well
        // as the rowspan search in the w:vMerge handler.
        if (node.getNodeName().equals("w:tc")) {
          if (!this.tablesStack.isEmpty()) {
            ((tableProperties)this.tablesStack.peek()).colCount += 1;
          }
        } else if (node.getNodeName().equals("w:tcPr"))
        {
          this.inTcPr = true;
        }
        else if (node.getNodeName().equals("w:tblPr"))
        {
          // The table entry is pushed here rather than at the w:tbl start. The number of w:tr
          // children of the parent w:tbl is stored as totalRows for last-row formatting.
          this.inTblPr = true;
          this.lastBorderDef = "";
          tableProperties tableProps = new tableProperties();
          this.tablesStack.push(tableProps);
          Node tableNode = node.getParentNode();
          NodeList nlist = tableNode.getChildNodes();
          int currRowCount = 0;
          int currCellCount = 0;
          for (int i = 0; i < nlist.getLength(); i++) {
            Node currRow = nlist.item(i);
            
            if (currRow.getNodeName().equals("w:tr")) {
              currRowCount++;
            }
          }
          tableProps.totalRows = currRowCount;
        }
        else if ((!node.getNodeName().equals("w:embedRegular")) && (!node.getNodeName().equals("w:embedBold")) && (!node.getNodeName().equals("w:embedItalic")) && (!node.getNodeName().equals("w:embedBoldItalic")))
        {
          // sizes are given in twentieths of a point
          if ((node.getNodeName().equals("w:spacing")) && (this.inPr))
          {
            if (node.getAttributes().getNamedItem("w:line") != null) {
              try {
                float margin = Float.parseFloat(node.getAttributes().getNamedItem("w:line").getNodeValue());
                this.currentParagraphStyle = (this.currentParagraphStyle + "line-height:" + margin / 20.0F + "pt;");
              }
              catch (Throwable thr) {}
            }
            if (node.getAttributes().getNamedItem("w:before") != null) {
              try {
                float margin = Float.parseFloat(node.getAttributes().getNamedItem("w:before").getNodeValue());
                this.currentParagraphStyle = (this.currentParagraphStyle + "margin-top:" + margin / 20.0F + "pt;");
              }
              catch (Throwable thr) {}
            }
            if (node.getAttributes().getNamedItem("w:after") != null) {
              try {
                float margin = Float.parseFloat(node.getAttributes().getNamedItem("w:after").getNodeValue());
                this.currentParagraphStyle = (this.currentParagraphStyle + "margin-bottom:" + margin / 20.0F + "pt;");
              }
              catch (Throwable thr) {}
            }
          }
          else if ((node.getNodeName().equals("w:ind")) && (this.inPr))
          {
            // For example, w:left 720 gives margin-left:36.0pt and w:firstLine 360 gives
            // text-indent:18.0pt.
            if (node.getAttributes().getNamedItem("w:left") != null) {
              try {
                float margin = Float.parseFloat(node.getAttributes().getNamedItem("w:left").getNodeValue());
                this.currentParagraphStyle = (this.currentParagraphStyle + "margin-left:" + margin / 20.0F + "pt;");
              }
              catch (Throwable thr) {}
            }
            if (node.getAttributes().getNamedItem("w:right") != null) {
              try {
                float margin = Float.parseFloat(node.getAttributes().getNamedItem("w:right").getNodeValue());
                this.currentParagraphStyle = (this.currentParagraphStyle + "margin-right:" + margin / 20.0F + "pt;");
              }
              catch (Throwable thr) {}
            }
            if (node.getAttributes().getNamedItem("w:firstLine") != null) {
              try {
                float margin = Float.parseFloat(node.getAttributes().getNamedItem("w:firstLine").getNodeValue());
                this.currentParagraphStyle = (this.currentParagraphStyle + "text-indent:" + margin / 20.0F + "pt;");
              }
              catch (Throwable thr) {}
            }
          } else if ((node.getNodeName().equals("a:ext")) && (this.inImage))
          {
            // EMU to pixels at 96 dpi
            if (node.getAttributes().getNamedItem("cx") != null) {
              // For example, cx 1828800 gives width:192.0px. These sizes go into the run style
              // that the pic:pic end writes on the <img>.
              try {
                float margin = Float.parseFloat(node.getAttributes().getNamedItem("cx").getNodeValue());
                this.currentRunStyle = (this.currentRunStyle + "width:" + margin * 96.0F / 914400.0F + "px;");
              }
              catch (Throwable thr) {}
            }
            if (node.getAttributes().getNamedItem("cy") != null) {
              try {
                float margin = Float.parseFloat(node.getAttributes().getNamedItem("cy").getNodeValue());
                this.currentRunStyle = (this.currentRunStyle + "height:" + margin * 96.0F / 914400.0F + "px;");
              }
              catch (Throwable thr) {}
            }
          }
          else if ((node.getNodeName().equals("w:pageBreakBefore")) && (this.inPr))
          {
            // Makes the paragraph start on a new page when printed.
            this.currentParagraphStyle += "page-break-before:always;";
          } else if ((node.getNodeName().equals("w:jc")) && (this.inPr))
          {
            // Sets paragraph alignment; "both" maps to justify, and other values add nothing.
            if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("center")))
            {
              this.currentParagraphStyle += "text-align:center;";
            }
            else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("left")))
            {
              this.currentParagraphStyle += "text-align:left;";
            }
            else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("right")))
            {
              this.currentParagraphStyle += "text-align:right;";
            }
            else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("both")))
            {
              this.currentParagraphStyle += "text-align:justify;";
            }
          } else if (node.getNodeName().equals("w:framePr")) {
            // A drop cap floats the frame paragraph left with no indent, so the following text
            // flows beside it.
            if ((node.getAttributes().getNamedItem("w:dropCap") != null) && ((node.getAttributes().getNamedItem("w:dropCap").getNodeValue().equals("drop")) || (node.getAttributes().getNamedItem("w:dropCap").getNodeValue().equals("margin"))))
            {
              this.currentParagraphStyle += "float:left;text-indent:0pt;";
            }
          } else if ((node.getNodeName().equals("w:jc")) && (this.inTblPr))
          {
            // Aligns the table itself: center uses automatic side margins, while start or left and
            // end or right float it.
            if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("center")))
            {
              this.currentTableStyle += "margin-left:auto;margin-right:auto;";
            }
            else if ((node.getAttributes().getNamedItem("w:val") != null) && ((node.getAttributes().getNamedItem("w:val").getNodeValue().equals("start")) || (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("left"))))
            {
              this.currentTableStyle += "float:left;";
            }
            else if ((node.getAttributes().getNamedItem("w:val") != null) && ((node.getAttributes().getNamedItem("w:val").getNodeValue().equals("end")) || (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("right"))))
            {
              this.currentTableStyle += "float:right;";
            }
          } else if ((node.getNodeName().equals("w:tblpPr")) && (this.inTblPr))
          {
            // Distances from surrounding text, in twentieths of a point, become table margins. A
            // missing w:tblpXSpec or "left" floats the table left, and "right" floats it right.
            if (node.getAttributes().getNamedItem("w:rightFromText") != null) {
              try {
                float margin = Float.parseFloat(node.getAttributes().getNamedItem("w:rightFromText").getNodeValue());
                this.currentTableStyle = (this.currentTableStyle + "margin-right:" + margin / 20.0F + "pt;");
              }
              catch (Throwable thr) {}
            }
            if (node.getAttributes().getNamedItem("w:leftFromText") != null) {
              try {
                float margin = Float.parseFloat(node.getAttributes().getNamedItem("w:leftFromText").getNodeValue());
                this.currentTableStyle = (this.currentTableStyle + "margin-left:" + margin / 20.0F + "pt;");
              }
              catch (Throwable thr) {}
            }
            if (node.getAttributes().getNamedItem("w:topFromText") != null) {
              try {
                float margin = Float.parseFloat(node.getAttributes().getNamedItem("w:topFromText").getNodeValue());
                this.currentTableStyle = (this.currentTableStyle + "margin-top:" + margin / 20.0F + "pt;");
              }
              catch (Throwable thr) {}
            }
            if (node.getAttributes().getNamedItem("w:bottomFromText") != null) {
              try {
                float margin = Float.parseFloat(node.getAttributes().getNamedItem("w:bottomFromText").getNodeValue());
                this.currentTableStyle = (this.currentTableStyle + "margin-bottom:" + margin / 20.0F + "pt;");
              }
              catch (Throwable thr) {}
            }
            if ((node.getAttributes().getNamedItem("w:tblpXSpec") != null) && (node.getAttributes().getNamedItem("w:tblpXSpec").getNodeValue().equals("right")))
            {
              this.currentTableStyle += "float:right;";
            }
            else if ((node.getAttributes().getNamedItem("w:tblpXSpec") == null) || ((node.getAttributes().getNamedItem("w:tblpXSpec") != null) && (node.getAttributes().getNamedItem("w:tblpXSpec").getNodeValue().equals("left"))))
            {
              this.currentTableStyle = (this.currentTableStyle + "float:left;");
            }
          }
          else if ((node.getNodeName().equals("w:tblStyle")) && (this.inTblPr)) {
            // The style name is kept on the table entry as the key prefix for the conditional
            // formats looked up at the w:tcPr end. Its base CSS, if any, goes onto the <table>
            // tag.
            if (node.getAttributes().getNamedItem("w:val") != null) {
              String styleName = node.getAttributes().getNamedItem("w:val").getNodeValue();
              String tableStyle = (String)this.docxDocument.getStylesMap().get(styleName);
              if (tableStyle != null) {
                this.currentTableStyle = (this.currentTableStyle + tableStyle);
              }
              if (!this.tablesStack.isEmpty()) {
                ((tableProperties)this.tablesStack.peek()).tableStyle = styleName;
              }
            }
          }
          else if ((node.getNodeName().equals("w:tblLook")) && (this.inTblPr)) {
            tableProperties currTableProperties = null;
            if (!this.tablesStack.isEmpty()) {
              currTableProperties = (tableProperties)this.tablesStack.peek();
            }
            // Each flag accepts "true" or "1". Flags are only set, never cleared, for the current
            // table.
            if (currTableProperties != null) {
              if (node.getAttributes().getNamedItem("w:firstRow") != null) {
                String firstRow = node.getAttributes().getNamedItem("w:firstRow").getNodeValue();
                if ((firstRow.equals("true")) || (firstRow.equals("1"))) {
                  currTableProperties.firstRow = true;
                }
              }
              if (node.getAttributes().getNamedItem("w:lastRow") != null) {
                String lastRow = node.getAttributes().getNamedItem("w:lastRow").getNodeValue();
                if ((lastRow.equals("true")) || (lastRow.equals("1"))) {
                  currTableProperties.lastRow = true;
                }
              }
              if (node.getAttributes().getNamedItem("w:firstColumn") != null) {
                String firstColumn = node.getAttributes().getNamedItem("w:firstColumn").getNodeValue();
                if ((firstColumn.equals("true")) || (firstColumn.equals("1"))) {
                  currTableProperties.firstColumn = true;
                }
              }
              if (node.getAttributes().getNamedItem("w:lastColumn") != null) {
                String lastColumn = node.getAttributes().getNamedItem("w:lastColumn").getNodeValue();
                if ((lastColumn.equals("true")) || (lastColumn.equals("1"))) {
                  currTableProperties.lastColumn = true;
                }
              }
              if (node.getAttributes().getNamedItem("w:noHBand") != null) {
                String noHBand = node.getAttributes().getNamedItem("w:noHBand").getNodeValue();
                if ((noHBand.equals("true")) || (noHBand.equals("1"))) {
                  currTableProperties.noHBand = true;
                }
              }
              if (node.getAttributes().getNamedItem("w:noVBand") != null) {
                String noVBand = node.getAttributes().getNamedItem("w:noVBand").getNodeValue();
                if ((noVBand.equals("true")) || (noVBand.equals("1"))) {
                  currTableProperties.noVBand = true;
                }
              }
              // the older form gives the same flags as a hexadecimal bit mask
              if (node.getAttributes().getNamedItem("w:val") != null) {
                // For example, w:val "04A0" parses as 0x4A0 and sets firstRow, firstColumn and
                // noVBand. A non-hex value throws NumberFormatException out of handleNode.
                String lookBits = node.getAttributes().getNamedItem("w:val").getNodeValue();
                int value = Integer.parseInt(lookBits, 16);
                if ((value & 0x20) == 32) {
                  currTableProperties.firstRow = true;
                }
                if ((value & 0x40) == 64) {
                  currTableProperties.lastRow = true;
                }
                if ((value & 0x80) == 128) {
                  currTableProperties.firstColumn = true;
                }
                if ((value & 0x100) == 256) {
                  currTableProperties.lastColumn = true;
                }
                if ((value & 0x200) == 512) {
                  currTableProperties.noHBand = true;
                }
                if ((value & 0x400) == 1024) {
                  currTableProperties.noVBand = true;
                }
              }
            }
          } else if ((node.getNodeName().equals("w:sz")) && (this.inPr))
          {
            // Inside w:pPr, including its run properties, the font size applies to the paragraph.
            // The value is in half-points, so w:val 24 gives 12.0pt.
            if ((!this.inrPrChange) && (node.getAttributes().getNamedItem("w:val") != null)) {
              try {
                float fontSize = Float.parseFloat(node.getAttributes().getNamedItem("w:val").getNodeValue());
                this.currentParagraphStyle = (this.currentParagraphStyle + "font-size:" + fontSize / 2.0F + "pt;");
              }
              catch (Throwable thr) {}
            }
          }
          else if ((node.getNodeName().equals("w:tcBorders")) && (this.inTcPr)) {
            // A cell with its own borders first takes the table's inside borders into its style,
            // so its own w:left and similar borders, appended next, win. The table entry's inside
            // styles are then cleared.
            this.inTcBorders = true;
            if (!this.tablesStack.isEmpty()) {
              this.currentCellStyle += ((tableProperties)this.tablesStack.peek()).insideHTableCellStyle;
              this.currentCellStyle += ((tableProperties)this.tablesStack.peek()).insideVTableCellStyle;
              ((tableProperties)this.tablesStack.peek()).insideHTableCellStyle = "";
              ((tableProperties)this.tablesStack.peek()).insideVTableCellStyle = "";
            }
          } else if ((node.getNodeName().equals("w:pBdr")) && (this.inPr))
          {
            this.inPBdr = true;
          }
          else if ((node.getNodeName().equals("w:tblBorders")) && (this.inTblPr))
          {
            this.inTblBorders = true;
          }
          else if ((node.getNodeName().equals("w:tcMar")) && (this.inTcPr))
          {
            this.inTcMar = true;
          }
          else if ((node.getNodeName().equals("w:jc")) && (this.inTcPr))
          {
            if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("center")))
            {
              this.currentCellStyle += "text-align:center;";
            }
            else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("left")))
            {
              this.currentCellStyle += "text-align:left;";
            }
            else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("right")))
            {
              this.currentCellStyle += "text-align:right;";
            }
            else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("both")))
            {
              this.currentCellStyle += "text-align:justify;";
            }
          }
          else if ((node.getNodeName().equals("w:shd")) && (this.inPr)) {
            // Shading goes to whichever properties element encloses it: the paragraph here, then
            // the cell, the table, and finally the run. A "pctNN" value becomes an rgba alpha; for
            // example pct25 with color auto and fill FFFF00 gives rgba(255,255,0,0.25). Otherwise
            // a non-auto color, or else the fill, is used as a hex color.
            String alpha = "";
            String color = "";
            String fill = "";
            if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().startsWith("pct")))
            {
              try
              {
                float alphaN = Float.parseFloat(node.getAttributes().getNamedItem("w:val").getNodeValue().substring(3));
                alpha = alphaN / 100.0F + "";
              }
              catch (Throwable thr) {}
            }
            if (node.getAttributes().getNamedItem("w:color") != null) {
              color = node.getAttributes().getNamedItem("w:color").getNodeValue();
            }
            if (node.getAttributes().getNamedItem("w:fill") != null) {
              fill = node.getAttributes().getNamedItem("w:fill").getNodeValue();
            }
            Color colorC = hexToColor(color);
            if ((color.equals("auto")) || (color.equals(""))) {
              colorC = hexToColor(fill);
            }
            
            if (!alpha.equals("")) {
              this.currentParagraphStyle = (this.currentParagraphStyle + "background-color:rgba(" + colorC.getRed() + "," + colorC.getGreen() + "," + colorC.getBlue() + "," + alpha + ");");
            }
            else if ((!color.equals("auto")) && (!color.equals(""))) {
              this.currentParagraphStyle = (this.currentParagraphStyle + "background-color:#" + color + ";");
            }
            else if (!fill.equals("auto")) {
              this.currentParagraphStyle = (this.currentParagraphStyle + "background-color:#" + fill + ";");
            }
          }
          else if ((node.getNodeName().equals("w:shd")) && ((this.inTcPr) || (this.inPr))) {
            String alpha = "";
            String color = "";
            String fill = "";
            if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().startsWith("pct")))
            {
              try
              {
                float alphaN = Float.parseFloat(node.getAttributes().getNamedItem("w:val").getNodeValue().substring(3));
                alpha = alphaN / 100.0F + "";
              }
              catch (Throwable thr) {}
            }
            if (node.getAttributes().getNamedItem("w:color") != null) {
              color = node.getAttributes().getNamedItem("w:color").getNodeValue();
            }
            if (node.getAttributes().getNamedItem("w:fill") != null) {
              fill = node.getAttributes().getNamedItem("w:fill").getNodeValue();
            }
            Color colorC = hexToColor(color);
            if ((color.equals("auto")) || (color.equals(""))) {
              colorC = hexToColor(fill);
            }
            
            if (!alpha.equals("")) {
              this.currentCellStyle = (this.currentCellStyle + "background-color:rgba(" + colorC.getRed() + "," + colorC.getGreen() + "," + colorC.getBlue() + "," + alpha + ");");
            }
            else if ((!color.equals("auto")) && (!color.equals(""))) {
              this.currentCellStyle = (this.currentCellStyle + "background-color:#" + color + ";");
            }
            else if (!fill.equals("auto")) {
              this.currentCellStyle = (this.currentCellStyle + "background-color:#" + fill + ";");
            }
          }
          else if ((node.getNodeName().equals("w:shd")) && (this.inTblPr)) {
            String alpha = "";
            String color = "";
            String fill = "";
            if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().startsWith("pct")))
            {
              try
              {
                float alphaN = Float.parseFloat(node.getAttributes().getNamedItem("w:val").getNodeValue().substring(3));
                alpha = alphaN / 100.0F + "";
              }
              catch (Throwable thr) {}
            }
            if (node.getAttributes().getNamedItem("w:color") != null) {
              color = node.getAttributes().getNamedItem("w:color").getNodeValue();
            }
            if (node.getAttributes().getNamedItem("w:fill") != null) {
              fill = node.getAttributes().getNamedItem("w:fill").getNodeValue();
            }
            Color colorC = hexToColor(color);
            if ((color.equals("auto")) || (color.equals(""))) {
              colorC = hexToColor(fill);
            }
            
            if (!alpha.equals("")) {
              this.currentTableStyle = (this.currentTableStyle + "background-color:rgba(" + colorC.getRed() + "," + colorC.getGreen() + "," + colorC.getBlue() + "," + alpha + ");");
            }
            else if ((!color.equals("auto")) && (!color.equals(""))) {
              this.currentTableStyle = (this.currentTableStyle + "background-color:#" + color + ";");
            }
            else if (!fill.equals("auto")) {
              this.currentTableStyle = (this.currentTableStyle + "background-color:#" + fill + ";");
            }
          }
          else if ((node.getNodeName().equals("w:gridSpan")) && (this.inTcPr)) {
            // The value is escaped and stored as the colspan attribute. A later w:vMerge appends
            // to it, whereas another w:gridSpan would replace it.
            if (node.getAttributes().getNamedItem("w:val") != null) {
              this.lastCellColSpan = ("colspan=\"" + escapeAttributeValue(node.getAttributes().getNamedItem("w:val").getNodeValue()) + "\" ");
            }
          }
          else if ((node.getNodeName().equals("w:vMerge")) && (this.inTcPr))
          {
            // "restart" computes a rowspan, while "continue" or a missing w:val hides the cell.
            // Other values do nothing.
            if (node.getAttributes().getNamedItem("w:val") != null) {
              if (node.getAttributes().getNamedItem("w:val").getNodeValue().equalsIgnoreCase("restart")) {
                // count the following rows that continue this vertical merge
                Node rowNode = node.getParentNode().getParentNode().getParentNode();
                // w:vMerge sits in w:tcPr, which sits in w:tc, which sits in w:tr. So three
                // parents up is the row and one more is the table.
                Node tableNode = rowNode.getParentNode();
                NodeList nlist = tableNode.getChildNodes();
                int rowSpanCount = 1;
                boolean found = false;
                int currRowCount = 0;
                int currCellCount = 0;
                
                rowLoop:
                for (int i = 0; i < nlist.getLength(); i++) {
                  Node currRow = nlist.item(i);
                  
                  if (currRow.getNodeName().equals("w:tr")) {
                    currRowCount++;
                    
                    // Rows before the current one are skipped. The current row takes part, but its
                    // own w:vMerge is node itself, so it neither counts nor stops the scan. In
                    // each row the chosen cell is the first w:tc whose 1-based index reaches
                    // colCount.
                    if (((tableProperties)this.tablesStack.peek()).rowCount <= currRowCount) {
                      NodeList rowNodeList = currRow.getChildNodes();
                      Node currCell = null;
                      currCellCount = 0;
                      for (int m = 0; m < rowNodeList.getLength(); m++) {
                        Node cell = rowNodeList.item(m);
                        if (cell.getNodeName().equals("w:tc")) {
                          currCellCount++;
                          if (((tableProperties)this.tablesStack.peek()).colCount <= currCellCount) {
                            currCell = cell;
                            break;
                          }
                        }
                      }
                      // a row with fewer cells has none in this column
                      if (currCell == null) {
                        continue;
                      }
                      NodeList cellList = currCell.getChildNodes();
                      for (int j = 0; j < cellList.getLength(); j++) {
                        Node nextnode = cellList.item(j);
                        if (nextnode.getNodeName().equals("w:tcPr")) {
                          NodeList cellPrList = nextnode.getChildNodes();
                          for (int k = 0; k < cellPrList.getLength(); k++) {
                            Node nextnodePr = cellPrList.item(k);
                            // Each continuation adds one row to the span, and a later restart in
                            // the same column ends the scan. For example, a restart in row 2,
                            // continue in rows 3 and 4, and a restart in row 5 give rowspan=3.
                            if (nextnodePr.getNodeName().equals("w:vMerge"))
                              if ((nextnodePr.getAttributes().getNamedItem("w:val") == null) || (nextnodePr.getAttributes().getNamedItem("w:val").getNodeValue().equalsIgnoreCase("continue"))) {
                                rowSpanCount++;
                                found = true;
                              }
                              else if ((nextnodePr.getAttributes().getNamedItem("w:val") != null) && (nextnodePr.getAttributes().getNamedItem("w:val").getNodeValue().equalsIgnoreCase("restart")) && (node != nextnodePr))
                              {
                                found = false;
                                break rowLoop;
                              }
                          }
                          if (!found) {
                            break;
                          }
                        }
                      }
                    }
                  }
                }
                // The rowspan is appended to any colspan from w:gridSpan, which comes earlier in
                // w:tcPr. The return keeps the hidden-cell checks below from running.
                this.lastCellColSpan = (this.lastCellColSpan + "rowspan=" + rowSpanCount + " ");
                return;
              }
              if (node.getAttributes().getNamedItem("w:val").getNodeValue().equalsIgnoreCase("continue")) {
                this.skipMergedCell = true;
              }
            }
            else if (node.getAttributes().getNamedItem("w:val") == null) {
              this.skipMergedCell = true;
            }
          }
          else if ((node.getNodeName().equals("w:tcW")) && (this.inTcPr)) {
            // The cell width comes from getWidthDefinition; for example w:w 2880 of type dxa gives
            // "width: 144.0pt ;".
            this.currentCellStyle = (this.currentCellStyle + "width:" + getWidthDefinition(node) + ";");
          }
          else if ((node.getNodeName().equals("w:tblW")) && (this.inTblPr)) {
            this.currentTableStyle = (this.currentTableStyle + "width:" + getWidthDefinition(node) + ";");
          }
          else if ((node.getNodeName().equals("w:jc")) && (this.inTblPr))
          {
            if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("center")))
            {
              this.currentTableStyle += "text-align:center;";
            }
            else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("left")))
            {
              this.currentTableStyle += "text-align:left;";
            }
            else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("right")))
            {
              this.currentTableStyle += "text-align:right;";
            }
            else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("both")))
            {
              this.currentTableStyle += "text-align:justify;";
            }
          } else if (((node.getNodeName().equals("w:left")) && (this.inTcPr) && (this.inTcBorders)) || ((node.getNodeName().equals("w:left")) && (this.inPr) && (this.inPBdr)))
          {
            // When both the paragraph flags and the cell flags hold, the border goes to the
            // paragraph.
            if ((this.inPr) && (this.inPBdr)) {
              this.currentParagraphStyle = (this.currentParagraphStyle + "border-left:" + getBorderDefinition(node) + ";");
            }
            else {
              this.currentCellStyle = (this.currentCellStyle + "border-left:" + getBorderDefinition(node) + ";");
            }
          }
          else if (((node.getNodeName().equals("w:right")) && (this.inTcPr) && (this.inTcBorders)) || ((node.getNodeName().equals("w:right")) && (this.inPr) && (this.inPBdr)))
          {
            if ((this.inPr) && (this.inPBdr)) {
              this.currentParagraphStyle = (this.currentParagraphStyle + "border-right:" + getBorderDefinition(node) + ";");
            }
            else {
              this.currentCellStyle = (this.currentCellStyle + "border-right:" + getBorderDefinition(node) + ";");
            }
          }
          else if (((node.getNodeName().equals("w:top")) && (this.inTcPr) && (this.inTcBorders)) || ((node.getNodeName().equals("w:top")) && (this.inPr) && (this.inPBdr)))
          {
            if ((this.inPr) && (this.inPBdr)) {
              this.currentParagraphStyle = (this.currentParagraphStyle + "border-top:" + getBorderDefinition(node) + ";");
            }
            else {
              this.currentCellStyle = (this.currentCellStyle + "border-top:" + getBorderDefinition(node) + ";");
            }
          }
          else if (((node.getNodeName().equals("w:bottom")) && (this.inTcPr) && (this.inTcBorders)) || ((node.getNodeName().equals("w:bottom")) && (this.inPr) && (this.inPBdr)))
          {
            if ((this.inPr) && (this.inPBdr)) {
              this.currentParagraphStyle = (this.currentParagraphStyle + "border-bottom:" + getBorderDefinition(node) + ";");
            }
            else {
              this.currentCellStyle = (this.currentCellStyle + "border-bottom:" + getBorderDefinition(node) + ";");
            }
          }
          else if ((node.getNodeName().equals("w:start")) && (this.inTcPr) && (this.inTcMar))
          {
            // Cell margins from w:tcMar become padding in the cell style, which overrides the
            // default padding written before it in the <td>.
            this.currentCellStyle = (this.currentCellStyle + "padding-left:" + getWidthDefinition(node) + ";");
          }
          else if ((node.getNodeName().equals("w:end")) && (this.inTcPr) && (this.inTcMar))
          {
            this.currentCellStyle = (this.currentCellStyle + "padding-right:" + getWidthDefinition(node) + ";");
          }
          else if ((node.getNodeName().equals("w:top")) && (this.inTcPr) && (this.inTcMar))
          {
            this.currentCellStyle = (this.currentCellStyle + "padding-top:" + getWidthDefinition(node) + ";");
          }
          else if ((node.getNodeName().equals("w:bottom")) && (this.inTcPr) && (this.inTcMar))
          {
            this.currentCellStyle = (this.currentCellStyle + "padding-bottom:" + getWidthDefinition(node) + ";");
          }
          else if (((node.getNodeName().equals("w:left")) && (this.inTblBorders) && (this.inTblPr)) || ((node.getNodeName().equals("w:left")) && (this.inPr) && (this.inPBdr)))
          {
            // Table borders go onto the <table> style and also into lastBorderDef, through which
            // each cell of the table receives them.
            this.currentTableStyle = (this.currentTableStyle + "border-left:" + getBorderDefinition(node) + ";");
            this.lastBorderDef = (this.lastBorderDef + "border-left:" + getBorderDefinition(node) + ";");
          }
          else if (((node.getNodeName().equals("w:right")) && (this.inTblBorders) && (this.inTblPr)) || ((node.getNodeName().equals("w:right")) && (this.inPr) && (this.inPBdr)))
          {
            this.currentTableStyle = (this.currentTableStyle + "border-right:" + getBorderDefinition(node) + ";");
            this.lastBorderDef = (this.lastBorderDef + "border-right:" + getBorderDefinition(node) + ";");
          }
          else if (((node.getNodeName().equals("w:top")) && (this.inTblBorders) && (this.inTblPr)) || ((node.getNodeName().equals("w:top")) && (this.inPr) && (this.inPBdr)))
          {
            this.currentTableStyle = (this.currentTableStyle + "border-top:" + getBorderDefinition(node) + ";");
            this.lastBorderDef = (this.lastBorderDef + "border-top:" + getBorderDefinition(node) + ";");
          }
          else if (((node.getNodeName().equals("w:bottom")) && (this.inTblBorders) && (this.inTblPr)) || ((node.getNodeName().equals("w:bottom")) && (this.inPr) && (this.inPBdr)))
          {
            this.currentTableStyle = (this.currentTableStyle + "border-bottom:" + getBorderDefinition(node) + ";");
            this.lastBorderDef = (this.lastBorderDef + "border-bottom:" + getBorderDefinition(node) + ";");
          }
          else if (((node.getNodeName().equals("w:insideH")) && (this.inTblBorders) && (this.inTblPr)) || ((node.getNodeName().equals("w:insideH")) && (this.inPr) && (this.inPBdr)))
          {
            // Inside horizontal borders become the top and bottom borders of each cell and are
            // stored on the current table entry.
            if (!this.tablesStack.isEmpty()) {
              StringBuffer buffer = new StringBuffer();
              tableProperties properties = ((tableProperties)this.tablesStack.peek());
              properties.insideHTableCellStyle = (buffer.append(properties.insideHTableCellStyle).append("border-top:").append(getBorderDefinition(node)).append(";").toString());
              buffer = new StringBuffer();
              properties = ((tableProperties)this.tablesStack.peek());
              properties.insideHTableCellStyle = (buffer.append(properties.insideHTableCellStyle).append("border-bottom:").append(getBorderDefinition(node)).append(";").toString());
            }
          }
          else if (((node.getNodeName().equals("w:insideV")) && (this.inTblBorders) && (this.inTblPr)) || ((node.getNodeName().equals("w:insideV")) && (this.inPr) && (this.inPBdr)))
          {
            // Inside vertical borders become the right and left borders of each cell.
            if (!this.tablesStack.isEmpty()) {
              StringBuffer buffer = new StringBuffer();
              tableProperties properties = ((tableProperties)this.tablesStack.peek());
              properties.insideVTableCellStyle = (buffer.append(properties.insideVTableCellStyle).append("border-right:").append(getBorderDefinition(node)).append(";").toString());
              buffer = new StringBuffer();
              properties = ((tableProperties)this.tablesStack.peek());
              properties.insideVTableCellStyle = (buffer.append(properties.insideVTableCellStyle).append("border-left:").append(getBorderDefinition(node)).append(";").toString());
            }
          }
          else if (node.getNodeName().equals("w:pPr")) {
            // Starts collecting paragraph properties. The w:pPr end stops collecting and writes
            // the opening tag.
            this.inPr = true;
          }
          else if (node.getNodeName().equals("w:rPrChange"))
          {
            this.inrPrChange = true;
          }
          else if (!node.getNodeName().equals("w:rPr"))
          {
            // Heading styles change the tag, while other named styles only add CSS. The Normal
            // style goes first and the named style after it, so the named style wins.
            if ((node.getNodeName().equals("w:pStyle")) && (this.inPr)) {
              if (!this.inrPrChange) {
                if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("Title")))
                {
                  this.paragraphType = "p";
                }
                else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("Heading1")))
                {
                  this.paragraphType = "h1";
                }
                else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("Heading2")))
                {
                  this.paragraphType = "h2";
                }
                else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("Heading3")))
                {
                  this.paragraphType = "h3";
                }
                else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("Heading4")))
                {
                  this.paragraphType = "h4";
                }
                else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("Heading5")))
                {
                  this.paragraphType = "h5";
                }
                else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("Heading6")))
                {
                  this.paragraphType = "h6";
                }
                else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("ListParagraph")))
                {
                  this.inListParagraph = true;
                }
                else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("BodyText")))
                {
                  this.inListParagraph = false;
                }
                String normalStyleP = (String)this.docxDocument.getStylesMap().get("ObnotiaStyleName-Normal");
                if (normalStyleP != null) {
                  this.currentParagraphStyle = (this.currentParagraphStyle + normalStyleP);
                }
                if (node.getAttributes().getNamedItem("w:val") != null) {
                  String style = (String)this.docxDocument.getStylesMap().get(node.getAttributes().getNamedItem("w:val").getNodeValue());
                  if (style != null) {
                    this.currentParagraphStyle = (this.currentParagraphStyle + style);
                  }
                }
              }
            }
            else if (node.getNodeName().equals("w:t"))
            {
              this.inText = true;
            }
            else if (node.getNodeName().equals("w:fldChar")) {
              // Complex fields: "begin" starts the instruction part, "separate" switches to the
              // displayed result, and "end" resets all field state, including any pending link.
              if ((node.getAttributes().getNamedItem("w:fldCharType") != null) && (node.getAttributes().getNamedItem("w:fldCharType").getNodeValue().equalsIgnoreCase("begin")))
              {
                this.inFldChar = true;
              }
              else if ((node.getAttributes().getNamedItem("w:fldCharType") != null) && (node.getAttributes().getNamedItem("w:fldCharType").getNodeValue().equalsIgnoreCase("end")))
              {
                this.inFldChar = false;
                this.inFldCharSeparate = false;
                this.processInFldCharSeparate = false;
                this.processInFldCharSeparateHref = "";
              }
              else if ((node.getAttributes().getNamedItem("w:fldCharType") != null) && (node.getAttributes().getNamedItem("w:fldCharType").getNodeValue().equalsIgnoreCase("separate")))
              {
                this.inFldChar = false;
                this.inFldCharSeparate = true;
              }
            }
            else if (node.getNodeName().equals("w:instrText")) {
              this.inInstrText = true;
            }
            else if (node.getNodeName().equals("w:rStyle"))
            {
              // The named character style's CSS goes into the run style ahead of any direct
              // properties that follow it in w:rPr.
              if (node.getAttributes().getNamedItem("w:val") != null) {
                String style = (String)this.docxDocument.getStylesMap().get(node.getAttributes().getNamedItem("w:val").getNodeValue());
                if (style != null) {
                  this.currentRunStyle = (this.currentRunStyle + style);
                }
              }
            }
            else if (node.getNodeName().equals("w:b")) {
              // A w:val of "0" or "none" turns the property off, so nothing is added; no w:val, or
              // any other value, adds the declaration. Italic, underline and strike follow the
              // same pattern.
              if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equalsIgnoreCase("0")))
              {
                return; }
              if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equalsIgnoreCase("none")))
              {
                return; }
              if (!this.inrPrChange) {
                this.currentRunStyle += "font-weight:bold;";
              }
            }
            else if (node.getNodeName().equals("w:i")) {
              if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equalsIgnoreCase("0")))
              {
                return; }
              if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equalsIgnoreCase("none")))
              {
                return; }
              if (!this.inrPrChange) {
                this.currentRunStyle += "font-style:italic;";
              }
            }
            else if (node.getNodeName().equals("w:u")) {
              if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equalsIgnoreCase("0")))
              {
                return; }
              if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equalsIgnoreCase("none")))
              {
                return; }
              if (!this.inrPrChange) {
                this.currentRunStyle += "text-decoration:underline;";
              }
            }
            else if (node.getNodeName().equals("w:strike")) {
              if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equalsIgnoreCase("0")))
              {
                return; }
              if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equalsIgnoreCase("none")))
              {
                return; }
              if (!this.inrPrChange) {
                this.currentRunStyle += "text-decoration:line-through;";
              }
            }
            else if (node.getNodeName().equals("w:color")) {
              if ((!this.inrPrChange) && (node.getAttributes().getNamedItem("w:val") != null)) {
                // "auto" is written as the keyword color:auto. Other values are treated as hex
                // without the '#'; for example FF0000 gives color:#FF0000.
                if (node.getAttributes().getNamedItem("w:val").getNodeValue().equalsIgnoreCase("auto"))
                {
                  this.currentRunStyle = (this.currentRunStyle + "color:" + node.getAttributes().getNamedItem("w:val").getNodeValue() + ";");
                }
                else {
                  this.currentRunStyle = (this.currentRunStyle + "color:#" + node.getAttributes().getNamedItem("w:val").getNodeValue() + ";");
                }
              }
            }
            else if (node.getNodeName().equals("w:caps")) {
              if (!this.inrPrChange) {
                this.currentRunStyle += "text-transform:uppercase;";
              }
            }
            else if (node.getNodeName().equals("w:vertAlign")) {
              if ((!this.inrPrChange) && (node.getAttributes().getNamedItem("w:val") != null)) {
                if (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("superscript")) {
                  this.currentRunStyle += "vertical-align:sup;";
                }
                else if (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("subscript")) {
                  this.currentRunStyle += "vertical-align:sub;";
                }
              }
            }
            else if (node.getNodeName().equals("w:highlight")) {
              if ((!this.inrPrChange) && (node.getAttributes().getNamedItem("w:val") != null)) {
                // Highlight values are used as CSS color names; for example yellow gives
                // background-color:yellow.
                this.currentRunStyle = (this.currentRunStyle + "background-color:" + node.getAttributes().getNamedItem("w:val").getNodeValue() + ";");
              }
            }
            else if (node.getNodeName().equals("w:shd")) {
              String alpha = "";
              String color = "";
              String fill = "";
              if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().startsWith("pct")))
              {
                try
                {
                  float alphaN = Float.parseFloat(node.getAttributes().getNamedItem("w:val").getNodeValue().substring(3));
                  alpha = alphaN / 100.0F + "";
                }
                catch (Throwable thr) {}
              }
              if (node.getAttributes().getNamedItem("w:color") != null) {
                color = node.getAttributes().getNamedItem("w:color").getNodeValue();
              }
              if (node.getAttributes().getNamedItem("w:fill") != null) {
                fill = node.getAttributes().getNamedItem("w:fill").getNodeValue();
              }
              Color colorC = hexToColor(color);
              if ((color.equals("auto")) || (color.equals(""))) {
                colorC = hexToColor(fill);
              }
              
              if (!alpha.equals("")) {
                this.currentRunStyle = (this.currentRunStyle + "background-color:rgba(" + colorC.getRed() + "," + colorC.getGreen() + "," + colorC.getBlue() + "," + alpha + ");");
              }
              else if ((!color.equals("auto")) && (!color.equals(""))) {
                this.currentParagraphStyle = (this.currentParagraphStyle + "background-color:#" + color + ";");
              }
              else if (!fill.equals("auto")) {
                this.currentRunStyle = (this.currentRunStyle + "background-color:#" + fill + ";");
              }
            }
            else if (node.getNodeName().equals("w:rFonts")) {
              if (!this.inrPrChange) {
                // The w:hAnsi font name is used when present. Otherwise only a bidi theme
                // reference maps to the document's default font, and other theme references add
                // nothing.
                if (node.getAttributes().getNamedItem("w:hAnsi") != null) {
                  this.currentRunStyle = (this.currentRunStyle + "font-family:" + node.getAttributes().getNamedItem("w:hAnsi").getNodeValue() + ";");
                }
                else if ((node.getAttributes().getNamedItem("w:asciiTheme") != null) && (node.getAttributes().getNamedItem("w:asciiTheme").getNodeValue() != null) && ((node.getAttributes().getNamedItem("w:asciiTheme").getNodeValue().equalsIgnoreCase("majorBidi")) || (node.getAttributes().getNamedItem("w:asciiTheme").getNodeValue().equalsIgnoreCase("minorBidi"))) && (this.docxDocument.defaultFont != null) && (!this.docxDocument.defaultFont.equals("")))
                {
                  this.currentRunStyle = (this.currentRunStyle + "font-family:" + this.docxDocument.defaultFont + ";");
                }
              }
            }
            else if (node.getNodeName().equals("w:sz")) {
              if ((!this.inrPrChange) && (node.getAttributes().getNamedItem("w:val") != null)) {
                try
                {
                  float fontSize = Float.parseFloat(node.getAttributes().getNamedItem("w:val").getNodeValue());
                  this.currentRunStyle = (this.currentRunStyle + "font-size:" + fontSize / 2.0F + "pt;");
                }
                catch (Throwable thr) {}
              }
            }
            else if (node.getNodeName().equals("w:ilvl")) {
              if ((!this.inrPrChange) && (node.getAttributes().getNamedItem("w:val") != null)) {
                try
                {
                  // The previous level is saved before the new one is stored, so the w:pPr end can
                  // compare them. If the value fails to parse, currentLevel stays the same and
                  // lastLevel equals it.
                  this.lastLevel = this.currentLevel;
                  this.currentLevel = Integer.parseInt(node.getAttributes().getNamedItem("w:val").getNodeValue());
                }
                catch (Throwable thr) {}
              }
            }
            else if (node.getNodeName().equals("w:numId")) {
              // Once w:numId has a w:val, the paragraph becomes a list item even without the list
              // paragraph style.
              this.inListParagraph = true;
              if ((!this.inrPrChange) && (node.getAttributes().getNamedItem("w:val") != null)) {
                try {
                  this.lastNumInstance = this.currentNumInstance;
                  this.currentNumInstance = Integer.parseInt(node.getAttributes().getNamedItem("w:val").getNodeValue());
                }
                catch (Throwable thr) {}
                
                if (this.inListParagraph) {
                  this.paragraphType = "li";
                }
              }
            }
            else if ((node.getNodeName().equals("pic:pic")) && (!this.inFallback)) {
              this.inImage = true;
              // For a centered drawing the current paragraph is closed and a centered one is
              // opened, so the image stands on its own line.
              if ((this.inDrawing) && 
                (this.imageAlignment != null) && (this.imageAlignment.equals("center"))) {
                this.resultingContent.append("</p><p style=\"margin-top:0px;margin-bottom:0px;text-align:center\">");
              }
              this.resultingContent.append("<img ");
            }
            else if ((node.getNodeName().equals("w:drawing")) && (!this.inFallback)) {
              // Alignment is cleared for each drawing so a previous image's alignment does not
              // carry over; wp:align below sets it again.
              this.inDrawing = true;
              this.imageAlignment = "";
            }
            else if ((node.getNodeName().equals("w:pict")) && (!this.inFallback)) {
              this.inPicture = true;
              if ((this.inDrawing) && 
                (this.imageAlignment != null) && (this.imageAlignment.equals("center"))) {
                this.resultingContent.append("</p><p style=\"margin-top:0px;margin-bottom:0px;text-align:center\">");
              }
              this.resultingContent.append("<img ");
            }
            else if ((node.getNodeName().equals("wp:align")) && (!this.inFallback) && (this.inDrawing))
            {
              // The alignment is read from the element's first child text. Values other than left,
              // right and center leave it unchanged.
              if (node.hasChildNodes()) {
                String alignment = node.getFirstChild().getNodeValue();
                if ((alignment != null) && (alignment.equalsIgnoreCase("left"))) {
                  this.imageAlignment = "left";
                } else if ((alignment != null) && (alignment.equalsIgnoreCase("right"))) {
                  this.imageAlignment = "right";
                } else if ((alignment != null) && (alignment.equalsIgnoreCase("center"))) {
                  this.imageAlignment = "center";
                }
              }
            }
            else if ((node.getNodeName().equals("w:br")) && (!this.inFallback)) {
              // A line break writes <br />. A page break writes an empty paragraph with
              // page-break-after.
              if (((node.getAttributes().getNamedItem("w:type") == null) || (!node.getAttributes().getNamedItem("w:type").getNodeValue().equals("page"))))
              {
                this.resultingContent.append("<br />");
              }
              else
              {
                this.resultingContent.append("<p style=\"page-break-after:always;margin-top:0px;margin-bottom:0px;\"></p>");
              }
            }
            else if ((node.getNodeName().equals("a:blip")) && (this.inImage))
            {
              // The relationship id resolves to a package path relative to "word/". The image
              // bytes become the src attribute of the open <img>, read through the URL when no
              // ZipFile was set.
              if (node.getAttributes().getNamedItem("r:embed") != null) {
                String id = node.getAttributes().getNamedItem("r:embed").getNodeValue();
                String target = (String)this.docxDocument.getResourcesMap().get(id);
                if (target != null) {
                  if (this.documentFile == null) {
                    getImageStringFromStream(target);
                  } else {
                    getImageString(target);
                  }
                }
              }
            }
            else if ((node.getNodeName().equals("v:imagedata")) && (this.inPicture))
            {
              if (node.getAttributes().getNamedItem("r:id") != null) {
                String id = node.getAttributes().getNamedItem("r:id").getNodeValue();
                String target = (String)this.docxDocument.getResourcesMap().get(id);
                if (target != null) {
                  if (this.documentFile == null) {
                    getImageStringFromStream(target);
                  } else {
                    getImageString(target);
                  }
                }
              }
            }
            else if (node.getNodeName().equals("w:headerReference"))
            {
              // Records the header type on every header entry whose relationship id matches.
              // Nothing is recorded without a w:type.
              if (node.getAttributes().getNamedItem("r:id") != null) {
                String id = node.getAttributes().getNamedItem("r:id").getNodeValue();
                String target = (String)this.docxDocument.getResourcesMap().get(id);
                String type = null;
                if (node.getAttributes().getNamedItem("w:type") != null) {
                  type = node.getAttributes().getNamedItem("w:type").getNodeValue();
                  for (int i = 0; i < this.docxDocument.headerEntries.size(); i++) {
                    HeaderFooter header = (HeaderFooter)this.docxDocument.headerEntries.elementAt(i);
                    if ((header.rId != null) && (header.rId.equals(id))) {
                      header.type = type;
                    }
                  }
                }
              }
            }
            else if (node.getNodeName().equals("w:footerReference"))
            {
              // Same as for headers, applied to the footer entries.
              if (node.getAttributes().getNamedItem("r:id") != null) {
                String id = node.getAttributes().getNamedItem("r:id").getNodeValue();
                String type = null;
                String target = (String)this.docxDocument.getResourcesMap().get(id);
                if (node.getAttributes().getNamedItem("w:type") != null) {
                  type = node.getAttributes().getNamedItem("w:type").getNodeValue();
                  for (int i = 0; i < this.docxDocument.footerEntries.size(); i++) {
                    HeaderFooter footer = (HeaderFooter)this.docxDocument.footerEntries.elementAt(i);
                    if ((footer.rId != null) && (footer.rId.equals(id))) {
                      footer.type = type;
                    }
                  }
                }
              }
            }
            else if (node.getNodeName().equals("w:pgMar")) {
              // Margins are in twentieths of a point; for example w:top 1440 gives 72.0. The
              // values are stored on the shared document. Parsing is not guarded here, so a
              // non-numeric value throws out of handleNode.
              if (node.getAttributes().getNamedItem("w:top") != null) {
                String top = node.getAttributes().getNamedItem("w:top").getNodeValue();
                float topMargin = Float.parseFloat(top);
                this.docxDocument.pageTopMargin = (topMargin / 20.0F);
              }
              if (node.getAttributes().getNamedItem("w:bottom") != null) {
                String value = node.getAttributes().getNamedItem("w:bottom").getNodeValue();
                float margin = Float.parseFloat(value);
                this.docxDocument.pageBottomMargin = (margin / 20.0F);
              }
              if (node.getAttributes().getNamedItem("w:header") != null) {
                String value = node.getAttributes().getNamedItem("w:header").getNodeValue();
                float margin = Float.parseFloat(value);
                this.docxDocument.headerTopMargin = (margin / 20.0F);
              }
              if (node.getAttributes().getNamedItem("w:footer") != null) {
                String value = node.getAttributes().getNamedItem("w:footer").getNodeValue();
                float margin = Float.parseFloat(value);
                this.docxDocument.footerBottomMargin = (margin / 20.0F);
              }
              if (node.getAttributes().getNamedItem("w:left") != null) {
                String value = node.getAttributes().getNamedItem("w:left").getNodeValue();
                float margin = Float.parseFloat(value);
                this.docxDocument.pageLeftMargin = (margin / 20.0F);
              }
              if (node.getAttributes().getNamedItem("w:right") != null) {
                String value = node.getAttributes().getNamedItem("w:right").getNodeValue();
                float margin = Float.parseFloat(value);
                this.docxDocument.pageRightMargin = (margin / 20.0F);
              }
            }
            else if (node.getNodeName().equals("w:pgSz")) {
              // For example, w:w 12240 and w:h 15840 give a page of 612.0 by 792.0 points.
              if (node.getAttributes().getNamedItem("w:w") != null) {
                String value = node.getAttributes().getNamedItem("w:w").getNodeValue();
                float width = Float.parseFloat(value);
                this.docxDocument.pageWidth = (width / 20.0F);
              }
              if (node.getAttributes().getNamedItem("w:h") != null) {
                String value = node.getAttributes().getNamedItem("w:h").getNodeValue();
                float height = Float.parseFloat(value);
                this.docxDocument.pageHeight = (height / 20.0F);
              }
            }
            else if (node.getNodeName().equals("w:footnoteReference"))
            {
              // Footnote references are numbered 1, 2, 3 in the order they are met. Each links to
              // an anchor name made of a fixed prefix and that number.
              this.footnoteCounter += 1;
              this.resultingContent.append("<a href=\"#footnoteRefSFRYX" + this.footnoteCounter + "\">" + escapeHTMLText(this.footnoteCounter + "") + "</a>");
            }
            else if (node.getNodeName().equals("w:endnoteReference"))
            {
              // Endnotes use lowercase Roman numerals from formatRomanNumerals; for example the
              // third reference shows "iii".
              this.endnoteCounter += 1;
              this.resultingContent.append("<a href=\"#endnoteRefSFRYX" + formatRomanNumerals(this.endnoteCounter) + "\">" + escapeHTMLText(formatRomanNumerals(this.endnoteCounter)) + "</a>");
            }
            else if (node.getNodeName().equals("w:footnoteRef"))
            {
              // The note body writes an anchor with the same name pattern. Its counter must
              // advance in step with the references for the links to resolve.
              this.footnoteRefCounter += 1;
              this.resultingContent.append("<a name=\"footnoteRefSFRYX" + this.footnoteRefCounter + "\">" + escapeHTMLText(this.footnoteRefCounter + "") + "</a>");
            }
            else if (node.getNodeName().equals("w:endnoteRef"))
            {
              this.endnoteRefCounter += 1;
              this.resultingContent.append("<a name=\"endnoteRefSFRYX" + formatRomanNumerals(this.endnoteRefCounter) + "\">" + escapeHTMLText(formatRomanNumerals(this.endnoteRefCounter)) + "</a>");
            }
            else if (node.getNodeName().equals("w:hyperlink"))
            {
              // An r:id link takes its target from the resources map and writes nothing when the
              // id is unknown. A w:anchor links to a bookmark inside the document.
              if (node.getAttributes().getNamedItem("r:id") != null) {
                String id = node.getAttributes().getNamedItem("r:id").getNodeValue();
                String target = (String)this.docxDocument.getResourcesMap().get(id);
                if (target != null) {
                  this.resultingContent.append("<a href=\"" + escapeAttributeValue(target) + "\">");
                }
              }
              else if (node.getAttributes().getNamedItem("w:anchor") != null) {
                this.resultingContent.append("<a href=\"#" + escapeAttributeValue(node.getAttributes().getNamedItem("w:anchor").getNodeValue()) + "\">");
              }
            }
            else if (node.getNodeName().equals("w:bookmarkStart")) {
              // Writes a named anchor that w:anchor links and "\l" field links can point to; the
              // w:bookmarkEnd closes it.
              if (node.getAttributes().getNamedItem("w:name") != null) {
                this.resultingContent.append("<a name=\"" + escapeAttributeValue(node.getAttributes().getNamedItem("w:name").getNodeValue()) + "\">");
              }
            }
            else if ((node.getNodeName().equals("v:shape")) && (this.inPicture)) {
              // The VML style is copied as-is into the run style, which the w:pict end writes on
              // the <img>.
              if (node.getAttributes().getNamedItem("style") != null) {
                this.currentRunStyle = (this.currentRunStyle + node.getAttributes().getNamedItem("style").getNodeValue() + ";");
              }
            }
            else if ((name.equals("#text")) && (!this.inDel))
            {
              // Inside a field, only a placeholder or the field's result text is written. Outside
              // a field, the text is written escaped.
              String data = ((Text)node).getData();
              // field instructions: page numbers are replaced by placeholders, hyperlinks are kept for the field result
              if ((this.inInstrText) && (this.inFldChar)) {
                // Both "PAGE \* MERGEFORMAT" and a plain "PAGE" give the page number placeholder.
                // NUMPAGES, with or without switches, gives the total pages one.
                if ((data != null) && (data.trim().startsWith("PAGE ")) && (data.trim().endsWith("\\* MERGEFORMAT")))
                {
                  data = "@#ObnotiaPDFGenerator-PageNumber#@";
                  this.resultingContent.append(escapeHTMLText(data));
                } else if ((data != null) && (data.trim().equals("PAGE"))) {
                  data = "@#ObnotiaPDFGenerator-PageNumber#@";
                  this.resultingContent.append(escapeHTMLText(data));
                } else if ((data != null) && ((data.trim().equals("NUMPAGES")) || (data.trim().startsWith("NUMPAGES ")))) {
                  data = "@#ObnotiaPDFGenerator-TotalPagesNumber#@";
                  this.resultingContent.append(escapeHTMLText(data));
                } else if ((data != null) && (data.trim().startsWith("HYPERLINK"))) {
                  // For example, ' HYPERLINK "doc2" \l "part"' gives href doc2#part. The text from
                  // the first quote is trimmed, the separator between address and location becomes
                  // '#', and the outer quotes are stripped.
                  int index = data.indexOf("\"");
                  if (index > 0) {
                    String href = ObnotiaUtilities.replaceAll(data.substring(index).trim(), "\" \\l \"", "#");
                    if (href.startsWith("\"")) {
                      href = href.substring(1);
                    }
                    if (href.endsWith("\"")) {
                      href = href.substring(0, href.length() - 1);
                    }
                    this.processInFldCharSeparateHref = ("<a href=\"" + escapeAttributeValue(href) + "\">");
                  }
                  // Any other instruction also lets its result through. PAGE and NUMPAGES leave
                  // this false, so the stored number after "separate" is dropped and only the
                  // placeholder remains.
                  this.processInFldCharSeparate = true;
                }
                else {
                  this.processInFldCharSeparate = true;
                }
              }
              else if (this.inFldCharSeparate) {
                // Each result text node gets its own anchor, so a result split across several runs
                // becomes several adjacent links.
                if (this.processInFldCharSeparate) {
                  if (!this.processInFldCharSeparateHref.equals("")) {
                    this.resultingContent.append(this.processInFldCharSeparateHref);
                  }
                  
                  this.resultingContent.append(escapeHTMLText(data));
                  
                  if (!this.processInFldCharSeparateHref.equals("")) {
                    this.resultingContent.append("</a>");
                  }
                }
              } else if (!this.inFldChar)
              {
                // Plain text; escapeHTMLText keeps runs of spaces visible.
                this.resultingContent.append(escapeHTMLText(data));
              }
            }
            else if ((name.equals("#text")) && (!this.inDel) && (!this.inText))
            {
              String data = ((Text)node).getData();
              if ((this.inInstrText) && (this.inFldChar)) {
                if ((data != null) && (data.trim().startsWith("PAGE ")) && (data.trim().endsWith("\\* MERGEFORMAT")))
                {
                  data = "@#ObnotiaPDFGenerator-PageNumber#@";
                  this.resultingContent.append(escapeHTMLText(data));
                }
              }
            }
          }
        }
        else if (node.getAttributes().getNamedItem("r:id") != null)
        {
          // embedded fonts are obfuscated and have to be decoded before installing
          String id = node.getAttributes().getNamedItem("r:id").getNodeValue();
          // Reached only by the four font embedding elements excluded from the chain above. Font
          // parts are stored under the id with a fixed prefix, which keeps them apart from other
          // relationships.
          String target = (String)this.docxDocument.getResourcesMap().get("ObnotiaFontTableID" + id);
          if ((target != null) && (node.getAttributes().getNamedItem("w:fontKey") != null)) {
            String fontKey = node.getAttributes().getNamedItem("w:fontKey").getNodeValue();
            // With a ZipFile the entry is read directly. Otherwise the package is opened again
            // from the URL and scanned entry by entry. Errors are printed and the walk continues.
            if (this.documentFile != null)
            {
              ZipEntry entry = this.documentFile.getEntry("word/" + target);
              if (entry != null) {
                try {
                  InputStream is = this.documentFile.getInputStream(entry);
                  ODTTFontDeobfuscator.decodeFontAndInstallFont(is, fontKey);
                }
                catch (Throwable thr) {
                  thr.printStackTrace();
                }
              }
            }
            else {
              try {
                this.documentFileStream = new ZipInputStream(this.fileURL.openConnection().getInputStream());
                ZipEntry entry;
                while ((entry = this.documentFileStream.getNextEntry()) != null) {
                  if ((entry != null) && (entry.getName().equals("word/" + target))) {
                    ODTTFontDeobfuscator.decodeFontAndInstallFont(this.documentFileStream, fontKey);
                  }
                }
              }
              catch (Throwable thr) {
                thr.printStackTrace();
              }
              finally {
                try {
                  this.documentFileStream.close();
                } catch (Throwable thr) {}
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Field state. inFldChar holds between "begin" and "separate", and inFldCharSeparate between
   * "separate" and "end". processInFldCharSeparate decides whether result text is written, and the
   * href holds the opening anchor for a HYPERLINK field.
   */
  boolean inInstrText = false;
  boolean inFldChar = false;
  boolean inFldCharSeparate = false;
  boolean processInFldCharSeparate = false;
  String processInFldCharSeparateHref = "";
  
  /**
   * Parses a hex color such as "FF0000" or "#FF0000" into a Color. "auto" gives black, and text
   * that is not hex, including "", gives null. The value must not be null.
   */
  public Color hexToColor(String value)
  {
    if ((value != null) && (value.equalsIgnoreCase("auto")))
    {
      return Color.black; }
    value.length();
    String digits;
    if (value.startsWith("#")) {
      // After a leading '#', at most six digits are kept.
      digits = value.substring(1, Math.min(value.length(), 7));
    } else {
      digits = value;
    }
    String hstr = "0x" + digits;
    Color c;
    try {
      c = Color.decode(hstr);
    } catch (NumberFormatException nfe) {
      c = null;
    }
    return c;
  }
  
  /**
   * Reopens the package from fileURL and scans entries until "word/" + target. It appends a src
   * attribute with a JPEG data URI to the output and always returns "". When no entry matches, no
   * src is written.
   */
  public String getImageStringFromStream(String target)
  {
    try {
      this.documentFileStream = new ZipInputStream(this.fileURL.openConnection().getInputStream());
      ZipEntry entry;
      do {
        if ((entry = this.documentFileStream.getNextEntry()) == null) {
          return "";
        }
      } while ((entry == null) || (!entry.getName().equals("word/" + target)));
      
      if (entry != null) {
        try {
          InputStream is = this.documentFileStream;
          
          ByteArrayOutputStream send = new ByteArrayOutputStream();
          byte[] chunk = new byte[1000];
          boolean flag = true;
          int available;
          int read;
          // Reads only as much as available() reports and stops as soon as it reports 0.
          while (flag) {
            available = is.available();
            if (available == 0) break;
            read = 0;
            if (available >= chunk.length) {
              read = is.read(chunk, 0, chunk.length);
            } else {
              read = Math.max(is.read(chunk, 0, available), 0);
            }
            send.write(chunk, 0, read);
          }
          send.flush();
          
          String prefix = "data:image/jpeg;base64,";
          this.resultingContent.append("src=\"" + prefix + encodeBase64(send.toByteArray()) + "\"");
          return "";
        }
        catch (Throwable thr) {
          thr.printStackTrace();
        }
      }
    }
    catch (Throwable thr) {
      thr.printStackTrace(); }
    finally {
      try {
        // The stream is closed on every path, including the early return when no entry matched.
        this.documentFileStream.close();
      } catch (Throwable thr) {}
    }
    return "";
  }
  
  /**
   * Reads "word/" + target from the ZipFile set by setDocumentFile and appends a src attribute
   * with a base64 data URI to the output. The MIME type comes from the file extension. It always
   * returns "", and on a read error no src is written.
   */
  public String getImageString(String target)
  {
    ZipEntry entry = this.documentFile.getEntry("word/" + target);
    if (entry != null) {
      try {
        InputStream is = this.documentFile.getInputStream(entry);
        
        ByteArrayOutputStream send = new ByteArrayOutputStream();
        byte[] chunk = new byte[1000];
        boolean flag = true;
        int available;
        int read;
        while (flag) {
          available = is.available();
          read = 0;
          if (available >= chunk.length) {
            read = is.read(chunk, 0, chunk.length);
          } else {
            // a short read leaves the rest for the next pass
            read = is.read(chunk, 0, available);
            flag = read < available;
          }
          send.write(chunk, 0, read);
        }
        send.flush();
        is.close();
        String prefix = "data:image/jpeg;base64,";
        // For example, "media/image1.png" gives data:image/png;base64, while ".jpg" and any
        // unlisted extension keep the JPEG prefix.
        if (target.toLowerCase().endsWith(".png")) {
          prefix = "data:image/png;base64,";
        } else if (target.toLowerCase().endsWith(".gif")) {
          prefix = "data:image/gif;base64,";
        } else if (target.toLowerCase().endsWith(".bmp")) {
          prefix = "data:image/bmp;base64,";
        } else if (target.toLowerCase().endsWith(".tiff")) {
          prefix = "data:image/tiff;base64,";
        }
        this.resultingContent.append("src=\"" + prefix + encodeBase64(send.toByteArray()) + "\"");
      }
      catch (Throwable thr) {}
    }
    return "";
  }
  
  /**
   * The standard Base64 alphabet; index i holds the character for the 6-bit value i.
   */
  private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
  /**
   * Reverse table from a 7-bit character to its 6-bit value, filled by the static block.
   */
  private static int[] toInt = new int[128];
  /**
   * Package sources: documentFile when the package is open as a ZipFile; otherwise fileURL,
   * reopened into documentFileStream for each image or font read.
   */
  ZipFile documentFile;
  URL fileURL;
  ZipInputStream documentFileStream;
  
  static {
    for (int i = 0; i < ALPHABET.length; i++) {
      toInt[ALPHABET[i]] = i;
    }
  }
  
  /**
   * Escapes <, > and ", and replaces each pair of spaces with a space and &nbsp;. For example "a
   * b" becomes "a &nbsp; b", so the spacing survives in HTML.
   */
  public static String escapeHTMLText(String data)
  {
    data = replaceAll(data, "<", "&lt;");
    data = replaceAll(data, ">", "&gt;");
    data = replaceAll(data, "\"", "&quot;");
    data = replaceAll(data, "  ", " &nbsp;");
    return data;
  }
  
  /**
   * Escapes the five characters that could end or break a double-quoted attribute value; every
   * other character is copied unchanged.
   */
  private static String escapeAttributeValue(String value)
  {
    StringBuffer buffer = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
      case '&': buffer.append("&amp;"); break;
      case '<': buffer.append("&lt;"); break;
      case '>': buffer.append("&gt;"); break;
      case '"': buffer.append("&quot;"); break;
      case '\'': buffer.append("&#39;"); break;
      default: buffer.append(c);
      }
    }
    return buffer.toString();
  }
  
  /**
   * Replaces every occurrence, trying the exact text first, then its lowercase form, then its
   * uppercase form at each step. The search resumes after the inserted text, so a replacement is
   * never scanned again. An empty toReplace, which would match at every position, returns content
   * unchanged.
   */
  public static String replaceAll(String content, String toReplace, String replaceWith)
  {
    if ((toReplace.equals(replaceWith)) || (toReplace.equals(""))) {
      return content;
    }
    int foundIndex = 0;
    String resultLine = content;
    
    while (foundIndex != -1) {
      int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
      // For example, replacing "AB" also finds "ab" once no exact match is left.
      if (indexOfXHTMLTag == -1)
        indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);
      if (indexOfXHTMLTag == -1) {
        indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);
      }
      if (indexOfXHTMLTag == -1)
      {
        foundIndex = -1;
      }
      else
      {
        String beforeTagLine = resultLine.substring(0, indexOfXHTMLTag);
        String afterTagLine = "";
        
        afterTagLine = resultLine.substring(indexOfXHTMLTag + toReplace.length());
        String newLine = beforeTagLine + replaceWith + afterTagLine;
        
        foundIndex = beforeTagLine.length() + replaceWith.length();
        resultLine = newLine;
      }
    }
    return resultLine;
  }
  
  /**
   * Encodes bytes as standard Base64, with 4 characters for each started group of 3 bytes; for
   * example 1 byte gives 4 characters and 4 bytes give 8.
   */
  public static String encodeBase64(byte[] buf) {
    int size = buf.length;
    char[] ar = new char[(size + 2) / 3 * 4];
    int a = 0;
    int i = 0;
    while (i < size) {
      // Missing bytes of the last group count as 0 so all four characters can be computed. The &
      // 0xFF masks keep negative bytes from spreading sign bits into the shifted value.
      byte b0 = buf[(i++)];
      byte b1 = i < size ? buf[(i++)] : 0;
      byte b2 = i < size ? buf[(i++)] : 0;
      int mask = 63;
      ar[(a++)] = ALPHABET[(b0 >> 2 & mask)];
      ar[(a++)] = ALPHABET[((b0 << 4 | (b1 & 0xFF) >> 4) & mask)];
      ar[(a++)] = ALPHABET[((b1 << 2 | (b2 & 0xFF) >> 6) & mask)];
      ar[(a++)] = ALPHABET[(b2 & mask)];
    }
    // replace the surplus characters with padding
    switch (size % 3) {
    // Case 1 falls through to case 2, so one leftover byte gets two '=' and two leftover bytes get
    // one. For example the single byte 0x4D encodes as "TQ==".
    case 1: 
      ar[(--a)] = '=';
    case 2: 
      ar[(--a)] = '=';
    }
    
    return new String(ar);
  }
  
  /**
   * Chooses direct ZipFile reading for images and fonts. It must be called before the walk reaches
   * them; otherwise the URL path is used.
   */
  public void setDocumentFile(ZipFile file) {
    this.documentFile = file;
  }
  
  /**
   * Sets the URL from which images and fonts are read when no ZipFile is set; it is opened again
   * for each read.
   */
  public void setDocumentFileStream(URL file) {
    this.fileURL = file;
  }
  
  /**
   * Converts a width element to CSS text with a leading space. With w:type "pct" the value is read
   * in fiftieths of a percent unless it already ends in '%', so 2500 gives " 50.0%". Other types
   * are read in twentieths of a point, rounded to whole points, so 2880 gives " 144.0pt ". A zero
   * with type auto gives " auto ", and a missing or bad w:w gives "".
   */
  public String getWidthDefinition(Node node) {
    String currentWidthStyle = "";
    if (node.getAttributes().getNamedItem("w:w") != null) {
      try {
        if ((node.getAttributes().getNamedItem("w:type") != null) && (node.getAttributes().getNamedItem("w:type").getNodeValue().equals("pct")))
        {
          if (node.getAttributes().getNamedItem("w:w").getNodeValue().endsWith("%"))
          {
            currentWidthStyle = currentWidthStyle + " " + node.getAttributes().getNamedItem("w:w").getNodeValue();
          }
          else
          {
            // fiftieths of a percent
            float size = (int)Float.parseFloat(node.getAttributes().getNamedItem("w:w").getNodeValue());
            
            currentWidthStyle = currentWidthStyle + " " + size / 50.0F + "%";
          }
        }
        else
        {
          // The value is truncated to an int before dividing; for example 2879.9 becomes 2879,
          // then 143.95 rounds to 144.
          float size = (int)Float.parseFloat(node.getAttributes().getNamedItem("w:w").getNodeValue());
          if ((size == 0.0F) && (node.getAttributes().getNamedItem("w:type") != null) && (node.getAttributes().getNamedItem("w:type").getNodeValue().equals("auto")))
          {
            currentWidthStyle = currentWidthStyle + " auto ";
          } else if (size == 0.0F)
          {
            currentWidthStyle = currentWidthStyle + " " + size + "pt ";
          } else {
            float fsize = Math.round(size / 20.0F);
            currentWidthStyle = currentWidthStyle + " " + fsize + "pt ";
          }
        }
      }
      catch (Throwable thr) {}
    }
    return currentWidthStyle;
  }
  
  /**
   * Builds a CSS border shorthand from style, width and color. For example w:val single, w:sz 4
   * and w:color FF0000 give "solid  0.5pt  #FF0000". Unknown styles add no keyword, and a missing
   * attribute leaves its part out.
   */
  public String getBorderDefinition(Node node) {
    String currentBorderStyle = "";
    
    if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("single")))
    {
      currentBorderStyle = currentBorderStyle + "solid ";
    }
    else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("dotted")))
    {
      currentBorderStyle = currentBorderStyle + "dotted ";
    }
    else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("dashed")))
    {
      currentBorderStyle = currentBorderStyle + "dashed ";
    }
    else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("double")))
    {
      currentBorderStyle = currentBorderStyle + "double ";
    }
    else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("nil")))
    {
      currentBorderStyle = currentBorderStyle + "none ";
    }
    else if ((node.getAttributes().getNamedItem("w:val") != null) && (node.getAttributes().getNamedItem("w:val").getNodeValue().equals("none")))
    {
      currentBorderStyle = currentBorderStyle + "none ";
    }
    
    if (node.getAttributes().getNamedItem("w:sz") != null) {
      try {
        // eighths of a point, limited to 10pt
        float size = Float.parseFloat(node.getAttributes().getNamedItem("w:sz").getNodeValue());
        
        if (size == 0.0F) {
          currentBorderStyle = currentBorderStyle + " " + size + "pt ";
        } else {
          // For example, w:sz 12 gives 1.5pt, and w:sz 96 gives 12, which is capped at 10.0pt.
          float fsize = size / 8.0F;
          if (fsize < 0.0F) {
            fsize = 0.0F;
          }
          if (fsize > 10.0F) {
            fsize = 10.0F;
          }
          currentBorderStyle = currentBorderStyle + " " + fsize + "pt ";
        }
      }
      catch (Throwable thr) {}
    }
    if (node.getAttributes().getNamedItem("w:color") != null)
    {
      if (node.getAttributes().getNamedItem("w:color").getNodeValue().equals("auto")) {
        // "auto" becomes black.
        currentBorderStyle = currentBorderStyle + " #000000";
      }
      else {
        currentBorderStyle = currentBorderStyle + " #" + node.getAttributes().getNamedItem("w:color").getNodeValue();
      }
    }
    return currentBorderStyle;
  }
  
  /**
   * Only text nodes with empty data are rejected; every element and all non-empty text pass.
   */
  public boolean isNodeValid(Node node)
  {
    String name = node.getNodeName();
    
    if (name.equals("#text")) {
      String data = ((Text)node).getData();
      if (data.equals("")) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Per-table state, one entry per open table on tablesStack. It holds the tblLook flags, the
   * style name, the outer borders, the current 1-based row and cell positions, and the inside
   * borders for cells.
   */
  class tableProperties {
    tableProperties() {}
    
    boolean firstColumn = false;
    boolean firstRow = false;
    boolean lastColumn = false;
    boolean lastRow = false;
    boolean noHBand = false;
    boolean noVBand = false;
    /**
     * Used as the prefix of conditional style keys, such as the style name followed by "firstRow"
     * and "TC".
     */
    String tableStyle = "";
    String borderDef = "";
    /**
     * rowCount is the 1-based index of the current row and colCount that of the current cell
     * within it. totalRows counts the table's w:tr children.
     */
    int rowCount = 0;
    int colCount = 0;
    int totalRows = 0;
    
    String insideHTableCellStyle = "";
    String insideVTableCellStyle = "";
  }
  
  /**
   * Returns the lowercase Roman numeral for num; for example 14 gives "xiv". 0 and negative values
   * give "".
   */
  public static String formatRomanNumerals(int num) {
    return formatRomanNumerals(0, num);
  }
  
  /**
   * Splits num into decimal digits recursively, highest first, with level as the digit's power of
   * ten. For example 1994 gives "m" + "cm" + "xc" + "iv" = "mcmxciv".
   */
  public static String formatRomanNumerals(int level, int num) {
    if (num < 10) {
      return formatRomanDigit(level, num);
    }
    return formatRomanNumerals(level + 1, num / 10) + formatRomanDigit(level, num % 10);
  }
  
  /**
   * Symbols for one and five at each level: units, tens, hundreds and thousands. The thousands row
   * has '?' in place of a five symbol.
   */
  static final char[][] romanChars = { { 'i', 'v' }, { 'x', 'l' }, { 'c', 'd' }, { 'm', '?' } };
  
  /**
   * Writes one decimal digit at a level. 9 is the one symbol followed by the next level's one, 4
   * is one followed by five, and other digits are an optional five followed by up to three ones;
   * for example 7 at level 1 gives "lxx".
   */
  public static String formatRomanDigit(int level, int digit)
  {
    String result = "";
    if (digit == 9) {
      result = result + romanChars[level][0];
      result = result + romanChars[(level + 1)][0];
      return result;
    }
    if (digit == 4) {
      result = result + romanChars[level][0];
      result = result + romanChars[level][1];
      return result;
    }
    if (digit >= 5) {
      result = result + romanChars[level][1];
      digit -= 5;
    }
    for (int i = 0; i < digit; i++) {
      result = result + romanChars[level][0];
    }
    return result;
  }
}
