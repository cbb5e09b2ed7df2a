package hds.hitrack.dfmon;

import java.util.Date;

/**
 * Used to calculate when the next start time should be, based on past results.
 */
final class FieldTable
{
    private static final int LOG_ID_BASE = 90_000;

    /**
     * How many entries go in the sample array.
     */
    private static final int SAMPLE_COUNT = 10;

    /**
     * Poll time used to seed the samples; may be replaced by the DefaultPollTime setting.
     */
    static private int defaultPollTime = 2_000;

    static private boolean defaultsLoaded = false;

    /**
     * The duration of the basic poll window in milliseconds.
     */
    static private long pollWindowMillis = 150_000;

    /**
     * The offset from the start of the polling window to our poll start time.
     */
    private int offset;

    /**
     * Array of records, from which we calculate our average. Always destructively updates;
     * the oldest value is discarded to make room for the newest.
     */
    private int [] samples;

    /**
     * Running total of all samples.
     */
    private long sampleTotal;

    /**
     * The array index of the oldest sample in the buffer. The array is treated like a
     * circular queue, where when the end is reached, we just go back to position 0.
     */
    private int sampleIndex;

    /**
     * Minimum sample value.
     */
    private int minimum;

    /**
     * Maximum sample value.
     */
    private int maximum;

    /**
     * Average of all values.
     */
    private int average;

    /**
     * The next start time, in milliseconds.
     */
    private long nextStartTime;

    //==============================================================================================
    /**
     * Initialize the history table to the default record value.
     */
    FieldTable ()
    {
        if (!defaultsLoaded)
        {
            defaultsLoaded = true;
            defaultPollTime = ConfigManager.getIntOrDefault("DefaultPollTime", defaultPollTime);

        }   //  end if (new class)

        sampleTotal = 0;
        nextStartTime = 0;
        samples = new int[SAMPLE_COUNT];
        for(int lcv = 0; lcv < samples.length; lcv++)
        {
            samples[lcv] = defaultPollTime;
            sampleTotal += defaultPollTime;

        }   //  end for (all samples)

        minimum = average = maximum = defaultPollTime;

        offset = 0;

    }   //  end constructor()

    //==============================================================================================
    /**
     * Return the average poll time in milliseconds.
     *
     * This statistic is NOT synchronized, but is only modified from a single thread,
     * and is always a primitive type.
     *
     * @return  The average of the recorded poll times.
     */
    long getAverage ()
    {
        return this.average;

    }   //  end getAverage()

    //==============================================================================================
    /**
     * Return the offset from the start of the polling window to our poll start time.
     *
     * @return  The offset in milliseconds.
     */
    long getOffset ()
    {
        return this.offset;

    }   //  end getOffset()

    //==============================================================================================
    /**
     * Return the next start time.
     *
     * @return  The predicted time for the next poll to take place, in milliseconds.
     */
    long getNextStartTime ()
    {
        return nextStartTime;

    }   //  end getNextStartTime()

    //==============================================================================================
    /**
     * Set the offset from the start of the polling window.
     */
    void setOffset (int offset)
    {
        this.offset = offset;

    }   //  end setOffset(int )

    //==============================================================================================
    /**
     * Called to set the length of the polling window, in seconds.
     */
    static void setPollWindow (int pollWindow)
    {
        pollWindowMillis = pollWindow * 1_000L;

    }   //  end setPollWindow(int )

    //==============================================================================================
    /**
     * Update the device poll time for new history records.
     *
     * @param   millis      The length of time it took for the new poll data
     *                      to arrive.
     */
    void recordPoll (long millis)
    {
        int mills = (int )millis;

        //  Not a blessed thing we can do about this.  This is a
        //  fluke.
        if (millis < 0)
        {
            millis = defaultPollTime;
            mills = defaultPollTime;

            Logger.log(
                90_101,
                "DeviceMetrics: Negative PollTime! - Using " + millis + " mSec"
            );

        }   //  end if (negative value)

        //  The default value marks a minimum or maximum that hasn't been set yet.
        if (maximum == defaultPollTime  ||  mills > maximum)
            maximum = mills;
        if (minimum == defaultPollTime  ||  mills < minimum)
            minimum = mills;

        //  Circular queue
        sampleTotal -= samples[sampleIndex];
        sampleTotal += millis;

        samples[sampleIndex++] = mills;
        if (sampleIndex >= samples.length)
            sampleIndex = 0;

        //  Recompute the running average.
        average = (int )(sampleTotal / samples.length);

    }   //  end recordPoll(long )

    //==============================================================================================
    /**
     * Calculate when the next poll is likely to start: the start of the current
     * poll window plus our offset, moved to the next window if already past.
     *
     * @param   moveForward     Should we move ahead one period, if the new time
     *                          and the last time are the same
     */
    void scheduleNext (boolean moveForward)
    {
        long rightNow = new Date().getTime();

        long oldStartTime = nextStartTime;

        long period = rightNow / pollWindowMillis;

        nextStartTime = period * pollWindowMillis + offset;

        if (nextStartTime < rightNow)
            nextStartTime += pollWindowMillis;

        if (moveForward & nextStartTime == oldStartTime)
            nextStartTime += pollWindowMillis;

        //  Trace along with the other poll traces.
        if (ConfigManager.isFlagSet(8)
                || ConfigManager.isFlagSet(64)
                || ConfigManager.isFlagSet(4096)
        )
        {
            Logger.log(
                90_100,
                "Next Start Time: "
                    + DfUtils.formatDate(
                        new Date(nextStartTime),
                        DfUtils.PAREN_DAY_TIME
                    )
                    + ", offset: " + this.offset
            );

        } //  end if (need to log this)

    }   //  end scheduleNext(boolean )

    //==============================================================================================
    /**
     * Generate the HTML code that displays these poll statistics.
     *
     * @return  The HTML code for this table.
     */
    String renderHtml()
    {
        StringBuilder html = new StringBuilder();

        html.append("<p><table border>");

        //  Offset for this device.
        html.append("");
        html.append("");
        html.append(this.offset);
        html.append("");

        //  Predicted next poll for this device.
        html.append(DfUtils.formatDate(new Date(nextStartTime),
                                            DfUtils.TIME_OF_DAY));
        html.append("");

        //  Minimum poll time for this device.
        html.append(minimum);
        html.append("");

        //  Average poll time for this device.
        html.append(average);
        html.append("");

        //  Maximum poll time for this device.
        html.append(maximum);
        html.append("");

        //  ---------------- Now for the individual samples.

        //  Now we have to order these in the correct chronological
        //  order.
        html.append("<p><table border>");

        html.append("");

        int chronoIndex = sampleIndex;
        for(int lcv = 0; lcv < samples.length; lcv++)
        {
            html.append("");
            html.append(samples[chronoIndex]);
            html.append("");

            //  This moves us to the next index.
            chronoIndex++;
            if (chronoIndex >= samples.length)
                chronoIndex = 0;

        }   //  end for (all samples)

        html.append("</table></p>\n");

        return html.toString();

    }   //  end renderHtml()

}   //  end class FieldTable
