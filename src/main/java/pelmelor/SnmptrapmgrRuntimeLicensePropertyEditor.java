/*
 * Shows the runtime license as text by setting the editor's value from a license lookup for the
 * lazily cached Snmptrapmgr class, then using the base class text.
 */
package pelmelor;

public class SnmptrapmgrRuntimeLicensePropertyEditor extends EvdeRia.LicensePropertyEditorBase {
    public static Class snmptrapmgrClassCache;

    public String getAsText() {
        try {
            // Any exception from the lookup is swallowed, so getAsText falls back to whatever
            // value the editor already held.
            this.setValue(EvdeRia.LicenseManager.getLicenseInfo(75,(snmptrapmgrClassCache == null ? (snmptrapmgrClassCache = classForName("pelmelor.Snmptrapmgr")) : snmptrapmgrClassCache), new int[1]));
        } catch (Exception ex) {}

        return super.getAsText();
    }

  public static Class classForName(String s){
    try{
      return Class.forName(s);
    }catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
