/*
 * Holds a charset mode and a primary/secondary charset pair used to turn text into bytes. setMode
 * resets charsetList and the pair for mode 0 (both charsets null) or mode 1 (ISO-2022-JP as
 * secondary); the default constructor picks mode 1 when the default locale is Japan or Japanese.
 * getCharset and setCharset convert the pair to and from a "primary/secondary" string, and
 * encodeText uses only the secondary charset.
 */
package EvdeRia;

import java.util.Locale;
import java.util.Vector;

/**
 * Handling character encodings and the charset mode
 */
public class CharsetSettings extends ByteUtils {
    private static Vector charsetNames = new Vector();

    static {
        charsetNames.addElement(""); 
        charsetNames.addElement("US-ASCII"); 
    }

    private Vector charsetList = new Vector(); 

    private String primaryCharset; // null for ASCII-7

    private String secondaryCharset; // null for ASCII-7


    public int mode; // 0 (ASCII-7) by default


    /**
     * With useLocale false setMode is not called, so mode stays 0, both charsets stay null and
     * charsetList stays empty.
     */
    public CharsetSettings(boolean useLocale) {
        if (useLocale) {
            Locale locale = Locale.getDefault();
            if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
                setMode(1);
            } else {
                setMode(0);
            }
        }
    }

    public CharsetSettings() {
        this(true);
    }

    public void setMode(int mode) {
        // Any mode other than 0 or 1 is treated as 0.
        if (mode < 0 || mode >= 2) {
            mode = 0;
        }
        this.mode = mode;
        charsetList = new Vector();
        switch (mode) {
        case 0: // ASCII-7
            primaryCharset = null;
            secondaryCharset = null;
            charsetList.addElement("");
            charsetList.addElement("US-ASCII");
            break;
        case 1: // ISO-2022-JP
            secondaryCharset = "ISO-2022-JP";
            primaryCharset = "";
            charsetList.addElement("");
            charsetList.addElement("US-ASCII");
            charsetList.addElement("ISO-2022-JP");
            break;
        }
    }

    /**
     * Get the current value used for encoding string data.
     */
    public String getCharset() {
        String result = primaryCharset == null ? "" : primaryCharset;
        if (secondaryCharset != null && secondaryCharset.length() > 0) {
            if (!result.equals(secondaryCharset)) {
                if (result.length() > 0)
                    result += "/";
                result += secondaryCharset;
            }
        }
        return result;
    }

    /**
     * Without a slash both halves get the whole value, so "X" reads back from getCharset as "X";
     * "A/B" sets primary A and secondary B.
     */
    public void setCharset(String value) {
        if (value == null)
            value = "";
        int slashIndex = value.indexOf("/");
        primaryCharset = slashIndex == -1 ? value : value.substring(0,
                slashIndex);
        secondaryCharset = slashIndex == -1 ? value : value
                .substring(slashIndex + 1);
    }

    /**
     * Encode text as bytes using the character set.
     */
    public byte[] encodeText(String data) throws SnmpException {
        // A null or empty secondary charset falls back to platform default bytes.
        if (secondaryCharset != null && secondaryCharset.length() > 0) {
            return encodeString(data, secondaryCharset);
        }
        return stringToBytes(data);
    }

}
