package hds.hitrack.dfmon;

// ///////////////////////////////////////////////////////////////////
/**
 * Handle the page processing needed for timezone changes. Always returns to 'timezone' form page. Mechanism here is to
 * set the new timezone into the config manager.
 */
class CgiTimeZone
    extends HtmlPage
{
    private static final int LOG_CODE_BASE = 90000;


    // ///////////////////////////////////////////////////////////////////
    // Constructor.
    public CgiTimeZone(HtmlService httpRequest)
    {
        // Hand off the CGI class.
        super(httpRequest);
        return;
    }

    // ///////////////////////////////////////////////////////////////////
    // Process the timezone select form. All calls thru parent.
    @Override
    public void writeBody()
    {
        // We have selection string and the required matching flag.
        String seln = getParam("Cfg_tzDefault");
        String timezone = getParam("Cfg_TimeZoneName");
        String tzone = null;
        String offset = null;
        Setting setting;
        String existingZone;

        // Fetch the timezone setting.
        try
        {
            // Both the setting object and its current text are needed. A missing key sends the
            // user back to the form with nothing changed.
            setting = ConfigManager.getItem("TimeZoneName");
            existingZone = ConfigManager.getStringOrThrow("TimeZoneName");
        }
        catch (CodedException e)
        {
            // Expected config value missing. Log and exit showing form again.
            Logger.log(LOG_CODE_BASE + 601, "CGI_TimeZone: Failed to fetch Configuration Value");
            request.responseForm("timezone");
            return;
        }
        
        // If target is "yes" then we assume default TZ is desired. Set
        // the configuration to that state and leave
        if ("yes".equalsIgnoreCase(seln)) {
            // Set the TZ string to "" and then exit.
            if ((existingZone.length() > 0)) {
                // The config file is rewritten only when a zone was actually set before.
                setting.setValue("");
                setting.setNumericValue("");
                // Rewrite the master config file.
                ConfigManager.rewriteFile();
                // Apply the default timezone: setTimeZone replaced the JVM default, so reset it first.
                java.util.TimeZone.setDefault(null);
                HitDFmon.timeSource.setTimeZone(java.util.TimeZone.getDefault().getID());
            }
        }
        else {
            // If the zone differs from the current one, then change.
            if (existingZone.equals(timezone) == false) {
                // Set to this textual ID directly.
                setting.setValue(timezone);
                // Since we track numerics too, set that.
                setting.setNumericValue(timezone);
                // The file is rewritten before the running time source is switched, so the saved
                // config already holds the new zone.
                ConfigManager.rewriteFile();
                // Apply the new timezone.
                HitDFmon.timeSource.setTimeZone(timezone);
            }
        }
        // Every path, including the config failure above, ends on the timezone form.
        request.responseForm("timezone");
        return;
    }

    // ///////////////////////////////////////////////////////////////////
    // Return the title we will use.
    @Override
    protected String getTitle()
    {
        return "Timezone";
    }
}
