package teltetix;

import java.beans.PropertyEditorSupport;

public class XmppPresencePropertyEditor extends PropertyEditorSupport {
  static private String[] tagNames = { "pcOffline", "pcChat", "pcAway", "pcXA", "pcDND" };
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
    for (i = 0; i < XmppPresencePropertyEditor.tagValues.length; i++) {
      if (v == XmppPresencePropertyEditor.tagValues[i]) {
        return XmppPresencePropertyEditor.tagNames[i];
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
    for (i = 0; i < XmppPresencePropertyEditor.tagNames.length; i++) {
      if (s.equals(XmppPresencePropertyEditor.tagNames[i])) {
        Integer val = new Integer(XmppPresencePropertyEditor.tagValues[i]);
        setValue(val);
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
