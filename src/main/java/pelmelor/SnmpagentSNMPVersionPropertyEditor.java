/*
 * Maps the integer SNMP version property to the names in tags and back through the parallel
 * tagValues array, giving builder tools a fixed list of choices.
 */
package pelmelor;

import java.beans.PropertyEditorSupport;

public class SnmpagentSNMPVersionPropertyEditor extends PropertyEditorSupport {

  private static String[] tags = {"snmpverV1", "snmpverV2c", "snmpverV3"};
  private static int[] tagValues = {1, 2, 3};
    
    
  public String[] getTags() {
    return tags;
  }


  /**
   * For a value of 3 this returns "3", the literal a builder writes into generated code.
   */
  public String getJavaInitializationString() {
    return getValue().toString();
  }


  /**
   * A value of 2 yields "snmpverV2c", and any value outside 1 to 3 gives an empty string; a null
   * value throws NullPointerException at intValue().
   */
  public String getAsText() {
    int val = ((Integer) getValue()).intValue();
    
    for (int i = 0; i < tagValues.length; ++i) {
      if (val == tagValues[i]) {
        return tags[i];
      }
    }
    return "";
  }


  /**
   * Matching is exact and case-sensitive, and unknown text throws without changing the value.
   */
  public void setAsText(String text) throws IllegalArgumentException {
    for (int i = 0; i < tags.length; ++i) {
      if (text.equals(tags[i])) {
        setValue(new Integer(tagValues[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }

}
