/*
 * Fills registration details for the About property editor of Netcode. fetchRegistration resolves
 * the Netcode class once, then asks LicenseChecker to fill the caller's keys and values arrays,
 * using the same constant 14 as Netcode's license calls.
 */
package teltetix;

import MiteRex.LicenseChecker;
public class NetcodeAboutPropertyEditor extends AboutPropertyEditor
{

   public NetcodeAboutPropertyEditor()
   {
   }

   public void fetchRegistration(int[] keys, String[] values)
   {
      try 
      {
         Class c = (netcodeClass != null) ? netcodeClass : (netcodeClass = teltetix.NetcodeAboutPropertyEditor.loadClass("teltetix.Netcode"));
         // Exceptions are ignored, so a failed lookup simply returns.
         LicenseChecker.fillAboutValues(14, c, keys, values, false);
      }
      catch(Exception ex)
      {

      }
   }

   public static Class netcodeClass;



   public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
