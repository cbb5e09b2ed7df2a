/*
 * Builds the HTML status page for a NAS device, covering its identity and timestamps, an optional
 * current-status block, controller details, a FRU table for each controller, event history, and
 * the log-transfer and email-test forms. The device comes either from the "ref" request parameter,
 * looked up in DataStore, or from a Device passed in with a StringBuffer. writeBody drives the
 * whole page. It handles a posted transfer command first and then writes each section in a fixed
 * order. The shared controllers array holds hardware status for the controller and FRU tables;
 * slot 0 is then replaced with event data for the history table, so these writers depend on that
 * order.
 */
package hds.hitrack.dfmon;

//-----------------------------------------------------------------------
/** Writes the common header, info and control areas of the Device's HTML report.
 */
final class DeviceReport extends HtmlPage
{

    /**
     * Base log code; handleTransfer adds 100 to it, giving 90100.
     */
    private static final int DEFAULT_LOG_CODE = 90000;
    /**
     * Sets the size of the controllers array and the number of loop passes in handleTransfer and
     * writeTransferForm, one for each of the Primary and Secondary columns.
     */
    private final static int CONTROLLER_COUNT = 2;

    /**
     * Refilled on every writeBody call. Slot 0 first holds hardware status and is later replaced
     * by event rows.
     */
    private StatusStyles[] controllers;
    private NasDevice device;
    /**
     * DataStore address of the device, passed to writeEmailTestForm. It stays 0 in the buffer
     * constructor when no NasDevice is supplied.
     */
    private long reference;
    /**
     * Starts as notSet. The first writeBody call resolves it from the configuration and stores the
     * result, so later calls on the same object skip the lookup.
     */
    protected TriState featureState;

    DeviceReport(HtmlService req)
    {
        super(req);
        initState();
        // Long.parseLong throws NumberFormatException when "ref" is missing or not numeric. A
        // record that is not a NasDevice makes the cast throw ClassCastException here, because
        // this constructor has no catch.
        this.reference = Long.parseLong(getParam("ref"));
        this.device = (NasDevice)DataStore.getRecordAt(reference);
    }

    DeviceReport(StringBuffer buf, Device source)
    {
        super(buf);
        initState();
        // A failed cast leaves device null, and writeBody then prints the invalid-reference
        // message instead of the report.
        try {
            this.device = (NasDevice)source;
            if (device != null) this.reference = device.getReference();
        } catch (ClassCastException e) { device = null; }
    }

    private void initState()
    {
        this.featureState = TriState.notSet;
    }


    /** Shows controller information */
    private void writeControllers()
    {
        String[] labels = new String[] {
            "IP Address", "Cluster Node-Id", "Serial", "OS Version", "Boot Date" };

        write("<p><table border><caption><strong>Controllers</strong></caption>\r\n");
        write("<tr><th>Field</th><th>Primary</th><th>Secondary</th></tr>\r\n");
        // The loop starts at -1 so the first row (labels[0], IP Address) comes from the device's
        // ip1/ip2 fields. Rows 0..3 then pair labels[1..4] with rowLabels[0..3]; for example, i=2
        // gives "OS Version" from rowLabels[2].
        for(int i=-1; i<4; i++) {
            write("<tr><th>" + labels[i+1] + "</th>");
            for(int y=0; y<controllers.length; y++) {
                write("<td>");
                if(i < 0) {
                    write(formatValue(device.getFieldValue((y == 0) ? "ip1" :"ip2")));
                } else {
                    // A null controller entry or a short rowLabels array throws inside the open
                    // cell, and "Data Not Available" is written in its place.
                    try {
                        write(formatValue(controllers[y].rowLabels[i]));
                    } catch (RuntimeException e){ write("Data Not Available"); }
                }
                write("</td>");
            }
            write("</tr>\r\n");
        }
        write("</table></p>\n\r\n");
    }


    protected void writeDeviceInfo()
    {
        final String[] labels = new String[] {
            "Name", "Location", "Site ID.", "Serial", "Status" };

        final String[] timeLabels = new String[] {
            "Created", "Modified", "Last Reported Failure", "Last Communication" };

        writeCaptionedTable("Device", labels);
        // Device fields are written in the order 0, 1, 3, 2, so field 3 fills the Site ID. column
        // and field 2 fills the Serial column.
        write("<tr><td>" + formatValue(device.getField(0)) + "</td>"
            +"<td>" + formatValue(device.getField(1)) + "</td>"
            +"<td>" + formatValue(device.getField(3)) + "</td>"
            +"<td>" + formatValue(device.getField(2)) + "</td>");
        // The low four bits of the status flags choose the CSS class of the Status cell. For
        // example, flags 0x23 give 3, which is notMonitored; values outside 1–5 give a plain cell.
        switch(device.getStatusFlags() & 0xf) {
            case 1: write("<td class=goodStatus>"); break;
            case 2: case 5: write("<td class=badTime>"); break;
            case 4: write("<td class=badStatus>"); break;
            case 3: write("<td class=notMonitored>"); break;
            default: write("<td>");
        }
        write(formatValue(device.getField(4)) + "</td></tr>");

        write("</table></p>\n\r\n");
        writeCaptionedTable("Timestamps", timeLabels);
        // Dates 9, 10 and 11 fill Created, Modified and Last Reported Failure; date 7 fills Last
        // Communication below.
        write("<tr>"
            +"<td>"+ DfUtils.formatDate(device.getDate2(9),DfUtils.SLASH_DATE_TIME) + "</td>"
            +"<td>"+ DfUtils.formatDate(device.getDate2(10),DfUtils.SLASH_DATE_TIME) + "</td>"
            +"<td>"+ DfUtils.formatDate(device.getDate2(11),DfUtils.SLASH_DATE_TIME) + "</td>");
        // The same low-nibble value 3 also marks the Last Communication cell as notMonitored.
        if((device.getStatusFlags() & 0xf) == 3)
            write("<td class=notMonitored>");
        else
            write("<td>");
        write(DfUtils.formatDate(device.getDate2(7),DfUtils.SLASH_DATE_TIME)+"</td>"+"</tr>");

        write("</table></p>\n\r\n");

        String trigger = device.getField(5);
        // The trigger table appears only when field 5 is non-null and non-empty.
        if(trigger != null && trigger.length() > 0) {
            write("<p><table border>");
            write("<tr><th>Last Report Trigger: </th>");
            write("<td>" + formatValue(trigger) + "</td>" + "</tr>");
            write("</table></p>\n");
        }
    }


    /** Shows event history */
    private void writeEventHistory()
    {
        String[] labels = new String[] {
            "Date", "Report On", "Cluster", "Severity",
            "Source", "Description", "Serial",
            "Monitor Date" };

        write("<p><table border><caption><strong>Event History</strong></caption>\r\n");
        write("<tr>");
        for(int i=0; i < labels.length; i++) {
            write("<th>" + labels[i] + "</th>");
        }
        write("</tr>\r\n");
        try {
            // If controllers[0] or its tableRows is null, the outer catch leaves a table with only
            // the header row. Each row shows the first 8 columns, and a short row gets "Data Not
            // Available" for each missing column.
            for(int y=0; y<controllers[0].tableRows.length; y++) {
                write("<tr>");
                for(int i=0; i < 8; i++) {
                    try {
                        String value = controllers[0].tableRows[y][i];
                        // Column 3 is Severity, whose cell is opened by cellClassFor with argument
                        // 1.
                        if(i==3)
                            write(StatusStyles.cellClassFor(value,1));
                        else
                            write("<td>");
                        write(formatValue(value) + "</td>");
                    } catch (RuntimeException e) {  write("Data Not Available");   }
                }
                write("</tr>\r\n");
            }
        } catch (RuntimeException e) {}
        write("</table></p>\n\r\n");
    }//writeEventHistory


    private void writeFrus(int controllerNumber)
    {
        // A missing controller, one not marked dirty, or one without rows gets a bold notice
        // instead of a table.
        if(controllers[controllerNumber] == null || !controllers[controllerNumber].dirty || controllers[controllerNumber].tableRows == null) {
          //is there some way the record can be fetched and the report shown?
            write("<b>No Data for 'FRUs (Controller " + controllerNumber + ")' table.</b>" + "\r\n");
            return;
        }
        String[] labels = new String[] { "FRU", "Index", "Slot", "Type", "Status" };

        write("<p><table border><caption><strong>FRUs (Controller " + controllerNumber + ")"
            + "</strong></caption>" + "\r\n");
        write("<tr>");
        for(int i=0; i < labels.length; i++) {
            write("<th>" + labels[i] + "</th>");
        }
        write("</tr>\r\n");
        int y = 0;
        while(y < controllers[controllerNumber].tableRows.length) {
            write("<tr>");
            for(int i=0; i < 5; i++) {
                try {
                    String value = controllers[controllerNumber].tableRows[y][i];
                    // Column 4 is Status, whose cell is opened by cellClassFor with argument 0.
                    if(i==4)
                        write(StatusStyles.cellClassFor(value,0));
                    else
                        write("<td>");
                    write(formatValue(value) + "</td>");
                } catch (RuntimeException e) {  write("Data Not Available");   }
            }
            write("</tr>\r\n");
            y++;
        }
        write("</table></p>\n\r\n");
    }


    @Override
    protected void writeBody()
    {
        // The header is written even when device is null, using an empty title.
        writeHeader(device != null ? device.getField(-10) : "");
        if(device==null) {
            write("<p> <strong>LOGIC ERROR!</strong>\n");
            write("<br>Supplied reference was invalid.</p>\n");
            return;
        }

        // request is null for pages built on a buffer, so only live POST requests reach
        // handleTransfer, and it runs before any section is written.
        if(request!=null && request.getRequestMethod().equalsIgnoreCase("post"))
            handleTransfer();

        writeDeviceInfo();

        // For notSet, the feature is on only if the "featureSet" config string contains
        // "dismetrics". setTrue falls through to render currentStatus, and setFalse matches no
        // case, so nothing is written.
        switch(featureState) {
            case notSet:
                featureState = (ConfigManager.getStringOrDefault("featureSet","").indexOf("dismetrics") >= 0)
                    ? TriState.setTrue : TriState.setFalse;
                if(featureState == TriState.setFalse) break;   //else fall thru to show result
            case setTrue:
                this.write(device.currentStatus.renderHtml());
                break;
        }

        this.controllers = new StatusStyles[CONTROLLER_COUNT];
        this.controllers[0] = device.readHardwareStatus(0,false);
        this.controllers[1] = device.readHardwareStatus(1,false);
        writeControllers();

        write("<table><tr><td class=outTable>");
        writeFrus(0);
        write("</td><td class=outTable>");
        writeFrus(1);
        write("</td></table></p>\n");

        // This overwrites slot 0 with event data from readEvents(4,false), so it must come after
        // writeControllers and both writeFrus calls.
        this.controllers[0] = device.readEvents(4,false);
        writeEventHistory();

        // The transfer form is written only when buffer is null.
        if(buffer == null)
            writeTransferForm();

        writeEmailTestForm(reference);
    }


    private void handleTransfer()
    {
        // A missing cmd parameter leaves the request with no effect.
        String cmd = getParam("cmd");
        if(cmd == null) return;

        if(cmd.equalsIgnoreCase("transfer")) {
            for(int i=0; i<CONTROLLER_COUNT; i++) {
                // Checkboxes are named start0 and start1. An HTML checkbox with no value attribute
                // is sent as "on" when ticked and is absent otherwise; each value, including null,
                // is logged.
                String start = request.getParameter("start"+i);
                Logger.log(DEFAULT_LOG_CODE+100,"Controller " +i+ " Start: " + start);
                if(start != null && start.equalsIgnoreCase("on"))
                    device.requestLogs(i);
            }
        }
    }


    private void writeTransferForm()
    {
        write("<form method=post action=\"CGI-C2NASDISPLAY\">\n");
        write("<input type=\"hidden\" name=\"ref\" value=\"" + device.getReference() + "\">\n");

        write("<p><table border><caption><strong>Transfer Log Files</strong></caption>");
        write("<tr> <th>Controller</th><th>Log Fetch Status</th> <tr>\n");

        for(int i=0; i<CONTROLLER_COUNT; i++) {
            // For controller i, status comes from field -5+i and detail from field -7+i; for
            // example, i=1 reads fields -4 and -6.
            String status = device.getField(-5 + i);
            String detail = device.getField(-7 + i);
            // The checkbox is left out while a fetch is active or pending, so a new request cannot
            // be ticked for that controller.
            boolean disabled = (status.equalsIgnoreCase("active") || status.equalsIgnoreCase("pending"));
            write("<tr><td>" + i);
            if(!disabled)
                write("<input type=\"checkbox\" name=\"start" + i + "\">");
            write("</td><td");
            String cssClass = null;
            if(status.equalsIgnoreCase("active")) {
                cssClass = "statusWarn";
            } else if(status.equalsIgnoreCase("pending")) {
                cssClass = "statusWarn";
            } else if(status.equalsIgnoreCase("complete")) {
                cssClass = "statusGood";
            } else if(status.equalsIgnoreCase("failed")) {
                cssClass = "statusError";
            }
            // A status other than active, pending, complete or failed gets no class, and its
            // detail is blanked.
            if(cssClass == null) {
                write(">");
                detail = "";
            } else
                write(" class=" + cssClass + '>');
            write(status + "  " + detail);
            write("</td></tr>\n");
        }
        write("</table></p>\n\r\n");
        write("<p><input type=\"submit\" name=\"cmd\" value=\"Transfer\"></p>\n");
        write("</form>\n");

    }
}
