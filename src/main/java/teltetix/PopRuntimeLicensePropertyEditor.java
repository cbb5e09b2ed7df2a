package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class PopRuntimeLicensePropertyEditor extends ValueEditor
{
  public static Class popClass = null;

  /**
   * Loads the runtime license for teltetix.Pop and stores it as the value before formatting. Any
   * failure is ignored, so the previous value is shown.
   */
  @Override
  public String getAsText()
  {
    try {
      String licKey = LicenseChecker.fetchLicense(24, (PopRuntimeLicensePropertyEditor.popClass != null ? PopRuntimeLicensePropertyEditor.popClass : (PopRuntimeLicensePropertyEditor.popClass = class$("teltetix.Pop"))),  new int[1]);
      setValue((Object)(licKey));
    }
    catch (Exception ex) {
    }
    return super.getAsText();
  }

  public static Class class$(String s) {
    try { return Class.forName(s); }
    catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
  }


}
