/*
 * Fills the About editor's registration values by asking LicenseChecker, with the code 22 that
 * Rexec also uses, to populate the given tag and value arrays.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class RexecAboutPropertyEditor extends AboutPropertyEditor {
 
 public static Class rexecClass;

 public void fetchRegistration(int[] tags, String[] values) {
    try {
      // Exceptions are swallowed here, but the NoClassDefFoundError from classForName is an Error
      // and passes through.
      LicenseChecker.fillAboutValues(22, rexecClass == null ? (rexecClass = classForName("teltetix.Rexec")) : rexecClass, tags, values, false);
    } catch (Exception e) {}
 }

   public static Class classForName(String s) {
     try {
       return Class.forName(s);
     } catch( ClassNotFoundException ex ) {
       throw new NoClassDefFoundError( ex.getMessage() );
     }
   }
    

}
