package hds.hitrack.dfmon;

import java.text.ParseException;
import java.util.Date;

/**
 * Represents A <code>DataStore</code> event entry.
 */
final class DsHcdaEvent {
  static final int COL_DATE              = 0;
  static final int COL_REPORT_ON         = 1;
  static final int COL_PRODUCT_TYPE      = 2;
  static final int COL_CLUSTER_NODE_ID   = 3;
  static final int COL_SEVERITY          = 4;
  static final int COL_SOURCE            = 5;
  static final int COL_UNIT              = 6;
  static final int COL_SUB_UNIT          = 7;
  static final int COL_TYPE              = 8;
  static final int COL_DESC              = 9;
  static final int COL_SERIAL_NUMBER     = 10;
  static final int COL_MONITOR_DATE      = 11;
  static final int COL_NEW_REPORT        = 12;
  static final int COL_SOURCE_DETAIL     = 13;
  /**
   * COL_SOURCE_DETAIL and COL_DETAIL_ALT share 13, a computed column with a title in COLUMN_TITLES
   * but no entry in TAG_NAMES. Column 13 must never reach readSubElement or toXml.
   */
  static final int COL_DETAIL_ALT        = 13;

  static final String SOURCE_NAMES[] = { "Unknown", "Self", "Peer" };
  static final String SEVERITY_NAMES[] = { "Unknown", "Error", "Warning", "Info" };
  static final String YES_NO_NAMES[] = { "No", "Yes" };
  static final String PRODUCT_TYPE_NAMES[] = { "Unknown", "HCDA" };
  static final String TAG_NAMES[] = { "Date", "ReportOn", "ProductType", "ClusterNodeId",
                                      "Severity", "Source", "Unit", "SubUnit", "Type", "Desc",
                                      "SerialNumber", "MonitorDate", "NewReport" };
  static final String COLUMN_TITLES[] = {
    "Date", "Report On", "Product Type", "Cluster NodeId", "Severity", "Source", "Unit",
    "SubUnit", "Type", "Description", "Serial", "Monitor Date", "New Report", "Source [Detail]"
  };
  /**
   * Parallel to SEVERITY_NAMES. Unknown and Info share order 4.
   */
  static final int SEVERITY_ORDER[] = { 4, 3, 2, 4 };
  /**
   * Tag order used by toXml. It covers columns 0 to 12 only.
   */
  static final int EVENT_ROWS[] = {
      COL_DATE, COL_REPORT_ON, COL_PRODUCT_TYPE, COL_CLUSTER_NODE_ID, COL_SEVERITY, COL_SOURCE,
      COL_UNIT, COL_SUB_UNIT, COL_TYPE, COL_DESC, COL_SERIAL_NUMBER, COL_MONITOR_DATE, COL_NEW_REPORT
  };
  static final int SUMMARY_ROWS[] = {
      COL_DATE, COL_REPORT_ON, COL_CLUSTER_NODE_ID, COL_SEVERITY, COL_SOURCE, COL_TYPE,
      COL_UNIT, COL_SUB_UNIT, COL_DESC, COL_SERIAL_NUMBER, COL_MONITOR_DATE, COL_NEW_REPORT
  };
  static final int DETAIL_ROWS[] = {
      COL_DATE, COL_REPORT_ON, COL_CLUSTER_NODE_ID, COL_SEVERITY, COL_SOURCE_DETAIL,
      COL_DESC, COL_SERIAL_NUMBER, COL_MONITOR_DATE
  };

  private String date;
  private String source;
  private String unit;
  private String subUnit;
  private String type;
  private String description;
  private String serialNumber;
  private String monitorDate;
  private int clusterNodeId;
  private ChoiceField severity = new ChoiceField("Severity",SEVERITY_NAMES,SEVERITY_ORDER);
  private ChoiceField reportOn = new ChoiceField("Report On",SOURCE_NAMES);
  private ChoiceField newReport = new ChoiceField("New Report",YES_NO_NAMES);
  private ChoiceField productType = new ChoiceField("Product Type",PRODUCT_TYPE_NAMES);

  /**
   * This extracts all the required fields out of the XML attribute
   * representing an event entry.
   */
  DsHcdaEvent(final XmlNode attr) {
    // Every string field ends up as "" rather than null when its element is missing, because
    // readSubElement returns "". Mandatory elements are also logged when absent.
    date               = readSubElement(attr, COL_DATE, true);
    reportOn.setValue(readSubElement(attr, COL_REPORT_ON, true));
    productType.setValue(readSubElement(attr, COL_PRODUCT_TYPE, false));
    clusterNodeId      = parseIntField(attr, COL_CLUSTER_NODE_ID, true);
    severity.setValue(readSubElement(attr, COL_SEVERITY, true));
    source             = readSubElement(attr, COL_SOURCE, true);
    description        = readSubElement(attr, COL_DESC, true);
    serialNumber       = readSubElement(attr, COL_SERIAL_NUMBER, true);
    unit               = readSubElement(attr, COL_UNIT, false);
    subUnit            = readSubElement(attr, COL_SUB_UNIT, false);
    type               = readSubElement(attr, COL_TYPE, false);
    monitorDate        = readSubElement(attr, COL_MONITOR_DATE, false);
    // The default uses the same SLASH_DATE_TIME format that parseMonitorDate reads back.
    if ( monitorDate == null || monitorDate.length() < 1 )
      monitorDate = Formatter.formatDate(new Date(), Formatter.SLASH_DATE_TIME);
    newReport.setValue(readSubElement(attr, COL_NEW_REPORT, false));
  } // DsHcdaEvent ctor

  /**
   * Adds this event to the argument <code>StringBuilder</code>
   * if it is an INFORMATIONAL event so does not waste valuable
   * cycles obtaining text for things we don't show.
   * @param infoEvents The buffer to append to, when it is time for the event
   * to be in play.
   * @return One, if an informational event has been posted to the argument
   * <code>StringBuilder</code>.
   */
  int appendIfInfo(final StringBuilder infoEvents) {
    // Only kind 3 is appended. A ", " separator precedes it whenever the buffer is already
    // non-empty, including text that was there on entry.
    if ( this.severity.getKind() != 3 ) return 0;  // Not interesting...
    if ( infoEvents.length() > 0 )
      infoEvents.append(", ");
    infoEvents.append(describe());
    return 1;
  } // DsHcdaEvent.appendIfInfo

  /**
   * Obtains an informational string for the indicated column.
   * This allows one event object to be represented as a table row.
   * @param column Column to obtain.
   * @return Text for the indicated column of this Event.
   */
  String getColumn(final int column) {
    switch( column ) {
      case COL_DATE:
        return date;

      case COL_REPORT_ON:
        return reportOn.toString();

      case COL_PRODUCT_TYPE:
        return productType.toString();

      case COL_CLUSTER_NODE_ID:
        return Integer.toString(clusterNodeId);

      case COL_SEVERITY:
        return severity.toString();

      case COL_SOURCE:
        return source;

      case COL_UNIT:
        return unit;

      case COL_SUB_UNIT:
        return subUnit;

      case COL_TYPE:
        return type;

      case COL_DESC:
        return description;

      case COL_SERIAL_NUMBER:
        return serialNumber;

      case COL_MONITOR_DATE:
        return monitorDate;

      case COL_NEW_REPORT:
        return newReport.toString();

      // Source followed by type, unit and sub-unit in brackets, e.g. "S [T-2/1]". When unit and
      // sub-unit are both empty, only the source is returned.
      case COL_DETAIL_ALT:
        final StringBuilder srcDetail = new StringBuilder();
        srcDetail.append(this.source);
        if ( this.unit.length() > 0 || this.subUnit.length() > 0 ) {
          srcDetail.append(" [");
          srcDetail.append(this.type);
          if ( this.unit.length() > 0 ) {
            srcDetail.append('-');
            srcDetail.append(this.unit);
          }
          if ( this.subUnit.length() > 0 ) {
            srcDetail.append('/');
            srcDetail.append(this.subUnit);
          }
          srcDetail.append(']');
        }
        return srcDetail.toString();

      default:
        return "Invalid Row [" + column + ']';
    } // Switch on Column Number
  } // DsHcdaEvent.getColumn

  /**
   * The four choice columns return their ChoiceField. Every other column becomes a text cell built
   * from getColumn.
   */
  FieldEntry getColumnCell(final int column) {
    switch(column) {
      case COL_REPORT_ON:
        return new FieldEntry(reportOn);

      case COL_PRODUCT_TYPE:
        return new FieldEntry(productType);

      case COL_SEVERITY:
        return new FieldEntry(severity);

      case COL_NEW_REPORT:
        return new FieldEntry(newReport);

      default:
        final FieldEntry cell = new FieldEntry(getColumn(column));
        cell.units = cell.name;
        return cell;
    } // Switch on Supported Column Types...
  } // DsHcdaEvent.getColumnCell

  /**
   * Avoid ever calling this in performance sensitive code!.
   * @return A text description of this event.
   */
  private String describe() {
    final StringBuilder builder = new StringBuilder();
    builder.append("Event ");
    builder.append(source);
    // Produces e.g. "Event S-T [4|2|1] text". The dash is left out when type is empty.
    if ( type.length() > 0 ) {
      builder.append('-');
      builder.append(type);
    }
    builder.append(" [");
    builder.append(clusterNodeId);
    builder.append('|');
    builder.append(unit);
    builder.append('|');
    builder.append(subUnit);
    builder.append("] ");
    builder.append(description);
    return builder.toString();
  } // DsHcdaEvent.describe


  /**
   * @param subElement Index of the element to obtain an integer from.
   * @param mandatory Set to true if the item MUST exist.
   * @return Integer value of the indicated element, or zero if it is
   * missing or can not be parsed.
   */
  private int parseIntField(final XmlNode tag, final int subElement, final boolean mandatory) {
    String elementName = readSubElement(tag, subElement, mandatory);
    // A missing optional element yields 0 silently. A missing mandatory element is logged by
    // readSubElement and then again below as an invalid format, and it still yields 0.
    if ( elementName.length() < 1 && !mandatory ) return 0;
    try {
      return Integer.parseInt(elementName);
    } catch( final NumberFormatException e ) {
      Log.log(90602, "(DsHcdaEvent) Invalid Format for tag <"
              + TAG_NAMES[subElement] + "> = '" + elementName + "'");
    }
    return 0;
  } // DsHcdaEvent.parseIntField

  Date parseMonitorDate() {
    try {
      return Formatter.SLASH_DATE_TIME.parse(this.monitorDate);
    } catch( final ParseException e ) {
      Log.log(90604, "(DsHcdaEvent) Bad monitorDate: " + this.monitorDate);
      // An unparsable date falls back to the epoch.
      return new Date(0);
    }
  }

  /**
   * @param subElement Index of the element to obtain text from.
   * @param mandatory Set to true if the item MUST exist.
   * @return String Value of the indicated element, which may be "",
   * if needed, and MUST NOT be null to avoid endless NPE processing!
   */
  private String readSubElement(final XmlNode tag, final int subElement, final boolean mandatory) {
    // subElement must index TAG_NAMES, so it must be 0 to 12.
    final XmlNode subElementTag = tag.getChild(TAG_NAMES[subElement]);
    if ( subElementTag == null ) {  // Bad news...
      if ( mandatory )
        Log.log(90501, "(DsHcdaEvent): No Mandatory SubElement: " + TAG_NAMES[subElement]);
      return ""; // Never return null, as we often render this text...
    }
    return subElementTag.text;
  } // DsHcdaEvent.readSubElement

  void markNewReport() {
    // "Yes" is YES_NO_NAMES[1].
    this.newReport.setValue("Yes");
  }

  String toXml() {
    final StringBuilder row = new StringBuilder();
    row.append("<Event>\r\n");
    for( int cellId = 0; cellId < EVENT_ROWS.length; cellId++ ) {
      final int index = EVENT_ROWS[cellId];
      row.append("<" + TAG_NAMES[index] + '>');
      row.append(DfUtils.escapeXml(getColumn(index)));
      row.append("</" + TAG_NAMES[index] + '>');
      row.append("\r\n");
    }
    row.append("</Event>\r\n");
    return row.toString();
  }
} // class DsHcdaEvent
