package elvovo;

public class SnppsAboutPropertyEditor extends elvovo.AboutPropertyEditor
{
  public static Class snppsClass;

  // Fills the about-box fields with the data of the Snpps component.
  public void readLicenseInfo(int[] enabledFields, String[] fieldData) {
    try {
    // Exceptions from the dispatcher are swallowed. A missing elvovo.Snpps class raises
    // NoClassDefFoundError, an Error, so it still escapes this catch.
    EvnoTo.Dispatcher.fillAboutInfo(32, snppsClass == null ? (snppsClass = classForName("elvovo.Snpps")) : snppsClass, enabledFields, fieldData, false);
    } catch (Exception e) { }
    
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
