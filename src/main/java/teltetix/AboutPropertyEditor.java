/*
 * Gives a property a fixed about text as its text form and a custom editor with a side effect. The
 * editor gets registration data from the subclass and hex-encodes it into a query URL. It asks the
 * operating system to open that URL on Windows or macOS, then returns a read-only pane with a
 * status message. Subclasses supply only fetchRegistration.
 */
package teltetix;

import MiteRex.ValueEditor;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JEditorPane;

public abstract class AboutPropertyEditor extends ValueEditor {
	public static final String VERSION = "8.0.0.3399";

	/* Hex digits for encoding the about-page query */
	private static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String getVersion() {
		return VERSION;
	}

	public static String getAboutText() {
		return "IP*Works! V8 [Build 3399]";
	}

	public AboutPropertyEditor() {
		super(true);
	}

	/* Hex-encodes the bytes of s, low nibble first */
	private static String toHex(String s) {
		// Uses the platform default charset, so output for non-ASCII text depends on that setting;
		// for "A" (byte 0x41) the loop writes '1' then '4', giving "14".
		byte b[] = s.getBytes();
		char temp[] = new char[b.length * 2];

		for (int i = 0; i < b.length; i++) {
			temp[i * 2] = hexDigits[b[i] & 0xf];
			temp[i * 2 + 1] = hexDigits[(b[i] >> 4) & 0xf];
		}

		return new String(temp);
	}

	public String getAsText() {
		return getAboutText();
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	/**
	 * Out-parameters: getCustomEditor passes one-element arrays and reads code[0] and sno[0] after
	 * this returns.
	 */
	public abstract void fetchRegistration(int code[], String sno[]);

	public Component getCustomEditor() {
		int c[] = new int[1];
		String s[] = new String[1];

		fetchRegistration(c, s);

		// Turns the registration number into a letter: 0 gives 'A' and 2 gives 'C'.
		char code = (char) ('A' + c[0]);
		// A null serial leaves the sno value empty in the query.
		String sno = "prod=IPJ8V&code=" + code + "&build=3399" + "&nodeid="
				+ MiteRex.LicenseChecker.getNodeId() + "&sno=" + (s[0] != null ? s[0] : "");
		String url = "http://www.vendor.example/about/?s=" + toHex(sno);
		String os = System.getProperty("os.name").toLowerCase();
		Runtime rt = Runtime.getRuntime();
		try {
			// On any other OS nothing is launched, and an IOException from exec is swallowed, so
			// the pane is returned in every case.
			if (os.indexOf("win") >= 0) {
				rt.exec(new String[] { "cmd.exe", "/C", "start", url });
			} else if (os.indexOf("mac") >= 0) {
				rt.exec("open " + url);
			}
		} catch (IOException ex) {
		}

		// The pane only reports the request and does not load the page itself.
		JEditorPane x = new JEditorPane();
		x.setEditable(false);
		x.setText("Contacting www.vendor.example for more information...");
		x.setSize(325, 100);
		return x;
	}
}
