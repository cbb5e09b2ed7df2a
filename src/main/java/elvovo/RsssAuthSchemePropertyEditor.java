/*
 * Maps the integer authScheme value to and from six fixed tag names for bean tools. tagNames and
 * tagValues are parallel arrays, so entry i of one always pairs with entry i of the other.
 */
package elvovo;

import java.beans.PropertyEditorSupport;

public class RsssAuthSchemePropertyEditor extends PropertyEditorSupport {

  static private String[] tagNames = new String[] {
    "authBasic", "authDigest", "authProprietary", "authNone", "authNtlm", "authNegotiate"
  };

  static private int[] tagValues = new int[] {
    0, 1, 2, 3, 4, 5
  };

  public RsssAuthSchemePropertyEditor() {
  }

  public String[] getTags() {
    return tagNames;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

  /**
   * Linear search over tagValues; for example 3 gives "authNone", and an unmatched value such as 9
   * gives an empty string.
   */
  public String getAsText() {
    int value = ((Integer)getValue()).intValue();
    String result = "";

    for (int i = 0; i < tagValues.length; i++) {
      if (value == tagValues[i]) {
        result = tagNames[i];
        break;
      }
    }

    return result;
  }

  /**
   * The match is case-sensitive: "authNtlm" stores 4, and any other text throws.
   */
  public void setAsText(String text) throws IllegalArgumentException {
    boolean found = false;

    for (int i = 0; i < tagNames.length; i++) {
      if (text.equals(tagNames[i])) {
        setValue(new Integer(tagValues[i]));
        found = true;
        break;
      }
    }

    if (!found)
      throw new IllegalArgumentException("bad property value");
  }

}
