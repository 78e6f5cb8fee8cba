/*
 * Builds a multipart/form-data POST body in sequence: each setParameter call writes one file part
 * to the connection's output stream, and post writes the closing boundary and returns the server's
 * response. The request headers are set in the constructor because they cannot change once the
 * stream has been opened.
 */
package renleDor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/** multipart/form-data POST over HttpURLConnection, used by SendFileApplet to send the ICC profile */

public class ClientHttpRequest {

  private HttpURLConnection connection;
  private OutputStream      os;
  /**
   * "---------------------------" followed by the current time in base 36 serves as the separator,
   * and the same value is declared in the Content-Type header.
   */
  private String            boundary = "---------------------------" + Long.toString(System.currentTimeMillis(), 36);

  public ClientHttpRequest(String url) throws IOException {
    connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setDoOutput(true);
    connection.setRequestMethod("POST");
    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
  }

  private void write(String s) throws IOException {
    // The output stream is opened on the first write and then reused by every later part.
    if (os==null) os = connection.getOutputStream();
    os.write(s.getBytes("UTF-8"));
  }

  /** adds the file as part 'name', with its file name and a content type guessed from it */
  public void setParameter(String name, File file) throws IOException {
    String contentType = URLConnection.guessContentTypeFromName(file.getName());
    if (contentType==null) contentType = "application/octet-stream";
    write("--" + boundary + "\r\n");
    write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n");
    write("Content-Type: " + contentType + "\r\n\r\n");
    InputStream in = new FileInputStream(file);
    try {
      // Writing to os here is possible because the header lines above have already opened it.
      in.transferTo(os);
    } finally {
      in.close();
    }
    // The CRLF ends the part's data before the next boundary line.
    write("\r\n");
  }

  /** writes the closing boundary and returns the response */
  public InputStream post() throws IOException {
    write("--" + boundary + "--\r\n");
    os.close();
    // Sends the request and returns the response body. HttpURLConnection throws IOException here
    // for an error status.
    return connection.getInputStream();
  }

} // ClientHttpRequest class
