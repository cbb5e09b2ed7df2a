package hds.hitrack.dfmon;

/**
 * Unit information parsed from a 'Unit' XML element
 */
final class UnitInfo {

  private String productType;
  private String serial;
  private String osVersion;
  private String bootDate;
  private int clusterNodeId;
  private boolean valid;
  private String error = null;

  /**
   * Constructor that extracts data from the supplied XML Element
   *
   * @param root is used as the root of XML containing 'Unit' formatted data
   */
  UnitInfo(XmlNode root) {

    if (root == null) {
      valid = false;
      error = "XML Element was null";
      return;
    }

    XmlNode prodTypeToken = root.getChild("ProductType");
    XmlNode clusterToken = root.getChild("ClusterNodeId");
    XmlNode serialNumToken = root.getChild("SerialNumber");
    XmlNode osVersionToken = root.getChild("OsVersion");
    XmlNode bootDateToken = root.getChild("BootDate");

    // Fields are assigned in order, so after a failure the earlier ones may already be set. For
    // example, a non-numeric node id leaves the four strings set and clusterNodeId at 0.
    try {
      productType = prodTypeToken.text;
      osVersion = osVersionToken.text;
      bootDate = bootDateToken.text;
      serial = serialNumToken.text;
      clusterNodeId = Integer.parseInt(clusterToken.text);
      valid = true;
    } catch (NullPointerException npe) {
      valid = false;
      error = "XML token was null";
      root.dump(null);
    } catch (NumberFormatException nfe) {
      valid = false;
      error = "XML NodeId not numeric";
      Logger.log(90602, "Node ID: " + clusterToken);
    }
  }

  /**
   * Return a field for display for Device Entries that are
   * displayed in a table.
   *
   * @param idx identifies which field to return.
   * @return a FieldDescriptor holding the cluster node id, serial number,
   * OS version or boot date; for any other index it holds "No Data[idx]".
   */
  FieldDescriptor getField(int idx) {

    String temp = "No Data[" + idx + "]";
    switch (idx) {
      case HcdaUnitEntry.INDEX_CLUSTER_NODE:
        temp = Integer.toString(clusterNodeId);
        break;

      case HcdaUnitEntry.INDEX_SERIAL:
        temp = serial;
        break;

      case HcdaUnitEntry.INDEX_OS_VERSION:
        temp = osVersion;
        break;
      case HcdaUnitEntry.INDEX_BOOT_DATE:
        temp = bootDate;
        break;

      default:
    }
    FieldDescriptor info = new FieldDescriptor(temp);
    // Units is set to the same text as the name.
    info.units = info.name;
    return info;
  }
}
