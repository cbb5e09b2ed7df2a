/*
 * Property editor that converts authScheme integers 0 to 4 to and from tag names through parallel
 * arrays, where index i of tagNames names tagValues[i].
 */
package teltetix;

import java.beans.PropertyEditorSupport;

public class WebdavAuthSchemePropertyEditor
    extends PropertyEditorSupport {
  static private String[] tagNames = {
      "authBasic", "authDigest", "authProprietary", "authNone", "authNtlm"};
  static private int[] tagValues = {0, 1, 2, 3, 4};

  public String[] getTags() {
    return tagNames;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

  public String getAsText() {
    int ec = ( (Integer) getValue()).intValue();
    for (int i = 0; i < tagValues.length; i++) {
      if (ec == tagValues[i]) {
        return tagNames[i];
      }
    }
    // Values outside the table, such as 7, give an empty string rather than an error.
    return "";
  }

  public void setAsText(String ev) throws IllegalArgumentException {
    for (int i = 0; i < tagNames.length; i++) {
      if (ev.equals(tagNames[i])) {
        setValue(new Integer(tagValues[i]));
        return;
      }
    }
    // Matching is exact and case-sensitive.
    throw new IllegalArgumentException("bad property value");
  }
}
