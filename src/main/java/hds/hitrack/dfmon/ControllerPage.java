/*
 * Renders an HTML status page for one HDI device, and starts log collection on its controllers
 * when the page is posted back. The request constructor looks the device up by the numeric "ref"
 * parameter, while the buffer constructor takes the device directly. writeBody drives the output
 * in order: header, any posted log transfer, device details, optional dismetrics status, the
 * controller table, both FRU tables, event history, and then the forms. The controllers array is
 * shared by these steps. It holds hardware status for the controller and FRU tables, and slot 0 is
 * then overwritten with event data, so the order of calls matters.
 */
package hds.hitrack.dfmon;

/**
 * Creates an HTML Status Page for the specified HDI device.
 */
final class ControllerPage extends HtmlPage
    {
    /**
     * Log codes are offsets from this base, e.g. transferLogs logs each checkbox value under 90000
     * + 100 = 90100.
     */
    private static final int logCodeBase = 90000;
    /**
     * Bounds the per-controller loops in transferLogs and writeTransferForm, covering controllers
     * 0 and 1.
     */
    private static final int controllerCount = 2;

    private HdiDevice  device;
    /**
     * Stays null until writeBody fills it, so writeControllers, writeFrus and writeEventHistory
     * must run only after that.
     */
    private StatusStyles[]  controllers;
    /**
     * Cached answer to whether the dismetrics feature is enabled; resetState sets it to notSet and
     * writeBody resolves it on first use.
     */
    protected TriState  dismetricsState;

    private long deviceRef;

    ControllerPage(HtmlService req)
        {
        super(req);
        resetState();
        // Long.parseLong throws NumberFormatException when "ref" is absent or not numeric; a null
        // record casts to null and writeBody then reports an invalid reference.
        deviceRef = Long.parseLong(getParam("ref"));
        device = (HdiDevice) DataStoreRegistry.getRecordAt(deviceRef);
        }

    /**
     * Renders into the supplied buffer for the given device.
     */
    ControllerPage(StringBuffer buf, Device givenDevice)
        {
        super(buf);
        resetState();
        // A device that is not an HdiDevice leaves device null and deviceRef at its default of 0,
        // so writeBody prints the error message instead of the page.
        try
            {
            device = (HdiDevice) givenDevice;
            if (device != null) deviceRef = device.getReference();
            }
        catch(ClassCastException e)
            {
            device = null;
            }
        }

    private void resetState()
        {
        dismetricsState = TriState.notSet;
        }

    private void writeControllers()
        {
        final String[] rowLabels =
            {
            "IP Address",
            "Cluster Node-Id",
            "Serial",
            "OS Version",
            "Boot Date"
            };
        write("<p><table border><caption><strong>Controllers</strong></caption>\r\n");
        write("<tr><th>Field</th><th>Primary</th><th>Secondary</th></tr>\r\n");
        // Row -1 is the IP Address row, read from the device fields ip1 and ip2; rows 0 to 3 come
        // from controllers[col].rowLabels[row], e.g. row 2 is labelled rowLabels[3] "OS Version".
        for(int row = -1; row < 4 ; row++)
            {
            write("<tr><th>" + rowLabels[row+1] + "</th>");
            for(int col = 0 ; col < controllers.length ; col++)
                {
                write("<td>");
                if(row < 0)
                    write(formatValue(device.getFieldValue(col == 0 ? "ip1" : "ip2")));
                else
                    try
                        {
                        // A null controller entry or a short array throws here, and the cell then
                        // shows "Data Not Available" instead of aborting the table.
                        write(formatValue(controllers[col].rowLabels[row]));
                        }
                    catch(RuntimeException e)
                        { write("Data Not Available"); }
                write("</td>");
                }
            write("</tr>\r\n");
            }
        write("</table></p>\n\r\n");
        }

    protected void writeDeviceDetails()
        {
        final String[] generalLabels =
            {
            "Name",
            "Location",
            "Site ID.",
            "Serial",
            "Status"
            };
        final String[] timeLabels =
            {
            "Created",
            "Modified",
            "Last Reported Failure",
            "Last Communication"
            };
        writeCaptionedTable("Device", generalLabels);
        write("<tr>");
        // Cells follow the label order, so field 3 sits under "Site ID." and field 2 under
        // "Serial".
        write("<td>" + formatValue(device.getField(0)) + "</td>");
        write("<td>" + formatValue(device.getField(1)) + "</td>");
        write("<td>" + formatValue(device.getField(3)) + "</td>");
        write("<td>" + formatValue(device.getField(2)) + "</td>");
        // Only the low four bits pick the cell class, e.g. flags 0x23 give 3 and the class
        // notMonitored; codes 2 and 5 share badTime.
        switch(device.getStatusFlags() & 0x0F)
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
        writeCaptionedTable("Timestamps", timeLabels);
        write("<tr>");
        write("<td>" + DfUtils.formatDate(device.getDate2(9), DfUtils.SLASH_DATE_TIME) + "</td>");
        write("<td>" + DfUtils.formatDate(device.getDate2(10), DfUtils.SLASH_DATE_TIME) + "</td>");
        write("<td>" + DfUtils.formatDate(device.getDate2(11), DfUtils.SLASH_DATE_TIME) + "</td>");
        // The same masked value 3 that marks the status cell also marks the Last Communication
        // time.
        if((device.getStatusFlags() & 0x0F) == 3)
            write("<td class=notMonitored>");
        else
            write("<td>");
        write(DfUtils.formatDate(device.getDate2(7), DfUtils.SLASH_DATE_TIME) + "</td>" + "</tr>");
        write("</table></p>\n\r\n");

        // The trigger table is written only when field 5 holds a non-empty value.
        String s = device.getField(5);
        if(s != null && s.length() > 0)
            {
            write("<p><table border>");
            write("<tr><th>Last Report Trigger: </th>");
            write("<td>" + formatValue(s) + "</td>" + "</tr>");
            write("</table></p>\n");
            }
        }

    private void writeEventHistory()
        {
        final String []fields =
            {
            "Date",
            "Report On",
            "Cluster",
            "Severity",
            "Source",
            "Description",
            "Serial",
            "Monitor Date"
            };
        write("<p><table border><caption><strong>Event History</strong></caption>\r\n");
        write("<tr>");
        for(int col = 0 ; col < fields.length ; col++)
            write("<th>" + fields[col] + "</th>");
        write("</tr>\r\n");
        try
            {
            // Rows come from controllers[0], which writeBody has by now replaced with event
            // records. If it or its rows are null, the outer catch leaves a table with only the
            // header row.
            for(int row = 0 ; row < controllers[0].tableRows.length ; row++)
                {
                write("<tr>");
                for(int col = 0 ; col < 8 ; col++)
                    {
                    try
                        {
                        String s = controllers[0].tableRows[row][col];
                        // Only column 3 (Severity) gets a styled cell, using mode 1 of
                        // cellClassFor; the FRU tables use mode 0 for their Status column.
                        if(col == 3)
                            write(StatusStyles.cellClassFor(s, 1));
                        else
                            write("<td>");
                        write(formatValue(s) + "</td>");
                        }
                    catch(RuntimeException e)
                        { write("Data Not Available"); }
                    }
                write("</tr>\r\n");
                }
            }
        catch(RuntimeException e) {}
        write("</table></p>\n\r\n");
        }

    private void writeFrus(int controllerNo)
        {
        // Prints a no-data note instead of a table when the controller status is missing, not
        // marked dirty, or has no rows.
        if(controllers[controllerNo] == null || !controllers[controllerNo].dirty
       || controllers[controllerNo].tableRows == null)
            {
            write("<b>No Data for 'FRUs (Controller " + controllerNo + ")' table.</b>\r\n");
            return;
            }
        final String []fields =
            {
            "FRU",
            "Index",
            "Slot",
            "Type",
            "Status"
            };
        write("<p><table border><caption><strong>FRUs (Controller " + controllerNo + ")"
            + "</strong></caption>" + "\r\n");
        write("<tr>");
        for(int col = 0 ; col < fields.length ; col++)
            write("<th>" + fields[col] + "</th>");
        write("</tr>\r\n");
        for(int row = 0 ; row < controllers[controllerNo].tableRows.length ; row++)
            {
            write("<tr>");
            for(int col = 0 ; col < 5 ; col++)
                {
                try
                    {
                    String s = controllers[controllerNo].tableRows[row][col];
                    if(col == 4)
                        write(StatusStyles.cellClassFor(s, 0));
                    else
                        write("<td>");
                    write(formatValue(s) + "</td>");
                    }
                catch(RuntimeException e)
                    { write("Data Not Available"); }
                }
            write("</tr>\r\n");
            }
        write("</table></p>\n\r\n");
        }

    @Override
    protected void writeBody()
        {
        // Uses an empty title when no device was resolved, so the header is still written before
        // the error text.
        writeHeader(device == null ? "" : device.getField(-10));
        if(device == null)
            {
            write("<p> <strong>LOGIC ERROR!</strong>\n");

            write("<br>Supplied reference was invalid.</p>\n");
            return;
            }
        else if(request != null && request.getRequestMethod().equalsIgnoreCase("post"))
            transferLogs();
        // A posted transfer has already run at this point, before any device data is rendered, so
        // the form further down shows the fetch status after those starts.
        writeDeviceDetails();
        // notSet checks whether the featureSet setting contains "dismetrics" and caches the
        // result. If that is true, it falls through to setTrue and renders the current status in
        // the same call.
        switch(dismetricsState)
            {
            case notSet:
                {
                String s = Settings.getStringOrDefault("featureSet", "");
                dismetricsState = s.indexOf("dismetrics") >= 0 ? TriState.setTrue : TriState.setFalse;
                if(dismetricsState == TriState.setFalse)
                    break;
                }
            case setTrue:
                write(device.currentStatus.renderHtml());
                break;
            default:
                break;
            }
        // The array is rebuilt on each call, with hardware status read for controllers 0 and 1.
        controllers = new StatusStyles[2];
        controllers[0] = device.readHwStatus(0, false);
        controllers[1] = device.readHwStatus(1, false);
        writeControllers();
        write("<table><tr><td class=outTable>");
        writeFrus(0);
        write("</td><td class=outTable>");
        writeFrus(1);
        write("</td></table></p>\n");
        // Must come after writeControllers and writeFrus, because it overwrites the hardware
        // status they read from slot 0.
        controllers[0] = device.readEvents(4, false);
        writeEventHistory();
        // The transfer form is written only when buffer is null.
        if(buffer == null)
            writeTransferForm();
        // Written in both constructor modes, keyed by the stored device reference.
        writeEmailTestForm(deviceRef);
        }

    private void transferLogs()
        {
        // Does nothing unless the post carries a "cmd" parameter equal, ignoring case, to
        // "transfer".
        final String cmd = getParam("cmd");

        if(cmd == null)
            return;
        if(cmd.equalsIgnoreCase("transfer"))
            {
            for(int i = 0 ; i < controllerCount ; i++)
                {
                // A ticked checkbox "start0" or "start1" arrives as "on"; each value is logged
                // before the check, including a null one.
                String s = request.getParameter("start" + i);
                Log.log(logCodeBase + 100, "Controller " + i + " Start: " + s);
                if(s != null && s.equalsIgnoreCase("on"))
                    device.startLogCollection(i);
                }
            }
        }

    private void writeTransferForm()
        {
        write("<form method=post action=\"CGI-HDIDISPLAY\">\n");
        write("<input type=\"hidden\" name=\"ref\" value=\"" + device.getReference() + "\">\n");
        write("<p><table border><caption><strong>Transfer Log Files</strong></caption>");
        write("<tr> <th>Controller</th><th>Log Fetch Status</th> <tr>\n");
        for(int i = 0 ; i < controllerCount ; i++)
            {
            // Field 1000 + i holds the fetch status text for controller i, and field 1100 + i
            // holds its error detail.
            String s = device.getField(1000 + i);
            String errorInfo = device.getField(1100 + i);
            // A controller whose fetch is active or pending gets no checkbox, so it cannot be
            // selected again while busy.
            boolean isBusy = s.equalsIgnoreCase(LogFetchStatus.active.toString())
                          || s.equalsIgnoreCase(LogFetchStatus.pending.toString());
            write("<tr><td>" + i);
            if(!isBusy)
                write("<input type=\"checkbox\" name=\"start" + i + "\">");
            write("</td><td");
            String cStyle = null;
            if(s.equalsIgnoreCase(LogFetchStatus.active.toString()))
                cStyle = "statusWarn";
            else if(s.equalsIgnoreCase(LogFetchStatus.pending.toString()))
                cStyle = "statusWarn";
            else if(s.equalsIgnoreCase(LogFetchStatus.complete.toString()))
                cStyle = "statusGood";
            else if(s.equalsIgnoreCase(LogFetchStatus.failed.toString()))
                cStyle = "statusError";
            // A status matching none of the four names, such as "never", gets no style class, and
            // its error detail is blanked.
            if(cStyle == null)
                {
                write(">");
                errorInfo = "";
                }
            else
                write(" class=" + cStyle + '>');
            write(formatValue(s) + "  " + formatValue(errorInfo));
            write("</td></tr>\n");
            }
        write("</table></p>\n\r\n");
        // The button's name and value supply the cmd=Transfer that transferLogs tests, and the
        // hidden "ref" lets the request constructor find the same device.
        write("<p><input type=\"submit\" name=\"cmd\" value=\"Transfer\"></p>\n");
        write("</form>\n");
        }
    }
