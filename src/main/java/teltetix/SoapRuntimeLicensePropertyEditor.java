package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class SoapRuntimeLicensePropertyEditor extends ValueEditor
{
  /**
   * Before rendering, the value is refreshed from LicenseChecker. Any failure is ignored, and the
   * previously held value is shown instead.
   */
  public String getAsText(){
    try
    {setValue(LicenseChecker.fetchLicense(55, soapClass==null?(soapClass = classForName("teltetix.Soap")):soapClass, new int[1]));}
    catch (Exception ex)
    {
    }
    return super.getAsText();
  }
  public static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  public static Class soapClass;
}
