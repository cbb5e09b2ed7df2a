package MiteRex;

import java.util.Vector;

/**
 * Extracts header fields out of a string.
 * 
 */

public class MimeHeaders {
	/**
	 * This is only the starting capacity; growArrays doubles it as needed.
	 */
	private static int MAX_HEADERS = 500;
	
	public String raw = "";
	
	private int pos = 0;
	private String[] names = new String[MAX_HEADERS];
	private String[] values = new String[MAX_HEADERS];
	public int count = 0;

	/**
	 * Returns true if the character is space or tab.
	 * @return true if char is space or tab
	 */
	private static boolean isSpaceOrTab(char c){
		return (c == ' ' || c == '\t');
	}

	public MimeHeaders() {
	}
	
	private void growArrays() {
		int size = names.length * 2;
		String[] newNames = new String[size];
		String[] newValues = new String[size];
		System.arraycopy(names, 0, newNames, 0, count);
		System.arraycopy(values, 0, newValues, 0, count);
		names = newNames;
		values = newValues;
	}
	
	public MimeHeaders(String in_raw) {
		raw = in_raw;
		parse();
	}
	
	public String getName(int index) {
	  return names[index];
	}
	
	public String getValue(int index) {
	  return values[index];
	}

	/**
	 * Reads the next unfolded line.
	 * @return the next unfolded line
	 */
	private String readFoldedLine(){
		// Joins continuation lines (those starting with a space or tab) and keeps the CRLF between
		// them. "A: b\r\n c\r\nD: e" yields "A: b\r\n c", then "D: e".
		String folded = "";
		while(pos < raw.length()) {
			int cr = raw.indexOf("\r\n", pos);
			// A final line without CRLF is returned whole.
			if (cr == -1) {
				int oldPos = pos;
				pos = raw.length();
				return folded + raw.substring(oldPos);
			}

			String line = folded + raw.substring(pos, cr);

			pos = cr + 2;
			// The end-of-input check comes first so charAt never reads past the end.
			if (pos == raw.length() || !isSpaceOrTab(raw.charAt(pos))) {
			  return line;
			}
			
			folded = line + "\r\n";
		}
		
		return folded;
	}
	
	/**
	 * MIME Headers Parse.
	 */
	public void parse(){
		// Resets the state so parse can run again after raw changes. Entries beyond count are left
		// in place.
		count = 0;
		pos = 0;
		
		while(pos < raw.length()){
			String header = readFoldedLine();
			
			// Blank lines are skipped and do not end parsing.
			if (header.length() == 0) continue;

			int colon = header.indexOf(':');
			// Lines without a colon are dropped.
			if (colon < 0) continue;
			
			if (count >= names.length) growArrays();
			
			// The name is trimmed; a line starting with ':' gives an empty name.
			names[count] = header.substring(0, colon++).trim();
			
			while(colon < header.length() && isSpaceOrTab(header.charAt(colon))) colon++;
			
			// A folded value keeps its inner CRLFs.
			values[count] = header.substring(colon).trim();
			count++;
		}
	}
	
	/**
	 * Extracts the name of the given MIME header field. A field is valid if
	 * it contains a colon. A name is not present if it is a continuation line.
	 * The value of the field is ignored.
	 * 
	 * @param header the field from which to extract the header name
	 * @return The extracted field name or empty string if no field is found.
	 */
	public static String getFieldName(String header){
		if (header.length() == 0 || 
			header.startsWith(" ") || 
			header.startsWith("\t")) 
		{
			return "";
		}
		
		int colon = header.indexOf(':');
		if (colon == -1) colon = header.length();
		return header.substring(0, colon);
	}

	/**
	 * Extracts the value of the given MIME header field. A field is valid if
	 * it contains a colon. A value is valid if it is a continuation line.
	 * 
	 * @param header the field from which to extract the header value
	 * @return The extracted field value, or empty string if there is no colon.
	 */
	public static String getFieldValue(String header){
		if (header.startsWith(" ") || 
			header.startsWith("\t")) 
		{
			// strip off the continuation character
			return header.substring(1);
		}

		// ": " is checked first so exactly one space after the colon is dropped; "A:  b" gives "
		// b".
		int colon = header.indexOf(": ");
		if (colon != -1) {
			// skip the colon and the space following the colon
			return header.substring(colon + 2);
		}

		colon = header.indexOf(':');
		if (colon == -1) return "";
		return header.substring(colon + 1);
	}

	/**
	 * A static method to parse the headers contained in a raw string and add
	 * the parsed headers to the given String vector.
	 * @param headers Vector
	 * @param raw String
	 */
	public static void parseInto(Vector headers, String raw) {
		// The vector's previous contents are discarded.
		headers.clear();
		MimeHeaders mime = new MimeHeaders();
		mime.raw = raw;
		mime.parse();

	    for(int i = 0; i < mime.count; i++) {
			String name = mime.getName(i);
			String value = mime.getValue(i);
			
			if(name.length() == 0) {
				// An empty name is appended to the previous entry. If it comes first, lastElement
				// throws NoSuchElementException.
				NameValue nv2 = (NameValue)headers.lastElement();
				nv2.appendValue(value);
			}
			else {
				headers.addElement(new NameValue(name, value));
			}
	    }
	}
	
	/**
	 * Generates a header string from the given vector.
	 * @param headers Vector
	 * @return String
	 */
	public static String toHeaderString(Vector headers){
		String hdrString = "";
		for(int i = 0; i < headers.size(); i++) {
			NameValue header = (NameValue)headers.elementAt(i);
			
			// An entry with an empty name is written as " value", a continuation line.
			if(header.name.length() > 0) hdrString += header.name + ":";
			hdrString += " " + header.value + "\r\n";
		}
		
		return hdrString;
	}
	
	/**
	 * Returns a boolean indicating the existence of a given message header.
	 * @param headers Vector
	 * @param name String
	 * @return boolean true if the header was found
	 */
	public static boolean hasHeader(Vector headers, String name){
		for(int i = 0; i < headers.size(); i++) {
			NameValue header = (NameValue)headers.elementAt(i);
			if(header.isName(name)) return true;
		}
			
		return false;
	}
	
	/**
	 * @param headers Vector
	 * @param name String
	 * @return NameValue
	 */
	public static NameValue findHeader(Vector headers, String name){
		// A null vector gives null.
		if (headers == null) return null;
		for(int i = 0; i < headers.size(); i++) {
			NameValue header = (NameValue)headers.elementAt(i);
			if(header.isName(name)) return header;
		}

		return null;
	}
	
	/**
	 * @param headers Vector
	 * @param name String
	 * @return String
	 */
	public static String getHeaderValue(Vector headers, String name){
		NameValue header = findHeader(headers, name);
		if(header != null) return header.value;

		return "";
	}
}
