package teltetix;

import java.beans.PropertyEditorSupport;

public class FilemailerPriorityPropertyEditor extends PropertyEditorSupport {
  static private String[] tagNames = { "epUnspecified", "epNormal", "epUrgent", "epNonUrgent" };
  /**
   * Parallel to tagNames: index i of one pairs with index i of the other.
   */
  static private int[] tagValues = { 0, 1, 2, 3 };

  public String[] getTags() {
    return tagNames;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

   public String getAsText() {
    int i;
    int v = ((Integer) getValue()).intValue();
    for (i = 0; i < FilemailerPriorityPropertyEditor.tagValues.length; i++) {
      if (v == FilemailerPriorityPropertyEditor.tagValues[i]) {
        return FilemailerPriorityPropertyEditor.tagNames[i];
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
    for (i = 0; i < FilemailerPriorityPropertyEditor.tagNames.length; i++) {
      if (s.equals(FilemailerPriorityPropertyEditor.tagNames[i])) {
        Integer val = new Integer(FilemailerPriorityPropertyEditor.tagValues[i]);
        setValue(val);
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
