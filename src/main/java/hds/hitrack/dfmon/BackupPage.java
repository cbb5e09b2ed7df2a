/*
 * Renders the Backup status page and, on a live request, first applies a submitted Primary URL.
 * writeBody drives the flow: applyPrimaryUrl, the header, and then one of two views. A primary
 * gets the list of backups polling it. Any other monitor gets the Primary URL form (or a read-only
 * summary), followed by its standby state. All state comes from the shared PrimaryPoller.instance
 * and the static PrimaryCallerHandler.backups list. The form posts the field named by
 * PRIMARY_URL_PARAM, which applyPrimaryUrl reads back on the next request.
 */
package hds.hitrack.dfmon;

import java.util.Date;
import java.util.ListIterator;

/** This class displays a BackupPage to show the list of monitors backing up this
 *  Hi-Track Monitor, and gives the user a way to set the URL of the Primary.
 */

final class  BackupPage extends HtmlPage
{
    /**
     * Name of the form's text input and of the parameter applyPrimaryUrl reads back, so both sides
     * stay in step.
     */
    private static final String PRIMARY_URL_PARAM = "CFG_PRIMARY" ;

    BackupPage(HtmlService html) { super(html); }
    BackupPage(StringBuffer buf) { super(buf); }

    private void writeBackupStatus()
    {
        // All four values are read before the switch, and each branch prints only those it needs;
        // for example, TAKENOVER prints lastResponse alone.
        Date startTime = PrimaryPoller.instance.getStartTime();
        Date lastResponse = PrimaryPoller.instance.getLastResponseTime();
        Date lastRecovery = PrimaryPoller.instance.getTakeOverTime();
        StandbyState currentState = PrimaryPoller.instance.getState();
        switch(currentState)
        {
        case BACKUP: // wait mode, may or may not get primary
            write("<h3>Backup Waiting On Primary</h3>");
            write("<p>This Monitor is currently running as a Backup to the " +
                  "Primary configured above since " +
                  DfUtils.formatDate(startTime, DfUtils.SLASH_DATE_TIME) +
                  ".</p>");
            break;
        case IDLE:
            write("<h3>No Backup Activity</h3>"); // may have other reason
            // A null error text gives the plain not-configured message; otherwise the text is
            // appended as is after a line break.
            String errMessage = PrimaryPoller.instance.getErrorText();
            if (errMessage == null)
                write("<p>This Monitor is not configured as a Backup, and has "+
                      "no Backups polling it.</p>");
            else
                write("<p>This monitor cannot be a Backup to the Primary "+
                      "configured above because: <br>" + errMessage + "</p>");
            break;
        case RECOVERED:
            write("<h3>Primary Recovered</h3>");
            write("<p>This Monitor is running as a Backup to the Primary " +
                  "to the Primary configured above since " +
                  DfUtils.formatDate(startTime, DfUtils.SLASH_DATE_TIME));
            // The takeover moment is printed from the last response time, and the recovery moment
            // from getTakeOverTime.
            write("<p>This Backup did Takeover from the Primary at " +
                  DfUtils.formatDate(lastResponse, DfUtils.SLASH_DATE_TIME)+
                  ", but the Primary recovered at " +
                  DfUtils.formatDate(lastRecovery, DfUtils.SLASH_DATE_TIME) +
                  ".</p>");
            break;
        case TAKENOVER:
            write("<h3>Primary Dead</h3>\r\n");
            write("<p>This monitor is not receiving any response "+
                  "from the configured primary.");
            write("<br>It has taken over and will poll the devices configured "+
                  "for this monitor ");
            write("and will report any faults through its transports.</p>\r\n");
            write("<p>The take-over occured at ");
            // As in RECOVERED, the takeover time shown is the last response received from the
            // primary.
            write(DfUtils.formatDate(lastResponse, DfUtils.SLASH_DATE_TIME));
            write(".</p>\r\n");
            break;
        // Any other StandbyState value lands here and is printed by name.
        default:
            write("<p>Unknown State! " + currentState);
            break;
        }
        write("\r\n");
    }


    @Override
    protected String getTitle() { return "Backup"; }
    private void writeHeader()
    {
        // The status line is only sent for a live request; the CRLF written next ends the HTTP
        // header block before the HTML starts.
        if (request != null) request.writeStatusLine(200);
        write("\r\n");
        write("\n<html><head>\n<title>Hi-Track Monitor:");
        write("Backup");
        if (request != null)
            write("</title>\n<LINK REL=STYLESHEET TYPE=\"text/css\" "+
                      "HREF=\"dfStyle.css\">\n</head><body>\n");
        // Buffered output gets the stylesheet inline through writeStyleSheet instead of the
        // dfStyle.css link.
        if (buffer != null)
        {
            writeStyleSheet();
        }
    }

    @Override
    public void writeBody()
    {
        // Applying the submitted URL before rendering lets the form and status below already show
        // the new value.
        if (request != null) applyPrimaryUrl();
        writeHeader();
        // A primary shows only who is backing it up; otherwise the page shows the configured
        // primary and this monitor's standby state.
        if (PrimaryPoller.instance.isPrimary())
        {
            writeBackupList();
        }
        else
        {
            // Only a live request can submit the form, so buffered output shows the read-only
            // summary instead.
            if (request != null)
            {
                writeDefineForm();
            }
            else
            {
                writeUrlSummary();
            }
            writeBackupStatus();
        }
    }

    private void writeDefineForm()
    {
        write("<form method=post action=\"/CGI-BACKUP\"\r\n");
        write("<input type=\"hidden\" name=\"cmd\" value=\"setUrl\"");
        write("<h3>Define As Backup</h3>\r\n");
        write("<p>This page allows a <B>Primary</B> Hi-Track Monitor to be "+
              "defined.\r\n");
        write("<br>By defining a Primary monitor here, this instance of Hi-Track " +
                  "Monitor will be a Backup to the defined primary.</p>\r\n");
        write("<p>The backup (this Hi-Track Monitor) will not perform any polling or error reporting while the primary monitor responds to requests from this " +
            "monitor.");
        write("<br>This backup will start polling if the primary is not " +
            "responsive and will report any problems on its monitored devices." +
            "  This backup unit will stop polling when the primary becomes responsive again.</p>\r\n");
        write("<p>The Primary monitor is defined with the same URL that " +
                  "would be used to access it from a browser. "+
                  "<br>e.g. <i>http://10.11.12.13:6696/</i></p>\r\n");
        // The current URL is escaped because it goes inside a quoted value attribute.
        write("<p><table><tr> <th>Name</th> <th>Value</th> </tr>" +
              "<tr> <td>Primary Monitor's URL</td>"+
              "<td><input type=\"text\" name=\"" +  PRIMARY_URL_PARAM +
              "\" value=\"" + escapeHtml(PrimaryPoller.instance.getPrimaryUrl()) +
              "\" size=\"40\" maxlength=\"60\"></input></td></tr>" +
              "</table></p>\r\n");
        write("<p><INPUT TYPE=\"SUBMIT\" NAME=\"SUBMIT\" VALUE=\"Submit\"></INPUT>"+
              " <INPUT TYPE=\"RESET\" NAME=\"RESET\" VALUE=\"Reset\"></INPUT>\r\n");
        write("</p></form>\r\n");
    } // end form

    private void writeBackupList()
    {
        // Three wordings: no backups, exactly one (singular sentence), or two or more, which also
        // get the table.
        if(PrimaryCallerHandler.backups.size() < 1)
        {
            write("<p>There are no Hi-Track Monitors backing up this Monitor.</p>");
        }
        else
        {
            if(PrimaryCallerHandler.backups.size() == 1) {
                write("The following Hi-Track Monitor is Backup to this Monitor:");
            }
            else {
                write("The following Hi-Track Monitors are backing up this Monitor:");
            }
            write("<p><table><tr> <th>Backup</th> <th>Period</th> " +
                "<th>Previous Call</th> "+
                "<th>Started</th> <th>Update Time</th> ");
            write("<th>Status</th></tr>\r\n");
            ListIterator iter =
                PrimaryCallerHandler.backups.listIterator(0);
            while(iter.hasNext())
            {
                BackupStatus bStatus = (BackupStatus)iter.next();
                // One row per backup: the escaped name, lastStatus in the Period column, then
                // lastSent, startDate and lastReceived in PAREN_DAY_TIME format.
                write("<tr> <td>" + escapeHtml(bStatus.backupName) + "</td>"+
                      " <td>" + bStatus.lastStatus + "</td> <td>" +
                      DfUtils.formatDate(bStatus.lastSent, DfUtils.PAREN_DAY_TIME)+
                      "</td> <td>"+
                DfUtils.formatDate(bStatus.startDate, DfUtils.PAREN_DAY_TIME)+"</td>"+
                      " <td>" + DfUtils.formatDate(bStatus.lastReceived,
                                                   DfUtils.PAREN_DAY_TIME) + "</td>");
                // The kind picks the cell's CSS class: 1 is good, 2 is warn, 3 is error, and
                // anything else gives an unstyled cell.
                String statField = bStatus.statusField.toString();
                switch(bStatus.statusField.getKind())
                {
                case 1:
                    write("<td class=statusGood>"); break;
                case 2:
                    write("<td class=statusWarn>"); break;
                case 3:
                    write("<td class=statusError>"); break;
                default:
                    write("<td>"); break;
                }
                write(statField + "</tr>\r\n");
            }
            write("</table></p>\r\n");
        }
    }

    private void writeUrlSummary()
    {
        write("<h3>Define As Backup</h3>\r\n");
        write("<p><table><tr> <th>Name</th> <th>Value</th> </tr>"+
              "<tr> <td>Primary Monitor's URL</td><td>"+
              escapeHtml(PrimaryPoller.instance.getPrimaryUrl())+ "</td></tr>"+
              "</table></p>\r\n");
    }

    // encode text for use in HTML content and attribute values
    private static String escapeHtml(Object value)
    {
        // String.valueOf turns null into the text "null". Five characters are replaced; for
        // example, Tom & 'Al' becomes Tom &amp; &#39;Al&#39;.
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            switch (ch)
            {
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '&': out.append("&amp;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(ch); break;
            }
        }
        return out.toString();
    }

    private void applyPrimaryUrl()
    {
        String newValue = requireParameter(PRIMARY_URL_PARAM);
        // The comparison ignores case, so resubmitting the unchanged form neither touches the
        // poller nor rewrites the config file.
        if (newValue.equalsIgnoreCase(PrimaryPoller.instance.getPrimaryUrl()))
        {
            return; // nothing to do
        }
        // The literal text null or an empty field is ignored, so emptying the box does not clear
        // the URL.
        if ((newValue.equalsIgnoreCase("null")) || (newValue.length() <= 0))
        {
            return;
        }
        // Typing <blank> clears the primary URL, which is stored as the empty string.
        if (newValue.equalsIgnoreCase("<blank>"))
        {
            newValue = "";
        }
        // The in-memory URL is set before persisting, so a config failure below leaves the running
        // poller on the new URL while the file keeps the old one.
        PrimaryPoller.instance.setPrimaryUrlQuietly(newValue);
        if (PrimaryPoller.instance.getState()   // attract the Poller's attention
            == StandbyState.IDLE) PrimaryPoller.instance.isStopped();
        try
        {
            // Stored under the PrimaryUrl setting, after which the whole config file is rewritten.
            Setting configItem = ConfigManager.getItem("PrimaryUrl");
            configItem.setValue(newValue);
            ConfigManager.rewriteFile();
        }
        catch(ConfigException configEx)
        {
            // A ConfigException is only logged with code 90600, and the page still renders
            // normally.
            Logger.log(90600,
                "(CGI-Backup) Config Error: " + configEx);
        }
    }

}
