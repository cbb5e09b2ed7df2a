/*
 * Models one fan record that belongs to a TitanSys parent, with five data fields: parent address,
 * packed index, fitted status, speed status and speed. A new fan is written to DataStoreRegistry
 * under the registry lock. A fan read back from a file has no parent until resolveParent looks the
 * parent up by its stored address and registers the fan in it. The index field packs a cluster
 * number and an index, which two negative pseudo field numbers expose to the report, field-access
 * and HTML-layout code. store routes incoming values to fields through SPEC_TABLE.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class Fan extends ReportNode {

private static final int DEFAULT_TIMEOUT = 90000;

static final int PARENT_INDEX = 0;
static final int INDEX_FIELD = 1;
static final int FITTED_FIELD = 2;
static final int SPEED_STATUS_FIELD = 3;
static final int SPEED_FIELD = 4;
static final int FIELD_COUNT = 5;

static final int CLUSTER_SHIFT = 12;
/**
 * Equals 0xFFF (4095), the largest index that fits below the cluster bits.
 */
static final int INDEX_MASK = (1 << CLUSTER_SHIFT) - 1;

// Pseudo indices for XML elaboration.
static final int CLUSTER_SELECT = -1;
/**
 * Both are negative, so they cannot clash with the real field slots 0 to 4.
 */
static final int INDEX_SELECT = -2;

static final String[] FITTED_NAMES = { null, "Ok", "Ok, ID Wrong", "Not Fitted", "Unknown" };
static final String[] SPEED_NAMES = { null, "Ok", "Warning", "Severe", "Unknown" };
/**
 * Parallel to FITTED_NAMES by position; the last two names both store 4.
 */
private static final int[] FITTED_VALUES = { 0, 1, 2, 4, 4 };
private static final int[] SPEED_VALUES = { 0, 1, 2, 3, 4 };
/**
 * Field order used by buildReport and by renderHtml layout 1; the parent address is left out.
 */
private static final int[] DISPLAY_ORDER = { CLUSTER_SELECT, INDEX_SELECT, FITTED_FIELD, SPEED_STATUS_FIELD, SPEED_FIELD };
private static final String TYPE_NAME = "Fan";

static final FieldPath ROOT_SPEC = new FieldPath(TitanSys.POWER_ENTRY_OID, 11);
static final FieldPath INDEX_SPEC = new ChildKey(ROOT_SPEC, INDEX_FIELD);
/**
 * Maps path components 3, 4 and 5 under INDEX_SPEC to the fitted, speed-status and speed slots,
 * for use by store.
 */
static final FieldPath[] SPEC_TABLE = {
        new IndexedField(INDEX_SPEC, 3, FITTED_FIELD),
        new IndexedField(INDEX_SPEC, 4, SPEED_STATUS_FIELD),
        new IndexedField(INDEX_SPEC, 5, SPEED_FIELD),
};

Fan( int index, TitanSys parent )
{
    super('\u00a6');
    this.parent = parent;
    // Address assignment, field setup and the record write run as one step with respect to other
    // code synchronized on the same registry lock.
    synchronized( DataStoreRegistry.lock )
    {
        address = DataStoreRegistry.describeType(type);
        createFields();
        ((LongField) fields[PARENT_INDEX]).setValue(parent.getAddress());
        ((FieldInt) fields[INDEX_FIELD]).setValue(index);
        DataStoreRegistry.writeRecord(this);
    }
    finishInit();
}

Fan( RandomAccessFile rs ) throws IOException
{
    super('\u00a6');
    // The parent stays null until resolveParent runs with the address read from the file.
    parent = null;
    createFields();
    Field.readAll(fields, rs);
    finishInit();
}

private void finishInit()
{
    sequence = getFieldValue(INDEX_FIELD);
    label = toString();
    // resolveParent uses this slot number when registering with the parent.
    parentSlot = 2;
}

private void createFields()
{
    fields = new DataField[FIELD_COUNT];
    fields[PARENT_INDEX] = new AddressField("Parent DataStore Address");
    fields[INDEX_FIELD] = new IntField("Index");
    fields[FITTED_FIELD] = new ChoiceField("Fitted Status", FITTED_NAMES, FITTED_VALUES);
    fields[SPEED_STATUS_FIELD] = new ChoiceField("Speed Status", SPEED_NAMES, SPEED_VALUES);
    fields[SPEED_FIELD] = new IntField("Speed");
}

/**
 * Cluster goes in the bits above 12 and index in the low 12 bits; for {3, 5} the result is 3<<12 |
 * 5 = 12293. indices[1] must stay below 4096 or it spills into the cluster bits.
 */
static int pack( int[] indices )
{
    return (indices[0] << CLUSTER_SHIFT) | indices[1];
}

/**
 * Both read the packed value through getMaxLength on the index field; 12293 gives cluster
 * 12293>>12 = 3 and index 12293 & 0xFFF = 5.
 */
int getCluster() { return (int) (fields[INDEX_FIELD].getMaxLength() >> CLUSTER_SHIFT) & 0xFFF; }
int getIndex() { return (int) fields[INDEX_FIELD].getMaxLength() & 0xFFF; }

@Override
String fieldToString( int index )
{
    switch( index )
    {
    case CLUSTER_SELECT:
        return Integer.toString(getCluster());
    case INDEX_SELECT:
        return Integer.toString(getIndex());
    default:
        return super.fieldToString(index);
    }
}

@Override int getFieldValue( int fieldIndex )
{
    switch( fieldIndex )
    {
    case CLUSTER_SELECT:
        return getCluster();
    case INDEX_SELECT:
        return getIndex();
    default:
        return super.getFieldValue(fieldIndex);
    }
}

@Override FieldDescriptor getFieldWrapper( int index )
{
    switch( index )
    {
    case CLUSTER_SELECT:
        return new FieldEntry(new IntField("Cluster", getCluster()));
    case INDEX_SELECT:
        return new FieldEntry(new IntField("Index", getIndex()));
    default:
        return super.getFieldWrapper(index);
    }
}

@Override void resolveParent()
{
    // The record at the stored parent address must be a TitanSys, otherwise the cast throws
    // ClassCastException.
    parent = (TitanSys) DataStoreRegistry.getRecordAt(fields[PARENT_INDEX].getMaxLength());
    parent.addSubObject(parentSlot, this);
}

@Override
String buildReport()
{
    StringBuffer buff = new StringBuffer(1000);
    DataField fld = null;
    buff.append("<Fan>\r\n");
    for( int i = 0; i < DISPLAY_ORDER.length; i++ )
    {
        // Pseudo entries get a fresh IntField built from the packed index; the others use the
        // stored field.
        switch( DISPLAY_ORDER[i] )
        {
        case CLUSTER_SELECT:
            fld = new IntField("Cluster", getCluster());
            break;
        case INDEX_SELECT:
            fld = new IntField("Index", getIndex());
            break;
        default:
            fld = fields[DISPLAY_ORDER[i]];
        }
        buff.append(Formatter.fieldToXml(fld));
    }
    buff.append("</Fan>\r\n");
    return buff.toString();
}


@Override byte[] toBytes()
{
    return null;
}


static String renderHtml( int type )
{
    Fan dms;
    try
    {
        // A throwaway instance built through the file constructor serves as a layout prototype;
        // any exception yields the fallback paragraph.
        dms = new Fan((RandomAccessFile) null);
    }
    catch( Exception e )
    {
        dms = null;
    }
    if( dms == null )
        return "<p>No TitanFan object!</p>\n";
    switch( type )
    {
    case 0:
        return Field.describeDataStoreLayout(dms.fields, dms.getTypeCode(), "Titan Fan");
    case 1:
    {
        DataField[] gks = new DataField[DISPLAY_ORDER.length];
        for( int i = 0; i < DISPLAY_ORDER.length; i++ )
        {
            switch( DISPLAY_ORDER[i] )
            {
            case CLUSTER_SELECT:
                gks[i] = new IntField("Cluster", dms.getCluster());
                break;
            case INDEX_SELECT:
                gks[i] = new IntField("Index", dms.getIndex());
                break;
            default:
                gks[i] = dms.fields[DISPLAY_ORDER[i]];
            }
        }
        return Field.describeXmlLayout(gks, (int[]) null, "Fan", "Fans");
    }
    default:
    return "<p>Bad Type: " + type + "</p>\n";
    }
}

boolean store( int[] index, String value, int[] sizeCh )
{
    // A negative result means the index path matched no SPEC_TABLE entry.
    final int fieldIx = FieldPath.findValue(index, SPEC_TABLE, sizeCh);
    if( fieldIx >= 0 )
    {
        dirty = true;
        fields[fieldIx].setValue(value);
        // Returns true only when the speed value was set; fitted and speed-status updates return
        // false.
        return fieldIx == SPEED_FIELD;
    }
    else if( Settings.isFlagSet(64) )
    {
        // Rejected paths are logged only when settings flag 64 is on.
        Log.log(90612, "TitanFan.store() ILLEGAL INDEX: " + fieldIx);
    }
    return false;
}

@Override
public String toString()
{
    return TYPE_NAME + " [" + fields[INDEX_FIELD] + "] ";
}

}
