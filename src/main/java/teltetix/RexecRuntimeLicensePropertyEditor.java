/*
 * Property editor for RuntimeLicense that reloads the value from LicenseChecker each time its text
 * is requested, then formats it through ValueEditor.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class RexecRuntimeLicensePropertyEditor extends ValueEditor {
 
 public static Class rexecClass;
  
  public String getAsText() {
    try {      
      // On any exception setValue is skipped and the earlier value stays; the int array is never
      // read afterwards.
      setValue(LicenseChecker.fetchLicense(22, rexecClass == null ? (rexecClass = classForName("teltetix.Rexec")) : rexecClass, new int[1]));
    }
    catch (Exception e) {}
    return super.getAsText();
  }
   public static Class classForName(String s) {
     try {
       return Class.forName(s);
     } catch( ClassNotFoundException ex ) {
       throw new NoClassDefFoundError( ex.getMessage() );
     }
   }
    
}
