/*
 * Base for About editors: getAsText returns a fixed about string, and getCustomEditor asks the
 * subclass's readRegistration for a status and serial number, packs them with a node id into a
 * hex-encoded query, opens that address in the system browser on Windows or macOS, and returns a
 * read-only text pane.
 */
package pelmelor;

import EvdeRia.LicensePropertyEditorBase;
import EvdeRia.LicenseCrypto;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JEditorPane;

/**
 * Custom property editor for the About property. It returns the about text
 * of this component and provides a custom property editor that opens
 * the product's about page in a browser.
 */
public abstract class AboutPropertyEditor
    extends LicensePropertyEditorBase {
  public static final String VERSION = "8.0.0.3670";

  public static String getVersion() {
    return VERSION;
  }

  public static String getAboutText() {
    return "IP*Works! S/SNMP V8 [Build 3670]";
  }

  public AboutPropertyEditor() {
    super(true);
  }

  private static char[] hexDigits = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
      'f'};

  // Hex-encodes each byte, low nibble first.
  private static String toHex(String s) {
    byte[] bytes;
    bytes = s.getBytes();
    char[] digits = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++) {
      // Masking with 0xf after the shift drops sign-extended bits of negative bytes; byte 0x41
      // becomes digits '1' then '4', so each byte yields exactly two characters.
      digits[i * 2] = hexDigits[bytes[i] & 0xf];
      digits[i * 2 + 1] = hexDigits[(bytes[i] >> 4) & 0xf];
    }
    return new String(digits);
  }

  @Override
  public abstract void readRegistration(int[] status, String[] serialnumber);

  @Override
  public String getAsText() {
    return getAboutText();
  }

  @Override
  public boolean supportsCustomEditor() {
    return true;
  }

  @Override
  public Component getCustomEditor() {
    int[] status = new int[1];
    String[] serialnumber = new String[1];

    // get license info
    readRegistration(status, serialnumber);
    // Status 0 maps to 'A', 1 to 'B', and so on; if the subclass leaves status[0] unset it stays 0
    // and gives 'A'.
    char code = (char) ('A' + status[0]);
    String url = "http://www.vendor.example/about/?s=" + toHex(
        "prod=INJ8V&code=" + code + "&build=3670"
         + "&nodeid=" + LicenseCrypto.getNodeId() + "&sno=" +
        (serialnumber[0] != null ? serialnumber[0] : ""));

    // On any other OS nothing is launched, and exec failures are ignored, so the pane is returned
    // either way.
    String osname= System.getProperty("os.name").toLowerCase();
    Runtime rt = Runtime.getRuntime();
    try {
      if(osname.indexOf("win") >= 0) //Windows
        rt.exec(new String[] {"cmd.exe","/C","start", url});
      else if (osname.indexOf("mac") >= 0) { //Mac
        rt.exec("open "+url);
      }
    }
    catch (IOException e) {}

    // return the editor
    JEditorPane jep = new JEditorPane();
    jep.setEditable(false);
    jep.setText("Contacting www.vendor.example for more information...");
    jep.setSize(325, 100);
    return jep;
  }
}
