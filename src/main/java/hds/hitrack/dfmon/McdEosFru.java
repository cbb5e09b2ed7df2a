/*
 * Models one field-replaceable unit of a McData EOS system as a store record of type 'r' with nine
 * fields: packed slot, parent record position, status and six descriptive values. Records are
 * either created and written under DataStoreRegistry.lock or read back from a file, and both
 * constructors finish in init to set label and sequence. resolveParent links the unit into
 * sub-object list 1 of its McDataEosSys parent, and setField updates fields from incoming SNMP
 * values. toBytes emits the status and descriptive fields inside a Fru XML element named by slot
 * type and position.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class McdEosFru extends FibreSubObject
{
    private static final int REPORT_PORT = 29000;
    
    static final int SLOT_0 = 0;
    static final int SLOT_1 = 1;
    static final int SLOT_2 = 2;
    static final int SLOT_3 = 3;
    static final int SLOT_4 = 4;
    static final int SLOT_5 = 5;
    static final int SLOT_6 = 6;
    static final int SLOT_7 = 7;
    static final int SLOT_8 = 8;
    static final int SLOT_9 = 9;
    static final int SLOT_10 = 10;
    static final int SLOT_MASK = 0x3FF;
    
    /**
     * Paired with statusLevels by code: Active has level 1, Failed level 3, and Unknown, Backup
     * and Update Busy level 4.
     */
    private static final String[] statusNames = {
        "Unknown", "Active", "Backup", "Update Busy", "Failed"
    };
    
    /**
     * Indexed by slot type; entry 0 is never used, so the named types run from 1 to 24, some of
     * them labelled only by their number.
     */
    static final String[] slotTypeNames = {
        null, "None", "Backplane", "Processor", "Switch Module", "Fan Tray-Front Bottom Fan", "Fan Tray-Front Top Fan", "Fan Tray-Rear Bottom Fan", "Fan Tray-Rear Top Fan", "Power Supply", "Power Transfer Module", "Line Module", "10G Optical Paddle", "2G Optical Paddle", "GBIC", "LMQ", "LMX", "LMO", "18", "19", "SWX", "21", "22", "Optics SFP", "Optics XFP"
    };
    
    /**
     * One level per status code, in the same order as statusNames.
     */
    private static final int[] statusLevels = {4, 1, 4, 4, 3};
    
    /**
     * All fields after Index and Parent, in order.
     */
    private static final int[] reportColumns = {2, 3, 4, 5, 6, 7, 8};
    
    static final FieldPath parentSlotType = new FieldPath(McDataEosSys.fruOid, 1);
    
    static final FieldPath parentField = new ChildNodeMap(parentSlotType, 1);
    
    /**
     * Seven entries consulted by setField to map an object identifier to a field index; the last
     * one decides its return value.
     */
    static final FieldPath[] fields2 = {new IndexedField(parentField, 3, 2), new IndexedField(parentField, 4, 3), new IndexedField(parentField, 5, 4), new IndexedField(parentField, 6, 5), new IndexedField(parentField, 7, 6), new IndexedField(parentField, 8, 7), new IndexedField(parentField, 9, 8)};
    
    McdEosFru(int packedSlot, long parentIndex)
    {
        super('r');
        // The type lookup, field setup and record write share the registry lock; init runs only
        // after the lock is released.
        synchronized (DataStoreRegistry.lock)
        {
            this.address = DataStoreRegistry.describeType(this.type);
            this.createFields();
            ((LongField) this.fields[1]).setValue(parentIndex);
            ((FieldInt) this.fields[0]).setValue(packedSlot);
            DataStoreRegistry.writeRecord(this);
        }
        this.init();
    }
    
    McdEosFru(java.io.RandomAccessFile f)
            throws IOException
    {
        super('r');
        this.createFields();
        DataField.readAll(this.fields, f);
        this.init();
    }

    private void init()
    {
        this.label = this.toString();
        this.sequence = this.getFieldValue(0);
        // Sub-object list 1, the same index resolveParent uses.
        this.parentSlot = 1;
    }

    private void createFields()
    {
        this.fields = new DataField[9];
        this.fields[0] = new IntField("Index");
        this.fields[1] = new LongField("Parent");
        this.fields[2] = new FieldEnum("Status", statusNames, statusLevels);
        this.fields[3] = new TextField("Part Number", 64);
        this.fields[4] = new TextField("Serial Number", 64);
        this.fields[5] = new IntField("Power On Hours");
        this.fields[6] = new TextField("Final Test Date", 16);
        this.fields[7] = new IntField("Error Code");
        this.fields[8] = new TextField("OEM Part Number", 40);
    }

    // slot type in the upper 10 bits, slot position in the lower 10 bits
    static int pack(int[] value)
    {
        // [3, 5] packs to 3 << 10 | 5 = 3077; the lower part is one above the position that
        // getSlotPosition reports.
        return (value[0] << 10) | value[1];
    }

    String getSlotTypeName()
    {
        int slotType = this.getSlotType();
        // Type 0 or a type past the table gives a name such as "Unknown-0" or "Unknown-30".
        if (slotType >= 1 && slotType < slotTypeNames.length)
        {
            return slotTypeNames[slotType];
        }
        return "Unknown-" + slotType;
    }

    int getSlotType()
    {
        // Keeps bits 10 to 19 only, so 3077 gives slot type 3.
        return ((int) (fields[0].getMaxLength() >> 10)) & 0x3FF;
    }

    int getSlotPosition()
    {
        // The lower part is one-based: 3077 has lower bits 5, reported as position 4, and a lower
        // part of 0 gives -1.
        return (((int) fields[0].getMaxLength()) & 0x3FF) - 1;
    }

    @Override
    void resolveParent()
    {
        // fields[1] holds the parent's record position; the record found there must be a
        // McDataEosSys or the cast throws.
        parent = (McDataEosSys) (DataStoreRegistry.getRecordAt(fields[1].getMaxLength()));
        parent.addSubObject(1, this);
    }

    @Override
    byte[] toBytes()
    {
        StringBuilder b = new StringBuilder(1000);
        // Position is getSlotPosition(), as in toString, so packed 3077 is written as Position="4".
        b.append("<Fru Code=\"" + getSlotTypeName() + "\" Position=\"" + getSlotPosition() + "\">\r\n");
        for (int i = 0; i < reportColumns.length; i++)
        {
            b.append(DfUtils.fieldToXml(fields[reportColumns[i]]));
        }
        b.append("</Fru>\r\n");
        // getBytes uses the platform default charset.
        return b.toString().getBytes();
    }

    static String report(int reportFormat)
    {
        McdEosFru scratch = null;
        try
        {
            // A scratch instance read from a null file supplies only the field layout; if
            // construction throws, the message below is returned instead.
            scratch = new McdEosFru((RandomAccessFile) null);
        }
        catch (Exception e)
        {
        }
        if (scratch == null)
        {
            return "<p>No McData EOS Fru (McdEosFru) object!</p>\n";
        }
        switch (reportFormat)
        {
            case 0:
                return DataField.describeDataStoreLayout(scratch.fields, scratch.getTypeCode(), "McData EOS FRU");
            case 1:
                return DataField.describeXmlLayout(scratch.fields, reportColumns, "Fru", "Report");
        }
        return "<p>Bad Type: " + reportFormat + "</p>\n";
    }

    boolean setField(int[] oid, String value, int[] index)
    {
        int field = FieldPath.findValue(oid, fields2, index);
        if (field < 0)
        {
            // A negative index means the OID matched no entry; it is logged only when
            // configuration flag 64 is set.
            if (ConfigManager.isFlagSet(64))
            {
                Logger.log(29431, "Invalid Object: " + SnmpOid.toOidString(oid));
            }
            return false;
        }
        else
        {
            dirty = true;
            fields[field].setValue(value);
        }
        // Returns false once the field named by the final fields2 entry is set, true for any other
        // matched field.
        return (field != fields2[fields2.length - 1].getValue());
    }
    
    @Override
    public String toString()
    {
        // Packed 3077 gives "FRU [3, 4]", and init stores this string as the label.
        return "FRU [" + getSlotType() + ", " + getSlotPosition() + "]";
    }
}
