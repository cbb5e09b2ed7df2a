package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

// ///////////////////////////////////////////////////////////////////
/**
 * Model contains key parameters for a Symphony IOA. Data is fetched using the MIB.
 */
final class SymphonyIoa
    extends ReportNode
{
    // ///////////////////////////////////////////////////////////////////
    // CONSTANTS
    // Logging code "block" for CLASS.
    private static final int LOG_CODE_BASE = 90000;
    // Field locators are found here, into the fields array.
    static final int FIELD_PARENT_ADDRESS = 0;
    /**
     * These are positions in the fields array. FIELD_COUNT must stay one greater than the highest
     * of them.
     */
    static final int FIELD_INDEX = 1;
    static final int FIELD_SLOT = 2;
    static final int FIELD_PRODUCT_NAME = 3;
    static final int FIELD_PRODUCT_PART_MODEL = 4;
    static final int FIELD_MANUFACTURER = 5;

    static final int FIELD_BOARD_PRODUCT_NAME = 6;
    static final int FIELD_BOARD_SERIAL = 7;

    static final int FIELD_FCSW_MODEL = 8;
    static final int FIELD_FCSW_VERSION = 9;
    static final int FIELD_FCSW_NAME = 10;
    static final int FIELD_FCSW_SERIAL = 11;
    static final int FIELD_FCSW_PART_NUMBER = 12;

    static final int FIELD_STATUS = 13;
    static final int FIELD_POWER_STATUS = 14;

    /**
     * This sizes the array in createFields. Adding a field means raising it.
     */
    static final int FIELD_COUNT = 15;
    // Power state names.
    static final String[] POWER_STATE_NAMES = new String[] {
        null, "Power-Off", "Power-On", "Unknown", "Booting", "Shutdown"
    };
    // Fields written out during reporting.
    static final int[] DISPLAY_FIELDS = new int[] {
        FIELD_INDEX, FIELD_SLOT, FIELD_PRODUCT_NAME, FIELD_PRODUCT_PART_MODEL,
        FIELD_MANUFACTURER, FIELD_BOARD_PRODUCT_NAME, FIELD_BOARD_SERIAL,
        FIELD_FCSW_MODEL, FIELD_FCSW_VERSION, FIELD_FCSW_NAME, FIELD_FCSW_SERIAL,
        FIELD_FCSW_PART_NUMBER, FIELD_STATUS, FIELD_POWER_STATUS
    };
    // Text name for tree traversal errors.
    private static final String TAG_NAME = "IOA";

    // ///////////////////////////////////////////////////////////////////
    // File format for the MIB nodes interesting to us.
    // Top nodes in the string path.
    static final OidNode ROOT_TYPE = new OidNode(SymphonySys.bladeNameOid, 1);
    /**
     * These nodes form the fixed MIB path prefixes that OidNode.findValue matches against.
     */
    static final OidNode IOA_TYPE = new OidNode(ROOT_TYPE, 1);
    static final OidNode IOA_LIST_TYPE = new OidNode(IOA_TYPE, 3);

    // The IOA lists load underneath the SystemName nodes.
    static final OidNode DATASTORE_TYPE = new OidNode(SymphonySys.mgmtNameOid, 1);
    // Controllers are indiced directly without any filtering.
    static final OidNode CONTROLLER_TYPE = new ChildNodeMap(DATASTORE_TYPE, 1);
    // Slot nodes.
    static final OidNode SUBSYSTEM_TYPE = new OidNode(SymphonySys.switchNameOid, 1);
    /**
     * The two status fields hang under SLOT_TYPE, not CONTROLLER_TYPE, so they match a different
     * path prefix.
     */
    static final OidNode SLOT_TYPE = new ChildNodeMap(SUBSYSTEM_TYPE, 1);

    // Array locates the indices and their persistence targets (field index) below.
    static final OidNode[] INDEX_TYPES = new OidNode[] {
        new ScaledIndex(CONTROLLER_TYPE, 2, FIELD_SLOT),
        new ScaledIndex(CONTROLLER_TYPE, 3, FIELD_PRODUCT_NAME),
        new ScaledIndex(CONTROLLER_TYPE, 4, FIELD_PRODUCT_PART_MODEL),
        new ScaledIndex(CONTROLLER_TYPE, 5, FIELD_MANUFACTURER),
        new ScaledIndex(CONTROLLER_TYPE, 6, FIELD_BOARD_PRODUCT_NAME),
        new ScaledIndex(CONTROLLER_TYPE, 7, FIELD_BOARD_SERIAL),
        new ScaledIndex(CONTROLLER_TYPE, 8, FIELD_FCSW_MODEL),
        new ScaledIndex(CONTROLLER_TYPE, 9, FIELD_FCSW_VERSION),
        new ScaledIndex(CONTROLLER_TYPE, 10, FIELD_FCSW_NAME),
        new ScaledIndex(CONTROLLER_TYPE, 11, FIELD_FCSW_SERIAL),
        new ScaledIndex(CONTROLLER_TYPE, 12, FIELD_FCSW_PART_NUMBER),
        // Oddballs for slot status values.
        new ScaledIndex(SLOT_TYPE, 3, FIELD_STATUS),
        new ScaledIndex(SLOT_TYPE, 4, FIELD_POWER_STATUS)
    };

    // ////////////////////////////////////////////////////////////////////
    /**
     * Constructor for a new IOA under the given system.
     */
    SymphonyIoa(int index, SymphonySys sys)
    {
        // The ';' passed to the base constructor is used by both constructors.
        super(';');

        // Set the parent for this object now.
        parent = sys;
        // Initialize and register our new object in memory.
        synchronized (DataStoreRegistry.lock)
        {
            // The lookup, field setup and writeRecord all happen under one lock, so the registry
            // never holds a half-initialised entry for this address.
            address = DataStoreRegistry.describeType(type);
            // Examine and add default field values.
            createFields();
            // Set the parent id for this object now.
            ((LongField)fields[FIELD_PARENT_ADDRESS]).setValue(parent.getAddress());
            // Set the index.
            ((FieldInt)fields[FIELD_INDEX]).setValue(index);
            // Update the stored entry for the object now.
            DataStoreRegistry.writeRecord(this);
        }
        // This must come after the fields are filled, because alias and label read FIELD_INDEX,
        // FIELD_SLOT and FIELD_PRODUCT_NAME.
        initDefaults();
        return;
    }

    // ////////////////////////////////////////////////////////////////////
    /**
     * Constructor for normal instantiation from a data file.
     */
    SymphonyIoa(RandomAccessFile file) throws IOException
    {
        super(';');

        // Records loaded from file have no parent until resolveParent runs.
        parent = null;
        // Same mechanism as the lazy constructor cause we have to load field data.
        createFields();
        // Load the data for this object at db specified location
        DataField.readAll(fields, file);
        // Like the other constructor, this must run after the fields are loaded from file so alias
        // and label reflect stored data.
        initDefaults();
        return;
    }

    // //////////////////////////////////////////////////////////////////////
    /**
     * Set the defaults needed for the base class. Only call from the constructors.
     */
    private void initDefaults()
    {
        // Index default as alias.
        sequence = getFieldValue(FIELD_INDEX);
        // Label is the entire name as constructed in toString()
        label = toString();
        // For IOAs, they are system records.
        parentSlot = 3;
        return;
    }

    // ///////////////////////////////////////////////////////////////////
    /**
     * Inner method to place all fields in a class at created or loaded time.
     */
    private void createFields()
    {
        // The fields must be created in FIELD_* order, because DataField.readAll and the record
        // layout follow the array order.
        fields = new DataField[FIELD_COUNT];
        fields[FIELD_PARENT_ADDRESS] = new LongField("Parent DataStore Address");
        fields[FIELD_INDEX] = new IntField("Index");
        fields[FIELD_SLOT] = new IntField("Slot Nr");
        fields[FIELD_PRODUCT_NAME] = new TextField("Product Name", 40);
        fields[FIELD_PRODUCT_PART_MODEL] = new TextField("Product Part Model", 40);
        fields[FIELD_MANUFACTURER] = new TextField("Manufacturer", 40);
        fields[FIELD_BOARD_PRODUCT_NAME] = new TextField("Board Product Name", 40);
        fields[FIELD_BOARD_SERIAL] = new TextField("Board Serial", 40);
        fields[FIELD_FCSW_MODEL] = new TextField("FCSW Model", 40);
        fields[FIELD_FCSW_VERSION] = new TextField("FCSW Version", 40);
        fields[FIELD_FCSW_NAME] = new TextField("FCSW Name", 40);
        fields[FIELD_FCSW_SERIAL] = new TextField("FCSW Serial", 40);
        fields[FIELD_FCSW_PART_NUMBER] = new TextField("FCSW Part Number", 40);
        // Status uses the system status labels.
        fields[FIELD_STATUS] = new FieldEnum("Status", SymphonySys.statusLabels, SymphonySys.redundancyIndices);
        // Power state names.
        fields[FIELD_POWER_STATUS] = new FieldEnum("Power Status", POWER_STATE_NAMES);
        // Otherwise done.
        return;
    }

    // ///////////////////////////////////////////////////////////////////
    /**
     * Resolve the parent record from the stored address and register with it.
     */
    @Override
    void resolveParent()
    {
        // Fetch the parent out of the database and link to it, then tell the
        // parent about us. fields[0] holds the parent address which we need for fetch.
        parent = (SymphonySys)DataStoreRegistry.getRecordAt(fields[0].getMaxLength());
        // recordType is 3 here because the constructors call initDefaults before resolveParent can
        // run.
        parent.addSubObject(parentSlot, this);
        return;
    }

    // ///////////////////////////////////////////////////////////////////
    /**
     * Returns a text representation of the object for tracking.
     */
    @Override
    String buildReport()
    {
        StringBuffer buffer = new StringBuffer(1000);

        // We use like a xml gen of the values we track.
        buffer.append("<IOA>\r\n");
        // DISPLAY_FIELDS leaves out the parent address, so the report never contains it.
        for (int i = 0; i < DISPLAY_FIELDS.length; ++i) {
            buffer.append(DfUtils.fieldToXml(fields[DISPLAY_FIELDS[i]]));
        }

        // End the group
        buffer.append("</IOA>\r\n");
        return buffer.toString();
    }

    // ///////////////////////////////////////////////////////////////////
    @Override
    byte[] toBytes()
    {
        return null;
    }

    // ///////////////////////////////////////////////////////////////////
    /**
     * Processes and returns a logical page of interest for the requested layout.
     */
    static String getReport(int code)
    {
        String report;
        SymphonyIoa controller;
        // Try to get an object to describe the layout.
        try {
            // Any exception while building the layout object ends up as the "No SymphonyIOA
            // object" reply below.
            controller = new SymphonyIoa(null);
        }
        catch (Exception e1) {
            controller = null;
        }

        // If we could not get an object then tell calling app.
        if (controller == null)
            return ("<p>No SymphonyIOA object!</p>\n");
        // Try to get the xml value.
        switch (code) {
            case 0:
                report = DataField.describeDataStoreLayout(controller.fields,
                    controller.getTypeCode(),
                    "Symphony IOA");
                break;
            case 1:
                // Code 1 describes the XML layout for the same DISPLAY_FIELDS that buildReport
                // writes.
                report = DataField.describeXmlLayout(controller.fields, DISPLAY_FIELDS, "IOA", "IoaList");
                break;
            default:
                report = "<p>Bad Type: " + code + "</p>\n";
                break;
        }
        return (report);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Receive updates to our dml tree and store the values contained within our model. The update comes as a locator
     * and value.
     */
    boolean storeField(int[] oidPieces, String value)
    {
        int slot;
        // Clear the last index and find if it is a type of interest in model.
        int last = oidPieces.length - 1;
        // This overwrites the caller's array. The last OID element is zeroed before matching, so
        // any value in that position matches the same entry.
        oidPieces[last] = 0;
        // The ScaledIndex value found is the target field slot. For example, a path under
        // CONTROLLER_TYPE with id 7 stores into FIELD_BOARD_SERIAL.
        slot = OidNode.findValue(oidPieces, INDEX_TYPES);
        // If not found then complain and then exit, otherwise store new value into the
        // field and indicate we have stored.
        if (slot < 0) {
            // Log bad index.
            if (ConfigManager.isFlagSet(64)) {
                Logger.log(90612, "SymphonyIoa.store() ILLEGAL INDEX: "
                    + slot);
            }
            return (false);
        }

        // Mark as modified.
        dirty = true;
        // Put the value into the container.
        fields[slot].setValue(value);
        // Return flag that says to write out to file.
        return (slot == FIELD_POWER_STATUS);
    }

    // ///////////////////////////////////////////////////////////////////
    /**
     * Return a reasonable name for this object for hits page.
     */
    @Override
    public String toString()
    {
        // This uses the fields' own text, so initDefaults must run after createFields for the
        // label to be meaningful.
        return ("SymphonyIOA [" + fields[FIELD_INDEX] + "]-"
            + fields[FIELD_SLOT] + '-' + fields[FIELD_PRODUCT_NAME]);
    }
}
