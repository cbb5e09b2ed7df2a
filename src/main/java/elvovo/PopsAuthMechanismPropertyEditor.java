/*
 * Lets bean tools show and edit the Pops authentication mechanism by name; tagNames and tagValues
 * are parallel arrays, so index i pairs a name with its int code.
 */
package elvovo;

import java.beans.PropertyEditorSupport;

public class PopsAuthMechanismPropertyEditor extends PropertyEditorSupport {

  private static String[] tagNames = {"amUserPassword", "amCRAMMD5", "amNTLM", "amAPOP", "amSASLPlain", "amSASLDigestMD5", "amKerberos", };
  private static int[] tagValues = { 0, 1, 2, 3, 4, 5, 6, };

  public String[] getTags() {
    return tagNames; }

  public String getJavaInitializationString() {
    // Emits the bare int, e.g. "3" for amAPOP.
    return getValue().toString(); }

  public String getAsText() {
    int val = ((Integer) getValue()).intValue();
    for (int i = 0; i < tagValues.length; i++) {
      if (val == tagValues[i])
        return tagNames[i];
    }
    // A value outside 0 to 6 shows as an empty string rather than failing.
    return ""; }

  public void setAsText(String text) throws IllegalArgumentException {
    for (int i = 0; i < tagNames.length; i++) {
      if (text.equals(tagNames[i])) {
        setValue(new Integer(tagValues[i]));
        return;
      }
    }
    // Matching is exact and case-sensitive, so text such as "amapop" is rejected here.
    throw new IllegalArgumentException("bad property value"); }

}
