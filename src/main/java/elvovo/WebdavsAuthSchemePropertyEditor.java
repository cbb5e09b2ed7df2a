/*
 * Converts authScheme integers to named tags for a builder drop-down and back through two parallel
 * arrays.
 */
package elvovo;

import java.beans.PropertyEditorSupport;

public class WebdavsAuthSchemePropertyEditor extends PropertyEditorSupport
{
	/**
	 * tags[i] pairs with values[i], so both arrays must keep the same length and order; authNtlm
	 * at index 4 maps to 4.
	 */
	private static String[] tags = { "authBasic" , "authDigest" , "authProprietary" , "authNone" , "authNtlm" , "authNegotiate"};
	private static int[] values = { 0 , 1 , 2 , 3 , 4 , 5 };

	public String[] getTags()
	{
		return tags;
	}

	/**
	 * Emits the value's decimal text, for example 4, as the Java expression in generated code.
	 */
	public String getJavaInitializationString()
	{
		return getValue().toString();
	}

	public String getAsText()
	{
		int currentValue = ((Integer) getValue()).intValue();

		for (int index = 0; index < values.length; ++index)
		{
			if (currentValue == values[index])
				return tags[index];
		}

		// An integer with no tag, such as 9, is shown as empty text.
		return "";
	}

	public void setAsText(String text) throws java.lang.IllegalArgumentException
	{
		// Matching is exact and case-sensitive, so AuthBasic raises IllegalArgumentException.
		for (int index = 0; index < tags.length; ++index)
		{
			if (text.equals(tags[index]))
			{
				setValue(new Integer(values[index]));
				return;
			}
		}

		throw new IllegalArgumentException("bad property value");
	}
}
