package elvovo;

import EvnoTo.Dispatcher;

public class IpdaemonsAboutPropertyEditor extends AboutPropertyEditor {

    /* Supplies the license information of Ipdaemons to the base editor */
 
    public static Class ipdaemonsClass;
    /**
     * Fills locations and aids with the license information for Ipdaemons. Any exception is
     * swallowed, leaving the arrays as the caller passed them.
     */
    public void readLicenseInfo(int[] locations, String[] aids){
      try{
        Dispatcher.collectLicenseInfo(12,ipdaemonsClass==null?ipdaemonsClass=loadClass("elvovo.Ipdaemons"):ipdaemonsClass, locations, aids, false);
      }
      catch (Exception e){}
    }

    /* boiler plate for loading classes at runtime */

    public static Class loadClass(String name) {
      try {
        return Class.forName(name);
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError (e.getMessage());
      }
    }

}
