/*
 * Lets bean tools show and edit the auth scheme as one of six names; tags and values are parallel
 * arrays, so index i pairs a name with the Webforms constant of the same number.
 */
package elvovo;

import java.beans.PropertyEditorSupport;

public class WebformsAuthSchemePropertyEditor extends PropertyEditorSupport {
  private static String[] tags = {"authBasic", "authDigest", "authProprietary", "authNone", "authNtlm", "authNegotiate"};
  private static int[] values = {0, 1, 2, 3, 4, 5};

  public String[] getTags() {
    return tags;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

  public String getAsText() {
    int val = ((Integer) getValue()).intValue();
    for (int i = 0; i < values.length; i++) {
      if (val == values[i]) {
        return tags[i];
      }
    }
    // An integer outside 0 to 5 shows as an empty string.
    return "";
  }

  public void setAsText(String str) throws IllegalArgumentException {
    for (int i = 0; i < tags.length; i++) {
      // Matching is exact and case-sensitive; a null argument throws NullPointerException here.
      if (str.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
