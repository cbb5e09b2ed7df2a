package EvdeRia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An SMI lexical scanner.  Can be used on a stream of SMI definitions to
 * identify keywords and symbols such as curly brackets.
 */
public class MibLexer {

    // Lexical tokens in SMI files
    public static Hashtable keywordTable = MibLoader.KEYWORD_TOKENS;

    /**
     * Only set by the no-argument constructor. It is recorded by MibNode as the source module.
     */
    public String moduleName;

    public String directory = "";
    private String fileName = "";
    
    public Vector includedFiles = new Vector();

    public Vector moduleImports = new Vector();
    
    
    public InputStream input;

    /**
     * Previous character that has been read during the scan process  
     */
    public char currentChar = ' ';
    /**
     * number of characters that have been read
     */
    public int charCount = 0;
    /**
     * current line number within the file that the lexer is examining
     */
    public int lineNumber;

    /**
     * Token text and type pushed back by peekToken()
     */
    public String pushedBackText;
    public int tokenType;
    
    /**
     * Records the characters read while recording is on.
     */
    public StringBuffer recordBuffer;

    
    public MibLexer() {
        fileName = "";
        directory = "";
        // input is left null here.
        moduleName = "RFC1155-SMI";
    }

    public MibLexer(InputStream input) {
        this.input = input;
    }
    
    public String getFullPath() {
        return directory + fileName;
    }
    
    public void setFile(String path) {
        File file = new File(path);
        // directory keeps a trailing separator so getFullPath can simply concatenate.
        directory = file.getParent() == null ? "" : file.getParent() + File.separator;
        fileName = file.getName();
    }
    

    
    /**
     * Does the character read correspond to white space, based on the MIB file format.
     */
    public static boolean isWhitespace(int ch) {
        return (char) ch == TextConstants.SPACE_CHAR || (char) ch == TextConstants.TAB_CHAR
            || (char) ch == TextConstants.CR_CHAR || (char) ch == TextConstants.LF_CHAR;
    }
    
    /**
     * Returns the index within a string of the first non-digit character.
     */
    public static int indexOfNonDigit(String s) {
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Only ASCII '0'..'9' count as digits. An empty string returns -1.
            if (ch < 48 || ch > 57) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Record all of the input from this point on.
     */
    public void startRecording() {
        recordBuffer = new StringBuffer();
    }
    
    /**
     * Stops recording the input and returns the text read
     * while recording was active.
     */ 
    public String stopRecording() {
        // Returns "" if recording never started. The end-of-stream character 0xFFFF is recorded
        // too.
        String result = recordBuffer != null ? recordBuffer.toString() : "";
        recordBuffer = null;
        return result;
    }
    
    /**
     * Returns the next token from the scanner and stores it, so that the next
     * call to scanToken() will return the same token.
     */
    public int peekToken(StringBuffer buffer) {
        // The scanned token is stored, so the next scanToken returns it without reading input.
        tokenType = scanToken(buffer);
        pushedBackText = buffer.toString();
        return tokenType;
    }
    
    /**
     * Scans the next token on the stream, identifying characters corrsponding to special lexical patterns,
     * such as symbolic keywords, curly brackets, numerical arc values, and string constants.  The lexical
     * object type is returned as an integer value, and any name written to the buffer.
     */ 
    public int scanToken(StringBuffer buffer) {
        try {
            buffer.setLength(0);
            // Replays a peeked token once and then clears it.
            if (pushedBackText != null) {
                buffer.append(pushedBackText);
                pushedBackText = null;
                return tokenType;
            }
            char ch = currentChar;
            // read() returns -1 at end of stream, and casting to char turns that into 0xFFFF.
            while (ch != 0xFFFF) {
                if (ch == TextConstants.LF_CHAR)
                    lineNumber++;
                if (!isWhitespace(ch)) {
                    if (ch == '\"') {
                        // quoted constant 
                       while (true) {
                            ch = (char) input.read();
                            if (recordBuffer != null)
                                recordBuffer.append(ch);
                            charCount++;
                            if (ch == 0xFFFF)
                                return -1;
                            if (ch == TextConstants.LF_CHAR)
                                lineNumber++;
                            if (ch == '\"')
                                break;
                            buffer.append(ch);
                        }
                        currentChar = ' ';
                        return 136; // quoted string token
                    }
                    if (ch == '-') {
                        // A single '-' stays in buffer, so "-5" scans as a numeric arc (129). A
                        // lone "-" also gives 129, since nothing after it is a non-digit.
                        buffer.append(ch); // might be a negative arc
                        ch = (char) input.read();
                        if (recordBuffer != null)
                            recordBuffer.append(ch);
                        charCount++;
                        // "--" starts a comment that runs to end of line, after which the next
                        // token is scanned.
                        if (ch == '-') {
                            // comment to next line
                            do {
                                ch = (char) input.read();
                                if (recordBuffer != null)
                                    recordBuffer.append(ch);
                                charCount++;
                                if (ch == 0xFFFF)
                                    return -1;
                            } while (ch != TextConstants.LF_CHAR);
		            		lineNumber++;
                            currentChar = ' ';
                            return scanToken(buffer);
                        }
                    }
                    // A lexeme starting with ':' ends only after '=' is taken, so "::=" stays one
                    // token even with no following space.
                    boolean beginColon = ch == ':';
                    do {
                        if (ch == TextConstants.LF_CHAR)
                            lineNumber++;
                        if (isWhitespace(ch)
                            || ch == '('
                            || ch == ')'
                            || ch == '{'
                            || ch == '}'
                            || ch == ','
                            || ch == ';'
                            || (beginColon ? currentChar == '=' : ch == ':'))
                        {
                            // Punctuation is its own token when the buffer is empty. Otherwise it
                            // stays in currentChar and starts the next call.
                            if (!isWhitespace(ch) && buffer.length() == 0) {
                                buffer.append(ch); // add punctuation 
                                currentChar = ' ';
                            }
                            else if (ch == TextConstants.LF_CHAR) {
                                // eat newline
                                currentChar = ' ';
                            }
                            else
                                currentChar = ch;
                            Object tokenObj = keywordTable.get(buffer.toString());
                            if (tokenObj == null) {
                                String s = buffer.toString();
                                if (s.startsWith("-"))
                                    s = s.substring(1);
                                // 129 for a numeric arc, 59 for any other name
                                return indexOfNonDigit(s) == -1
                                    ? 129
                                    : 59;
                            }
                            int token = ((Integer) tokenObj).intValue();
                            // A keyword mapped to 60 does not end the token. Its text stays in
                            // buffer and scanning continues.
                            if (token != 60)
                                return token; // token 60 keeps scanning
                        }
                        else
                            buffer.append(ch);
                        currentChar = ch;
                        ch = (char) input.read();
                        if (recordBuffer != null)
                            recordBuffer.append(ch);
                        charCount++;
                    } while (ch != 0xFFFF);
                    break;
                }
                ch = (char) input.read();
                if (recordBuffer != null)
                    recordBuffer.append(ch);
                charCount++;
            }
        } catch (IOException e) {
            // IO errors and end of input both return -1.
            return -1;
        }
        return -1;
    }
}
