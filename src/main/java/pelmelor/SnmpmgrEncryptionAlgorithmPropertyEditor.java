/*
 * Property editor that maps an integer property of 1, 2 or 3 to one of three tag strings and back,
 * so a bean tool can offer a fixed choice list instead of raw numbers.
 */
package pelmelor;

import java.beans.PropertyEditorSupport;

public class SnmpmgrEncryptionAlgorithmPropertyEditor extends PropertyEditorSupport{

  /**
   * Parallel to encryptionValues: the tag at index i names the value at the same index.
   */
  private static String[] encryptionTags =
      {"encraDES",
       "encraAES",
       "encra3DES"};

  private static int[] encryptionValues =
      {1,
      2,
      3};

  public String[] getTags(){
    return encryptionTags;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

  public String getAsText() {
    int inVal = ((Integer)getValue()).intValue();
    for (int i = 0; i < encryptionValues.length; ++i) {
      if (inVal == encryptionValues[i]) {
        return encryptionTags[i];
      }
    }
    // Any value other than 1, 2 or 3 shows as an empty string.
    return "";
  }

  public void setAsText(String text) throws IllegalArgumentException {
    for (int i = 0; i < encryptionTags.length; ++i) {
      if (text.equals(encryptionTags[i])) {
        setValue(new Integer(encryptionValues[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
