package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One fan record below a SymphonySys. It is built live with its parent, or read back from the
 * store file with the parent left null until resolveParent.
 */
final class SymphonyFan extends ReportNode
{
    /** Common id code for log messages arising from this node. **/
    private static final int LOG_BASE = 90000;

    /**
     * Field index for Parent's DataStore Address.
     */
    static final int PARENT_INDEX = 0;

    /**
     * Field index for Fan Index.
     */
    static final int INDEX_FIELD = 1;

    /**
     * Field index for Slot Number.
     */
    static final int SLOT_FIELD = 2;

    /**
     * Field index for Fan Type.
     */
    static final int TYPE_FIELD = 3;

    /**
     * Field index for Fan Status.
     */
    static final int STATUS_FIELD = 4;

    /**
     * Field index for Power Status.
     */
    static final int POWER_FIELD = 5;

    /**
     * Number of fields in Data records for SymphonyFan(s).
     */
    static final int FIELD_COUNT = 6;

    /**
     * Field indexes for this nodes XML output
     */
    private static final int[] FAN_FIELD_INDEXES =
    { INDEX_FIELD, SLOT_FIELD, TYPE_FIELD, STATUS_FIELD, POWER_FIELD };

    /**
     * XML tag for this node.
     */
    private static final String XML_TAG = "Fan";

    /**
     * SNMP OID paths below the blade firmware OID.
     */
    static final OidNode bladeFirmwareNode = new OidNode(SymphonySys.bladeFirmwareOid, 1);
    static final OidNode bladeFirmwarePath = new OidNode(bladeFirmwareNode, 1);
    static final OidNode bladeSlotPath = new OidNode(bladeFirmwarePath, 3);

    /**
     * SNMP OID paths below the management and switch firmware OIDs.
     */
    static final OidNode mgmtFirmwareNode = new OidNode(SymphonySys.mgmtFirmwareOid, 1);
    /**
     * The management and switch paths are the ones storeIndexes matches against.
     */
    static final OidNode mgmtFirmwarePath = new ChildNodeMap(mgmtFirmwareNode, 1);
    static final OidNode switchFirmwareNode = new OidNode(SymphonySys.switchFirmwareOid, 1);
    static final OidNode switchFirmwarePath = new ChildNodeMap(switchFirmwareNode, 1);

    /**
     * List of paths used to match descriptors.
     */
    static final OidNode storeIndexes[] =
    { new ScaledIndex(mgmtFirmwarePath, 2, 2), new ScaledIndex(mgmtFirmwarePath, 3, 3),
            new ScaledIndex(switchFirmwarePath, 3, 4), new ScaledIndex(switchFirmwarePath, 4, 5) };

    /**
     * Create a fan with a parent and index.
     * 
     * @param i Index of this fan.
     * @param par System parent.
     */
    SymphonyFan(int i, SymphonySys par)
    {
        // Record type code; both constructors must pass the same value.
        super('<');

        parent = par;
        // Inside DataStore.lock, the fields, parent address and index are set before
        // registerRecord.
        synchronized (DataStore.lock)
        {
            address = DataStore.describeType(type);
            createDataStores();

            ((LongField) fields[PARENT_INDEX]).setValue(par.getAddress());
            ((FieldInt) fields[INDEX_FIELD]).setValue(i);

            DataStore.registerRecord(this);
        }
        // Runs after INDEX_FIELD is set, because key and label derive from it.
        initState();
    }

    /**
     * Construct from a file deserialization.
     * 
     * @param file File to read the object data from.
     * @throws IOException if data cannot be read.
     */
    SymphonyFan(RandomAccessFile file) throws IOException
    {
        super('<');

        parent = null;
        createDataStores();

        // readAll fills fields in array order, so createDataStores defines the stored layout.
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
        // Slot 4 is this node's child slot in the SymphonySys parent.
        parentSlot = 4;
    }

    /**
     * Create the data fields for this object type.
     */
    private void createDataStores()
    {
        // Positions must equal the *_FIELD constants, because storeIndexes names its target fields
        // by plain numbers.
        fields = new DataField[FIELD_COUNT];
        fields[PARENT_INDEX] = new LongField("Parent DataStore Address");
        fields[INDEX_FIELD] = new IntField("Index");
        fields[SLOT_FIELD] = new IntField("Slot Nr");
        fields[TYPE_FIELD] = new TextField("Type", 12);
        // Status labels and their codes are shared with SymphonySys, so an edit there changes this
        // field too.
        fields[STATUS_FIELD] = new FieldEnum("Status", SymphonySys.statusLabels, SymphonySys.redundancyIndices);
        fields[POWER_FIELD] = new FieldEnum("Power Status", SymphonySys.powerStateLabels);

    }

    /**
     * Resolve Parent references for SymphonySys objects.
     */
    @Override
    void resolveParent()
    {
        // The cast requires the record at the stored parent address to be a SymphonySys.
        parent = (SymphonySys) DataStore.getRecordAt(fields[PARENT_INDEX].getMaxLength());
        parent.addSubObject(parentSlot, this);
    }

    /**
     * Create an XML Symphony record. Build from XML template and data field values.
     * 
     * @return String Node base XML file.
     */
    @Override
    String buildReport()
    {
        // Writes every field except the parent address, in FAN_FIELD_INDEXES order.
        StringBuffer buffer = new StringBuffer(1000);

        buffer.append('<').append(XML_TAG).append(">\r\n");
        for (int i = 0; i < FAN_FIELD_INDEXES.length; i++)
        {
            buffer.append(DfUtils.fieldToXml(fields[FAN_FIELD_INDEXES[i]]));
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
     * Symphony Fan report.
     * 
     * @param type Report type (0 = data store layout, 1 = XML layout).
     * @return Report requested.
     */
    static String getReport(int type)
    {
        SymphonyFan node = null;
        try
        {
            // A throwaway instance used only for its field definitions; an exception yields the
            // fallback text.
            node = new SymphonyFan(null);
        }
        catch (Exception e)
        {
        }
        if (node == null)
        {
            return "<p>No SymphonyFan object!</p>\n";
        }

        switch (type)
        {
        case 0:
            return DataField.describeDataStoreLayout(node.fields, node.getTypeCode(), "Symphony Fan");
        case 1:
            return DataField.describeXmlLayout(node.fields, FAN_FIELD_INDEXES, "Fan", "FanList");
        default:
            return "<p>Bad Type: " + type + "</p>\n";
        }
    }

    /**
     * Add a fan's values to the tree leaf.
     * 
     * @param base Ancestor OID tree in sequence array.
     * @param data Ascii string to extract fields from.
     * @return True if the power state field (POWER_FIELD) has been updated.
     */
    boolean storeValue(int[] base, String data)
    {
        // Writes into the caller's array, so base must hold at least one element and the caller
        // sees the zeroed last element.
        base[base.length - 1] = 0; // truncate to leaf to key match
        // Management columns 2 and 3 fill SLOT_FIELD (2) and TYPE_FIELD (3). Switch columns 3 and
        // 4 fill STATUS_FIELD (4) and POWER_FIELD (5). INDEX_FIELD is never filled here.
        int index = OidNode.findValue(base, storeIndexes);

        if (index >= 0)
        {
            dirty = true;
            fields[index].setValue(data);
            // 5 is POWER_FIELD, so only a power state update returns true.
            return (index == 5);
        }
        // Logs as 90000 + 612 = 90612, the same id TitanClusterPNode uses.
        if (ConfigManager.isFlagSet(64))
            Logger.log(LOG_BASE + 612, "SymphonyFan.store() ILLEGAL INDEX: " + index);

        return false;
    }

    /**
     * Fan description. Add the internal slot info to the base description.
     * 
     * @return String Description used in Tree nodes, Title bars, & file cache name.
     */
    @Override
    public String toString()
    {
        // label is captured in initState, so slot values stored later show only through fresh
        // toString calls.
        return "SymphonyFan [" + fields[INDEX_FIELD] + "]-" + fields[SLOT_FIELD];
    }

}
