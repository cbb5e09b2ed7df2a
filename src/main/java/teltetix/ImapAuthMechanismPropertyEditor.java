/*
 * Converts the Imap bean's integer auth-mechanism codes to names for a property sheet drop-down
 * and back, using two parallel arrays matched by index.
 */
package teltetix;

import java.beans.PropertyEditorSupport;

public class ImapAuthMechanismPropertyEditor extends PropertyEditorSupport {

  private static String mechanismNames[] = {"amUserPassword", "amCRAMMD5", "amNTLM", "amSASLPlain", "amSASLDigestMD5"};
  private static int mechanismCodes[] = {0, 1, 2, 4, 5};

  public String[] getTags() {
    return mechanismNames;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

  public String getAsText() {
    int selectedMechanism = ((Integer) getValue()).intValue();

    // Code 3 has no entry, so it and any other unlisted code display as an empty string.
    for (int i = 0; i < mechanismCodes.length; i++) {
      if (selectedMechanism == mechanismCodes[i])
        return mechanismNames[i];
    }

    return "";
  }

  public void setAsText(String text) throws IllegalArgumentException {
    // Matching is exact and case-sensitive. Unmatched text throws instead of leaving the value
    // unchanged.
    for (int i = 0; i < mechanismNames.length; i++) {
      if (text.equals(mechanismNames[i])) {
        setValue(new Integer(mechanismCodes[i]));
        return;
      }
    }

    throw new IllegalArgumentException("bad property value");
  }
}
