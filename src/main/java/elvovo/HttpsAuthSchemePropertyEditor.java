/*
 * Property editor that lets bean tools show an integer authentication scheme as one of six named
 * tags. authSchemeTags and authSchemeValues are parallel arrays, so the tag at index i stands for
 * the value at index i. getAsText and setAsText both walk the two arrays in step to convert
 * between the number and its tag.
 */
package elvovo;

public class HttpsAuthSchemePropertyEditor
  extends java.beans.PropertyEditorSupport {

  private static String[] authSchemeTags = {
    "authBasic", "authDigest", "authProprietary", "authNone", "authNtlm", "authNegotiate"
  };

  private static int[] authSchemeValues = {
    0, 1, 2, 3, 4, 5
  };

  public String[] getTags() {
    return authSchemeTags;
  }

  /**
   * Emits the raw number rather than the tag name, for example "1" for authDigest.
   */
  public String getJavaInitializationString() {
    return getValue().toString();
  }

  /**
   * Linear search by value. For example, 4 gives "authNtlm", while an integer missing from the
   * table, such as 9, gives an empty string. A null or non-Integer value fails on the cast or the
   * unboxing.
   */
  public String getAsText() {
    int cv = ((Integer) getValue()).intValue();
    int i = 0;
    while (i < authSchemeValues.length) {
      if (cv == authSchemeValues[i])
        return authSchemeTags[i];
      i++;
    }
    return "";
  }

  /**
   * Exact, case-sensitive match: "authNtlm" stores Integer 4, while "AuthNtlm" or any unknown tag
   * throws IllegalArgumentException. A null argument throws NullPointerException from equals.
   */
  public void setAsText(String value) throws IllegalArgumentException {
    int i = 0;
    while (i < authSchemeTags.length) {
      if (value.equals(authSchemeTags[i])) {
        setValue(new Integer(authSchemeValues[i]));
        return;
      }
      i++;
    }
    throw new IllegalArgumentException("bad property value");
  }

}
