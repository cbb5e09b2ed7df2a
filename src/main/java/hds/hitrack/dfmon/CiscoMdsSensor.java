/*
 * Models one hardware sensor entry from an SNMP entity sensor table as a stored record with ten
 * typed fields, filled from SNMP responses and persisted through DataStore. Polling calls
 * updateField for sensor columns and updateSensor for per-sensor thresholds, which are created on
 * demand and kept in the sensors map; writeTo then turns the status and threshold crossings into
 * report errors. A record is built either live from an index and a parent EntityMib, which writes
 * it at once, or read back from a file, after which resolveParent relinks the parent. toBytes and
 * renderHtml share buildReportFields and COLUMN_ORDER, so the report and its documented layout
 * match.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

final class CiscoMdsSensor extends FibreSubObject
{
    /**
     * Log codes for this class are this base plus a per-message offset.
     */
    private static final int LOG_CODE_BASE = 27000;

    static final int MODE_NAME = -1;
    static final int MODE_NONE = 0;
    static final int MODE_VALUE = 1;

    // Data Types
    static final int TYPE_OTHER = 2;
    static final int TYPE_UNKNOWN = 3;
    static final int TYPE_VOLTS_AC = 4;
    static final int TYPE_VOLTS_DC = 5;
    static final int TYPE_AMPERES = 6;
    static final int TYPE_WATTS = 7;
    static final int TYPE_HERTZ = 8;
    static final int TYPE_CELSIUS = 9;
    static final int TYPE_PERCENT_RH = 10;
    static final int TYPE_RPM = 10;
    static final int TYPE_CMM = 11;
    
    /**
     * Positions into the eleven-entry array from buildReportFields, in the order columns are
     * written; positions 5, 8 and 9 (previous value, stored timestamp, parent address) are left
     * out, and 10 is the appended report timestamp.
     */
    private static final short[] COLUMN_ORDER =
    {
        7,      // Index
        0,      // Data Type
        1,      // Data Scale
        3,      // Status
        2,      // Precision
        4,      // Sensor Value
        6,      // UpdateRate
        10      // Report Timestamp
    };

    private static final String TAG_CSEA = "CSEA";
    
    private static final String[] DATA_TYPE_NAMES =
    {
        null,   // 0
        "Other",
        "Unknown",
        "Volts AC", // 3
        "Volts DC",
        "Amperes",  // 5
        "Watts",
        "Hertz",    // 7
        "Celsius",
        "Percent RH",   // 9
        "RPM",
        "CMM",          // 11
        "Boolean",
        "User Defined",
        "dBm",          // 14
    };
    private static final String[] BOOLEAN_NAMES =
    {
        "Illegal",  // 0
        "True",
        "False",
    };
    private static final String[] DATA_SCALE_NAMES =
    {
        null,           // 0        
        "Yocto",
        "Zepto",        // 2
        "Atto",
        "Femto",        // 4
        "Pico",
        "Nano",         // 6
        "Micro",		// 7
        "Milli",
        "Units",		// 9
        "Kilo", 
        "Mega",
        "Giga",
        "Tera",
        "Exa",
        "Peta",
        "Zetta",
        "Yotta",        // 17
    };

    private static final String[] STATUS_NAMES =
    {
        null,       // 0
        "Ok",
        "Not Available",
        "Not Operational",  // 3
    };    
    
    private static final String[] COMPARISON_NAMES= {
        null,               // 0
        "Less Than",
        "Less or Equal",
        "Greater Than",
        "Greater or Equal",
        "Equal To",
        "Not Equal To",
    };

    /**
     * Parallel to STATUS_NAMES by position and passed with it to the Status field.
     */
    static final int[] STATUS_CODES = { 2, 1, 4, 2 };

    
    //
    // Entity OID Spine    
    //
static final OidNode ENTITY_ROOT = new ChildNodeMap (CiscoSys.sensorOid, 1);
static final OidNode ENTITY_CHILD = new OidNode (ENTITY_ROOT, 1);
static final OidNode ENTITY_SIBLING = new OidNode (ENTITY_ROOT, 2);
static final OidNode ENTITY_GROUP = new OidNode (ENTITY_CHILD, 1);
static final OidNode SENSOR_GROUP  = new ChildNodeMap (ENTITY_GROUP, 1);

/**
 * The third arguments here are the field slots 0, 1, 2, 4, 3, 8 and 6; slots 5, 7 and 9 are never
 * filled from SNMP but by writeTo and the live constructor.
 */
static final OidNode[] SENSOR_FIELDS = {
new ScaledIndex (SENSOR_GROUP, 1, 0, 2),
new ScaledIndex (SENSOR_GROUP, 2, 1, 2),
new ScaledIndex (SENSOR_GROUP, 3, 2, 2),
new ScaledIndex (SENSOR_GROUP, 4, 4),
new ScaledIndex (SENSOR_GROUP, 5, 3),
new ScaledIndex (SENSOR_GROUP, 6, 8),
new ScaledIndex (SENSOR_GROUP, 7, 6),
};


/**
 * Thresholds created by updateSensor are keyed by index[1] and those from addSensor by the
 * threshold's field 4; dump relies on every key being an Integer.
 */
HashMap sensors;    // thresholds keyed by index
/**
 * Parent record, set by the live constructor or by resolveParent, and null after a file read until
 * resolveParent finds it.
 */
EntityMib entityMib;
int[] scratchIndices;
String label2;

//
// Constructor
//
CiscoMdsSensor (int index, EntityMib mib)
{
    super ('S');   // Type: Cisco MDS Sensor

    initFields();

    entityMib = mib;
    
    ((FieldInt)fields[7]).setValue (index);
    ((LongField)fields[9]).setValue (entityMib.getAddress());

    // Fields 7 and 9 are already set, so the first stored image carries the index and parent
    // address; taking the address from describeType and the first write happen together under
    // DataStore.lock.
    synchronized (DataStore.lock) {
        address = DataStore.describeType (type);
        DataStore.writeRecord (this);
    }

}

//
// Constructor read object from file
//
CiscoMdsSensor (RandomAccessFile file) throws IOException
{
    super ('S');

    initFields();
    
    // Reads all ten fields in initFields order; entityMib stays null here, so resolveParent has to
    // run before writeTo, which dereferences it.
    DataField.readAll (fields, file);
}

private void resetPrefix()
{
    label = "Sensor ";
}

private void initFields()
{
    // Slot order is the stored layout that readAll depends on, and COLUMN_ORDER, SENSOR_FIELDS and
    // the numeric indexes used throughout refer to these positions, so reordering slots breaks all
    // of them.
    fields = new DataField[10];
    fields[0] = new FieldEnum ("Data Type", DATA_TYPE_NAMES);
    fields[1] = new FieldEnum ("Data Scale", DATA_SCALE_NAMES);
    fields[2] = new ByteField ("Precision");
    fields[3] = new FieldEnum ("Status", STATUS_NAMES, STATUS_CODES);
    fields[4] = new FieldInt ("Sensor Value");
    fields[5] = new FieldInt ("Sensor's Previous Value");
    fields[6] = new FieldInt ("UpdateRate");
    fields[7] = new FieldInt ("Index");
    fields[8] = new DateField ("Timestamp");
    fields[9] = new LongField ("Parent EntityMIB Address");
}

//
// Private methods
//

//
// Copies the stored fields and appends a report timestamp
//
private DataField[] buildReportFields()
{
    // The first ten entries are the same field objects, so the report reflects current values;
    // slot 10 is a new FieldInt holding the stored timestamp's numeric value narrowed to int.
    DataField[] gks = new DataField[11];
    
    for (int i = 0; i < fields.length; i++) { gks[i] = fields[i]; }
    
    // add timestamp
    gks[10] = new FieldInt ("Report Timestamp", (int)fields[8].getMaxLength());
    
    return gks;
}

//
// Public methods
//

//
// report status and threshold alarms to the event
//
void writeTo (ReportTrigger event)
{
    // Problems are labelled with the parent's field 8 and the current status text.
    DataField.reportProblems (event, fields, entityMib.fieldToString (8) + ": " +
                                  fields[3].toString());

    CiscoSensorThreshold threshold;
    StringBuffer buffer;

    // check for sensor threshold alarms
    if (fields[3].toString().equals (STATUS_NAMES[1])) {    // Behave ONLY if status == OK
    
        // Threshold checks run only when the status text equals "Ok"; with any other status only
        // the problem report above is produced, though the previous value is still updated at the
        // end.
        if (sensors != null) {
        
            for (Iterator iter = sensors.values().iterator(); iter.hasNext(); ) {
            
                threshold = (CiscoSensorThreshold)iter.next();

                    // check to see if threshold is now matched
                if (threshold.matches ((int)fields[4].getMaxLength())) {
                
                    // check to see if it just reached threshold
                    if (!threshold.matches ((int)fields[5].getMaxLength())) {   // add flag
                    
                        // A threshold crossed between the previous and current reading flags the
                        // event and adds a detailed message, e.g. the label, then 40->55, then
                        // threshold fields 1 and 5; while it stays crossed only the short message
                        // below is added on later calls.
                        event.flagged = true;

                                // Generate Threshold Exceeded Message
                        buffer = new StringBuffer();
                        buffer.append (entityMib.fieldToString (8));
                        
                        buffer.append (' ');
                        buffer.append ((int)fields[5].getMaxLength());
                        buffer.append ("->");
                        buffer.append ((int)fields[4].getMaxLength());
                        
                        buffer.append (' ');
                        buffer.append (threshold.fieldToString (1));
                        buffer.append (' ');
                        buffer.append (threshold.fieldToString (5));
                        
                        Logger.log (LOG_CODE_BASE + 131, "Report Cisco Threshold " + buffer.toString());
                        
                        event.addError (buffer.toString());
                    }
                    // Added on every call while the current value matches, including the call of
                    // the first crossing.
                    event.addError (entityMib.fieldToString (8) + " Threshold Exceeded");
                }
            }
        }
    }
    ((FieldInt)fields[5]).setValue ((int)fields[4].getMaxLength());    // set last value
}

void markDeleted()
{
    // Cascades deletion to every threshold, detaches this record and, if linked, clears the
    // parent's reference to it.
    Collection sensors = getSensors();
    if (sensors != null) {
        CiscoSensorThreshold threshold;
        for (Iterator iter = sensors.iterator(); iter.hasNext(); ) {
            threshold = (CiscoSensorThreshold)iter.next();
            threshold.markDeleted();
        }
    }
    detach();
    if (entityMib != null) {
        entityMib.clearSensor();
    }
}

void removeUnscanned()
{
    boolean isDirty = false;
    CiscoSensorThreshold threshold;
    
    Collection sensors = getSensors();
    if (sensors != null) {
        for (Iterator iter = sensors.iterator(); iter.hasNext(); ) {
            threshold = (CiscoSensorThreshold)iter.next();
            // Thresholds for which consumeDirty returns false are marked deleted; the record is
            // rewritten only if at least one was.
            if (!threshold.consumeDirty()) {
                Logger.log (LOG_CODE_BASE + 103, "Delete " + threshold + ": Not Scanned");
                threshold.markDeleted();
                isDirty = true;
            }
        }
    }
    if (isDirty) {
        DataStore.writeRecord (this);
    }
}

void removeSensor (CiscoSensorThreshold sensor)
{
    sensors.remove (sensor.getSequence());
}

//
// Format an int padded with leading zeros to the given length
//
private String formatPadded (int value, int length)
{
    // The pattern is length zeros, which DecimalFormat treats as a minimum digit count, so
    // formatPadded(7, 3) gives "007"; longer values are not truncated.
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < length; i++) {
        buffer.append ('0');
    }
    return new DecimalFormat (buffer.toString()).format (value);
}

String fieldToString (int index)
{
    StringBuffer buffer;
    int value;
    
    switch (index) {
    // Combined unit label of scale name, hyphen and data type name, with the scale left out when
    // its value is 9, the Units entry of DATA_SCALE_NAMES.
    case -1:
        buffer = new StringBuffer();
        if (fields[1].getMaxLength() != 9L) {
            buffer.append (fields[1].toString());
            buffer.append ('-');
        }
        buffer.append (fields[0].toString());
        return buffer.toString();

    case 4:
        // Renders the sensor value using Precision as a count of decimal places. For value 12345
        // and precision 2, mult is 100, a is 123 and b is 45, giving "123.45"; for -5 and 2, a is
        // 0 so the sign would be lost and is added back, giving "-0.05". A negative precision such
        // as -3 only zero-pads, 7 becoming "007"; precision outside -8..9 falls back to the raw
        // integer, and 9 keeps mult at 10^9, still within int range.
        int count = (int)fields[2].getMaxLength();
        value = (int)fields[4].getMaxLength();

        if (count == 0) { return String.valueOf (value); }
        else if (count >= -8 && count <= 9) {
            if (count < 0) { return formatPadded (value, -count); }
        
            int mult = 1;
            for (int i = 0; i < count; i++) { mult *= 10; }
        
            int a = value / mult;   // the integer part
            int b = Math.abs (value % mult);   // the non-integer part
        
            return (value < 0 && a == 0 ? "-" : "") + a + '.' + formatPadded (b, count);
        } else {
            return String.valueOf (value);
        }
    }
    // Any other index uses the inherited formatting.
    return super.fieldToString (index);
}

/**
 * Returns a live view of the map's values, or null when no threshold was ever added.
 */
Collection getSensors() { return sensors == null ? null : sensors.values(); }

void resolveParent()
{
    // Parent address saved in field 9 by the live constructor; if no record is found there,
    // entityMib stays null and only a log entry is made.
    long address = fields[9].getMaxLength();
    entityMib = (EntityMib)(DataStore.getRecordAt (address));
    if (entityMib == null) {
        Logger.log (LOG_CODE_BASE + 632, "Null EntityMib object: 0x" + DfUtils.toHex (address, 8));
        return;
    }
    entityMib.setSensor (this);
}

byte[] toBytes()
{
    // Builds the CSEA-tagged report record from the eleven report fields in COLUMN_ORDER.
    return DataField.buildRecord (TAG_CSEA, buildReportFields(), COLUMN_ORDER);
}

void refresh()
{
    // Writes this record first, then each threshold.
    DataStore.writeRecord (this);
    
    Collection sensors = getSensors();
    if (sensors == null) { return; }
    
    CiscoSensorThreshold threshold;
    for (Iterator iter = sensors.iterator(); iter.hasNext(); ) {
        threshold = (CiscoSensorThreshold)iter.next();
        DataStore.writeRecord (threshold);
    }
}

void addSensor (CiscoSensorThreshold sensor)
{
    // Created lazily with a small capacity, as in updateSensor.
    if (sensors == null) { sensors = new HashMap (2); }

    Integer key = new Integer (sensor.getFieldValue (4));
    sensors.put (key, sensor);
}

//
// report field html format
//
static String renderHtml (int type)
{
    CiscoMdsSensor metadata;

    // A layout template is read with a null file, and any exception from that read yields the
    // error paragraph; type 0 describes the stored layout, type 1 the report layout.
    try { metadata = new CiscoMdsSensor ((RandomAccessFile)null); }
    catch (Exception e) { metadata = null; }
    if (metadata == null) { return "<p>No CiscoMdsSensor object!</p>\n"; }

    switch (type) {
    case 0:
        return DataField.describeDataStoreLayout (metadata.fields, metadata.getTypeCode(), "Cisco MDS Sensor");
    case 1:
        return DataField.describeReportLayout (metadata.buildReportFields(), COLUMN_ORDER, TAG_CSEA, "Cisco MDS Sensor");
    default: return "<p>Bad Type: " + type + "</p>\n";
    }
}

void dump()
{
    Logger.log (202, "      " + describe() + " " + toString());
    
    if (sensors == null) { return; }
    Collection coll = sensors.keySet();
    if (coll == null) { return; }
    // Keys are sorted so thresholds are logged in ascending key order.
    Integer[] keys = (Integer[])coll.toArray (new Integer[coll.size()]);
    Arrays.sort (keys);
    CiscoSensorThreshold threshold;
    for (int i = 0; i < keys.length; i++) {
        threshold = (CiscoSensorThreshold)sensors.get (keys[i]);
        Logger.log (27202, "        " + threshold.describe() + " " + threshold);
    }
}

boolean updateField (int[] oid, String value, int[] index)
{
    // Returns the target field slot for the OID, or a negative value for an OID not in
    // SENSOR_FIELDS, which is logged only when configuration flag 64 is set.
    int i = OidNode.findValue (oid, SENSOR_FIELDS, index);
    
    if (i < 0) {
        if (ConfigManager.isFlagSet (64)) {
            Logger.log (27433, "Invalid Object: " + SnmpOid.toOidString (oid));
        }
        return false;
    }
    fields[i].setValue (value);
    // The return value below keeps the caller feeding OIDs until the field of the last
    // SENSOR_FIELDS entry has been set.
    dirty = true;
    
    // return false once the last field has been read
    return i != SENSOR_FIELDS[SENSOR_FIELDS.length - 1].getValue();
}

boolean updateSensor (int[] oid, String value, int[] index)
{
    if (sensors == null) { sensors = new HashMap (2); }

    // index[1] selects the threshold within this sensor; an unseen key creates a threshold bound
    // to this sensor, and setCondition's result goes back to the caller.
    int k = index[1];
    CiscoSensorThreshold s = (CiscoSensorThreshold)sensors.get (k);
    if (s == null) {
        s = new CiscoSensorThreshold (k, this);
        sensors.put (k, s);
    }
    return s.setCondition (oid, value, index);
}

public String toString() { return "Cisco Sensor [" + fields[7] + ']'; }
}
