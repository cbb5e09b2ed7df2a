/*
 * Property editor for Atom's auth scheme. It maps the tag names shown in a property sheet to the
 * ints 0 to 4, matching Atom's auth* constants by position in the parallel tags and values arrays.
 */
package teltetix;

import java.beans.PropertyEditorSupport;

public class AtomAuthSchemePropertyEditor extends PropertyEditorSupport {

  private static String[] tags = {
    "authBasic","authDigest","authProprietary","authNone","authNtlm",
  };

  private static int[] values = {
    0, 1, 2, 3, 4,
  };

  public String[] getTags() {
    return tags;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

  /**
   * A value not in the table, such as 7, gives an empty string rather than an exception.
   */
  public String getAsText() {
    int v = ((Integer) getValue()).intValue();
    for (int i = 0; i < values.length; ++i)
      if (v == values[i])
        return tags[i];
    return "";
  }

  public void setAsText(String s) throws IllegalArgumentException {
    for (int i = 0; i < tags.length; ++i)
      if (s.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      }
    throw new IllegalArgumentException("bad property value");
  }

}
