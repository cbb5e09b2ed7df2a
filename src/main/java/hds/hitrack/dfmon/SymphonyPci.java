/*
 * Models one PCI record of six fields: parent store address, index, slot number, blade location,
 * IOA location and power status. A record is built either by reading its fields from a
 * RandomAccessFile or by creating it under a SymphonySys store and writing it through
 * DataStoreRegistry. Both constructors call createFields before init, because init reads the
 * fields. buildReport turns fields 1 to 5 into PCI XML, and storeValue matches an index path
 * against KEYS to set one field.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class represents a Symphony Pci Data Model.
 * <p>
 * It holds the parent DataStore address, the index, the slot number, the
 * blade and IOA locations and the power status.
 */
final class SymphonyPci extends ReportNode {

    private static final int LIMIT = 90000;

    static final int TYPE_POWER_OFF = 0;

    static final int TYPE_POWER_ON = 1;

    static final int TYPE_UNKNOWN = 2;

    static final int TYPE_STATUS = 3;

    static final int TYPE_BLADE = 4;

    static final int TYPE_IOA = 5;
    
    static final int TYPE_SLOT = 6;
    
    /**
     * Slot 0 is null; entries 1 to 3 hold the three state names.
     */
    static final String[] POWER_STATES
        = new String[] {null, "Power-Off", "Power-On", "Unknown"};

    /**
     * Positions 1 to 5 leave out the parent address in field 0; both buildReport and the XML
     * layout description use this list.
     */
    private static final int[] FIELD_INDEXES = new int[] {1, 2, 3, 4, 5};

    private static final String TAG = "PCI";

    static final FieldPath STORE_KEY
        = new FieldPath(SymphonySys.bladeLedOid, 1);

    static final FieldPath STORE_ADDRESS_KEY
        = new FieldPath(STORE_KEY, 1);

    static final FieldPath STORE_BLOCK_KEY
        = new FieldPath(STORE_ADDRESS_KEY, 3);

    static final FieldPath STATUS_BASE_KEY
        = new FieldPath(SymphonySys.mgmtLedOid, 1);

    static final FieldPath STATUS_KEY
        = new ChildKey(STATUS_BASE_KEY, 1);

    static final FieldPath POWER_BASE_KEY
        = new FieldPath(SymphonySys.switchLedOid, 1);

    static final FieldPath POWER_KEY
        = new FieldPath(POWER_BASE_KEY, 1);

    /**
     * storeValue uses the index that FieldPath.findValue returns for these keys directly as a
     * position in fields.
     */
    static final FieldPath[] KEYS
        = new FieldPath[] {
            new IndexedField(STATUS_KEY, 2, 2),
            new IndexedField(STATUS_KEY, 3, 3),
            new IndexedField(STATUS_KEY, 4, 4),
            new IndexedField(POWER_KEY, 3, 5)
            };

    /**
     * The parent stays null here and is looked up later by resolveParent.
     */
    SymphonyPci(RandomAccessFile raf)
    throws IOException
    {
        super('>');

        /*
         * Create the Record fields, then read their values from the file
         */
        parent = null;
        createFields();
        Field.readAll(fields, raf);
        init();

        return;
    }

    SymphonyPci(int index, SymphonySys store)
    {
        super('>');

        this.parent = store;
        // Holding the registry lock keeps the address lookup and the record write together.
        synchronized(DataStoreRegistry.lock)
        {
            address = DataStoreRegistry.describeType(type);
            createFields();
            ((LongField) fields[0]).setValue(store.getAddress());
            ((FieldInt) fields[1]).setValue(index);
            // Fields 0 and 1 are set first, so the written record carries the parent address and
            // index.
            DataStoreRegistry.writeRecord(this);
        }

        init();

        return;
    }

    /**
     * Set the display value, label and field count of this record.
     */
    private void init()
    {
        // toString reads fields 1 and 2, so the fields must already exist when this runs.
        sequence = getFieldValue(1);
        label = toString();
        // resolveParent uses this slot number when it adds this record to its parent.
        parentSlot = 6;
        return;
    }

    /**
     * Create the Pci DataStore Fields.
     */
    private void createFields()
    {
        fields = new DataField[6];
        fields[0] = new AddressField("Parent DataStore Address");
        fields[1] = new IntField("Index");
        fields[2] = new IntField("Slot Nr");
        fields[3] = new IntField("Blade Location");
        fields[4] = new IntField("IOA Location");
        fields[5] = new ChoiceField("Power Status", POWER_STATES);
        return;
    }

    @Override
    void resolveParent()
    {
        parent = (SymphonySys)
            DataStoreRegistry.getRecordAt(fields[0].getMaxLength());
        parent.addSubObject(parentSlot, this);
        return;
    }

    @Override
    String buildReport()
    {
        // Each tag and each field's XML is appended as CRLF-ended text inside one PCI element.
        StringBuffer sbuf = new StringBuffer(1000);
        sbuf.append("<" + TAG + ">\r\n");
        for (int i = 0; i < FIELD_INDEXES.length; i++)
        {
            sbuf.append(Formatter.fieldToXml(fields[FIELD_INDEXES[i]]));
        }

        sbuf.append("</" + TAG + ">\r\n");
        return sbuf.toString();
    }

    @Override
    byte[] toBytes()
    {
        return null;
    }

    /**
     * Utility method used to describe the layout of this record type.
     */
    static String describeType(int typeCode)
    {
        // A throwaway instance supplies the field list; if construction throws, the method returns
        // a "No SymphonyPci object" paragraph. Code 0 describes the store layout, code 1 the XML
        // layout under PciList, and any other code returns a "Bad Type" paragraph.
        SymphonyPci reo = null;
        try
        {
            reo = new SymphonyPci(null);
        }
        catch(Exception e) {}

        if (reo == null)
        {
            return "<p>No SymphonyPci object!</p>\n";
        }

        switch(typeCode)
        {
            case 0:
            {
                return Field.describeDataStoreLayout(
                    reo.fields, reo.getTypeCode(), "Symphony Pci");
            }
            case 1:
                return Field.describeXmlLayout(reo.fields, FIELD_INDEXES,
                    TAG, "PciList");
            default:
                return "<p>Bad Type: " + typeCode + "</p>\n";
        }
    }

    @Override
    public String toString()
    {
        return "SymphonyPci ["+ fields[1] + "]-" + fields[2];
    }

    boolean storeValue(int[] indexes, String value)
    {
        // This zeroes the last entry in the caller's own array before matching, so the caller sees
        // the change.
        indexes[indexes.length - 1] = 0;

        int index = FieldPath.findValue(indexes, KEYS);
        if (index >= 0)
        {
            dirty = true;
            fields[index].setValue(value);
            // The method returns true only when the power status field at position 5 was set, for
            // example from the POWER_KEY entry.
            return index == 5;
        }

        // A failed match is logged only when configuration flag 64 is set.
        if (ConfigManager.isFlagSet(64))
        {
            Logger.log(90612, "SymphonyPci.store() "
                + "ILLEGAL INDEX: " + index);
        }
        return false;
    }
}
