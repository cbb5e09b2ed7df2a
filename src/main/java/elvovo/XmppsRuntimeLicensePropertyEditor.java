/*
 * Shows, as its text, whatever Dispatcher.dispatch returns for 70, the Xmpps class and a
 * one-element int array.
 */
package elvovo;

import EvnoTo.ValueEditor;
import EvnoTo.Dispatcher;

/**
 * Custom property editor for the RuntimeLicense property.
 */
public class XmppsRuntimeLicensePropertyEditor extends ValueEditor {
  public static Class xmppsClass;

  public String getAsText() {
    try {
      setValue(Dispatcher.dispatch(70,(xmppsClass == null ? (xmppsClass = class$("elvovo.Xmpps")): xmppsClass), new int[1]));
    }
    catch (Exception e) {}
    // Any dispatch failure is ignored, leaving the earlier value to be shown.
    return super.getAsText();
  }

  public static Class class$(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
