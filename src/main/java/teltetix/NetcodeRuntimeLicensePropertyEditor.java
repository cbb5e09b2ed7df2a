package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class NetcodeRuntimeLicensePropertyEditor extends ValueEditor {
public static Class netcodeClass;

/**
 * Reloads the value from LicenseChecker on every call, then lets the superclass format it.
 */
public String getAsText() {
  try {
    setValue(LicenseChecker.fetchLicense(14, netcodeClass == null ? (netcodeClass = classForName("teltetix.Netcode")) : netcodeClass, new int[1]));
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
