package hds.hitrack.dfmon;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 *  Accept a 'call' from a Backup Monitor.
 */
final class PrimaryCallerHandler extends HtmlPage
{
    PrimaryCallerHandler(HtmlService svc) {super(svc);}

    /**
     *  Register/update a Primary Caller.
     */
    private boolean addCaller()
    {
        boolean       rc = true;
        BackupStatus  entry = null;
        int         status;

        String type = requireParameter("type");
        String  url = requireParameter("callUrl");
        String siteId = requireParameter("siteId");

        status = -1;
        String periodText = requireParameter("period");
        // callTime must be parsed before the other times, because the sync parse sets timeOffset
        // and the later parses add it.
        Date   callTime = parseTime("callTime", true);
        Date     start = parseTime("start", false);
        Date      last = parseTime("lastResponse", false);
        Date taken = parseTime("takeOver", false);
        Date  restored = parseTime("restore", false);


        try
        {
            // A non-numeric period becomes -1. maintain() skips any entry whose period is not
            // positive.
            status = Integer.parseInt(periodText);
        }
        catch (NumberFormatException exFormat)
        {
            status = -1;
        }

        if (ConfigManager.isFlagSet(8192))
        {
            Logger.log(490,
                        "Primary.addCaller():\r\n"
                       +"Type:     " + type + "\r\n"
                       +"callUrl:  " + url + "\r\n"
                       +"siteId:   " + siteId + "\r\n"
                       +"period:   " + periodText + "\r\n"
                       +"callTime: " + formatDate(callTime) + "\r\n"
                       +"start:    " + formatDate(start) + "\r\n"
                       +"last:     " + formatDate(last)+ "\r\n"
                       +"takeOver  " + formatDate(taken) + "\r\n"
                       +"restore   " + formatDate(restored));                       
        }

        // has it registered before?
        if (backups.size() > 0)
        {
            // Callers are matched on callUrl without regard to case, and the first match wins.
            ListIterator iter = backups.listIterator(0);

            while (iter.hasNext() && (entry == null))
            {
                BackupStatus work = (BackupStatus) iter.next();
                if (work.backupName.equalsIgnoreCase(url)) entry = work;
            }
        }


        // first time here...
        if (entry == null)
        {
            // try to register as a Backup?
            if (PrimaryPoller.instance.tryBecomePrimary())
            {
                // A registration carrying this monitor's own URL is refused, so a monitor never
                // lists itself as its own backup.
                if (!url.equalsIgnoreCase(HtmlService.getLocalUrl()))
                {
                    entry           = new BackupStatus(url);
                    entry.startDate = start;
                    entry.lastSent     = last;
                    entry.lastReceived = callTime;  // last received is held locally: force to 'now'
                    entry.takeOverDate = taken;
                    entry.restoredDate = restored;
                    backups.add(entry);
                }
                else
                {
                    rc = false;

                    errorText =
                    "One Monitor cannot be Backup and Primary.";
                }
            }

            // backup monitor already defined as a Primary
            else
            {
                 rc = false;
                errorText =  "A Backup monitor cannot also be defined as a Primary";
            }
        }

        else
        {

            // On a repeat call the existing entry is updated in place and no new entry is added.
            entry.recordBackupSent(last);
            entry.recordStartDate(start);
            entry.recordTakeOver(taken);
            entry.recordRestore(restored);
            entry.setLastReceived(callTime);
            entry.refreshStatus();
        }

        // maintain job
        if (entry != null )
        {
            // Both new and existing entries get the latest site id and period.
            entry.statusMessage = siteId;
            entry.lastStatus    = status;
        }


        return rc;

    }

    /**
     *   Parse the given field, and as a side effect check if it
     *   mentions 'null'.  if NULL is present return ZERO time.
     */
    Date parseTime(String field, boolean sync)
    {
        Date     rc;
        String value = requireParameter(field);
        // The literal "null", in any case, maps to the epoch, like an unparsable value.
        if ("null".equalsIgnoreCase(value)) return new Date(0L);

        long localTime;

        try
        {
            localTime = Long.parseLong(value);
            if (sync)
            {
                // the first call sets the datum and 'time difference' between systems
                rc = new Date();
                // The offset is local now minus the caller's clock. For example, local 1,000,500
                // and remote 1,000,000 give 500, so a later remote 900,000 becomes 900,500. A
                // non-numeric sync value leaves the previous offset in place.
                timeOffset        = rc.getTime() - localTime;
                if (ConfigManager.isFlagSet(8192))
                    Logger.log(490, "Set Time Difference: " + timeOffset);
            }
            else
            {
                // Zero and negative times are not shifted, so "not set" stays at the epoch.
                if (localTime > 0L) localTime  += timeOffset;
                rc = new Date(localTime);
            }
        }
        catch (NumberFormatException numberEx)
        {
            rc = new Date(0L);
        }

        return rc;
    }


    /**
     *  Check the list of Backup Monitors, marking silent ones as gone away
     *  and removing those silent for too long.
     */
    static void maintain()
    {
        int age;
        int sentAge;

        if (!maintenanceEnabled) return;

        try {
        if (backups.size() > 0)
        {
            Date now = new Date();
            BackupStatus entry;

            ListIterator work = backups.listIterator(0);
            while (work.hasNext())
            {
                entry  = (BackupStatus) work.next();
                if (entry.lastStatus <= 0) continue;   // no usable period reported
                // age is in seconds. Dividing by the reported period gives the number of periods
                // missed. With a 60 second period, 700 s of silence is 11 periods, which marks the
                // entry gone away, and 1800 s is 30 periods, which removes it.
                age    = (int)  ((now.getTime() - entry.lastReceived.getTime()) / 1000L);
                sentAge    = age / entry.lastStatus;

                if (sentAge >= REMOVE_MINUTES)
                {
                    Logger.log(191,
                                    "Removing Backup Entry for " + entry.backupName);

                    // Removal goes through the iterator so the walk over the list stays valid.
                    work.remove();  // discard...
                }
                else if ((sentAge >= GONE_AWAY_MINUTES) && ((int) entry.statusField.getMaxLength() != 6))
                {
                    Logger.log(192,
                                "Mark Backup Entry as GoneAway ? " + entry.backupName);

                    entry.statusField.setValue(6);
                }
            }

            // Once the last backup has gone, the poller is set idle.
            if (backups.size() == 0) PrimaryPoller.instance.setIdle();
        }

        }
        catch (Exception ex)
        {
             Logger.log(690, "CGI_Primary.maintain() Exception! " + ex);
             // Any failure turns maintenance off for the rest of the run. Nothing shown here turns
             // it back on.
             maintenanceEnabled = false;
        }

    }


    // +==========================================================+
    // |                 I N T E R N A L                          |
    // +==========================================================+


    /**
     *  Get environment information.
     */
    private void initialise()
    {
        // Settings are read again only when the configuration has been written since the last
        // read.
        if (ConfigManager.isBeforeLastWrite(lastInit))
        {
            lastInit = new Date();
            startedAt  = ConfigManager.getStringOrDefault("StartTime", startedAt);
            siteId = ConfigManager.getStringOrDefault("SiteID", siteId);
        }
    }

    /**
     *  Process message from Backup Monitor
     */
    @Override
    void writeBody()
    {
        initialise();
        boolean  rc   = addCaller();

        // the status is always OK; errors are reported in the XML body
        request.writeStatusLine(200);
        write("\r\n");

        if (rc) writeBasic();
        else    writeError();
    }


    /**
     *
     *  Reply with an XML error message.
     */
    private void writeError()
    {
        write("<?xml version=\"1.0\" ?> ");
        write("<Primary Type=\"error\" SiteID=\"" + siteId + "\">\r\n");
        write(DfUtils.xmlElement("ErrorText",
               errorText == null ? "No Error Message Defined." : errorText));
        write("</Primary>\r\n");
    }


    /**
     *
     *
     *  Basic Response
     *
     *  Reply with a value for the current time.
     */
    private void writeBasic()
    {
        write("<?xml version=\"1.0\" ?> ");
        write("<Primary Type=\"basic\" SiteID=\"" + siteId + "\">\r\n");
        write(DfUtils.xmlElement("StartedAt", startedAt));
        write(DfUtils.xmlElement("CurrentTime",
              DfUtils.formatDate(new Date(), DfUtils.SLASH_DATE_TIME)));
        write("</Primary>\r\n");
        return;
    }


    /**
     *  Local date formatter
     */
    private String formatDate(Date date)
    {
        return DfUtils.formatDate(date, DfUtils.SLASH_DATE_TIME);
    }

    /// list of backups defined/running
    static List backups = new LinkedList();

    // periods without a call before marking 'gone away'
    private final static int     GONE_AWAY_MINUTES = 10;

    // periods without a call before removing from grid
    private final static int     REMOVE_MINUTES    = 30;


    /// cleared when maintain() fails
    private static boolean maintenanceEnabled = true;

    /// difference between the local clock and the caller's clock
    private long     timeOffset =  0L;

    private String         errorText;

    /** Remember when configuration was read so we can tell if it has changed.
      */
    private static Date lastInit = new Date(0L);

    private static String startedAt = "unknown";

    private static String        siteId = "NOT_SET";



}
