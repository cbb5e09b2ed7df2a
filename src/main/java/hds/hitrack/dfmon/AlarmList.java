package hds.hitrack.dfmon;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * RetrieveAlarmAll View a list of current alarms for this remote agent machine.
 */
final class AlarmList
    extends AlarmCommand
{
    // ////////////////////////////////////////////////////////
    // CONSTANTS
    // Class base for logging.
    private static final int LOG_CODE_BASE = 90000;
    
    // Enumerated constants for resolved state. No failures
    static final int STATE_UNKNOWN = 0;
    static final int STATE_ALARMS = 1;
    static final int STATE_NO_ALARMS = 2;
    
    // Command denied with an error code starting with "I".
    static final int STATE_DENIED_INTERNAL = 3;
    // Command denied with the "SLEM" error code.
    static final int STATE_DENIED_SLEM = 4;
    // Any other denial.
    static final int STATE_DENIED_OTHER = 5;

    // ////////////////////////////////////////////////////////////
    // DATA MEMBERS
    // {0} Target ID, a string.
    private String targetId;
    // {1} Filter, a string.
    private String filter;
    // {2} Extra, unused.
    private String extra;
    // {3} Start date string.
    private String startTime;
    // {4} End date string
    private String endTime;
    // Alarm processing
    private List alarms;
    // Flag for state of our list.
    int state;

    // ////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    AlarmList()
    {
        // These defaults ask for all alarms with no time window.
        targetId = getId();
        filter = "ALL"; // for document.
        extra = "";
        startTime = "";
        endTime = "";
        alarms = new LinkedList();
        state = STATE_UNKNOWN;
        return;
    }

    // ////////////////////////////////////////////////////////////
    // Get the content and add to our list the alarms from it.
    void parseAlarms()
    {
        // Parsing delimiters for each entry
        final char[] delims = new char[] {',', ':', ',', ',', ',', ',', ',', ',', ',', ':',
                                          '"'
        };
        String[] entry;

        // If no alarms exist exit with no error... but empty output message
        if (expectText("   /* No alarms present. */")) {
            // This exact reply text means no alarms. Any other wording goes through the parsing
            // below.
            state = STATE_NO_ALARMS;
            return;
        }

        // Try to process alarms.
        try
        {
            // Do an add for each alarm until we have no more content.
            while (session.peekByte() != ';') {
                // Traverse and parse this entry.
                expectBytes(TRIPLE_SPACE);
                expectBytes(new byte[] {
                    '"'
                });
                // Split the entry by the delimiters.
                entry = readFields(delims);

                // Done, skip past the entry end.
                expectBytes(CRLF_BYTES);
                alarms.add(new Alarm(entry));
            }
            // The state is set only after every entry parses. A ParseException leaves it at
            // STATE_UNKNOWN but keeps the alarms already added.
            state = STATE_ALARMS;
        }
        // Caught in method, stop processing this reply from here down.
        catch (ParseException e)
        {}
        return;
    }

    // ////////////////////////////////////////////////////////////
    /**
     * Return length, meaning the number of alarms, from the full alarm list.
     */
    int getAlarmCount()
    {
        // This count is 0 both for "no alarms" and for a reply that failed to parse, so check
        // state to tell them apart.
        return alarms.size();
    }

    // ////////////////////////////////////////////////////////////
    /**
     * Build the command bytes before transmitting.
     */
    @Override
    byte[] buildRequest()
    {
        // With empty times this builds "RTRV-ALM-ALL:<tid>:ALL:<tag>::,,,,;".
        StringBuilder builder = new StringBuilder("RTRV-ALM-ALL:");

        builder.append(targetId);
        builder.append(':');
        builder.append(filter);
        builder.append(':');
        // Command tag from the base class.
        builder.append(nextSequence());
        builder.append(':');
        builder.append(':');
        builder.append(startTime);
        builder.append(',');
        builder.append(endTime);
        builder.append(',');
        // Pad with empty field slots and close with a termination.
        builder.append(",,,;");

        // Return the completed command as a series of bytes.
        return (builder.toString().getBytes());
    }

    // ////////////////////////////////////////////////////////////
    /**
     * Return the alarm list.
     */
    List getAlarms()
    {
        // This returns the live list, not a copy.
        return alarms;
    }

    // ///////////////////////////////////////////////////////////////////
    /**
     * Parse the received data as an alarm list, or record why the command was denied.
     */
    @Override
    void handleResponse()
    {
        if (checkResponse()) {
            // List is resolved, should be alarms. Validation occurs lower.
            parseAlarms();
        }
        else {
                // Error or canceled resolution, analyze the packet return reason code(s).
            state = STATE_DENIED_OTHER;
            // Any unfinished reply counts as DENIED_OTHER unless it is a DENY with an "I..." or
            // "SLEM" error code.
            if (code.equals("DENY")) {
                    if (statusWord.startsWith("I")) {
                        state = STATE_DENIED_INTERNAL;
                    }
                    else if (statusWord.equals("SLEM")) {
                        state = STATE_DENIED_SLEM;
                    }             
            }
        }
        return;
    }
}
