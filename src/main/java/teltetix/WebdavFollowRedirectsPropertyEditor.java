package teltetix;

import java.beans.PropertyEditorSupport;

public class WebdavFollowRedirectsPropertyEditor extends PropertyEditorSupport {
  static private String[] tagNames = { "frNever", "frAlways", "frSameScheme" };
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
    for (i = 0; i < WebdavFollowRedirectsPropertyEditor.tagValues.length; i++) {
      if (v == WebdavFollowRedirectsPropertyEditor.tagValues[i]) {
        return WebdavFollowRedirectsPropertyEditor.tagNames[i];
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
    for (i = 0; i < WebdavFollowRedirectsPropertyEditor.tagNames.length; i++) {
      if (s.equals(WebdavFollowRedirectsPropertyEditor.tagNames[i])) {
        Integer val = new Integer(WebdavFollowRedirectsPropertyEditor.tagValues[i]);
        setValue(val);
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
