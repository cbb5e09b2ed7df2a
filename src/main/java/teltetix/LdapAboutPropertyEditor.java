/*
 * Supplies about-box registration details for the Ldap component: fetchRegistration asks
 * LicenseChecker to fill the caller's arrays, loading and caching the Ldap class in ldapClass on
 * first use and ignoring any Exception, which leaves the arrays as passed.
 */
package teltetix;

import MiteRex.LicenseChecker;
public class LdapAboutPropertyEditor extends teltetix.AboutPropertyEditor {

	public void fetchRegistration(int[] validated_keys, String[] error_descriptions) {
		try {
			LicenseChecker.fillAboutValues(33, ldapClass == null ? ldapClass = classForName("teltetix.Ldap") : ldapClass, validated_keys, error_descriptions, false); //$NON-NLS-1$
		} catch (Exception e) {
			//ignore
		}
	}

	public static Class ldapClass;

    /* Loads a class by name, rethrowing a missing class as NoClassDefFoundError. */
    public static java.lang.Class classForName(String className) {
        try {
            return java.lang.Class.forName(className);
        } catch(java.lang.ClassNotFoundException cnfe){
            throw new java.lang.NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
