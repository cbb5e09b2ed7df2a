/*
 * Fills the About text by passing the Webuploads class, the requested indexes and the output array
 * to Dispatcher with false; any exception is ignored, leaving the array as it was.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class WebuploadsAboutPropertyEditor extends AboutPropertyEditor {
  public static Class webuploadsClass;

  @Override
  public void readLicenseInfo(int[] indexesToAbout, final String[] about) {
    try {
      Dispatcher.dispatch(51, webuploadsClass != null ? webuploadsClass : (webuploadsClass = class$("elvovo.Webuploads")), indexesToAbout, about, false);
    }
    catch (Exception e) {
    }
  }

  public static Class class$(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
