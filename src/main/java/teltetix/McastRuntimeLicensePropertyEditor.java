package teltetix;

import MiteRex.BasePropertyEditor;
import MiteRex.LicenseHelper;

public class McastRuntimeLicensePropertyEditor extends BasePropertyEditor
{
	/**
	 * Each call refreshes the value from LicenseHelper before formatting. If the lookup fails, the
	 * previously set value is shown.
	 */
	public String getAsText()
	{
		try
		{
			setValue(LicenseHelper.getLicense(0x1a, mcastClass == null ? (mcastClass = loadClass("teltetix.Mcast")) : mcastClass, new int[1]));
		}
		catch (Exception ex) {}
		return super.getAsText();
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
