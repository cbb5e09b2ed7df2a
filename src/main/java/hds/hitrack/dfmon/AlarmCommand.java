package hds.hitrack.dfmon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base class for TL1 commands, with helpers that parse responses read from a session.
 */
abstract class AlarmCommand
{
    //  Base for message IDs.
    protected static final int LOG_ID_BASE = 90_000;

    //  Default value used for a new session.
    protected static final int DEFAULT_SEQUENCE = 1;

    //  Terminator characters for TL1 over TCP/IP
    protected static final byte CR = '\r';
    protected static final byte LF = '\n';

    //  Control characters.
    protected static final byte SPACE       = 0x20;
    protected static final byte QUOTE       = 0x22;
    protected static final byte SEMICOLON   = ';';

    protected static final byte[] CRLF_BYTES     = { CR, LF };
    protected static final byte[] LF_BYTES       = { LF };
    protected static final byte[] TRIPLE_SPACE   = { SPACE, SPACE, SPACE };
    protected static final byte[] COMMENT_OPEN   = { 0x2f, 0x2a };

    //  Empty String.
    protected static final String EMPTY = "";

    //  Format of the response header timestamp.
    protected static final SimpleDateFormat DATE_FORMAT =
        new SimpleDateFormat("yy-MM-dd HH:mm:ss");

    //  Session that owns this command.
    protected Tl1Session session;

    //  Owner of this command.
    private   int     ownerId;
    private   String  ownerName;

    //  Header values decoded from the last response.
    protected String  sid;
    private   String  id;
    //
    protected String  tag;
    protected String  code;

    //  Next value handed out by nextSequence().
    private int sequenceNumber = DEFAULT_SEQUENCE;

    //  Tokens parsed from the body of a response.
    protected String  statusWord;
    protected String  quotedText;
    protected String  commentText;
    private Date      timestamp;

    //  We set this same builder up once and recycle it as often as we like,
    //  because it generates less garbage.
    private StringBuilder tokenBuffer = new StringBuilder();

    //==============================================================================================
    /**
     * Build a request for output to the appliance.
     * @return  The request bytes.
     */
    abstract byte [] buildRequest();

    //==============================================================================================
    /**
     * Handle a response read from the session.
     */
    abstract void handleResponse();

    //==============================================================================================
    /**
     * Constructor, used by subclasses.
     */
    AlarmCommand()
    {
        id = EMPTY;

    }   //  end constructor()

    //==============================================================================================
    /**
     * Decode the message header from the session, and report whether the
     * request was completed. On DENY the remaining tokens are parsed.
     *
     * @return  True if the code from the session is "COMPLD".
     */
    protected boolean checkResponse()
    {
        if (decodeHeader())
        {
            if (code.equals("COMPLD"))
                return true;
            else
            if (code.equals("DENY"))
                parseTokens();

        }   //  end if (header decoded)

        Logger.log(90_400, "checkResponse: false");
        return false;

    }   //  end checkResponse()

    //==============================================================================================
    /**
     * Process the remainder of a TL1 response which is not the header block.
     *
     * @return  True if the tokens could be parsed.
     */
    protected boolean parseTokens ()
    {
        statusWord  = "UNDF";
        quotedText  = EMPTY;
        commentText = EMPTY;

        try
        {
            String token;
            int    tokenType = 1; // 1 = status word, 2 = quoted text, 3 = comment
            while (tokenType < 4 ) {
                expectBytes(TRIPLE_SPACE);

                token = readToken(CR);

                expectBytes(LF_BYTES);

                if (token.startsWith("\"") && token.endsWith("\""))
                     tokenType = 2;

                if (token.startsWith("/*") && token.endsWith("*/"))
                     tokenType = 3;

                switch (tokenType)
                {
                    case 2:
                        quotedText = token;
                        break;
                    case 3:
                        commentText = token;
                        break;
                    default:
                        statusWord = token;

                }   // end switch statement

                tokenType++;

            }   //  end while (more tokens)

        }  catch (ParseException e)
        {
            Logger.log(90_600, "Parse Exception! " + e);
            return false;
        }

        return true;

    }   //  end parseTokens()

    //==============================================================================================
    /**
     * Decode the response header: source ID, timestamp, tag and completion code.
     *
     * @return  True if the header could be decoded.
     */
    protected boolean decodeHeader()
    {
        try
        {
            expectBytes(new byte[] {CR, LF, LF, SPACE, SPACE, SPACE});

            sid = readToken(SPACE);

            String timestamp0 = readToken(SPACE);

            String timestamp1 = readToken(CR);

            expectBytes(new byte[] {LF, 'M', SPACE, SPACE});

            tag = readToken(SPACE);

            code = readToken(CR);

            expectBytes(LF_BYTES);

            timestamp = DATE_FORMAT.parse(timestamp0 + ' ' + timestamp1);

            if (session.debugEnabled)
            {
                Logger.log(90_400,
                    "decodeheader() sid:" + sid
                    + " ctag:" + tag
                    + " ccode:" + code
                    + " timestamp:(" + DfUtils.formatDate(timestamp, DfUtils.SLASH_DATE_TIME) + ')'
                );

            }   //  end if (traces are enabled)

        }  catch (ParseException e)
        {
            Logger.log(90_500, "Parse Exception! " + e);
            return false;

        }   //  end try/catch (parsing appliance reply header)

        return true;

    }   //  end decodeHeader()

    //==============================================================================================
    /**
     * Return the next sequence number, as a decimal String. The sequence number
     * is incremented here.
     *
     * @return  The next sequence number.
     */
    protected String nextSequence ()
    {
        return Integer.toString(sequenceNumber++);

    }   //  end nextSequence()

    //==============================================================================================
    /**
     * Return our identifier.
     *
     * @return  Our Id.
     */
    protected String getId ()
    {
        return id;

    }   //  end getId()

    //==============================================================================================
    /**
     * Check the remaining data in the session's input buffer to be sure that
     * the expected bytes are present. If not, we throw an exception.
     *
     * @param   expected    This byte array is the expected string.
     */
    protected void expectBytes (byte [] expected)
        throws ParseException
    {
        try
        {
            for(int lcv = 0; lcv < expected.length; lcv++)
            {
                if (session.readByte() != expected[lcv])
                    throw new ParseException(new String(expected), lcv);

            }   //  end for (incomming bytes)

        }  catch (ArrayIndexOutOfBoundsException e)
        {
            throw e;

        }   //  end try/catch (parsing array)

    }   //  end expectBytes(byte [])

    //==============================================================================================
    /**
     * Determine if the next bytes to be read from the session have the byte value of the
     * string that is passed in. If they do, then we advance the read pointer, otherwise we
     * do not.
     *
     * @param value    String used for the comparison.
     * @return  True if the next bytes matched up, otherwise false.
     */
    protected boolean expectText (String value)
    {
        int index = session.getReadIndex();

        for(int letter = 0; letter < value.length(); letter++)
        {
            if ((byte )value.charAt(letter) != session.readByte())
            {
                session.setReadIndex(index);
                return false;

            }   //  end if (bytes are equal)

        }   //  end for (each byte in string)

        return true;

    }   //  end expectText(String )

    //==============================================================================================
    /**
     * Used to parse a TL1 block -- a logical data buffer delimited by quotes, commas,
     * and colons.
     *
     * @param   selected    The delimiter expected after each field.
     * @return  The fields read.
     */
    String[] readFields(char [] selected)
    {
        String [] fields = new String[selected.length];
        StringBuilder buffer = new StringBuilder();

        //  The quoted field flag, and whether to keep reading
        int escape = 0;
        boolean active = true;
        int index = 0;

        char code;
        while(index < selected.length  &&  active)
        {
            code = (char )session.readByte();

            //  A backslash escapes the next character; an escaped quote toggles quoting.
            if (code == '\\')
            {
                char escaped = (char )session.readByte();
                if (escaped == '\"')
                {
                    escape = escape == 0 ? 1 : 0;
                } else
                {
                    //  Simply treat all normal characters as just normal
                    //  characters.
                    buffer.append(escaped);

                }   //  end if (escape symbol for something other than '"', else it's part of the value)

            }   //  end if (possible '"' escape sequence)

            //  If we are inside quotes, then we're happy to ignore the
            //  commas and such.
            if (escape != 0)
            {
                if (code != '\\')
                    buffer.append(code);
                //  On with the show
                continue;

            }   //  end if (we're in a quoted field)

            switch (code)
            {
            case '\\':
                //  Ignore these if they're not quoted.
                break;
            case '\"':
            case ':':
            case ',':

                //  Save off a field, until the delimiter matches the expected one.
                do
                {
                    fields[index] = buffer.toString();
                    buffer.setLength(0);

                } while (code != selected[index++]  &&  index < selected.length);

                break;

            case ';':

                //  Save the field if a ';' is expected here, otherwise we're done.
                if (selected[index] == code)
                {
                    fields[index++] = buffer.toString();
                    buffer.setLength(0);
                    continue;
                }

                active = false;
                break;

            case ' ':

                //  Spaces outside quotes are skipped.
                if (escape == 0)
                    continue;

            default:
                //  Put this char in buf.
                buffer.append(code);

            }   //  end switch (what did we read in)

        }   //  end while (more fields to read)

        return fields;

    }   //  end readFields(char [])

    //==============================================================================================
    /**
     * Set ownership data for this command.
     *
     * @param   siteManId   The ID of the appliance due to execute this command.
     * @param   siteManName The name of the appliance due to execute this command.
     */
    void setOwner (int siteManId, String siteManName)
    {
        this.ownerId   = siteManId;
        this.ownerName = siteManName;

    }   //  end setOwner(int, String )

    //==============================================================================================
    /**
     * Set the session for this command. This sets the session for the
     * command so it is easier to get the input data or send output data.
     *
     * @param   mySession   The current session.
     */
    void setSession (Tl1Session mySession)
    {
        this.session = mySession;

    }   //  end setSession(Tl1Session )

    //==============================================================================================
    /**
     * Used by the response parsing code to quickly pull the text string up
     * to the delimiter out of the current buffer.
     *
     * @param   delimiter   The delimiter.
     */
    protected String readToken (byte delimiter)
    {
        tokenBuffer.setLength(0);

        while (session.hasRemaining())
        {
            byte data = session.readByte();

            if (data == delimiter)
                break;

            tokenBuffer.append((char )data);

        }   //  end while (there's data left to read)

        return tokenBuffer.toString();

    }   //  end readToken(byte )

}   //  end class AlarmCommand
