/*
 * Refreshes the edited value from a Dispatcher call against the Webforms class before each text
 * read, then formats it through ValueEditor; any failure of that call is swallowed.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.ValueEditor;

public class WebformsRuntimeLicensePropertyEditor extends ValueEditor {
  public static Class webformsClass;
  public String getAsText() {
    try { setValue(Dispatcher.dispatch(49, (webformsClass == null ? (webformsClass = class$("elvovo.Webforms")) : webformsClass), new int[1])); } catch (Exception ex) { }
    return super.getAsText();
  }
	public static Class class$(String className) {
		try { return Class.forName(className); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
