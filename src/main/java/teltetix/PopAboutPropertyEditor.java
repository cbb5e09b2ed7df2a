package teltetix;

import MiteRex.LicenseChecker;

public class PopAboutPropertyEditor extends AboutPropertyEditor
{
	public void fetchRegistration(int[] aboutData, String[] info)
	{
		try
		{
			// Data is keyed to teltetix.Pop, not to this editor class. Any failure leaves aboutData
			// and info as the caller passed them.
			LicenseChecker.fillAboutValues(24, aboutClass == null ? (aboutClass = classForName("teltetix.Pop")) : aboutClass, aboutData, info, false);
		}
		catch(Exception e)
		{
		}
	}

	public static Class classForName(String requestedClass)
	{
		try
		{
			return Class.forName(requestedClass);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

  public static Class aboutClass;
}
