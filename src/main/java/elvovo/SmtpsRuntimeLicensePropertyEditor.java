/*
 * When asked for its text, this editor reads the license value for elvovo.Smtps through
 * Dispatcher.readLicense and stores it as its value, then returns ValueEditor's text. Any
 * exception is swallowed, keeping the previous value.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.ValueEditor;

public class SmtpsRuntimeLicensePropertyEditor extends ValueEditor {

  public String getAsText() {
    try {
     setValue(Dispatcher.readLicense(23, smtpsClass == null ? (smtpsClass = classForName("elvovo.Smtps")) : smtpsClass, new int[1]));
    } catch(Exception e) {
    }
    return super.getAsText();
  }
  public static Class smtpsClass = null;

  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
