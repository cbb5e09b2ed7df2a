/*
 * Polls one storage system over SNMP and turns the replies into persistent fields plus three maps
 * of sub-objects (nodes, storage entries, replication entries), then writes them as an XML report.
 * Polling is a state machine held in `state`: setListener starts it at `system`, fetchWith builds
 * the request for the current state, and processResponse stores each reply and moves the state on.
 * The system attributes are read first. Then the node, storage and replication tables are walked
 * in turn, each with a GETNEXT discovery step followed by reads of that instance's columns. The
 * walk ends with `allDone` when replication discovery runs out of instances. fetchFor later
 * serialises the collected fields and sub-object maps.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Holds the system-level fields, indexed by the INDEX_ constants, and three sub-object maps
 * selected by KIND_0 to KIND_2. The SNMP state it shares with processResponse is `state`,
 * `fieldIndexes`, `name` and the inherited instance index.
 */
final class ArchivasSys extends SnmpDevice {

    private static final int LOG_CODE_BASE = 90_000;

    /**
     * Slot positions in `fields`; the same numbers are the third argument of each ATTRIBUTE_ITEMS
     * entry, which is how an incoming OID is routed to its field.
     */
    static final int INDEX_CURRENT_TIMESTAMP = 0;
    static final int INDEX_RUN_STATE = 1;
    static final int INDEX_STATE = 2;
    static final int INDEX_TOTAL_CAPACITY = 3;
    static final int INDEX_PROTECTED_SPACE = 4;
    static final int INDEX_USED_SPACE = 5;
    static final int INDEX_FILE_COUNT = 6;
    static final int INDEX_ARC_VERSION = 7;
    static final int INDEX_MIB_VERSION = 8;
    static final int INDEX_PROTECTION_STATUS = 9;
    static final int INDEX_RETENTION_STATUS = 10;
    static final int INDEX_AUTHENTICATION_STATUS = 11;
    static final int INDEX_SCAVENGING_STATUS = 12;
    static final int INDEX_CLUSTER_BALANCE_STATUS = 13;
    static final int INDEX_GARBAGE_COLLECTION_STATUS = 14;
    static final int INDEX_COMPRESSION_STATUS = 15;
    static final int INDEX_SHREDDING_RATE = 16;
    static final int INDEX_SHREDDING_SEND_SYSLOG_EVENTS = 17;
    static final int INDEX_AUTHENTICATION_REPAIR_OPTION = 18;
    static final int INDEX_PING_ALLOW = 19;
    static final int INDEX_SSH_ALLOW = 20;
    static final int INDEX_HCDM_ENABLED = 21;
    static final int INDEX_SYSLOG_ENABLED = 22;
    static final int INDEX_SYSLOG_LEVEL = 23;
    static final int INDEX_SYSLOG_SEND_SECURITY_EVENTS = 24;
    static final int INDEX_INDEXED_FILES_COUNT = 25;
    static final int INDEX_FILES_TO_BE_SHREDDED = 26;
    static final int INDEX_BYTES_TO_BE_SHREDDED = 27;
    static final int INDEX_RETENTION_DELETES_DISABLED = 28;

    /**
     * Duplicate-elimination slots are filled from the STORAGE_STATS_ITEM leaves 1, 3 and 4.
     */
    static final int INDEX_DUPLICATE_ELIMINATION_STATUS = 29;
    static final int INDEX_DUPLICATE_ELIMINATION_FILES_MERGED = 30;
    static final int INDEX_DUPLICATE_ELIMINATION_BYTES_SAVED = 31;

    /**
     * Protocol and search slots; SEARCH_DIRECT_API_ENABLED is the last attribute polled and ends
     * the system phase in processResponse.
     */
    static final int INDEX_NFS_ENABLED = 32;
    static final int INDEX_HTTP_ENABLED = 33;
    static final int INDEX_HTTPS_ENABLED = 34;
    static final int INDEX_SMB_ENABLED = 35;
    static final int INDEX_SMTP_ENABLED = 36;
    static final int INDEX_NDMP_ENABLED = 37;
    static final int INDEX_SEARCH_ENABLED = 38;
    static final int INDEX_SEARCH_SSL_ENABLED = 39;
    static final int INDEX_SEARCH_DIRECT_API_ENABLED = 40;
    static final int INDEX_SEARCH_PORT = 41;

    /**
     * Indexes into `subObjects`: fetchFor reads KIND_0 as nodes, KIND_1 as storage entries and
     * KIND_2 as replication entries.
     */
    static final int KIND_0 = 0;
    static final int KIND_1 = 1;
    static final int KIND_2 = 2;
    static final int KIND_3 = 3;

    /**
     * Display labels handed to the enum fields in initialize; several start with a null entry at
     * position 0.
     */
    private static final String[] YES_NO_LABELS = { null, "Yes", "No" };
    private static final String[] SYSTEM_STATUS_LABELS = { null, "Ok", "Starting Up", "Low On Space",
            "System Recovering", "Out Of Space", "Unrecoverable Error", "Internal Error" };
    private static final String[] OPERATION_STATUS_LABELS = { "Waiting", "Stopped", "Completed", "Ongoing",
            "Running", "Fixing", "Unrecoverable" };
    private static final String[] PRIORITY_LABELS = { null, "Low", "Medium", "High" };
    private static final String[] ADD_MODE_LABELS = { null, "None", "Add", "All" };
    private static final String[] JOB_STATE_LABELS = { "Waiting", "Stopped", "Completed", "Ongoing", "Running",
            "Fixing", "Stopping" };
    private static final String[] CASE_MODE_LABELS = { null, "Disabled", "Lowercase", "Uppercase" };
    private static final String[] AUTH_MODE_LABELS = { null, "None", "Simple", "Posix" };

    /**
     * Arrays parallel to the label arrays by position: RUN_STATE_CODES has 8 entries like
     * SYSTEM_STATUS_LABELS, STATUS_CODES and STATUS_VALUES have 7 like OPERATION_STATUS_LABELS,
     * RATE_VALUES has 4 like PRIORITY_LABELS, and OPERATION_VALUES has 7 like JOB_STATE_LABELS;
     * keep lengths in step when editing either side.
     */
    static final int[] RUN_STATE_CODES = { 0, 1, 1, 2, 1, 3, 3, 3 };
    static final int[] STATUS_CODES = { 4, 4, 1, 1, 1, 4, 3 };
    static final int[] STATUS_VALUES = { -1, 0, 1, 2, 3, 4, 5 };
    static final int[] RATE_VALUES = { 0, 10, 20, 30 };
    static final int[] OPERATION_VALUES = { -1, 0, 1, 2, 3, 4, 6 };

    /**
     * Element names wrapped around each section of the XML written by fetchFor; SYSTEM_AREA_TAG is
     * also passed to describeXmlLayout in renderReport.
     */
    static final String SYSTEM_AREA_TAG = "SystemArea";
    static final String NODE_LIST_TAG = "NodeList";
    static final String STORAGE_LIST_TAG = "StorageList";
    static final String REPLICATION_LIST_TAG = "ReplicationList";

    private static final int CLASS_ID = 19312;

    /**
     * Root of this device's OID tree, one arc CLASS_ID below OidNode.ef6000; every group and leaf
     * below is built relative to it, so changing an arc number moves every OID under it.
     */
    static final OidNode ROOT_ITEM = new ChildNodeMap(OidNode.ef6000, CLASS_ID);
    static final OidNode NODE_GROUP_ITEM = new ChildNodeMap(ROOT_ITEM, 1);
    static final OidNode SYSTEM_GROUP_ITEM = new ChildNodeMap(ROOT_ITEM, 2);
    static final OidNode STORAGE_GROUP_ITEM = new ChildNodeMap(ROOT_ITEM, 4);
    static final OidNode REPLICATION_GROUP_ITEM = new ChildNodeMap(ROOT_ITEM, 5);
    static final OidNode SEARCH_GROUP_ITEM = new ChildNodeMap(ROOT_ITEM, 8);
    static final OidNode TASK_ITEM = new OidNode(ROOT_ITEM, 9);
    static final OidNode JOB_ITEM = new OidNode(ROOT_ITEM, 10);

    /**
     * Storage sub-tree: arcs 1 to 8 under the storage group, each carrying one or more attribute
     * leaves in ATTRIBUTE_ITEMS.
     */
    static final OidNode STORAGE_POOL_ITEM = new OidNode(STORAGE_GROUP_ITEM, 1);
    static final OidNode STORAGE_REPORT_ITEM = new ChildNodeMap(STORAGE_GROUP_ITEM, 2);
    static final OidNode STORAGE_LIMIT_ITEM = new ChildNodeMap(STORAGE_GROUP_ITEM, 3);
    static final OidNode STORAGE_FLAG_ITEM = new OidNode(STORAGE_GROUP_ITEM, 4);
    static final OidNode STORAGE_MODE_ITEM = new OidNode(STORAGE_GROUP_ITEM, 5);
    static final OidNode STORAGE_LEVEL_ITEM = new OidNode(STORAGE_GROUP_ITEM, 6);
    static final OidNode STORAGE_STATS_ITEM = new ChildNodeMap(STORAGE_GROUP_ITEM, 7);
    static final OidNode STORAGE_SCAN_ITEM = new OidNode(STORAGE_GROUP_ITEM, 8);

    /**
     * Replication sub-tree; its items supply the protocol-enabled flags, for example NFS from
     * REPLICATION_POOL_ITEM leaf 1.
     */
    static final OidNode REPLICATION_POOL_ITEM = new OidNode(REPLICATION_GROUP_ITEM, 1);
    static final OidNode REPLICATION_REPORT_ITEM = new ChildNodeMap(REPLICATION_GROUP_ITEM, 2);
    static final OidNode REPLICATION_LIMIT_ITEM = new ChildNodeMap(REPLICATION_GROUP_ITEM, 3);
    static final OidNode REPLICATION_FLAG_ITEM = new ChildNodeMap(REPLICATION_GROUP_ITEM, 4);
    static final OidNode REPLICATION_MODE_ITEM = new ChildNodeMap(REPLICATION_GROUP_ITEM, 5);
    static final OidNode REPLICATION_LEVEL_ITEM = new ChildNodeMap(REPLICATION_GROUP_ITEM, 6);
    static final OidNode REPLICATION_STATS_ITEM = new OidNode(REPLICATION_GROUP_ITEM, 7);

    /**
     * Node-group children use arcs 101 to 103, and NODE_FLAG_ITEM hangs under NODE_POOL_ITEM
     * rather than directly under the group.
     */
    static final OidNode NODE_POOL_ITEM = new OidNode(NODE_GROUP_ITEM, 101);
    static final OidNode NODE_REPORT_ITEM = new ChildNodeMap(NODE_GROUP_ITEM, 102);
    static final OidNode NODE_LIMIT_ITEM = new ChildNodeMap(NODE_GROUP_ITEM, 103);
    static final OidNode NODE_FLAG_ITEM = new OidNode(NODE_POOL_ITEM, 1);

    /**
     * System attributes polled in the `system` state, each tying a leaf under a group to a field
     * slot. fetchWith sends requests for them with an empty instance suffix, and processResponse
     * uses OidNode.findValue on this array to turn a reply's OID back into the slot. The final
     * entry (SEARCH_DIRECT_API_ENABLED) is the one whose arrival switches the poll to node
     * discovery, so it must stay the value answered last.
     */
    private static final OidNode[] ATTRIBUTE_ITEMS = {
            new ScaledIndex(NODE_GROUP_ITEM, 3, INDEX_PING_ALLOW, 1),
            new ScaledIndex(NODE_GROUP_ITEM, 4, INDEX_SSH_ALLOW, 1),
            new ScaledIndex(NODE_GROUP_ITEM, 5, INDEX_SHREDDING_RATE, 1),
            new ScaledIndex(SYSTEM_GROUP_ITEM, 1, INDEX_CURRENT_TIMESTAMP, 1),
            new ScaledIndex(SYSTEM_GROUP_ITEM, 2, INDEX_RUN_STATE, 1),
            new ScaledIndex(SYSTEM_GROUP_ITEM, 3, INDEX_STATE, 1),
            new ScaledIndex(SYSTEM_GROUP_ITEM, 5, INDEX_TOTAL_CAPACITY, 1),
            new ScaledIndex(SYSTEM_GROUP_ITEM, 6, INDEX_PROTECTED_SPACE, 1),
            new ScaledIndex(SYSTEM_GROUP_ITEM, 7, INDEX_USED_SPACE, 1),
            new ScaledIndex(SYSTEM_GROUP_ITEM, 8, INDEX_FILE_COUNT, 1),
            new ScaledIndex(SYSTEM_GROUP_ITEM, 9, INDEX_ARC_VERSION, 1),
            new ScaledIndex(SYSTEM_GROUP_ITEM, 10, INDEX_MIB_VERSION, 1),
            new ScaledIndex(SYSTEM_GROUP_ITEM, 11, INDEX_INDEXED_FILES_COUNT, 1),
            new ScaledIndex(SYSTEM_GROUP_ITEM, 12, INDEX_FILES_TO_BE_SHREDDED, 1),
            new ScaledIndex(SYSTEM_GROUP_ITEM, 13, INDEX_BYTES_TO_BE_SHREDDED, 1),
            new ScaledIndex(STORAGE_POOL_ITEM, 1, INDEX_PROTECTION_STATUS, 1),
            new ScaledIndex(STORAGE_REPORT_ITEM, 1, INDEX_RETENTION_STATUS, 1),
            new ScaledIndex(STORAGE_REPORT_ITEM, 3, INDEX_RETENTION_DELETES_DISABLED, 1),
            new ScaledIndex(STORAGE_LIMIT_ITEM, 1, INDEX_AUTHENTICATION_STATUS, 1),
            new ScaledIndex(STORAGE_LIMIT_ITEM, 3, INDEX_AUTHENTICATION_REPAIR_OPTION, 1),
            new ScaledIndex(STORAGE_FLAG_ITEM, 1, INDEX_SCAVENGING_STATUS, 1),
            new ScaledIndex(STORAGE_MODE_ITEM, 1, INDEX_CLUSTER_BALANCE_STATUS, 1),
            new ScaledIndex(STORAGE_LEVEL_ITEM, 1, INDEX_GARBAGE_COLLECTION_STATUS, 1),
            new ScaledIndex(STORAGE_SCAN_ITEM, 1, INDEX_COMPRESSION_STATUS, 1),
            new ScaledIndex(NODE_LIMIT_ITEM, 2, INDEX_SHREDDING_SEND_SYSLOG_EVENTS, 1),
            new ScaledIndex(REPLICATION_LIMIT_ITEM, 1, INDEX_SMB_ENABLED, 1),
            new ScaledIndex(NODE_FLAG_ITEM, 1, INDEX_HCDM_ENABLED, 1),
            new ScaledIndex(NODE_REPORT_ITEM, 1, INDEX_SYSLOG_ENABLED, 1),
            new ScaledIndex(NODE_REPORT_ITEM, 3, INDEX_SYSLOG_LEVEL, 1),
            new ScaledIndex(NODE_REPORT_ITEM, 4, INDEX_SYSLOG_SEND_SECURITY_EVENTS, 1),
            new ScaledIndex(STORAGE_STATS_ITEM, 1, INDEX_DUPLICATE_ELIMINATION_STATUS, 1),
            new ScaledIndex(STORAGE_STATS_ITEM, 3, INDEX_DUPLICATE_ELIMINATION_FILES_MERGED, 1),
            new ScaledIndex(STORAGE_STATS_ITEM, 4, INDEX_DUPLICATE_ELIMINATION_BYTES_SAVED, 1),
            new ScaledIndex(REPLICATION_POOL_ITEM, 1, INDEX_NFS_ENABLED, 1),
            new ScaledIndex(REPLICATION_REPORT_ITEM, 1, INDEX_HTTP_ENABLED, 1),
            new ScaledIndex(REPLICATION_REPORT_ITEM, 11, INDEX_HTTPS_ENABLED, 1),
            new ScaledIndex(REPLICATION_FLAG_ITEM, 1, INDEX_SMTP_ENABLED, 1),
            new ScaledIndex(REPLICATION_MODE_ITEM, 1, INDEX_NDMP_ENABLED, 1),
            new ScaledIndex(SEARCH_GROUP_ITEM, 1, INDEX_SEARCH_ENABLED, 1),
            new ScaledIndex(SEARCH_GROUP_ITEM, 2, INDEX_SEARCH_SSL_ENABLED, 1),
            new ScaledIndex(SEARCH_GROUP_ITEM, 5, INDEX_SEARCH_DIRECT_API_ENABLED, 1),
    };

    /**
     * Current poll phase; written by setListener and processResponse and read by fetchWith to
     * choose which request to send.
     */
    private ComponentKind state;

    /**
     * Creates a new device record: the address is taken from DataStore, fields are built and the
     * record written while holding dataStoreLock, so allocation and write happen as one step.
     */
    ArchivasSys() {
        super('\u00a0');
        synchronized(DataStore.dataStoreLock) {
            address = DataStore.describeType(type);
            initialize();
            DataStore.writeRecord(this);
        }
    }

    /**
     * Loads an existing record from the file at the cursor; nothing is written back. renderReport
     * calls this with a null cursor and treats any exception as "no object".
     */
    ArchivasSys(RandomAccessFile cursor) throws IOException {
        super('\u00a0');
        initialize();
        DataField.readAll(fields, cursor);
    }

    @Override
    protected void initialize() {
        // Sized to 41 slots; each slot filled below matches its INDEX_ constant, and
        // DataField.readAll in the loading constructor fills them in this array order.
        fields = new DataField[41];
        fields[INDEX_PING_ALLOW] = new FieldEnum("Ping Allow", YES_NO_LABELS);
        fields[INDEX_SSH_ALLOW] = new FieldEnum("SSH Allow", YES_NO_LABELS);
        fields[INDEX_SHREDDING_RATE] = new MappedEnumField("Shredding Rate", PRIORITY_LABELS, RATE_VALUES);
        fields[INDEX_CURRENT_TIMESTAMP] = new TextField("Current Timestamp", 24);
        fields[INDEX_RUN_STATE] = new FieldEnum("Run State", SYSTEM_STATUS_LABELS, RUN_STATE_CODES);
        fields[INDEX_STATE] = new TextField("State", 200);
        fields[INDEX_TOTAL_CAPACITY] = new LongField("Total Capacity");
        fields[INDEX_PROTECTED_SPACE] = new LongField("Protected Space");
        fields[INDEX_USED_SPACE] = new LongField("Used Space");
        fields[INDEX_FILE_COUNT] = new LongField("File Count");
        fields[INDEX_ARC_VERSION] = new TextField("Arc Version", 30);
        fields[INDEX_MIB_VERSION] = new TextField("MIB Version", 30);
        fields[INDEX_INDEXED_FILES_COUNT] = new LongField("Indexed Files Count");
        fields[INDEX_FILES_TO_BE_SHREDDED] = new LongField("Files to be Shredded");
        fields[INDEX_BYTES_TO_BE_SHREDDED] = new LongField("Bytes to be Shredded");
        // The six status fields share one label table and one pair of code/value arrays, so they
        // decode replies identically.
        fields[INDEX_PROTECTION_STATUS] =
                new MappedEnumField("Protection Status", OPERATION_STATUS_LABELS, STATUS_CODES, STATUS_VALUES);
        fields[INDEX_RETENTION_STATUS] =
                new MappedEnumField("Retention Status", OPERATION_STATUS_LABELS, STATUS_CODES, STATUS_VALUES);
        fields[INDEX_AUTHENTICATION_STATUS] =
                new MappedEnumField("Authentication Status", OPERATION_STATUS_LABELS, STATUS_CODES, STATUS_VALUES);
        fields[INDEX_SCAVENGING_STATUS] =
                new MappedEnumField("Scavenging Status", OPERATION_STATUS_LABELS, STATUS_CODES, STATUS_VALUES);
        fields[INDEX_CLUSTER_BALANCE_STATUS] =
                new MappedEnumField("Cluster Balance Status", OPERATION_STATUS_LABELS, STATUS_CODES, STATUS_VALUES);
        fields[INDEX_GARBAGE_COLLECTION_STATUS] =
                new MappedEnumField("Garbage Collection Status", OPERATION_STATUS_LABELS, STATUS_CODES, STATUS_VALUES);
        fields[INDEX_COMPRESSION_STATUS] =
                new MappedEnumField("Compression Status", JOB_STATE_LABELS, OPERATION_VALUES);
        fields[INDEX_SHREDDING_SEND_SYSLOG_EVENTS] = new FieldEnum("Shredding Send SysLog Events", YES_NO_LABELS);
        fields[INDEX_AUTHENTICATION_REPAIR_OPTION] = new FieldEnum("Authentication Repair Option", YES_NO_LABELS);
        fields[INDEX_SMB_ENABLED] = new FieldEnum("SMB Enabled", YES_NO_LABELS);
        fields[INDEX_HCDM_ENABLED] = new FieldEnum("HCDM Enabled", YES_NO_LABELS);
        fields[INDEX_SYSLOG_ENABLED] = new FieldEnum("Syslog Enabled", YES_NO_LABELS);
        fields[INDEX_SYSLOG_LEVEL] = new TextField("Syslog Level", 80);
        fields[INDEX_SYSLOG_SEND_SECURITY_EVENTS] = new FieldEnum("Syslog Send Security Events", YES_NO_LABELS);
        fields[INDEX_RETENTION_DELETES_DISABLED] = new FieldEnum("Retention Deletes Disabled", YES_NO_LABELS);
        fields[INDEX_DUPLICATE_ELIMINATION_STATUS] = 
                new MappedEnumField("Duplicate Elimination Status", JOB_STATE_LABELS, OPERATION_VALUES);
        fields[INDEX_DUPLICATE_ELIMINATION_FILES_MERGED] = new LongField("Duplicate Elimination Files Merged");
        fields[INDEX_DUPLICATE_ELIMINATION_BYTES_SAVED] = new LongField("Duplicate Elimination Bytes Saved");

        fields[INDEX_NFS_ENABLED] = new FieldEnum("NFS Enabled", YES_NO_LABELS);
        fields[INDEX_HTTP_ENABLED] = new FieldEnum("HTTP Enabled", YES_NO_LABELS);
        fields[INDEX_HTTPS_ENABLED] = new FieldEnum("HTTPS Enabled", YES_NO_LABELS);
        fields[INDEX_SMTP_ENABLED] = new FieldEnum("SMTP Enabled", YES_NO_LABELS);
        fields[INDEX_NDMP_ENABLED] = new FieldEnum("NDMP Enabled", YES_NO_LABELS);
        fields[INDEX_SEARCH_ENABLED] = new FieldEnum("Search Enabled", YES_NO_LABELS);
        fields[INDEX_SEARCH_SSL_ENABLED] = new FieldEnum("Enabled Search SSL", YES_NO_LABELS);
        fields[INDEX_SEARCH_DIRECT_API_ENABLED] = new FieldEnum("Search Direct API Enabled", YES_NO_LABELS);

        // One map per sub-object kind, keyed by the SNMP instance number; initial capacities 4, 16
        // and 8 only size the tables.
        subObjects = new HashMap[3];
        subObjects[KIND_0] = new HashMap<Integer, FibreSubObject>(4, 0.75F);
        subObjects[KIND_1] = new HashMap<Integer, FibreSubObject>(16, 0.75F);
        subObjects[KIND_2] = new HashMap<Integer, FibreSubObject>(8, 0.75F);
    }

    @Override
    ReportTrigger collectRows(FibreDevice device) {
        if (device.getField(2).length() < 1) {
            device.setField(2, createSerialNumber(null, device));
            device.modifyStatus(0, 524288);
        }
        return super.collectRows(device);
    }

    @Override
    String describeField(int index) {
        switch (index) {
        case -4:
            return "Archivas";
        case -3:
            return "Unknown";
        case -2:
            return "HCAP";
        case -1:
            return "Archivas";
        default:
            break;
        }
        return super.describeField(index);
    }

    @Override
    byte getFieldType() {
        return 72;
    }
    
    @Override
    int getVersionNumber() {
        return 2;
    }

    @Override
    boolean fetchWith(Snmpmgr snmpmgr) throws PelmeLorException {
        OidNode[] items = null;
        if (ConfigManager.isFlagSet(64)) {
            Logger.log(90401, "performPoll state: " + state);
        }
        switch (state) {
        case nodeDiscovery:
        case node:
            items = ArchivasNode.ENTRIES;
            break;
        case storageDiscovery:
        case storage:
            items = ArchivasStorage.ROW_SELECTORS;
            break;
        case replicationDiscovery:
        case replication:
            items = ArchivasReplication.ROW_SELECTORS;
            break;
        default:
            break;
        }

        // Example: in storageDiscovery the single OID sent is ROW_SELECTORS[0]'s path followed by
        // the instance suffix, and GETNEXT makes the agent answer with the next instance after it.
        switch (state) {
        case nodeDiscovery:
        case storageDiscovery:
        case replicationDiscovery:
            // discovery walks the table with GETNEXT from the current instance
            snmpmgr.getObjects().clear();
            snmpmgr.getObjects().add(new SNMPObject(items[0].getPathString() + getInstanceSuffix()));
            if (ConfigManager.isFlagSet(1088)) {
                Logger.log(90402, "Discovery: " + snmpmgr.getObjects().item(0).getOid());
            }
            snmpmgr.sendGetNextRequest();
            break;
        case node:
        case storage:
        case replication:
            sendRequests(fieldIndexes, items, snmpmgr, getInstanceSuffix());
            break;
        case system:
            sendRequests(fieldIndexes, ATTRIBUTE_ITEMS, snmpmgr, "");
            break;
        default:
            return false;
        }
        return true;
    }

    @Override
    boolean fetchFor(FibreDevice device, char type) {
        boolean success = true;
        Integer[] keys = null;
        int i = 0;
        int count = 0;
        ReportFile rf = new ReportFile(device, type);
        try {
            rf.writeText(device.buildXmlReport(type));
            rf.setOffset(device.getSortIndex());
            rf.writeText("<" + SYSTEM_AREA_TAG + ">\r\n");
            for (i = 0; i < fields.length; i++) {
                if (fields[i] != null) {
                    rf.writeText(DfUtils.fieldToXml(fields[i]));
                }
            }
            rf.writeText("</" + SYSTEM_AREA_TAG + ">\r\n");
            
            rf.writeText("<" + NODE_LIST_TAG + " count=\"" + subObjects[KIND_0].size() + "\">\r\n");
            keys = getSubObjectKeys(KIND_0, true);
            for (i = 0; i < keys.length; i++) {
                ArchivasNode node = (ArchivasNode) subObjects[KIND_0].get(keys[i]);
                if (node != null) {
                    rf.writeText(node.toXml());
                }
            }
            rf.writeText("</" + NODE_LIST_TAG + ">\r\n");

            rf.writeText("<" + STORAGE_LIST_TAG + " count=\"" + subObjects[KIND_1].size() + "\">\r\n");
            keys = getSubObjectKeys(KIND_1, true);
            for (i = 0; i < keys.length; i++) {
                ArchivasStorage storage = (ArchivasStorage) subObjects[KIND_1].get(keys[i]);
                if (storage != null) {
                    rf.writeText(storage.toXml());
                }
            }
            rf.writeText("</" + STORAGE_LIST_TAG + ">\r\n");
            
            rf.writeText("<" + REPLICATION_LIST_TAG + " count=\"" + subObjects[KIND_2].size() + "\">\r\n");
            keys = getSubObjectKeys(KIND_2, true);
            for (i = 0; i < keys.length; i++) {
                ArchivasReplication replication = (ArchivasReplication) subObjects[KIND_2].get(keys[i]);
                if (replication != null) {
                    rf.writeText(replication.toXml());
                }
            }
            rf.writeText("</" + REPLICATION_LIST_TAG + ">\r\n");
            
            rf.writeText("</Report>\r\n");
        } catch(Exception ex) {
            success = false;
            Logger.log(90603, "FAILED TO CREATE REPORT [" + rf + "]: " + ex);
        }
        rf.closeReport(success);
        return success;
    }

    /**
     * Describes the field layout without a live device by building a throwaway instance from a
     * null cursor. Type 0 gives the data store layout and type 1 the XML layout under
     * SYSTEM_AREA_TAG. Any other type, or a failed construction, yields a short HTML error
     * paragraph.
     */
    static String renderReport(int type) {
        String response = null;
        ArchivasSys archivasSys = null;
        try {
            archivasSys = new ArchivasSys((RandomAccessFile) null);
        } catch(Exception ex) {
        }
        if (archivasSys == null) {
            return "<p>No ArchivasSys object!</p>\n";
        }
        switch(type) {
        case 0:
            response = DataField.describeDataStoreLayout(archivasSys.fields,
                    archivasSys.getTypeCode(), "Archivas Sys");
            break;
        case 1:
            response = DataField.describeXmlLayout(archivasSys.fields, (int[]) null, SYSTEM_AREA_TAG, "Report");
            break;
        default:
            response = "<p>Bad Type: " + type + "</p>\n";
            break;
        }
        return response;
    }
    
    @Override
    void resetPolling() {
        Logger.log(90201, "  " + describe() + " Archivas Sys");
        for (int i = 0; i < 3; i++) {
            Integer[] keys = getSubObjectKeys(i, true);
            for (Integer key : keys) {
                FibreSubObject subObject = getSubObject(i, key);
                Logger.log(90202, "   " + subObject.label + " " + subObject);
            }
        }
    }
    
    @Override
    void setListener(DevicePoller listener) {
        this.poller = listener;
        this.state = ComponentKind.system;
        fieldIndexes = (int[]) null;
    }

    @Override
    PollResult processResponse(String oid, byte[] value) {
        int index = -1;
        name = new String(value);
        fieldIndexes = SnmpOid.parseOid(oid);
        switch (state) {
        case nodeDiscovery:
            // If advanceInstanceIndex rejects the reply, the node walk is over: the instance index
            // is reset to 1 and the next poll starts storage discovery. Otherwise the state
            // becomes `node` and control falls into the next case with no break, so this same
            // reply is stored as the row's first value.
            if (!advanceInstanceIndex(fieldIndexes)) {
                resetInstanceIndex(1);
                state = ComponentKind.storageDiscovery;
                break;
            }
            state = ComponentKind.node;
        case node:
            // The node is keyed by instanceIndex[0]; a first value for an unseen instance creates
            // and registers the sub-object. When store reports the row complete, the state returns
            // to nodeDiscovery so the next GETNEXT looks for the following instance.
            index = instanceIndex[0];
            ArchivasNode node = (ArchivasNode) subObjects[KIND_0].get(index);
            if (node == null) {
                node = new ArchivasNode(index, this);
                addSubObject(KIND_0, node);
            }
            if (node.store(fieldIndexes, name)) {
                state = ComponentKind.nodeDiscovery;
            }
            break;
        case storageDiscovery:
            // Same pattern as nodes: end of the storage table moves on to replication discovery
            // with the index reset to 1, and otherwise control falls through to store the reply.
            if (!advanceInstanceIndex(fieldIndexes)) {
                resetInstanceIndex(1);
                state = ComponentKind.replicationDiscovery;
                break;
            }
            state = ComponentKind.storage;
        case storage:
            index = instanceIndex[0];
            ArchivasStorage storage = (ArchivasStorage) subObjects[KIND_1].get(index);
            if (storage == null) {
                storage = new ArchivasStorage(index, this);
                addSubObject(KIND_1, storage);
            }
            if (storage.storeValue(fieldIndexes, name)) {
                state = ComponentKind.storageDiscovery;
            }
            break;
        case replicationDiscovery:
            // End of the replication table ends the whole poll, so no further state change is
            // needed.
            if (!advanceInstanceIndex(fieldIndexes)) {
                return PollResult.allDone;
            }
            state = ComponentKind.replication;
        case replication:
            index = instanceIndex[0];
            ArchivasReplication replication = (ArchivasReplication) subObjects[KIND_2].get(index);
            if (replication == null) {
                replication = new ArchivasReplication(index, this);
                addSubObject(KIND_2, replication);
            }
            if (replication.storeValue(fieldIndexes, name)) {
                state = ComponentKind.replicationDiscovery;
            }
            break;
        case system:
            // A reply whose OID matches no ATTRIBUTE_ITEMS entry gives a negative index and is
            // ignored. A match writes the value into that slot.
            index = OidNode.findValue(fieldIndexes, ATTRIBUTE_ITEMS);
            if (index >= 0) {
                fields[index].setValue(name);
                // last system attribute received: start node discovery
                if (index == INDEX_SEARCH_DIRECT_API_ENABLED) {
                    state = ComponentKind.nodeDiscovery;
                    resetInstanceIndex(1);
                    break;
                }
            }
            break;
        default:
            return PollResult.error;
        }
        return PollResult.carryOn;
    }
}
