/*
 * Fills the About information of the Webdavs component by passing the caller's two arrays to
 * Dispatcher.fetchAboutInfo together with id 61, the Webdavs class and false.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class WebdavsAboutPropertyEditor extends AboutPropertyEditor
{
	public static Class webdavsClass; 
	
	@Override
	public void readLicenseInfo(int[] values, String[] strings)
	{
		try
		{
			// The same arrays the caller passed are handed on, and any exception is dropped, so
			// the caller gets back the arrays in whatever state the call left them.
			Dispatcher.fetchAboutInfo(
					61, 
					webdavsClass == null ? (webdavsClass = class$("elvovo.Webdavs")) : webdavsClass, 
					values, 
					strings, 
					false);
		}
		catch (Exception ex)
		{			
		}
	}
	
	public static Class class$(String string) 
	{
      try 
      {
         return Class.forName(string);
      }
      catch (ClassNotFoundException exception) 
      {
         throw new NoClassDefFoundError(exception.getMessage());
      }
   }
}
