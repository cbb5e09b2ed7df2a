package hds.hitrack.dfmon;

import java.util.Date;

/**
 * Tracks the contact state of a backup
 *
 */
final class BackupStatus {
    private static final int eventCodeBase = 90000;

    /**
     * These codes index statusNames and statusLevels. Slot 0 is a placeholder with a null name and
     * level 0, so codes start at 1.
     */
    static final int statusOk = 1;
    static final int statusNotListening = 2;
    static final int statusRecovered = 3;
    static final int statusMissingPoll = 4;
    static final int statusBackupRunning = 5;
    static final int statusGoneAway = 6;

    private static String[] statusNames = {null, "OK", "Not Listening", "Recovered", "Missing Poll", "Backup Running", "Gone Away"};

    private static int[] statusLevels = {0, 1, 2, 1, 2, 3, 4};


    Date startDate;
    Date lastSent;
    Date lastReceived;
    Date takeOverDate;
    Date restoredDate;

    String statusMessage;
    String backupName;

    int lastStatus;

    boolean problem;

    FieldEnum statusField;

    /*********************************************************************************************************
     * Constructor
     *
     */
    BackupStatus(String backupName) {
        statusField = new FieldEnum("Status", statusNames, statusLevels);
        // A start date and last-sent time at epoch 0 mean the first real start date falls outside
        // tolerance and is logged. lastReceived starts at now.
        startDate = new Date(0);
        lastSent = new Date(0);
        restoredDate = new Date(0);
        takeOverDate = new Date(0);
        lastReceived = new Date();
        statusMessage = "";
        this.backupName = backupName;
        lastStatus = -1;
        problem = false;
        statusField.setValue(statusOk);
    }
    
    /**
     * Check two dates are the same within a limited tolerance
     *
     * @param date_1 the first date
     * @param date_2 the second date
     * @return true if within tolerance, false otherwise
     */
    private boolean withinTolerance(Date date_1, Date date_2) {
        // The tolerance in milliseconds 
        long tolerance = 1800;
        
        // calculate the number of milliseconds between the 2 dates
        long
                timeDiff = date_1.getTime() - date_2.getTime();

        // Make sure result is positive
        if (timeDiff < 0) {
            timeDiff *= -1;
        }
        
        // The tolerance is 1800 ms. For example, 10:00:00.000 and 10:00:01.700 differ by 1700 and
        // count as the same.
        return (timeDiff < tolerance);
    }


    void refreshStatus() {
        // if no problem, the status is good
        if (!problem) {
            // This only returns the status to OK. It never sets a problem status.
            statusField.setValue(statusOk);
        }
    }

    /*********************************************************************************************************
     * Records the time the backup sent its previous message
     *
     *@param  sendTime  time the backup sent
     */
    void recordBackupSent(Date sendTime) {
        // Reset problem flag
        problem = false;

        // If this is not the first send
        if (sendTime.getTime() != 0) {
            // For example, a send at 12:00:02.000 against a last receipt at 12:00:00.000 differs
            // by 2000 ms. That is over 1500, so the status becomes Missing Poll.
            long timeDiff = sendTime.getTime() - lastReceived.getTime();

            if (timeDiff < 0) {
                timeDiff *= -1;
            }

            if (timeDiff > 1500) {
                Logger.log(90102,
                        "Backup has missed polls ?  Previous Received at " +
                                DfUtils.formatDate(lastReceived, DfUtils.SLASH_DATE_TIME) +
                                " Backup sent previous at " + DfUtils.formatDate(sendTime, DfUtils.SLASH_DATE_TIME));

                statusField.setValue(statusMissingPoll);
                problem = true;
            }
        }

        lastSent = sendTime;
    }

    /*********************************************************************************************************
     * Records the time this primary was restored
     *
     *@param  restoreTime   time of the restore
     */
    void recordRestore(Date restoreTime) {
        // if regular event, no error message
        if (withinTolerance(restoredDate, restoreTime)) {
            return;
        }

        Logger.log(90103,
                "This Primary Restored at " +
                        DfUtils.formatDate(restoreTime, DfUtils.SLASH_DATE_TIME) +
                        "  Previous: " +
                        DfUtils.formatDate(restoredDate, DfUtils.SLASH_DATE_TIME));

        // The new restore time is kept, so repeats within tolerance are not logged again.
        restoredDate = restoreTime;

        statusField.setValue(statusRecovered);
        problem = true;
    }

    /*********************************************************************************************************
     * Records the start date of the backup
     *
     *@param  startTime  start date of the backup
     */
    void recordStartDate(Date startTime) {
        // if regular event, no error message
        if (withinTolerance(startDate, startTime)) {
            return;
        }

        Logger.log(90101,
                "Backup Restarted? Start Date changed from " +
                        DfUtils.formatDate(startDate, DfUtils.SLASH_DATE_TIME) +
                        " to " +
                        DfUtils.formatDate(startTime, DfUtils.SLASH_DATE_TIME));

        // A changed start date is only logged. It never changes the status or the problem flag.
        startDate = startTime;
    }

    /*********************************************************************************************************
     * Records the time the backup took over
     *
     *@param  takeOver   time of the take-over
     */
    void recordTakeOver(Date takeOver) {
        // if regular event, no error message
        if (withinTolerance(takeOverDate, takeOver)) {
            return;
        }

        // This uses the same event code as recordRestore.
        Logger.log(90103,
                "Backup Take-Over at " +
                        DfUtils.formatDate(takeOver, DfUtils.SLASH_DATE_TIME) +
                        "  Previous: " +
                        DfUtils.formatDate(takeOverDate, DfUtils.SLASH_DATE_TIME));

        takeOverDate = takeOver;

        statusField.setValue(statusBackupRunning);
        problem = true;
    }

    /*********************************************************************************************************
     * updates lastReceived
     *
     *@param  receivedTime   time of receipt
     */
    void setLastReceived(Date receivedTime) {
        // The stored time is what the next recordBackupSent measures its gap against.
        lastReceived = receivedTime;
    }
}
