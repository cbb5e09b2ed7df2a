package elvovo;

import EvnoTo.NodeId;
import EvnoTo.ValueEditor;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JEditorPane;

/**
 * Property editor that shows product info and opens the product's
 * about page.
 */
public abstract class AboutPropertyEditor extends ValueEditor {
  public static final String VERSION = "8.0.0.3670";
  
  public static String getVersion() {
    return VERSION;
  }
  
  public static String getAboutText() {
    return "IP*Works! SSL V8 [Build 3670]";
  }
  
  /**
   * Implementations fill code[0] and serial[0]. A null serial is sent as an empty string.
   */
  public abstract void readLicenseInfo(int[] code, String[] serial);
  
  public AboutPropertyEditor() {
    super(true);
  }
  
  private static char[] hexDigits = {
                            '0', '1', '2', '3', '4', '5', '6', '7',
                            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
  
  /**
   * Hex of the platform-default bytes with the low nibble first in each pair: "A" (0x41) gives
   * "14", not "41".
   */
  private static String toHex(String input) {
   byte[] b = input.getBytes();
   char[] c = new char[b.length*2];
   for (int i = 0; i < b.length; i++) {
     c[i*2] = hexDigits[b[i] & 0x0f];
     c[i*2+1] = hexDigits[(b[i] >> 4) & 0x0f];
   }
   return new String(c);
  }
  
  public String getAsText() {
    /* Return the About text. */
    return getAboutText();
  }
  
  public boolean supportsCustomEditor() {
    return true;
  }
  
  /**
   * Open a new browser window (default browser) to get the latest
   * product information, and display a page saying what has happened.
   */
  public Component getCustomEditor() {
    
    // Redirect to the product's about page.
    // This includes parameters for the product, the build
    // of the library, and the license information.
    String url = null;
    int[] code = new int[1];
    String[] serial = new String[1];
    readLicenseInfo(code, serial);
    // Code 0 gives 'A', 1 gives 'B', and so on.
    char product = (char) ('A' + code[0]);
    url = "http://www.vendor.example/about/?s=";
    // After "?s=" only 0-9 and a-f appear, so cmd.exe sees no & separators in the argument.
    url += toHex(new StringBuffer().append("prod=ISJ8V&code=").append(product)
    	.append("&build=3670").append("&nodeid=").append(NodeId.nodeId())
    	.append("&sno=").append( (serial[0] != null) ? serial[0]: "").toString() );
    
    // Only Windows and Mac OS names launch a browser. Other systems, and any IOException, fall
    // through to the message pane.
    String os = System.getProperty("os.name").toLowerCase();
    Runtime rt = Runtime.getRuntime();
    try {
      if (os.indexOf("win") >= 0) {
	// Windows
	String[] cmd = new String[4];
	// "start" is a cmd built-in, so it has to run through cmd.exe /C.
	cmd[0] = "cmd.exe" ;
	cmd[1] = "/C" ;
	cmd[2] = "start";
	cmd[3] = url;
	rt.exec(cmd);
      } else if (os.indexOf("mac") >= 0) {
	// MacOS
	rt.exec("open " + url);
      }
    }
    catch (IOException e) { }
    // Returned whether or not the browser launch worked.
    JEditorPane label = new JEditorPane();
    label.setEditable(false);
    label.setText("Contacting www.vendor.example for more information...");
    label.setSize(325, 100);
    return label;
  }
  
  
}
