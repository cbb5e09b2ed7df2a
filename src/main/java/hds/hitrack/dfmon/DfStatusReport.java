/*
 * Builds an HTML status page for one device enclosure, sending all markup through the inherited
 * write method. writeBody drives it: if date slot 8 of the device is zero it writes only the page
 * footer; otherwise it sets the enclosure owner and writes the sections in a fixed order, grouped
 * into side-by-side outer tables. Sections either set the shared tableId and table fields from an
 * enclosure unit range and call addTable, or walk per-unit flags and map status codes to icons.
 * The device-type byte at index 3 of the enclosure data selects the model name, the extra mode
 * row, the host port section, the SA subsystem table and the legend. handleCommand and timestamps
 * share the device's majorPollDone flag, which decides whether the major-poll button is shown.
 */
package hds.hitrack.dfmon;

final class DfStatusReport extends DeviceDetailPage
{
    DfStatusReport( HtmlService request)
    {
        super( request);
    }

    DfStatusReport( StringBuffer buffer, Device device)
    {
        super( buffer, device);
    }

    /**
     * Builds the battery table from unit range 2; addTable gets no range argument, so tableId and
     * table must be set first, as here.
     */
    private void acStatus()
    {
        String [] rowHeads = {null,
                                            "Interface", "Charging", "Voltage"};
        String [] colHeads = {null,
                                            "Ext. Battery #0",
                                            "Ext. Battery #1",
                                            "Battery #0",
                                            "Battery #1",
                                            "Battery #2",
                                            "Battery #3"};

        tableId = 2;

        table = enclosure.getUnitRange( tableId);

        addTable( "Battery Status", colHeads, rowHeads);
    }

    @Override
    protected void bkStatus()
    {
        String [] rowHeads = {null, "Status"};
        String [] colHeads = {null, "BK 0", "BK 1"};

        tableId = 11;

        table = enclosure.getUnitRange( tableId);
        addTable( "BK", colHeads, rowHeads);
    }

    /**
     * Writes no visible content, only an HTML comment naming the model from data byte 3; a code
     * outside 0 to 8 is written as "Unknown (0x..)" with two hex digits.
     */
    private void batteryStatus()
    {
        write( "\n\r<!-- DeviceType = ");

        switch( enclosure.getData()[ 3])
        {
        case 0: write( "DF800M");    break;
        case 1: write( "DF800H");    break;
        case 2: write( "DF800S");    break;
        case 3: write( "DF800ESX");  break;
        case 4: write( "DF800SA");   break;
        case 5: write( "DF800ES");   break;
        case 6: write( "DF800EM");   break;
        case 7: write( "DF800EH");   break;
        case 8: write( "DF810SA");   break;

        default:
            write( "Unknown (0x" + DfUtils.toHex( enclosure.getData()[ 3], 2) + ')');
        }

        write( "  -->\n\r");
    }

    /**
     * Draws the drive grid: one or two rows per unit, 15 drive cells per row, then the Power, Fan
     * and Enclosure cells for that unit. images holds the table ids 4, 5 and 8 in the same order
     * as col0Heads, so images[k] is the table read for heading k.
     */
    private void batteryStatusByUnit()
    {
        final int numCols = 15;
        final int [] images = {4, 5, 8};

        byte [] data;

        // A missing page 48 leaves data null; it is still passed to getFlags for every drive cell.
        DiskBuffer data48 = enclosure.fetchPage( 48);

        data = ( data48 == null ? null : data48.getData());

        IntPair driveStatus = enclosure.getUnitRange( 7);
        IntPair sectionsStatus = enclosure.getUnitRange( 4);
        IntPair fanSetStatus = enclosure.getUnitRange( 5);
        IntPair modeStatus = enclosure.getUnitRange( 8);

        // More than 15 drives per unit means a second row of drives (numbers 15 to 29) under each
        // unit; drive2x2 then also gives fans 2 and 3 their own cells in that second row.
        final boolean extra = (driveStatus.second > 15);
        final boolean drive2x2 = (extra && fanSetStatus.second > 2);

        // drive3x2 is only possible without extra; the fan group then gets four columns in one row
        // instead of two.
        boolean drive3x2 = (!extra && fanSetStatus.second > 2);

        if ( drive3x2)
            // Keep the two-fan layout unless fan 3 or fan 4 of unit 1 carries flag 0x20.
            if ( (enclosure.getFlagsNoData( 5, 1, 3) & 0x20) == 0 &&
                 (enclosure.getFlagsNoData( 5, 1, 4) & 0x20) == 0)
                drive3x2 = false;

        // Determine the length of the left-hand column.
        int nRows = 0;

        // nRows is the largest unit count among the four ranges, never below zero.
        if ( driveStatus.first > nRows)
            {
                nRows = driveStatus.first;
            }
        if ( sectionsStatus.first > nRows)
            {
                nRows = sectionsStatus.first;
            }
        if ( fanSetStatus.first > nRows)
            {
                nRows = fanSetStatus.first;
            }
        if ( modeStatus.first > nRows)
            {
                nRows = modeStatus.first;
            }

        write( "<p><table border><caption><strong>Frame Unit Status</strong></caption>\r\n");

        String [] col0Heads = {
                                  "Power",
                                  "Fan",
                                  "Enclosure"
                              };

        // The corner cell spans every header row: three when a third header row is added for the
        // second shelf of drives, else two.
        write( "<tr><td rowspan=" + (extra ? 3 : 2) + " colspan=1></td>");
        write( "<th colspan=" + numCols + ">HDU</th>");

        for ( int i = 0; i < col0Heads.length; i++)
            {
                if ( col0Heads[ i].equals( "Fan") && drive3x2)
                    write( "<th colspan=4>");
                else
                    write( "<th colspan=2>");

                write( col0Heads[ i] + "</th>");
            }
        write( "</tr>\r\n");

        write( "<tr>");

        for ( int j = 0; j < numCols; j++)
            {
                write( "<th>" + j + "</th>");
            }

        // Numbers the sub-columns of each group from 0. When extra is set, these cells span two
        // rows because the third header row only carries drive numbers, except fan cells under
        // drive2x2, which get numbers 2 and 3 in that row instead.
        for ( int i = 0; i < col0Heads.length; i++)
            for ( int j = 0; j < (col0Heads[ i].equals( "Fan") && drive3x2 ? 4 : 2); j++)
                {
                    if ( (col0Heads[ i].equals( "Fan") && drive2x2) || extra == false)
                        {
                            write( "<th>");
                        }
                    else
                        {
                            write( "<th rowspan=2>");
                        }
                    write( j + "</th>");
                }
        write( "</tr>\r\n");

        // Raise the second shelf.
        if ( extra)
            {
                write( "<tr>");
                for ( int j = 0; j < numCols; j++)
                    {
                        write( "<th>" + (j + numCols) + "</th>");
                    }

                if ( drive2x2)
                    {
                        write( "<th>2</th>");
                        write( "<th>3</th>");
                    }
                write( "</tr>\r\n");
            }

        // Models 1 and 7 get one extra grid row, the Ctl-Unit row; every other code, including 4
        // and 8, gets none.
        int modeRow = 0;

        switch( enclosure.getData()[ 3])
            {
            case 1:   // DF800H
            case 7:   // DF800EH
                modeRow = 1;
                break;

            case 4:   // DF800SA
            case 8:   // DF810SA
            default:
            }

        // Rows run from the highest unit down. For example, nRows 3 with modeRow 1 gives iRow 4,
        // 3, 2, 1 and iAI 3, 2, 1, 0, labelled Unit 2, Unit 1, Unit 0, Ctl-Unit; with modeRow 0
        // iAI never reaches 0, so no Ctl-Unit row is written.
        for ( int iRow = nRows + modeRow; iRow > 0; --iRow)
            {
                // Drive numbers continue across both rows of a unit.
                int drive = 1;

                for ( int rowIndex = 0;
                     rowIndex < (extra ? 2 : 1);
                     rowIndex++) // Two rows when extra is true.
                    {
                        // iAI is the drive unit index; iRow itself is still used below for the
                        // Power, Fan and Enclosure lookups.
                        int iAI = iRow - modeRow;

                        // Update the first column header as we go.
                        if ( rowIndex == 0)
                            {
                                String colHead = "Ctl-Unit";

                                if ( iAI > 0)
                                    colHead = "Unit " + (iAI - 1);

                                // With extra the label cell spans both rows of the unit, so the
                                // second row starts straight with drive cells.
                                write( "<tr>"
                                       + ( extra ? "<td rowSpan=2>" : "<th>")
                                       + colHead + "</th>");
                            }

                        for ( int j = 0; j < numCols; j++)
                            {
                                int iStatus;

                                // The Ctl-Unit row has no drive data; 545 matches no case in the
                                // switch below, so its cells stay blank.
                                if ( iAI > 0)
                                    iStatus = enclosure.getFlags( 7,
                                                                  iAI, drive, data);
                                else
                                    iStatus = 545;

                                // Any status not listed below leaves the cell as a bare line
                                // break.
                                String t = "<br>";

                                // These icons are the ones the SA legend describes; 609 and 610
                                // share one icon.
                                switch ( iStatus)
                                    {
                                    case 18:
                                        t = new String( "<IMG SRC=\"disk_red.gif\">");
                                        break;

                                    case 2049:
                                        t = "<IMG SRC=\"disk_replaced.gif\">";
                                        break;

                                    case 2050:
                                        t = "<IMG SRC=\"disk_sared.gif\">";
                                        break;

                                    case 1121:
                                        t = new String( "<IMG SRC=\"disk_yellow_frame.gif\">");
                                        break;

                                    case 97:
                                        t = new String( "<IMG SRC=\"disk_green.gif\">");
                                        break;

                                    case 33:
                                        t = new String( "<IMG SRC=\"disk_green_frame.gif\">");
                                        break;

                                    case 609:
                                    case 610:
                                        t = new String( "<IMG SRC=\"disk_red_frame.gif\">");
                                        break;
                                    }

                                write( "<td>" + t + "</td>");
                                // drive is not reset between the two rows of a unit, so the second
                                // row reads drives 16 to 30.
                                drive++; // Move to the next drive.
                            } // for()

                        int rowSpan;

                        // On the second row without drive2x2, k starts past the last group, so no
                        // side cells are written; the first row's cells already span two rows.
                        // With drive2x2 the loop runs, but only fans pass the start check below.
                        if ( rowIndex > 0 && !drive2x2)
                            rowSpan = col0Heads.length;
                        else
                            rowSpan = 0;

                        for ( int k = rowSpan;
                             k < col0Heads.length;
                             k++)
                            {
                                // Allow Fans to have four units if drive3x2.
                                boolean bFans = (images[ k] == 5);
                                // Fan items run 1 to 4 under drive3x2, otherwise every group reads
                                // items 1 and 2.
                                int jLim = (bFans && drive3x2 ? 5 : 3);

                                // On the second row non-fan groups start at jLim and are skipped;
                                // fans start at 1 again.
                                for ( int j = (rowIndex > 0 && !bFans) ? jLim : 1;
                                     j < jLim;
                                     j++)
                                    {
                                        // The item index moves on by two on the second row, so
                                        // fans there read items 3 and 4, matching header numbers 2
                                        // and 3.
                                        int iStatus = enclosure.getFlagsNoData( images[ k], iRow, j + 2 * rowIndex);
                                        boolean bCombineRows = extra;

                                        // Fans get a cell in each row if drive2x2.
                                        if ( drive2x2 && bFans)
                                            bCombineRows = false;

                                        if ( bCombineRows)
                                            write( "<td rowSpan=2>");
                                        else
                                            write( "<td>");

                                        String t = "<br>";

                                        // 33 shows a tick, 0x22 or 0x222 a cross, any other value
                                        // a blank cell.
                                        switch ( iStatus)
                                            {
                                            case 33:
                                                t = new String( "<img src=\"tick.gif\">");
                                                break;

                                            case 0x22:
                                            case 0x222: // 0x200|0x22 Missing
                                                t = new String( "<img src=\"cross.gif\">");
                                                break;
                                            }

                                        write( t + "</td>");
                                    } // for()
                            } // for()

                        write( "</tr>\r\n");
                    } // for()
            }

        write( "</table></p>\n\r\n");
    }

    @Override
    protected void legend()
    {
        switch( enclosure.getData()[ 3])
            {
            case 4:   // DF800SA
            case 8:   // DF810SA
                {
                    final String imgMiddle = "<tr><td><IMG SRC=";
                    final String imgEnd = "border=0></td>";

                    write( "<p><table border><caption><strong>Legend</strong></caption>");

                    write( "<tr><th>Icon</th><th>Definition</th></tr>");

                    write( imgMiddle + "\"disk_green.gif\""
                           + imgEnd + "<td>" + "Drive is Normal" + "</td>"
                           + "</tr>");

                    write( imgMiddle + "\"disk_sared.gif\""
                           + imgEnd + "<td>" + "Drive is Blocked (Awaiting Replacement)" + "</td>"
                           + "</tr>");

                    write( imgMiddle + "\"disk_replaced.gif\""
                           + imgEnd + "<td>" + "Drive has been Replaced" + "</td>"
                           + "</tr>");

                    write( imgMiddle + "\"disk_green_frame.gif\""
                           + imgEnd + "<td>" + "Drive is defined in a raid group but has no LUNs or is not formatted (Standby Mode)" + "</td>"
                           + "</tr>");

                    write( imgMiddle + "\"disk_red_frame.gif\""
                           + imgEnd + "<td>" + "Drive is not installed but is defined in a raid group" + "</td>"
                           + "</tr>");

                    write( imgMiddle + "\"disk_yellow_frame.gif\""
                           + imgEnd + "<td>" + "Drive is not defined in a raid group" + "</td>"
                           + "</tr>");

                    write( imgMiddle + "\"tick.gif\""
                           + imgEnd + "<td>" + "Installed, Okay" + "</td>"
                           + "</tr>");

                    write( imgMiddle + "\"cross.gif\""
                           + imgEnd + "<td>" + "Installed, Error" + "</td>"
                           + "</tr>");

                    write( "</table></p>\n");

                    writeEmailTestForm( deviceRef);

                    break;
                }

            default:
                super.legend();
                break;
            }
    }

    /**
     * Sizes the heading array from the width of unit range 18, leaving index 0 null; for example,
     * a width of 2 gives {null, "I/F 0", "I/F 1"}. Here the controller labels go in the second
     * argument and the interface labels in the third, the reverse of acStatus and bkStatus.
     */
    private void cabinetType()
    {
        String [] rowHeads = {null, "CTL-0", "CTL-1"};

        String [] colHeads = null;

        tableId = 18;
        table = enclosure.getUnitRange( tableId);

        colHeads = new String[ table.second + 1];

        for ( int j = 0; j < table.second; j++)
            colHeads[ j + 1] = "I/F " + j;

        addTable( "Interface Board", rowHeads, colHeads);
    }

    @Override
    void writeBody()
    {
        super.prepare();

        // Only display if we have valid information.
        if ( device.getDate2( 8).getTime() == 0)
            {
                write( "<hr>\n");
                write( "</body></html>");
                return;
            }

        // The owner is set before any section below reads enclosure data.
        enclosure.setOwner( device);

        errorStatus();

        // Add the device type
        batteryStatus();
        batteryStatusByUnit();

        write( "<table><tr><td class=outTable>");
        cacheStatus();

        // don't display for SA machine
        if (enclosure.getData()[3]!=4 && enclosure.getData()[3]!=8)    // DF800SA, DF810SA
        {
            write( "</td><td class=outTable>");
            hostPortStatus();
        }
        write( "</td><td class=outTable>");
        trueCopyStatus();
        write( "</td><td class=outTable>");
        cabinetType();
        write( "</td></table></p>\n");

        write( "<table><tr><td class=outTable>");
        acStatus();
        write( "</td><td class=outTable>");
        bkStatus();
        write( "</td><td class=outTable>");
        upsStatus();
        write( "</td><td class=outTable>");
        cacheModule();
        write( "</td></table></p>\n");

        deviceInfo();

        write( "<table><tr><td class=outTable>");
        microcodeLevelsCompact();
        write( "</td><td class=outTable>");
        // The 4 is passed straight to the inherited controllerMode.
        controllerMode( 4);
        write( "</td><td class=outTable>");

        write( "</td></table></p>\n");

        legend();

        // The log transfer form is appended only when there is a request.
        if ( request != null)
            {
                write( device.getLogHtml());
            }

        write( "<hr>\n");
        write( "</body></html>");
    }

    @Override
    protected void handleCommand()
    {
        super.handleCommand();

        if ( getParam( "MajorPoll") == null)
            return;

        if ( device != null)
            {
                device.majorPollDone = true; // Force the MajorPoll button to disappear.
            }
    }

    /**
     * Reads data byte 293: the value 1 prints DC, and any other value, including 0, prints AC.
     */
    private void cacheModule()
            // Note: This method is called 'cacheModule' however it really deals with PS types.
    {
        write( "<p><table border><caption><strong>PS Type</strong></caption>\r\n");

        int iStatus = enclosure.getData()[ 293];

        final String t = (iStatus == 1 ? "DC" : "AC");

        write( "<tr><th>Supply</th></tr>");

        write( "<tr><td>" + t + "</td>" + "</tr>");

        write( "</table></p>\n");
    }

    /**
     * Writes a table only for the SA models 4 and 8; every other code writes nothing. All first
     * times second cells go into one row, so a 2 by 2 range fills the four headings. A cell shows
     * a cross when bit value 2 is set in its flags; for example, flags 3 give a cross and flags 1
     * a blank.
     */
    private void deviceInfo()
            // Note: This method is called 'deviceInfo' however it really deals with the SA SubSystem.
    {
        switch ( enclosure.getData()[ 3]) // DEVICE TYPE
            {
            case 4:   // DF800SA
            case 8:   // DF810SA
                tableId = 17;
                table = enclosure.getUnitRange( tableId);

                write( "<p><table border><caption><strong>SA SubSystem</strong></caption>\r\n");

                write( "<tr><th colSpan=2>Replacement Request</th><th colSpan=2>HDU Insertion Request</th></tr>\r\n");

                write( "<tr><th>Unit-1</th><th>Unit-0</th><th>Second Repair</th><th>First Repair</th></tr>\r\n");

                write( "<tr>");

                for ( int i = 1; i <= table.first; i++)
                    for ( int j = 1; j <= table.second; j++)
                        {
                            int iStatus = enclosure.getFlagsNoData( tableId, i, j);

                            if ( (iStatus & 2) != 0)
                                write( "<td><img src=\"cross.gif\"></td>");
                            else
                                write( "<td><br></td>");
                        }

                write( "</tr></table></p>\n\r\n");

                break;

            default:
                break;
            }
    }

    @Override
    protected void timestamps()
    {
        final String space = "";

        final boolean noMajorPoll = !device.majorPollDone;
        String majorPoll = space;

        // Add a button to force a major poll
        if ( noMajorPoll)
            {
                write( "<form method=\"post\" action=\"CGI-DF800DISPLAY\">\n");
                write( "<input type=\"hidden\" name=\"ref\" value=\"" + escapeHtml( String.valueOf( deviceRef))
                       + "\">\n");
                majorPoll = "<input type=\"submit\" name=\"MajorPoll\" value=\"Start\">\n";
            }
        else
            majorPoll = "[active]";

        write( "<p><table border><caption><strong>Timestamps</strong></caption>");
        write( "<tr><th>Created</th><th>Modified</th>"
               + "<th>Last Reported Failure</th><th>Major Poll</th></tr>");
        write( "<tr><td>" + DfUtils.formatDate( device.getDate2( 9), DfUtils.SLASH_DATE_TIME)
               + "</td><td>" + DfUtils.formatDate( device.getDate2( 10), DfUtils.SLASH_DATE_TIME)
               + "</td><td>" + DfUtils.formatDate( device.getDate2( 11), DfUtils.SLASH_DATE_TIME)
               + "</td><td>"
               + majorPoll
               + DfUtils.formatDate( device.getDate2( 18), DfUtils.SLASH_DATE_TIME)
               + "</tr>");

        write( "</table></p>\n");

        if ( noMajorPoll)
            write( "</form>\n");

        // Field 5 is shown only when it is non-null and non-empty, and it is escaped because it
        // comes from stored device data.
        String s = device.getField( 5); // last report trigger

        if ( s != null && s.length() > 0)
            {
                // Show what triggered the last report.
                write( "<p><table border>");
                write( "<tr><th>Last Report Trigger: </th>");
                write( "<td>" + escapeHtml( s) + "</td>" + "</tr>");
                write( "</table></p>\n");
            }
    }

    /**
     * Replaces the five HTML-special characters with entities; for example, a<b & "c" becomes
     * a&lt;b &amp; &quot;c&quot;. A null argument throws NullPointerException at s.length(), so
     * callers check for null first, as timestamps does.
     */
    private static String escapeHtml( String s)
    {
        StringBuilder sb = new StringBuilder( s.length());

        for ( int i = 0; i < s.length(); i++)
            {
                char c = s.charAt( i);

                switch ( c)
                    {
                    case '&':  sb.append( "&amp;");  break;
                    case '<':  sb.append( "&lt;");   break;
                    case '>':  sb.append( "&gt;");   break;
                    case '"':  sb.append( "&quot;"); break;
                    case '\'': sb.append( "&#39;");  break;
                    default:   sb.append( c);
                    }
            }

        return sb.toString();
    }

}
