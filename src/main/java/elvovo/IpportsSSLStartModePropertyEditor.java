package elvovo;

import java.beans.PropertyEditorSupport;

public class IpportsSSLStartModePropertyEditor extends PropertyEditorSupport {
  /**
   * Parallel to values: tags[i] names values[i], so both arrays must keep the same length and
   * order.
   */
  private static String tags[] = {
    "sslAutomatic",
    "sslImplicit",
    "sslExplicit",
    "sslNone"
  };
  private static int values[] = {
    0, 1, 2, 3
  };

  public String[] getTags() {
    return tags;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

  public String getAsText() {
    // The value must be an Integer; a null value throws NullPointerException.
    int tmp = ((Integer)getValue()).intValue();
    for (int i = 0; i < values.length; i++) {
      if (tmp == values[i]) {
        return tags[i];
      }
    }
    // An unmatched value shows as empty text instead of failing.
    return "";
  }

  public void setAsText(String text) throws IllegalArgumentException {
    for (int i = 0; i < tags.length; i++) {
      if (text.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
