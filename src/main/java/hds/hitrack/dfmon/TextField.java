package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/************************************/
/*                                  */
/*    Text Field Class              */
/*                                  */
/*    Represents a single String    */
/*    field embedded within a       */
/*    DataStore.                    */
/*                                  */
/************************************/
class TextField extends DataField {
	/**
	 * Text value for the field.
	 */
	private String value;
	/**
	 * Maximum size for the field.
	 */
	private int    maxLength;
  /**
   * Constructor.
   * @param name Name of the field.
   * @param size Field length.
   */
	TextField (String name, int size) {
		super(name);
		maxLength = size;
		value = "";
	}
	/**
	 * Check if a String value has changed between the internal field and the input parameter.
	 * If a change has occurred, the internal value will be updated to match the parameter string.
	 *
	 * @param data Incoming request to scan.
	 */
	@Override
	boolean isVisible(HttpRequest data) {
		// The parameter name is the field description, the same name getValueText writes into the
		// input element.
		String input = data.getParameter(description);
		// This returns true only when the request carries this field with different text. The new
		// text is stored before returning.
		if (input == null) return false;
		if (input.equals(value)) return false;
		value = input;
		return true;
	}
	/**
	 * Return the HTML text input field for the Text value.
	 */
	@Override
	String getValueText() {
		StringBuffer string = new StringBuffer();
		string.append("<tr>");
		string.append("<th>");
		string.append(description);
		string.append(": ");
		string.append("</th>");
		string.append("<td>");
		string.append("<input type=\"text\" name=\"");
		string.append(description);
		string.append("\" value=\"");
		// The value is escaped because it sits inside a double-quoted attribute.
		string.append(escapeHtml(value));
		string.append("\" maxLength=\"");
		string.append(maxLength);
		string.append("\"></input>");
		string.append("</td>");
		string.append("</tr>");
		string.append('\n');
		return string.toString();
	}
	/**
	 * Return an HTML table row showing the value as plain text.
	 */
	String toHtmlRow() {
		StringBuffer string = new StringBuffer();
		string.append("<tr>");
		string.append("<th>");
		string.append(description);
		string.append(": ");
		string.append("</th>");
		string.append("<td>");
		string.append(escapeHtml(value));
		string.append("</td>");
		string.append("</tr>");
		string.append('\n');
		return string.toString();
	}
	/**
	 * Escape text for use in HTML content or a quoted attribute.
	 */
	private static String escapeHtml(String text) {
		// A null input gives null back.
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); ++i) {
			char ch = text.charAt(i);
			switch (ch) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(ch); break;
			}
		}
		return out.toString();
	}
	/**
	 * Implementation of this method for a TextField object.
	 *
	 * @see hds.hitrack.dfmon.DataField#getDataType()
	 */
	@Override
	FieldType getDataType() {
		return FieldType.typeString;
	}
	//CHECKSTYLE.OFF: MagicNumber
	/**
	 * Return total field length in bytes.
	 * The length is the character count if the flag is set, otherwise twice that.
	 */
	@Override
	int getLength(boolean flag) {
		// A field of 20 characters is 40 bytes when flag is false, matching the two-byte chars
		// that read() and write() use.
		return (flag) ? maxLength : maxLength*2;
	}
	//CHECKSTYLE.ON: MagicNumber

	@Override
	void read(RandomAccessFile store) throws IOException {
		StringBuffer string = new StringBuffer(maxLength);
		for (int i = 0; i < maxLength; ++i) {
			// Exactly maxLength two-byte chars are read whatever text was stored, then trimmed.
			// Leading and trailing spaces are not kept.
			string.append(store.readChar());
		}
		value = string.toString().trim();
	}
	/**
	 * Implementation of this method for a TextField object.
	 *
	 * @see hds.hitrack.dfmon.DataField#writeBytes(byte[], int)
	 */
	@Override
	int writeBytes(byte[] buffer, int index) {
        DfUtils.copyStringPadded(value, buffer, index, maxLength);
        return maxLength;
	}
	/**
	 * Implementation of this method for a TextField object.
	 *
	 * @see hds.hitrack.dfmon.DataField#setValue(java.lang.String)
	 */
	@Override
	void setValue(String newValue) {
		// A null argument throws NullPointerException from trim().
		value = newValue.trim();
	}
	/**
	 * Return the numeric value of this field; for text, its maximum length.
	 */
	@Override
	long getMaxLength() {
		return maxLength;
	}
	/**
	 * Return the stored text value.
	 */
	@Override
	public String toString() {
		return value;
	}
	@Override
	void write(RandomAccessFile controlFile) throws IOException {
		StringBuffer string = new StringBuffer(maxLength);
		string.append(value);
		string.setLength(maxLength);
		for (int i = 0; i < maxLength; ++i) {
			controlFile.writeChar(string.charAt(i));
		}
	}
}
