package teltetix;

import MiteRex.LicensePropertyEditor;
import MiteRex.LicenseManager;

public class NetcodeRuntimeLicensePropertyEditor extends LicensePropertyEditor {
public static Class netcodeClass;

/**
 * Reloads the value from LicenseManager on every call, then lets the superclass format it.
 */
public String getAsText() {
  try {
    setValue(LicenseManager.getRuntimeLicense(14, netcodeClass == null ? (netcodeClass = classForName("teltetix.Netcode")) : netcodeClass, new int[1]));
  }
  // on failure the current value is shown unchanged
  catch (Exception ex) { }
  return super.getAsText();
}

/**
 * Same helper as in NetcodeBeanInfo.
 */
public static Class classForName(String className) {
  try {
    return Class.forName(className);
  }
  catch (ClassNotFoundException ex) {
    throw new NoClassDefFoundError(ex.getMessage());
  }
}

}
