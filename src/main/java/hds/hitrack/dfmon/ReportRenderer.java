/*
 * Collects the text inside a jlselect block into a buffer instead of emitting it. When the block
 * ends, the buffer is replayed one or more times, according to the mode chosen from the
 * constructor's instruction. Each replay substitutes '#name#' tags with field values and feeds
 * other characters to the active child or normal processing. There is one replay per device for
 * the all and reference modes, one per call-home agent, and at most one for the other modes.
 * Afterwards output is disabled and control goes back to the parent filter.
 */
package hds.hitrack.dfmon;

import java.util.Enumeration;

/**
 *  This select style renderer will render it's 'child' file
 *  for form parsing purposes.
 */
final class ReportRenderer extends BaseJlFilter
{

    /**
     *  Constructor from parent script file.
     */
    ReportRenderer(BaseJlFilter parent, String instruction)
    {
        // These parallel arrays map each instruction name to the mode at the same index, so they
        // must stay the same length and order. Matching ignores case. An unknown instruction
        // leaves the mode unset, and resetToParent then replays nothing.
        String[] list = {"reference","all","config","formvar","callhomeagents","callhomedetail","nicselect"};
        int[]  values = {MODE_REFERENCE, MODE_ALL, MODE_CONFIG, MODE_FORMVAR, MODE_CALLHOME_AGENTS, MODE_CALLHOME_DETAIL, MODE_NICSELECT};

        this.parent = parent;
        activeChild = null;
        endTag      = new String("</jlselect");
        // While buffering is false, writeChar collects the block's text into pending2 rather than
        // emitting it.
        buffering   = false;
        suppressTags = true;
        mode         = MODE_UNSET;

        // check 'instruction' against list of categories
        for (int scan=0; scan<list.length; scan++)
        {
            if (instruction.equalsIgnoreCase(list[scan]))
            {
                mode = values[scan];
                break;
            }
        }

        if (mode == MODE_CONFIG) ConfigManager.load(null);

        if (mode == MODE_REFERENCE)
        {
            BaseJlFilter root = getRoot();
            try
            {
                // Any failure, such as a missing or non-numeric REF, leaves the reference as 0.
                referenceId = Long.parseLong((String) root.fields.get("REF"));
            }
            catch (Exception ex)
            {
                referenceId = 0;
            }
        }
    }


    /**
     *  Handle characters passed up the chain.
     *  until buffering set to true, we just build a string buffer.
     */
    @Override
    void writeChar( char ch )
    {
        if (buffering) super.writeChar(ch);
        else {pending2.append(ch); }
    }

    /**
     *  Replay the buffered text, substituting '#name#' tags.
     */
    void loadConfig()
    {

        StringBuffer fieldName = new StringBuffer(30);
        int         parseState = 0;
        char           feedCh;
        // scan for '#' symbols. anything not a valid character just fails
        for (int scan=0; scan<pending2.length(); scan++)
        {
            feedCh = pending2.charAt(scan);
            switch (parseState)
            {
            case 1:
                if (feedCh == '#')
                {
                    // A '#' ends the name, and the tag is replaced by the field's value. For
                    // example, "#NAME#" is replaced by the value of NAME.
                    String repl = getFieldValue(fieldName.toString());
                    // in 'ALL' mode, an empty value becomes a line break
                    if ((repl.trim().length() < 1) && (mode == MODE_ALL))
                         super.writeString("<br>");
                    else super.writeString(repl);

                    parseState = 0;
                }
                else if (Character.isLetterOrDigit(feedCh) || (feedCh == '.') || (feedCh == '_') || (feedCh == ' '))
                     fieldName.append(feedCh);
                else {
                    // Any other character aborts the tag. The '#' and the name gathered so far are
                    // written out as plain text, so "#a-b" emits "#a" before parsing resumes.
                    parseState = 0;
                    writeChar('#');
                    if (fieldName.length() > 0) writeBuffer(fieldName);
                }
                break;

            default:
                // A '#' starts a tag unless this object's parseState field (not the local state)
                // is 5. Otherwise the character goes to the active child, or to normal processing
                // when there is none.
                if ((feedCh == '#') && (this.parseState != 5))
                {
                    fieldName.setLength(0); parseState = 1;
                }
                else if (activeChild != null) activeChild.feedChar(feedCh);
                else processChar(feedCh);
            }
       }
    }




    /**
     *  Replay the buffered text for each selected item, then disable output
     *  and hand control back to the parent.
     */
    @Override
    void resetToParent()
    {
        suppressTags = false;
        // Buffering is switched on before any replay, so the text written out during loadConfig
        // goes onward instead of back into pending2 while it is being scanned.
        buffering    = true;
        parseState   = 0;
        tagType      = 0;
        Enumeration agents;
        boolean rc;

        if ((mode == MODE_ALL) || (mode == MODE_REFERENCE))
        {
            // Each device is visited in turn through self(). Reference mode replays only for
            // devices whose reference matches the REF value read in the constructor.
            device = Device.findStatic();
            while (device != null)
            {
                if (mode == MODE_REFERENCE)
                {
                    if (device.getReference() == referenceId)
                    {
                        rc = true;
                        loadConfig();
                    }
                }
                else loadConfig();

                device = device.self();
            }
        }
        else if (mode == MODE_FORMVAR)
        {
            params = getRoot().params;
            loadConfig();
        }
        else if ((mode == MODE_CONFIG) || (mode == MODE_NICSELECT))
        {
            loadConfig();
        }
        else if (mode == MODE_CALLHOME_AGENTS)
        {
            params = getRoot().params;
            agents = Transport.getAgents();
            agentIndex = 0;

            // agentIndex counts from 1 for the first agent. Each agent gets its own replay, with
            // currentAgent set to it.
            while (Transport.hasMore(agents))
            {
                agentIndex++;

                currentAgent = Transport.nextAgent(agents);
                loadConfig();
            }
        }
        else if (mode == MODE_CALLHOME_DETAIL)
        {
            params = getRoot().params;
            int agentId = 1;
            // Without params the first agent is used; otherwise params[1] selects the agent, so at
            // least two params are needed.
            if (params != null) agentId = Transport.getDetailIndex(params[1]);

            currentAgent = Transport.getAgent(agentId);
            // The agent's form is written into pending2 before the replay. No agent means no
            // output.
            if (currentAgent != null)
            {
                currentAgent.writeForm(pending2);
                loadConfig();
            }
        }
        // Output is disabled before control returns to the parent, so nothing more is emitted from
        // this renderer.
        outputEnabled = false;
        parent.resetChild();
    }


    /**
     * Holds the raw block text. It is scanned in full on every replay.
     */
    private StringBuffer pending2 = new StringBuffer(1000);
    private boolean      buffering;
    private long             referenceId;
    private int                 mode;

    private static final int MODE_UNSET     = -1;
    private static final int MODE_REFERENCE  = 1;
    private static final int MODE_ALL       = 2;
    private static final int MODE_CONFIG    = 3;
    private static final int MODE_FORMVAR   = 4;
    private static final int MODE_CALLHOME_AGENTS = 5;
    private static final int MODE_CALLHOME_DETAIL = 6;
    private static final int MODE_NICSELECT = 7;
}
