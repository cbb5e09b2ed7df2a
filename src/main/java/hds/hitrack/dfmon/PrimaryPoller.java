package hds.hitrack.dfmon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

/**
 * The backup side of the primary/backup standby. When PrimaryUrl is set, this monitor calls the
 * primary's CGI-PRIMARY page every PrimaryPeriod seconds; after PrimaryMissLimit silent periods it
 * takes over, and gives back when the primary answers again. A monitor that accepts a backup's
 * registration becomes a primary (tryBecomePrimary) and goes idle when its last backup leaves.
 */
final class PrimaryPoller
    implements PollTask
{
    static PrimaryPoller instance = new PrimaryPoller();

    private StandbyState state = StandbyState.IDLE;
    private String       primaryUrl = null;
    private String       errorText = null;
    private int          period = 60;
    private int          missLimit = 3;
    private Date         startTime = new Date(0L);
    private Date         lastResponseTime = new Date(0L);
    private Date         takeOverTime = new Date(0L);
    private Date         restoreTime = new Date(0L);
    private Date         lastConfigLoad = new Date(0L);
    private long         lastActivity = 0L;
    private Thread       pollThread = null;

    private PrimaryPoller() {}

    StandbyState getState()            { return state; }
    Date         getStartTime()        { return startTime; }
    Date         getLastResponseTime() { return lastResponseTime; }
    Date         getTakeOverTime()     { return takeOverTime; }
    String       getErrorText()        { return errorText; }
    boolean      isPrimary()           { return state == StandbyState.ISPRIMARY; }

    synchronized String getPrimaryUrl()
    {
        loadConfig();
        return primaryUrl;
    }

    /** Takes a new primary URL at once; the caller writes the config file itself. */
    synchronized void setPrimaryUrlQuietly(String url)
    {
        primaryUrl = url;
        errorText = null;
        lastConfigLoad = new Date();
    }

    /** A backup registers here: refused when this monitor is itself a backup. */
    synchronized boolean tryBecomePrimary()
    {
        if (state == StandbyState.BACKUP || state == StandbyState.RECOVERED || state == StandbyState.TAKENOVER)
            return false;
        if (state != StandbyState.ISPRIMARY) Logger.log(90101, "Now a Primary Monitor");
        state = StandbyState.ISPRIMARY;
        return true;
    }

    /** The last backup has gone away. */
    synchronized void setIdle()
    {
        if (state == StandbyState.ISPRIMARY)
        {
            Logger.log(90102, "No Backups left: Idle");
            state = StandbyState.IDLE;
        }
    }

    private void loadConfig()
    {
        if (ConfigManager.isBeforeLastWrite(lastConfigLoad))
        {
            lastConfigLoad = new Date();
            primaryUrl = ConfigManager.getStringOrDefault("PrimaryUrl", "").trim();
            period = ConfigManager.getIntOrDefault("PrimaryPeriod", period);
            missLimit = ConfigManager.getIntOrDefault("PrimaryMissLimit", missLimit);
        }
    }

    /**
     * One call to the primary. Returns true when the primary answered; an error answer (this
     * monitor refused as backup) sets errorText and returns true as well.
     */
    boolean callPrimary()
    {
        String url = primaryUrl;
        if (!url.endsWith("/")) url += '/';
        try
        {
            url += "CGI-PRIMARY?type=backup"
                 + "&callUrl=" + URLEncoder.encode(HtmlService.getLocalUrl(), "UTF-8")
                 + "&siteId=" + URLEncoder.encode(ConfigManager.getStringOrDefault("SiteID", "NOT_SET"), "UTF-8")
                 + "&period=" + period
                 + "&callTime=" + System.currentTimeMillis()
                 + "&start=" + timeParam(startTime)
                 + "&lastResponse=" + timeParam(lastResponseTime)
                 + "&takeOver=" + timeParam(takeOverTime)
                 + "&restore=" + timeParam(restoreTime);

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            StringBuilder reply = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")))
            {
                for (String line; (line = in.readLine()) != null; ) reply.append(line).append('\n');
            }
            String text = reply.toString();
            if (text.indexOf("<Primary") < 0)
            {
                Logger.log(90601, "Invalid Primary Reply: " + text);
                return false;
            }
            if (text.indexOf("Type=\"error\"") >= 0)
            {
                int at = text.indexOf("<ErrorText>");
                int end = text.indexOf("</ErrorText>");
                errorText = (at >= 0 && end > at) ? text.substring(at + 11, end) : "Refused by Primary";
                Logger.log(90602, "Primary refused this Backup: " + errorText);
            }
            else errorText = null;
            return true;
        }
        catch (IOException cause)
        {
            Logger.log(90603, "Primary Call failed: " + cause);
            return false;
        }
    }

    private static String timeParam(Date date)
    {
        return date.getTime() == 0L ? "null" : Long.toString(date.getTime());
    }

    /**
     * Moves the standby state on after a call: BACKUP while the primary answers, TAKENOVER after
     * missLimit silent periods, RECOVERED when it answers again after a takeover.
     */
    synchronized void update(boolean answered, Date now)
    {
        if (answered && errorText != null)
        {
            setState(StandbyState.IDLE);
            return;
        }
        if (answered)
        {
            lastResponseTime = now;
            if (state == StandbyState.TAKENOVER)
            {
                restoreTime = now;
                setState(StandbyState.RECOVERED);
                Logger.log(90104, "Primary Recovered: this is a Backup again");
                notifyChange();
            }
            else if (state != StandbyState.RECOVERED && state != StandbyState.BACKUP)
            {
                startTime = now;
                setState(StandbyState.BACKUP);
                Logger.log(90103, "Running as Backup to " + primaryUrl);
            }
            return;
        }
        if (state == StandbyState.IDLE || state == StandbyState.ISPRIMARY)
        {
            startTime = now;                                                    // waiting on a primary never seen
            lastResponseTime = now;
            setState(StandbyState.BACKUP);
        }
        if (state != StandbyState.TAKENOVER
                && now.getTime() - lastResponseTime.getTime() >= (long) period * missLimit * 1000L)
        {
            takeOverTime = now;
            setState(StandbyState.TAKENOVER);
            Logger.log(90605, "Primary not responding: Backup takes over");
            notifyChange();
        }
    }

    /**
     * The poll groups are disabled while this monitor is a backup whose primary answers (BACKUP,
     * RECOVERED) and enabled in any other state; an idle-mode monitor has none.
     */
    private synchronized void setState(StandbyState next)
    {
        state = next;
        if (PollGroup.deviceControl == null) return;
        if (next == StandbyState.BACKUP || next == StandbyState.RECOVERED) PollGroup.disableAll();
        else PollGroup.enableAll();
    }

    private void notifyChange()
    {
        try
        {
            new EmailUser(EmailUser.REQUEST_STATUS).send();
        }
        catch (Exception cause)
        {
            Logger.log(90606, "Standby Email failed: " + cause);
        }
    }

    public void run()
    {
        Logger.log(90100, "Primary Poller Starting");
        try
        {
            while (true)
            {
                synchronized (this)
                {
                    loadConfig();
                }
                if (primaryUrl == null || primaryUrl.length() == 0)
                {
                    if (state != StandbyState.ISPRIMARY) setState(StandbyState.IDLE);
                    break;
                }
                lastActivity = System.currentTimeMillis();
                update(callPrimary(), new Date());
                Thread.sleep(period * 1000L);
            }
        }
        catch (InterruptedException cause)
        {
            Logger.log(90107, "Primary Poller Interrupted");
        }
        Logger.log(90108, "Primary Poller Ending");
    }

    public boolean isReady()
    {
        return pollThread != null && pollThread.isAlive();
    }

    public boolean isFinished()
    {
        return pollThread == null || !pollThread.isAlive();
    }

    public long getElapsedMillis()
    {
        return lastActivity == 0L ? 0L : System.currentTimeMillis() - lastActivity;
    }

    /** Starts the poller thread unless it is already running. */
    public synchronized boolean isStopped()
    {
        if (pollThread != null && pollThread.isAlive()) return false;
        pollThread = new Thread(this, "PrimaryPoller");
        pollThread.setDaemon(true);
        pollThread.start();
        return true;
    }
}
