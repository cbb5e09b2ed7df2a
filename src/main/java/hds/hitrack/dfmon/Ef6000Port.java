/*
 * Models one EF6000 port as a sub-record of an Ef6000Sys, with ten stored fields: parent address,
 * index, state enums, connector type and three bitmask fields. A live port is built from its index
 * and parent and written to DataStore at once. A stored port is read from file and linked to its
 * parent later by resolveParent, using the address kept in field 0. SNMP updates go through
 * setField, which finds the target field in one of two OID tables chosen by product MIB. For
 * export, buildReport adds an eleventh field holding the index minus one, which the field-access
 * overrides also treat as ordinal 10.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * <h1>Record for an EF6000 port</h1>
 */
final class Ef6000Port extends FibreSubObject {

    private static final int maxSize = 28000;

    /**
     * Ordinals into fields. Both report index constants are 10, one past the ten stored slots, so
     * ordinal 10 is computed rather than stored; FIELD_COUNT counts it.
     */
    static final int ID_NONE = 0;
    static final int INDEX_FIELD = 1;
    static final int STATE_FIELD = 2;
    static final int OPER_STATUS_FIELD = 3;
    static final int ADMIN_STATUS_FIELD = 4;
    static final int CONNECTOR_FIELD = 5;
    static final int DISTANCE_FIELD = 6;
    static final int TYPE_FIELD = 7;
    static final int MEDIA_FIELD = 8;
    static final int SPEED_FIELD = 9;
    static final int REPORT_INDEX_FIELD = 10; // use INDEX - 1
    static final int REPORT_INDEX_FIELD_ALT = 10;
    static final int FIELD_COUNT = 11;

    /**
     * Slot list passed with productCode to buildRecord and describeReportLayout: report slot 10
     * first, then slots 2 to 9, leaving out the parent address and raw index.
     */
    private static final short[] portIndexes = { 10,2,3,4,5,6,7,8,9 };
    private static final String productCode = "E60P";

    /**
     * Flag bytes for the bitmask fields; the 0x80 casts come out negative as Java bytes, and the
     * bit patterns are unchanged.
     */
    private static byte DISTANCE_FLAG_1 = (byte)0x01;
    private static byte DISTANCE_FLAG_2 = (byte)0x10;
    private static byte DISTANCE_FLAG_3 = (byte)0x20;
    private static byte DISTANCE_FLAG_4 = (byte)0x40;
    private static byte DISTANCE_FLAG_5 = (byte)0x80;
    private static byte MEDIA_FLAG_1 = (byte)0x01;
    private static byte MEDIA_FLAG_2 = (byte)0x04;
    private static byte MEDIA_FLAG_3 = (byte)0x08;
    private static byte MEDIA_FLAG_4 = (byte)0x80;
    private static byte SPEED_FLAG_1 = (byte)0x01;
    private static byte SPEED_FLAG_2 = (byte)0x04;
    private static byte SPEED_FLAG_3 = (byte)0x10;
    private static byte SPEED_FLAG_4 = (byte)0x40;

    /**
     * Position 0 is null; STATE_SIZES has one entry per name (19 of each), matching position by
     * position.
     */
    static final String[]
            stateNames = {null, "Not Installed", "Available", "Blocked", "Unavailable", "Link Failure",
            "Link Fail LOL", "Internal Diagnostics", "External Loop", "Port Fail", "SR", "LR",
            "Inaccessible", "Inactive", "Unaddressable", "Degraded", "Disabled", "Invalid Attach",
            "Segmented"};
    /**
     * Each names array lines up by position with its bits array: five distance entries, four media
     * and four speed.
     */
    static final String[]
            operStatusNames = {null, "Online", "Offline", "Testing", "Faulty"},
            adminStatusNames = {null, "Online", "Offline", "Testing"},
            connectorNames = {null, "Unknown", "lc", "mt-rj", "mu", "Internal"},
            distanceNames = {null, "Unknown", "Long Distance (LL-V)", "Longwave Laser (LL)", "Shortwave Laser OFC (SL)", "Shortwave Laser no-OFC (SN)", "Longwave Laser (LC)"},
            mediaLengthNames = {"Unknown", "Long","Intermediate","Short","Very Long"},
            mediaNames = {"Single Mode", "Multi-Mode 50", "Multi-Mode 62.5","Copper"},
            speedNames = {"100M","200M","400M","1000"};
    static final int[]
            STATE_SIZES = { 4, 4, 1, 4, 4, 4, 4, 1, 1, 4, 1, 1, 2, 4, 2, 3, 2, 2, 4 },
            OPER_STATUS_SIZES = {4,1,4,4,3},
            ADMIN_STATUS_SIZES = {4,1,4,4};
    private static final byte[]
            DISTANCE_BITS = {DISTANCE_FLAG_1,DISTANCE_FLAG_2,DISTANCE_FLAG_3,DISTANCE_FLAG_4,DISTANCE_FLAG_5},
            MEDIA_BITS = {MEDIA_FLAG_1,MEDIA_FLAG_2,MEDIA_FLAG_3,MEDIA_FLAG_4},
            SPEED_BITS = {SPEED_FLAG_1,SPEED_FLAG_2,SPEED_FLAG_3,SPEED_FLAG_4};

    /**
     * Two OID layouts for the same columns: portNode is portParent itself (arc 1 under the system
     * node), and portInfoNode sits one arc deeper.
     */
    static final OidNode portRoot = Ef6000Sys.SYSTEM_NODE;
    static final OidNode portParent = new ChildNodeMap(portRoot,1);
    static final OidNode portNode = portParent;
    static final OidNode portInfoNode = new ChildNodeMap(portParent,1);

    /**
     * Column arc n maps to field n for arcs 2 to 9.
     */
    static final OidNode[] portNodes = {
        new ScaledIndex(portNode,2,STATE_FIELD),
        new ScaledIndex(portNode,3,OPER_STATUS_FIELD),
        new ScaledIndex(portNode,4,ADMIN_STATUS_FIELD),
        new ScaledIndex(portNode,5,CONNECTOR_FIELD),
        new ScaledIndex(portNode,6,DISTANCE_FIELD),
        new ScaledIndex(portNode,7,TYPE_FIELD),
        new ScaledIndex(portNode,8,MEDIA_FIELD),
        new ScaledIndex(portNode,9,SPEED_FIELD)};

    static final OidNode[] portInfoNodes = {
        new ScaledIndex(portInfoNode,2,STATE_FIELD),
        new ScaledIndex(portInfoNode,3,OPER_STATUS_FIELD),
        new ScaledIndex(portInfoNode,4,ADMIN_STATUS_FIELD),
        new ScaledIndex(portInfoNode,5,CONNECTOR_FIELD),
        new ScaledIndex(portInfoNode,6,DISTANCE_FIELD),
        new ScaledIndex(portInfoNode,7,TYPE_FIELD),
        new ScaledIndex(portInfoNode,8,MEDIA_FIELD),
        new ScaledIndex(portInfoNode,9,SPEED_FIELD)};

    /**
     * Stores the parent's address in field 0 and the index in field 1 before the first write, all
     * under the DataStore lock; initFields runs afterwards since it only sets in-memory members.
     */
    Ef6000Port( int index, Ef6000Sys parentObject ) {
        super('"');
        parent = parentObject;
        synchronized( DataStore.lock ) {
            address = DataStore.describeType(type);
            createGauges();
            ((LongField)fields[0]).setValue(parent.getAddress());
            ((FieldInt)fields[INDEX_FIELD]).setValue(index);
            DataStore.writeRecord( this );
        }
        initFields();
    }

    /**
     * Parent stays null until resolveParent runs.
     */
    Ef6000Port( RandomAccessFile raf ) throws IOException {
        super('"');
        parent = null;
        createGauges();
        DataField.readAll( fields, raf );
        initFields();
    }

    /** called by both ctors after fields created */
    private void initFields() {
        // parentSlot is the list number that resolveParent passes to the parent's addSubObject;
        // label and toString both subtract one from the index field's getMaxLength.
        label = "Port [" + (fields[INDEX_FIELD].getMaxLength()-1) + ']';
        sequence = new Integer( getFieldValue( INDEX_FIELD ));
        parentSlot = INDEX_FIELD;
    }

    private void createGauges() {
        // Ten slots in file order; ordinal 10 is never stored.
        fields = new DataField[10];
        fields[0] = new LongField( "Parent EF600Sys Address" );
        fields[1] = new IntField( "Index" );
        fields[2] = new FieldEnum( "State", stateNames, STATE_SIZES );
        fields[3] = new FieldEnum( "Oper. Status", operStatusNames, OPER_STATUS_SIZES );
        fields[4] = new FieldEnum( "Admin. Status", adminStatusNames, ADMIN_STATUS_SIZES );
        fields[5] = new ByteField( "Connector Type" );
        fields[6] = new BitMaskField( "Distance", DISTANCE_BITS, mediaLengthNames );
        fields[7] = new FieldEnum( "Type", distanceNames );
        fields[8] = new BitMaskField( "Media", MEDIA_BITS, mediaNames );
        fields[9] = new BitMaskField( "Speed", SPEED_BITS, speedNames );
    }

    /** add Report Index field at end holding (port Index - 1) */
    private DataField[] buildReport() {
        // Shares the ten live field objects and adds a fresh ByteField for slot 10.
        DataField[] report = new DataField[11];
        for( int i=0; i<10; i++ ) {
            report[i] = fields[i];
        }
        report[10] = new ByteField( "Report Index" );
        // store the decremented index as a signed byte
        int idx = (int)report[INDEX_FIELD].getMaxLength();
        // The index is decremented, then values above 127 wrap to a signed byte. For example, 200
        // becomes 199 and is stored as -57, while 5 becomes 4.
        if( --idx > 127 ) {
            ((ByteField)report[10]).setValue(idx-256);
        } else {
            ((ByteField)report[10]).setValue(idx);
        }
        return report;
    }

    @Override
    String fieldToString(int ordinal) {
        // Ordinal 10 comes from getFieldValue below rather than from a stored field.
        if( ordinal == REPORT_INDEX_FIELD_ALT ) {
            return String.valueOf(getFieldValue(ordinal));
        }
        return super.fieldToString(ordinal);
    }

    @Override
    int getFieldValue(int ordinal) {
        if( ordinal == REPORT_INDEX_FIELD_ALT ) {
            // Computed value: stored index minus one, so index 5 reports as 4.
            return super.getFieldValue( INDEX_FIELD ) -1;
        }
        return super.getFieldValue(ordinal);
    }

    @Override
    FieldDescriptor getFieldWrapper(int ordinal) {
        if( ordinal == REPORT_INDEX_FIELD_ALT ) {
            // Reuses the index field's wrapper, with its units set to the computed string.
            FieldDescriptor fw = super.getFieldWrapper( INDEX_FIELD );
            fw.units = fieldToString(ordinal);
            return fw;
        }
        return super.getFieldWrapper( ordinal );
    }


    static OidNode[] portNodesFor(int productMib) {
        OidNode[] table;
        // MIB 1 selects the deeper portInfo layout and MIB 2 the direct one; any other value is
        // logged and falls back to the direct layout.
        switch( productMib ) {
            case 1:
                table = portInfoNodes;
                break;
            case 2:
                table = portNodes;
                break;
            default:
                Logger.log( 28611, "INVALID ProductMIB: " + productMib );
                table = portNodes;
                break;
        }
        return table;
    }

    /**
     * Same MIB choice as portNodesFor, but returns the parent node instead of the column table.
     */
    static OidNode portInfoNodeFor(int productMib) {
        OidNode table;
        switch( productMib ) {
            case 1:
                table = portInfoNode;
                break;
            case 2:
                table = portNode;
                break;
            default:
                Logger.log( 28611, "INVALID ProductMIB: " + productMib );
                table = portNode;
                break;
        }
        return table;
    }

    @Override
    void resolveParent() {
        // Field 0 holds the parent's record address, so DataStore must already hold that record;
        // this port is then registered in the parent's list.
        parent = (Ef6000Sys)DataStore.getRecordAt(fields[0].getMaxLength());
        parent.addSubObject(parentSlot, this);
    }

    boolean isInstalled() {
        // A port counts as not installed when both state and type are 0; toBytes then returns
        // null, leaving the port out of the export.
        if( fields[STATE_FIELD].getMaxLength() == 0L && fields[TYPE_FIELD].getMaxLength() == 0L ) {
            return false;
        }
        return true;
    }

    @Override
    byte[] toBytes() {
        if( !isInstalled() ) return null;
        return DataField.buildRecord( productCode, buildReport(), portIndexes );
    }

    static String report( int type ) {
        Ef6000Port port = null;
        try {
            port = new Ef6000Port( null );
        } catch( Exception ignored ) {
        }
        if( port == null ) return "<p>No Ef6000Port object!</p>\n";

        switch( type ) {
            case 0:
                return DataField.describeDataStoreLayout( port.fields, port.getTypeCode(), "McData Ef6000 Port" );
            case 1:
                return DataField.describeReportLayout( port.buildReport(), portIndexes, productCode, "McData Ef6000 Port" );
            default:
                return "<p>Bad Type: " + type + "</p>\n";
        }
    }

    /**
     * Process SNMP updates from live device
     * @param oid object id of the value; its last element is reset to 0
     * @param value new value of the addressed field
     * @param productMib product MIB selecting the node table
     * @return true if the speed field was updated
     */
    boolean setField(int[] oid, String value, int productMib) {
        boolean success = false;
        // Zeroes the last arc in the caller's array, and find then drops trailing zeros. For
        // example, column 7 of row 5 becomes row 0, is looked up without the row arc, and maps to
        // TYPE_FIELD.
        oid[oid.length-1] = 0;
        int field = OidNode.findValue( oid, portNodesFor(productMib) );
        if( field >= 0 ) {
            // Any matched field marks the record dirty, but the result is true only for the speed
            // field.
            dirty = true;
            fields[field].setValue(value);
            success = field == SPEED_FIELD;
        } else if( ConfigManager.isFlagSet( 64 )) {
            Logger.log( 28612, "Ef6000Port: ILLEGAL ObjId: "  + SnmpOid.toOidString(oid) );
        }
        return success;
    }

    @Override
    public String toString() {
        return "EF6000 PORT Index[" + (fields[INDEX_FIELD].getMaxLength()-1) + ']';
    }

} // Ef6000Port
