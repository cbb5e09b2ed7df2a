/*
 * Supplies the text for the RuntimeLicense property. Each getAsText call fetches a value from
 * LicenseChecker for the lazily loaded Imap class, stores it with setValue, and returns the
 * inherited text.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class ImapRuntimeLicensePropertyEditor extends ValueEditor {

   public static Class imapClass;

   public String getAsText() {
      try {

         setValue(LicenseChecker.fetchLicense(31,
             imapClass != null ? imapClass : (imapClass = classForName("teltetix.Imap")),
             new int[1]));

      } catch (Exception e) {
      }
      // If the fetch throws, the exception is dropped and the value held before is shown.
      return super.getAsText();
   }

   public static Class classForName(String clsName) {
      try {
         return Class.forName(clsName);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
