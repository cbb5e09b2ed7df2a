package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read-Only Objects contains information about a BrocadeSensor
 */
final class BrocadeSensor extends FibreSubObject
{
  static private final int logBase = 40000;

  static final int FIELD_PARENT = 0;
  static final int FIELD_INDEX  = 1;
  static final int FIELD_TYPE   = 2;
  static final int FIELD_STATUS = 3;
  static final int FIELD_VALUE  = 4;
  static final int FIELD_INFO   = 5;
  static final int FIELD_COUNT  = 6;

  static private final String[] TYPE_NAMES = {
      null , "Temperature", "Fan" , "Power Supply"
  };

  static private final String[] STATUS_NAMES = {
      null, "Unknown", "Faulty", "Below Min", "Nominal", "Above Max", "Absent"
  };

  /**
   * Holds one severity per STATUS_NAMES entry, matched by position, so both arrays must keep 7
   * entries.
   */
  static private final int[] STATUS_SEVERITY = {
      2,
      4,
      3,
      3,
      1,
      3,
      4
  };

  /**
   * Lists the fields emitted by toXml and the XML layout; FIELD_PARENT is left out.
   */
  static private final int[] SENSOR_FIELDS = {
      FIELD_INDEX, FIELD_TYPE, FIELD_STATUS, FIELD_VALUE, FIELD_INFO
  };

  static private final String SENSOR_LABEL = "Sensor";

  // Formatting parameters
  static final FieldPath ROOT_ENTRY = new FieldPath(BrocadeSystem.SYS_PARAM_200, 22);
  static final FieldPath SENSOR_GROUP = new ChildNodeMap(ROOT_ENTRY, 1);

  /**
   * Maps a path under sensor group 1 of root entry 22 to a field: items 2 to 5 set type, status,
   * value and info.
   */
  static final FieldPath[] SENSOR_ITEMS = {
      new IndexedField(SENSOR_GROUP, 2, FIELD_TYPE),
      new IndexedField(SENSOR_GROUP, 3, FIELD_STATUS),
      new IndexedField(SENSOR_GROUP, 4, FIELD_VALUE),
      new IndexedField(SENSOR_GROUP, 5, FIELD_INFO)
  };


  /**
   * Creates a new sensor record with the given index under the given switch.
   */
  BrocadeSensor(int nodeId, BrocadeSystem root)
  {
    super('1');
    parent = root;

    // Create database record
    synchronized (DataStoreRegistry.lock) {
      // Describing, filling and writing the record happen under the registry lock, so the record
      // is complete when first stored.
      this.address = DataStoreRegistry.describeType(type);
      createFields();
      ((LongField)fields[FIELD_PARENT]).setValue(root.getAddress());
      ((FieldInt)fields[FIELD_INDEX]).setValue(nodeId);
      DataStoreRegistry.writeRecord(this);
    }
    finishInit();
  }

  /**
   * Create a new sensor object from a RandomAccessFile.
   */
  BrocadeSensor(RandomAccessFile stream) throws IOException
  {
    super('1');
    // A sensor read from a file has no parent until resolveParent looks it up by the stored
    // address.
    parent = null;
    createFields();
    Field.readAll(this.fields, stream);

    finishInit();
  }

  private void finishInit()
  {
    // A sensor with empty info is labelled by its index, e.g. index 3 gives "Sensor [3]".
    sequence = getFieldValue(FIELD_INDEX);
    label = fields[FIELD_INFO].toString();
    if ((label == null) || (label.length() < 1)) {
      label = SENSOR_LABEL + " [" + fields[FIELD_INDEX] + ']';
    }

    parentSlot = 0;
  }

  private void createFields()
  {
    fields = new DataField[FIELD_COUNT];
    fields[FIELD_PARENT] = new LongField("Parent DataStore Address");
    fields[FIELD_INDEX] = new IntField("Index");
    fields[FIELD_TYPE] = new ChoiceField("Type", TYPE_NAMES);
    fields[FIELD_STATUS] = new ChoiceField("Status", STATUS_NAMES,STATUS_SEVERITY);
    fields[FIELD_VALUE] = new IntField("Value");
    fields[FIELD_INFO] = new TextField("Info", 255);
    dirty = false;
  }

  /**
   * Called once BrocadeSystem created so that root pointer set up
   */
  @Override
  void resolveParent()
  {
    // The parent address is held in a LongField and read back through getMaxLength.
    parent = (BrocadeSystem) DataStoreRegistry.getRecordAt(fields[FIELD_PARENT].getMaxLength());
    parent.addSubObject(parentSlot, this);
  }

  String toXml()
  {
    StringBuffer buffer = new StringBuffer(1000);

    buffer.append("<Sensor>\r\n");
    for (int i = 0; i < SENSOR_FIELDS.length; i++) {
      buffer.append(DfUtils.fieldToXml(fields[SENSOR_FIELDS[i]]));
    }
    buffer.append("</Sensor>\r\n");
    return buffer.toString();
  }

  @Override
  byte[] toBytes()
  {
    return null;
  }

  /**
   * Called by static info handler to describe the format/layout of the permanent database and right plane XML
   * @param mode is the type of info required (0 = data store layout, 1 = XML layout).
   */
  static String getHtml(int mode)
  {
    BrocadeSensor sensor = null;

    try {
      sensor = new BrocadeSensor(null);
    } catch (Exception ex) {
      // a failed construction is reported by the null check below
    }
    if (sensor == null) {
      return "<p>No BrocadeSensor object!</p>\n";
    }
    switch (mode) {
      case 0:
        return Field.describeDataStoreLayout(sensor.fields,sensor.getTypeCode(),"Brocade Port");
      case 1:
        return Field.describeXmlLayout(sensor.fields,SENSOR_FIELDS,SENSOR_LABEL,"SensorList");
      default:
        return "<p>Bad Type: " + mode + "</p>\n";
    }
  }

  boolean storeValue(int[] path, String value)
  {
    // The last path element is the sensor instance, and zeroing it lets every instance match the
    // single entry in SENSOR_ITEMS. This changes the caller's array.
    path[path.length - 1] = 0; // zero out final index!
    int fieldNr = FieldPath.findValue(path, SENSOR_ITEMS);

    if (fieldNr >= 0) {
      dirty = true;
      parent.recordResult(true);
      fields[fieldNr].setValue(value);

      // Returns true only when the info field was written; any stored value also marks the parent
      // changed.
      return fieldNr == FIELD_INFO;
    } else {
      if (Settings.isFlagSet(64)) {
        Log.log(logBase+612, "BrocadeSensor.store() ILLEGAL INDEX: " + fieldNr);
      }
    }
    return parent.recordResult(false);
  }

  /**
   * Get a String representation of the sensor index
   */
  @Override
  public String toString()
  {
    return "Brocade Sensor " + fields[FIELD_INDEX];
  }

}
