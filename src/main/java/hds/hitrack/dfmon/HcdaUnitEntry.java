package hds.hitrack.dfmon;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * DFMon device table entry
 */
final class HcdaUnitEntry {

  /**
   * These indexes also select fields in UnitInfo.getField. Indexes 2 to 5 are answered by the Unit
   * data. INDEX_EXTRA has no label in UNIT_LABELS.
   */
  static final int INDEX_IP_ADDRESS = 0,
          INDEX_CONNECTION = 1,
          INDEX_CLUSTER_NODE = 2,
    INDEX_SERIAL = 3,
    INDEX_OS_VERSION = 4,
    INDEX_BOOT_DATE = 5,
    INDEX_EXTRA = 6;
  /**
   * Index 0 has no label.
   */
  private static final String[] STATUS_LABELS = {
          null,
          "OK",
          "Failed",
          "Not installed",
          "Cable Problem",

  };
  private static final String[] UNIT_LABELS = {
          "IP Address",
          "Connection",
          "Cluster Node-Id",
          "Serial",
          "OS Version",
          "Boot Date",
  };
  static final int[] ELEMENT_COUNTS = {2, 4, 2, 3,};

  private String ipAddress;
  private ChoiceField connection =
          new ChoiceField("Connection", STATUS_LABELS, ELEMENT_COUNTS);
  private UnitInfo unit;
  private List items;
  private boolean ok;
  private boolean hadNullPointer;

  /**
   * A null ip is replaced with readable text so getIpAddress and getData never return null for it.
   */
  HcdaUnitEntry(String ip, String conStatus) {

    if (ip == null) {
      ipAddress = "No IP Address Supplied";
    } else {
      ipAddress = ip;
    }
    connection.setValue(conStatus);
    items = new LinkedList();
    ok = true;
    hadNullPointer = false;
  }

  /**
   * Add an item to the list of those that this device controls
   *
   * @param e is used as a top-level data element of the item
   */
  void addItem(XmlNode e) {
    items.add(new HcdaConfig(e));
  }

  /**
   * Parse the 'Unit' type information so that it is available to the
   * node manager.
   *
   * @param e is used as a root containing a 'Unit' element
   */
  void parseUnit(XmlNode e) {

    e = e.getChild("Unit");
    if (e != null) {
      unit = new UnitInfo(e);
    } else {
      ok = false;
      Logger.log(90601, "(DsHcdaHead) No Unit !");
    }
  }

  /**
   * Compare this object with the supplied one and describe the
   * differences found.
   *
   * @param updatedItem is used as a reference against which difference
   *                    are searched and cataloged.
   * @return the number of differences found based upon field
   *         contents of the parameter. For every field that
   *         has changed, a String is placed in the buffer.
   */
  int appendChanges(HcdaUnitEntry updatedItem, StringBuilder buffer) {

    int changeCount = 0;

    if (!connection.toString().equals(updatedItem.connection.toString())) {
      buffer.append(connection.getDescription());
      ++changeCount;
    }
    // Reset on each call, so the flag describes the latest comparison only.
    hadNullPointer = false;

    for (ListIterator i = items.listIterator(); i.hasNext(); ) {
      try {
        HcdaConfig o = (HcdaConfig) i.next();
        // findItem returns null when updatedItem has no item with the same describe() text.
        changeCount += o.appendStatusDiff(updatedItem.findItem(o.describe()), buffer);
      } catch (NullPointerException x) {
        hadNullPointer = true;
        // An item that cannot be compared is counted as changed.
        ++changeCount;
      }
    }
    return changeCount;
  }

  /**
   * Get the labels used to display each field of data in the table
   *
   * @return a String[] array of Strings, each one being a column label
   * for a field of data in this row of the display table.
   */
  static String[] getLabels() {
    return UNIT_LABELS;
  }

  /**
   * Retrieve a list entry in this unit
   *
   * @param curName the name of the item to find
   * @return the matching list item, or null if none matches
   */
  HcdaConfig findItem(String curName) {

    HcdaConfig si;
    for (ListIterator i = items.listIterator(); i.hasNext(); ) {
      si = (HcdaConfig) i.next();
      if (si.describe().equals(curName)) {
        return si;
      }
    }
    return null;
  }

  /**
   * Return the items contained in this unit
   *
   * @return a non-null instance of the type List.
   */
  List getItems() {
    return items;
  }

  /**
   * Return the IP address of this unit
   *
   * @return the String IP address
   */
  String getIpAddress() {
    return ipAddress;
  }

  /**
   * Pick out an element to be displayed in the Device Entry
   *
   * @param idx identifies which portion of the data is to be returned, as
   *            described in #getLabels()
   * @return The following data can be returned for each of the indexed values:
   * <OL>
   * <LI> 0 The IP address of this unit
   * <LI> 1 The connection state
   * <LI> 2 The Cluster Node ID
   * <LI> 3 Unit hardware serial number
   * <LI> 4 The unit OS version
   * <LI> 5 Boot Date
   * </OL>
   */
  FieldDescriptor getData(int idx) {

    String temp = "No Data[" + idx + "]";
    switch (idx) {
      case INDEX_IP_ADDRESS:
        temp = ipAddress;
        break;
      case INDEX_CONNECTION:
        return new FieldDescriptor(connection);

      case INDEX_CLUSTER_NODE:
      case INDEX_SERIAL:
      case INDEX_OS_VERSION:
      case INDEX_BOOT_DATE:
        // The Unit fields read "No Unit" until parseUnit has found a 'Unit' element.
        if (unit != null) {
          return unit.getField(idx);
        }
        temp = "No Unit";
        break;

      // Any other index, including INDEX_EXTRA, yields e.g. "No Data[6]".
      default:
    }

    FieldDescriptor info = new FieldDescriptor(temp);
    info.units = info.name;
    return info;
  }

}
