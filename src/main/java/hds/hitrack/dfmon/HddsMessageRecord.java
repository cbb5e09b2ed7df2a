package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParsePosition;
import java.util.Date;

/**
 * This class stores an individual message from an HDDS ES1 Log Fetch.
 */
final class HddsMessageRecord extends ReportNode
{
    private  static final  int     LOG_ID_BASE           = 90_000;

    //                                      Index fields:
    static final int FIELD_PARENT     = 0;  //  1:        Parent
    static final int FIELD_INDEX      = 1;  //  2:Device  Index
    static final int FIELD_SERVER_ID  = 2;  //  3:Msg     Server Id:
    static final int FIELD_DATE       = 3;  //  4:Msg     Date:
    static final int FIELD_COMPONENT  = 4;  //  5:Msg     Component:
    static final int FIELD_MESSAGE_ID = 5;  //  6:Msg     Message Id:
    static final int FIELD_SEVERITY   = 6;  //  7:Msg     Severity:
    static final int FIELD_REPORTED   = 7;  //  8:No msg; whether it's been reported
    static final int FIELD_TEXT       = 8;  //  9:Msg     Text:
    static final int FIELD_COUNT      = 9;

    static private final String[] BOOLEAN_NAMES = {"False", "True"};

    //  These fields MUST be listed in the same order as they appear in the
    //  DataStore record.
    private static final int[] REPORT_FIELDS = { FIELD_INDEX, FIELD_SERVER_ID,
                                                 FIELD_DATE, FIELD_COMPONENT, FIELD_MESSAGE_ID,
                                                 FIELD_SEVERITY, FIELD_REPORTED, FIELD_TEXT };

    private static final String  MESSAGE_TAG = "Message";

    static final OidNode PARENT_INDEX  = new OidNode(HddsEs1LogFetch.statusRequest, 9);
    static final OidNode PARENT_INDEX_CHILD = new ChildNodeMap(PARENT_INDEX, 1);

    static final OidNode DATE_INDEX    = new OidNode(HddsEs1LogFetch.licenceRequest, 9);
    static final OidNode DATE_INDEX_CHILD = new ChildNodeMap(DATE_INDEX, 1);

    //  Index specs for when Fetch is attached to appliance:
    static final OidNode [] PARENT_INDEX_SPECS =
    {
        new ScaledIndex(PARENT_INDEX_CHILD, 1, 1),
        new ScaledIndex(PARENT_INDEX_CHILD, 2, 2),
        new ScaledIndex(PARENT_INDEX_CHILD, 3, 3),
        new ScaledIndex(PARENT_INDEX_CHILD, 4, 4),
        new ScaledIndex(PARENT_INDEX_CHILD, 5, 5),
        new ScaledIndex(PARENT_INDEX_CHILD, 6, 6),
        new ScaledIndex(PARENT_INDEX_CHILD, 7, 8)
    };
    static final OidNode [] DATE_INDEX_SPECS =
    {
        new ScaledIndex(DATE_INDEX_CHILD, 1, 1),
        new ScaledIndex(DATE_INDEX_CHILD, 2, 2),
        new ScaledIndex(DATE_INDEX_CHILD, 3, 3),
        new ScaledIndex(DATE_INDEX_CHILD, 4, 4),
        new ScaledIndex(DATE_INDEX_CHILD, 5, 5),
        new ScaledIndex(DATE_INDEX_CHILD, 6, 6),
        new ScaledIndex(DATE_INDEX_CHILD, 7, 8)
    };

    //==============================================================================================
    /**
     * Constructor, used when new stuff received from the HDDS.
     *
     * @param   index   The device index for this record.
     * @param   parent  The parent Log Fetch DataStore object.
     */
    HddsMessageRecord (int index, HddsEs1LogFetch parent)
    {
        //  Record type code.
        super('\u00b4');

        this.parent = parent;

        // Changes to the read only fields, and changes to the storage
        // are inside a synchronized block.
        synchronized (DataStore.lock)
        {
            address = DataStore.describeType(type);

            createFields();

            ((LongField )fields[FIELD_PARENT]).setValue(parent.getAddress());
            ((FieldInt  )fields[FIELD_INDEX ]).setValue(index);
            ((FieldEnum )fields[FIELD_REPORTED]).setValue(0);  // we haven't reported it yet

            //  Stuff this in the DataStore
            DataStore.writeRecord(this);

        }   //  end synchronized block

        finishInit();

    }   //  end constructor

    //==============================================================================================
    /**
     * Constructor, used when restoring data from the DataStore
     *
     * @param   dataFile The random access file where the data will be read.
     */
    HddsMessageRecord (RandomAccessFile dataFile)
        throws IOException
    {
        //  Record type code.
        super('\u00b4');

        parent = null;
        createFields();

        //  Now let's read the data from the DataStore.
        DataField.readAll(fields, dataFile);

        finishInit();

    }   //  end constructor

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

        //  Slot of the parent that holds these messages.
        parentSlot = 3;
    
    }   //  end finishInit()

    //==============================================================================================
    /**
     * Create the fields which are unique to this particular object.
     */
    private void createFields ()
    {
        fields = new DataField[FIELD_COUNT];

        //  Index fields
        fields[FIELD_PARENT    ] = new LongField("Parent DataStore Address");
        fields[FIELD_INDEX     ] = new FieldInt ("Index");
        fields[FIELD_SERVER_ID ] = new TextField("Server ID", 40);
        fields[FIELD_DATE      ] = new TextField("Date", 40);
        fields[FIELD_COMPONENT ] = new FieldEnum("Component", ServerRecord.SERVER_TYPE_NAMES);
        fields[FIELD_MESSAGE_ID] = new TextField("Message ID.", 30);
        fields[FIELD_SEVERITY ]  = new FieldInt ("Severity");
        fields[FIELD_REPORTED]   = new FieldEnum("Reported", BOOLEAN_NAMES); // whether its been reported
        fields[FIELD_TEXT]       = new TextField("Text", 600);

    }   //  end createFields()

    //==============================================================================================
    /*
     * @see hds.hitrack.dfmon.ReportNode#writeTo(hds.hitrack.dfmon.ReportTrigger)
     *
     * Only messages newer than the latest reported one are flagged.
     */
    @Override
    void writeTo(ReportTrigger trigger)
    {
        DataField severityField = fields[FIELD_SEVERITY];
        
        //  Only severities below 400 are reported.
        if (severityField.getMaxLength() < 400)
        {
            HddsEs1LogFetch parent = (HddsEs1LogFetch )this.parent;
            
            String msgDate = fields[FIELD_DATE].toString();
            Date date = DfUtils.DASH_DATE_TIME.parse(msgDate,new ParsePosition(0));

            if (date != null && parent.getLatestMessageDate().before(date))
            {
                Logger.log(90_101, "Report this message: " + fields[FIELD_TEXT]);

                trigger.flagged = true;
                trigger.addError(this.toString());

                parent.setLatestMessageDate(date);

            }   //  end if (message is new)

        }   //  end if (severity low enough)

    }   //  end writeTo(ReportTrigger )

    //==============================================================================================
    /*
     * Look up the parent record and attach this message to it.
     */
    @Override
    void resolveParent()
    {
        parent = (HddsEs1LogFetch )DataStore.getRecordAt(fields[0].getMaxLength());
        parent.addSubObject(parentSlot, this );

    }   //  end resolveParent()

    //==============================================================================================
    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString ()
    {
        return "Message [" + this.fields[FIELD_INDEX] + ']';

    }   //  end toString()

    //==============================================================================================
    /**
     * Build the XML text for this message, and mark it as reported.
     *
     * @return  The XML text.
     */
    @Override
    String buildReport()
    {
        StringBuffer report = new StringBuffer(1000);

        report.append("<" + MESSAGE_TAG + ">\r\n");

        for(int lcv = 0; lcv < REPORT_FIELDS.length; lcv++)
        {
            report.append( DfUtils.fieldToXml(fields[REPORT_FIELDS[lcv]]) );

        }   //  for (each report field)

        report.append("</" + MESSAGE_TAG + ">\r\n");

        //  Mark this message as having been reported.
        ( (FieldEnum )fields[FIELD_REPORTED] ).setValue(1);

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
     * @param   type    0 = DataStore layout, 1 = XML report layout.
     *
     * @return  The HTML.
     */
    static String getReport (int type)
    {
        HddsMessageRecord tempHddsMsg = null;
        try
        {
            tempHddsMsg = new HddsMessageRecord(null);

        }  catch (Exception e)
        {
            //  No template record; handled below.
        }

        if (tempHddsMsg == null)
            return "";

        switch (type)
        {
            case 0:
                return DataField.describeDataStoreLayout(
                    tempHddsMsg.fields,
                    tempHddsMsg.getTypeCode(),
                    "HDDS (ES1) Message"
                );

            case 1:
                return DataField.describeXmlLayout(
                    tempHddsMsg.fields,REPORT_FIELDS,
                    MESSAGE_TAG,
                    HddsEs1LogFetch.listTagNames[3]
                );

            default:
                return "" + type + "";

        }   //  end switch (type to be described)

    }   //  end describeLayout()

    //==============================================================================================
    /*
     * Store a value received for the given OID.
     *
     * @return  True if the text field was stored.
     */
    boolean storeByIndex(int [] oid, String valueString)
    {
        oid[oid.length - 1] = 0;

        int fieldId = OidNode.findValue(oid,
                ( (HddsEs1LogFetch ) parent).deviceType == HddsProduct.HDDS
                             ? PARENT_INDEX_SPECS  // for Fetch that is child of the appliance
                             : DATE_INDEX_SPECS);


        if (fieldId >= 0)
        {
            dirty = true;
            fields[fieldId].setValue(valueString);

            //  Has a device record been updated?
            return fieldId == FIELD_TEXT;

        } else
        {
            if (ConfigManager.isFlagSet(64))
                Logger.log(90_612, "HddsEs1Message.store() ILLEGAL INDEX: " + fieldId);

        }   //  end if ( (valid oid), else it's not )

        return false;

    }   //  end storeByIndex(int [] , java.lang.String )

}   //  end class HddsMessageRecord
