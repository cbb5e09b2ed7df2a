package teltetix;

import java.beans.PropertyEditorSupport;

public class SmppSMPPVersionPropertyEditor extends PropertyEditorSupport {
  static private String[] tagNames = { "smppVersion50", "smppVersion34", "smppVersion33" };
  /**
   * Parallel to tagNames: index i of one pairs with index i of the other.
   */
  static private int[] tagValues = { 0, 1, 2 };

  public String[] getTags() {
    return tagNames;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

   public String getAsText() {
    int i;
    int v = ((Integer) getValue()).intValue();
    for (i = 0; i < SmppSMPPVersionPropertyEditor.tagValues.length; i++) {
      if (v == SmppSMPPVersionPropertyEditor.tagValues[i]) {
        return SmppSMPPVersionPropertyEditor.tagNames[i];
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
    for (i = 0; i < SmppSMPPVersionPropertyEditor.tagNames.length; i++) {
      if (s.equals(SmppSMPPVersionPropertyEditor.tagNames[i])) {
        Integer val = new Integer(SmppSMPPVersionPropertyEditor.tagValues[i]);
        setValue(val);
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
