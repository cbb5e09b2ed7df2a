package hds.hitrack.dfmon;

// /////////////////////////////////////////////////////////////////////
/**
 * Show details on a controller. Called as a CGI.
 */
final class CgiControllerDisplay extends HtmlPage
{
    // ///////////////////////////////////////////////////////////////////
    // CONSTANTS
    // Logging code "block" for CLASS.
    private static final int LOG_CODE_BASE = 90000;
    // Number of controllers in a system.
    private static final int CONTROLLER_COUNT = 2;

    // ///////////////////////////////////////////////////////////////////
    // DATA MEMBERS
    // The controllers to process.
    private StatusStyles[] controllers;
    // The device being displayed.
    private HdiDevice2 device;
    // The unique id for the device.
    private long refId;
    // Flag set when checking for Feature Set if dismetrics is available.
    protected TriState featureState;

    // ////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    CgiControllerDisplay(HtmlService httpRequest)
    {
        super(httpRequest);
        initFeatureState();
        // A missing or non-numeric "ref" parameter throws NumberFormatException here, before the
        // page is built.
        refId = Long.parseLong(getParam("ref"));
        // A null lookup leaves device null, and writeBody then shows the invalid-reference
        // message. A record of another type throws ClassCastException, which this constructor does
        // not catch.
        device = (HdiDevice2)DataStoreRegistry.getRecordAt(refId);
    }

    // ///////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    CgiControllerDisplay(StringBuffer buffer, Device source)
    {
        super(buffer);
        initFeatureState();
        try {
            device = (HdiDevice2)source;
            // refId is only set when the cast succeeds. After a failed cast it stays 0.
            refId = device.getAddress();
        }
        catch (final ClassCastException e) {
            // A null device makes writeBody print the logic-error text and stop before any device
            // data is read.
            device = null; // error condition!
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // Common initialization for constructors.
    private void initFeatureState()
    {
        featureState = TriState.notSet;
    }

    // ////////////////////////////////////////////////////////////////////
    // Encode plain text for inclusion in HTML content.
    private static String escapeHtml(String text)
    {
        // String.valueOf turns a null argument into the text "null", so null input renders as that
        // word instead of failing.
        final String source = String.valueOf(text);
        // The 16 extra characters are headroom for a few entity expansions before the builder has
        // to grow.
        final StringBuilder out = new StringBuilder(source.length() + 16);
        for (int i = 0; i < source.length(); ++i) {
            final char ch = source.charAt(i);
            switch (ch)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(ch); break;
            }
        }
        return out.toString();
    }

    // ///////////////////////////////////////////////////////////////////
    // Write the Controller Table.
    private void writeControllerTable()
    {
        final String[] labels = new String[] {
            "IP Address", "Cluster Node-Id", "Serial", "OS Version", "Boot Date"
        };

        // Put out table start.
        write("<p><table border><caption><strong>Controllers</strong></caption>\r\n");

        // Header row naming the controllers.
        write("<tr><th>Field</th><th>Primary</th><th>Secondary</th></tr>\r\n");

        // Body of controller table.
        for (int row = -1; row < 4; ++row) {
            // Rows run from -1 to 3, so labels[row + 1] covers all five labels. Row -1 is the IP
            // address row, and rows 0 to 3 map to rowLabels[0..3].
            write("<tr><th>" + labels[row + 1] + "</th>");
            // controllers holds CONTROLLER_COUNT entries, so this produces one cell per controller
            // under the Primary and Secondary headers.
            for (int cell = 0; cell < controllers.length; ++cell) {
                write("<td>");
                // Special treatment of IP address. Use data from device object
                if (row < 0)
                    write(formatValue(device.getFieldValue((0 == cell) ? "ip1" : "ip2")));
                else {
                    try
                    {
                        // A null controller or a short rowLabels array throws here. Only that one
                        // cell then shows "Data Not Available".
                        write(formatValue(controllers[cell].rowLabels[row]));
                    }
                    catch (final RuntimeException e) {
                        write("Data Not Available"); // might get exception
                    }
                }
                write("</td>");
            }
            write("</tr>\r\n");
        }
        write("</table></p>\n\r\n");
    }

    // //////////////////////////////////////////////////////////////////
    // Format out basic device details to page.
    protected void writeDeviceDetails()
    {
        final String[] captions1 = new String[] {
            "Name", "Location", "Site ID.", "Serial", "Status"
        };
        final String[] captions2 = new String[] {
            "Created", "Modified", "Last Reported Failure", "Last Communication"
        };

        // Put out name, location, site id, serial and status.
        writeCaptionedTable("Device", captions1);
        // Field 3 comes before field 2 so the values line up with the captions "Site ID." then
        // "Serial".
        write("<tr><td>" + formatValue(device.getField(0)) + "</td><td>"
            + formatValue(device.getField(1)) + "</td><td>"
            + formatValue(device.getField(3)) + "</td><td>"
            + formatValue(device.getField(2)) + "</td>");

        // Only the low four bits of the status flags pick the cell style. Values 2 and 5 share the
        // badTime style, and unlisted values get a plain cell.
        switch (device.getStatusFlags() & 0xf)
        {
            case 1:
                write("<td class=goodStatus>");
                break;
            case 2:
            case 5:
                write("<td class=badTime>");
                break;
            case 3:
                write("<td class=notMonitored>");
                break;
            case 4:
                write("<td class=badStatus>");
                break;
            default:
                write("<td>");
                break;
        }
        write(formatValue(device.getField(4)) + "</td></tr>");

        write("</table></p>\n\r\n");
        writeCaptionedTable("Timestamps", captions2);
        write("<tr><td>" + DfUtils.formatDate(device.getDate2(9), DfUtils.SLASH_DATE_TIME)
            + "</td><td>"
            + DfUtils.formatDate(device.getDate2(10),
                DfUtils.SLASH_DATE_TIME) + "</td><td>"
            + DfUtils.formatDate(device.getDate2(11),
                DfUtils.SLASH_DATE_TIME) + "</td>");
        // Code 3 shades the last-communication cell the same way case 3 shades the status cell
        // above.
        if ((device.getStatusFlags() & 0xf) == 3)
            write("<td class=notMonitored>");
        else
            write("<td>");

        // Field 7 fills the "Last Communication" column. Fields 9 to 11 fill the first three
        // timestamp columns in caption order.
        write(DfUtils.formatDate(device.getDate2(7), DfUtils.SLASH_DATE_TIME)
            + "</td>" + "</tr>");
        write("</table></p>\n\r\n");

        // If there is a trigger log, write it here.
        final String lastTrigger = device.getField(5);
        // The trigger table is written only for non-null, non-empty text. The text is escaped
        // because it is written raw, not through formatValue.
        if ((lastTrigger != null) && (0 < lastTrigger.length())) {
            write("<p><table border>");
            write("<tr><th>Last Report Trigger: </th>");
            write("<td>" + escapeHtml(lastTrigger) + "</td>" + "</tr>");
            write("</table></p>\n");
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // Write out the Event History table.
    private void writeEventHistory()
    {
        final String[] headers = new String[] {
            "Date", "Report On", "Cluster", "Severity", "Source",
            "Description", "Serial", "Monitor Date"
        };
        final int headerCount = headers.length;

        // Put out table start.
        write("<p><table border><caption><strong>Event History</strong></caption>\r\n");
        // Output headers for each field name.
        write("<tr>");
        for (int i = 0; i < headerCount; ++i) {
            write("<th>" + headers[i] + "</th>");
        }
        write("</tr>\r\n");

        // For each of our objects put out its data.
        int r = 0;
        try {
            // An array or null error anywhere in the rows ends the whole loop. The table is still
            // closed below.
            for (; r < controllers[0].tableRows.length; ++r) {
                write("<tr>");
                for (int c = 0; c < headerCount; ++c) {
                    try
                    {
                        final String text = controllers[0].tableRows[r][c];
                        // Column 3 is Severity, and its cell class comes from the text itself.
                        if (3 == c)
                            write(StatusStyles.cellClassFor(text, 1));
                        else
                            write("<td>");
                        write(formatValue(text) + "</td>");
                    }
                    catch (final RuntimeException e) {
                        write("Data Not Available"); // might get exception
                    }
                }
                write("</tr>\r\n");
            }
        }
        catch (final RuntimeException e) {} // might get array exceptions
        // Finish table.
        write("</table></p>\n\r\n");
    }

    // ///////////////////////////////////////////////////////////////////
    // Inner method to write out FRU information for one controller.
    private void writeFrus(int n)
    {
        final String[] headers = new String[] {
            "FRU", "Index", "Slot", "Type", "Status"
        };
        final int headerCount = headers.length;

        // If not valid data then say so and leave.
        if ((controllers[n] == null) || (controllers[n].dirty == false)
            || (controllers[n].tableRows == null))
        {
            write("<b>No Data for 'FRUs (Controller " + n + ")' table.</b>" + "\r\n");
            return;
        }

        // Put out table start.
        write("<p><table border><caption><strong>FRUs (Controller " + n + ")"
            + "</strong></caption>" + "\r\n");

        // Output headers for each field name.
        write("<tr>");
        for (int i = 0; i < headerCount; ++i) {
            write("<th>" + headers[i] + "</th>");
        }
        write("</tr>\r\n");

        // For each of our objects put out its data.
        for (int r = 0; r < controllers[n].tableRows.length; ++r) {
            write("<tr>");
            for (int c = 0; c < headerCount; ++c) {
                try
                {
                    final String text = controllers[n].tableRows[r][c];
                    // Column 4 is Status. Its cell class comes from cellClassFor with mode 0,
                    // while Severity in the event table uses mode 1.
                    if (4 == c)
                        write(StatusStyles.cellClassFor(text, 0));
                    else
                        write("<td>");
                    write(formatValue(text) + "</td>");
                }
                catch (final RuntimeException e) {
                    write("Data Not Available"); // might get exception
                }
            }
            write("</tr>\r\n");
        }

        // Finish table.
        write("</table></p>\n\r\n");
    }

    // ///////////////////////////////////////////////////////////////////
    // Write out the page body of the HDI CGI application.
    @Override
    protected void writeBody()
    {
        // Page header with the device title.
        writeHeader((device != null) ? device.getField(-10) : "");

        // Everything below dereferences device, so the method must return here when device is
        // null.
        if (device == null) {
            write("<p> <strong>LOGIC ERROR!</strong>\n");
            write("<br>Supplied reference was invalid.</p>\n");
            return;
        }
        // Before delivering the page, deal with any unique commands to do.
        if ((request != null) && request.getRequestMethod().equalsIgnoreCase("post")) {
            // This runs before any device data is written, so a log collection started here
            // happens before the status fields are read for the transfer form.
            handleTransferCommand();
        }
        // Put out device details.
        writeDeviceDetails();
        // If we have not determined if the optional Dismetric tools are present then do it now.
        switch (featureState)
        {
            // featureState starts as notSet, so the config is read only on the first writeBody of
            // this page object. Later calls reuse the result.
            case notSet:
                // Fetch the enable from the config file.
                featureState = (ConfigManager.getStringOrDefault("featureSet",
                    "").indexOf("dismetrics") >= 0) ? TriState.setTrue : TriState.setFalse;
                // The feature is on when "dismetrics" appears anywhere in the featureSet string.
                // When it is on, control falls through to write the tool link.
                if (featureState == TriState.setFalse)
                    break;
                // Else... fall through and write the delivered top level linkage.
            case setTrue:
                write(device.currentStatus.renderHtml());
                break;
            default:
                break;
        }

        // Now fetch the controller list for this system.
        controllers = new StatusStyles[CONTROLLER_COUNT];
        // Both HW files must be read before the controller and FRU tables, because those tables
        // read controllers[0] and controllers[1].
        controllers[0] = device.readHwFile(0, false);
        controllers[1] = device.readHwFile(1, false);
        // Write out the controller data
        writeControllerTable();
        // Write out the FRU file details. Put them side-by-side. Implemented
        // as an additional outer table.
        write("<table><tr><td class=outTable>");
        writeFrus(0);
        write("</td><td class=outTable>");
        writeFrus(1);
        write("</td></table></p>\n");
        // Fetch and write out the Event log file.
        controllers[0] = device.readEventFile(4, false);
        writeEventHistory();
        // Only the internal transport supports demand fetching of log files.
        if (buffer == null)
            writeTransferLogForm();
        // Email test form for this device.
        writeEmailTestForm(refId);
    }

    // ///////////////////////////////////////////////////////////////////
    /**
     * Tells the comms side of the app to go get the log files for one or both controllers.
     */
    private void handleTransferCommand()
    {
        // Check for a command to process.
        final String cmd = getParam("cmd");
        // A POST without "cmd" does nothing.
        if (cmd == null)
            return; // early exit.
        // Process the command.
        if (cmd.equalsIgnoreCase("transfer")) {
            // Process each possible controller to see if that is selected.
            for (int i = 0; i < CONTROLLER_COUNT; ++i) {
                // A checked checkbox without a value attribute posts "on". An unchecked or
                // disabled-and-omitted box sends no parameter, so the result is null.
                String start = request.getParameter("start" + i);
                Logger.log(LOG_CODE_BASE+100, "Controller " + i + " Start: " + start);
                // If the start value is null then it was not in the message, so no
                // selection. Checkbox is on or off.
                if ((start != null) && start.equalsIgnoreCase("on")) {
                    device.startLogCollection(i);
                }
            }
        }
        return;
    }

    // ////////////////////////////////////////////////////////////////////////
    /**
     * Writes a form that lets the user select which, if any, controller should have the devices log files fetched.
     */
    private void writeTransferLogForm()
    {
        write("<form method=post action=\"CGI-C2NAS\">\n");
        // The hidden ref returns the device address so the POST rebuilds this same page through
        // the "ref" parameter.
        write("<input type=\"hidden\" name=\"ref\" value=\"" + device.getAddress() + "\">\n");
        write("<p><table border><caption><strong>Transfer Log Files</strong></caption>");
        write("<tr> <th>Controller</th>"
            + "<th>Log Fetch Status</th> <tr>\n");
        for (int i = 0; i < CONTROLLER_COUNT; ++i) {
            // Get the pertinent data at the host level data
            String status = device.getField(-5 + i);
            String details = device.getField(-7 + i);
            // Set disable flag if status is not changeable (Transfer pending or active)
            boolean disabled = status.equalsIgnoreCase("active")
                || status.equalsIgnoreCase("pending");
            write("<tr><td>" + i);
            // Active and pending rows get no checkbox, so they cannot be submitted as start
            // requests.
            if (!disabled)
                write("<input type=\"checkbox\" name=\"start" + i
                    + "\">");
            write("</td><td");
            // The status is a BG style selection.
            String bgPhrase = null;
            if (status.equalsIgnoreCase("active"))
                bgPhrase = "statusWarn";
            else if (status.equalsIgnoreCase("pending"))
                bgPhrase = "statusWarn";
            else if (status.equalsIgnoreCase("complete"))
                bgPhrase = "statusGood";
            else {
                if (status.equalsIgnoreCase("failed"))
                    bgPhrase = "statusError";
            }
            // If a color was selected inject it here.
            if (bgPhrase == null) {
                write(">");
                // Statuses not in the recognised set get no style, and their details are dropped.
                details = ""; // never show details, not accurate.
            }
            else
                write(" class=" + bgPhrase + '>');
            // And actual status plus the details injected in.
            write(escapeHtml(status + "  " + details));
            write("</td></tr>\n");
        }
        write("</table></p>\n\r\n");

        // The submit button.
        write("<p><input type=\"submit\" name=\"cmd\" value=\"Transfer\"></p>\n");
        // Done with the form.
        write("</form>\n");
    }
}
