/*
 * Property editor that maps the integer SNMP version property of 1, 2 or 3 to one of three tag
 * strings and back, for a bean tool's choice list.
 */
package pelmelor;

import java.beans.PropertyEditorSupport;

public class SnmpmgrSNMPVersionPropertyEditor extends PropertyEditorSupport{

  /**
   * Parallel to versionValues: the tag at index i names the value at the same index.
   */
  private static String[] versionTags =
      {"snmpverV1",
       "snmpverV2c",
       "snmpverV3"};

  private static int[] versionValues =
      {1,
      2,
      3};

  public String[] getTags(){
    return versionTags;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

  public String getAsText() {
    int inVal = ((Integer)getValue()).intValue();
    for (int i = 0; i < versionValues.length; ++i) {
      if (inVal == versionValues[i]) {
        return versionTags[i];
      }
    }
    // Any value other than 1, 2 or 3 shows as an empty string.
    return "";
  }

  /**
   * Matching is exact and case-sensitive: snmpverV2c sets 2, while snmpverv2c throws.
   */
  public void setAsText(String text) throws IllegalArgumentException {
    for (int i = 0; i < versionTags.length; ++i) {
      if (text.equals(versionTags[i])) {
        setValue(new Integer(versionValues[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
