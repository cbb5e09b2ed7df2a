package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A component record belonging to an Adic system.
 */
final class DiscoveryOids
    extends FibreSubObject
{
    private static final int LOG_ID_BASE = 90_000;

    static final int FIELD_PARENT     = 0;  //  1:
    static final int FIELD_INDEX      = 1;  //  2:
    static final int FIELD_TYPE       = 2;  //  3:
    static final int FIELD_NAME       = 3;  //  4:
    static final int FIELD_INFO       = 4;  //  5:
    static final int FIELD_LOCATION   = 5;  //  6:
    static final int FIELD_VENDOR     = 6;  //  7:
    static final int FIELD_SERIAL     = 7;  //  8:
    static final int FIELD_STATUS     = 8;  //  9:
    static final int FIELD_RED_ID     = 9;  // 10:
    static final int FIELD_FIRMWARE   = 10; // 11:
    static final int FIELD_AISLE      = 11; // 12:
    static final int FIELD_FRAME      = 12; // 13:
    static final int FIELD_RACK       = 13; // 14:
    static final int FIELD_CHASSIS    = 14; // 15:
    static final int FIELD_BLADE      = 15; // 16:
    static final int FIELD_IP_ADDRESS = 16; // 17:
    static final int FIELD_COUNT      = 17;

    //  Names for the status enumeration.
    static final String [] STATUS_NAMES =
    {
        null,
        "Unknown",
        "Unused",
        "",
        "Warning",
        "Failed"
    };

    //  Names for the type enumeration.
    static final String [] TYPE_NAMES =
    {
        null,
        "",
        "",
        "I/O Blade",
        "",
        "Network Chassis",
        "Control Module",
        "Expandion Module",
        "Power Supply"
    };

    private static final int[] STATUS_CODES =
    {
    };

    static final OidNode PARENT_INDEX = new OidNode(AdicI2kSys.SYS_PARAM_30,10);
    static final OidNode PARENT_INDEX_CHILD = new ChildNodeMap(PARENT_INDEX,1);

    static final OidNode [] INDEX_SPECS =
    {
        new ScaledIndex(PARENT_INDEX_CHILD,  2, FIELD_TYPE),
        new ScaledIndex(PARENT_INDEX_CHILD,  3, FIELD_NAME),
        new ScaledIndex(PARENT_INDEX_CHILD,  4, FIELD_INFO),
        new ScaledIndex(PARENT_INDEX_CHILD,  5, FIELD_LOCATION),
        new ScaledIndex(PARENT_INDEX_CHILD,  6, FIELD_VENDOR),
        new ScaledIndex(PARENT_INDEX_CHILD,  7, FIELD_SERIAL),
        new ScaledIndex(PARENT_INDEX_CHILD,  8, FIELD_STATUS),
        new ScaledIndex(PARENT_INDEX_CHILD, 10, FIELD_RED_ID),
        new ScaledIndex(PARENT_INDEX_CHILD, 11, FIELD_FIRMWARE),
        new ScaledIndex(PARENT_INDEX_CHILD, 12, FIELD_AISLE),
        new ScaledIndex(PARENT_INDEX_CHILD, 13, FIELD_FRAME),
        new ScaledIndex(PARENT_INDEX_CHILD, 14, FIELD_RACK),
        new ScaledIndex(PARENT_INDEX_CHILD, 15, FIELD_CHASSIS),
        new ScaledIndex(PARENT_INDEX_CHILD, 16, FIELD_BLADE),
        new ScaledIndex(PARENT_INDEX_CHILD, 17, FIELD_IP_ADDRESS)
    };

    //==============================================================================================
    /**
     * Constructor, used when new data is received.
     *
     * @param   index   The index for this component record.
     * @param   parent  The parent system record.
     */
    DiscoveryOids (int index, AdicI2kSys parent)
    {
        //  Record type code.
        super('\u0085');

        this.parent = parent;

        //  Changes to the read only fields, and changes to the storage
        //  are inside a synchronized block.
        synchronized (DataStore.lock)
        {
            address = DataStore.describeType(type);

            createFields();

            ((LongField )fields[FIELD_PARENT ]).setValue(parent.getAddress());
            ((FieldInt  )fields[FIELD_INDEX  ]).setValue(index);

            //  Stuff this in the DataStore
            DataStore.writeRecord(this);

        }   //  end synchronized block

        finishInit();

    }   //  end constructor()

    //==============================================================================================
    /**
     * Constructor, used when restoring data from the DataStore.
     *
     * @param   dataFile The random access file where the data will be read.
     */
    DiscoveryOids (RandomAccessFile dataFile)
        throws IOException
    {
        //  Record type code.
        super('\u0085');

        parent = null;
        createFields();

        //  Now let's read the data from the DataStore.
        DataField.readAll(fields, dataFile);

        finishInit();

    }   //  end constructor(RandomAccessFile )

    //==============================================================================================
    /**
     *  Set up truth in labeling stuff
     */
    private void finishInit()
    {
        //  Must set this to initialize it!
        sequence = getFieldValue(FIELD_INDEX);

        //  Reporting is based on label string
        label = this.toString();

        //  Slot of the parent that holds these components.
        parentSlot = 0;

    }   //  end finishInit()

    //==============================================================================================
    /**
     * Create the fields which are unique to this particular object.
     */
    private void createFields()
    {
        fields = new DataField[FIELD_COUNT];

        //  Type fields
        fields[FIELD_PARENT     ] = new LongField          ("Parent DataStore Address");
        fields[FIELD_INDEX      ] = new FieldInt           ("Index");
        fields[FIELD_TYPE       ] = new FieldEnum          ("Type", TYPE_NAMES);
        fields[FIELD_NAME       ] = new TextField          ("Name", 30);
        fields[FIELD_INFO       ] = new TextField          ("Info", 30);
        fields[FIELD_LOCATION   ] = new TextField          ("Location", 30);
        fields[FIELD_VENDOR     ] = new TextField          ("Vendor", 30);
        fields[FIELD_SERIAL     ] = new TextField          ("Serial", 30);
        fields[FIELD_STATUS     ] = new FieldEnum          ("Status",STATUS_NAMES,STATUS_CODES);
        fields[FIELD_RED_ID     ] = new FieldInt           ("RED Id");
        fields[FIELD_FIRMWARE   ] = new TextField          ("Firmware", 30);
        fields[FIELD_AISLE      ] = new ShortAttribute     ("Aisle");
        fields[FIELD_FRAME      ] = new ShortAttribute     ("Frame");
        fields[FIELD_RACK       ] = new ShortAttribute     ("Rack");
        fields[FIELD_CHASSIS    ] = new ShortAttribute     ("Chassis");
        fields[FIELD_BLADE      ] = new ShortAttribute     ("Blade");
        fields[FIELD_IP_ADDRESS ] = new TextField          ("IP Address",20);

    }   //  end createFields()

    //==============================================================================================
    /* Look up the parent record and attach this component to it.
     */
    @Override
    void resolveParent()
    {
        parent = (AdicI2kSys )DataStore.getRecordAt(fields[0].getMaxLength());
        parent.addSubObject(parentSlot, this );

    }   //  end resolveParent()

    //==============================================================================================
    /*
     * @see java.lang.Object#toString()
     *
     * @return  A label for this object.
     */
    @Override
    public String toString()
    {
        return "Adic Component [" + this.fields[FIELD_INDEX ] + "] " + fields[FIELD_LOCATION ];

    }   //  end toString()

    //==============================================================================================
    /**
     * Components produce no XML report text.
     *
     * @return  An empty string.
     */
    String buildReport()
    {
        StringBuffer report = new StringBuffer(1_000);

        return report.toString();

    }   //  end buildReport()

    //==============================================================================================
    /**
     * @return  null.
     */
    @Override
    byte[] toBytes()
    {
        return null;

    }   //  end toBytes()

    //==============================================================================================
    /**
     * Used when generating the web page to describe the field layouts.
     *
     * @param   type    Not used.
     *
     * @return  The HTML.
     */
    static String describeLayout(int type)
    {
        DiscoveryOids tempAdicCp = null;
        try
        {
            tempAdicCp = new DiscoveryOids(null);

        }  catch (Exception e)
        {
        }

        if (tempAdicCp == null)
            return "<p>No AdicComponent object!</p>\n";

        return "";

    }   //  end describeLayout()

    //==============================================================================================
    /*
     * Store a value received for the given OID.
     *
     * @return  True if the IP address field was stored.
     */
    boolean storeByIndex(int [] oid, String valueString)
    {
        //  Erase the index field.
        oid[oid.length - 1] = 0;

        int fieldId = OidNode.findValue(oid, INDEX_SPECS);

        if (fieldId >= 0)
        {
            dirty = true;
            fields[fieldId].setValue(valueString);

            //  Has a device record been updated?
            return fieldId == FIELD_IP_ADDRESS;

        } else
        {
            if (ConfigManager.isFlagSet(64))
                Logger.log(90_612, "AdicComponent.store() ILLEGAL INDEX: " + fieldId);

        }   //  end if ( (valid oid), else it's not )

        return false;

    }   //  end storeByIndex(int [] , java.lang.String )

}   //  end class DiscoveryOids
