/*
 * Property editor that converts the node access integer to and from seven tag names, offering them
 * as a fixed list of choices.
 */
package pelmelor;

import java.beans.PropertyEditorSupport;

public class MibbrowserNodeAccessPropertyEditor extends PropertyEditorSupport {
  private static String [] accessTags = {"accUnknown", "accNoAccess", "accReadOnly", "accReadCreate", "accReadWrite", "accWriteOnly", "accForNotify"};
  /**
   * Parallel to accessTags: index i pairs tag i with value i, so both arrays must keep the same
   * length and order.
   */
  private static int [] accessValues = {0, 1, 2, 3, 4, 5, 6};

  public String [] getTags() { return accessTags; }

  public String getJavaInitializationString() { return getValue().toString(); }

  public String getAsText() {
    // A value that is not an Integer fails here with ClassCastException, and a null value fails
    // with NullPointerException.
    int _j = ((Integer)getValue()).intValue();
    for (int _i = 0; _i < accessValues.length; ++_i)
      if (_j == accessValues[_i])
        return accessTags[_i];

    // A code outside the table, for example 7, displays as empty text instead of failing.
    return "";
  }

  public void setAsText(String _text) throws IllegalArgumentException {
    for (int _i = 0; _i < accessTags.length; ++_i)
      if (_text.equals(accessTags[_i])) {
        setValue(new Integer(accessValues[_i]));
        return;
      }
    // Matching is exact and case-sensitive, so "accreadonly" is rejected. The current value is
    // left unchanged because setValue was never called.
    throw new IllegalArgumentException("bad property value");
  }

}
