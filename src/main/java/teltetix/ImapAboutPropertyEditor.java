/*
 * Fills about-box data for the teltetix.Imap bean by having LicenseChecker, under code 31, write
 * into the caller's arrays; any exception is swallowed, leaving the arrays as passed.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class ImapAboutPropertyEditor extends AboutPropertyEditor {

  public void fetchRegistration(int[] info, String[] now) {
    try {
      LicenseChecker.fillAboutValues(31, (imapClass == null) ? (imapClass = classForName("teltetix.Imap")) : imapClass, info, now, false);
    }
    catch (Exception ex) {
    }
  }

  public static Class imapClass;

  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
