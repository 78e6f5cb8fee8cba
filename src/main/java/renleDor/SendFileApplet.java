/*
 * Finds the display's default ICC colour profile on the local machine, shows it in a small Swing
 * panel and posts it to the upload servlet. init builds the URLs and texts, then calls getDsn,
 * which asks the Windows registry through a native library or runs a helper Java program on Mac.
 * getDsn stores the result in fileSelected, and a profile found this way is sent at once. Two
 * buttons let the user pick another file and send it. Native pieces that are missing are
 * downloaded from the code base into a writable java.library.path directory first.
 */
package renleDor;

import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;
import com.ice.jni.registry.RegistryValue;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** Applet to open, analyse and transmit ICC profile image to server */

public class SendFileApplet extends JApplet implements ActionListener {

  /**
   * When true, addItem also shows every log line in a dialog.
   */
  private boolean debug = false;

  /**
   * Holds only the servlet name until init replaces it with the full URL including the session id.
   */
  private String servletReceivingFile   = "uploadicc"; // servlet for uploading files
  private String sessionIdValue         = "";

  /**
   * Set by getDsn when the found profile opens, or by the file chooser. Null means there is
   * nothing to send.
   */
  private File          fileSelected;
  private Container     container;
  /**
   * Five rows: 0 and 1 show status, 2 shows the path or a prompt, and 3 and 4 are filled only
   * after a successful send.
   */
  private JLabel []     labelInfo;
  private JPanel        panelLabel, panelButtons;
  private JButton       buttonSelect, buttonSend;
  private JFileChooser  fileChooser;
  private Hashtable     topLevelKeys;
  private Messages      messages = null;

  // --- methods ----------------------------------------------

  public void init() {
    addItem("initializing... ");
    
    // The same session id is put into both the upload URL and the messages URL.
    sessionIdValue = getParameter("sessionIdValue");
    servletReceivingFile = getCodeBase() + servletReceivingFile+";jsessionid="+sessionIdValue;
    
	// Must exist before any label text is read. If loading failed, every text is "".
	messages = new Messages(getCodeBase().toString(), sessionIdValue);

    // Besides returning the path, getDsn sets or clears fileSelected, which decides the texts
    // below and the automatic send.
    String dsn = getDsn();

    // set layout of main window
    container = getContentPane();
    container.setLayout(new BorderLayout());

    // information text label
    labelInfo = new JLabel[5];
    for (int i=0; i<labelInfo.length; i++)
      labelInfo[i] = new JLabel();

    if (fileSelected==null) {
      labelInfo[0].setText(messages.getMessage("CantFindICCAutomatically"));
      labelInfo[1].setText(messages.getMessage("ChooseICCManually"));
    } else {
      labelInfo[0].setText(messages.getMessage("ICCAutomaticallyFound"));
      labelInfo[1].setText(messages.getMessage("TransmittingProfile"));
    }
    labelInfo[2].setText(dsn);

    panelLabel = new JPanel();
    panelLabel.setLayout(new BoxLayout(panelLabel, BoxLayout.PAGE_AXIS));
    for (int i=0; i<labelInfo.length; i++)
      panelLabel.add(labelInfo[i]);

    // buttons
    buttonSelect = new JButton(messages.getMessage("ChooseProfile"));
    buttonSelect.addActionListener(this);
    buttonSend = new JButton(messages.getMessage("ApplyProfile"));
    buttonSend.addActionListener(this);

    panelButtons = new JPanel();
    panelButtons.add(buttonSelect);
    panelButtons.add(buttonSend);

    // place everything in the main container
    container.add(panelLabel, BorderLayout.NORTH);
    container.add(panelButtons, BorderLayout.SOUTH);

    // file chooser
    fileChooser = new JFileChooser();
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

    // Sends the found profile straight away. The result is only logged here, and rows 3 and 4 are
    // not filled as they are for the send button.
    if (fileSelected!=null) sendFile(fileSelected);
  }

  public void start() {
    addItem("starting... ");
  }

  public void stop() {
    addItem("stopping... ");
  }

  public void destroy() {
    addItem("preparing for unloading...");
  }

  /**
   * Simple helper method to write messages to the screen
   */
  private void addItem( String newWord ) {
    System.out.println( "sendFileApplet " + newWord );
    if (debug) JOptionPane.showMessageDialog(this, newWord, "Msg", JOptionPane.OK_OPTION);
    repaint();
  }

  /**
   * implement ActionListener, buttonclick etc.
   */
  public void actionPerformed(ActionEvent e){
    // Choosing a file only replaces fileSelected and shows its name in row 2. Nothing is sent
    // until buttonSend is pressed.
    if (e.getSource()==buttonSelect) {
      addItem("button select");
      String dsn = "";
      int returnVal = fileChooser.showOpenDialog(this);
      if (returnVal==JFileChooser.APPROVE_OPTION) {
        fileSelected = fileChooser.getSelectedFile();
        dsn = fileSelected.getName();
        addItem("Opening: " + dsn);
        labelInfo[2].setText(dsn);
      } else {
        addItem("Open command cancelled by user");
      }
    } else if (e.getSource()==buttonSend) {
      addItem("button send");
      if (fileSelected!=null) {
        boolean rc = sendFile(fileSelected);
        if (rc) {
          // Labels change only when the send succeeds. After any send both buttons stay disabled,
          // because sendFile turns them off.
          labelInfo[3].setText(messages.getMessage("ProfileTransmitted"));
          labelInfo[4].setText(messages.getMessage("WindowWillClose"));
        }
      } else labelInfo[2].setText(messages.getMessage("FirstChooseProfile"));
    }
    repaint();
  } // action performed

  private String getDsn() {
    String dsn = "";
    String osName = System.getProperty("os.name");
    addItem("OS: " + osName);
    // The registry gives only a file name, so it is joined to the colour directory under windir. A
    // trailing backslash is removed first, so "C:\WINDOWS\" becomes "C:\WINDOWS".
    if (osName.contains("Windows")) {
      dsn = getDsnWindows();
      String windir = System.getenv("windir");
      // Falls back to a fixed directory when the variable is unset or empty.
      if ((windir==null)||(windir.length()==0)) windir = "C:/WINDOWS";
      else {
        if (windir.charAt(windir.length()-1)=='\\') {
            windir = windir.substring(0,windir.length()-1);
        }
      }
      windir.replace('\\','/');
      dsn = windir + "/System32/spool/drivers/color/" + dsn;
    } else if (osName.contains("Mac")) {
      dsn = getDsnMac();
      if (dsn.startsWith("file://localhost")) { // strip off file://localhost part
        dsn = dsn.substring(16);
      }
    } else if (osName.contains("Linux")) {

    }

    // Opening the file is the existence test. Any failure clears fileSelected and returns "", so
    // init shows the manual-choice texts. On other systems dsn is "", which fails to open and
    // takes the same path.
    try { // check if file exists
      fileSelected = new File(dsn);
      InputStreamReader isr = new InputStreamReader(new FileInputStream(fileSelected));
      isr.close();
    } catch (FileNotFoundException ex) {
      addItem("File " + dsn + " could not be opened");
      fileSelected = null;
      dsn = "";
    } catch (IOException ex) {
      addItem("File " + dsn + " could not be opened");
      fileSelected = null;
      dsn = "";
    }
    return dsn;
  }

  private String getDsnMac() {
    String dsn = "";
    // The helper class is looked for in, or copied into, a java.library.path entry. Run in a
    // separate JVM, it is given the path of a file named GetDefaultIccMac in that same directory,
    // which is then read back for the profile path.
    String classname = "GetDefaultIccMac.class";
    String filename = "GetDefaultIccMac";
    String path = System.getProperty("java.library.path");
    String [] paths = path.split(File.pathSeparator);
    String targetDir = null;
    // The "." entry is skipped in both loops, so the current directory is never used as the
    // target.
    for (int i=0; i<paths.length; i++) { // try if class exists already (applet started multiple times)
      String t = paths[i];
      if (t.equals(".")) continue;
      if (testFileExists(t + File.separatorChar + classname)) {
        targetDir = t;
        break;
      }
    }
    if (targetDir==null) {
      for (int i=0; i<paths.length; i++) { // check for directory to set file in
        String t = paths[i];
        if (t.equals(".")) continue;
        if (testWriteable(t)) {
          // targetDir is set even if the download fails. That failure then shows up only when the
          // command runs or the output file is read.
          download(classname,t);
          targetDir = t;
          break;
        }
      }
    }
    if (targetDir!=null) {
      // The classpath is /System/Library/Java plus targetDir, and the output file path is the only
      // argument.
      String command = "java -cp /System/Library/Java:" + targetDir + " GetDefaultIccMac " + targetDir + "/" + filename;
      addItem("executing cmd: "+command);
      Runtime runtime = Runtime.getRuntime();
      try {
        Process process = runtime.exec(command);
        // waitFor blocks until the helper exits, so its output is finished before reading. The
        // exit code is only logged.
        addItem(String.valueOf(process.waitFor()));
      } catch (Exception e) {
        addItem( e.toString() + " caught while running:\n\n" );
        addItem( "    " + command + "\n" );
      }

      // reading obtained dsn
      try {
        InputStreamReader isr = new InputStreamReader(new FileInputStream(targetDir + File.separatorChar + filename));
        BufferedReader br = new BufferedReader(isr);
        // Each line overwrites dsn, so the last line read is kept. An empty or missing file leaves
        // "".
        while(br.ready()) {
          dsn = br.readLine(); // only last line
        }
        br.close();
      } catch (FileNotFoundException ex) {
        addItem(ex.toString());
      } catch (IOException ex) {
        addItem(ex.toString());
      }
    }
    return dsn;
  }

  /** get default display, check first with registry dll from ICE, if not found, download */
  private String getDsnWindows() {
    String dsn = "";
    boolean libraryLoaded = false;
    // First tries a library already on the path. On failure it places ICE_JNIRegistry.dll from the
    // code base in the first writable java.library.path entry and loads again. Unlike the Mac
    // search, "." is not skipped here.
    try {
      Runtime.getRuntime().loadLibrary("ICE_JNIRegistry");
      libraryLoaded = true;
    } catch(Throwable e) {
      addItem(" Load Library failed");
      String path = System.getProperty("java.library.path");
      String [] paths = path.split(File.pathSeparator);
      String targetDir = null;
      for (int i=0; i<paths.length; i++) {
        String t = paths[i];
        if (testWriteable(t)) {
          targetDir = t;
          break;
        }
      }
      if (targetDir!=null) {
        download("ICE_JNIRegistry.dll",targetDir);
        try {
          Runtime.getRuntime().loadLibrary("ICE_JNIRegistry");
          addItem(" Load Library successful after download");
          libraryLoaded = true;
        } catch(Throwable f) {
          addItem(" Load Library failed after download");
        }
      } else addItem("java.library.path not writeable");
    }
    // Without the library dsn stays "", and the registry classes are never used.
    if (libraryLoaded) {
      initializeRegistryAccess();
      RegistryKey topKey = Registry.getTopLevelKey("HKEY_LOCAL_MACHINE");
      dsn = listKeysCommand(topKey,"SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\ICM\\mntr");
    }
    return dsn;
  }

  private boolean testWriteable(String dir) {
    try {
      // Writable means a file named test could be created, given one byte and closed. Any
      // exception returns false.
      FileOutputStream fos = new FileOutputStream(dir + File.separatorChar + "test");
      fos.write(1);
      fos.close();
      File f = new File(dir + File.separatorChar + "test");
      f.delete();
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  private boolean testFileExists(String dsn) {
    try { // check if file exists
      // True only if the path opens for reading. Directories and unreadable files count as absent.
      InputStreamReader isr = new InputStreamReader(new FileInputStream(dsn));
      isr.close();
    } catch (IOException ex) {
      return false;
    }
    return true;
  }

  /*
   * Download file 'filname' and place it in directory 'targetDir'
   */
  private void download(String filename, String targetDir) {
    try {
      // The file is fetched from the code base under the same name and written to targetDir with
      // that name, copied in chunks of up to 10000 bytes.
      URL url = new URL(getCodeBase() + filename);
      addItem("CodeBase: " + getCodeBase());
      InputStream inputStream = url.openStream();
      File outputFile = new File(targetDir + File.separatorChar + filename);
      FileOutputStream outputStream = new FileOutputStream(outputFile);

      addItem("downloading from " + url + " to " + outputFile.getAbsolutePath());
      byte[] buffer = new byte[10000];
      int n;
      while ((n = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, n);
      }
      outputStream.close();
      inputStream.close();
      addItem("Download of " + filename + " sucessfull");
    } catch (MalformedURLException mue) {
      // Errors are reported in a dialog and the log only. The caller is not told and carries on as
      // if the file were in place.
      JOptionPane.showMessageDialog(this, "Could not download " + filename + ", MalformedURLException", "Error Downloading " + filename, JOptionPane.ERROR_MESSAGE);
      addItem(mue.toString());
    } catch (IOException ioe) {
      JOptionPane.showMessageDialog(this, "Could not download " + filename + ", IOException", "Error Downloading " + filename, JOptionPane.ERROR_MESSAGE);
      addItem(ioe.toString());
    }
  }

  /**
   * Initialize the Registry class to access the list of registry roots.
   */
  private void initializeRegistryAccess() {
    // Replaces the static Registry.HKEY_LOCAL_MACHINE before getDsnWindows calls getTopLevelKey
    // with the same name.
    Registry.HKEY_LOCAL_MACHINE = new RegistryKey(0x80000002,"HKEY_LOCAL_MACHINE");
    topLevelKeys = new Hashtable(1);
    topLevelKeys.put("HKEY_LOCAL_MACHINE",Registry.HKEY_LOCAL_MACHINE);
  }

  /**
    * Read all stubkeys of key 'keyname' of the specified top key
    */
  private String listKeysCommand(RegistryKey topKey, String keyName) {
    String dsn = "";
    // A null result, from a missing key or a registry error, becomes an empty dsn.
    RegistryKey subKey = openSubKeyVerbose(topKey, keyName, 1);
    // Determine if a valid RegistryKey reference was returned.
    if (subKey == null) {
      // nothing found, return empty dsn
      return dsn;
    }
    try {
      // get an enumerator (by return)
      Enumeration elements = subKey.keyElements();
      String keyStr;
      int kIdx = 0;
      // Subkeys are only logged. The choice rests on the values alone.
      while (elements.hasMoreElements()) {
        keyStr = (String)elements.nextElement();
        addItem("Subkey["+kIdx+"] = '"+keyStr+"'");
        kIdx++;
      }
      elements = subKey.valueElements();
      int valueIdx = 0;
      while (elements.hasMoreElements()) {
        String name = (String)elements.nextElement();
        addItem("Value Name["+valueIdx+"] = '"+name+"'");
        RegistryValue rv = subKey.getValue(name);
        // Only the first byte of each value's data is checked. The first value whose data starts
        // with 2 is taken as the default monitor and its name returned. A value with empty data is
        // passed over.
        byte [] b = rv.getByteData();
        for (int i=0; i<b.length; i++) {
          if (i==0) {
            if (b[i]==2) {
              dsn = name;
            }
          }
          if (dsn.equals("")) break;
        }
        if (!dsn.equals("")) {
          addItem("Default monitor found: "+dsn);
          return dsn;
        }
        valueIdx++;
      }
    } catch (RegistryException ex) {
      addItem("ERROR getting key enumerator, "+ex.getMessage());
    }
    return dsn;
  } // end listKeysCommand

  /**
   * Attempt to open the key named and log to the user results/errors
   * @param topKey key containing the subkey to be opened
   * @param keyName key to be opened
   * @param access access rights for opened key
   */
  private RegistryKey openSubKeyVerbose(RegistryKey topKey, String keyName, int access) {
    // Every registry failure is logged here and turned into null, so callers see no exception.
    RegistryKey subKey = null;
    try {
      subKey = topKey.openSubKey(keyName, access);
    } catch (NoSuchKeyException ex) {
      subKey = null;
      addItem("Key '"+keyName+"' does not exist.");
    } catch (RegistryException ex) {
      subKey = null;
      addItem("ERROR registry error="+ex.getErrorCode()+", "+ex.getMessage());
    }
    return subKey;
  }

  private boolean sendFile(File f) {
    boolean rc = false;
    // Both buttons are disabled for the send and are not re-enabled in this method.
    buttonSelect.setEnabled(false);
    buttonSend.setEnabled(false);
    {
      // log the target without the session id
      int sessionStart = this.servletReceivingFile.lastIndexOf(";jsessionid=");
      // Everything from the last ";jsessionid=" on is left out of the log line.
      addItem("Sending file to "+(sessionStart < 0 ? this.servletReceivingFile : this.servletReceivingFile.substring(0, sessionStart)));
      try {
        ClientHttpRequest req = new ClientHttpRequest(this.servletReceivingFile);
        // The file is attached under the parameter name testFile, and post returns the response
        // body.
        req.setParameter("testFile",f);
        InputStream response = req.post();
        BufferedReader input = new BufferedReader(new InputStreamReader(response));
        String line;
        boolean answered = false;
        // The body is read to the end. Any line, even a blank one, counts as an answer.
        while (null != ((line = input.readLine()))) {
          answered = true;
        }
        input.close();
        // An empty body gives true and any line gives false. An IOException leaves rc false.
        rc = !answered; // the servlet answers nothing when it took the profile, else its refusal
        addItem(rc ? "File successfully sent" : "File refused by the server");
      } catch(IOException e) {
        addItem(e.toString());
      }
    }
    return rc;
  } // SendFile

} // SendFileApplet class
