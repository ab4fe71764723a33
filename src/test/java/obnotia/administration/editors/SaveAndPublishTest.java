/*
 * Exercises each way the editor's document leaves it: saving through a file chooser, DOCX export
 * read back by the DOCX importer, XSL-FO, a multipart MIME message, SMTP mail to an embedded
 * GreenMail server, and multipart or WebDAV uploads to an in-process HTTP server. Each test builds
 * a fresh editor holding CONTENT, with a 20x10 PNG written as pic.png into the temporary directory
 * and the document's URL set to report.html in that directory. picture() rereads that file, so
 * each test can compare the image bytes a channel carried with the file itself.
 */
package obnotia.administration.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import obnotia.administration.editors.parser.xml.HTMLDocxDocument;

class SaveAndPublishTest {

    /**
     * JUnit supplies a new, empty directory for each test, so files written by one test never
     * reach another.
     */
    @TempDir
    File dir;

    /**
     * One heading, one bold run, one relative image with explicit size, one two-item list and one
     * one-cell-row table, so each export test can look for every kind of element.
     */
    static final String CONTENT = "<html><head><title>Report</title></head><body><h1>Quarterly Report</h1>"
            + "<p>Plain text and <b>bold words</b> <img src=\"pic.png\" width=\"20\" height=\"10\"></p>"
            + "<ul><li>First item</li><li>Second item</li></ul>"
            + "<table border=\"1\"><tr><td>Cell A</td><td>Cell B</td></tr></table></body></html>";

    /**
     * Writes the image first, then builds the editor on the event thread; the checked exception
     * from toURL is rethrown unchecked because the Runnable cannot throw it.
     */
    HTMLEditor editor() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        Files.write(new File(dir, "pic.png").toPath(), png.toByteArray());
        HTMLEditor[] editor = new HTMLEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new HTMLEditor(false, false, false, false, false, false);
            editor[0].setContent(CONTENT);
            try {
                // The relative src pic.png is resolved against this URL, which is what lets the
                // exports below find and carry the image file's bytes.
                editor[0].setAbsoluteDocumentTranslationURL(new File(dir, "report.html").toURI().toURL());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return editor[0];
    }

    byte[] picture() throws Exception {
        return Files.readAllBytes(new File(dir, "pic.png").toPath());
    }

    /** Runs the command on the event thread and answers the file chooser it opens. */
    static void answerFileDialog(HTMLEditor editor, String command, Consumer<JFileChooser> answer) throws Exception {
        // invokeLater rather than invokeAndWait: the chooser's modal dialog keeps actionPerformed
        // from returning until it is answered, so waiting for the command here would never end.
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> {
            editor.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, command));
            done.complete(true);
        });
        JFileChooser chooser = null;
        // Polls every 50 ms, at most 200 times (about 10 seconds), for a showing window that
        // contains a JFileChooser; if none appears, answer receives null.
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows())
                if (window.isShowing() && chooser == null)
                    chooser = find(window);
        }
        // Copied into an effectively final variable so the lambda below can use it.
        JFileChooser found = chooser;
        SwingUtilities.invokeAndWait(() -> answer.accept(found));
        // Waits up to 20 seconds for the command to return after the answer, so the save has
        // finished before the caller checks its results.
        done.get(20, TimeUnit.SECONDS);
    }

    /**
     * Depth-first search of the component tree, returning the first JFileChooser found in child
     * order, or null.
     */
    static JFileChooser find(Component c) {
        if (c instanceof JFileChooser)
            return (JFileChooser) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                if (find(child) != null)
                    return find(child);
        return null;
    }

    /**
     * Cancelling writes nothing; approving the extensionless name "saved" is expected to produce
     * saved.html, clear the edited flag, and reload in a second editor to exactly the same
     * content.
     */
    @Test
    void savedFileReloadsEqualAndClearsTheEditedFlag() throws Exception {
        HTMLEditor editor = editor();
        File file = new File(dir, "saved");
        answerFileDialog(editor, "save", chooser -> chooser.cancelSelection());
        assertFalse(new File(dir, "saved.html").exists());
        SwingUtilities.invokeAndWait(() -> {
            editor.getInternalJEditorPane().setCaretPosition(HTMLEditor.findBody(editor.getInternalJEditorPane().getDocument()).getStartOffset() + 2);
            editor.insertPlainText("Edited ");
        });
        assertTrue(editor.isDocumentEdited());
        answerFileDialog(editor, "save", chooser -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertFalse(editor.isDocumentEdited());
        String[] reloaded = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            HTMLEditor other = new HTMLEditor(false, false, false, false, false, false);
            other.openLocation(new File(dir, "saved.html").getPath());
            reloaded[0] = other.getContent();
        });
        assertTrue(reloaded[0].contains("Edited"));
        assertEquals(editor.getContent(), reloaded[0]);
    }

    @Test
    void docxReadsBackThroughTheDocxImport() throws Exception {
        HTMLEditor editor = editor();
        File file = new File(dir, "out.docx");
        editor.saveDocxFile(file.getPath());
        String html = new HTMLDocxDocument(file).getContent();
        assertTrue(html.matches("(?s).*<h1[^>]*>\\s*Quarterly Report</h1>.*"), html);
        assertTrue(html.matches("(?s).*Plain text and <span style=\"[^\"]*font-weight:bold;\">bold words</span>.*"), html);
        assertTrue(html.matches("(?s).*<li[^>]*>\\s*First item</li>\\s*<li[^>]*>\\s*Second item</li>.*"), html);
        assertTrue(html.matches("(?s).*<table.*<td[^>]*>\\s*<p[^>]*>\\s*Cell A</p>.*Cell B.*</table>.*"), html);
        assertTrue(html.contains("src=\"data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(picture()) + "\""), html);
    }

    @Test
    void foOutputHasABlockPerParagraph() throws Exception {
        HTMLEditor editor = editor();
        SwingUtilities.invokeAndWait(() -> editor.setContent("<p>One <i>slanted</i></p><h2>Two</h2><p>Three</p>"));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getNamespaceURI, getLocalName and
        // getElementsByTagNameNS to see the XSL-FO namespace.
        factory.setNamespaceAware(true);
        org.w3c.dom.Document fo = factory.newDocumentBuilder().parse(new ByteArrayInputStream(editor.getFOXMLContent().getBytes("UTF-8")));
        String ns = "http://www.w3.org/1999/XSL/Format";
        assertEquals(ns, fo.getDocumentElement().getNamespaceURI());
        assertEquals("root", fo.getDocumentElement().getLocalName());
        org.w3c.dom.NodeList blocks = fo.getElementsByTagNameNS(ns, "block");
        // Three blocks for p, h2 and p: the first keeps its italic word as an inline with
        // font-style italic inside it, and the heading's block is bold.
        assertEquals(3, blocks.getLength());
        assertEquals("One slanted", blocks.item(0).getTextContent());
        assertEquals("italic", ((org.w3c.dom.Element) fo.getElementsByTagNameNS(ns, "inline").item(0)).getAttribute("font-style"));
        assertEquals("bold", ((org.w3c.dom.Element) blocks.item(1)).getAttribute("font-weight"));
    }

    @Test
    void mimeMessageCarriesTheImageAsAPartOrInsideTheHtml() throws Exception {
        HTMLEditor editor = editor();
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(editor.getContentAsMultipartMimeMessage().getBytes("ISO-8859-1")));
        MimeMultipart related = (MimeMultipart) message.getContent();
        assertTrue(related.getContentType().startsWith("multipart/related"));
        assertEquals(2, related.getCount());
        String html = (String) related.getBodyPart(0).getContent();
        MimeBodyPart image = (MimeBodyPart) related.getBodyPart(1);
        // The HTML part refers to the image part by its Content-ID with the angle brackets
        // stripped, as a cid: URL.
        assertTrue(html.contains("Quarterly Report") && html.contains("src=\"cid:" + image.getContentID().replaceAll("[<>]", "") + "\""), html);
        assertTrue(image.isMimeType("image/png"));
        assertArrayEquals(picture(), image.getInputStream().readAllBytes());

        // With embedding on, the message shrinks to the HTML part alone and the image travels
        // inside it as a data URI.
        editor.setEmbedAllImagesInsideTheDocument(true);
        related = (MimeMultipart) new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(editor.getContentAsMultipartMimeMessage().getBytes("ISO-8859-1"))).getContent();
        assertEquals(1, related.getCount());
        assertTrue(((String) related.getBodyPart(0).getContent()).contains("src=\"data:image/png;base64,"));
    }

    @Test
    void emailReachesTheSmtpServer() throws Exception {
        HTMLEditor editor = editor();
        // Port 0 with dynamicPort lets GreenMail choose a free loopback port, read back below.
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        mail.start();
        try {
            int port = mail.getSmtp().getPort();
            assertTrue(editor.sendEntireContentAsEmailMessage("127.0.0.1", port, "editor@example.com", "reader@example.com", "Report"));
            MimeMessage[] received = mail.getReceivedMessages();
            assertEquals(1, received.length);
            assertEquals("Report", received[0].getSubject());
            assertEquals("reader@example.com", received[0].getAllRecipients()[0].toString());
            String body = (String) ((MimeMultipart) received[0].getContent()).getBodyPart(0).getContent();
            assertTrue(body.contains("Quarterly Report"), body);
        } finally {
            mail.stop();
        }
        // After the server has stopped, sending to port 1 is expected to fail, and the method
        // reports it by returning false.
        assertFalse(editor.sendEntireContentAsEmailMessage("127.0.0.1", 1, "editor@example.com", "reader@example.com", "Report"));
    }

    /** Records each request the loopback server gets: method, path, content type and body. */
    static HttpServer server(Vector<String[]> requests, Vector<byte[]> bodies) throws Exception {
        // Binding to port 0 picks a free loopback port; the handler runs on the server's own
        // thread, so the Vectors, whose methods are synchronized, collect its records.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(new String[] { exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Content-Type") });
            bodies.add(exchange.getRequestBody().readAllBytes());
            // Status 201 with length -1 sends no response body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    void multipartUploadSendsTheHtmlAndItsImage() throws Exception {
        HTMLEditor editor = editor();
        Vector<String[]> requests = new Vector<>();
        Vector<byte[]> bodies = new Vector<>();
        HttpServer server = server(requests, bodies);
        try {
            editor.setUploadedObjectsTranslationPath("/uploads");
            editor.setGenerateUniqueImageFilenames(true);
            assertTrue(editor.uploadMultipartContent("http://127.0.0.1:" + server.getAddress().getPort() + "/save/report.html", false));
        } finally {
            server.stop(0);
        }
        assertEquals(1, requests.size());
        assertEquals("POST", requests.get(0)[0]);
        assertTrue(requests.get(0)[2].startsWith("multipart/form-data; boundary="));
        String body = new String(bodies.get(0), "ISO-8859-1");
        java.util.regex.Matcher image = java.util.regex.Pattern.compile("name=\"image1\"; filename=\"(pic_\\w{16}\\.png)\"\r\nContent-Type: image/png\r\n\r\n").matcher(body);
        assertTrue(image.find(), body);
        assertTrue(body.startsWith("--") && body.contains("name=\"content\"; filename=\"report.html\""), body);
        assertTrue(body.contains("src=\"/uploads/" + image.group(1) + "\"") && !body.contains("<html"), body);
        // Decoding both the body and the image as ISO-8859-1 keeps every byte, so the raw PNG can
        // be found inside the multipart body.
        assertTrue(body.contains(new String(picture(), "ISO-8859-1")));
    }

    @Test
    void webDavPublishingPutsEachFileUnlessOneIsTooLarge() throws Exception {
        HTMLEditor editor = editor();
        Vector<String[]> requests = new Vector<>();
        Vector<byte[]> bodies = new Vector<>();
        HttpServer server = server(requests, bodies);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/site/report.html";
            editor.setPublishContentUsingWebDAV(true);
            editor.setUploadedObjectsTranslationPath("images/");
            editor.setMaxFileUploadSize("0.01KB");
            assertFalse(editor.uploadMultipartContent(url, true));
            assertTrue(requests.isEmpty());
            editor.setMaxFileUploadSize("1MB");
            assertTrue(editor.uploadMultipartContent(url, true));
        } finally {
            server.stop(0);
        }
        // Two PUTs: the page at its own path, then the image at the uploaded-objects path images/
        // resolved against the page's directory, /site/images/pic.png, with its bytes unchanged.
        assertEquals(2, requests.size());
        assertArrayEquals(new String[] { "PUT", "/site/report.html", "text/html; charset=UTF-8" }, requests.get(0));
        assertTrue(new String(bodies.get(0), "UTF-8").contains("src=\"images/pic.png\""));
        assertArrayEquals(new String[] { "PUT", "/site/images/pic.png", "image/png" }, requests.get(1));
        assertArrayEquals(picture(), bodies.get(1));
    }
}
