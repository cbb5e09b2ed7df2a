package teltetix;

import MiteRex.LicenseChecker;

public class McastAboutPropertyEditor extends AboutPropertyEditor
{
  /**
   * This fills tags and labels from LicenseChecker for this component. Any failure is ignored and
   * leaves the arrays as they were.
   */
  public void fetchRegistration(int tags[], String labels[])
  {
    try
    {
      LicenseChecker.fillAboutValues(0x1a, mcastClass == null ? (mcastClass = loadClass("teltetix.Mcast")) : mcastClass, tags, labels, false);
    }
    catch (Exception ex) { }
  }

public static Class mcastClass;
public static Class loadClass(String classToLoad)
{
try
{
return Class.forName(classToLoad);
}
catch (ClassNotFoundException e)
{
throw new NoClassDefFoundError(e.getMessage());
}
}

}
