/*
 * Supplies registration details for Snmpagent's About property by asking LicenseManager about the
 * Snmpagent class, which is resolved once through class$ and cached in a static field.
 */
package pelmelor;

import EvdeRia.LicenseManager;

public class SnmpagentAboutPropertyEditor extends AboutPropertyEditor {
  public static Class snmpagentEditorClass;
  public void readRegistration(int[] version, String[] versionName) {
      try {
          // Any exception is discarded, so callers get no error signal.
          LicenseManager.getLicenseInfoDetailed(65, snmpagentEditorClass==null?(snmpagentEditorClass=class$("pelmelor.Snmpagent")):snmpagentEditorClass, version, versionName, false);
      }
      catch(Exception e) {
      }
  }

  public static Class class$(String s) {
      try {
          return Class.forName(s);
      }
      catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
