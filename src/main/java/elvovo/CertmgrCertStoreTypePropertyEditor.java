/*
 * Converts the certStoreType int property to and from its names using two parallel arrays, where
 * tags[i] names values[i] (for example "cstJKSFile" is 4), and offers those names as a fixed
 * choice list.
 */
package elvovo;

public class CertmgrCertStoreTypePropertyEditor extends java.beans.PropertyEditorSupport {

    private static String [] tags = { "cstUser", "cstMachine", "cstPFXFile", "cstPFXBlob", "cstJKSFile", "cstJKSBlob", "cstPEMKeyFile", "cstPEMKeyBlob", "cstPublicKeyFile", "cstPublicKeyBlob", "cstSSHPublicKey" };
    private static int [] values = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

    public String[] getTags() {	return tags; }

    public String getJavaInitializationString() { return getValue().toString(); }

    /**
     * Expects an Integer value; a number outside 0..10 yields the empty string.
     */
    public String getAsText() {
	Object value = getValue();
	for (int i=0; i<values.length; i++) if (((Integer)value).intValue() == values[i]) return tags[i];
	return "";
    }

    public void setAsText(String s) throws IllegalArgumentException {
        // The match is exact and case-sensitive, so an unknown or differently cased name throws
        // IllegalArgumentException.
        for (int i=0; i<tags.length; i++) if (s.equals(tags[i])) { setValue(new Integer(values[i])); return; }
        throw new IllegalArgumentException("bad property value");
    }
}
