package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/** A single server entry belonging to an authenticator record.
 */
final class ServerRecord extends ReportNode
{
    private final static int LOG_CODE = 90000;

    static final int TYPE_NONE = 0;
    static final int TYPE_WEB = 1;
    static final int TYPE_CLI = 2;
    static final int TYPE_DATABASE = 3;
    static final int TYPE_SEARCH_ENGINE = 4;
    static final int TYPE_UNKNOWN = 5;

    /**
     * Index 0 is null to line up with TYPE_NONE; TYPE_UNKNOWN (5) has no name here.
     */
    static final String[] SERVER_TYPE_NAMES = { null, "Web Server", "CLI Server", "Database", "Search Engine" };
    static final String[] STATUS_NAMES = { null, "Running", "Stop" };
  //following SHOULD be in sync AND in order with STATUS_NAMES
    static final int[] STATUS_CODES = {
        0,
        1,   //ie running/ok
        3,
    };

    /**
     * Fields 1..4 go into the XML report; field 0, the parent address, is left out.
     */
    private final static int[] DISPLAY_FIELDS = {1,2,3,4};
    private static final String SERVER_TAG = "Server";  //tags each list item

    //Two path schemes: one for HDDS parents, one for all other parents
    static final FieldPath PARENT_KEY = new FieldPath(HddsEs1LogFetch.statusRequest,2);
    static final FieldPath PARENT_KEY_PATH = new ChildNodeMap(PARENT_KEY,1);
    static final FieldPath INDEX_KEY = new FieldPath(HddsEs1LogFetch.licenceRequest,2);
    static final FieldPath INDEX_KEY_PATH = new ChildNodeMap(INDEX_KEY,1);
    static final FieldPath[] HDDS_PATHS = {
        new IndexedField(PARENT_KEY_PATH, 1, 1),
        new IndexedField(PARENT_KEY_PATH, 2, 2),
        new IndexedField(PARENT_KEY_PATH, 3, 3),
        new IndexedField(PARENT_KEY_PATH, 4, 4),
    };
    static final FieldPath[] OTHER_PATHS = {
        new IndexedField(INDEX_KEY_PATH, 1, 1),
        new IndexedField(INDEX_KEY_PATH, 2, 2),
        new IndexedField(INDEX_KEY_PATH, 3, 3),
        new IndexedField(INDEX_KEY_PATH, 4, 4),
    };


    ServerRecord(int index, HddsEs1LogFetch parent)
    {
        super('\u00b2');
        this.parent = parent;
        // The type description, field setup and first write all happen under DataStore.lock.
        synchronized(DataStore.lock) {
            this.address = DataStore.describeType(type);
            createFields();
            ((LongField)fields[0]).setValue(parent.getAddress());
            ((FieldInt)fields[1]).setValue(index);
            DataStore.writeRecord(this);
        }
        initDefaults();
    }

    /**
     * The authenticator stays null until resolveParent runs.
     */
    ServerRecord(RandomAccessFile raf) throws IOException
    {
        super('\u00b2');
        this.parent = null;  //will be resolved later
        createFields();
        // Values are read in createFields order, which is therefore the stored layout.
        DataField.readAll(fields, raf);
        initDefaults();
    }


    private void initDefaults()
    {
        this.sequence = getFieldValue(1);
        this.label = toString();
        this.parentSlot = 1;
    }


    /** Creates the record's fields. */
    private void createFields()
    {
        // This order is the stored layout and the index scheme used by DISPLAY_FIELDS, storeValue
        // and toString; reordering breaks all of them.
        this.fields = new DataField[5];

        this.fields[0] = new LongField("Parent DataStore Address");
        this.fields[1] = new IntField("Index");
        this.fields[2] = new TextField("Server ID", 40);
        this.fields[3] = new FieldEnum("Server Type", SERVER_TYPE_NAMES);
        this.fields[4] = new FieldEnum("Status", STATUS_NAMES, STATUS_CODES);
    }


    @Override
    void resolveParent()
    {
        // The cast throws ClassCastException if field 0 leads to a record that is not an
        // HddsEs1LogFetch.
        this.parent = (HddsEs1LogFetch)DataStore.getRecordAt(fields[0].getMaxLength());
        ((HddsEs1LogFetch)parent).addSubObject(parentSlot,this);   //use self-declared class status to get into right category
    }


    @Override
    String buildReport()
    {
        StringBuffer buf = new StringBuffer(1000);
        // Each server is wrapped in its own Server element.
        buf.append("<" + SERVER_TAG + ">" + "\r\n");
        for(int i=0; i<DISPLAY_FIELDS.length; i++) {
            buf.append(DfUtils.fieldToXml(fields[DISPLAY_FIELDS[i]]));
        }
        buf.append("</" + SERVER_TAG + ">" + "\r\n");
        return buf.toString();
    }


    @Override
    byte[] toBytes()
    {
        return null;
    }



    /** Describes the layout of this record type, without an existing object */
    static String renderReport(int option)
    {
        ServerRecord i;
        try {
            // A throwaway instance is built only to describe its field layout; any exception falls
            // back to the message below.
            i = new ServerRecord((RandomAccessFile)null);
        } catch (Exception e) { i = null; }
        if(i == null) return("<p>No HddsEs1Server object!</p>" + "\n");
        // Option 0 describes the DataStore layout, 1 the XML layout; anything else returns an
        // error paragraph.
        switch(option) {
            case 0: return(DataField.describeDataStoreLayout(i.fields,i.getTypeCode(),"HDDS (ES1) Server"));
            case 1: return(DataField.describeXmlLayout(i.fields,DISPLAY_FIELDS,SERVER_TAG,HddsEs1LogFetch.listTagNames[1]));
            default: return("<p>" + "Bad Type: " + option + "</p>" + '\n');
        }
    }



    boolean storeValue(int[] p, String value)
    {
        // This changes the caller's array in place.
        p[p.length-1] = 0;  //clear wrapping tag's index for field compare
        //following relies on HDDS_PATHS/OTHER_PATHS being in the right order as fields[]
        int target = FieldPath.findValue(p, ((HddsEs1LogFetch)parent).deviceType == HddsProduct.HDDS
            ? HDDS_PATHS : OTHER_PATHS);
        if(target >= 0) {
            this.dirty = true;
            this.fields[target].setValue(value);
            // Returns true only when field 4 (Status) was written.
            return(target == 4);    //indicate status change
        } else {
            // Logged under code 90612, and only when sys-op flag 64 is set.
            if(ConfigManager.isSysOpFlagSet(64))
                Logger.log(LOG_CODE+612,"HddsEs1Server.store() ILLEGAL INDEX: " + target);
            return(false); //changed nothing
        }
    }


    @Override
    public String toString()
    {
        return("Server " + "[" + fields[1] + "]");
    }
}
