/*
 * Editor for the RuntimeLicense property that refreshes its value from LicenseManager each time
 * text is requested, then lets the base class render it.
 */
package pelmelor;

import EvdeRia.LicensePropertyEditorBase;
import EvdeRia.LicenseManager;

public class MibbrowserRuntimeLicensePropertyEditor extends LicensePropertyEditorBase {
  public static Class mibbrowserClass;

  public String getAsText() {
    try { setValue(LicenseManager.getLicenseInfo(0x55, (mibbrowserClass == null) ? (mibbrowserClass = class$("pelmelor.Mibbrowser")) : mibbrowserClass, new int [1])); }
    catch (Exception _ex) { }
    return super.getAsText();
  }

  public static Class class$(String s) {
    try { return Class.forName(s); }
    catch (ClassNotFoundException _x) { throw new NoClassDefFoundError(_x.getMessage()); }
  }
}
