/*
 * Keeps the power and module status of one FRU of a Cisco MDS switch as a 20-field record tied to
 * a parent EntityMib. One constructor builds it from a device index and writes a new DataStore
 * record at once. The other reads it from a file, after which resolveParent finds the EntityMib by
 * its stored address and registers itself as that object's component. storeValue maps each
 * incoming OID onto a field through FIELD_PATHS and sets dirty, which consumeDirty reads and
 * clears. toBytes emits a "CFRA" record from buildFieldArray in FIELD_ORDER.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class CiscoMdsFru extends FibreSubObject {

  private static final int REFRESH_INTERVAL_MS = 1000 * 27;
  /**
   * Positions in the fields array. Only 0..19 are stored; 21 and 22 exist only in the report array
   * that buildFieldArray builds.
   */
  static final int	POWER_REDUNDANCY_INDEX	= 0;
  static final int	FRU_ADMIN_INDEX 		= 1;
  static final int	FRU_OPER_INDEX 			= 2;
  static final int	FRU_CURRENT_INDEX 		= 3;
  static final int	FAN_TRAY_INDEX 			= 4;

  static final int	TOTAL_AVAILABLE_INDEX 	= 5;
  static final int	TOTAL_DRAWN_INDEX		= 6;
  static final int	FRU_INLINE_TOTAL_INDEX 	= 7;
  static final int	FRU_INLINE_DRAWN_INDEX	= 8;
  static final int	TOTAL_SYSTEM_INDEX		= 9;
  static final int	DRAWN_SYSTEM_INDEX		= 10;
  static final int  INDEX_FIELD 			= 11;
  static final int  MODULE_ADMIN_INDEX		= 12;
  static final int MODULE_OPER_INDEX		= 13;
  static final int MODULE_RESET_INDEX   	= 14;

  static final int STATUS_CHANGE_INDEX		= 15;
  static final int CLEAR_CONFIG_INDEX		= 16;
  static final int RESET_DESCRIPTION_INDEX	= 17;
  static final int PARENT_ADDRESS_INDEX		= 18;
  static final int POWER_UNITS_INDEX		= 19;
  static final int MAX_INLINE_INDEX			= 20;
  static final int PHYSICAL_STATUS_INDEX	= 21;


  /**
   * FIELD_20 is both the stored field count and the bound used by fieldToString and getFieldValue.
   * FIELD_23 is the length of the report array, and FIELD_30 and FIELD_40 are text field widths.
   */
  static final int FIELD_22 = 22;
  static final int FIELD_23 = 23;
  static final int FIELD_20 = 20;
  static final int FIELD_30 = 30;
  static final int FIELD_40 = 40;


  static final String ABSENT_TEXT = "Absent";
  static final String OFF_ADMIN_TEXT = "Off Admin";
  /**
   * Order in which toBytes and the report layout emit fields. It leaves out 15, 16, 18 and 20, and
   * it includes the report-only entries 22 and 21.
   */
  private static final short[] FIELD_ORDER = {
    INDEX_FIELD, POWER_REDUNDANCY_INDEX, POWER_UNITS_INDEX, TOTAL_AVAILABLE_INDEX,
      TOTAL_DRAWN_INDEX, FRU_ADMIN_INDEX, FRU_OPER_INDEX, FRU_CURRENT_INDEX, FIELD_22,
      TOTAL_SYSTEM_INDEX, DRAWN_SYSTEM_INDEX, FRU_INLINE_TOTAL_INDEX, FRU_INLINE_DRAWN_INDEX,
      MODULE_ADMIN_INDEX, MODULE_OPER_INDEX, MODULE_RESET_INDEX, FAN_TRAY_INDEX,
      RESET_DESCRIPTION_INDEX, PHYSICAL_STATUS_INDEX
  };
  /**
   * Entry 0 is null in these name tables, so the first real name sits at value 1.
   * MODULE_RESET_NAMES uses "-" there instead.
   */
  private static final String[] REDUNDANCY_NAMES =
  { null, "Not Supported", "Redundant", "Combined" };
  private static final String[] FRU_ADMIN_NAMES =
  { null, "On", "Off", "Inline Auto", "Inline On", "Power Cycle" };
  private static final String[] FRU_OPER_NAMES =
  { null, "Off Env Other", "On", OFF_ADMIN_TEXT, "Off Denied",
    "Off Env Power", "Off Env Temp", "Off Env Fan", "Failed",
    "On, But Fan Failed", "Off, Cooling", "Off, Connector Rating",
    ABSENT_TEXT, "On, Inline Power Fail" };
  private static final String[] MODULE_ADMIN_NAMES =
  { null, "Enabled", "Disabled", "Reset", "Out Of Service Admin" };
  private static final String[] MODULE_OPER_NAMES =
  { null, "Unknown", "Ok", "Disabled", "Ok But Diag Failed", "Boot", "Self Test", "Failed",
    "Missing", "Mismatch With Parent", "Mismatch Config", "Diag Failed", "Dormant",
    "Out Of Service Admin", "Out Of Service Env Temp", "Powered Down", "Powered Up",
    "Power Denied", "Power Cycled", "OK, But Power Over Warning", "OK, But Power Over Critical",
  "Sync In Progress" };
  private static final String[] MODULE_RESET_NAMES =
  { "-", "Unknown", "Power Up", "Parity Error", "Clear Config Reset", "Manual Reset",
    "WatchDog Timeout Reset", "Resource Overflow Reset", "Missing Task Reset",
    "Low Voltage Reset", "Controller Reset", "System Reset", "Switchover Reset",
    "Upgrade Reset", "Downgrade Reset", "Cache Error Reset", "Device Driver Reset",
    "Software Exception Reset", "Restore Config Reset", "Abort Rev Reset", "Burn Boot Reset",
    "Standby Cd Healthier Reset", "Non Native Config Clear Reset",
  "Memory Protection Error Reset" };
  private static final String[] FAN_TRAY_NAMES =
  { null, "Unknown", "Up", "Down", "Warning" };
  /**
   * Each array has one number per name position of its FieldEnum. For example, FRU "On" at
   * position 2 carries 1 and "Failed" at position 8 carries 3.
   */
  static final int FRU_OPER_VALUES[] = { 4, 2, 1, 4, 2, 3, 3, 3, 3, 2, 2, 2, 4, 2 };
  static final int MODULE_OPER_VALUES[] =
  { 4, 4, 1, 2, 2, 4, 4, 3, 2, 2, 2, 3, 4, 4, 3, 3, 3, 2, 4, 2, 2, 4 };
  static final int FAN_TRAY_VALUES[] = { 4, 2, 1, 3, 2 };
  /**
   * OID tree rooted at CiscoSys.portOid; the FIELD_PATHS entries below hang off these nodes.
   */
  static final OidNode ROOT_PATH				= new ChildNodeMap(CiscoSys.portOid, 1);
  static final OidNode ENTITY_PATH			= new ChildNodeMap(ROOT_PATH, 1);
  static final OidNode SLOT_PATH				= new OidNode(ROOT_PATH, 2);
  static final OidNode PORT_PATH				= new OidNode(ROOT_PATH, 4);
  static final OidNode RECORD_PATH			= new OidNode(ROOT_PATH, 5);
  static final OidNode ENTITY_SLOT_PATH		= new OidNode(ENTITY_PATH, 1);
  static final OidNode ENTITY_CLASS_PATH		= new OidNode(ENTITY_PATH, 2);
  static final OidNode ENTITY_FRU_PATH		= new OidNode(ENTITY_PATH, 4);
  static final OidNode ENTITY_SLOT_CHILD		= new ChildNodeMap(ENTITY_SLOT_PATH, 1);
  static final OidNode ENTITY_CLASS_CHILD		= new ChildNodeMap(ENTITY_CLASS_PATH, 1);
  static final OidNode ENTITY_FRU_CHILD		= new ChildNodeMap(ENTITY_FRU_PATH, 1);
  static final OidNode SLOT_CHILD_PATH		= new OidNode(SLOT_PATH, 1);
  static final OidNode ENTITY_PART_PATH		= new ChildNodeMap(SLOT_CHILD_PATH, 1);
  static final OidNode PORT_STATUS_PATH		= new OidNode(PORT_PATH, 1);
  static final OidNode PORT_STATUS_CHILD		= new OidNode(PORT_STATUS_PATH, 1);
  static final OidNode RECORD_STATUS_PATH		= new OidNode(RECORD_PATH, 1);
  static final OidNode RECORD_STATUS_CHILD	= new OidNode(RECORD_STATUS_PATH, 1);
  /**
   * Each entry ties a sub-OID to a field position, and storeValue uses the match as an index into
   * fields. Sub-OIDs 1 and 5 under ENTITY_SLOT_CHILD both feed POWER_REDUNDANCY_INDEX, so
   * whichever arrives later overwrites the other.
   */
  static final OidNode[] FIELD_PATHS = {
    new ScaledIndex(ENTITY_SLOT_CHILD, 1, POWER_REDUNDANCY_INDEX ),
    new ScaledIndex(ENTITY_SLOT_CHILD, 2, POWER_UNITS_INDEX),
    new ScaledIndex(ENTITY_SLOT_CHILD, 3, TOTAL_AVAILABLE_INDEX),
    new ScaledIndex(ENTITY_SLOT_CHILD, 4, TOTAL_DRAWN_INDEX),
    new ScaledIndex(ENTITY_SLOT_CHILD, 5, POWER_REDUNDANCY_INDEX ),
    new ScaledIndex(ENTITY_CLASS_CHILD,1, FRU_ADMIN_INDEX),
    new ScaledIndex(ENTITY_CLASS_CHILD,2, FRU_OPER_INDEX),
    new ScaledIndex(ENTITY_CLASS_CHILD,3, FRU_CURRENT_INDEX),
    new ScaledIndex(ENTITY_FRU_CHILD, 1, TOTAL_SYSTEM_INDEX),
    new ScaledIndex(ENTITY_FRU_CHILD, 2, DRAWN_SYSTEM_INDEX),
    new ScaledIndex(ENTITY_FRU_CHILD, 3, FRU_INLINE_TOTAL_INDEX),
    new ScaledIndex(ENTITY_FRU_CHILD, 4, FRU_INLINE_DRAWN_INDEX),
    new ScaledIndex(ENTITY_PART_PATH, 1, MODULE_ADMIN_INDEX),
    new ScaledIndex(ENTITY_PART_PATH, 2, MODULE_OPER_INDEX),
    new ScaledIndex(ENTITY_PART_PATH, 3, MODULE_RESET_INDEX),
    new ScaledIndex(ENTITY_PART_PATH, 4, STATUS_CHANGE_INDEX),
    new ScaledIndex(ENTITY_PART_PATH, 5, CLEAR_CONFIG_INDEX),
    new ScaledIndex(ENTITY_PART_PATH, 6, RESET_DESCRIPTION_INDEX),
    new ScaledIndex(PORT_STATUS_CHILD, 1, FAN_TRAY_INDEX)
  };
  static final OidNode[] SINGLE_PATH = { new ScaledIndex(ENTITY_PATH, 3, FRU_ADMIN_INDEX) };
  /**
   * Null after the file constructor until resolveParent runs; writeTo and buildFieldArray read it.
   */
  private EntityMib entityMib;

  /**
   * Loads existing CiscoMdsFru data from a file.
   */
  CiscoMdsFru(RandomAccessFile raf) throws IOException {
    // Leaves entityMib null and allocates no address; the record is linked later by resolveParent.
    super('Q');
    initFields();
    DataField.readAll(fields, raf);
  }

  /**
   * Creates a CiscoMdsFru object from values retrieved from an SNMP device.
   */
  CiscoMdsFru(int fruIndex, EntityMib entityMib) {
    // The parent address and index are set before the record is written, so the stored copy
    // carries them.
    super('Q');
    this.entityMib = entityMib;
    initFields();
    ((LongField)fields[PARENT_ADDRESS_INDEX]).setValue(this.entityMib.getAddress());
    ((FieldInt)fields[INDEX_FIELD]).setValue(fruIndex);
    synchronized (DataStore.lock) {
      address = DataStore.allocateAddress(type);
      DataStore.writeRecord(this);
    }
  }

  private void initFields() {
    fields = new DataField[20];
    fields[0] = new FieldEnum("Power Redundancy Mode", REDUNDANCY_NAMES);
    fields[1] = new FieldEnum("FRU Power Admin. Status", FRU_ADMIN_NAMES);
    fields[2] = new FieldEnum("FRU Power Oper. Status", FRU_OPER_NAMES, FRU_OPER_VALUES);
    fields[12] = new FieldEnum("Module Admin. Status", MODULE_ADMIN_NAMES);
    fields[13] = new FieldEnum("Module Oper. Status", MODULE_OPER_NAMES, MODULE_OPER_VALUES);
    fields[14] = new FieldEnum("Module Reset Reason", MODULE_RESET_NAMES);
    fields[4] = new FieldEnum("Fan Tray Oper. Status", FAN_TRAY_NAMES, FAN_TRAY_VALUES);
    fields[5] = new FieldInt("Total Available Current");
    fields[6] = new FieldInt("Total Drawn Current");
    fields[7] = new FieldInt("FRU Total Inline Current");
    fields[8] = new FieldInt("FRU Drawn Inline Current");
    fields[3] = new FieldInt("FRU Current");
    fields[11] = new FieldInt("Index");
    fields[9] = new FieldInt("Total System Current");
    fields[10] = new FieldInt("Drawn System Current");
    fields[15] = new LongField("Module Status Last Change Time");
    fields[16] = new LongField("Module Last Clear Config Time");
    fields[18] = new LongField("Parent EntityMIB Address");
    fields[19] = new TextField("Power Units", FIELD_30);
    fields[17] = new TextField("Reset Description", FIELD_40);
  }

  /**
   * Builds the field array used for reports: the stored fields followed by the
   * default inline power and physical status fields.
   */
  private DataField[] buildFieldArray() {
    // Copies the references of stored fields 0..19 and adds two report-only fields. Position 20
    // stays null and is not in FIELD_ORDER.
    DataField[] objects = new DataField[FIELD_23];
    for (int i = 0; i < FIELD_20; ++i) objects[i] = fields[i];
    objects[FIELD_22] = new FieldInt("Max. Default Inline Power");
    objects[PHYSICAL_STATUS_INDEX] = new ByteField("Physical Status");
    SnmpDevice device = null;
    // A missing EntityMib or device leaves the two added fields at their defaults and only logs
    // 27621.
    if (entityMib != null) device = entityMib.getParent();
    if (device == null) {
      Logger.log(27621, "Null System Object!"
              + ((entityMib == null) ? "  And Null EntityMib Parent" : ""));
    } else {
      ((FieldInt)objects[FIELD_22]).setValue(device.getFieldSize(1));
      ((ByteField)objects[PHYSICAL_STATUS_INDEX]).setValue(entityMib.getFieldValue(5));
    }
    return objects;
  }

  @Override
  void writeTo(ReportTrigger trigger) {
      // Requires entityMib to be set, either by the device constructor or by resolveParent. Its
      // field 8 text goes along with the problem report.
      DataField.reportProblems(trigger, fields, entityMib.fieldToString(8));
  }

  @Override
  void writeEntry(RandomAccessFile raf) throws IOException {
    DataField.writeAll(fields, raf);
  }

  @Override
  void markDeleted() {
    // Detaches this object, then clears the parent's component so the EntityMib no longer points
    // at a deleted FRU.
    detach();
    if (entityMib != null) {
      entityMib.clearComponent();
    }
  }

  public DataStoreEntry asDataObject() { return this; }

  @Override
  public Integer  getSequence() {
    // The sequence is the FRU index field, read through getMaxLength() as getFieldValue does.
    return new Integer((int)fields[INDEX_FIELD].getMaxLength());
  }


  @Override
  String fieldToString(int fieldIndex) {
    // Positions outside 0..19 give "NO FIELD: n". For example, 21 gives "NO FIELD: 21", so the
    // report-only fields cannot be read here.
    if ((fieldIndex < 0) || (fieldIndex >= FIELD_20)) return "NO FIELD: " + fieldIndex;
    else if (fields[fieldIndex] == null) return "NULL: " + fieldIndex;
    else return fields[fieldIndex].toString();
  }

  @Override
  int getFieldValue(int fieldIndex) {
    // Returns -2 for a position out of range and -1 for an empty slot; otherwise the value
    // truncated to int.
    if ((fieldIndex < 0) || (fieldIndex >= FIELD_20)) return -2;
    else if (fields[fieldIndex] == null) return -1;
    else return (int)fields[fieldIndex].getMaxLength();
  }

  @Override
  void resolveParent() {
    long address = fields[PARENT_ADDRESS_INDEX].getMaxLength();
    // A failed lookup logs the address as eight hex digits and leaves entityMib null. Success
    // registers this FRU with its EntityMib.
    entityMib = (EntityMib)DataStore.getRecordAt(address);
    if (entityMib == null) {
      Logger.log(27620,
			 "Null EntityMib object: 0x" + DfUtils.toHex(address, 8));
    } else entityMib.setComponent(this);
  }

  @Override
  byte[] toBytes() {
    return DataField.buildRecord("CFRA", buildFieldArray(), FIELD_ORDER);
  }

  @Override
  public boolean consumeDirty() {
    // Reads and clears the flag in one call, so each change is reported once.
    boolean isDirty = dirty;
    dirty = false;
    return isDirty;
  }

  static String renderPage(int type) {
    CiscoMdsFru object = null;
    // Builds a throwaway instance from a null file only to reach the field layout. If construction
    // throws, the "No CiscoMdsFru object" paragraph is returned.
    try { object = new CiscoMdsFru(null); }
    catch (Exception e) {}
    if (object == null) return "<p>No CiscoMdsFru object!</p>\n";

    switch (type) {
      case 0: return DataField.describeDataStoreLayout(object.fields, object.getTypeCode(),
              "Cisco MDS FRU");
      case 1: return DataField.describeReportLayout(object.buildFieldArray(),
              FIELD_ORDER, "CFRA", "Cisco MDS FRU");
      default: return "<p>Bad Type: " + type + "</p>\n";
    }
  }


  /** Stores a value from the contents of a varbind read from an SNMP
   * device.
   * @param src An array of integers representing a varbind object ID
   * value.
   * @param value The string representation of the value.
   */
  boolean storeValue(int[] src, String value, int[] remainder) {
    int fieldIndex = OidNode.findValue(src, FIELD_PATHS, remainder);
    // An OID that matches no path returns true, so it does not end the caller's walk.
    if (fieldIndex < 0) return true;

    // Once the FRU oper status reads "Absent", later values for that field are ignored.
    if (fieldIndex == FRU_OPER_INDEX) {
      if (!ABSENT_TEXT.equals(fieldToString(fieldIndex))) {
        int intValue = 0;
        try {
          intValue = Integer.parseInt(value);
          // For example, 11 stays "Off, Connector Rating", while 12 becomes 13, "On, Inline Power
          // Fail"; position 12 ("Absent") is never reached from a number.
          if (intValue > 11) ++intValue; // device values above 11 map one entry higher
          ((FieldEnum)fields[fieldIndex]).setValue(intValue);
        }
        catch (NumberFormatException e) {
          // Non-numeric text is handed to the field as a string.
          fields[fieldIndex].setValue(value);
        }
      }
    }
    else fields[fieldIndex].setValue(value);
    // Every accepted value marks the record dirty for consumeDirty.
    dirty = true;

    // Returns false only when the matched field equals getValue() of the last FIELD_PATHS entry,
    // the fan tray path; every other field returns true.
    return (fieldIndex
              != FIELD_PATHS[FIELD_PATHS.length - 1].getValue());
  }

  @Override
  public String toString() {
    return "Cisco FRU [" + fields[INDEX_FIELD] + ']';
  }
}
