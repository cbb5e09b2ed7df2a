/*
 * Lets a bean builder edit authScheme as a named choice: getAsText maps the int to its tag and
 * setAsText maps a tag back. The tags and values line up by index with Webuploads.authBasic
 * through authNegotiate (0 to 5).
 */
package elvovo;

import java.beans.PropertyEditorSupport;

public class WebuploadsAuthSchemePropertyEditor extends PropertyEditorSupport {
  private static String[] tags = new String[] { "authBasic", "authDigest", "authProprietary", "authNone", "authNtlm", "authNegotiate"};

  private static int[] values = new int[] { 0, 1, 2, 3, 4, 5};

  public String[] getTags() {
    return tags;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

  public String getAsText() {
    int v = ((Integer) getValue()).intValue();
    for (int i = 0; i < values.length; i++) {
      if (v == values[i]) {
        return tags[i];
      } 
    } 
    // An int outside 0 to 5 is shown as an empty string.
    return "";
  }

  public void setAsText(String s) throws IllegalArgumentException {
    for (int i = 0; i < tags.length; i++) {
      if (s.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      } 
    } 
    // Matching is exact and case-sensitive, so "authntlm" is rejected.
    throw new IllegalArgumentException("bad property value");
  }
}
