/*
 * Holds one node of an Archivas system as a DataStore record of nine fields: parent address,
 * number, IP, used, available and total capacity, boot time, status and type. One constructor
 * allocates and writes a new record under DataStore.lock; the other reads field values from a
 * RandomAccessFile. Both constructors end with finishInit, and resolveParent later links the node
 * into its ArchivasSys. store() fills fields from MIB table values matched against ENTRIES, and
 * toXml() writes the displayed fields as a Server element.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class ArchivasNode extends FibreSubObject
{
    /**
     * Log codes are offsets from this base; for example, an illegal store index is logged as 90000
     * + 612 = 90612.
     */
    private static final int LOG_CODE_BASE = 90000;

    // Data Field index numbers
    static final int PARENT_INDEX             = 0;
    static final int NUMBER_INDEX             = 1;
    static final int NODE_IP_INDEX            = 2;
    static final int USED_CAPACITY_INDEX      = 3;
    static final int AVAILABLE_CAPACITY_INDEX = 4;
    static final int TOTAL_CAPACITY_INDEX     = 5;
    static final int BOOT_TIME_INDEX          = 6;
    static final int STATUS_INDEX             = 7;
    static final int TYPE_INDEX               = 8;

    /**
     * Sizes the fields array, so every index constant above must stay below 9.
     */
    static final int FIELD_COUNT = 9;

    // Choice labels for enumeration selections
    static final String[] STATUS_LABELS = {
        "Unavailable", null, null, null, "Available"
    };

    /**
     * Unlike STATUS_LABELS, these labels have no value array, so initFields hands them to
     * FieldEnum alone.
     */
    static final String[] TYPE_LABELS = {
        null, "Storage", "Search"
    };

    // Choice values associated with the above labels
    private static final int[] STATUS_VALUES = {
        3, 0, 0, 0, 1
    };

    // The next list is used to write the XML report file
    private static final int[] DISPLAY_INDEXES = {
        NUMBER_INDEX, NODE_IP_INDEX, USED_CAPACITY_INDEX, AVAILABLE_CAPACITY_INDEX,
        TOTAL_CAPACITY_INDEX, BOOT_TIME_INDEX, STATUS_INDEX, TYPE_INDEX
    };

    // The XML identifier for each device written to the report file
    private static final String TAG_NAME = "Server";

    static final OidNode PARENT_ENTRY =
        new OidNode(ArchivasSys.ROOT_ITEM, 6);
    /**
     * ENTRIES maps each column under this entry to a field index; for example, column 10 fills
     * TYPE_INDEX. PARENT_INDEX and NUMBER_INDEX have no column and are set only by the
     * constructor.
     */
    static final OidNode NODE_ENTRY =
        new ChildNodeMap(PARENT_ENTRY, 1);

    // MIB Table lookups for entry items
    static final OidNode[] ENTRIES = {
        new ScaledIndex(NODE_ENTRY, 2, NODE_IP_INDEX),
        new ScaledIndex(NODE_ENTRY, 3, USED_CAPACITY_INDEX),
        new ScaledIndex(NODE_ENTRY, 4, AVAILABLE_CAPACITY_INDEX),
        new ScaledIndex(NODE_ENTRY, 5, TOTAL_CAPACITY_INDEX),
        new ScaledIndex(NODE_ENTRY, 6, BOOT_TIME_INDEX),
        new ScaledIndex(NODE_ENTRY, 7, STATUS_INDEX),
        new ScaledIndex(NODE_ENTRY, 10, TYPE_INDEX)
    };


    // Constructor to add a new entry to the datastore
    ArchivasNode(int sequence, ArchivasSys parent)
    {
        // The type code given here is what describeType uses below to allocate the record.
        super('\u00a1');
        this.parent = parent;

        // The address is allocated and the record written while DataStore.lock is held, so no
        // other holder of the lock can come between the two steps.
        synchronized (DataStore.lock)
        {
            address = DataStore.describeType(type);
            initFields();
            ((LongField)fields[PARENT_INDEX]).setValue(parent.getAddress());
            ((FieldInt)fields[NUMBER_INDEX]).setValue(sequence);
            DataStore.writeRecord(this);
        }
        // Runs after initFields has set the Number field, because finishInit reads that field.
        finishInit();
    }

    // Constructor to build a local place holder
    ArchivasNode(RandomAccessFile raf) throws IOException
    {
        super('\u00a1');
        // The parent stays null until resolveParent looks it up by the stored address.
        parent = null;

        initFields();
        // Fills the fields that initFields has just created, so the fields must exist before this
        // call.
        DataField.readAll(fields, raf);

        finishInit();
    }

    private void finishInit()
    {
        // toString reads the Number and IP fields, so the label reflects whatever values were
        // loaded or set before this call.
        sequence = getFieldValue(NUMBER_INDEX);
        label = toString();
        parentSlot = PARENT_INDEX;
    }

    private void initFields()
    {
        fields = new DataField[FIELD_COUNT];
        fields[PARENT_INDEX] = new LongField("Parent DataStore Address");
        fields[NUMBER_INDEX] = new IntField("Number");
        fields[NODE_IP_INDEX] = new TextField("Node IP Address", 18);
        fields[USED_CAPACITY_INDEX] = new LongField("Used Capacity");
        fields[AVAILABLE_CAPACITY_INDEX] = new LongField("Available Capacity");
        fields[TOTAL_CAPACITY_INDEX] = new LongField("Total Capacity");
        fields[BOOT_TIME_INDEX] = new TextField("Node Boot Time", 25);
        fields[STATUS_INDEX] = new FieldEnum("Status", STATUS_LABELS, STATUS_VALUES);
        fields[TYPE_INDEX] = new FieldEnum("Type", TYPE_LABELS);
    }

    @Override
    void resolveParent()
    {
        // The parent record is fetched by the value held in the parent field and cast to
        // ArchivasSys, then registered under parentSlot.
        parent = (ArchivasSys)DataStore.getRecordAt(fields[PARENT_INDEX].getMaxLength());
        parent.addSubObject(parentSlot, this);
    }

    String toXml()
    {
        StringBuffer buff = new StringBuffer(1000);

        buff.append("<" + TAG_NAME + ">\r\n");
        // Only DISPLAY_INDEXES are written, so the parent address never appears in the XML.
        for(int i = 0; i < DISPLAY_INDEXES.length; ++i)
            buff.append(DfUtils.fieldToXml(fields[DISPLAY_INDEXES[i]]));
        buff.append("</" + TAG_NAME + ">\r\n");
        return buff.toString();
    }

    @Override
    byte[] toBytes() { return null; }

    // Static method to build an ArchivasNode details report page
    static String buildReport(int type)
    {
        ArchivasNode dNode = null;

        // Any exception while building this placeholder leaves dNode null, which produces the
        // fallback paragraph below.
        try { dNode = new ArchivasNode(null); }          // create an object for access to the fields array
        catch(Exception pE) { ; }

        if(dNode == null)
            return "<p>No ArchivasNode object!</p>\n";

        // Type 0 describes the DataStore record layout and type 1 describes the XML layout; any
        // other value gives an error paragraph.
        switch(type)
        {
            case 0:
                return DataField.describeDataStoreLayout(
                    dNode.fields, dNode.getTypeCode(), "Archivas Node");
            case 1:
                return DataField.describeXmlLayout(
                    dNode.fields, DISPLAY_INDEXES, TAG_NAME, "NodeList");
            default:
                return "<p>Bad Type: " + type + "</p>\n";
        }
    }

    boolean store(int[] idOids, String data) // returns true if we have a complete entry to deliver
    {
        boolean checkReady;               // if Type just retrieved, indicate node ready

        // Mask the last OID, then do our standard entry search
        idOids[idOids.length - 1] = 0;
        // The caller's array is changed in place. findValue returns a field index, or a negative
        // value when no entry matches.
        int index = OidNode.findValue(idOids, ENTRIES);

        if(index >= 0)          // a valid value !
        {
            dirty = true;
            fields[index].setValue(data);
            // Type is the last column listed in ENTRIES, so storing it marks the node as complete.
            checkReady = index == TYPE_INDEX;
        }
        else                     // Invalid index value
        {
            checkReady = false;
            // Illegal indexes are logged only when config flag 64 is set; otherwise they are
            // dropped silently.
            if(ConfigManager.isFlagSet(64))
            {
                Logger.log(LOG_CODE_BASE + 612, "ArchivasNode.store() ILLEGAL INDEX: " + index);
            }
        }
        return checkReady;
    }

    @Override
    public String toString()
    {
        return "Archivas Node [" + fields[NUMBER_INDEX] + "] " + fields[NODE_IP_INDEX];
    }
}
