/*
 * Lets bean tools show and edit AuthMechanism by name, pairing the tags and values arrays by
 * index; for example, amNTLM maps to 2 and amKerberos to 6.
 */
package elvovo;

import java.beans.PropertyEditorSupport;

public class SmtpsAuthMechanismPropertyEditor extends PropertyEditorSupport {
  private static String[] tags = {"amUserPassword", "amCRAMMD5", "amNTLM", "amKerberos"};
  private static int[] values = {0, 1, 2, 6};

  public String[] getTags() {
    return tags;
  }
  public String getJavaInitializationString() {
    Object s = getValue();
    // Gives the bare number for generated source, for example "6" for Kerberos.
    return s.toString();
  }
  public String getAsText() {
    // Searches values for the current number; an unlisted one such as 3 matches nothing and yields
    // an empty string.
    int s = ((Integer)getValue()).intValue();
    for (int i = 0; i < values.length; i++)
      if (s == values[i])
        return tags[i];
    return "";
  }
  public void setAsText(String s) throws IllegalArgumentException {
    for (int i = 0; i < tags.length; i++)
      if (s.equals(tags[i])) {
        // For example, "amKerberos" is found at index 3 and sets the value to 6; text matching no
        // tag falls through to the exception.
        setValue(new java.lang.Integer(values[i]));
        return;
      }
    throw new IllegalArgumentException("bad property value");
  }
}
