/*
 * Property editor whose value is fetched fresh on each getAsText call. The Htmlmailers class is
 * loaded once and cached, the value is queried from Dispatcher and stored with setValue, and
 * formatting is left to ValueEditor.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.ValueEditor;

public class HtmlmailersRuntimeLicensePropertyEditor extends ValueEditor {

  public static Class htmlmailersClass = null;

  public String getAsText() {
    try {
      // Any Exception from the lookup is ignored, which leaves the previously held value in place.
      // A NoClassDefFoundError from classForName is an Error, so this catch does not stop it.
      setValue(Dispatcher.getValue(42, htmlmailersClass != null ?
         htmlmailersClass : (htmlmailersClass = classForName("elvovo.Htmlmailers")), 
         new int[1]));
    }
    catch (Exception e) { }
      return super.getAsText();
  }

  public static Class classForName(String cls) {
    try {
      return Class.forName(cls);
    }
    catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }

}
