/*
 * Maps the integer auth scheme property to named tags and back, using two parallel arrays in which
 * a tag and its code share an index.
 */
package teltetix;

import java.beans.PropertyEditorSupport;

  public class RestAuthSchemePropertyEditor extends PropertyEditorSupport {
    private static String[] authSchemeTags = {"authBasic", "authDigest", "authProprietary", "authNone", "authNtlm"};
    private static int[] authSchemeCodes = {0, 1, 2, 3, 4};
    public String[] getTags() {
      return authSchemeTags;
    }
    public String getJavaInitializationString() {
      return getValue().toString();
    }
    public String getAsText() {
      int i;
      // The value must be a non-null Integer; a code with no tag, such as 7, displays as an empty
      // string.
      int value = (Integer) getValue();
      for (i = 0; i < authSchemeCodes.length; i++) {
        if (value == authSchemeCodes[i])
          return authSchemeTags[i];
      }
      return "";
    }
    public void setAsText(String s) throws IllegalArgumentException {
      int i;
      for (i = 0; i < authSchemeTags.length; i++) {
        // Matching is exact and case-sensitive, so "authDigest" becomes 1.
        if (s.equals(authSchemeTags[i])) {
          setValue(new Integer(authSchemeCodes[i]));
          return;
        }
      }
      throw new IllegalArgumentException("bad property value");
    }
  }
