package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One cluster node record below a TitanSys. It is built live with its parent, or read from the
 * store file with the parent left null until resolveParent.
 */
final class TitanClusterPNode extends ReportNode
{
    private static final int LOG_BASE = 90000;

    /**
     * Field index for Parent's address.
     */
    static final int PARENT_INDEX = 0;

    /**
     * Field index for Node index number.
     */
    static final int NODE_INDEX = 1;

    /**
     * Field index for Node Common Name.
     */
    static final int NAME_INDEX = 2;

    /**
     * Field index for node IP address.
     */
    static final int IP_INDEX = 3;

    /**
     * Field index for Node Status.
     */
    static final int STATUS_INDEX = 4;

    /**
     * Number of fields in Data records for TitanPNode(s).
     */
    static final int FIELD_COUNT = 5;

    /**
     * List of enum names for node status field.
     */
    static final String[] STATUS_NAMES =
    { null, "Unknown", "Up", "Not Up", "Online", "Dead", "Dormant" };

    /**
     * Status values for the node states, in the order of the names above.
     */
    private static final int[] STATUS_FIELD_MAP =
    { 0, 4, 1, 2, 1, 3, 4 };

    /**
     * Field indexes for this nodes XML presentation
     */
    private static final int[] XML_FIELD_INDEXES =
    { NAME_INDEX, IP_INDEX, STATUS_INDEX };

    /**
     * XML tag for Pnode nodes.
     */
    private static final String XML_TAG = "Pnode";

    /**
     * Base OID for Pnode entries.
     */
    static final OidNode pnodeOid = new OidNode(TitanSys.POWER_ENTRY_TABLE_OID, 9);

    /**
     * Pnode child node reference.
     */
    static final OidNode pnodeChild = new ChildNodeMap(pnodeOid, 1);

    /**
     * List of SNMP fields binding to storage fields.
     */
    static final OidNode[] storeIndexes =
    { new ScaledIndex(pnodeChild, 2, NAME_INDEX), new ScaledIndex(pnodeChild, 3, IP_INDEX),
            new ScaledIndex(pnodeChild, 4, STATUS_INDEX) };

    /**
     * Create a cluster node with a parent and index.
     * 
     * @param i Index of this node.
     * @param par System parent.
     */
    TitanClusterPNode(int i, TitanSys par)
    {
        // Record type code; both constructors must pass the same value.
        super('\u00a9');

        parent = par;
        // Inside DataStore.lock, the fields, parent address and node index are all set before
        // registerRecord.
        synchronized (DataStore.lock)
        {
            address = DataStore.describeType(type);
            createDataStores();

            ((LongField) fields[PARENT_INDEX]).setValue(par.getAddress());
            ((FieldInt) fields[NODE_INDEX]).setValue(i);

            DataStore.registerRecord(this);
        }
        // Runs after NODE_INDEX is set, because key and label derive from it.
        initState();
    }

    /**
     * Construct from a file deserialization.
     * 
     * @param file File to read the object data from.
     * @throws IOException if data cannot be read.
     */
    TitanClusterPNode(RandomAccessFile file) throws IOException
    {
        super('\u00a9');

        parent = null;
        createDataStores();
        // readAll fills fields in array order, so createDataStores defines the stored record
        // layout.
        DataField.readAll(fields, file);
        initState();
    }

    /**
     * Initialize internal runtime state of an object.
     */
    private void initState()
    {
        sequence = getFieldValue(NODE_INDEX);
        label = toString();
        // Slot 3 is this node's child slot in the TitanSys parent, used by resolveParent.
        parentSlot = 3;
    }

    /**
     * Create the data tables for a node.
     */
    private void createDataStores()
    {
        fields = new DataField[FIELD_COUNT];
        fields[PARENT_INDEX] = new LongField("Parent DataStore Address");
        fields[NODE_INDEX] = new IntField("Node");
        // Name and IP address are text fields sized 30.
        fields[NAME_INDEX] = new TextField("Name", 30);
        fields[IP_INDEX] = new TextField("IP Addr", 30);
        // STATUS_FIELD_MAP gives one status code per STATUS_NAMES entry by position, and both hold
        // seven entries. For example, "Up" and "Online" both carry code 1.
        fields[STATUS_INDEX] = new FieldEnum("Status", STATUS_NAMES, STATUS_FIELD_MAP);
    }

    /**
     * Resolve Parent references for cluster node objects.
     */
    @Override
    void resolveParent()
    {
        // The cast requires the record at the stored parent address to be a TitanSys.
        parent = (TitanSys) DataStore.getRecordAt(fields[PARENT_INDEX].getMaxLength());
        parent.addSubObject(parentSlot, this);
    }

    /**
     * Create an XML node record. Build from template and data field values.
     * 
     * @return String Node base XML file.
     */
    @Override
    String buildReport()
    {
        // Only name, IP address and status are written; node index and parent address are left
        // out.
        StringBuffer buffer = new StringBuffer(1000);

        buffer.append('<').append(XML_TAG).append(">\r\n");
        for (int i = 0; i < XML_FIELD_INDEXES.length; i++)
        {
            buffer.append(DfUtils.fieldToXml(fields[XML_FIELD_INDEXES[i]]));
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
     * TitanPnode report.
     * 
     * @param type Report type (0 = data store layout, 1 = XML layout).
     * @return Report requested.
     */
    static String getReport(int type)
    {
        TitanClusterPNode node = null;
        try
        {
            // A throwaway instance used only for its field definitions; an exception yields the
            // fallback text.
            node = new TitanClusterPNode(null);
        }
        catch (Exception e)
        {
        }
        if (node == null)
        {
            return "<p>No TitanClusterPNode object!</p>\n";
        }

        switch (type)
        {
        case 0:
            return DataField.describeDataStoreLayout(node.fields, node.getTypeCode(), "Titan Pnode");
        case 1:
            return DataField.describeXmlLayout(node.fields, XML_FIELD_INDEXES, "Pnode", "ClusterPNode");
        default:
            return "<p>Bad Type: " + type + "</p>\n";
        }
    }

    /**
     * Add node fields values to the tree.
     * 
     * @param base Ancestor OID tree in sequence array.
     * @param data Ascii string to extract fields from.
     * @param port Additional index values used for the match.
     * @return True if STATUS_INDEX field has been updated.
     */
    boolean storeValue(int[] base, String data, int[] port)
    {
        // Unlike the sensor and fan nodes, base is not modified here. The port values take part in
        // the match instead, and a negative result means no match.
        int index = OidNode.findValue(base, storeIndexes, port);
        if (index >= 0)
        {
            dirty = true;
            fields[index].setValue(data);
            // Only a status update returns true.
            return index == STATUS_INDEX;
        }
        // Logs as 90000 + 612 = 90612, and only when config flag 64 is set.
        if (ConfigManager.isFlagSet(64))
            Logger.log(LOG_BASE + 612, "TitanClusterPNode.store() ILLEGAL INDEX: " + index);

        return false;
    }

    /**
     * Node title description.
     * 
     * @return String Description used in Tree nodes, Title bars, & file cache name.
     */
    @Override
    public String toString()
    {
        // The label ends with a trailing space.
        return "ClusterPNode [" + fields[NODE_INDEX] + "] ";
    }

}
