package elvovo;

public class SoapsAboutPropertyEditor extends elvovo.AboutPropertyEditor
{
  public static Class soapsClass;

  // Fills the about-box fields with the data of the Soaps component.
  public void readLicenseInfo(int[] enabledFields, String[] fieldData) {
    try {
    // Exceptions from the dispatcher are swallowed. A missing elvovo.Soaps class raises
    // NoClassDefFoundError, an Error, so it still escapes this catch.
    EvnoTo.Dispatcher.fillAboutInfo(55, soapsClass == null ? (soapsClass = classForName("elvovo.Soaps")) : soapsClass, enabledFields, fieldData, false);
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
