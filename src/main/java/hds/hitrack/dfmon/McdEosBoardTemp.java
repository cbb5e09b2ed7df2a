/*
 * Models one temperature sensor on a board of a McData EOS system as a store record of type 't'
 * with five fields: packed location, parent record position, status, reading and info text. A
 * record is either created and written to the store under DataStoreRegistry.lock, or read back
 * from a file, and both paths end in init, which derives label and sequence. After loading,
 * resolveParent attaches the sensor to sub-object list 0 of its McDataEosSys parent. setField
 * fills fields from incoming SNMP values, and toBytes renders the reporting columns as a Temp XML
 * element.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class McdEosBoardTemp extends FibreSubObject
{
    private static final int REPORT_PORT = 29000;

    static final int SLOT_0 = 0;
    static final int SLOT_1 = 1;
    static final int SLOT_2 = 2;
    static final int SLOT_3 = 3;
    static final int SLOT_4 = 4;
    static final int SLOT_5 = 5;
    static final int SLOT_10 = 10;
    static final int SLOT_MASK = 0x3FF;

    /**
     * Parallel to statusLevels by index: code 4, Nominal, has level 1, code 1 has level 2, codes
     * 2, 3 and 5 have level 3, and code 0 has no name.
     */
    private static final String[] statusNames = {
        null, "Unknown", "Faulty", "Below Min.", "Nominal", "Above Max."
    };

    private static final int[] statusLevels = {0, 2, 3, 3, 1, 3};

    /**
     * Field indexes written by toBytes and by the XML layout report: status, value and info.
     */
    private static final int[] reportColumns = {2, 3, 4};

    static final FieldPath parentSensorType = new FieldPath(McDataEosSys.boardOid, 2);

    static final FieldPath parentField = new FieldPath(parentSensorType, 2);

    static final FieldPath fieldType = new ChildNodeMap(parentField, 1);

    /**
     * Entries setField uses to turn an object identifier into a field index; the value of the last
     * entry decides setField's return.
     */
    static final FieldPath[] fields3 = {new IndexedField(fieldType, 4, 2), new IndexedField(fieldType, 5, 3), new IndexedField(fieldType, 6, 4)};

    McdEosBoardTemp(int packedSlot, long parentIndex)
    {
        super('t');
        // The type lookup, field setup and record write share one lock with other registry users,
        // so the record is filled before any of them sees it.
        synchronized (DataStoreRegistry.lock)
        {
            this.address = DataStoreRegistry.describeType(this.type);
            this.createFields();
            ((LongField) this.fields[1]).setValue(parentIndex);
            ((FieldInt) this.fields[0]).setValue(packedSlot);
            DataStoreRegistry.writeRecord(this);
        }
        // Runs after the lock is released; the label comes from fields 4 and 3 as they stand now
        // and is not refreshed by setField.
        this.init();
    }
    
    McdEosBoardTemp(java.io.RandomAccessFile f)
            throws IOException
    {
        super('t');
        // Fields must exist before readAll fills them in array order.
        this.createFields();
        DataField.readAll(this.fields, f);
        this.init();
    }

    private void init()
    {
        this.label = this.toString();
        this.sequence = this.getFieldValue(0);
        // Sub-object list 0 of the parent, the same index resolveParent uses.
        this.parentSlot = 0;
    }

    private void createFields()
    {
        this.fields = new DataField[5];
        this.fields[0] = new IntField("Index");
        this.fields[1] = new LongField("Parent");
        this.fields[2] = new FieldEnum("Status", statusNames, statusLevels);
        this.fields[3] = new IntField("Value");
        this.fields[4] = new TextField("Info", 64);
    }

    // slot type, slot position and sensor index packed in 10 bits each
    static int pack(int[] value)
    {
        // Each part must fit 10 bits: [3, 2, 5] packs to 3 << 20 | 2 << 10 | 5 = 3147781, from
        // which the getters below recover 3, 2 and 5.
        return ((value[0] << 20) | (value[1] << 10) | value[2]);
    }

    int getSlotType()
    {
        return ((int) (fields[0].getMaxLength() >> 20)) & 0x3FF;
    }

    int getSlotPosition()
    {
        return ((int) (fields[0].getMaxLength() >> 10)) & 0x3FF;
    }

    int getIndex()
    {
        return (((int) fields[0].getMaxLength())) & 0x3FF;
    }

    @Override
    void resolveParent()
    {
        // fields[1] holds the parent's record position; the record found there must be a
        // McDataEosSys or the cast throws.
        parent = (McDataEosSys) (DataStoreRegistry.getRecordAt(fields[1].getMaxLength()));
        parent.addSubObject(0, this);
    }

    @Override
    byte[] toBytes()
    {
        StringBuilder b = new StringBuilder(1000);
        int tempIndex = getIndex();
        int slotType = getSlotType();
        int slotPosition = getSlotPosition();
        b.append("<Temp SlotType=\"" + slotType + "\" SlotPosition=\"" + slotPosition + "\" Index=\"" + tempIndex + "\">\r\n");
        for (int i = 0; i < reportColumns.length; i++)
        {
            b.append(DfUtils.fieldToXml(fields[reportColumns[i]]));
        }
        b.append("</Temp>\r\n");
        // getBytes uses the platform default charset.
        return b.toString().getBytes();
    }

    static String report(int reportFormat)
    {
        McdEosBoardTemp scratch = null;
        try
        {
            // A scratch instance read from a null file supplies only the field layout; if
            // construction throws, the message below is returned instead.
            scratch = new McdEosBoardTemp((RandomAccessFile) null);
        }
        catch (Exception e)
        {
        }
        if (scratch == null)
        {
            return "<p>No McData EOS Board Temperature (McdEosBoardTemp) object!</p>\n";
        }
        switch (reportFormat)
        {
            case 0:
                return DataField.describeDataStoreLayout(scratch.fields, scratch.getTypeCode(),
                        "McData EOS Board Temperature");
            case 1:
                return DataField.describeXmlLayout(scratch.fields, reportColumns, "Temp", "Report");
        }
        return "<p>Bad Type: " + reportFormat + "</p>\n";
    }

    boolean setField(int[] oid, String value, int[] index)
    {
        int field = FieldPath.findValue(oid, fields3, index);
        if (field < 0)
        {
            // A negative index means the OID matched no entry; it is logged only when
            // configuration flag 64 is set.
            if (ConfigManager.isFlagSet(64))
            {
                Logger.log(29421, "Invalid Object: " + SnmpOid.toOidString(oid));
            }
            return false;
        }
        else
        {
            dirty = true;
            fields[field].setValue(value);
        }
        // Returns false once the field named by the final fields3 entry is set, true for any other
        // matched field.
        return (field != fields3[fields3.length - 1].getValue());
    }

    @Override
    public String toString()
    {
        // Info text followed by the reading, so info "X" and value 42 give "Temp. Sensor X (42)".
        return "Temp. Sensor " + fields[4].toString() + " (" + fields[3].getMaxLength() + ')';
    }
}
