package hds.hitrack.dfmon;

abstract class FibreDevicePage extends HtmlPage {

    /** error message code identifying this class */
    private static final int ERROR_CODE_BASE = 90000;

    /** Reference to device being displayed */
    protected FibreDevice device;

    /** Local reference to system data section */
    protected SnmpDevice entries;

    /** Indicates severity of reported Status of current field being written */
    protected int statusLevel;

    /** Reference to device being displayed, as read from the request or taken from the device */
    protected long reference;

    /** HTML Header/Title of page */
    protected String title;

    /** Specifies if the system table info should be provided
     * notSet - not specified, usual behavior
     * setFalse - System section should be suppressed
     * setTrue - System section should be displayed
     */
    protected TriState displayState;

    /** Indicates if the raw SNMP system table post-processed data should be displayed */
    protected boolean showSystemSection;


    //////////////////////////////////////////////////////////////////////////
    /** Constructor:  use HTTP request to find appropriate data to display.
     * @param request the HTTP request seeking to write HTML response
     * @param type the identifier for the FibreDevice type being displayed, if this type does not match
     *             then a logger entry is generated and the device is not displayed
     */
    FibreDevicePage(HtmlService request, int type) {
        super(request);

        // retrieve the fibre device reference from request
        reference = Long.parseLong(getParam("ref"));
        device = (FibreDevice)DataStoreRegistry.getRecordAt(reference);

        // check if this device is the desired type
        if (type != 0) {
            if ((device.getStatusFlags() & 0xff0) != type) {
                // display device is wrong type, report error
                device = null;
                Logger.log(ERROR_CODE_BASE + 601,
                           "(CGI_FibreDisplay) REFERENCE INVALID: " + reference);
            }
        }

        // Set default state of member variables that control whether system table data is displayed
        displayState = TriState.notSet;
        showSystemSection = true;
    }


    //////////////////////////////////////////////////////////////////////////
    /** Constructor using the supplied fibre device to be displayed,
     *  verifies that device is correct type
     * @param writer output stream to write HTML response to
     * @param device reference to the device being displayed
     * @param type the identifier for the FibreDevice type being displayed, if this type does not match
     *             then a logger entry is generated and the device is not displayed
     */
    FibreDevicePage(StringBuffer writer, FibreDevice device, int type) {
        super(writer);
        this.device = device;

        if (this.device == null) {
            return;   // device reference not supplied, just do nothing
        }
        reference = device.getReference();

        // check if this device is the desired type
        if ((this.device.getStatusFlags() & 0xff0) != type) {
            // display device is wrong type, report error
            this.device = null;
            Logger.log(ERROR_CODE_BASE + 601,
                       "(CGI_FibreDisplay) REFERENCE INVALID: " + device.describe());
        }

        // Set default state of member variables that control whether system table data is displayed
        displayState = TriState.notSet;
        showSystemSection = true;
    }


    //////////////////////////////////////////////////////////////////////////
    /** Write a table cell with the supplied status value in the appropriate color.
     * The color is based on the current value of statusLevel.
     */
    protected void writeStatusCell(String cellValue) {

        // Write the html cell header with the appropriate color coding
        // based on the value of statusLevel
        switch (statusLevel) {
        case 1:
            write("<td class=statusGood>");
            break;
        case 2:
            write("<td class=statusWarn>");
            break;
        case 3:
            write("<td class=statusError>");
            break;
        default:
            write("<td>");  // status not set, just do ordinary cell
        }

        write(formatValue(cellValue) + "</td>" + "\n");
    }


    //////////////////////////////////////////////////////////////////////////
    /** Write the main table entries associated with this type of device to the supplied stream,
     *  must be implemented by each derived class
     */
    protected abstract void writeDetails();


    //////////////////////////////////////////////////////////////////////////
    /** Write a table representing the Device information to the supplied stream */
    protected void writeDeviceTable() {
        String[] columns = {"Name",     "Location", "Site ID.",
                            "IP Address", "Local Interface", "Security ID.", "Status"};
        String[] timeColumns = {"Created", "Modified",
                                "Last Reported Failure", "Last Communication"};

        // get the (first) host information
        HostIpEntry hostEntry = device.getPort(1);

        // write the table header and first row of device identification
        writeCaptionedTable("Device", columns);
        write("<tr><td>"
           + formatValue(device.getField(0)) + "</td><td>"
           + formatValue(device.getField(1)) + "</td><td>"
           + formatValue(device.getField(3)) + "</td><td>"
           + formatValue(hostEntry.getIpAddress()) + "</td><td>"
           + formatValue(hostEntry.getInterfaceName()) + "</td><td>"
           + formatValue(device.getField(16)) + "</td>" );

        // write the status value with the appropriate coloring and label
        switch (device.getStatusFlags() & 0xf) {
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
            write("<td>");           // status not set, just do ordinary cell
        }
        write(formatValue(device.getField(4)) + "</td>" + "</tr>");

        // finish with terminating end of table tag and a paragraph break
        write("</table></p>\n");


        ////// Write next table with time values ////////
        writeCaptionedTable("Timestamps", timeColumns);

        // write the values
        write("<tr><td>"
           + DfUtils.formatDate(device.getDate2(9),
                                DfUtils.SLASH_DATE_TIME) + "</td><td>"
           + DfUtils.formatDate(device.getDate2(10),
                                DfUtils.SLASH_DATE_TIME) + "</td><td>"
           + DfUtils.formatDate(device.getDate2(11),
                                DfUtils.SLASH_DATE_TIME) + "</td>");

        // format the significance of the last communicated value
        if ((device.getStatusFlags() & 0xf) == 3) {
            write("<td class=notMonitored>");
        } else {
            write("<td>");                            // cell nominal
        }

        // print the actual last communicated value
        write(DfUtils.formatDate(device.getDate2(7),
                                 DfUtils.SLASH_DATE_TIME) + "</td>" + "</tr>");
        write("</table></p>\n");


        ///
        /// Write the optional Trigger table entry if value exists
        ///
        String text = device.getField(5);
        if ((text != null) && (text.length() > 0)) {
            write("<p><table border>");      // start new table entry
            write("<tr><th>Last Report Trigger: </th>");
            write("<td>" + formatValue(text) + "</td>" + "</tr>");
            write("</table></p>\n");
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    /** Return the page title.
     * @return HTML header title, as per super class requirements
     */
    @Override
    protected String getTitle() {
        return title;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Write the HTML Response page to the supplied stream. */
    @Override
    void writeBody() {
        // Reset the current status severity level to default value of zero
        statusLevel = 0;

        // Retrieve the underlying SystemData object
        this.entries = (device == null) ? null : device.getSystemData();

        // Start with standard header boilerplate
        writeHeader(title);

        // Check for invalid reference
        if (device == null) {
            write("<p> <strong>LOGIC ERROR!</strong>\n");
            write("<br>Supplied reference was invalid.</p>\n");
        } else {
            // Write device table information
            writeDeviceTable();

            // Determine if system table should be displayed:
            // use the override if set, otherwise the configured feature set
            switch (displayState) {
            case notSet:        // override flag is not set, use configured value
                String configValue = ConfigManager.getStringOrDefault("featureSet", "");
                displayState = configValue.indexOf("dismetrics") >= 0 ? TriState.setTrue : TriState.setFalse;
                if (displayState == TriState.setFalse) {
                    break;
                }
                // fall through to display system table
            case setTrue:
                write(device.currentStatus.renderHtml());  // System table override is true, show the System table
                break;
            case setFalse:
                break;           // override flag is off, don't show system table
            }

            // don't write other information if system has never been polled
            if (device.getDate2(8).getTime() != 0) {
                // display the system stats if flag is set
                if (showSystemSection) {
                    writeSystemTable();
                }
                writeDetails();
                writeEmailTestForm(reference);
            }
        }
        write("<hr>\n");
        write("</body></html>");
    }

    //////////////////////////////////////////////////////////////////////////
    /** write the entries of the specified snmp list out to the supplied Output stream.
     * @param title the label for this table
     * @param valueNumbers an array of the value field indices that will be rendered into the table
     * @param objectType the snmp object type that specifies which list of entries will
     *                   be output
     * @param showEmpty if set true then every entry is written, otherwise entries
     *                   whose values are all empty are skipped
     */
    protected void writeEntryTable(String title, int[] valueNumbers,
                                   int objectType, boolean showEmpty) {
        // get the next entry (array of entries) to process
        Integer[] slots = entries.getSubObjectKeys(objectType, true);

        // check if no entries exist for this point, write error/warning explanation
        if (slots.length < 1) {
            write("<p><strong>No " + title + " Entries.</strong></p>\n");
            return;   // no use to continue writing this table
        }

        boolean allUnits = true;

        // Write the description members of the column headings
        FibreSubObject temp = entries.getSubObject(objectType, slots[0]);
        String[] fieldNames = new String[valueNumbers.length];
        for (int j = 0; j < valueNumbers.length; j++) {
            fieldNames[j] = temp.getFieldWrapper(valueNumbers[j]).name;
        }

        writeCaptionedTable(title, fieldNames);

        // Write the table entries row by row, for each slot specified by item
        for (int row = 0; row < slots.length; row++) {
            FibreSubObject item = entries.getSubObject(objectType, slots[row]);
            if (item == null) {
                break;   // entry list is sparse, no entry at this item, stop here
            }

            // check if any column has a value, if so process
            allUnits = showEmpty;
            for (int c = 0; (c < valueNumbers.length) && !allUnits; c++) {
                char[] units = item.getFieldWrapper(valueNumbers[c]).units.trim().toCharArray();
                if (units.length > 0) {
                    allUnits = true;
                }
            }

            if (allUnits) {
                write("<tr>");
                // write all the fields for this row's entry
                for (int c = 0; c < valueNumbers.length; c++) {
                    FieldDescriptor tmpField = item.getFieldWrapper(valueNumbers[c]);
                    statusLevel = tmpField.size;
                    writeStatusCell(tmpField.units);
                }
                write("</tr>");
            }
        }

        // Write the trailing </table> tag and start new paragraph
        write("</table></p>\n");
    }


    //////////////////////////////////////////////////////////////////////////
    /** Write a table with the system data fields on the supplied stream.
     *
     */
    protected void writeSystemTable() {
        write("<p><table border><caption><strong>System</strong></caption>");
        write("<tr><th>Field Name</th><th>Value</th></tr>");
        for (int j = 0; j < entries.getFieldSize(-5); j++) {
            FieldDescriptor currField = entries.getField(j);
            if (currField != null) {
                write("<tr><th>" + escapeHtml(currField.name) + "</th>");
                statusLevel = currField.size;

                // the up time field is shown with its special description
                if (currField.name.equals("Up Time")) {
                    writeStatusCell(entries.describeField(j));
                } else {
                    writeStatusCell(currField.units);
                }
                write("</tr>");
            }
        }
        write("</table></p>\n");
    }

    //////////////////////////////////////////////////////////////////////////
    /** Encode the supplied plain text for inclusion in HTML content.
     * @param text the plain text to encode
     * @return the text with HTML special characters replaced by entities
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<':  out.append("&lt;");   break;
            case '>':  out.append("&gt;");   break;
            case '&':  out.append("&amp;");  break;
            case '"':  out.append("&quot;"); break;
            case '\'': out.append("&#39;");  break;
            default:   out.append(c);
            }
        }
        return out.toString();
    }

} /* end class FibreDevicePage */
