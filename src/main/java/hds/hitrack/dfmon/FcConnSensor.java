package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

/**
 * <p>Class for holding info on a FC-Connectivity sensor table row.
 * Note that MIB OIDs (like the Index) start with 1, while
 * the first element of DataStore arrays is 0 (so the Index for row[0] is 1).</p>
 */
final class FcConnSensor extends FibreSubObject
{
// Constants:
  private static final int ERROR_CODE_BASE = 90000;
  // Field Identification constants:
  static final int INDEX_FIELD = 0,
          PARENT_ADDRESS_FIELD = 1,
          UNIT_ID_FIELD = 2,
          NAME_FIELD = 3,
          INFO_FIELD = 4,
          MESSAGE_FIELD = 5,
          STATUS_FIELD = 6,
          TYPE_FIELD = 7,
          CHARACTERISTIC_FIELD = 8,
          EXTRA_FIELD = 9;
  // Fields to show on the web page:
  private static final short[] PAGE_FIELD_IDS
          = {UNIT_ID_FIELD, NAME_FIELD, INFO_FIELD, MESSAGE_FIELD,
            STATUS_FIELD, TYPE_FIELD, CHARACTERISTIC_FIELD};
  /**
   * Prefixes the record with "S" and pads the index to at least three digits: index 7 gives
   * "S007", index 1234 gives "S1234".
   */
  private static final DecimalFormat INDEX_FORMAT
          = new DecimalFormat("S000");

  // Enum strings for the Status enum:
  private static final String[] STATUS_NAMES = {
    null, "unknown", "Other", "Ok", "Warning", "Failed", "Absent"};
  // Enum strings for the Type enum:
  private static final String[] TYPE_NAMES = {
    null, "unknown", "Other", "Battery", "Fan", "Power-Supply",
    "Transmitter", "Enclosure", "Board", "Receiver"};
  // Enum strings for the Characteristic enum:
  private static final String[] CHARACTERISTIC_NAMES = {
    null, "unknown", "Other", "Temperature", "Pressure", "EMF", "CurrentValue",
    "Airflow", "Frequency", "Power", "Door"};
  // Widths for the Status enum:
  private static final int[] STATUS_WIDTHS = {2, 4, 4, 1, 2, 3, 4};


// Set up the OID number -> SubObject system:
  /** Shortcut for filtering to pick out our objects */
  static final OidNode SENSOR_SELECTOR
          = new ChildNodeMap(FcConnUnit.sensorsOid, 1);
  /** Set up an array which matches the columns of the SNMP object return. */
  static final OidNode[] SENSOR_FILTERS = {
    // 1. Unit ID:
    new ScaledIndex(SENSOR_SELECTOR, 1, UNIT_ID_FIELD),
    // 2. Name:
    new ScaledIndex(SENSOR_SELECTOR, 3, NAME_FIELD),
    // 3. Status:
    new ScaledIndex(SENSOR_SELECTOR, 4, STATUS_FIELD),
    // 4.: Info
    new ScaledIndex(SENSOR_SELECTOR, 5, INFO_FIELD),
    // 5.: Message
    new ScaledIndex(SENSOR_SELECTOR, 6, MESSAGE_FIELD),
    // 6.: Type
    new ScaledIndex(SENSOR_SELECTOR, 7, TYPE_FIELD),
    // 7.: Characteristic
    new ScaledIndex(SENSOR_SELECTOR, 8, CHARACTERISTIC_FIELD)
  };


// Instance methods:
  /**
   * Creates a sensor subobject at the given index in the given unit.
   * NOTE: This writes the record to the registry immediately, rather than
   * waiting for this object to be attached to its parent.
   */
  FcConnSensor(int index, FcConnUnit unit)
  {
    // describeType maps this type character to registryId; revisions use a different character.
    super('\u0012');
    // Type lookup, field creation and the registry write all happen under the registry lock, so
    // the record is written complete in one step. Parent and labels are set after the lock is
    // released.
    synchronized(DataStoreRegistry.lock)
    {
      address = DataStoreRegistry.describeType(type);
      // Must come first, because it replaces the whole fields array and any value set before it
      // would be lost.
      createFields();
      // set this record's parent.
      ((LongField)(fields[PARENT_ADDRESS_FIELD]))
              .setValue(unit.getAddress());
      // Set this record's index:
      ((FieldInt)(fields[INDEX_FIELD])).setValue(index);
      // Parent address and index are both set by now, so the written record carries them.
      DataStoreRegistry.writeRecord(this);
    }
    // setup the parent and label:
    this.parent = unit;
    // Runs after the index is set, because the label and sequence are read from the index field.
    setupLabels();
  } // end create constructor.


  /** Special from File constructor. */
  FcConnSensor(RandomAccessFile rafile)
          throws IOException
  {
    super('\u0012');
    // The fields must exist before readAll fills them. They are read in createFields order, so
    // that order is the layout of a stored record. No parent is set here; resolveParent links it
    // later.
    createFields();
    DataField.readAll(fields, rafile);
    setupLabels();
  } // end File constructor.


  /** Setup the labels: */
  private void setupLabels()
  {
    label = "Sensor [" + fieldToString(INDEX_FIELD) + ']';
    // Index for the sorted set is the record number
    sequence = getFieldValue(INDEX_FIELD);
    // resolveParent passes this slot to attach. Sensors use slot 1 (PARENT_ADDRESS_FIELD) and
    // revisions use slot 0.
    parentSlot = PARENT_ADDRESS_FIELD;
  } // end setupLabels.


  /** Creates all the fields in the correct order. */
  private void createFields()
  {
    // Nine slots, from INDEX_FIELD (0) through CHARACTERISTIC_FIELD (8).
    fields = new DataField[9];
    fields[INDEX_FIELD] = new FieldInt("Index");
    fields[PARENT_ADDRESS_FIELD]
            = new LongField("FcConnUnit Parent Address");
    fields[UNIT_ID_FIELD] = new WwnField("Unit ID.", 16);
    fields[NAME_FIELD] = new TextField("Name", 40);
    fields[INFO_FIELD] = new TextField("Info", 40);
    fields[MESSAGE_FIELD] = new TextField("Message", 60);
    // STATUS_NAMES and STATUS_WIDTHS each hold seven entries, one width per name. Slot 0 of each
    // name array is null, so "unknown" sits at position 1.
    fields[STATUS_FIELD]
            = new FieldEnum("Status", STATUS_NAMES, STATUS_WIDTHS);
    fields[TYPE_FIELD] = new FieldEnum("Type", TYPE_NAMES);
    fields[CHARACTERISTIC_FIELD] = new FieldEnum("Characteristic",
            CHARACTERISTIC_NAMES);
  } // end createFields.


  /**
   * Called from loading routines, to link this child to its parent.
   * The parent's index is in maxLength of the parent address field.
   */
  @Override
  void resolveParent()
  {
    // The cast throws ClassCastException if the record at that position is not an FcConnUnit.
    parent = (FcConnUnit)(DataStoreRegistry
            .getRecordAt(fields[PARENT_ADDRESS_FIELD].getMaxLength()));
    // add this to the list in the correct place:
    parent.addSubObject(parentSlot, this);
  } // resolve parent.


  /** Builds the report record for this sensor. */
  @Override
  byte[] toBytes()
  {
    // Only the PAGE_FIELD_IDS fields are written. The index appears only in the prefix, and the
    // parent address does not appear at all.
    byte[] temp = DataField.buildRecord(INDEX_FORMAT
            .format(fields[INDEX_FIELD].getMaxLength()), fields,
            PAGE_FIELD_IDS);
    return temp;
  } // end toBytes.


// Static methods:
  /**
   * Limited unit description for WEB page.
   * @param forReport 0 for the data store layout, 1 for the report layout.
   */
  static String describe(int forReport)
  {
    FcConnSensor temp = null;
    try
    {
      // A scratch instance from the file constructor, built with no file, supplies the field
      // layout. Any exception leaves temp null and returns the "No FcConnSensor object" paragraph.
      temp = new FcConnSensor(null);
    }
    catch(Exception e)
    {
    }
    if(temp == null)
      return "<p>No FcConnSensor object!</p>\n";
    switch(forReport)
    {
      case 0:
        return DataField.describeDataStoreLayout(
                temp.fields, temp.getTypeCode(), "CNT / Inrange Sensor");
      case 1:
        // Uses the same index prefix as toBytes, so the described layout matches real records.
        return DataField.describeReportLayout(
                temp.fields, PAGE_FIELD_IDS,
                INDEX_FORMAT.format(temp.fields[INDEX_FIELD].getMaxLength()),
                "CNT / Inrange Sensor");
      default:
        return "<p>Bad Type: " + forReport + "</p>\n";
    }
  } // end describe.


  /**
   * Applies one instance worth of data.
   * @param index The array of OID numbers.
   * @param value The textual value for that OID number.
   * @return always true.
   */
  boolean applyValue(int[] index, String value)
  {
    // The loop below changes the caller's index array in place. Every position after getDepth() +
    // 1 is zeroed before the array is matched against SENSOR_FILTERS.
    int count = 0; // not used
    // Overwrite the last part so we can find the suffix value:
    for(int i = SENSOR_SELECTOR.getDepth() + 1; i < index.length; i++)
      index[i] = 0;
    // May be between rows (sparse fields):
    int filter = OidNode.findValue(index, SENSOR_FILTERS);
    // A negative result means no filter matched. The value is dropped and dirty is left as it was.
    if(filter >= 0)
    {
           dirty = true;
      fields[filter].setValue(value);
    }
    // Returns true whether or not a field was set.
    return true;
  } // end applyValue.


  /**
   * With our data at least.
   */
  @Override
  public String toString()
  {
    return "FC Sensor: " + fieldToString(NAME_FIELD)
            + '-' + fieldToString(TYPE_FIELD);
  } // end toString.


} // end class FcConnSensor.
