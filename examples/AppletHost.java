// Hosts renleDor.SendFileApplet in a window, as a browser with a Java plug-in did: code base
// http://localhost:8080/dradanix/ and the parameter sessionIdValue from the first argument.
// Run from the worktree after a build: java -cp target/classes examples/AppletHost.java <sessionId>

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFrame;

import renleDor.SendFileApplet;

/**
 * Acts as both the stub and the context of one SendFileApplet, so every applet call for its base
 * URL, parameters, images or status text ends in this object. The removal warnings are suppressed
 * because the java.applet API is deprecated for removal.
 */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {

  private static final String CODE_BASE = "http://localhost:8080/dradanix/";

  private final SendFileApplet applet;
  private final String sessionId;

  AppletHost(SendFileApplet applet, String sessionId) {
    this.applet = applet;
    this.sessionId = sessionId;
  }

  public static void main(String[] args) {
    SendFileApplet applet = new SendFileApplet();
    // The stub is set before init because the applet's getParameter, getCodeBase and
    // getAppletContext go through it. Without a first argument, args[0] throws
    // ArrayIndexOutOfBoundsException here.
    applet.setStub(new AppletHost(applet, args[0]));
    JFrame frame = new JFrame("SendFileApplet");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.add(applet);
    frame.setSize(500, 220);
    // init and start run after the applet has been added to the frame and sized, and before the
    // frame is shown.
    applet.init();
    applet.start();
    frame.setVisible(true);
  }

  // AppletStub
  public boolean isActive() { return true; }
  /**
   * The document base equals the code base, so relative lookups against either resolve the same
   * way.
   */
  public URL getDocumentBase() { return getCodeBase(); }
  public URL getCodeBase() {
    try {
      return new URL(CODE_BASE);
    } catch (MalformedURLException e) {
      // AppletStub's method declares no checked exception, so the MalformedURLException is wrapped
      // in an unchecked one.
      throw new IllegalStateException(e);
    }
  }
  /**
   * Answers only sessionIdValue; every other parameter name yields null, as if the page had not
   * set it.
   */
  public String getParameter(String name) { return name.equals("sessionIdValue") ? sessionId : null; }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) { applet.setSize(width, height); }

  // AppletContext: one applet, no media, no documents
  public AudioClip getAudioClip(URL url) { return null; }
  /**
   * Loads through the applet's AWT toolkit, which may return an Image that is still loading.
   */
  public Image getImage(URL url) { return applet.getToolkit().getImage(url); }
  public Applet getApplet(String name) { return null; }
  /**
   * Lists the hosted applet as the only one, while getApplet(name) finds nothing.
   */
  public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.<Applet>singletonList(applet)); }
  public void showDocument(URL url) { }
  public void showDocument(URL url, String target) { }
  /**
   * Status text goes to standard output, one line per call.
   */
  public void showStatus(String status) { System.out.println(status); }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.<String>emptyIterator(); }
}
