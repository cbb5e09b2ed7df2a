package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One row of a Cisco MDS switch's port table, kept under CiscoSys sub-object slot 1 and keyed by the
 * port's index. Field n (2 .. 27) holds column n of the table; field 5 is the operational status
 * cause, where 29 means no FCOT is present.
 */
final class CiscoPortRecord extends FibreSubObject
{
    private static final int LOG_CODE_BASE = 27000;

    private static final int FIELD_PARENT = 0;
    private static final int FIELD_INDEX = 1;
    private static final int FIELD_CAUSE = 5;
    private static final int FIELD_COUNT = 28;

    private static final String TAG_CSPO = "CSPO";

    static final OidNode PORT_TABLE = new ChildNodeMap(new ChildNodeMap(new ChildNodeMap(CiscoSys.thresholdOid, 1), 1), 2);
    static final OidNode PORT_ENTRY = new ChildNodeMap(PORT_TABLE, 1);

    /**
     * Columns 2 to 27 of the port entry, each stored in the field of the same number. The last entry
     * ends a row in applyUpdate, so it must stay last.
     */
    static final OidNode[] portBaseOids = new OidNode[FIELD_COUNT - 2];
    static
    {
        for (int column = 2; column < FIELD_COUNT; column++)
            portBaseOids[column - 2] = new IndexedField(PORT_ENTRY, column, column, 2);
    }

    /** Report column order: the index, then every column. */
    private static final short[] COLUMN_ORDER = new short[FIELD_COUNT - 1];
    static
    {
        for (short i = 1; i < FIELD_COUNT; i++) COLUMN_ORDER[i - 1] = i;
    }

    CiscoPortRecord(int index, CiscoSys ciscoSys)
    {
        super('U');
        parent = ciscoSys;
        synchronized (DataStoreRegistry.lock)
        {
            address = DataStoreRegistry.allocateRecord(type);
            createFields();
            ((LongField) fields[FIELD_PARENT]).setValue(ciscoSys.getAddress());
            ((FieldInt) fields[FIELD_INDEX]).setValue(index);
            DataStoreRegistry.writeRecord(this);
        }
        initState();
    }

    CiscoPortRecord(RandomAccessFile input) throws IOException
    {
        super('U');
        createFields();
        DataField.readAll(fields, input);
        initState();
    }

    private void createFields()
    {
        fields = new DataField[FIELD_COUNT];
        fields[FIELD_PARENT] = new LongField("Parent DataStore Address");
        fields[FIELD_INDEX] = new FieldInt("Index");
        for (int column = 2; column < FIELD_COUNT; column++)
            fields[column] = column == FIELD_CAUSE ? new FieldInt("Oper Status Cause")
                                                   : new TextField("Column " + column, 40);
    }

    private void initState()
    {
        label = "Port [" + fieldToString(FIELD_INDEX) + ']';
        sequence = Integer.valueOf(getFieldValue(FIELD_INDEX));
        parentSlot = 1;
    }

    /** -1 gives the port number. */
    @Override
    String fieldToString(int index)
    {
        if (index < 0) return fieldToString(FIELD_INDEX);
        return super.fieldToString(index);
    }

    FieldDescriptor getField(int index)
    {
        return getFieldWrapper(index);
    }

    /**
     * Stores one column of this row. Returns false for an unknown object (logged under flag 64)
     * and once the last column has been read.
     */
    boolean applyUpdate(int[] id, String value, int[] columnRef)
    {
        int column = OidNode.findValue(id, portBaseOids, columnRef);
        if (column < 0)
        {
            if (ConfigManager.isFlagSet(64))
                Logger.log(LOG_CODE_BASE + 435, "Invalid Object: " + SnmpOid.toOidString(id));
            return false;
        }
        fields[column].setValue(value);
        dirty = true;
        return column != FIELD_COUNT - 1;
    }

    @Override
    void resolveParent()
    {
        parent = (SnmpDevice) DataStoreRegistry.getRecordAt(fields[FIELD_PARENT].getMaxLength());
        if (parent == null)
        {
            Logger.log(LOG_CODE_BASE + 633, "Null CiscoSys object: 0x"
                    + DfUtils.toHex(fields[FIELD_PARENT].getMaxLength(), 8));
            return;
        }
        super.resolveParent();
    }

    @Override
    byte[] toBytes()
    {
        return DataField.buildRecord(TAG_CSPO, fields, COLUMN_ORDER);
    }

    /** The store layout (0) or the report layout (1) of a port record. */
    static String getReport(int type)
    {
        CiscoPortRecord metadata;
        try { metadata = new CiscoPortRecord((RandomAccessFile) null); }
        catch (Exception e) { metadata = null; }
        if (metadata == null) return "<p>No CiscoPortRecord object!</p>\n";

        switch (type)
        {
        case 0:
            return DataField.describeDataStoreLayout(metadata.fields, metadata.getTypeCode(), "Cisco Port");
        case 1:
            return DataField.describeReportLayout(metadata.fields, COLUMN_ORDER, TAG_CSPO, "Cisco Port");
        default:
            return "<p>Bad Type: " + type + "</p>\n";
        }
    }

    public String toString()
    {
        return label;
    }
}
