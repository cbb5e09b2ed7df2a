/*
 * Editor whose text is fetched fresh on each getAsText. It asks EvnoTo.Dispatcher for the runtime
 * license of elvovo.Snpps and stores the result with setValue. If the call throws an Exception,
 * the previously held value is shown instead.
 */
package elvovo;

public class SnppsRuntimeLicensePropertyEditor extends EvnoTo.ValueEditor
{
  public static Class snppsClass;
  public SnppsRuntimeLicensePropertyEditor() {
    super();
  }
  public String getAsText() {
    try {
    setValue(EvnoTo.Dispatcher.getRuntimeLicense(32, snppsClass == null ? (snppsClass = classForName("elvovo.Snpps")) : snppsClass, new int[1]));
    } catch (Exception e) { }
    return super.getAsText();
  }
  public static Class classForName(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
