/*
 * A property editor whose text comes from a fresh Dispatcher.query(11, ...) result for the Ipports
 * class. That result is stored as the editor's value on each getAsText call.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.ValueEditor;

public class IpportsRuntimeLicensePropertyEditor extends ValueEditor
{
    public IpportsRuntimeLicensePropertyEditor()
    {
    }

    public String getAsText()
    {
        try
        {
            // Exceptions from the query are ignored, which keeps the previous value.
            // NoClassDefFoundError from class$ is an Error, so it still propagates.
            setValue(Dispatcher.query(11, (ipportsClass != null) ? ipportsClass : (ipportsClass = class$("elvovo.Ipports")), new int[1]));
        }
        catch (Exception exc) {}
        return super.getAsText();
    }

    public static Class ipportsClass;

    /* Loads a class by name; a missing class becomes a NoClassDefFoundError. */
    public static Class class$(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exc)
        {
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }
}
