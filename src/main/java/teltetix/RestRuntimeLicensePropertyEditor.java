/*
 * Before returning its text, this editor tries to fetch the Rest license through LicenseChecker
 * and store it as the value, then formats it through ValueEditor.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class RestRuntimeLicensePropertyEditor extends ValueEditor 
{

  public static Class restClass;

  public String getAsText() 
  {
    try
    {
      setValue(LicenseChecker.fetchLicense(34, restClass == null ? (restClass = class$("teltetix.Rest")) : restClass, new int[1]));
    } 
    catch (Exception e) {}
    // If the fetch throws, the value already held is kept and formatted.
    return super.getAsText();
  }

  public static Class class$(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
