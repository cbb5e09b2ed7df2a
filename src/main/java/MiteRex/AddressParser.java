/*
 * Splits a comma-separated list of e-mail addresses, each a bare address or a display name
 * followed by an address in angle brackets, and joins such lists again. setAddresses replaces
 * every EmailAddress of one type in a vector with the parsed ones, and getAddressList renders that
 * type back. The parser keeps its position and state between calls, so nextAddress is called in a
 * loop and address and displayName are read after each true result.
 */
package MiteRex;

import java.util.Vector;

public class AddressParser {

    /**
     * 0 between addresses, 1 inside a name or bare address, 2 after a '<' that ended a display
     * name.
     */
    private int state;

    private int position;

    private int end;

    private char[] chars;

    public String address;

    public String displayName;

    public static void setAddresses(Vector addresses, String addressString, int type) {
        // Walks backward so each removal leaves the indexes still to visit unchanged; entries of
        // other types stay where they are, and the parsed ones are appended after them.
        for (int i = addresses.size() - 1; i >= 0; i--) {
            EmailAddress address = (EmailAddress) addresses.get(i);
            if (address.type == type) {
                addresses.removeElementAt(i);
            }
        }

        AddressParser parser = new AddressParser(addressString);
        while (parser.nextAddress()) {
            addresses.add(new EmailAddress(parser.displayName, parser.address, "", type));
        }
    }

    /**
     * Gives an empty string when no entry has the type.
     */
    public static String getAddressList(Vector addresses, int type) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < addresses.size(); i++) {
            EmailAddress address = (EmailAddress) addresses.elementAt(i);
            if (address.type == type) {
                if (buffer.length() != 0) {
                    buffer.append(", ");
                }
                buffer.append(address.toDisplayString());
            }
        }
        return buffer.toString();
    }

    public AddressParser(String addressString) {
        this.state = 0;
        this.position = 0;
        this.end = 0;
        this.chars = null;
        this.address = "";
        this.displayName = "";
        this.chars = addressString.toCharArray();
        this.end = this.chars.length;
    }

    /**
     * i and j bound the current text, and j moves only past non-blank characters, so trailing
     * blanks drop out. For "Ann <a@x>, b@y" the first call sets displayName "Ann" at '<' and
     * returns address "a@x" at the comma, the second returns "b@y" with an empty displayName, and
     * the third returns false.
     */
    public boolean nextAddress() {
        if (this.position == this.end) {
            return false;
        }
        this.address = "";
        this.displayName = "";
        int i = this.position;
        int j = this.position;
        boolean flag = false;
        while (this.position < this.end) {
            char character = this.chars[this.position++];
            if (!Character.isWhitespace(character)) {
                switch (this.state) {
                case 0: {
                    if (character == ',') {
                        // Separators between addresses are skipped, so "a,,b" yields only a and b.
                        continue;
                    }
                    i = this.position - 1;
                    this.state = 1;
                    // the first character of an address is also handled as in state 1
                }
                case 1: {
                    // A '<' starts the address only after some name text and outside quotes; in
                    // "<a@x>" it stays in the address text and the brackets are stripped at the
                    // end.
                    if (character == '<' && j > i && !flag) {
                        if (this.chars[i] == '\"') {
                            ++i;
                        }
                        if (this.chars[j - 1] == '\"') {
                            --j;
                        }
                        this.displayName = new String(this.chars, i, j - i);
                        i = this.position - 1;
                        this.state = 2;
                        break;
                    }
                    if (Character.isWhitespace(character)) {
                        break;
                    }
                    if (character == '\"') {
                        flag = !flag;
                    }
                    // A comma inside a quoted display name doesn't end the address.
                    if (!flag && character == ',') {
                        if (this.chars[i] == '<') {
                            ++i;
                        }
                        if (this.chars[j - 1] == '>') {
                            --j;
                        }
                        this.address = new String(this.chars, i, j - i);
                        this.state = 0;
                        return true;
                    }
                    break;
                }
                case 2: {
                    if (!Character.isWhitespace(character) && character == ',') {
                        if (this.chars[i] == '<') {
                            ++i;
                        }
                        if (this.chars[j - 1] == '>') {
                            --j;
                        }
                        this.address = new String(this.chars, i, j - i);
                        this.state = 0;
                        return true;
                    }
                    j = this.position;
                    continue;
                }
                default: {
                    continue;
                }
                }
                j = this.position;
            }
        }
        // Covers the last address, which has no trailing comma; text made only of commas and
        // blanks leaves i equal to j and returns false with address empty.
        if (i != j) {
            if (this.chars[i] == '<') {
                ++i;
            }
            if (this.chars[j - 1] == '>') {
                --j;
            }
            this.address = new String(this.chars, i, j - i);
        }
        return i != j;
    }
}
