package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class LdapRuntimeLicensePropertyEditor extends ValueEditor {

  /**
   * The value is reloaded from LicenseChecker on every read. Any failure is ignored and the
   * previously held value is shown.
   */
  public String getAsText() {
    try {
      setValue(LicenseChecker.fetchLicense(33, ldapClass == null ? (ldapClass = classForName("teltetix.Ldap")) : ldapClass, new int[1]));

    } catch ( Exception e ) { }
    return super.getAsText();
  }

  private static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  private static Class ldapClass;

}
