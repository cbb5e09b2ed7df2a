/*
 * Holds one voltage sensor record with seven fields. A new record is created under
 * DataStoreRegistry.lock and written to the registry; an existing one is read from a
 * RandomAccessFile. Both constructors end in finishInit. resolveParent attaches the record to its
 * McdIpsSysRecord parent. applyUpdate maps an incoming path through sensorRows to a field and sets
 * that field. toXml and getReport describe the fields. IpsDisplayPage also uses the field index
 * constants as the columns of its voltage table.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**************************************

    Class: VoltageSensor.

    Explanation:

        Voltage sensor record of a McData IPS system.

  ***************************************/

final class VoltageSensor extends FibreSubObject {
// Static fields
  private static final int defaultPort = 52000;

  /**
   * Slot numbers in fields; FIELD_COUNT must stay one past the highest slot.
   */
  static final int INDEX = 0;
  static final int PARENT = 1;
  static final int DESCRIPTION = 2;
  static final int STATUS = 3;
  static final int VALUE = 4;
  static final int HIGH_THRESHOLD = 5;
  static final int LOW_THRESHOLD = 6;

  static final int FIELD_COUNT = 7;

// "data" fields

  private static final String[] statusNames
    = { "Disabled",
        "Normal",
        "Warning",
        "Critical",
        "Shutdown",
        "Not Present"
        };

  /**
   * Parallel to statusNames, code by code: Disabled and Warning share 2, and Shutdown and Not
   * Present share 4.
   */
  private static final int[] statusCodes = {2, 1, 2, 3, 4, 4};
  /**
   * Fields that toXml writes and that getReport type 1 describes; PARENT is left out.
   */
  private static final int[] reportFields
        = { INDEX, DESCRIPTION, STATUS, VALUE, HIGH_THRESHOLD, LOW_THRESHOLD };

  private static final String typeName = "Voltage";

// The path to the voltage table
  static final FieldPath parentTable
      = new FieldPath(McdIpsSysRecord.LEAF_1_5_1, 1);

  static final FieldPath voltageTable
      = new ChildNodeMap(parentTable, 1);

  /**
   * applyUpdate matches paths against these five rows and uses the value found directly as a field
   * slot; the last row's getValue marks the final field of an update run.
   */
  static final FieldPath[] sensorRows = {
      new ScaledIndex(voltageTable, 2, 2),
      new ScaledIndex(voltageTable, 3, 3),
      new ScaledIndex(voltageTable, 4, 4),
      new ScaledIndex(voltageTable, 5, 5),
      new ScaledIndex(voltageTable, 6, 6)
  }; // array sensorRows

//--------------------------------------------------------------------------
  VoltageSensor(int index, long parentId) {
    super('\u0091');

    // Holding the lock makes the address lookup, field setup and first write happen as one step
    // for other users of the registry.
    synchronized(DataStoreRegistry.lock) {
      address = DataStoreRegistry.describeType(type);
      createFields();
      ((LongField) fields[PARENT]).setValue(parentId);
      ((FieldInt) fields[INDEX]).setValue(index);
      DataStoreRegistry.writeRecord(this);
    } // synchronized

    // Runs outside the lock, after the record has been written, for both constructors alike.
    finishInit();
  } // VoltageSensor - create new object

//--------------------------------------------------------------------------
  VoltageSensor(RandomAccessFile input) throws IOException {
    super('\u0091');

    // The fields must exist before readAll fills them from the file.
    createFields();
    DataField.readAll(fields, input);

    finishInit();
  } // VoltageSensor constructor

//--------------------------------------------------------------------------
  private void finishInit() {
    label = toString();
    // The sequence is the sensor's index.
    sequence = ((FieldInt) fields[INDEX]).getValue();
    parentSlot = INDEX;
  } // finishInit

//--------------------------------------------------------------------------
  private void createFields() {
    fields = new DataField[FIELD_COUNT];
    FieldInt field;

    fields[INDEX] = field = new FieldInt("Index");
    field.setOffset(-1);
    fields[PARENT] = new LongField("Parent");
    fields[DESCRIPTION] = new TextField("Description", 24);
    fields[STATUS] = new FieldEnum("Status", statusNames, statusCodes);
    fields[VALUE] = new FieldInt("Value");
    fields[HIGH_THRESHOLD] = new FieldInt("High Threshold");
    fields[LOW_THRESHOLD] = new FieldInt("Low Threshold");
  } // createFields

//--------------------------------------------------------------------------
  @Override
  void resolveParent() {
    // Looks up the parent record in the registry and registers this sensor with it under 0.
    parent = (McdIpsSysRecord) 
        DataStoreRegistry.findRecord(fields[PARENT].getMaxLength());
    parent.addSubObject(0, this);
  } // resolveParent

//--------------------------------------------------------------------------
  String toXml() {
    StringBuffer result = new StringBuffer(1000);

    // Each report field is wrapped between opening and closing Voltage tags, with each tag line
    // ending in CRLF.
    result.append("<").append(typeName).append(">\r\n");

    for (int i = 0; i < reportFields.length; i++)
      result.append(DfUtils.fieldToXml(fields[reportFields[i]]));

    result.append("</").append(typeName).append(">\r\n");
    return result.toString();
  } // toXml

//--------------------------------------------------------------------------
  @Override
  byte[] toBytes() {
    return null;
  } // toBytes

//--------------------------------------------------------------------------
  static String getReport(int type) {
    VoltageSensor voltages = null;

    try {
      // If constructing this layout-only instance throws, voltages stays null and the message
      // below is returned.
      voltages = new VoltageSensor( (RandomAccessFile) null);
    }
    catch (Exception ex) {
    } // catch

    if (voltages == null)
      return "<p>No McData/Nishan Volatge (McdNishanVolatge) object!</p>\n";

    // Type 0 describes the data-store layout of all fields, type 1 the XML layout of reportFields,
    // and any other value is reported as bad.
    switch (type) {

      case 0:
        return DataField.describeDataStoreLayout(voltages.fields
            , voltages.getType()
            , "McData/Nishan Voltage");

      case 1:
        return DataField.describeXmlLayout(voltages.fields, reportFields
            , "Voltage"
            , "Report");

      default:
        return "<p>Bad Type: " + type + "</p>\n";
    } // switch
  } // getReport

//--------------------------------------------------------------------------
  /**************************************

      Method: applyUpdate

      Inputs: int[] path - target path.
              String value - Value to be assigned to the field.
              int[] sufix

      Output: boolean false - the path is invalid or the last sensor
              field has been set.

  ***************************************/

  boolean applyUpdate(int[] path, String value, int[] suffix) {
    // A negative result means the path matched none of sensorRows; any other result is used
    // directly as an index into fields.
    int pos = FieldPath.findValue(path, sensorRows, suffix);

    if (pos < 0) {
      // Invalid paths are logged only when configuration flag 64 is set; they are rejected either
      // way.
      if (ConfigManager.isFlagSet(64))
        Logger.log(52431
            , "Invalid Object: " + SnmpOid.toOidString(path));

            return false;
    }

    // Every accepted update marks the record dirty, even when the value is unchanged.
    dirty = true;
    fields[pos].setValue(value);

    // Returns true while more fields are expected, and false once pos equals the last row's value.
    return pos != sensorRows[sensorRows.length - 1].getValue();
  } // applyUpdate

//--------------------------------------------------------------------------
  @Override
  public String toString() {
    // finishInit also uses this text as the label.
    return "Volatge [" + fields[INDEX] + "]";
  } // toString

} // class VoltageSensor
