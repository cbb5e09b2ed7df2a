/*
 * Splits one name=value text into a name, an optional value and an optional bracketed index, and
 * converts the value to boolean, int or long on request. A failed conversion raises
 * ControlException with code 202.
 */
package MiteRex;

public class NameValuePair {

	private int index = -1;
	public String name;
	public String value;
	public boolean valueless;

	public NameValuePair(String string) {
		if (string == null || string.length() == 0)
			return;
		int equalsIndex = string.indexOf("=");
		// Without '=' the whole trimmed text is the name and value stays null; a trailing '='
		// gives an empty value.
		valueless = equalsIndex == -1;
		if (valueless) {
			name = string.trim();
		}
		else {
			name = string.substring(0, equalsIndex).trim();
			value = equalsIndex < string.length() - 1 ? string.substring(equalsIndex + 1).trim() : "";
			// Strips quotes: "abc" in quotes gives abc, a lone opening quote keeps everything
			// after it, and unquoted text is kept whole.
			int quoteStart = value.indexOf("\"") + 1;
			int quoteEnd = value.lastIndexOf("\"");
			if (quoteStart > 0 && quoteEnd < quoteStart)
				quoteEnd = value.length();
			if (quoteStart < 0)
				quoteStart = 0;
			if (quoteEnd < 0)
				quoteEnd = value.length();
			value = value.substring(quoteStart, quoteEnd);
		}
		// an indexed name such as "item[3]" stores the index and drops the brackets
		int openIndex = name.indexOf("[");
		// For a[2]b the index is 2 and the name ab; a[x] or a[] leaves the index at -1, and a
		// missing ] runs the bracket to the end of the name.
		if (openIndex != -1) {
			int closeIndex = name.indexOf("]", openIndex);
			if (closeIndex < 0)
				closeIndex = name.length();
			if (closeIndex > openIndex + 1) {
				try {
					index = Integer.parseInt(name.substring(openIndex + 1, closeIndex));
				}
				catch (NumberFormatException exception) {
					index = -1;
				}
			}
			String prefix = String.valueOf(name.substring(0, openIndex));
			String suffix = String.valueOf(closeIndex == name.length() ? "" : name.substring(closeIndex + 1));
			name = prefix + suffix;
		}
	}

	public boolean matchesName(String string) {
		return StringUtil.namesEqual(name, string);
	}

	public boolean asBoolean() throws ControlException {
		// Accepts 1, 0 and case-insensitive yes, no, true and false; anything else, a null value
		// included, raises the error.
		if ("1".equals(value) || "yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value))
			return true;
		if ("0".equals(value) || "no".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))
			return false;
		String message = "Error parsing boolean value [" + value + "]";
		throw new ControlException(202, message);
	}

	public int asInt() throws ControlException {
		String string = String.valueOf(value).trim();
		try {
			// A 0x or 0X prefix sends the remaining digits to StringUtil.parseHex and narrows its
			// result to int.
			if (string.startsWith("0x") || string.startsWith("0X"))
				return (int)StringUtil.parseHex(string.substring(2));
			return Integer.parseInt(string);
		}
		catch (Exception exception) {
			String message = "Error parsing integer value [" + string + "]";
			throw new ControlException(202, message);
		}
	}

	public long asLong() throws ControlException {
		try {
			if (value.startsWith("0x") || value.startsWith("0X"))
				return StringUtil.parseHexLong(value.substring(2));
			return Long.parseLong(value);
		}
		catch (Exception exception) {
			String message = "Error parsing long value [" + value + "]";
			throw new ControlException(202, message);
		}
	}
}
