package MiteRex;

/**
 * Parses server response strings into atoms, quoted strings, literals and
 * parenthesized lists.
 */

public class ResponseParser {
	/**
	 * Its length is used to skip the line break that follows a literal's "{n}" header.
	 */
	public static final String CRLF = "\r\n";

	private String source = "";
	private int pos = 0, length = 0;
	
	/**
	 * Constructor.
	 * @param buf
	 */
	public ResponseParser(String buf) {
		source = buf;
		length = source.length();
	}
	
	/**
	 * Constructor.
	 * @param buf
	 * @param outer boolean true to treat input as data within a set of outer parenthesis.
	 */
	public ResponseParser(String buf, boolean outer) {
		// When outer is true, one leading '(' and one trailing ')' are removed before parsing, so
		// "(A B)" is read as "A B".
		this(outer ? stripOuterParens(buf) : buf);
	}

	/**
	 * Removes one leading '(' and one trailing ')' if present.
	 */
	private static String stripOuterParens(String buf) {
		int pos1 = 0, pos2 = buf.length();
		if(pos1 < buf.length() && buf.charAt(pos1) == '(') pos1++;
		// The pos2 > pos1 test keeps the two bounds from crossing, so an input of just "(" becomes
		// the empty string.
		if(pos2 > pos1 && buf.charAt(pos2 - 1) == ')') pos2--;
		return buf.substring(pos1, pos2);
	}
	
	/**
	 * Parses the next quoted, literal, parenthesized or simple value.
	 * @return String
	 */
	public String readValue() {
		return readValue(true);
	}

	/**
	 * Parses the next quoted, literal, parenthesized or simple value.
	 * Parenthesized values are returned with their parentheses; the flag
	 * is not used.
	 * @return String
	 */
	public String readValue(boolean removeParens) {
		try {
			int pos1 = pos, pos2 = 0;
			char ch = source.charAt(pos++);

			if(ch == '{') {
				// Count literal bytes.
				pos2 = source.indexOf('}', pos);
				// The digits between '{' and '}' give the literal's length; pos1 is the index of
				// '{'.
				int len = ImapClient.parseNumber(source.substring(pos1 + 1, pos2));

				// Extract literal.
				pos = pos2 + 1 + CRLF.length() + len;
				// The content starts after "}\r\n". For "{5}\r\nhello x", '}' is at 2, the content
				// is the range 5 to 10 ("hello"), and the next read starts at 11.
				int posEnd = pos;
				// One separating space is consumed so the next call starts on the next value.
				if(pos < length && source.charAt(pos) == ' ') pos++;
				
				return source.substring(pos2 + 1 + CRLF.length(), posEnd);
			}
			else if(ch == '"') {
				// Skip to matching quote outside quoted pairs.
				StringBuffer buf = new StringBuffer();
				// readQuoted returns the index of the closing quote; adding 2 steps over that
				// quote and one separator.
				pos = readQuoted(source, pos, buf) + 2;
				
				return buf.toString();
			}
			else if(ch == '(') {
				// Quoted strings and literals are skipped as whole units, so parentheses inside
				// them do not change the depth.
				int depth = 1;
				while(pos < length) {
					switch(source.charAt(pos++)) {
						case '(':
							depth++;
							break;
						case ')':
							depth--;
							break;
						case '"':
							// Skip to matching quote outside quoted pairs.
							pos = source.indexOf('"', pos);
							while(source.charAt(pos - 1) == '\\') pos = source.indexOf('"', pos + 1);
							pos++;
							break;
						case '{':
							// Count literal bytes.
							pos2 = source.indexOf('}', pos);
							int len = ImapClient.parseNumber(source.substring(pos, pos2));
							pos = pos2 + 1 + CRLF.length() + len;
							break;
					}

					// Stop once the matching ')' is consumed, leaving pos just past it.
					if(depth == 0) break;
				}
				
				// Extract tuple.
				int posEnd = pos;
				if(pos < length && source.charAt(pos) == ' ') pos++;
				
				return source.substring(pos1, posEnd);
			}

			// Extract simple atom.
			pos = source.indexOf(' ', pos) + 1;
            // With no space left, indexOf gives -1 and pos becomes 0; length + 1 makes the atom
            // run to the end.
            if(pos == 0) pos = length + 1;
			return source.substring(pos1, pos - 1);
		}
		catch(IndexOutOfBoundsException ex) {
			// Empty or truncated input consumes the rest of the source and yields "".
			pos = length;
			return "";
		}
	}	

	/**
	 * Returns the contents of the last quoted string in the source.
	 * @return String
	 */
	public String readLastQuoted() {
		try {
			// Skip to opening quote outside quoted pairs.
			int posEnd = source.lastIndexOf('"');
			// Steps back past backslash-escaped quotes to find the opening quote. Escape
			// backslashes are kept in the result.
			int pos1 = source.lastIndexOf('"', posEnd - 1);
			while(pos1 != 0 && source.charAt(pos1 - 1) == '\\') pos1 = source.lastIndexOf('"', pos1 - 1);

			// Extract quoted field, skipping escaped quotes.
			return source.substring(pos1 + 1, posEnd);
		}
		catch(IndexOutOfBoundsException ex) {
			// Fewer than two quotes in the source gives "".
			return "";
		}
	}
	
	/**
	 * Copies quoted content starting at pos into sb, resolving escaped
	 * quotes and backslashes, up to the closing quote.
	 * @param buf
	 * @param pos
	 * @param sb
	 * @return int the index of the closing quote
	 */
	public static int readQuoted(String buf, int pos, StringBuffer sb) {
		for(; pos < buf.length(); pos++) {
			char ch = buf.charAt(pos);
			if(ch == '"') break;
			
			if(ch == '\\') {
				// A backslash in the last position is kept as an ordinary character.
				char ch2 = (pos + 1 < buf.length() ? buf.charAt(pos + 1) : ch);
				if(ch2 == '"' || ch2 == '\\') {
					pos++;
					ch = ch2;
				}
			}
			sb.append(ch);
		}
		
		// Returns buf.length() when there is no closing quote.
		return pos;
	}
	
	/**
	 * Encloses a string in quotes. Any slashes or quotes found within the
	 * string are escaped; quotes around the whole string are dropped.
	 * 
	 * @param buf
	 * @return String
	 */
	public static String quote(String buf) {
		StringBuffer sb = new StringBuffer();
		boolean quoted = buf.length() > 1 && buf.charAt(0) == '"' && buf.charAt(buf.length() - 1) == '"';
		for(int i = 0; i < buf.length(); i++) {
			char ch = buf.charAt(i);
			if(ch == '\\' || ch == '"') {
				// Quotes around the whole input are the caller's own and are dropped rather than
				// escaped, so the input "a" in quotes comes out quoted just once. Every other
				// backslash or quote is escaped.
				if(quoted && (i == 0 || i + 1 == buf.length())) continue;
				sb.append('\\');
			}
			sb.append(ch);
		}

		return '"' + sb.toString() + '"';
	}
	
	/**
	 * @return boolean true if there is more input to parse
	 */
	public boolean hasMore() {
		// Stays true after a value ends without a trailing space until a read consumes the rest.
		return pos < length;
	}
}
