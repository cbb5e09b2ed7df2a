/*
 * Supplies license details to the About editor by asking the Dispatcher to fill the caller's
 * arrays for the Htmlmailers class.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class HtmlmailersAboutPropertyEditor extends AboutPropertyEditor
{
  public static java.lang.Class ownerClass = null;
  
    public void readLicenseInfo(int[] val, String[] names)
    {
      try
      {
         // val and names are filled in place. On any exception they are left as the caller passed
         // them.
         Dispatcher.checkLicense(42, ownerClass != null ? ownerClass : (ownerClass = class$("elvovo.Htmlmailers")), val, names, false);
      }
      catch (Exception e)
      {
        //ignore the exception
      }
    }
    
    public static java.lang.Class class$(String clsname)
    {
      try
      {
        return java.lang.Class.forName(clsname);
      }
      catch (ClassNotFoundException ex)
      {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }
    
}
