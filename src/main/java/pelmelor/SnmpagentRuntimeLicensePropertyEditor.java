/*
 * Renders the agent bean's runtime license in a property sheet by asking the license manager for
 * it and handing the result to the base editor.
 */
package pelmelor;

import EvdeRia.LicenseManager;
import EvdeRia.LicensePropertyEditorBase;

public class SnmpagentRuntimeLicensePropertyEditor
    extends LicensePropertyEditorBase {
  public static Class snmpagentClass;
  
  public String getAsText() {
    try {
      // Any exception is swallowed, which leaves the previous value for super.getAsText() to
      // render.
      setValue(LicenseManager.getLicenseInfo(
          65,
          (snmpagentClass == null) ?
              snmpagentClass =
                  classForName("pelmelor.Snmpagent") :
              snmpagentClass, new int[1]));
    } catch (Exception ignored) {
    }

    return super.getAsText();
  }
  

  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
