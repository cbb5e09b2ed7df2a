/*
 * Converts the authentication-scheme int to one of five names for a bean property editor and back;
 * tags and values are parallel arrays matched by index, so both must keep the same order.
 */
package teltetix;

import java.beans.PropertyEditorSupport;

public class WebformAuthSchemePropertyEditor extends PropertyEditorSupport {
  private static String[] tags = {
    "authBasic"
  ,  "authDigest"
  ,  "authProprietary"
  ,  "authNone"
  ,  "authNtlm"
  };
  private static int[] values = {
    0
  ,  1
  ,  2
  ,  3
  ,  4
  };

  public String [] getTags() {
    return tags;
  }
  public String getJavaInitializationString() {
    return getValue().toString();
  }

  public String getAsText() {
    int v = ((Integer) getValue()).intValue();
    for (int i = 0; i < values.length; i++) {
      // A value with no match, such as 7, yields an empty string.
      if (v == values[i]) return tags[i];
    }
    return "";
  }

  public void setAsText(String text) throws IllegalArgumentException {
    for (int i = 0; i < tags.length; i++) {
      if (text.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
