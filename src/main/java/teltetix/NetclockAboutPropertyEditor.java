/*
 * Fills registration details for the About property editor of Netclock. fetchRegistration resolves
 * the Netclock class once, then asks LicenseChecker to fill the caller's keys and values arrays,
 * using the same constant 43 as Netclock's license calls.
 */
package teltetix;

import MiteRex.LicenseChecker;
public class NetclockAboutPropertyEditor extends AboutPropertyEditor
{

   public NetclockAboutPropertyEditor()
   {
   }

   public void fetchRegistration(int[] keys, String[] values)
   {
      try 
      {
         Class c = (netclockClass != null) ? netclockClass : (netclockClass = teltetix.NetclockAboutPropertyEditor.loadClass("teltetix.Netclock"));
         // Exceptions are ignored, so a failed lookup simply returns.
         LicenseChecker.fillAboutValues(43, c, keys, values, false);
      }
      catch(Exception ex)
      {

      }
   }

   public static Class netclockClass;



   public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
