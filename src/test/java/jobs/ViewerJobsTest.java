/*
 * Opens the workflow flyer-proof and exercises the colour-proof viewer's HTTP endpoints: colour
 * requests, pixel readings, annotation uploads, moving between items, and the display-profile
 * upload. Each test calls workflow() first, because the endpoints take the topic from the query
 * string and answer "topic outdated" for any topic that is not the open one.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import renleDor.ClientHttpRequest;

/** A workflow in the colour-proof viewer (J-D10, J-J1, J-S*). */
public class ViewerJobsTest extends DeployedWebApp {

  static Browser workflow() throws Exception {
    Browser anna = login("anna", "anna1234");
    anna.post("/dradanix_home", "selectworkflow:flyer-proof:localhost", "x");
    assertEquals("dradanix_pages.jsp", anna.page());
    return anna;
  }

  /** J-D10, J-J1, J-S1, J-S2, J-S3, J-S4: a workflow file opens in the viewer, which measures and annotates it. */
  @Test
  public void theViewerShowsMeasuresAndAnnotatesAWorkflowFile() throws Exception {
    Browser anna = workflow();
    // Opening page 0 of the workflow shows solbevio.jsp, the viewer page.
    anna.get("/displayPDF.jsp?pgcount=0&x=1");
    assertEquals("solbevio.jsp", anna.page());
    // mask=3 selects channels 0 and 1. An empty body means the request went through, whereas item
    // -1 in the next test returns an error text.
    assertEquals("", anna.get("/requestcolors?topic=flyer-proof&item=0&mask=3"));
    // The reading around 20,20 with radius 2 must come back as four integers in brackets, one per
    // ink channel.
    assertTrue(anna.get("/getpixelcolor?topic=flyer-proof&item=1&posx=20&posy=20&radius=2&width=148&chans=4")
        .matches("\\[\\d+,\\d+,\\d+,\\d+\\]"));
    // Annotations go as a JSON array in a text/plain body, and an empty answer means they were
    // taken. Moving next from item 0 must then return item 1 together with that annotation text.
    assertEquals("", anna.send("/uploadan?topic=flyer-proof&item=1", "text/plain", "[{\"text\":\"too light\"}]"));
    String next = anna.get("/getanotherimage?topic=flyer-proof&item=0&image=next");
    assertTrue(next, next.contains("'itemId' : '1'") && next.contains("too light"));
  }

  /** J-S1, J-S2, J-S4: a wrong item, an unknown direction and a topic no longer open are answered as such. */
  @Test
  public void theViewerAnswersWhatItCannotUse() throws Exception {
    Browser anna = workflow();
    assertEquals("Error in sendColorsRequest().", anna.get("/requestcolors?topic=flyer-proof&item=-1&mask=3"));
    assertEquals("parameter sideways is unknown", anna.get("/getanotherimage?topic=flyer-proof&item=0&image=sideways"));
    // brochure-2024 exists but is not the open workflow, so both reading and writing for it are
    // refused as outdated.
    assertEquals("topic outdated", anna.get("/getanotherimage?topic=brochure-2024&item=0&image=next"));
    assertEquals("topic outdated", anna.send("/uploadan?topic=brochure-2024&item=0", "text/plain", "[]"));
  }

  /**
   * J-S5, J-S6, J-S7: the applet's texts, and its display profile reaching the server and the
   * waiting page; no file chosen and a file over the 1 MB limit are refused with their reasons.
   */
  @Test
  public void theAppletsProfileReachesTheServerAndTheWaitingPage() throws Exception {
    Browser anna = workflow();
    // The session id goes into the path as ;jsessionid=, so the session is found without a cookie.
    assertTrue(anna.get("/appletmsg;jsessionid=" + anna.sessionId() + "?timestamp=1").startsWith("RenleDor."));
    // Each row is {file name, content, expected message key}; 1048577 bytes is one byte over 1 MB.
    String[][] mistakes = { { "", "", "_ALL.noFilenameSelected" },
        { "big.icc", "x".repeat(1048577), "_ALL.unsupportedFilesize" } };
    for (String[] mistake : mistakes) {
      String message = anna.send("/uploadicc", "multipart/form-data; boundary=XyZ", "--XyZ\r\nContent-Disposition: form-data; "
          + "name=\"testFile\"; filename=\"" + mistake[0] + "\"\r\n\r\n" + mistake[1] + "\r\n--XyZ--\r\n");
      assertTrue(message, shows(message, mistake[2]));
    }

    // Java's built-in sRGB profile serves as a real ICC file. It is written to a temporary folder
    // and posted as the file field testFile through ClientHttpRequest, and the response is read to
    // its end before the file is checked.
    byte[] icc = ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
    Path file = temp.newFolder("client").toPath().resolve("monitor.icc");
    Files.write(file, icc);
    ClientHttpRequest request = new ClientHttpRequest(base + "/uploadicc;jsessionid=" + anna.sessionId());
    request.setParameter("testFile", file.toFile());
    try (InputStream response = request.post()) {
      response.readAllBytes();
    }
    // The web app must keep the upload as temp/monitor.icc with exactly the bytes sent. Polling
    // with icctimestamp=none then reports monitor.icc near the end of its reply.
    assertArrayEquals(icc, Files.readAllBytes(webapp.resolve("temp/monitor.icc")));
    String poll = anna.get("/poll?icctimestamp=none");
    assertTrue(poll, poll.endsWith("','monitor.icc','']"));
  }
}
