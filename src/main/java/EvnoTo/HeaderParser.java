/*
 * Splits header text with CRLF line ends into name and value pairs held in parallel arrays, with
 * count giving how many are filled. readLogicalLine joins folded lines and parse cuts each one at
 * its first colon. The static helpers wrap the results in Header objects, look them up by name and
 * format them back.
 */
package EvnoTo;

import java.util.Vector;

public class HeaderParser {

	private static int MAX_HEADERS = 500;

	private static boolean isWhitespace(char x) {
		return x == ' ' || x == '\t';
	}

	public String text = "";
	private int position = 0;
	private String[] names = new String[MAX_HEADERS];
	private String[] values = new String[MAX_HEADERS];
	public int count = 0;

	public HeaderParser() {

	}

	public HeaderParser(String text) {
		this.text = text;
		this.parse();
	}

	public String getName(int i) {
		return names[i];
	}

	/**
	 * Doubles both arrays together when full, so 500 is only the starting size.
	 */
	private void ensureCapacity() {
		if (count >= names.length) {
			int size = names.length * 2;
			String[] newNames = new String[size];
			String[] newValues = new String[size];
			System.arraycopy(names, 0, newNames, 0, count);
			System.arraycopy(values, 0, newValues, 0, count);
			names = newNames;
			values = newValues;
		}
	}

	public String getValue(int i) {
		return values[i];
	}

	// reads one header line, joining folded continuation lines
	private String readLogicalLine() {
		// A line continues when the next one starts with a space or tab, and the CRLF is kept in
		// the joined result. "A: 1\r\n 2\r\nB:3" yields "A: 1\r\n 2" and then "B:3"; trailing text
		// without CRLF is returned whole.
		String result = "";

		while (this.position < this.text.length()) {
			int ix = this.text.indexOf("\r\n", this.position);
			if (ix == -1) {
				int startx = this.position;
				this.position = this.text.length();
				return result + this.text.substring(startx);
			}

			String part = result + this.text.substring(this.position, ix);
			this.position = ix + 2;

			if ((this.position == this.text.length()) || !isWhitespace(this.text.charAt(this.position))) {
				return part;
			}
			else {
				result = part + "\r\n";
			}
		}
		return result;
	}

	public void parse() {
		count = 0;
		position = 0;

		while (position < text.length()) {
			String logicalLine = readLogicalLine();

			if (logicalLine.length() == 0) {
				continue;
			}

			// Lines without a colon are skipped. The name is the trimmed text before the first
			// colon and the value the trimmed rest, so "B:3" gives B and 3.
			int i = logicalLine.indexOf(':');
			if (i < 0)
				continue;

			ensureCapacity();
			names[count] = logicalLine.substring(0, i++).trim();

			while (i < logicalLine.length() && isWhitespace(logicalLine.charAt(i)))
				i++;

			values[count] = logicalLine.substring(i).trim();
			count++;
		}
	}

	public static String extractName(String line) {

		// A line starting with whitespace is a continuation and has no name; a line without a
		// colon is all name.
		if (line.length() == 0 || line.startsWith(" ") || line.startsWith("\t")) {
			return "";
		}

		int i = line.indexOf(':');
		if (i == -1)
			i = line.length();
		return line.substring(0, i);
	}

	public static String extractValue(String line) {

		if (line.startsWith(" ") || line.startsWith("\t")) {
			return line.substring(1);
		}

		// ": " is preferred so the separating space is dropped; "a:b" falls back to "b", and no
		// colon gives "".
		int i = line.indexOf(": ");
		if (i != -1) {
			return line.substring(i + 2);
		}
		else {
			i = line.indexOf(':');
			return i == -1 ? "" : line.substring(i + 1);
		}
	}

	public static void parseInto(Vector parts, String text) {
		parts.clear();
		HeaderParser hp = new HeaderParser();
		hp.text = text;
		hp.parse();

		for (int i = 0; i < hp.count; i++) {
			String name = hp.getName(i);
			String value = hp.getValue(i);

			// A header with an empty name, as from a line ":x", is merged into the previous
			// Header.
			if (name.length() == 0 && !parts.isEmpty()) {
				((Header) parts.lastElement()).appendValue(value);
			}
			else {
				parts.addElement(new Header(name, value));
			}
		}
	}

	public static String format(Vector parts) {
		String result = "";

		for (int i = 0; i < parts.size(); i++) {
			Header h = (Header) parts.elementAt(i);
			if (h.name.length() > 0) {
				result += h.name + ":";
			}
			// An empty name is written as " value", the form of a continuation line.
			result += " " + h.value + "\r\n";
		}
		return result;
	}

	public static boolean containsHeader(Vector parts, String name) {
		for (int i = 0; i < parts.size(); i++) {
			if (((Header) parts.elementAt(i)).matchesName(name)) {
				return true;
			}
		}
		return false;
	}

	public static Header findHeader(Vector parts, String name) {
		if (parts == null) {
			return null;
		}
		for (int i = 0; i < parts.size(); i++) {
			Header h = (Header) parts.elementAt(i);
			if (h.matchesName(name)) {
				return h;
			}
		}
		return null;
	}

	public static String getHeaderValue(Vector parts, String name) {
		Header h = findHeader(parts, name);
		return h != null ? h.value : "";
	}
}
