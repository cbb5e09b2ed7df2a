/*
 * Flattens one Device into a row of display strings for a sortable device list, plus flags for its
 * first and second port. The constructor chooses how to fill the columns from the top hex digit of
 * the device's status flags: 0x1000 is cast to DfDevice, 0x2000 to FibreDevice and 0x3000 stays a
 * plain Device. The sort state is static and shared by every entry. setSortColumn and
 * setSortDirection write it, and compareTo2, getSortDirection and getSortColumnName read it.
 */
package hds.hitrack.dfmon;

import java.util.Date;

/** Container class for one Device. Consists of strings and ID values. */
final class DeviceEntry {

  private final static int POLL_INTERVAL_MS = 1000*5;

  /**
   * Index into columnNames, where position 0 is "dummy". compareTo2 subtracts one to reach the
   * column, so "location" (position 2) sorts on COL_LOCATION (1).
   */
  private static int sortColumn = 0;
  private static boolean sortAscending = true;
  private final static String[] columnNames = { "dummy", "name", "location", "type",
                                          "model", "serial", "s", "l", "siteid", "ip1" };
  private static String sortColumnName = null;
  public final static int FIRST = -3;
  public final static int COL_ENTRY_ID = -2; // Entry ID not index.
  public final static int COL_INDEX_VALUE = -1;
  public final static int LAST = 10;
  public final static int COL_NAME = 0;
  public final static int COL_LOCATION = 1;
  public final static int COL_TYPE = 2;
  public final static int COL_MODEL = 3;
  public final static int COL_SERIAL = 4;
  public final static int COL_S = 5;
  public final static int COL_L = 6;
  public final static int COL_SITE = 7;
  public final static int COL_IP1 = 8;
  public final static int COL_9 = 9;

  private long entryId;
  private int indexValue;
  private int typeCode; // Stored as truncated typeCode.
  private int fullTypeCode;
  /**
   * One slot per COL_* id 0..9. Slots left unset stay null and read as "" through getColumn.
   */
  private String[] columns = new String[LAST]; // Data for all columns.
  /**
   * Slot 0 is never read through hasFlag; slots 1 and 2 hold the first and second port flags.
   */
  private boolean[] flags = new boolean[3];

  DeviceEntry(Device dv) {
    flags[0] = false;
    entryId = dv.getAddress();
    Date calendar = dv.getDate2(8);
    columns[COL_NAME] = dv.getField(0);
    columns[COL_LOCATION] = dv.getField(1);
    columns[COL_TYPE] = "Generic Device";
    columns[COL_SITE] = dv.getField(3);
    columns[COL_S] = dv.getField(4);
    columns[COL_L] = DfUtils.formatDate(calendar, DfUtils.SLASH_DATE_TIME);
    fullTypeCode = dv.getStatusFlags();
    // Drops the low hex digit. For example, 0x1234 keeps 0x1230 as typeCode and switches on
    // 0x1000.
    typeCode = (fullTypeCode & 0xFFF0);

    switch (typeCode & 0xF000) {
      case 0x1000: {
        final DfDevice dfDevice = (DfDevice)dv;
        final HostIpEntry slen1 = dfDevice.getPort(1);
        columns[COL_TYPE] = "DF Storage";
        columns[COL_MODEL] = dfDevice.getTypeName2();
        columns[COL_SERIAL] = dfDevice.getField(2);
        columns[COL_IP1] = slen1.getIpAddress();
        // True when bits 4 to 7 of the port flags equal 1. For example, flags 0x1F mask to 0x10
        // (16) and give true.
        flags[1] = ((slen1.getFlags() & 0xF0) == 16);
        flags[2] = false;
        final HostIpEntry slen2 = dfDevice.getPort(2);
        // With no second port, COL_9 stays null and flag 2 stays false.
        if (slen2 == null) break;
        columns[COL_9] = slen2.getIpAddress();
        flags[2] = ((slen2.getFlags() & 0xF0) == 16);

        break;
      }
      case 0x2000: {
        final FibreDevice fibreDevice = (FibreDevice)dv;
        final HostIpEntry slen1 = fibreDevice.getPort(1);
        columns[COL_IP1] = slen1.getIpAddress();
        // COL_9 is set to "" first so that a missing second port still leaves a defined string.
        columns[COL_9] = "";

        columns[COL_SERIAL] = dv.getField(2);
        // With system data, the type and model come from describeField(-1) and describeField(-2).
        // Without it, only the type comes from DeviceType, and the model stays empty.
        final SnmpDevice snmpDevice = fibreDevice.getSystemData();
        if (snmpDevice != null) {
          columns[COL_TYPE] = snmpDevice.describeField(-1);
          columns[COL_MODEL] = snmpDevice.describeField(-2);
        }
        else {
          final DeviceType type = DeviceType.findByCode(fullTypeCode);
          columns[COL_TYPE] = type.getDescription();
        }
        flags[1] = ((slen1.getFlags() & 0xF0) == 16);
        flags[2] = false;
        final HostIpEntry slen2 = fibreDevice.getPort(2);
        if (slen2 == null) break;
        columns[COL_9] = slen2.getIpAddress();
        flags[2] = ((slen2.getFlags() & 0xF0) == 16);

        break;
      }
      case 0x3000: {
        final Device df2 = dv;
        final HostIpEntry slen1 = df2.getPort(1);
        columns[COL_IP1] = slen1.getIpAddress();
        flags[1] = ((slen1.getFlags() & 0xF0) == 16);
        flags[2] = false;
        final HostIpEntry slen2 = df2.getPort(2);
        if (slen2 != null) {
          columns[COL_9] = slen2.getIpAddress();
          flags[2] = ((slen2.getFlags() & 0xF0) == 16);
        }
        columns[COL_MODEL] = dv.getField(-10);
        columns[COL_TYPE] = dv.getField(-11);
        columns[COL_SERIAL] = df2.getField(2);

        break;
      }
      // An unknown type digit leaves only name, location, site, S, L and the "Generic Device" type
      // filled.
      default: Logger.log(5614, "LOGIC ERROR!"); break;
    }

    if (ConfigManager.isFlagSet(4))
		Logger.log(5415, "Entry Name: " + columns[0] + " Location: "
					   + columns[1]);
  }

  /**
   * Compares the argument against this entry, so ascending returns the reverse of the natural
   * string order. A null column compares as an empty string.
   */
  public int compareTo2(final DeviceEntry dy) {
    // A sortColumn of 0, or any value outside 1..10, gives an index outside the columns and falls
    // back to the name column.
    int index = (sortColumn - 1);
    if ((index < 0) || (index >= LAST)) index = COL_NAME;
    final int value = dy.getColumn(index).compareTo(getColumn(index));
    if (sortAscending) return value;
    return (-1 * value);
  }

  /**
   * Returns the value for one column.
   */
  String getColumn(int columnId) {
    // Callers must pass COL_ENTRY_ID, COL_INDEX_VALUE or a column id 0..9; other values index
    // outside columns.
    String value = "";
    switch (columnId) {
      case COL_ENTRY_ID: return String.valueOf(entryId);
      case COL_INDEX_VALUE: return String.valueOf(indexValue);
      default: {
        value = columns[columnId];
        if (value == null) return "";
        return value;
      }
    }
  }

  boolean hasFlag(final int index) {
    if ((index < 1) || (index > 2)) return false;
    else return flags[index];
  }

  /**
   * Packs column and direction into one signed int. Descending on "location" gives -2, and
   * setSortDirection decodes that back.
   */
  static int getSortDirection() {
    if (sortAscending) return sortColumn;
    return -sortColumn;
  }

  static String getSortColumnName() { return columnNames[sortColumn]; }
  int getTypeMask() { return typeCode; }
  int getFullType() { return fullTypeCode; }
  void setIndexValue(final int value) { indexValue = value; }

  static void setSortColumn(String colName, final boolean ascending) {
    sortAscending = ascending;
    // Drops everything from the first '.', so "serial.desc" matches "serial" (5). A leading '.' is
    // kept, because only an index above 0 is cut.
    final int index = colName.indexOf('.');
    if (index > 0) colName = colName.substring(0, index);
    // An unknown name leaves sortColumn unchanged, although the direction set above still applies.
    for (int i = 0; i < columnNames.length; ++i) {
      if (columnNames[i].equalsIgnoreCase(colName)) {
        sortColumn = i;
        return;
      }
    }
  }

  static void setSortDirection(int value) {
    // Negative values mean descending on the absolute column, and 0 means ascending on the "dummy"
    // slot, which compareTo2 treats as the name column.
    if (value < 0) {
      sortColumn = (0 - value);
      sortAscending = false;
    }
    else {
      sortColumn = value;
      sortAscending = true;
    }
  }

}
