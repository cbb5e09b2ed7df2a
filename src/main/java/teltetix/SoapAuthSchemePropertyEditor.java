/*
 * Maps Soap auth scheme int codes to and from their constant names for bean property sheets:
 * getTags offers the names, getAsText turns the current Integer into its name, and setAsText turns
 * a name back into an Integer.
 */
package teltetix;

import java.beans.PropertyEditorSupport;

/**
 *  Property editor for the authScheme of the Soap
 *  component.
 **/
public class SoapAuthSchemePropertyEditor extends PropertyEditorSupport {

  /**
   * The two arrays are parallel: the tag at index i names the value at index i.
   */
  private static String[] authSchemeTags = {"authBasic", "authDigest", "authProprietary", "authNone", "authNtlm"};
  private static int[] authSchemeValues = {0, 1, 2, 3, 4};
  
  public String[] getTags() {
    return authSchemeTags;
  }

  public String getJavaInitializationString() {
    // Produces the bare integer, for example "1" for authDigest.
    return getValue().toString();
  }

  public String getAsText() {
    int c = ((Integer)getValue()).intValue();
    for (int i = 0; i < authSchemeValues.length; i++)
      if (c == authSchemeValues[i])
        return (authSchemeTags[i]);
    // A code outside 0 to 4 shows as an empty string.
    return "";
  }

  public void setAsText(String s) throws IllegalArgumentException {
    for (int i = 0; i < authSchemeTags.length; i++)
      if (s.equals(authSchemeTags[i])) {
        // Matching is exact and case-sensitive.
        setValue(new Integer(authSchemeValues[i]));
        return;
      }
    throw new IllegalArgumentException("bad property value");
  }

}
