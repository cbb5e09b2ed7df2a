package teltetix;

import java.beans.PropertyEditorSupport;

public class XmppMessageTypePropertyEditor extends PropertyEditorSupport {
  static private String[] tagNames = { "mtNormal", "mtChat", "mtGroupChat", "mtHeadline", "mtError" };
  /**
   * Parallel to tagNames: index i of one pairs with index i of the other.
   */
  static private int[] tagValues = { 0, 1, 2, 3, 4 };

  public String[] getTags() {
    return tagNames;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

   public String getAsText() {
    int i;
    int v = ((Integer) getValue()).intValue();
    for (i = 0; i < XmppMessageTypePropertyEditor.tagValues.length; i++) {
      if (v == XmppMessageTypePropertyEditor.tagValues[i]) {
        return XmppMessageTypePropertyEditor.tagNames[i];
      }
    }
    // Values outside the table show as an empty string.
    return "";
  }

   /**
    * Needs an exact, case-sensitive match with a tag name; other text throws, and null input
    * throws NullPointerException.
    */
   public void setAsText(String s) throws IllegalArgumentException {
    int i;
    for (i = 0; i < XmppMessageTypePropertyEditor.tagNames.length; i++) {
      if (s.equals(XmppMessageTypePropertyEditor.tagNames[i])) {
        Integer val = new Integer(XmppMessageTypePropertyEditor.tagValues[i]);
        setValue(val);
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
