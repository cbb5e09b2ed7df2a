package pelmelor;

/**
 * An "about" PropertyEditor for the Mibbrowser class. 
 * 
 * This class implements a custom "about" PropertyEditor for the Mibbrowser
 * class, showing component and license information.
 */
public class MibbrowserAboutPropertyEditor 
  extends AboutPropertyEditor {


        /**
         * Resolved lazily through class$ and shared by all editors.
         */
        public static java.lang.Class mibbrowserClass;

  public void readRegistration(int[] result, String[] data) {
    try {
      // Uses the same code 85 and class as Mibbrowser. Exceptions are swallowed, so callers read
      // whatever result and data hold afterwards.
      EvdeRia.LicenseManager.getLicenseInfoDetailed(85, 
        mibbrowserClass == null ? mibbrowserClass = class$("pelmelor.Mibbrowser") : mibbrowserClass, result, data, false);
    }
    catch (Exception e) {
    }
  }

        public static  java.lang.Class class$(String className) {
                try {
                        return java.lang.Class.forName(className);
                }
                catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
        }

}  // MibbrowserAboutPropertyEditor
