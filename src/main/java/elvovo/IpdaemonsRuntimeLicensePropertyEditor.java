/*
 * Shows the Ipdaemons runtime license in a property editor: each text request reads the license
 * through Dispatcher, stores it as the editor value, then lets the base class format it; any
 * failure keeps the earlier value.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.ValueEditor;

public class IpdaemonsRuntimeLicensePropertyEditor extends ValueEditor {
      public static Class ipdaemonsClass;
      public String getAsText(){
        try{
          setValue(Dispatcher.readRuntimeLicense(12,ipdaemonsClass==null?ipdaemonsClass=loadClass("elvovo.Ipdaemons"):ipdaemonsClass, new int[1]));
        }
        catch (Exception e){}
        return super.getAsText();
      }
      public static Class loadClass(String name) {
         try {
            return Class.forName(name);
         } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage());
         }
      }
}
