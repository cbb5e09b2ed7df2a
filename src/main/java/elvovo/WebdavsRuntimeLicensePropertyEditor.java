/*
 * Property editor for the Webdavs RuntimeLicense property that reloads its value from Dispatcher,
 * with id 61 and the Webdavs class, before every text request.
 */
package elvovo;

import EvnoTo.ValueEditor;
import EvnoTo.Dispatcher;

public class WebdavsRuntimeLicensePropertyEditor extends ValueEditor
{
	/**
	 * Resolved on the first getAsText; kept apart from WebdavsBeanInfo's cache of the same class.
	 */
	public static Class webdavsClass;
	
	public String getAsText()
	{ 
		try
		{
			// Uses the same id 61 as WebdavsAboutPropertyEditor; any exception is dropped, so the
			// previous value is what gets formatted.
			setValue(Dispatcher.fetchRuntimeLicense(61, webdavsClass == null ? 
					(webdavsClass = class$("elvovo.Webdavs")) : webdavsClass, new int[1]));
		}
		catch (Exception e)
		{
		}
		
		return super.getAsText();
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
