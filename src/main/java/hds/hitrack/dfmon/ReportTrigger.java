package hds.hitrack.dfmon;

/**
 * Report trigger is a collecting class for warnings and errors that may be
 * reported as the trigger of a report.
 */
final class ReportTrigger
{
    /**
     * Collects warnings and errors into one trigger text. Errors replace earlier warnings, and
     * warnings after an error are only counted.
     */
    private static final int LIMIT = 90000;
    
    boolean flagged = false;
    int errorCount = 0;
    int warningCount = 0;
    StringBuffer text = new StringBuffer();
    
    /**
     * Append a warning message. Warnings are only added to the text while
     * no error has been recorded, but are always counted.
     * @param warn warning text.
     */
    void addWarning(String warn)
    {
        if (errorCount < 1)
        {
            // this is a text-only message
            if (warningCount < 1)
                text.append("Warning: ");
            else
                text.append(", ");
            text.append(warn);
        }
        warningCount++;
    }
    
    /**
     * Append an error message. Previous warning text is
     * discarded when the first error is added.
     * @param err error message text.
     */
    void addError(String err)
    {
        // The first error discards all accumulated warning text, so the text then starts with that
        // error.
        if (warningCount > 0 && errorCount == 0)
        {
            // clean up all the warnings and overwrite them
            text.setLength(0);
        }
        if (text.length() > 0)
            text.append(", ");
        text.append(err);
        errorCount++;
    }
    
    /**
     * Command the message to stop growing and append a message
     * indicating that there are more information available.
     * @param limit maximum text length.
     */
    void trimTo(int limit)
    {
        if (text.length() > limit)
        {
            // find durable elemnt boundary
            String existing = text.toString();
            // The cut happens at the first comma at or after limit - 10. For limit 100 and a comma
            // at 95, the text becomes 95 chars plus " (more...)". With no such comma the text is
            // left as is.
            int offset = existing.indexOf(',', (limit - 10));
            if (offset >= 0)
            {
                text.setLength(offset);
                text.append(" (more...)");
                Logger.log(90101, "(CompareReturn)Reduce report trigger from " 
                        + existing + " to " + text.toString());
            }
        }
    }
}
