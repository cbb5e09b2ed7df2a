/*
 * Property editor for the Telnets RuntimeLicense property that reloads its value from Dispatcher,
 * using id 19 and the Telnets class, each time text is requested.
 */
package elvovo;

import EvnoTo.ValueEditor;
import EvnoTo.Dispatcher;

public class TelnetsRuntimeLicensePropertyEditor extends ValueEditor
{
	/**
	 * Lazily resolved on the first getAsText and kept apart from the cache in TelnetsBeanInfo.
	 */
	public static Class telnetsClass;
	
	public String getAsText()
	{ 
		try
		{
			// Any exception is discarded, so the inherited getAsText formats whatever value the
			// editor already held.
			setValue(Dispatcher.fetchRuntimeLicense(19, telnetsClass == null ? 
					(telnetsClass = class$("elvovo.Telnets")) : telnetsClass, new int[1]));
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
