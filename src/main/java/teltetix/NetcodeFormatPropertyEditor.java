/*
 * Lets a property sheet show the integer format as a drop-down of tag names, converting through
 * two arrays paired by index.
 */
package teltetix;

import java.beans.PropertyEditorSupport;

public class NetcodeFormatPropertyEditor extends PropertyEditorSupport {
static private String[] tagNames = { "fmtUUEncode", "fmtBase64", "fmtQP", "fmtURL", "fmtJIS", "fmtYEncode", "fmtMD5Hash", "fmtSHA1Hash", "fmtHex", "fmtHTML", "fmtHMAC", "fmtUTF8", };
/**
 * Must stay the same length as tagNames.
 */
static private int[] tagValues = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, };

public String[] getTags() { return tagNames; }
public String getJavaInitializationString() { return getValue().toString(); }

public String getAsText() {
  int val = ((Integer)getValue()).intValue();
  // For example, value 5 yields "fmtYEncode"; a value not in the table yields an empty string.
  for (int i = 0; i < tagValues.length; i++) if (val == tagValues[i]) return tagNames[i];
  return "";
}

public void setAsText(String text) throws IllegalArgumentException {
  // Matching is exact and case-sensitive.
  for (int i = 0; i < tagNames.length; i++) if (text.equals(tagNames[i])) {
    setValue(new Integer(tagValues[i])); return;
  }
  throw new IllegalArgumentException("bad property value");
}

}
