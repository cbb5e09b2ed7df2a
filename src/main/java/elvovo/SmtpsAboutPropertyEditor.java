/*
 * Fills in license details for the Smtps about property by having Dispatcher.applyAboutProperties
 * write into arrays the caller supplies, using the same code 23 and Smtps class as the component's
 * own license checks.
 */
package elvovo;

import EvnoTo.Dispatcher;

/**
 * A property editor class for the about property.
 */
public class SmtpsAboutPropertyEditor extends AboutPropertyEditor {

  public static Class smtpsClass;

  public void readLicenseInfo(int[] values, String[] labels) {
    try {
      // Exceptions are swallowed, leaving values and labels as passed in; the Class is cached in
      // this editor's own static field, separate from Smtps.smtpsClass.
      Dispatcher.applyAboutProperties(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, values, labels, false);
    } catch (Exception e) {}
  }
  public static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
