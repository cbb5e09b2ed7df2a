package teltetix;

import java.beans.PropertyEditorSupport;

public class RcpProtocolPropertyEditor extends PropertyEditorSupport {
  static private String[] tagNames = { "protRexec", "protRshell" };
  /**
   * Parallel to tagNames: index i of one pairs with index i of the other.
   */
  static private int[] tagValues = { 0, 1 };

  public String[] getTags() {
    return tagNames;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

   public String getAsText() {
    int i;
    int v = ((Integer) getValue()).intValue();
    for (i = 0; i < RcpProtocolPropertyEditor.tagValues.length; i++) {
      if (v == RcpProtocolPropertyEditor.tagValues[i]) {
        return RcpProtocolPropertyEditor.tagNames[i];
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
    for (i = 0; i < RcpProtocolPropertyEditor.tagNames.length; i++) {
      if (s.equals(RcpProtocolPropertyEditor.tagNames[i])) {
        Integer val = new Integer(RcpProtocolPropertyEditor.tagValues[i]);
        setValue(val);
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
