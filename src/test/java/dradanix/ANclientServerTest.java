/*
 * Runs a DradaNix server over a temporary copy of the sample data on a port chosen at start,
 * connects and logs in a client, then stops the server. The test checks that the next client
 * request returns null, and the JUnit timeout turns a hang into a failure.
 */
package dradanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dradanixserver.DradanixServer;
import jobs.DeployedWebApp;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The web app's client against the DradaNix server stand-in, started on a free localhost port
 * over a copy of the sample data.
 */
public class ANclientServerTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test(timeout = 30000)
  public void aRequestOnALostConnectionFailsWithoutHanging() throws Exception {
    Path data = temp.newFolder("data").toPath();
    DeployedWebApp.copy(Paths.get("stubs/dradanix-server/sample-data"), data);
    DradanixServer server = new DradanixServer(data.toFile());
    // Starting on port 0 lets the system pick a free port, and the client connects to the port
    // that start returns.
    ANclient client = new ANclient("localhost", server.start(0));
    client.connect();
    client.initServerConnection("session-anna", "localhost", "anna");
    assertEquals(1, client.checkPassword("anna", "anna1234"));
    server.stop();
    // After the server has stopped, the order-list request must return null rather than throw or
    // block.
    assertNull(client.getOrderList("session-anna", "anna", false, 0));
  }
}
