/*
 * Runs TL1 request and response exchanges over Telnet on port 2025 through the TelteTix library,
 * with this class as its own event listener. connect waits up to 10 seconds for the connected
 * event. sendCommand clears the shared receive buffer, sends a command's request and waits on the
 * buffer until dataIn sees a chunk whose tail holds CR LF ';', or until data stops arriving for 10
 * seconds. readByte, peekByte, hasRemaining and the read index give access to the received bytes.
 * dataIn, called by the library, appends each chunk to the buffer unless it is marked with '<';
 * every DO or WILL option gets a WONT reply.
 */
package hds.hitrack.dfmon;

import teltetix.TelteTixException;
import teltetix.Telnet;
import teltetix.TelnetCommandEvent;
import teltetix.TelnetConnectedEvent;
import teltetix.TelnetConnectionStatusEvent;
import teltetix.TelnetDataInEvent;
import teltetix.TelnetDisconnectedEvent;
import teltetix.TelnetDoDoEvent;
import teltetix.TelnetDontEvent;
import teltetix.TelnetErrorEvent;
import teltetix.TelnetEventListener;
import teltetix.TelnetReadyToSendEvent;
import teltetix.TelnetSubOptionEvent;
import teltetix.TelnetWillEvent;
import teltetix.TelnetWontEvent;

import java.util.Date;
import java.util.TooManyListenersException;

final class Tl1Session implements TelnetEventListener {
    private final static int logBase = 90000;
    
    private final static long responseTimeoutMs = 10000L;
    private final static int telnetPort = 2025;

    private boolean connected;
    private boolean responseReceived;
    private long lastDataTime = 0;
    private Telnet telnet;
    /**
     * 20000 bytes shared between dataIn, which writes at writeIndex, and the readers, which read
     * at readIndex; the array is also the monitor for the wait in sendCommand.
     */
    private byte[] receiveBuffer = new byte[0x4E20];
    private int readIndex = 0;
    private int writeIndex = 0;

    boolean debugEnabled;

    /*
     * Send a single command and wait for response
     */
    boolean sendCommand(AlarmCommand cmd) {
        // Runs before the connection check, so it happens on both paths.
        cmd.setSession( this );
        if ( !connected ) {
            // Code 1 with the text Not Connected is handed to the command, and nothing is sent.
            cmd.setOwner( 1, "Not Connected" );
            return false;
        }

        try {
            // The indices are reset so each response starts at the front of the buffer;
            // lastDataTime 0 makes an exchange with no incoming data end after the first wait.
            readIndex = 0;
            writeIndex = 0;
            lastDataTime = 0;

            responseReceived = false;
            byte[] payload = cmd.buildRequest();
            if ( debugEnabled )
                Logger.log( logBase + 400, "Send: " + new String( payload ) );
            telnet.send( payload );

            // Each wait lasts up to 10 seconds, or until dataIn notifies on ';'. The loop goes on
            // while data keeps arriving: if a '>' chunk came 3 seconds before a wait ended, it
            // waits again, while with no data at all, now minus 0 exceeds the limit and the loop
            // stops.
            do {
                synchronized( receiveBuffer ) {
                    receiveBuffer.wait( responseTimeoutMs );
                }
            } while ( !responseReceived && ((new Date().getTime() - lastDataTime) < responseTimeoutMs) );
            if ( responseReceived ) {
                cmd.handleResponse();
                return true;
            } else {
                Logger.log( logBase + 500, "Timeout on TL1 receive" );
            }
        } catch ( TelteTixException qq ) {
            Logger.log( logBase + 600, "TelteTix! - " + qq );
        } catch ( InterruptedException qq ) {
            Logger.log( logBase + 600, "Interrupted! - " + qq );
        }
        return false;
    }

    /*
     * Initialize and connect, set timer on connect listener
     */
    boolean connect( HostIpEntry target ) {
        IpAddressPort local = new IpAddressPort(target.getIpAddress(), telnetPort);
        connected = false;
        telnet = new Telnet();
        telnet.setRuntimeLicense( ConfigManager.buildKey( 0 ) );
        try {
            telnet.addTelnetEventListener( this );
            telnet.setRemotePort( local.port );
            telnet.connect( local.host );
            telnet.doEvents();
            // Woken early by connected(); otherwise it gives up after 10 seconds.
            synchronized( telnet ) {
                telnet.wait( responseTimeoutMs );
            }
            // isConnected decides the result, whatever flag the event handler set.
            connected = telnet.isConnected();
        } catch ( InterruptedException qq ) {
            Logger.log( logBase + 500, "Interrupted ! " + qq );
        } catch ( TelteTixException qq ) {
            Logger.log( logBase + 600, "Telnet Connect Failed: " +  qq );
        } catch ( TooManyListenersException qq ) {
            Logger.log( logBase + 600, "Too Many Listeners!" );
        }
        // Any exception leaves connected false.
        return connected;
    }

    /*
     * Close and release
     */
    void disconnect() {
        // The library is told to disconnect only when connected, but the handle and the flag are
        // always cleared, so later sendCommand calls fail until connect runs again.
        if ((telnet != null) && (connected)) {
            try {
                telnet.disconnect();
            } catch ( TelteTixException qq ) {
                Logger.log( logBase + 600, "Telnet Disconnect Failed: " +  qq );
            }
        }
        telnet = null;
        connected = false;
    }

    /*
     * Test for unprocessed message bytes
     */
    boolean hasRemaining() {
        return readIndex < writeIndex;
    }

    /*
     * Return next byte in buffer
     */
    byte readByte() {
        // Reading past the bytes dataIn has written throws rather than returning old buffer
        // contents.
        if ( readIndex >= writeIndex )
            throw new ArrayIndexOutOfBoundsException( readIndex );
        return receiveBuffer[readIndex++];
    }

    /*
     * Return next byte but do not increment index!
     */
    byte peekByte() {
        // Returns the byte at the read index without moving the index.
        return receiveBuffer[readIndex];
    }

    /*
     * Force new buffer index
     */
    void setReadIndex( int index ) {
        // Out-of-range values are ignored; this lets a reader go back to a position saved from
        // getReadIndex.
        if ( index >= 0 && index < receiveBuffer.length )
            readIndex = index;
    }

    /*
     * Current buffer index
     */
    int getReadIndex() {
        return readIndex;
    }

    /*
     * Access switch to force debug logging
     */
    void setDebugEnabled( boolean state ) {
        debugEnabled = state;
    }

    /*
     * TELNETEVENTLISTENER FUNCTIONS
     */
    public void command( TelnetCommandEvent event ) {
        if ( debugEnabled )
            Logger.log( logBase + 412, "Telnet Command: " +  event.commandCode );
        // No command is acted on; it is only logged in debug mode.
        switch ( event.commandCode ) {
        default:
            break;
        }
    }

    public void connected( TelnetConnectedEvent event ) {
        if ( debugEnabled )
            Logger.log( logBase + 413, "Telnet Connected: (" + event.statusCode + ") " + event.description );
        // Wakes connect, which waits on the same telnet object.
        synchronized( telnet ) {
            telnet.notify();
        }
        // Only status code 0 counts as connected.
        if ( event.statusCode == 0 ) connected = true;
        else connected = false;
        return;
    }

    public void connectionStatus( TelnetConnectionStatusEvent event ) {
        if ( debugEnabled )
            Logger.log( logBase + 414,
                "Telnet Connection Status: " +  event.connectionEvent + " (" + event.statusCode + ") " + event.description );
    }

    public void dataIn( TelnetDataInEvent event ) {
        int eventType = 0;
        synchronized( receiveBuffer ) {
            // Every chunk, even one that is not stored, refreshes the time that keeps sendCommand
            // waiting.
            lastDataTime = new Date().getTime();
            //do not copy garbage from the '<'//IP type event
            for ( int i=1; i<12 && i < event.text.length-2 && eventType == 0; i++ ) {
                // Scans up to the last 11 bytes from the end for '>', '<' or ';' preceded by CR
                // LF; the bound i < length-2 keeps the CR index in range, so chunks of three bytes
                // or fewer stay unclassified. For a chunk ending in CR LF ';', the first step, i =
                // 1, finds ';'.
                switch ( event.text[event.text.length - i] ) {
                case '>': //EV_CONTINUE=>,LF,CR
                case '<': //EV_IP=<,LF,CR
                case ';': //EV_COMPLETE,LF,CR
                    if ( event.text[event.text.length - (i+1)] == '\n'
                        &&     event.text[event.text.length - (i+2)] == '\r' ) {
                        // The first match from the end wins and ends the scan.
                        eventType = event.text[event.text.length - i];
                    }
                    break;
                default: ;
                }
            }
            if ( debugEnabled ) {
                String tag = "";
                switch ( eventType ) {
                case '>': tag = "<CO- "; break;
                case '<': tag = "<IP- "; break;
                case ';': tag = "<EN- "; break;
                default:  tag = "<??- ";
                }
                Logger.log( logBase + 415, tag + new String( event.text ) );
            }
            // A chunk marked with '<' is logged but never stored.
            if ( eventType != '<' ) {
                // Only free space is filled: with writeIndex at 19990, a 30-byte chunk stores 10
                // bytes and logs 20 as dropped.
                final int count = Math.min( event.text.length, receiveBuffer.length - writeIndex );
                for ( int i = 0; i < count; i++ ) {
                    receiveBuffer[writeIndex++] = event.text[i];
                }
                if ( count < event.text.length )
                    Logger.log( logBase + 500, "TL1 receive buffer full, "
                        + ( event.text.length - count ) + " bytes dropped" );
            }
            // Only ';' ends the wait; '>' chunks are stored and the wait goes on.
            if ( eventType == ';' ) {
                responseReceived = true;
                receiveBuffer.notify();
            }
        }
    }

    public void disconnected( TelnetDisconnectedEvent event ) {
        // Once this is cleared, sendCommand returns false without sending.
        connected = false;
        if ( debugEnabled )
            Logger.log( logBase + 417,
                "Telnet Connection Closed: (" + event.statusCode + ") " + event.description );
    }

    public void doDo( TelnetDoDoEvent event ) {
        if ( debugEnabled )
            Logger.log( logBase + 418, "Telnet DO: " +  event.optionCode );
        switch ( event.optionCode ) {
        default:
            try {
                // Every option the peer asks for is refused with WONT.
                telnet.setWontOption( event.optionCode );
            } catch ( TelteTixException qq ) {
                Logger.log( logBase + 626, "Cant Send Wont: " + event.optionCode );
            }
            break;
        }
    }

    public void dont( TelnetDontEvent event ) {
        if ( debugEnabled )
            Logger.log( logBase + 419, "Telnet DONT: " +  event.optionCode );
        switch ( event.optionCode ) {
        default:
            break;
        }
    }

    /**
     * Errors are logged even with debug off.
     */
    public void error( TelnetErrorEvent event ) {
        Logger.log( logBase + 500,
            "Telnet Error: (" + event.errorCode + ") " + event.description );
    }

    public void readyToSend( TelnetReadyToSendEvent event ) {
        if ( debugEnabled )
            Logger.log( logBase + 421, "Telnet Ready to Send" );
    }

    public void subOption( TelnetSubOptionEvent event ) {
        if ( debugEnabled )
            Logger.log( logBase + 422, "Telnet Suboption" );
    }

    public void will( TelnetWillEvent event ) {
        if ( debugEnabled )
            Logger.log( logBase + 423, "Telnet WILL: " +  event.optionCode );
        switch ( event.optionCode ) {
        default:
            try {
                // The same refusal as for DO.
                telnet.setWontOption( event.optionCode );
            } catch ( TelteTixException qq ) {
                Logger.log( logBase + 625, "Cant Send Wont: " + event.optionCode );
            }
            break;
        }
    }

    public void wont( TelnetWontEvent event ) {
        if ( debugEnabled )
            Logger.log( logBase + 424, "Telnet WONT: " +  event.optionCode );
        switch ( event.optionCode ) {
        default:
            break;
        }
    }
}
