/*
 * Lets bean tools show the AuthMechanism int as one of four names. tags and values are parallel
 * arrays, matched by index in both directions.
 */
package elvovo;



public class FilemailersAuthMechanismPropertyEditor extends java.beans.PropertyEditorSupport {

  private static String[] tags = {"amUserPassword","amCRAMMD5","amNTLM","amKerberos"};
  private static int[] values = {0,1,2,6};

  public String[] getTags() {
    return tags;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

  public String getAsText() {
    int value = ((Integer) getValue()).intValue();
    for (int i=0; i<values.length; i++)
      if (value == values[i]) return tags[i];
    // An int other than 0, 1, 2 or 6 displays as an empty string.
    return "";
  }

  public void setAsText(String tag) throws IllegalArgumentException {
    for (int i=0; i<tags.length; i++) {
      if (tag.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      }
    }
    // Names match case-sensitively: "amNTLM" sets 2, while "amntlm" throws.
    throw new IllegalArgumentException("bad property value");
  }
}
