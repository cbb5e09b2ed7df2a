/*
 * Keeps one alarm entry of a Benning power system as a four-field DataStore record: the parent
 * address, the alarm ID, a mapped description and a time text. A new alarm is built from its
 * BenningSys and written to the store at once. A loaded alarm is read from a file and only later
 * linked, when resolveParent looks up the parent and registers the alarm in slot 2. Values reach
 * the record through storeValue, which matches an OID remainder against ALARM_PATHS. buildReport
 * and renderPage expose fields 1 to 3 as XML.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class BenningAlarm extends ReportNode {
  private final static int TIMEOUT_MS = 1000 * 30 * 3;

  static final int TYPE_AGENT = 0;
  static final int TYPE_AC_INPUT = 1;
  static final int TYPE_INVERTER = 2;
  static final int TYPE_BYPASS = 3;
  static final int TYPE_EXTERNAL = 4;

  /**
   * Parallel arrays handed to the Description MappedEnumField: position i of names, codes and
   * types belong together, so code 6 pairs with "Bypass".
   */
  private final static String[] ALARM_SOURCE_NAMES = { "Agent to Power System Communication",
                                                  "AC Input", "Inverter", "Bypass",
                                                  "External", "Auxiliary", "General" };
  private final static int[] ALARM_SOURCE_CODES = { 1, 2, 5, 6, 14, 15, 21 };
  private final static int[] ALARM_SOURCE_TYPES = { 3, 3, 3, 3, 3, 3, 3 };
  /**
   * Indexes of the fields written by buildReport and described by renderPage; field 0, the parent
   * address, is left out.
   */
  private final static int[] ALARM_FIELDS = { 1, 2, 3 };
  private final static String ALARM_TYPE_TEXT = "Alarm";

  static final OidNode ALARM_PATH_1 = new OidNode(BenningSys.statusNode, 1);
  static final OidNode ALARM_PATH_2 = new OidNode(BenningSys.statusNode, 2);
  static final OidNode ALARM_PATH_3 = new ChildNodeMap(ALARM_PATH_2, 1);

  static final OidNode[] ALARM_PATHS = { new ScaledIndex(ALARM_PATH_3, 2, 2),
                                         new ScaledIndex(ALARM_PATH_3, 3, 3) };

  /**
   * The parent address and index are set before writeRecord so that the stored record already
   * holds them. Allocation and write share DataStore.lock.
   */
  BenningAlarm(final int alarmIndex, final BenningSys system) {
    super('\u00ba');
    this.parent = system;
    synchronized (DataStore.lock) {
      address = DataStore.allocateAddress(type);
      initFields();
      ((LongField)fields[0]).setValue(system.getAddress());
      ((FieldInt)fields[1]).setValue(alarmIndex);
      DataStore.writeRecord(this);
    }
    initAfterLoad();
  }

  BenningAlarm(RandomAccessFile raf) throws IOException {
    super('\u00ba');
    parent = null;
    initFields();
    DataField.readAll(fields, raf);
    initAfterLoad();
  }

  /**
   * Shared by both constructors. parentSlot 2 is the slot that resolveParent later passes to
   * addSubObject.
   */
  private void initAfterLoad() {
    sequence = getFieldValue(1);
    label = toString();
    parentSlot = 2;
  }

  private void initFields() {
    fields = new DataField[4];
    fields[0] = new LongField("Parent DataStore Address");
    fields[1] = new FieldInt("ID.");
    fields[2] = new MappedEnumField("Description", ALARM_SOURCE_NAMES,
      ALARM_SOURCE_TYPES, ALARM_SOURCE_CODES);
    // Column 3 of the alarm entry (ALARM_PATHS, ALARM_FIELDS, the display page's alarm table)
    fields[3] = new TextField("Time", 30);
  }

  @Override
  void resolveParent() {
    // The parent's store address is read from field 0 through getMaxLength(). This only works once
    // the parent record is in the store, so the file constructor leaves parent null until this
    // runs.
    parent = (BenningSys)DataStore.getRecordAt(fields[0].getMaxLength());
    parent.addSubObject(parentSlot, this);
  }

  @Override
  String buildReport() {
    // Wraps fields 1, 2 and 3 in an <Alarm> element, with CRLF after each tag.
    StringBuffer report = new StringBuffer(1000);
    report.append("<" + ALARM_TYPE_TEXT + ">\r\n");
    for (int i = 0; i < ALARM_FIELDS.length; ++i) report.append(DfUtils.fieldToXml(fields[ALARM_FIELDS[i]]));
    report.append("</" + ALARM_TYPE_TEXT + ">\r\n");
    return report.toString();
  }

  @Override
  byte[] toBytes() {
    return null;
  }

  static String renderPage(int type) {
    BenningAlarm alarm = null;
    // Builds a throwaway instance from a null file only to reach its field layout. Any exception
    // from that leaves alarm null and yields the "No BenningAlarm object" paragraph. Type 0
    // describes the store layout, type 1 the XML layout.
    try { alarm = new BenningAlarm(null); }
    catch (Exception e) {}
    if (alarm == null) return "<p>No BenningAlarm object!</p>\n";

    switch (type) {
      case 0: return DataField.describeDataStoreLayout(alarm.fields, alarm.getTypeCode(),
              "Benning Alarm");
      case 1: return DataField.describeXmlLayout(alarm.fields, ALARM_FIELDS, ALARM_TYPE_TEXT,
              BenningSys.sectionNames[2]);
      default: return "<p>Bad Type: " + type + "</p>\n";
    }
  }

  /** Returns true once the last alarm field has been stored. */
  boolean storeValue(int[] remainder, String value) {
    // The caller's array is changed here: its last element is set to 0 before matching against
    // ALARM_PATHS.
    remainder[remainder.length - 1] = 0;
    int targetIndex = OidNode.findValue(remainder, ALARM_PATHS);
    if (targetIndex >= 0) {
      dirty = true;
      fields[targetIndex].setValue(value);
      // Only a match on field 3, the time text, reports that the alarm is complete.
      return (targetIndex == 3);
    }
    else if (ConfigManager.isFlagSet(64))
		Logger.log(90600, "BenningAlarm.store() ILLEGAL INDEX: " + targetIndex);
    return false;
  }

  @Override
  public String toString() {
    return "Alarm [" + fields[1] + "]";
  }
}
