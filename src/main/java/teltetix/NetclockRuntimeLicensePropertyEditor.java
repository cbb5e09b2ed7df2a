/*
 * Shows Netclock's runtime license in a property sheet. getAsText replaces the edited value with
 * the license fetched for Netclock, then lets the ValueEditor superclass produce the text.
 */
package teltetix;

import MiteRex.LicenseChecker;
public class NetclockRuntimeLicensePropertyEditor extends MiteRex.ValueEditor
{
   public String getAsText()
   {
      try
      {
         int[] keys = new int[1];
         Class c = (netclockClass != null) ? netclockClass : (netclockClass = teltetix.NetclockRuntimeLicensePropertyEditor.loadClass("teltetix.Netclock"));
         // If fetching throws an Exception, the previous value stays and is the one shown.
         setValue(LicenseChecker.fetchLicense(43, c, keys));
      }
      catch(Exception ex)
      {

      }
      return super.getAsText();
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
