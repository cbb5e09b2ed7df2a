package teltetix;

import MiteRex.LicenseChecker;

public class AtomAboutPropertyEditor extends AboutPropertyEditor{
	/**
	 * Hands codes and values to LicenseChecker.check. Any exception is swallowed, so a failed check
	 * leaves the editor unchanged.
	 */
	public void fetchRegistration(int[] codes, String[] values){
		try{
			LicenseChecker.fillAboutValues(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, codes, values, false);
		}catch (Exception e){
		}
	}

  public static Class atomClass;

  public static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
