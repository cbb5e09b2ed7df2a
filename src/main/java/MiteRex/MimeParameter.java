package MiteRex;

import java.util.Vector;

/**
 * Parses and stores name/value pairs extracted from MIME header fields with
 * parameter information. Name/value pairs are delimited by semicolons, and the
 * name and value are separated by an equals sign. The value may be escaped by
 * enclosing it in quotation marks. For example, given the field:
 * <pre>
 * Content-Type: types; name="file1.rtf"
 * </pre>
 * 
 * One parameter is created: "name", and the value is "file1.rtf".
 */

public class MimeParameter {

	/**
	 * The name part of the name/value pair.
	 */
	public String name = "";
	
	/**
	 * The possibly quoted value part of the name/value pair.
	 */
	public String value = "";
	
	/**
	 * Works on the range start to end. Whitespace is trimmed first, then at most one leading and
	 * one trailing quote are removed, each on its own. So ' "a b" ' becomes 'a b', and a single
	 * unmatched quote is also dropped.
	 */
	private static String trimmedSubstring(char[] source, int start, int end,
		boolean trimSpace, boolean removeQuotes) {
		
		// Trim any whitespace.
		if(trimSpace) {
			for(; start < source.length; start++) {
				if(!Character.isWhitespace(source[start])) break;
			}

			for(; end > start; end--) {
				if(!Character.isWhitespace(source[end - 1])) break;
			}
		}

		// Truncate any matched quotation marks.
		if(removeQuotes) {
			if(start < end && source[start] == '\"') start++;
			if(start < end && source[end - 1] == '\"') end--;
		}
		
		return new String(source, start, end - start);
	}

	/**
	 * Parses and stores name/value pairs from MIME header fields with
	 * parameter information.
	 * @param header String
	 * @throws ControlException thrown for error conditions.
	 * @return Vector of MimeParameter objects.
	 */
	public static Vector parse(String header) throws ControlException {
		return parse(header, ';');
	}

	/**
	 * Parses and stores name/value pairs from MIME header fields with
	 * parameter information.
	 * @param header String
	 * @param delimiter char
	 * @throws ControlException thrown for error conditions.
	 * @return Vector of MimeParameter objects.
	 */
	public static Vector parse(String header, char delimiter) throws ControlException {
		Vector vctParams = new Vector();
		boolean blnName = false, blnInsideQuotes = false;
		int intStart = 0, intEnd = 0;
		String strName = "";
		
		// Convert string to character array.
		char[] data = new char[0];
		// A null or empty header gives an empty vector.
		if(header != null && header.length() > 0) data = header.toCharArray();
		
		// Extract user-specified parameters.
		int intPos = 0;
		while(intPos < data.length) {
			char chr = data[intPos];
		
			// Switch on parse routine.
			switch(blnName ? 1 : 0) {
				case 0: // name
					if(chr == '=') {
						// Add trimmed member name.
						strName = trimmedSubstring(data, intStart, intPos, true, false);
						
						// The value starts just after the '='.
						intStart = intPos + 1;
						blnName = true;
					}
					else if(chr == delimiter) {
						// A delimiter without '=' ends a leading value, so the next name starts after it.
						intStart = intPos + 1;
					}
					break;
				case 1: // value
					if(chr == '\"') {
						// Quotes toggle a flag, so a delimiter inside a quoted value does not end
						// it.
						blnInsideQuotes = !blnInsideQuotes;
					}
					else if(chr == delimiter && blnInsideQuotes == false) {
						// Add trimmed value, removing any quotes.
						String strVal = trimmedSubstring(data, intStart, intPos, true, true);
						
						// Store parameter.
						vctParams.addElement(new MimeParameter(strName, strVal));

						intStart = intPos + 1;
						blnName = false;
					}
					break;
			}
			
			// Next character.
			intPos++;
		}
		// The last value has no trailing delimiter and ends at the end of the input.
		if(blnName == true) {
			// Add trimmed value, removing any quotes.
			String strVal = trimmedSubstring(data, intStart, intPos, true, true);

			// Store parameter.
			vctParams.addElement(new MimeParameter(strName, strVal));
		}

		// Clean rfc 2231 params.
		for(int i = 0; i < vctParams.size(); i++){
			MimeParameter mp = (MimeParameter)vctParams.elementAt(i);
			if(mp.name.endsWith("*0*")) {
				String mainName = mp.name.substring(0, mp.name.length() - 3);
				String fullValue = mp.value;
				int count = 1;

				for(int j = 0; j < vctParams.size(); j++) {
					MimeParameter mp2 = (MimeParameter)vctParams.elementAt(j);

					if(mp2.matchesName(mainName + "*" + count + "*")) {
						fullValue += mp2.value;
						vctParams.remove(j);
						j--;
						// Removing an element before i shifts the current entry down, so i is
						// moved back to keep pointing at it.
						if(j < i) i--;
						count++;
					}
				}
				// A joined value without two apostrophes makes the substring calls below throw
				// IndexOutOfBoundsException.
				int q = fullValue.indexOf('\'', 0);
				int z = fullValue.indexOf('\'', q+1);
				String charset = fullValue.substring(0, q);
				String language = fullValue.substring(q+1, z);
				String enc_value = fullValue.substring(z+1);
				byte[] enc_bytes =  ByteUtil.toBytes(enc_value);

				ByteBuffer bb = new ByteBuffer();
				bb.setCharset(charset);
				int m = 0;
				while(m < enc_bytes.length) {
					byte b = enc_bytes[m++];
					if(b == '%') {
						// The two characters after '%' are decoded as one byte; all other bytes
						// are copied unchanged.
						b = HexUtil.parseHexByte(enc_bytes,m);
						m += 2;
					}

					bb.append((int)b);
				}

				mp.name = mainName;
				mp.value = bb.getString();
			}
		}
		
		return vctParams;
	}
	
	/**
	 * Returns a boolean indicating the existence of a name/value pair
	 * in a list of MIME parameters.
	 * @param params Vector
	 * @param strName String
	 * @return boolean
	 */
	public static boolean containsName(Vector params, String strName) {
		for(int i = 0; i < params.size(); i++) {
			MimeParameter mp = (MimeParameter)params.elementAt(i);
			if(mp.matchesName(strName)) return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the value corresponding to a name contained in a
	 * list of MIME parameters.
	 * @param params Vector
	 * @param strName String
	 * @return String
	 */
	public static String findValue(Vector params, String strName) {
		for(int i = 0; i < params.size(); i++) {
			MimeParameter mp = (MimeParameter)params.elementAt(i);
			if(mp.matchesName(strName)) return mp.value;
		}
		
		return "";
	}
	
	/**
	 * Constructs the class.
	 * @param strName String
	 * @param strValue String
	 */
	public MimeParameter(String strName, String strValue) {
		name = strName;
		value = strValue;
	}

	/**
	 * Compares the name case-insensitively.
	 * @param strName String
	 * @return boolean
	 */
	public boolean matchesName(String strName) {
		// The comparison ignores case.
		return strName.equalsIgnoreCase(name);
	}
	
	public String toString() {
		// The value is placed in quotes without escaping.
		return name + "=\"" + value + "\"";
	}
}
