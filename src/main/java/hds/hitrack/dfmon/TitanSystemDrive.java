/*
 * Models one drive row of a system-drive table that belongs to a TitanSys parent, filled column by
 * column from SNMP replies through storeValue and rendered as an XML element. A new drive records
 * its parent's address and index and is written to DataStore under its lock. A drive loaded from
 * file starts with no parent until resolveParent looks the parent up and registers the drive in
 * parent slot 5. storeValue returns true only when the cache-mode column arrives, which tells the
 * caller the row is complete.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class TitanSystemDrive extends ReportNode {

    private static final int LOG_CODE_BASE = 90_000;

    static final int INDEX_SYSTEM_DRIVE_PARENT = 0;
    static final int INDEX_INDEX = 1;
    static final int INDEX_WWN = 2;
    static final int INDEX_LUN = 3;
    static final int INDEX_STATUS = 4;
    static final int INDEX_CAPACITY = 5;
    static final int INDEX_RAID_LEVEL = 6;
    static final int INDEX_CACHE_MODE = 7;
    static final int INDEX_UNUSED = 8;

    /**
     * Label tables for the enum fields; STATUS_CODES below has 10 entries, one per STATUS_LABELS
     * position.
     */
    static final String[] STATUS_LABELS = { null, "Online", "Corrupt", "Failed", "Not Present", "Disconnected",
            "Offline", "Initializing", "Formatting", "Unknown"};
    static final String[] RAID_LEVEL_LABELS =
            { null, "RAID-0", "RAID-1", "RAID-3", "RAID-5", "RAID-10", "JBOD", "RAID-30", "RAID-50", "Unknown" };
    static final String[] CACHE_MODE_LABELS = { null, "Write-Through", "Write-Back", "Unknown" };

    private static final int[] STATUS_CODES = { 0, 1, 3, 3, 2, 2, 2, 4, 4, 2 };

    /**
     * Field slots written to the report, 1 to 7, leaving out the parent address in slot 0.
     */
    private static final int[] DRIVE_ATTRIBUTES = { 1, 2, 3, 4, 5, 6, 7 };

    private static final String SYSTEM_DRIVE_TAG = "SystemDrive";

    /**
     * Table rows sit under arc 1 of arc 2 below TitanSys.POWER_LOAD_OID; each DRIVE_ITEMS entry
     * maps a column 1 to 7 to the field slot of the same number.
     */
    static final OidNode DRIVE_PARENT_ITEM = new OidNode(TitanSys.POWER_LOAD_OID, 2);
    static final OidNode DRIVE_ITEM = new ChildNodeMap(DRIVE_PARENT_ITEM, 1);
    static final OidNode[] DRIVE_ITEMS = {
            new ScaledIndex(DRIVE_ITEM, 1, INDEX_INDEX),
            new ScaledIndex(DRIVE_ITEM, 2, INDEX_WWN),
            new ScaledIndex(DRIVE_ITEM, 3, INDEX_LUN),
            new ScaledIndex(DRIVE_ITEM, 4, INDEX_STATUS),
            new ScaledIndex(DRIVE_ITEM, 5, INDEX_CAPACITY),
            new ScaledIndex(DRIVE_ITEM, 6, INDEX_RAID_LEVEL),
            new ScaledIndex(DRIVE_ITEM, 7, INDEX_CACHE_MODE),
    };

    /**
     * The parent address and index are set inside the lock before writeRecord, so the stored
     * record already carries them. finishInit runs afterwards to derive sequence and label from
     * the stored index.
     */
    TitanSystemDrive(int number, TitanSys parent) {
        super('\u00ab');
        this.parent = parent;
        synchronized(DataStore.dataStoreLock) {
            address = DataStore.describeType(type);
            initAttributes();
            ((LongField) fields[INDEX_SYSTEM_DRIVE_PARENT]).setValue(parent.getAddress());
            ((FieldInt) fields[INDEX_INDEX]).setValue(number);
            DataStore.writeRecord(this);
        }
        finishInit();
    }

    /**
     * Loads a stored drive; the parent stays null until resolveParent is called.
     */
    TitanSystemDrive(RandomAccessFile cursor) throws IOException {
        super('\u00ab');
        parent = null;
        initAttributes();
        DataField.readAll(fields, cursor);
        finishInit();
    }

    /**
     * sequence comes from the Index field and label from toString, so both depend on that field
     * having been set or read first.
     */
    private void finishInit() {
        sequence = getFieldValue(INDEX_INDEX);
        label = toString();
        parentSlot = 5;
    }

    private void initAttributes() {
        fields = new DataField[8];
        fields[INDEX_SYSTEM_DRIVE_PARENT] = new LongField("Parent DataStore Address");
        fields[INDEX_INDEX] = new FieldInt("Index");
        fields[INDEX_WWN] = new TextField("WWN", 30);
        fields[INDEX_LUN] = new FieldInt("LUN");
        fields[INDEX_STATUS] = new FieldEnum("Status", STATUS_LABELS, STATUS_CODES);
        fields[INDEX_CAPACITY] = new LongField("Capacity");
        fields[INDEX_RAID_LEVEL] = new FieldEnum("Raid Level", RAID_LEVEL_LABELS);
        fields[INDEX_CACHE_MODE] = new FieldEnum("Cache Mode", CACHE_MODE_LABELS);
    }

    @Override
    void resolveParent() {
        // Looks up the parent record using a value taken from the parent-address field and adds
        // this drive to the parent's sub-object map in parentSlot (5).
        parent = (TitanSys) DataStore.getRecordAt(fields[INDEX_SYSTEM_DRIVE_PARENT].getMaxLength());
        parent.addSubObject(parentSlot, this);
    }

    @Override
    String buildReport() {
        StringBuffer sb = new StringBuffer(1000);
        sb.append("<" + SYSTEM_DRIVE_TAG + ">\r\n");
        for (int i = 0; i < DRIVE_ATTRIBUTES.length; i++) {
            sb.append(DfUtils.fieldToXml(fields[DRIVE_ATTRIBUTES[i]]));
        }
        sb.append("</" + SYSTEM_DRIVE_TAG + ">\r\n");
        return sb.toString();
    }

    @Override
    byte[] toBytes() {
        return null;
    }

    /**
     * Same layout helper as the device class: type 0 gives the store layout, type 1 gives the XML
     * layout limited to DRIVE_ATTRIBUTES under SystemDrives, and anything else gives an error
     * paragraph.
     */
    static String renderReport(int type) {
        String response = null;
        TitanSystemDrive titanSysDrive = null;
        try {
            titanSysDrive = new TitanSystemDrive((RandomAccessFile) null);
        } catch(Exception ex) {
        }
        if (titanSysDrive == null) {
            return "<p>No TitanSystemDrive object!</p>\n";
        }
        switch(type) {
        case 0:
            response =
                    DataField.describeDataStoreLayout(titanSysDrive.fields,
                            titanSysDrive.getTypeCode(), "Titan System Drive");
            break;
        case 1:
            response =
                DataField.describeXmlLayout(titanSysDrive.fields, DRIVE_ATTRIBUTES, SYSTEM_DRIVE_TAG, "SystemDrives");
            break;
        default:
            response = "<p>Bad Type: " + type + "</p>\n";
            break;
        }
        return response;
    }
    
    /**
     * Maps the reply OID plus instance to a field slot through DRIVE_ITEMS. An unmatched OID logs
     * (when flag 64 is set) and returns false without touching the row. A match sets the value,
     * marks the record dirty, and returns true only for cache mode, the last column, so the caller
     * can go back to discovering the next drive.
     */
    boolean storeValue(int[] fieldIndexes, String value, int[] instanceI) {
        int index = OidNode.findValue(fieldIndexes, DRIVE_ITEMS, instanceI);
        if (index < 0) {
            if (ConfigManager.isFlagSet(64)) {
                Logger.log(LOG_CODE_BASE + 612, "TitanSysDrive.store() ILLEGAL INDEX: " + index);
            }
            return false;
        }
        dirty = true;
        fields[index].setValue(value);
        return (index == INDEX_CACHE_MODE);
    }

    @Override
    public String toString() {
        return "TitanSystemDrive" + " [" + fields[INDEX_INDEX] + "] ";
    }
}
