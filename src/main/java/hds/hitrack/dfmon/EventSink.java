/*
 * Receives events from the mail component and turns some of them into log lines. Connection-status
 * and protocol-trace events are logged only while configuration flag 32 is set, errors are always
 * logged, and start, transfer and end-transfer events are ignored. The owning EmailUser is kept
 * from construction but no method here reads it.
 */
package hds.hitrack.dfmon;

import teltetix.HtmlmailerConnectionStatusEvent;
import teltetix.HtmlmailerEndTransferEvent;
import teltetix.HtmlmailerErrorEvent;
import teltetix.HtmlmailerEventListener;
import teltetix.HtmlmailerPITrailEvent;
import teltetix.HtmlmailerStartTransferEvent;
import teltetix.HtmlmailerTransferEvent;

class EventSink
    implements HtmlmailerEventListener
{
    //  Who owns us.
    final EmailUser user;

    //==============================================================================================
    EventSink (EmailUser user)
    {
        // Final, so the owner is fixed for the life of this listener.
        this.user = user;

    }   //  end constructor(EmailUser )

    //==============================================================================================
    /* Overridden HtmlmailerEventListener method
     */
    public void connectionStatus(HtmlmailerConnectionStatusEvent e)
    {
        // Without flag 32 connection events are dropped silently.
        if (ConfigManager.isFlagSet(32))
            Logger.log(35409, "Connection Event: " + e.connectionEvent + ", " + e.description
                               + " [" + e.statusCode + ']');

    }   //  end connectionStatus(HtmlmailerConnectionStatusEvent )

    //==============================================================================================
    /* Overridden HtmlmailerEventListener method
     */
    public void endTransfer(HtmlmailerEndTransferEvent e)
    {
    }   //  end endTransfer(HtmlmailerEndTransferEvent )

    //==============================================================================================
    /* Overridden HtmlmailerEventListener method
     */
    public void error(HtmlmailerErrorEvent e)
    {
        // Errors bypass the flag check so mail failures always reach the log.
        Logger.log(35604, "MAIL ERROR: " + e.description);

    }   //  end error(HtmlmailerErrorEvent )

    //==============================================================================================
    /* Overridden HtmlmailerEventListener method
     */
    public void PITrail(HtmlmailerPITrailEvent e)
    {
        // Held as an int and defaulting to '!', which marks a direction value other than 0 or 1.
        int arrow = '!';

        // Direction 0 selects '>', direction 1 selects '<'; for example, direction 2 leaves '!'.
        switch(e.direction)
        {
            case 0:
                arrow = '>';
                break;
            case 1:
                arrow = '<';
                break;
          default:
                break;
        }   //  end switch(traffic direction)

        // The cast to char is needed because arrow is an int; without it the line would show the
        // number 62 instead of '>'.
        if (ConfigManager.isFlagSet(32))
            Logger.log(35405, "Mail Trace: " + (char )arrow + ' ' + e.message);

    }   //  end PITrail(HtmlmailerPITrailEvent )

    //==============================================================================================
    /* Overridden HtmlmailerEventListener method
     */
    public void startTransfer(HtmlmailerStartTransferEvent e)
    {
    }   //  end startTransfer(HtmlmailerStartTransferEvent )

    //==============================================================================================
    /* Overridden HtmlmailerEventListener method
     */
    public void transfer(HtmlmailerTransferEvent e)
    {
    }   //  end transfer(HtmlmailerTransferEvent )

}   //  end class EventSink
