/*
 * Models one HCP system polled over SNMP: a fixed set of system-wide attributes plus four maps of
 * sub-objects for nodes, storage, tenants and replication partners. Polling is a state machine
 * held in state. setListener starts it at the system state, fetchWith builds the requests for the
 * current state, and processResponse stores each reply and moves to the next state. After the
 * system group, each table is walked in turn (node, storage, tenant, replication), alternating a
 * get-next discovery step with a fetch of the found row's columns. fetchFor writes the collected
 * values as an XML report, and reportFor describes the stored field layout.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/** HCP System snmp object. */
final class HcpSys extends SnmpDevice
{
    private static final int LOG_ID_BASE = 90000;
    /**
     * TAG_VERSION and the IDX_n constants are slots in the fields array. IDX_35 is used only as
     * the array length, so valid slots run from 0 to 34.
     */
    static final int TAG_VERSION = 0;
    static final int IDX_1 = 1;
    static final int IDX_2 = 2;
    static final int IDX_3 = 3;
    static final int IDX_4 = 4;
    static final int IDX_5 = 5;
    static final int IDX_6 = 6;
    static final int IDX_7 = 7;
    static final int IDX_8 = 8;
    static final int IDX_9 = 9;
    static final int IDX_10 = 10;
    static final int IDX_11 = 11;
    static final int IDX_12 = 12;
    static final int IDX_13 = 13;
    static final int IDX_14 = 14;
    static final int IDX_15 = 15;
    static final int IDX_16 = 16;
    static final int IDX_17 = 17;
    static final int IDX_18 = 18;
    static final int IDX_19 = 19;
    static final int IDX_20 = 20;
    static final int IDX_21 = 21;
    static final int IDX_22 = 22;
    static final int IDX_23 = 23;
    static final int IDX_24 = 24;
    static final int IDX_25 = 25;
    static final int IDX_26 = 26;
    static final int IDX_27 = 27;
    static final int IDX_28 = 28;
    static final int IDX_29 = 29;
    static final int IDX_30 = 30;
    static final int IDX_31 = 31;
    static final int IDX_32 = 32;
    static final int IDX_33 = 33;
    static final int IDX_34 = 34;
    static final int IDX_35 = 35;
    /**
     * LEVEL_0 to LEVEL_3 select one of the sub-object maps. LEVEL_4 is the number of maps, the
     * array size and the loop bound in resetPolling.
     */
    static final int LEVEL_0 = 0;
    static final int LEVEL_1 = 1;
    static final int LEVEL_2 = 2;
    static final int LEVEL_3 = 3;
    static final int LEVEL_4 = 4;

    /**
     * Slot 0 is deliberately null, so only positions 1 and 2 carry text.
     */
    private static final String YES_NO_LABELS[] = {
       null,
       "Yes",
       "No"
    };

    /**
     * Paired by position with STATUS_CODES and STATUS_VALUES, which also hold eight entries each.
     * A length mismatch would misalign labels and values.
     */
    private static final String STATUS_LABELS[] = {
       "Waiting",
       "Stopped",
       "Completed",
       "Ongoing",
       "Running",
       "Fixing",
       "Unrecoverable",
       "Stopping"
    };

    private static final String PRIORITY_LABELS[] = {
       "High",
       "Medium",
       "Low"
    };

    /**
     * Holds the full status list without "Unrecoverable". It pairs by position with
     * COMPRESSION_VALUES, which also has seven entries.
     */
    private static final String SHORT_STATUS_LABELS[] = {
       "Waiting",
       "Stopped",
       "Completed",
       "Ongoing",
       "Running",
       "Fixing",
       "Stopping"
    };

    /**
     * This is one code per STATUS_LABELS entry. For example, position 6, "Unrecoverable", pairs
     * with code 2 and raw value 5.
     */
    static final int STATUS_CODES[] = {
       4,
       4,
       1,
       1,
       1,
       4,
       2,
       4};

    /**
     * Raw values sit one position after their number: value -1 pairs with "Waiting" at position 0,
     * and value 6 pairs with "Stopping" at position 7.
     */
    static final int STATUS_VALUES[] = {
       -1,
       0,
       1,
       2,
       3,
       4,
       5,
       6};

    /**
     * Pairs by position with PRIORITY_LABELS: 0 is High, 500 is Medium and 5000 is Low.
     */
    static final int SHREDDING_RATES[] = {
       0,
       500,
      5000
    };

    /**
     * Skips 5, the raw value that STATUS_VALUES gives "Unrecoverable", so 6 still maps to
     * "Stopping" at position 6 of SHORT_STATUS_LABELS.
     */
    static final int COMPRESSION_VALUES[] = {
       -1,
        0,
        1,
        2,
        3,
        4,
        6
    };

    /**
     * reportFor uses SYSTEM_AREA_TAG, while fetchFor writes the same element names as literals, so
     * renaming a tag means changing both places.
     */
    static final String SYSTEM_AREA_TAG = "SystemArea";
    static final String NODE_LIST_TAG = "NodeList";
    static final String STORAGE_LIST_TAG = "StorageList";
    static final String REPLICATION_LIST_TAG = "ReplicationList";
    static final String TENANT_LIST_TAG = "TenantList";
    /**
     * Each node is built from its parent node and one more arc, so the full OID of any leaf is the
     * chain of arcs from OidNode.mcData down.
     */
    static final OidNode ROOT_TAG = new ChildNodeMap(OidNode.mcData, 46);
    /**
     * These are table roots: nodes at arc 1 and storage at arc 2. Their column lists live in the
     * sub-object classes chosen in fetchWith.
     */
    static final OidNode OID_NODE = new OidNode(ROOT_TAG, 1);
    static final OidNode OID_STORAGE = new OidNode(ROOT_TAG, 2);
    // The replication table follows the tenant table and the system group in OID order, as the
    // poll walks them: a walk past its last row then ends on a scalar (.7.1.x.0), not in a table.
    static final OidNode OID_REPLICATION = new OidNode(ROOT_TAG, 6);
    static final OidNode OID_TENANT = new OidNode(ROOT_TAG, 4);
    /**
     * Scalar groups for the system attributes sit under arcs 5 and 7, and every ATTRIBUTE_TABLE
     * entry hangs off one of the nodes below.
     */
    static final OidNode OID_SYSTEM = new ChildNodeMap(ROOT_TAG, 5);
    static final OidNode OID_SYSTEM_ALT = new ChildNodeMap(ROOT_TAG, 7);
    static final OidNode OID_SYSTEM_NAME = new ChildNodeMap(OID_SYSTEM, 1);
    static final OidNode OID_SYSTEM_SERIAL = new ChildNodeMap(OID_SYSTEM_NAME, 1);
    static final OidNode OID_SYSTEM_VERSION = new ChildNodeMap(OID_SYSTEM, 2);
    static final OidNode OID_SYSTEM_VERSION_SUB = new ChildNodeMap(OID_SYSTEM_VERSION, 1);
    static final OidNode OID_SYSTEM_STATUS = new ChildNodeMap(OID_SYSTEM, 3);
    static final OidNode OID_SYSTEM_STATUS_SUB = new ChildNodeMap(OID_SYSTEM_STATUS, 1);
    static final OidNode OID_SYSTEM_STATUS_ALT = new ChildNodeMap(OID_SYSTEM_STATUS, 2);
    static final OidNode OID_SYSTEM_CAPACITY = new ChildNodeMap(OID_SYSTEM, 4);
    static final OidNode OID_SYSTEM_CAPACITY_SUB = new ChildNodeMap(OID_SYSTEM_CAPACITY, 1);
    static final OidNode OID_SYSTEM_PROTECT = new ChildNodeMap(OID_SYSTEM, 5);
    static final OidNode OID_SYSTEM_PROTECT_SUB = new ChildNodeMap(OID_SYSTEM_PROTECT, 1);
    static final OidNode OID_SYSTEM_SCAV = new ChildNodeMap(OID_SYSTEM, 6);
    static final OidNode OID_SYSTEM_SCAV_SUB = new ChildNodeMap(OID_SYSTEM_SCAV, 1);
    static final OidNode OID_SYSTEM_SEARCH = new ChildNodeMap(OID_SYSTEM, 7);
    static final OidNode OID_SYSTEM_SEARCH_ROOT = new ChildNodeMap(OID_SYSTEM, 8);
    static final OidNode OID_SYSTEM_SEARCH_A = new ChildNodeMap(OID_SYSTEM_SEARCH_ROOT, 1);
    static final OidNode OID_SYSTEM_SEARCH_B = new OidNode(OID_SYSTEM_SEARCH_ROOT, 2);
    static final OidNode OID_SYSTEM_SHRED = new ChildNodeMap(OID_SYSTEM, 9);
    static final OidNode OID_SYSTEM_SHRED_A = new ChildNodeMap(OID_SYSTEM_SHRED, 1);
    static final OidNode OID_SYSTEM_SHRED_B = new ChildNodeMap(OID_SYSTEM_SHRED, 2);
    static final OidNode OID_SYSTEM_TOTAL = new ChildNodeMap(OID_SYSTEM, 10);
    static final OidNode OID_SYSTEM_TOTAL_A = new ChildNodeMap(OID_SYSTEM_TOTAL, 1);
    static final OidNode OID_SYSTEM_TOTAL_B = new ChildNodeMap(OID_SYSTEM_TOTAL, 2);
    static final OidNode OID_SYSTEM_SUMMARY = new ChildNodeMap(OID_SYSTEM_ALT, 1);

    /**
     * Each entry ties one leaf OID under a system node to a fields slot. processResponse finds the
     * slot with OidNode.findValue, and fetchWith sends every entry during the system state. The
     * entry for IDX_34 matters for control flow, because its reply ends the system phase.
     */
    private static final OidNode ATTRIBUTE_TABLE[] = {
        // Specific HCP System information
        new ScaledIndex(OID_SYSTEM_SERIAL, 1, IDX_3, 1),                // Capacity balance status
        new ScaledIndex(OID_SYSTEM_SERIAL, 2, IDX_4, 1),                // Capacity balance time
        new ScaledIndex(OID_SYSTEM_VERSION_SUB, 1, IDX_5, 1),           // Compression status
        new ScaledIndex(OID_SYSTEM_VERSION_SUB, 2, IDX_6, 1),           // Compression status time
        new ScaledIndex(OID_SYSTEM_STATUS_SUB, 1, IDX_7, 1),            // Content verification status
        new ScaledIndex(OID_SYSTEM_STATUS_SUB, 2, IDX_8, 1),            // Content verification status time
        new ScaledIndex(OID_SYSTEM_STATUS_ALT, 1, IDX_17, 1),           // Content Verification Repair Option
        new ScaledIndex(OID_SYSTEM_CAPACITY_SUB, 1, IDX_9, 1),          // Duplicate elimination status
        new ScaledIndex(OID_SYSTEM_CAPACITY_SUB, 2, IDX_10, 1),         // Duplicate elimination status time
        new ScaledIndex(OID_SYSTEM_CAPACITY_SUB, 3, IDX_31, 1),         // Duplicate Elimination Objects Merged
        new ScaledIndex(OID_SYSTEM_CAPACITY_SUB, 4, IDX_32, 1),         // Duplicate Elimination Bytes Saved
        new ScaledIndex(OID_SYSTEM_PROTECT_SUB, 1, IDX_11, 1),          // Garbage collection status
        new ScaledIndex(OID_SYSTEM_PROTECT_SUB, 2, IDX_12, 1),          // Garbage collection status time
        new ScaledIndex(OID_SYSTEM_SCAV_SUB, 1, IDX_13, 1),             // Protection status
        new ScaledIndex(OID_SYSTEM_SCAV_SUB, 2, IDX_14, 1),             // Protection status time
        new ScaledIndex(OID_SYSTEM_SEARCH_A, 1, IDX_15, 1),             // Scavenging status
        new ScaledIndex(OID_SYSTEM_SEARCH_A, 2, IDX_16, 1),             // Scavenging status time
        new ScaledIndex(OID_SYSTEM_SHRED_A, 1, IDX_18, 1),              // Querying connected search
        new ScaledIndex(OID_SYSTEM_SHRED_A, 2, IDX_19, 1),              // Indexing connected search
        new ScaledIndex(OID_SYSTEM_SHRED_B, 1, IDX_20, 1),              // Enabled Search Console
        new ScaledIndex(OID_SYSTEM_SHRED_B, 2, IDX_21, 1),              // Enabled Search API
        new ScaledIndex(OID_SYSTEM_SHRED_B, 3, IDX_22, 1),              // Querying Enabled Search
        new ScaledIndex(OID_SYSTEM_SHRED_B, 4, IDX_23, 1),              // Indexing Enabled Search
        new ScaledIndex(OID_SYSTEM_SHRED_B, 5, IDX_24, 1),              // Enabled Search Admin UI
        new ScaledIndex(OID_SYSTEM_TOTAL_A, 1, IDX_25, 1),              // Objects to be shredded
        new ScaledIndex(OID_SYSTEM_TOTAL_A, 2, IDX_26, 1),              // Bytes to be shredded
        new ScaledIndex(OID_SYSTEM_TOTAL_B, 1, IDX_27, 1),              // Shredding rate
        new ScaledIndex(OID_SYSTEM_SUMMARY, 1, TAG_VERSION, 1),         // HCP release version
        new ScaledIndex(OID_SYSTEM_SUMMARY, 2, IDX_1, 1),               // Serial number
        new ScaledIndex(OID_SYSTEM_SUMMARY, 3, IDX_2, 1),               // MIB version
        new ScaledIndex(OID_SYSTEM_SUMMARY, 6, IDX_28, 1),              // Total capacity
        new ScaledIndex(OID_SYSTEM_SUMMARY, 7, IDX_29, 1),              // Protected space
        new ScaledIndex(OID_SYSTEM_SUMMARY, 8, IDX_30, 1),              // Ingested space
        new ScaledIndex(OID_SYSTEM_SUMMARY, 9, IDX_33, 1),              // Object count
        new ScaledIndex(OID_SYSTEM_SUMMARY, 10, IDX_34, 1)              // Indexed objects count
    };

    /** Current polling state. */
    private HcpPollState state;

    /**
     * Builds a new, registered system. Describing the address, creating the fields and registering
     * all happen inside DataStore.lock, so other holders of the lock never see a half-built
     * object.
     */
    HcpSys()
    {
        super((char)0xc0);
        synchronized (DataStore.lock)
        {
            address = DataStore.describeType(type);
            initialize();
            DataStore.register(this);
        }
    }

    /**
     * Restores a system from a data file at its current position. It neither sets an address nor
     * registers with DataStore.
     */
    HcpSys(RandomAccessFile raf) throws IOException
    {
        super((char)0xc0);
        // This must come before readAll, because readAll fills the field objects that initialize
        // creates.
        initialize();
        DataField.readAll(fields, raf);
    }

    @Override
    protected void initialize()
    {
        // The array holds 35 slots, and every slot from 0 to 34 is filled below. The slot number,
        // not the order of assignment, sets the XML order in fetchFor and the order read from and
        // written to the file.
        fields = new DataField[IDX_35];
        fields[IDX_3] = new MappedEnumField("Capacity Balance Status", STATUS_LABELS, STATUS_CODES, STATUS_VALUES);
        // Time strings get a text width of 28, while the version, serial and MIB version fields
        // below get 30.
        fields[IDX_4] = new TextField("Capacity Balance Time", 28);
        fields[IDX_5] = new MappedEnumField("Compression Status", SHORT_STATUS_LABELS, COMPRESSION_VALUES);
        fields[IDX_6] = new TextField("Compression Status Time", 28);
        fields[IDX_7] = new MappedEnumField("Content Verification Status", STATUS_LABELS, STATUS_CODES, STATUS_VALUES);
        fields[IDX_8] = new TextField("Content Verification Status Time", 28);
        fields[IDX_17] = new FieldEnum("Content Verification Repair Option", YES_NO_LABELS);
        fields[IDX_9] = new MappedEnumField("Duplicate Elimination Status", SHORT_STATUS_LABELS, COMPRESSION_VALUES);
        fields[IDX_10] = new TextField("Duplicate Elimination Status Time", 28);
        fields[IDX_31] = new LongField("Duplicate Elimination Objects Merged");
        fields[IDX_32] = new ByteCountString("Duplicate Elimination Bytes Saved");
        fields[IDX_11] = new MappedEnumField("Garbage Collection Status", SHORT_STATUS_LABELS, COMPRESSION_VALUES);
        fields[IDX_12] = new TextField("Garbage Collection Status Time", 28);
        fields[IDX_13] = new MappedEnumField("Protection Status", STATUS_LABELS, STATUS_CODES, STATUS_VALUES);
        fields[IDX_14] = new TextField("Protection Status Time", 28);
        fields[IDX_15] = new MappedEnumField("Scavenging Status", STATUS_LABELS, STATUS_CODES, STATUS_VALUES);
        fields[IDX_16] = new TextField("Scavenging Status Time", 28);
        fields[IDX_18] = new FieldEnum("Querying Connected Search", YES_NO_LABELS);
        fields[IDX_19] = new FieldEnum("Indexing Connected Search", YES_NO_LABELS);
        fields[IDX_20] = new FieldEnum("Enabled Search Console", YES_NO_LABELS);
        fields[IDX_21] = new FieldEnum("Enabled Search API", YES_NO_LABELS);
        fields[IDX_22] = new FieldEnum("Querying Enabled Search", YES_NO_LABELS);
        fields[IDX_23] = new FieldEnum("Indexing Enabled Search", YES_NO_LABELS);
        fields[IDX_24] = new FieldEnum("Enabled Search Admin UI", YES_NO_LABELS);
        fields[IDX_25] = new LongField("Objects to be Shredded");
        fields[IDX_26] = new ByteCountString("Bytes to be Shredded");
        fields[IDX_27] = new MappedEnumField("Shredding Rate", PRIORITY_LABELS, SHREDDING_RATES);
        fields[TAG_VERSION] = new TextField("HCP Version", 30);
        fields[IDX_1] = new TextField("Serial", 30);
        fields[IDX_2] = new TextField("MIB Version", 30);
        fields[IDX_28] = new ByteCountString("Total Capacity");
        fields[IDX_29] = new ByteCountString("Protected Space");
        fields[IDX_30] = new ByteCountString("Ingested Space");
        fields[IDX_33] = new LongField("Object Count");
        fields[IDX_34] = new LongField("Indexed Objects Count");

        // Sub-objects are keyed by instance number: LEVEL_0 holds nodes, LEVEL_1 storage, LEVEL_3
        // tenants and LEVEL_2 replication partners. The capacities are only initial sizes.
        subObjects = new HashMap[LEVEL_4];
        subObjects[LEVEL_0] = new HashMap<Integer, FibreSubObject>(4, 0.75f);
        subObjects[LEVEL_1] = new HashMap<Integer, FibreSubObject>(16, 0.75f);
        subObjects[LEVEL_3] = new HashMap<Integer, FibreSubObject>(8, 0.75f);
        subObjects[LEVEL_2] = new HashMap<Integer, FibreSubObject>(8, 0.75f);
    }

    /** Stores the serial of the system in the device before collecting the rows. */
    @Override
    ReportTrigger collectRows(FibreDevice device)
    {
        // Device field 2 receives the serial text before delegating, so the device already carries
        // it when super.collectRows runs.
        device.setField(2, fields[IDX_1].toString());
        return super.collectRows(device);
    }

    @Override
    String describeField(int field)
    {
        // Field numbers -1 to -4 return fixed strings, and every other number falls through to the
        // superclass.
        switch (field)
        {
        case -2:
            return "HCP";
        case -1:
            return "Hitachi";
        case -3:
            return "Unknown";
        case -4:
            return "hitachi";
        }
        // All other cases:
        return super.describeField(field);
    }

    @Override
    byte getFieldType()
    {
        return (byte)'D';
    }

    @Override
    int getVersionNumber()
    {
        return 2;
    }

    /** Sends our list of OIDs to our SNMP connection object. */
    @Override
    boolean fetchWith(Snmpmgr sm) throws PelmeLorException
    {
        // oidList stays null for the system state, which does not use it. The first switch only
        // picks the column table for the table states.
        OidNode[] oidList = null;
        // Logs the state only when configuration flag 64 is set.
        if (ConfigManager.isFlagSet(64))
            Logger.log(90401, "performPoll state: " + state);
        switch (state)
        {
        case node:
        case nodeDiscovery:
            oidList = HcpNode.nodeSpecs;
            break;
        case storage:
        case storageDiscovery:
            oidList = HcpStorage.storageOidMap;
            break;
        case tenant:
        case tenantDiscovery:
            oidList = HcpTenant.fieldPaths;
            break;
        case replication:
        case replicationDiscovery:
            oidList = HcpReplication.items;
            break;
        }
        switch (state)
        {
        // Any state not listed below sends nothing and returns false.
        default:
            return false;
        case system:
            // System values are scalars, so every ATTRIBUTE_TABLE entry is sent with an empty
            // instance suffix.
            sendRequests(fieldIndexes, ATTRIBUTE_TABLE, sm, "");
            break;
        case nodeDiscovery:
        case storageDiscovery:
        case tenantDiscovery:
        case replicationDiscovery:
            // Discovery sends a single get-next from the table's first column plus the current
            // instance suffix. The OID in the reply then names the next row, or falls outside the
            // table once the last row is passed, and processResponse decides between the two.
            sm.getObjects().clear();
            sm.getObjects().add(new SNMPObject(oidList[0].getPathString() + getInstanceSuffix()));
            if (ConfigManager.isFlagSet(1088))
                Logger.log(90402, "Discovery: " + sm.getObjects().item(0).getOid());
            sm.sendGetNextRequest();
            break;
        case node:
        case storage:
        case tenant:
        case replication:
            // Requests every column of the current row, with the same instance suffix appended to
            // each OID in the table.
            sendRequests(fieldIndexes, oidList, sm, getInstanceSuffix());
            break;
        }
        return true;
    }

    @Override
    boolean fetchFor(FibreDevice device, char type)
    {
        // rf is created outside the try, so closeReport always runs, receiving false if any write
        // threw.
        ReportFile rf = null;
        boolean report_created = false;

        rf = new ReportFile(device, type);

        // Try to save the report.
        try
         {
            rf.writeText(device.buildXmlReport(type));

            rf.setOffset(device.getSortIndex());

            // Save the system area XML.
            rf.writeText("<SystemArea>\r\n");

            // Fields are written in slot order. Null slots would be skipped, though initialize
            // fills all of them.
            for (int i = 0; i < fields.length; i++)
            {
                if (fields[i] != null)
                    rf.writeText(DfUtils.fieldToXml(fields[i]));
            }

            rf.writeText("</SystemArea>\r\n");

            // Store all sub-objects.
            rf.writeText("<NodeList count=\"" + subObjects[LEVEL_0].size() + "\">\r\n");
            // Each value is cast to the type stored at that level. A different type placed there
            // would throw, which the catch below turns into a failed report.
            Integer[] mapKeys = getSubObjectKeys(LEVEL_0, true);
            for (int i = 0; i < mapKeys.length; i++)
            {
                HcpNode node = (HcpNode) subObjects[LEVEL_0].get(mapKeys[i]);
                if (node != null)
                    rf.writeText(node.toXml());
            }
            rf.writeText("</NodeList>\r\n");

            rf.writeText("<StorageList count=\"" + subObjects[LEVEL_1].size() + "\">\r\n");
            mapKeys = getSubObjectKeys(LEVEL_1, true);
            for (int i = 0; i < mapKeys.length; i++)
            {
                HcpStorage pool = (HcpStorage) subObjects[LEVEL_1].get(mapKeys[i]);
                if (pool != null)
                    rf.writeText(pool.formatXml());
            }
            rf.writeText("</StorageList>\r\n");
    
            // Tenants come from LEVEL_3 and replication from LEVEL_2, so the level numbers do not
            // follow the XML order.
            rf.writeText("<TenantList count=\"" + subObjects[LEVEL_3].size() + "\">\r\n");
            mapKeys = getSubObjectKeys(LEVEL_3, true);
            for (int i = 0; i < mapKeys.length; i++)
            {
                HcpTenant tenant = (HcpTenant) subObjects[LEVEL_3].get(mapKeys[i]);
                if (tenant != null)
                    rf.writeText(tenant.toXml());
            }
            rf.writeText("</TenantList>\r\n");
    
            rf.writeText("<ReplicationList count=\"" + subObjects[LEVEL_2].size() + "\">\r\n");
            mapKeys = getSubObjectKeys(LEVEL_2, true);
            for (int i = 0; i < mapKeys.length; i++)
            {
                HcpReplication prt = (HcpReplication) subObjects[LEVEL_2].get(mapKeys[i]);
                if (prt != null)
                    rf.writeText(prt.toXml());
            }
            rf.writeText("</ReplicationList>\r\n");

            rf.writeText("</Report>\r\n");

            report_created = true;
        }
        catch (Exception ex)
        {
            // Any exception during writing is logged here and leaves report_created false.
            Logger.log(90603, "FAILED TO CREATE REPORT [" + rf + "]: " + ex);
        }

        rf.closeReport(report_created);

        return report_created;
    }

    static String reportFor(int type)
    {
        HcpSys sys = null;

        try
        {
            // Builds a throwaway object only to read its field layout. If the constructor throws,
            // sys stays null and the placeholder paragraph below is returned.
            sys = new HcpSys(null);
        }
        catch (Exception ex)
        { }

        if (sys == null)
            return "<p>No HcpSys object!</p>\n";

        // Type 0 describes the data store layout, type 1 the XML layout, and any other value
        // returns an error paragraph.
        switch (type)
        {
        case 0:
            return DataField.describeDataStoreLayout(sys.fields, sys.getTypeCode(), "HCP Sys");

        case 1:
            return DataField.describeXmlLayout(sys.fields, null, SYSTEM_AREA_TAG, "Report");

        default:
            return "<p>Bad Type: " + type + "</p>\n";
        }
    }

    /** Logs the system and each of its sub objects. */
    @Override
    void resetPolling()
    {
        // Only logs; it changes neither the state nor the maps.
        Logger.log(90201, "  " + describe() + " HCP Sys");

        // Visits all four levels, 0 to 3, in level order rather than report order.
        for (int scan = 0; scan < LEVEL_4; scan++)
        {
            Integer[] mapKeys = getSubObjectKeys(scan, true);
            for (int i = 0; i < mapKeys.length; i++)
            {
                FibreSubObject sub = getSubObject(scan, mapKeys[i]);
                Logger.log(90202, "   " + sub.label + " " + sub);
            }
        }
    }

    /** Stores the poller and restarts polling at the system state. */
    @Override
    void setListener(DevicePoller deviceIn)
    {
        // Restarting at the system state means the next fetchWith requests the whole system group
        // again.
        poller = deviceIn;
        state = HcpPollState.system;
        label = null;
    }

    /** Extracts a data value from a response and copies it to the appropriate attribute. */
    @Override
    PollResult processResponse(String objId, byte[] data)
    {
        int index = -1;

        // The reply bytes are decoded with the platform default charset. The result is kept in
        // name and used as the text value for whichever field or sub-object receives it.
        name = new String(data);
        // fieldIndexes holds the reply OID, and it is also passed to sendRequests on the next
        // fetchWith, so it carries state between the two calls.
        this.fieldIndexes = SnmpOid.parseOid(objId);

        switch (state)
        {
        // A reply arriving in any state not listed here is reported as an error.
        default:
            return PollResult.error;

        case system:
            // Unknown OIDs give a negative index and are ignored, leaving the state unchanged.
            index = OidNode.findValue(this.fieldIndexes, ATTRIBUTE_TABLE);
            if (index >= 0)
            {
                fields[index].setValue(name);
                // The reply for the last table entry, slot 34, moves polling on to node discovery.
                if (index == IDX_34)  // Indexed Objects Count.
                {
                    state = HcpPollState.nodeDiscovery;
                    // The instance index is reset here, and before each later table, so every walk
                    // starts from its first row.
                    resetInstanceIndex(LEVEL_1);
                }
            }
            break;

        case nodeDiscovery:
            // False means the get-next reply left the node table, so nothing is stored and polling
            // moves to storage discovery.
            if (!advanceInstanceIndex(this.fieldIndexes))
            {
                resetInstanceIndex(LEVEL_1);
                state = HcpPollState.storageDiscovery;
                break;
            }
            // On falling through, the same reply is the first column of the newly found row and is
            // stored immediately.
            state = HcpPollState.node;
            // Fall thru if we have a valid OID for the node.
        case node:
            // All four tables share the one row slot instanceIndex[LEVEL_0], set by
            // advanceInstanceIndex. A sub-object is created the first time its row number is seen.
            int node_instance = instanceIndex[LEVEL_0];
            HcpNode node = (HcpNode) subObjects[LEVEL_0].get(node_instance);
            if (node == null)
            {
                node = new HcpNode(node_instance, this);
                addSubObject(LEVEL_0, node);
            }

            // When store returns true, the state goes back to discovery, and the next get-next
            // starts from this row's suffix to reach the following row. False keeps fetching this
            // row's columns. For example, a walk over rows 1 and 2 goes discovery, node,
            // discovery, node, discovery, then storage discovery.
            if (node.store(this.fieldIndexes, name))
                state = HcpPollState.nodeDiscovery;
            break;

        case storageDiscovery:
            if (!advanceInstanceIndex(this.fieldIndexes))
            {
                resetInstanceIndex(LEVEL_1);
                state = HcpPollState.tenantDiscovery;
                break;
            }
            state = HcpPollState.storage;
            // Fall thru if we have a valid OID for the storage pool.
        case storage:
            int storage_instance = instanceIndex[LEVEL_0];
            // Storage rows use the same shared row slot but are kept in the LEVEL_1 map.
            HcpStorage storage = (HcpStorage) subObjects[LEVEL_1].get(storage_instance);
            if (storage == null)
            {
                storage = new HcpStorage(storage_instance, this);
                addSubObject(LEVEL_1, storage);
            }

            if (storage.storeValue(this.fieldIndexes, name))
                state = HcpPollState.storageDiscovery;
            break;

        case tenantDiscovery:
            if (!advanceInstanceIndex(this.fieldIndexes))
            {
                resetInstanceIndex(LEVEL_1);
                state = HcpPollState.replicationDiscovery;
                break;
            }
            state = HcpPollState.tenant;
            // Fall thru if we have a valid OID for the tenant.
        case tenant:
            int tenant_instance = instanceIndex[LEVEL_0];
            // Tenant rows are kept in the LEVEL_3 map.
            HcpTenant tenant = (HcpTenant) subObjects[LEVEL_3].get(tenant_instance);
            if (tenant == null)
            {
                tenant = new HcpTenant(tenant_instance, this);
                addSubObject(LEVEL_3, tenant);
            }

            if (tenant.store(this.fieldIndexes, name))
                state = HcpPollState.tenantDiscovery;
            break;

        case replicationDiscovery:
            // Replication is the last table, so leaving it ends the poll with allDone and needs no
            // index reset.
            if (!advanceInstanceIndex(this.fieldIndexes))
            {
                return PollResult.allDone;
            }
            state = HcpPollState.replication;
            // Fall thru if we have a valid OID for the replication partner.
        case replication:
            int repl_instance = instanceIndex[LEVEL_0];
            // Replication rows are kept in the LEVEL_2 map.
            HcpReplication repl = (HcpReplication) subObjects[LEVEL_2].get(repl_instance);
            if (repl == null)
            {
                repl = new HcpReplication(repl_instance, this);
                addSubObject(LEVEL_2, repl);
            }

            if (repl.store(this.fieldIndexes, name))
                state = HcpPollState.replicationDiscovery;
            break;
        }

        // Every handled reply continues the poll, including system replies whose OID matched no
        // table entry.
        return PollResult.carryOn;
    }

}
