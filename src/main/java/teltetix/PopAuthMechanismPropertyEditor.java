/*
 * Converts authMechanism values 0 to 5 to and from their constant names for a JavaBeans property
 * editor. The tags and values arrays are parallel, so an index into one matches the other.
 */
package teltetix;

import java.beans.PropertyEditorSupport;

public class PopAuthMechanismPropertyEditor extends PropertyEditorSupport
{
	private static String[] tags =
	{
		"amUserPassword",
		"amCRAMMD5",
		"amNTLM",
		"amAPOP",
		"amSASLPlain",
		"amSASLDigestMD5",
	};

	private static int[] values =
	{
		0,
		1,
		2,
		3,
		4,
		5,
	};

	public String[] getTags() { return tags; }

	public String getJavaInitializationString() { return getValue().toString(); }

	public String getAsText()
	{
		// Finds the index of the value and returns the tag there, so 3 gives "amAPOP". Any value
		// outside the table gives "".
		int i = ((Integer)getValue()).intValue();
		for(int j = 0; j < values.length; j++)
			if(i == values[j]) return tags[j];

		return "";
	}

	public void setAsText(String s) throws IllegalArgumentException
	{
		for(int i = 0; i < tags.length; i++)
		{
			// The match is exact and case-sensitive, so "amapop" fails and throws below.
			if(s.equals(tags[i]))
			{
				setValue(new Integer(values[i]));
				return;
			}
		}

		throw new IllegalArgumentException("bad property value");
	}
}
