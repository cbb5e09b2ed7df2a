package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A license record belonging to a Titan system.
 */
final class License3Device
    extends ReportNode
{
    private static final int LOG_ID_BASE = 90_000;

    static final int FIELD_PARENT      = 0;  //  1:         Device Parent
    static final int FIELD_INDEX       = 1;  //  2:         Index
    static final int FIELD_LICENSE_KEY = 2;  //  3:         License Key
    static final int FIELD_SERVICE     = 3;  //  4:         Service
    static final int FIELD_COUNT       = 4;

    private static final int [] REPORT_FIELDS =
    {
        FIELD_INDEX,       // Key index
        FIELD_LICENSE_KEY,
        FIELD_SERVICE
    };

    private static final String  LICENSE_TAG = "License3";

    static final OidNode PARENT_INDEX = new OidNode(TitanLicense.licenseRoot, 3);
    static final OidNode PARENT_INDEX_CHILD = new ChildNodeMap(PARENT_INDEX, 1);

    static final OidNode [] INDEX_SPECS =
    {
        new ScaledIndex(PARENT_INDEX_CHILD, 1, FIELD_INDEX),
        new ScaledIndex(PARENT_INDEX_CHILD, 2, FIELD_LICENSE_KEY),
        new ScaledIndex(PARENT_INDEX_CHILD, 3, FIELD_SERVICE)
    };

    //==============================================================================================
    /**
     * Constructor, used when new data is received.
     *
     * @param   index   The index for this license record.
     * @param   parent  The parent Titan system record.
     */
    License3Device (int index, TitanSys parent)
    {
        //  Record type code.
        super('\u00ad');

        this.parent = parent;

        //  Changes to the read only fields, and changes to the storage
        //  are inside a synchronized block.
        synchronized (DataStore.lock)
        {
            address = DataStore.describeType(type);

            createFields();

            ((LongField )fields[FIELD_PARENT]).setValue(parent.getAddress());
            ((FieldInt  )fields[FIELD_INDEX]) .setValue(index);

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
    License3Device (RandomAccessFile dataFile)
        throws IOException
    {
        //  Record type code.
        super('\u00ad');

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

        //  Slot of the parent that holds these licenses.
        parentSlot = 7;

    }   //  end finishInit()

    //==============================================================================================
    /**
     * Create the fields which are unique to this particular object.
     */
    private void createFields()
    {
        fields = new DataField[FIELD_COUNT];

        //  License fields
        fields[FIELD_PARENT     ] = new LongField  ("Parent DataStore Address");
        fields[FIELD_INDEX      ] = new FieldInt   ("Index");
        fields[FIELD_LICENSE_KEY] = new TextField  ("License Key String",120);
        fields[FIELD_SERVICE    ] = new TextField  ("Service",60);

    }   //  end createFields()

    //==============================================================================================
    /*
     * @see hds.hitrack.dfmon.ReportNode#resolveParent()
     *
     * License records have Titan system parents.
     */
    @Override
    void resolveParent()
    {
        parent = (TitanSys )DataStore.getRecordAt(fields[0].getMaxLength());
        parent.addSubObject(parentSlot, this);

    }   //  end resolveParent()

    /*
     * @see java.lang.Object#toString()
     *
     * @return  A label for this object.
     */
    @Override
    public String toString()
    {
        return "License3 [" + this.fields[FIELD_INDEX] + "] ";

    }   //  end toString()

    //==============================================================================================
    /**
     * Build the XML text for this license.
     *
     * @see hds.hitrack.dfmon.ReportNode#buildReport()
     *
     * @return  The XML text.
     */
    @Override
    String buildReport()
    {
        StringBuffer report = new StringBuffer(1_000);

        report.append("<" + LICENSE_TAG + ">\r\n");
        for(int lcv = 0; lcv < REPORT_FIELDS.length; lcv++)
        {
            report.append(DfUtils.fieldToXml(fields[REPORT_FIELDS[lcv]]));

        }   //  for (each report field)
        report.append("</" + LICENSE_TAG + ">\r\n");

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
    static String describeLayout(int type)
    {
        TitanLicense tempLicense = null;
        try
        {
            tempLicense = new TitanLicense(null);

        }  catch (Exception e)
        {
        }

        if (tempLicense == null)
            return "<p>No TitanLicense object!</p>\n";

        switch (type)
        {
            case 0:
                return DataField.describeDataStoreLayout(
                    tempLicense.fields,
                    tempLicense.getTypeCode(),
                    "Titan License"
                );

            case 1:
                return DataField.describeXmlLayout(tempLicense.fields,
                                                   REPORT_FIELDS,
                                                   LICENSE_TAG,
                                                   "Licenses");

            default:
                return "" + type + "";

        }   //  end switch (type to be described)

    }   //  end describeLayout()

    //==============================================================================================
    /**
     * Store a value received for the given OID.
     *
     * @return  True if the service field was stored.
     */
    boolean store(int [] oid, String valueString, int [] j)
    {
        int fieldId = OidNode.findValue(oid, INDEX_SPECS, j);

        if (fieldId >= 0)
        {
            dirty = true;
            fields[fieldId].setValue(valueString);

            //  Has a device record been updated?
            return fieldId == FIELD_SERVICE;

        } else
        {
            if (ConfigManager.isFlagSet(64))
                Logger.log(90_612, "TitanLicense3.store() ILLEGAL INDEX: " + fieldId);

        }   //  end if ( (valid oid), else it's not )

        return false;

    }   //  end store(int [] , java.lang.String, int [] )

}   //  end class License3Device
