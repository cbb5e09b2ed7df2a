/*
 * Lets bean tools edit AuthScheme by mapping the five Rss.auth* codes to their names and back
 * through two parallel arrays.
 */
package teltetix;

import java.beans.PropertyEditorSupport;

public class RssAuthSchemePropertyEditor extends PropertyEditorSupport {

	private static String[] tags = {
	    "authBasic",
		"authDigest",
		"authProprietary",
		"authNone",
		"authNtlm"
		};

	private static int[] values = {
	    0,
		1,
		2,
		3,
		4
		};

	public String[] getTags() {
		return tags;
    }

	public String getJavaInitializationString() {
		// Gives the bare number, for example "4" for authNtlm.
		return getValue().toString();
    }

    public String getAsText() {
        int val = ((Integer) getValue()).intValue();
		for(int j = 0; j < values.length; j++)
		if(val == values[j]) return tags[j];
		// An unlisted code shows as an empty string.
		return "";
    }

	public void setAsText(String str) throws IllegalArgumentException {
		for(int j = 0; j < tags.length; j++)
		if(str.equals(tags[j])) {
			setValue(new Integer(values[j]));
			return;
        }
		// Matching is exact and case-sensitive.
		throw new IllegalArgumentException("bad property value");
    }

}
