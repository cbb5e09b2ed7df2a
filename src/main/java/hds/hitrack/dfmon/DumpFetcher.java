/*
 * Fetches diagnostic dump files from a device on a background daemon thread. A telnet session
 * steps through the device's service menus to produce the dumps and read their remote names. FTP
 * then copies them into local report files. isStopped starts the thread that executes run(), which
 * loads credentials keyed by the device's telnet id and calls fetchDump. fetchDump picks the menu
 * dialogue and the transfer path from dumpType: type 2000 fetches one named dump as-is, and types
 * 320 and 1000 fetch every listed file and pack them into one zip. The telnet step must fill the
 * shared dumpFiles field before a transfer step reads it.
 */
package hds.hitrack.dfmon;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class DumpFetcher implements PollTask {
    private static final int      DEFAULT_PORT  = 62000;
    private static final String   THREAD_PREFIX = "SDF";
    /**
     * Shared by all fetchers, so each new thread takes the next letter; isStopped wraps it from
     * 'Z' back to 'A'.
     */
    private static char           nextThreadLetter = 'A';
    private String                address,
                                  threadName,
                                  dumpFiles[];
    private String                telnetId;
    private SymphonySecurity      credentials;
    private FtpClient             fileTransfer;
    private TelnetSession         telnetSession;
    private Thread                fetchThread;
    private FibreDevice           device;
    private int                   dumpType;
    /**
     * Cleared when the device has no telnet id or no port-1 address; run() then logs and returns
     * without connecting.
     */
    private boolean               accessAllowed = true;

    DumpFetcher(int type, FibreDevice dev) {
        dumpType = type;
        device = dev;
        telnetId = device.getField( 17 );
        // A missing or empty field 17 becomes "None", which the next check treats the same as an
        // explicit "none" in any case.
        if (telnetId == null || telnetId.length() < 1) telnetId = "None";
        if ("none".equalsIgnoreCase( telnetId )) accessAllowed = false;
        try {
            // If getPort(1) yields null, this call throws NullPointerException, which is caught so
            // that the fetcher is still built but disabled.
            address = device.getPort( 1 ).getIpAddress();
        }
        catch(NullPointerException e) {
            Logger.log( 62601, "NO TARGET ADDRESS" );
            accessAllowed = false;
        }
    }

    public boolean    isReady() {return false;}

    /**
     * False until isStopped has created the thread, then true once run() has returned.
     */
    public boolean    isFinished() {
        if (fetchThread == null) return false;
        return ! fetchThread.isAlive();
    }

    /**
     * Logs on with the FTP credentials (getIds(1, dumpType)) and fetches each name into the local
     * path in field 9 of a new report. A remote file is deleted only after its report is saved. A
     * failed fetch closes that report with false and turns the result false, but the loop goes on
     * to the remaining files. A failed logon returns false without fetching anything.
     */
    private boolean   fetchViaFtp()
    {
        ReportFile     report;
        String         prompts[];
        boolean        success = true;

        prompts = credentials.getIds( 1, dumpType );
        fileTransfer = new FtpClient( address );
        if (fileTransfer.logon( prompts[0], prompts[1] )) {
            for (int i = 0; i < dumpFiles.length; ++i) {
                report = new ReportFile( device, dumpFiles[i], 'P' );
                if (fileTransfer.fetchFile( report.getField( 9 ), dumpFiles[i] )) {
                    report.saveToStore();
                    fileTransfer.deleteRemoteFile( dumpFiles[i] );
                }
                else {
                    report.closeReport( false );
                    success = false;
                }
            }
            fileTransfer.logoff();
        }
        else success = false;

        return success;
    }

    /**
     * Fetches every listed dump and packs them into one zip written to a single report's local
     * path. Returns true if at least one file went into the zip. Remote copies are deleted only
     * after the zip has closed without error, so an IOException during zipping leaves them on the
     * device.
     */
    private boolean   zipAndFetchDumps()
    {
        ReportFile            report;
        boolean               result = false;
        String                prompts[],
                              dumpFile;
        int                   length,
                              opening;
        ZipOutputStream       zipStream = null;
        BufferedInputStream   inFile = null;
        Vector                fetched = new Vector();
        byte                  tmpBuf[] = new byte[ 4096 ];

        try {
            // An empty list returns here before any FTP connection is made; the finally block
            // still runs, but both streams are null.
            if (dumpFiles.length < 1) return false;

            //-- create name of dump file based on parameters of one in list...  --//
      opening = dumpFiles[0].indexOf( '-' );
      length = dumpFiles[0].indexOf( '.' );

      dumpFile = "mm" + dumpFiles[0].substring( opening, length ) + ".dmp";

      prompts = credentials.getIds( 1, dumpType );
            fileTransfer = new FtpClient( address );
            if (fileTransfer.logon( prompts[0], prompts[1] )) {
                report = new ReportFile( device, dumpFile, 'P' );
                zipStream = new ZipOutputStream( new BufferedOutputStream( new FileOutputStream( report.getField( 9 ) )) );

                for (int i = 0; i < dumpFiles.length; ++i) {
                    // Keeps only the last path component, so the fetched copy lands in the working
                    // directory under its base name; unusable names are skipped with a log entry.
                    String localName = localFileName( dumpFiles[i] );
                    if (localName == null) {
                        Logger.log( 62614, "Invalid Dump Filename: " + dumpFiles[i] );
                        continue;
                    }
                    if (fileTransfer.fetchFile( localName, dumpFiles[i] )) {
                        // The remote copy is removed only after the zip has been closed.
                        fetched.add( dumpFiles[i] );

                        zipStream.putNextEntry( new ZipEntry( localName ));
                        inFile = new BufferedInputStream(new FileInputStream(localName));
                        while((length = inFile.read( tmpBuf )) > 0) zipStream.write( tmpBuf, 0, length );
                        inFile.close();
                        inFile = null;
                        result = true;

                        // The local copy is removed as soon as it is inside the zip; a failed
                        // delete is only logged and does not affect the result.
                        if ( ! (new File(localName)).delete())
                            Logger.log( 62613,
                                        "FAILED TO DELETE LOCAL COPY OF DUMP FILE: " +
                                        dumpFiles[i] );
                    }
                }

                zipStream.close();
                // Nulled after closing so that the finally block does not close the stream a
                // second time.
                zipStream = null;

                for (int i = 0; i < fetched.size(); ++i)
                    fileTransfer.deleteRemoteFile( (String)fetched.get( i ) );
                fileTransfer.logoff();
                // The report is stored only on this success path; when an exception is caught, the
                // zip file is left unsaved.
                report.saveToStore();
            }
        }
        catch(FileNotFoundException e) {
            // Both handlers turn the result false and log off; if the exception came before the
            // deletion loop, the remote dumps stay on the device.
            result = false;
            fileTransfer.logoff();
            Logger.log( 62614, "File Not Found! " + e );
        }
        catch(IOException e) {
            result = false;
            fileTransfer.logoff();
            Logger.log( 62615, "IO Exception while creating Dump ZipFile: " + e );
        }
        finally {
            // Closes whatever stream an exception left open; on the normal path both references
            // are already null.
            try {
                if (inFile != null) inFile.close();
                if (zipStream != null) zipStream.close();
            }
            catch(IOException e) {
                Logger.log( 62600, "IO ERROR FINALLY! " + e );
            }
        }

        return result;
    }

    /**
     * File.getName returns the last path component, so "logs/a-1.log" gives "a-1.log"; an empty
     * name, "." or ".." returns null so that the caller skips it.
     */
    private static String localFileName(String name) {
        String base = new File( name ).getName();
        if (base.length() == 0 || ".".equals( base ) || "..".equals( base )) return null;
        return base;
    }

    /**
     * Returns a fixed base plus the offset of the thread name's last letter from 'A', so thread
     * "SDFC" gives 3407874. threadName must already have been set by isStopped.
     */
    public long   getElapsedMillis() {return 3407872 + (threadName.charAt( threadName.length()-1 ) - 'A');}

    private boolean fetchDump()
    {
        // Telnet credentials come from set 0, and FTP credentials from set 1 in the transfer
        // methods.
        String       prompts[] = credentials.getIds( 0, dumpType );
        boolean      success = false;

        telnetSession = new TelnetSession( address );
        try {
        switch( dumpType ) {
        case 2000 :
            // The && short-circuit runs a transfer only after its telnet dialogue has succeeded
            // and filled dumpFiles.
            success = loginForDump( prompts[0], prompts[1] ) && fetchViaFtp();
            break;

        case 320 :
        case 1000 :
            success = requestDumpList( prompts[0], prompts[1] ) && zipAndFetchDumps();
            break;

        default :
            Logger.log( 62600, "Invalid Type! " + dumpType );
        }
        }
        finally {
            // Runs even when a step throws, so the telnet connection is always disconnected before
            // the exception reaches run().
            telnetSession.disconnect();
            telnetSession = null;
        }

        return success;
    }

    /**
     * Logs in and walks the service menu by sending each answer and waiting for the next prompt;
     * if any expected prompt does not arrive, it returns false at once. After the dump is
     * confirmed, the dump's file name is pulled out of the received text.
     */
    private boolean loginForDump(String id, String password)
    {
        byte     filterText[],
                 responseText[];
        int      x, endExt, titleIndex;

        if (telnetSession.waitFor( "login: " ) &&
            telnetSession.sendAndWait( id, "Password: " ) &&
            telnetSession.sendAndWait( password, "(P,SW,S,X) : " ) &&
            telnetSession.sendAndWait( "S", "SVP>" ) &&
            telnetSession.sendAndWait( "DL", "(S,E,D,R,P,M,A,F,I,C,[Q]) : " ) &&
            telnetSession.sendAndWait( "D", ",A=All,[Q=Quit]) : " ) &&
            telnetSession.sendAndWait( "A", "Confirm? (Y,[N]) : " ) &&
            telnetSession.sendAndWait( "Y", "Hit enter key.", 900L ) ) {

            // when we reach here, we should have the name of the .dmp File...

            //-- scan backwards for the ".dmp" extension...
            filterText = ".dmp".getBytes();
            responseText = telnetSession.getReceived();
            // Matches ".dmp" backwards from the end of the received bytes; a mismatch restarts the
            // pattern from its last character. On success, x ends one before the '.', so x + 4 is
            // the index of the final 'p'.
            x = responseText.length - 1;
            endExt = filterText.length - 1;
            while (endExt >= 0  &&  x >= 0) {
                if (responseText[x] == filterText[endExt]) --endExt;
                else endExt = filterText.length - 1;
                --x;
            }
            if (endExt >= 0) {
                Logger.log( 62502, "Dump Filename Not Found (extension)" );
                return false;
            }
            endExt = x + filterText.length;

            //-- ...then further back for the title in front of the file name
            filterText = "File name is \"".getBytes();
            titleIndex = filterText.length - 1;
            // Continues backwards for the 14-byte title; on a match x ends one before 'F', and
            // adding the title length moves x onto the opening quote. For example, with the quote
            // at q in `File name is "ab.dmp"`, the substring starts at q+1 with length endExt - q
            // = 6, giving "ab.dmp".
            while (x >= 0  &&  titleIndex >= 0) {
                if (responseText[x] == filterText[titleIndex]) --titleIndex;
        else titleIndex = filterText.length - 1;
                --x;
            }
            if (titleIndex >= 0) {
                Logger.log( 62502, "Dump Filename Not Found (title)" );
                return false;
            }
            x += filterText.length;

            // Replaces any earlier list with just this one name, which fetchViaFtp then transfers.
            dumpFiles = new String[1];
            dumpFiles[0] = new String( responseText, x + 1, endExt - x );
            Logger.log( 62103, "Dump Filename: " + dumpFiles[0] );

            // Backs out of the menus; the result is ignored, so true is returned once the name has
            // been found, whether or not logout succeeds.
            if (telnetSession.sendAndWait( "", "" ) &&
                telnetSession.sendAndWait( "Q", "SVP>" ) &&
                telnetSession.sendAndWait( "EX", "(P,SW,S,X) : " ) &&
                telnetSession.sendAndWait( "X", "" ))
            {}

            return true;
        }
        else return false;
    }

    /**
     * Logs in, opens the dump submenu (whose prompt text differs for type 1000 and the other
     * type), selects options 9 and 10, and parses the file names listed after the "Log files are
     * created as follows:" header. Success means the header was found, even if no names remain
     * after filtering.
     */
    private boolean  requestDumpList(String id, String password)
    {
        String      menu,
                    dumpFilter = "Log files are created as follows:",
                    s;
        byte        received[];
        boolean     success = false;
        int         i, endName, start;

        if (dumpType == 1000) menu = "(0-10,12,[Q]) : ";
        else menu = "(0-13,15,16,[Q]) : ";

        if (telnetSession.waitFor( "Login:" ) &&
            telnetSession.sendAndWait( id, "Password:" ) &&
            telnetSession.sendAndWait( password, "PLEASE SELECT MENU:" ) &&
            telnetSession.sendAndWait( "S", "SVP>" ) &&
            telnetSession.sendAndWait( "DL", menu ) &&
            telnetSession.sendAndWait( "9", "(0-10,[Q]) : " ) &&
            telnetSession.sendAndWait( "10", menu, -900L )  ) {

            received = telnetSession.getReceived();
            s = new String( received );

            i = s.indexOf( dumpFilter );
            if (i < 0) Logger.log( 62611, "DUMP REQUEST FAILED! " + s );
            else {
                // Skips the header and one more character, then skips whitespace and control
                // characters (at or below ' '). It then takes characters up to the next control
                // character, which is one line that may contain spaces. The received text must
                // contain such a character after the names; otherwise charAt throws and run() logs
                // the exception.
                start = i + dumpFilter.length() + 1;
                i = start;

                while (s.charAt( i ) <= ' ') ++i;
                start = i;

                //found start of first filename!
                // so scan for end of file names, and tokenize them...
                while (s.charAt( i ) >= ' ') ++i;
                endName = i;

                s = s.substring( start, endName );
                // Splitting on single spaces yields empty tokens for repeated spaces; the
                // indexOf('.') > 0 test drops those and any token that starts with '.'. For
                // example, "a.log x b.log" keeps "a.log" and "b.log".
                String[] files = s.split( " " );
                Vector temp = new Vector(files.length);

                // filter filename list to determine which is actual file name
                // matching:  xxxxx.xxxx

                for (i = 0;  i < files.length;  ++i) {
                    if (files[ i ].indexOf('.') > 0) {
                        temp.add( files[ i ] );
                        Logger.log( 62103, "Dump Filename: " + files[i] );
                    }
                }
                dumpFiles = new String[ temp.size() ];
                temp.toArray( dumpFiles );

                // May be true with an empty list, in which case zipAndFetchDumps returns false at
                // its length check.
                success = true;
            }
            // Backs out of the menus; the result is ignored and does not change success.
            if (telnetSession.sendAndWait( "Q", "SVP>" ) &&
                telnetSession.sendAndWait( "EX", "PLEASE SELECT MENU:" ) &&
                telnetSession.sendAndWait( "X", "" )) {}
        }

        return success;
    }

    /**
     * Thread body. Without access it returns before registering. Otherwise it registers with
     * HitDFmon, performs one fetch, and unregisters. A RuntimeException, including a failed
     * credential cast or a parse error, is logged so that the unregister call at the end still
     * runs.
     */
    public void       run()
    {
        if ( ! accessAllowed) {
            Logger.log( 62107, "Dump access NOT ALLOWED for this device" );
            return;
        }

        HitDFmon.INSTANCE.registerThread( this );
        Logger.log( 62105,
                    "Symphony Dump Fetch Thread Started" +
                    " TelnetId: '" + telnetId + "'" +
                    " Device: " + device );

        try {
            credentials = (SymphonySecurity)SecretStore.getItem( telnetId );
            if (fetchDump()) {
                Logger.log( 62112,
                "Log Successfully Fetched" );
            }
        }
        catch(RuntimeException e) {
            Logger.logException( 62608,
                                 e,
                                 "SYMPHONY DUMP FETCH THREAD EXCEPTION !" + e );
        }
        // Drops the session references once the work is done; fetchDump has already disconnected
        // telnet.
        telnetSession = null;
        fileTransfer = null;

        Logger.log( 62106,
                    "Symphony Dump Fetch Thread Stopping" );

        HitDFmon.INSTANCE.unregisterThread( this );
    }

    /**
     * Starts a new daemon thread running this fetcher, named "SDF" plus the next letter (SDFA,
     * then SDFB, and so on). The letter is taken before the wrap check, so SDFZ is used and the
     * next fetcher gets SDFA. Returns true once started, or false if start throws
     * IllegalThreadStateException.
     */
    public boolean    isStopped()
    {
        try {
            threadName = THREAD_PREFIX + nextThreadLetter++;
            fetchThread = new Thread( this, threadName );
            if (nextThreadLetter > 'Z') nextThreadLetter = 'A';
            fetchThread.setDaemon( true );
            fetchThread.start();
            Logger.log( 62109,
                        "Created Symphony Dump-Fetch Thread [" + threadName + "]" );
            return true;
        }
        catch( IllegalThreadStateException e ) {
            Logger.log( 62610,
                        "FAILED TO START SYMPHONY DUMP-FETCH THREAD " + e );
        }
        return false;
    }
}
