/*
 * Wraps a single FTP component bound to one remote host and turns its failures into log entries
 * and boolean results instead of exceptions. The constructor registers this object as the
 * component's event listener, then sets the runtime license and host. Callers are expected to call
 * logon first, then deleteRemoteFile or fetchFile, then logoff. The listener callbacks only write
 * log entries, most of them only when a configuration flag is set.
 */
package hds.hitrack.dfmon;

import teltetix.Ftp;
import teltetix.FtpConnectionStatusEvent;
import teltetix.FtpDirListEvent;
import teltetix.FtpEndTransferEvent;
import teltetix.FtpErrorEvent;
import teltetix.FtpEventListener;
import teltetix.FtpPITrailEvent;
import teltetix.FtpStartTransferEvent;
import teltetix.FtpTransferEvent;
import teltetix.TelteTixException;

import java.util.TooManyListenersException;

/**
 * Wraps one teltetix Ftp component for a single host and logs its events. Component errors are
 * logged and reported through return values rather than thrown.
 */
final class FtpClient implements FtpEventListener
{
    private static final int LOG_BASE = 61000;

    private Ftp ftp;
    private boolean connected = false;

    FtpClient(String host)
    {
        ftp = new Ftp();
        try
        {
            ftp.addFtpEventListener(this);
            ftp.setRuntimeLicense(ConfigManager.buildKey(0));

            ftp.setRemoteHost(host);
            // Reached only if the listener, license and host were all set without an exception. If
            // any step failed, connected stays false and logon later refuses to run.
            connected = true;
        }
        catch (TooManyListenersException e)
        {
            Logger.log(LOG_BASE + 601, "TOO MANY LISTENERS");
        }
        catch (TelteTixException e)
        {
            Logger.log(LOG_BASE + 502, "Cannot set Host" + e);
        }

    }

    boolean deleteRemoteFile(String filename)
    {
        boolean ok = false;
        // This checks the component's own connection state rather than the connected field. Before
        // a successful logon, or after the link drops, the method does nothing and returns false.
        if (ftp.isConnected())
        {
            try
            {
                ftp.deleteFile(filename);
                ok = true;
            }
            catch (TelteTixException e)
            {
                ok = false;
                Logger.log(LOG_BASE + 603, "DELETE " + filename + " FAILED: " + e);
            }
        }

        return ok;
    }

    boolean fetchFile(String target, String source)
    {
        boolean ok = false;
        if (ftp.isConnected())
        {
            try
            {
                // The remote and local file names are set on the component first, because download
                // takes them from those settings. A failure at any of the three steps logs the
                // source name and returns false.
                ftp.setRemoteFile(source);
                ftp.setLocalFile(target);
                ftp.download();
                ok = true;
            }
            catch (TelteTixException e)
            {
                ok = false;
                Logger.log(LOG_BASE + 603, "FETCH " + source + " FAILED: " + e);
            }
        }

        return ok;
    }

    boolean logoff()
    {
        try
        {
            ftp.logoff();
        }
        catch (TelteTixException e)
        {
            Logger.log(LOG_BASE + 504, "FTP LOGOFF FAILED: " + e);
        }
        // Returns true whether or not the component's logoff threw; a failure shows up only in the
        // log.
        return true;
    }

    boolean logon(String user, String pword)
    {
        boolean ok = false;
        // A constructor that failed to set up the component leaves this false, so no credentials
        // are sent and the result is false.
        if (connected)
        {
            try
            {
                ftp.setUser(user);
                ftp.setPassword(pword);
                // Passive mode and the transfer mode are set before logon, so they apply to every
                // later transfer in this session.
                ftp.setPassive(true);
                ftp.setTransferMode(2);

                ftp.logon();
                ok = true;
            }
            catch (TelteTixException e)
            {
                ok = false;
                Logger.log(LOG_BASE + 606, "FTP LOGON FAILED: " + e);
            }
        }

        return ok;
    }

    /**
     * @see teltetix.FtpEventListener#connectionStatus(teltetix.FtpConnectionStatusEvent)
     */
    public void connectionStatus(FtpConnectionStatusEvent event)
    {
        if (ConfigManager.isFlagSet(64))
            Logger.log(LOG_BASE + 407, "Connection Status - Event:" + event.connectionEvent + " Description:" + event.description
                + " status:" + event.statusCode);
    }

    /**
     * @see teltetix.FtpEventListener#dirList(teltetix.FtpDirListEvent)
     */
    public void dirList(FtpDirListEvent event)
    {
    }

    /**
     * @see teltetix.FtpEventListener#endTransfer(teltetix.FtpEndTransferEvent)
     */
    public void endTransfer(FtpEndTransferEvent event)
    {
        if (ConfigManager.isFlagSet(64))
            Logger.log(LOG_BASE + 408, "End Transfer " + (event.direction == 0 ? "->" : "<-"));
    }

    /**
     * @see teltetix.FtpEventListener#error(teltetix.FtpErrorEvent)
     */
    public void error(FtpErrorEvent event)
    {
        // Errors are logged unconditionally, unlike the other callbacks, which are gated by flag
        // 64.
        Logger.log(LOG_BASE + 605, "Error - " + event.errorCode);
    }

    /**
     * @see teltetix.FtpEventListener#PITrail(teltetix.FtpPITrailEvent)
     */
    public void PITrail(FtpPITrailEvent event)
    {
        if (ConfigManager.isFlagSet(64))
            Logger.log(LOG_BASE + 409, "PI " + (event.direction == 0 ? "->" : "<-") + " " + event.message);
    }

    /**
     * @see teltetix.FtpEventListener#startTransfer(teltetix.FtpStartTransferEvent)
     */
    public void startTransfer(FtpStartTransferEvent event)
    {
        if (ConfigManager.isFlagSet(64))
            Logger.log(LOG_BASE + 410, "Start Transfer " + (event.direction == 0 ? "->" : "<-"));
    }

    /**
     * @see teltetix.FtpEventListener#transfer(teltetix.FtpTransferEvent)
     */
    public void transfer(FtpTransferEvent event)
    {
        // Progress is gated by its own flag mask, not by the 64 used for the other events. With it
        // set, each progress event logs the percent done and the byte count.
        if (ConfigManager.isFlagSet(1088))
            Logger.log(LOG_BASE + 411, "Transfer " + (event.direction == 0 ? "->" : "<-") + "  " + event.percentDone + "% "
                + event.bytesTransferred + " bytes");

    }

}
