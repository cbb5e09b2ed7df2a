/*
 * Maps the integer auth scheme values to their names for a bean property editor and back, pairing
 * tag i with value i across two parallel arrays.
 */
package teltetix;

import java.beans.PropertyEditorSupport;

public class HttpAuthSchemePropertyEditor extends PropertyEditorSupport
{

  private static String authTags[] = {
     "authBasic",
     "authDigest",
     "authProprietary",
     "authNone",
     "authNtlm"
  };

  private static int authValues[] = {
     0,
     1,
     2,
     3,
     4
  };

  public String[] getTags() {
    return authTags;
  }

  public String getJavaInitializationString() {
    // Emits the bare number as Java source, e.g. "1" for authDigest.
    return getValue().toString();
  }

  public String getAsText() {
    int val = ((Integer)getValue()).intValue();

    for (int i = 0; i < authValues.length; i++) {
      if (val == authValues[i]) {
        return authTags[i];
      }
    }

    // Values outside 0 to 4 show as an empty string.
    return "";
  }

  public void setAsText(String s) throws IllegalArgumentException {
    for (int i = 0; i < authTags.length; i++){
      if (s.equals(authTags[i])) {
        setValue(new Integer(authValues[i]));
        return;
      }
    }

    // Names must match exactly, case included, so "authntlm" is rejected.
    throw new IllegalArgumentException("bad property value");
  }
}
