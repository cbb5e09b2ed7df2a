package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Describes a FAN on McData and Nishan SAN switches */
final class McdNishanFan extends FibreSubObject
{
    private static final int ERROR_CODE_BASE = 52000;

    // Field Positions (indexes)
    static final int INDEX_POS       = 0;
    static final int PARENT_POS      = 1;
    static final int DESCRIPTION_POS = 2;
    static final int STATUS_POS      = 3;
    static final int RPM_POS         = 4;

    static final int COUNT = 5;    // The number of fields

    private static final String [] STATUS_LABELS = {
        null, "Unknown", "Normal", "Critical", "Warning"
    };

    /**
     * Paired by position with STATUS_LABELS; both must keep five entries.
     */
    private static final int [] STATUS_VALUES = {
        2, 4, 1, 3, 2
    };

    // The next list is used to write the XML report file
    private static final int[] REPORT_INDEXES = {
        INDEX_POS, DESCRIPTION_POS, STATUS_POS, RPM_POS
    };

    // The XML identifier for each report entry written to the report file
    private static final String TAG_NAME = "Fan";

    static final OidNode PARENT_ENTRY =
        new OidNode(McdIpsSysRecord.LEAF_1_5_3, 1);

    // MIB Table lookups for entry items
    static final OidNode FAN_ENTRY =
        new ChildNodeMap(PARENT_ENTRY, 1);

    /**
     * Columns 1 and 3 map to negative targets; see store() for how negatives are recorded.
     */
    static final OidNode[] ENTRIES = {
        new ScaledIndex(FAN_ENTRY, 1, -2),
        new ScaledIndex(FAN_ENTRY, 2, DESCRIPTION_POS),
        new ScaledIndex(FAN_ENTRY, 3, -4),
        new ScaledIndex(FAN_ENTRY, 4, STATUS_POS),
        new ScaledIndex(FAN_ENTRY, 5, RPM_POS)
    };

    // Constructor to add a new entry to the datastore
    McdNishanFan(int sequence, long address)
    {
        super('\u0092');
        synchronized (DataStore.lock)
        {
            this.address = DataStore.describeType(type);

            initFields();
            ((LongField)fields[PARENT_POS]).setValue(address);
            ((FieldInt)fields[INDEX_POS]).setValue(sequence);
            DataStore.writeRecord(this);
        }
        finishInit();

        // Resolved here so store() can use the parent at once; the file constructor waits for
        // resolveParent().
        parent = (McdIpsSysRecord)DataStore.getRecordAt(fields[PARENT_POS].getMaxLength());
    }

    // Constructor to create an instance to describe fields only
    McdNishanFan(RandomAccessFile raf) throws IOException
    {
        super('\u0092');

        initFields();
        DataField.readAll(fields, raf);
        finishInit();
    }

    private void finishInit()
    {
        label = toString();
        sequence = ((FieldInt)fields[INDEX_POS]).getValue();
        parentSlot = PARENT_POS;
    }

    private void initFields()
    {
        fields = new DataField [COUNT];
        IntField fieldA = new IntField("Index");
        fieldA.setOffset(-1);
        fields[INDEX_POS] = fieldA;
        fields[PARENT_POS] = new LongField("Parent");
        fields[DESCRIPTION_POS] = new TextField("Description", 24);
        fields[STATUS_POS] = new FieldEnum("Status", STATUS_LABELS, STATUS_VALUES);
        fields[RPM_POS] = new IntField("RPM");
    }

    @Override
    void resolveParent()
    {
        // Attaches into PARENT_POS, the same slot finishInit() records as parentSlot.
        parent = (McdIpsSysRecord)DataStore.getRecordAt(fields[PARENT_POS].getMaxLength());
        parent.addSubObject(PARENT_POS, this);
    }

    String toXml()
    {
        StringBuffer buff = new StringBuffer(1000);

        buff.append("<" + TAG_NAME + ">\r\n");
        for(int i = 0; i < REPORT_INDEXES.length; ++i)
            buff.append(DfUtils.fieldToXml(fields[REPORT_INDEXES[i]]));
        buff.append("</" + TAG_NAME + ">\r\n");
        return buff.toString();
    }


    @Override
    byte[] toBytes() { return null; }

    // Static method to build an McData/Nishan Fan (McdNishanFan) details report page
    static String buildReport(int type)
    {
        McdNishanFan dObject = null;

        try { dObject = new McdNishanFan(null); }          // create an object for access to the fields array
        catch(Exception pE) { ; }

        if(dObject == null)
            return "<p>No McData/Nishan Fan (McdNishanFan) object!</p>\n";

        switch(type)
        {
            case 0:
                return DataField.describeDataStoreLayout(
                    dObject.fields, dObject.getTypeCode(), "McData/Nishan Fan");
            case 1:
                return DataField.describeXmlLayout(
                    dObject.fields, REPORT_INDEXES, TAG_NAME, "Report");
            default:
                return "<p>Bad Type: " + type + "</p>\n";
        }
    }

    /**
     * Parent must already be set, by the first constructor or resolveParent(), since the failure
     * path writes to it.
     */
    boolean store(int[] oid, String data, int[] parentOidP)
    {
        boolean isReady;
        int index = OidNode.findValue(oid, ENTRIES, parentOidP);

        if(index < 0)                         // record the failing OID on the parent
        {
            // The negative index is negated onto the fan entry path. Example: -4 gives that path
            // followed by ".4".
            parent.label = FAN_ENTRY.getPathString() + '.' + (index * -1);
            isReady = false;
        }
        else                                    // a valid value !
        {
            dirty = true;
            fields[index].setValue(data);
            // Ready for every stored value except the one matching the last entry's target.
            isReady = index != ENTRIES[ENTRIES.length - 1].getValue();
        }

        return isReady;
    }

    @Override
    public String toString()
    {
        return "Fan [" + fields[INDEX_POS] + ']';
    }
}
