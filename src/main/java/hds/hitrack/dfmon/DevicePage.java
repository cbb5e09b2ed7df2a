/*
 * Renders an HTML status page for one device into the shared buffer. writeBody drives the page: it
 * writes the header with the title, then the device details table, a timestamps table, an IP
 * address table and any notes, and finally closes the body and html tags. The low four bits of the
 * device's status flags choose the CSS class of the status and last-communication cells. A null
 * device gives a short error paragraph in place of the tables.
 */
package hds.hitrack.dfmon;

final class DevicePage extends HtmlPage
{
  private static final int STALE_LIMIT_MS = 1000 * 90;  // 90 seconds;

  private Device device;
  private int statusCode;
  private long timestamp;
  /**
   * Used both as the heading written by writeBody and as the value getTitle returns.
   */
  private String title = "Device Not Monitored";
  private String notes = "";

  DevicePage (StringBuffer buffer, Device device)
  {
    super (buffer);
    this.device = device;
    if (this.device == null) return;
  }

  protected void writeCell (String value)
  {
    // 1, 2 and 3 select the good, warning and error classes; any other value gives a plain cell.
    switch (statusCode)
    {
    case 1:
      write ("<td class=statusGood>"); break;
    case 2:
      write ("<td class=statusWarn>");  break;
    case 3:
      write ("<td class=statusError>"); break;
    default:
      write ("<td>"); break;
    }
    write (formatValue (value) + CELL_END + "\n");
  }

  protected void writeDeviceDetails()
  {
    String[] fields =
    {
      "Name", "Location", "Site ID.", "Status"
    };
    String[] times =
    {
      "Created", "Modified", "Last Reported Failure", "Last Communication"
    };

    writeCaptionedTable ("Device", fields);
    write (ROW_START);
    write (CELL_START + formatValue (device.getField (0)) + CELL_END);
    write (CELL_START + formatValue (device.getField (1)) + CELL_END);
    write (CELL_START + formatValue (device.getField (3)) + CELL_END);

    // Only the low four bits count, so flags 0x13 fall under case 0x0003 and get the notMonitored
    // class.
    switch (device.getStatusFlags() & 0xf)
    {//      Restrict the possible flag values;
      case 0x0001: write ("<td class=goodStatus>"); break; // Device Up;
      case 0x0002: write ("<td class=badTime>"); break;
      case 0x0003: write ("<td class=notMonitored>"); break; // Device is Not Monitored;
      case 0x0004: write ("<td class=badStatus>"); break;  //  Device has Error Status;
      case 0x0005: write ("<td class=badTime>"); break;
      default: write ("<td>"); break;
    }
    write (formatValue (device.getField (4)) + ROW_END);
    write (TABLE_END);

    writeCaptionedTable ("Timestamps", times);
    write (ROW_START);
    write (CELL_START + DfUtils.formatDate (device.getDate2 (9), DfUtils.SLASH_DATE_TIME) + CELL_END);
    write (CELL_START + DfUtils.formatDate (device.getDate2 (10), DfUtils.SLASH_DATE_TIME) + CELL_END);
    write (CELL_START + DfUtils.formatDate (device.getDate2 (11), DfUtils.SLASH_DATE_TIME) + CELL_END);
    // Applies the same low-four-bit test as the status cell, so a not-monitored device also has
    // its last-communication time marked.
    if ((device.getStatusFlags() & 0xf) == 0x0003)
      write ("<td class=notMonitored>");
    else
      write ("<td>");
    write (DfUtils.formatDate (device.getDate2 (7), DfUtils.SLASH_DATE_TIME) + CELL_END + ROW_END);
    write (TABLE_END);
  }

  private void writeIpAddresses() { int seq;
    HostIpEntry ipInfo;
    char id = 'A';
    write ("<p><table border><caption><strong>Device IP Addresses</strong></caption>");
    write ("<tr><td></td><th>IP Address</th><th>Local Interface</th><th>Last Communication Attempt</th></tr>");
    // Only ports 1 and 2 are queried. The letter advances only for ports that exist, so if port 1
    // is null, port 2 is labelled A.
    for (seq=1; seq <= 2; seq++)
    {
      ipInfo = device.getPort (seq);
      if (ipInfo != null) {
        write ("<tr><td><strong>" + id + "</strong>" + CELL_END);
        write ("<td>" + ipInfo.getIpAddress() + CELL_END);
        write ("<td>" + ipInfo.getHostAddress2() + CELL_END);
        write ("<td>" + DfUtils.formatDate (ipInfo.getLastUpdate(), DfUtils.SLASH_DATE_TIME) + CELL_END);
        write (ROW_END);
        id++;
      }
    }
    write (TABLE_END);
  }

  @Override
  protected String getTitle() { return title; }

  @Override
  void writeBody()
  {
    // Reset on each render, so writeCell starts from the plain-cell case.
    statusCode = 0;
    writeHeader (title);
    if (device == null)
    {
      write ("<p> <strong>LOGIC ERROR!</strong>\n");
      write ("<br>Supplied reference was invalid.</p>\n");
    }
    else
    {
      writeDeviceDetails();
      writeIpAddresses();
      // Notes are written as given, without formatValue, so they must already be HTML. setNotes
      // has to be called before writeBody for them to appear.
      write (notes);
    }
    write ("<hr>\n");
    write ("</body></html>");
  }

  void setNotes (String notes) { this.notes = notes; }
}
