/*
 * Maps the stored integers 0 to 5 to six scheme names for a property sheet, and back; getTags
 * gives the drop-down choices.
 */
package elvovo;

import java.beans.PropertyEditorSupport;

public class SoapsAuthSchemePropertyEditor extends PropertyEditorSupport {

  private static String[] tags = {"authBasic","authDigest","authProprietary","authNone","authNtlm","authNegotiate"};
  private static int[] tagValues = {0,1,2,3,4,5};

  public String[] getTags() {
    return tags;
  }

  public String getJavaInitializationString() {
    // Returns the bare number, for example "3" for authNone.
    return getValue().toString();
  }

  public String getAsText() {
    int value = ((Integer)getValue()).intValue();
    for (int i = 0; i < tagValues.length; i++)
      if (value == tagValues[i])
        return tags[i];
    // A value outside 0 to 5 shows as empty text.
    return "";
  }

  public void setAsText(String s) throws IllegalArgumentException {
    for (int i = 0; i < tags.length; i++) {
      if (s.equals(tags[i])) {
        setValue(new Integer(tagValues[i]));
        return;
      }
    }
    // An unknown name leaves the current value unchanged.
    throw new IllegalArgumentException("bad property value"); 
  }
}
