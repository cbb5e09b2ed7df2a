/*
 * Property editor for the Nntp RuntimeLicense property: each getAsText call refreshes the held
 * value through LicenseChecker and then returns the inherited text form.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class NntpRuntimeLicensePropertyEditor extends ValueEditor {
public static Class nntpClass;

public String getAsText() {
  try {
    // Fill the editor with the runtime license computed for the Nntp component
    setValue(LicenseChecker.fetchLicense(25, (nntpClass!= null)? nntpClass : (nntpClass = classForName("teltetix.Nntp")), new int[] { 0 }));
  } catch (Exception e) {}
  // If fetching throws, the exception is swallowed and the text of the previously held value is
  // returned.
  return super.getAsText();
}

public static Class classForName(String className) {
  try {
    return Class.forName(className);
  } catch (ClassNotFoundException x) {
    throw new NoClassDefFoundError(x.getMessage());
  }
}

}
