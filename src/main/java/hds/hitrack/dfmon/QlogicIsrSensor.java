package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One sensor record below a QlogicIsrSysRecord. The live constructor registers it in the DataStore
 * with its parent. The file constructor leaves the parent null until resolveParent runs.
 */
final class QlogicIsrSensor extends ReportNode
{
    /**
     * Log ids are offsets from this base, so a failed store logs as 90000 + 600 = 90600.
     */
    private static final int LOG_BASE = 90000;

    /**
     * Field index for Parent's DataStore Address.
     */
    static final int PARENT_INDEX = 0;

    /**
     * Field index for Sensor Index.
     */
    static final int INDEX_FIELD = 1;

    /**
     * Field index for Sensor Type.
     */
    static final int TYPE_FIELD = 2;

    /**
     * Field index for Sensor Reading Units.
     */
    static final int UNITS_FIELD = 3;

    /**
     * Field index for Sensor Reading Value.
     */
    static final int VALUE_FIELD = 4;

    /**
     * Field index for High Reading Threshold.
     */
    static final int HIGH_FIELD = 5;

    /**
     * Field index for Low Reading Threshold.
     */
    static final int LOW_FIELD = 6;

    /**
     * Field index for Current Alarm State.
     */
    static final int STATE_FIELD = 7;

    /**
     * Number of fields in Data records for QlogicIsrSensor(s).
     */
    static final int FIELD_COUNT = 8;

    /**
     * List of enum names for TYPE_FIELD.
     */
    private static final String[] SENSOR_TYPE_NAMES =
    { null, "Front Temperature Blade 1", "Rear Temperature Blade 1", "CPU 1 Temperature Blade 1",
            " CPU 2 Temperature Blade 1", "Fan 1 Blade 1","Fan 2 Blade 1","Fan 3 Blade 1","PCM Stat Blade 1","PCM Power Blade 1",
            "Front Temperature Blade 2", "Rear Temperature Blade 2", "CPU 1 Temperature Blade 2",
            "CPU 2 Temperature Blade2", "Fan 1 Blade 2","Fan 2 Blade 2","Fan 3 Blade2","PCM Stat Blade 2","PCM Power Blade 2" };

    /**
     * List of enum names for UNITS_FIELD.
     */
    private static final String[] UNIT_NAMES =
    { null, "Celsius", "Not Applicable" };

    /**
     * List of sensor event names.
     */
    private static final String[] ACTION_NAMES =
    { "PCM Installed", "PCM Uninstalled", "PCM Power Plugged", "PCM Power Unplugged", "Fan Low", "Fan High", "Fan Healthy",
            "Fan Faulty", "Over Temperature", "Normal Temperature" };

    /**
     * List of enum names and corresponding status values for STATE_FIELD.
     */
    private static final String[] STATE_NAMES =
    { null, "Unknown", "Normal", "Warning", "Critical" };
    private static final int[] SENSOR_FIELD_INDEXES =
    { INDEX_FIELD, VALUE_FIELD, INDEX_FIELD, UNITS_FIELD, UNITS_FIELD, UNITS_FIELD, INDEX_FIELD, UNITS_FIELD, UNITS_FIELD,
            INDEX_FIELD };
    /**
     * Holds one status code per STATE_NAMES entry, matched by position, so both arrays must keep
     * five entries. For example, "Normal" at position 2 carries code 1 and "Critical" at position
     * 4 carries code 3.
     */
    private static final int[] STATUS_CODES =
    { 4, 4, 1, 2, 3 };

    /**
     * Field indexes for this nodes XML presentation
     */
    private static final int[] DISPLAY_FIELD_INDEXES =
    { INDEX_FIELD, TYPE_FIELD, UNITS_FIELD, VALUE_FIELD, HIGH_FIELD, LOW_FIELD, STATE_FIELD };

    /**
     * XML tag for sensor node.
     */
    private static final String XML_TAG = "Sensor";

    /**
     * OID reference below the parent system OID.
     */
    static final OidNode parentAddressRef = new ChildNodeMap(QlogicIsrSysRecord.SECTION_NODE, 4);

    /**
     * OID stub for SNMP path to sensors.
     */
    static final OidNode sensorNode = new OidNode(parentAddressRef, 1);

    /**
     * Path derived from OID sensorNode.
     */
    static final OidNode sensorPath = new ChildNodeMap(sensorNode, 1);

    /**
     * List of paths used to match descriptors.
     */
    static final OidNode[] storeIndexes =
    { new ScaledIndex(sensorPath, 1, TYPE_FIELD), new ScaledIndex(sensorPath, 2, INDEX_FIELD),
            new ScaledIndex(sensorPath, 3, UNITS_FIELD), new ScaledIndex(sensorPath, 4, VALUE_FIELD),
            new ScaledIndex(sensorPath, 5, HIGH_FIELD), new ScaledIndex(sensorPath, 6, LOW_FIELD),
            new ScaledIndex(sensorPath, 7, STATE_FIELD) };

    /**
     * Create a sensor with a parent and index.
     * 
     * @param i Index of this sensor.
     * @param par System parent.
     */
    QlogicIsrSensor(int i, QlogicIsrSysRecord par)
    {
        // Record type code for ReportNode. The file constructor passes the same value, so both
        // paths describe one record type.
        super('\u0087');

        parent = par;
        // Inside DataStore.lock, the fields are created and the parent address and index are set
        // before registerRecord. The record is therefore registered already populated.
        synchronized (DataStore.lock)
        {
            address = DataStore.describeType(type);
            createDataStores();

            ((LongField) fields[PARENT_INDEX]).setValue(par.getAddress());
            ((FieldInt) fields[INDEX_FIELD]).setValue(i);

            DataStore.registerRecord(this);
        }
        // Runs after the index is set, because key and label are taken from INDEX_FIELD.
        initState();
    }

    /**
     * Construct from a file deserialization.
     * 
     * @param file File to read the object data from.
     * @throws IOException if data cannot be read.
     */
    QlogicIsrSensor(RandomAccessFile file) throws IOException
    {
        super('\u0087');

        // No parent object is known yet; resolveParent links it later from the address in
        // PARENT_INDEX.
        parent = null;
        // The field array must exist before readAll, which fills it in array order. The order in
        // createDataStores is therefore also the order of the stored record.
        createDataStores();
        DataField.readAll(fields, file);
        initState();
    }

    /**
     * Initialize internal runtime state of an object.
     */
    private void initState()
    {
        sequence = getFieldValue(INDEX_FIELD);
        label = toString();
        // Child slot handed to the parent in resolveParent.
        parentSlot = 0;
    }

    /**
     * Create the data tables for a sensor.
     */
    private void createDataStores()
    {
        // Array positions must equal the *_FIELD constants, because storeValue and buildReport
        // index this array directly.
        fields = new DataField[FIELD_COUNT];
        fields[PARENT_INDEX] = new LongField("Parent DataStore Address");
        fields[INDEX_FIELD] = new IntField("Index");
        fields[TYPE_FIELD] = new FieldEnum("Type", SENSOR_TYPE_NAMES);
        fields[UNITS_FIELD] = new FieldEnum("Units", UNIT_NAMES);
        fields[VALUE_FIELD] = new IntField("Value");
        fields[HIGH_FIELD] = new IntField("High Threshold");
        fields[LOW_FIELD] = new IntField("Low Threshold");
        fields[STATE_FIELD] = new FieldEnum("State", STATE_NAMES, STATUS_CODES);
    }

    /**
     * Resolve Parent references for sensor objects.
     */
    @Override
    void resolveParent()
    {
        // The cast requires the record at the stored parent address to be a QlogicIsrSysRecord.
        parent = (QlogicIsrSysRecord) DataStore.getRecordAt(fields[PARENT_INDEX].getMaxLength());
        parent.addSubObject(parentSlot, this);

    }

    /**
     * Create an XML Sensor record. Build from XML template and data field values.
     * 
     * @return String Node base XML file.
     */
    @Override
    String buildReport()
    {
        // Only DISPLAY_FIELD_INDEXES are written, in that order, and the parent address never
        // appears. Lines end in CR LF.
        StringBuffer buffer = new StringBuffer(1000);

        buffer.append('<').append(XML_TAG).append(">\r\n");
        for (int i = 0; i < DISPLAY_FIELD_INDEXES.length; i++)
        {
            buffer.append(DfUtils.fieldToXml(fields[DISPLAY_FIELD_INDEXES[i]]));
        }
        buffer.append("</").append(XML_TAG).append(">\r\n");
        return buffer.toString();
    }

    /**
     * Byte serialization is not provided for this node.
     * 
     * @return Always null.
     */
    @Override
    byte[] toBytes()
    {
        return null;
    }

    /**
     * QlogicISR sensor report.
     * 
     * @param type Report type (0 = data store layout, 1 = XML layout).
     * @return Report requested.
     */
    static String getReport(int type)
    {
        QlogicIsrSensor node = null;
        try
        {
            // A throwaway instance from the file constructor, used only for its field definitions.
            // Any exception leaves node null, and the fallback text is returned.
            node = new QlogicIsrSensor(null);
        }
        catch (Exception e)
        {
        }
        if (node == null)
        {
            return "<p>No QlogicIsrSensor object!</p>\n";
        }

        switch (type)
        {
        case 0:
            return DataField.describeDataStoreLayout(node.fields, node.getTypeCode(), "QlogicISR Sensor");
        case 1:
            return DataField.describeXmlLayout(node.fields, DISPLAY_FIELD_INDEXES, "Sensor",
                    QlogicIsrSysRecord.SECTION_NAMES[0]);
        default:
            return "<p>Bad Type: " + type + "</p>\n";
        }
    }

    /**
     * Add a sensor value to the tree leaf.
     * 
     * @param base Ancestor OID tree in sequence array.
     * @param data Ascii string to extract fields from.
     * @return True if field index 7 (STATE_FIELD) has been updated.
     */
    boolean storeValue(int[] base, String data)
    {
        // Writes into the caller's array: the last element becomes 0 before matching. base must
        // hold at least one element, and the caller sees the change.
        base[base.length - 1] = 0; // truncate to leaf to key match
        // storeIndexes pairs each column number below sensorPath with the field it fills. The
        // result is that field index, or negative when nothing matches.
        int index = OidNode.findValue(base, storeIndexes);
        if (index >= 0)
        {
            fields[index].setValue(data);
            dirty = true;
            // 7 is STATE_FIELD, so only a state update returns true.
            return (index == 7);
        }
        // Reached only with a negative index. The message is logged only when config flag 64 is
        // set.
        if (ConfigManager.isFlagSet(64))
            Logger.log(LOG_BASE + 600, "QlogicIsrSensor.store() ILLEGAL INDEX: " + index);

        return false;
    }

    /**
     * Sensor title description.
     * 
     * @return String Description used in Tree nodes, Title bars, & file cache name.
     */
    @Override
    public String toString()
    {
        // label is captured once in initState, so a later change to INDEX_FIELD does not change
        // it.
        return "Sensor [" + fields[INDEX_FIELD] + "]";
    }

}
