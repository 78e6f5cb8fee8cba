/*
 * Tests the upload page by building multipart/form-data bodies by hand and sending them to /upload
 * from a browser that has an order open. Each test then checks the page the browser is left on,
 * the message shown and the files that arrive in the order's topic folder.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/** Uploading files to the open order through upload.jsp (J-U*). */
public class UploadJobsTest extends DeployedWebApp {

  /** Sends the upload form: files as {field, browser file name, content type, content}, then fields as names and values. */
  static String upload(Browser b, String[][] files, String... fields) throws Exception {
    // The body uses the fixed boundary XyZ with CRLF line ends, and file parts come before field
    // parts. fields must hold name/value pairs: an odd count throws ArrayIndexOutOfBoundsException
    // at fields[i + 1].
    StringBuilder body = new StringBuilder();
    for (String[] file : files)
      body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(file[0]).append("\"; filename=\"")
          .append(file[1]).append("\"\r\nContent-Type: ").append(file[2]).append("\r\n\r\n").append(file[3]).append("\r\n");
    for (int i = 0; i < fields.length; i += 2)
      body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n")
          .append(fields[i + 1]).append("\r\n");
    body.append("--XyZ--\r\n");
    return b.send("/upload", "multipart/form-data; boundary=XyZ", body.toString());
  }

  /**
   * J-U1: a PDF goes to the order under its name with a blank made '_'; no file, a file over the
   * 1 MB limit and a text file are refused with their reasons.
   */
  @Test
  public void aPdfReachesTheOrderAndWrongFilesAreRefused() throws Exception {
    Browser anna = order("anna", "anna1234");
    anna.get("/upload.jsp");
    // Each row is {browser file name, content type, content, expected message key}. The three
    // cases are an empty file name, 1048577 bytes (one byte over 1 MB, which is 1048576), and a
    // text/plain file.
    String[][] mistakes = { { "", "application/octet-stream", "", "_ALL.noFilenameSelected" },
        { "big.pdf", "application/pdf", "x".repeat(1048577), "_ALL.unsupportedFilesize" },
        { "notes.txt", "text/plain", "call the printer", "UploadServlet.unsupportedFilefomat" } };
    for (String[] mistake : mistakes) {
      String message = upload(anna, new String[][] { { "file", mistake[0], mistake[1], mistake[2] } }, "send", "x");
      assertTrue(message, shows(message, mistake[3]));
    }
    // The refused text file must not reach the order's folder.
    assertFalse(Files.exists(data.resolve("topics/brochure-2024/notes.txt")));

    // The browser file name carries a Windows path and a blank. The stored file is new_p5.pdf, so
    // only the last path part is kept and the blank becomes an underscore, while the page lists
    // the name as sent, new p5.pdf.
    upload(anna, new String[][] { { "file", "C:\\proofs\\new p5.pdf", "application/pdf", "%PDF-1.4 p5" } }, "send", "x");
    assertEquals("upload.jsp", anna.page());
    assertEquals("%PDF-1.4 p5", Files.readString(data.resolve("topics/brochure-2024/new_p5.pdf")));
    assertTrue(anna.last.body().contains("new p5.pdf  [brochure-2024"));
  }

  /** J-U2, J-U3, J-U4, J-U5: the upload page's menu. */
  @Test
  public void theUploadPageCancelsHelpsAndSwitchesLanguage() throws Exception {
    Browser anna = order("anna", "anna1234");
    anna.get("/upload.jsp");
    // An empty files array sends only the named button as a field.
    upload(anna, new String[0][], "menu-selected-help", "x");
    assertEquals("dradanix_help.jsp", anna.page());
    anna.get("/upload.jsp");
    assertTrue(upload(anna, new String[0][], "lang", "English")
        .contains("value=\"Upload\""));
    assertEquals("upload.jsp", anna.page());
    // Home from the upload page leaves the browser on upload.jsp; only cancel returns to the page
    // list.
    upload(anna, new String[0][], "menu-selected-home", "x");
    assertEquals("upload.jsp", anna.page());
    upload(anna, new String[0][], "cancel", "x");
    assertEquals("dradanix_pages.jsp", anna.page());
  }
}
