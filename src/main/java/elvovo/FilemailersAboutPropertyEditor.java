/*
 * Fills the About editor's data and tag arrays by asking EvnoTo.Dispatcher.fillAboutTags about the
 * Filemailers class. Any Exception from that lookup is swallowed and not reported.
 */
package elvovo;



public class FilemailersAboutPropertyEditor extends AboutPropertyEditor {
  public static Class ownClass = null;

  public void readLicenseInfo(int[] data, String[] tags) {
    try {
      EvnoTo.Dispatcher.fillAboutTags(41,(ownClass ==
          null ? (ownClass = classForName("elvovo.Filemailers")) : ownClass),data,tags,false);
    } catch (Exception e) {}
  }

  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
