/*
 * Translates the integer authentication protocol property, 1 or 2, into the tag names a builder
 * tool shows, and back again, using parallel arrays.
 */
package pelmelor;

import java.beans.PropertyEditorSupport;

public class SnmpmgrAuthenticationProtocolPropertyEditor extends PropertyEditorSupport {

  private static String[] tags = {"authpHMACMD596", "authpHMACSHA96"};
  private static int[] tagValues = {1, 2};
    
    
  public String[] getTags() {
    return tags;
  }


  public String getJavaInitializationString() {
    return getValue().toString();
  }


  /**
   * Any other value, such as 0, is shown as an empty string, and a null value throws at
   * intValue().
   */
  public String getAsText() {
    int val = ((Integer) getValue()).intValue();
    
    for (int i = 0; i < tagValues.length; ++i) {
      if (val == tagValues[i]) {
        return tags[i];
      }
    }
    return "";
  }


  /**
   * Only the exact strings in tags are accepted; anything else throws IllegalArgumentException.
   */
  public void setAsText(String text) throws IllegalArgumentException {
    for (int i = 0; i < tags.length; ++i) {
      if (text.equals(tags[i])) {
        setValue(new Integer(tagValues[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }

}
