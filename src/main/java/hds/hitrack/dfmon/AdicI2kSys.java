/*
 * Keeps one monitored system's SNMP-discovered properties as a data-store record and turns them
 * into an XML report. A polling cycle begins with setListener, which sets pollState to the system
 * level and clears fieldIndexes. fetchWith then chooses a request from the level DiscoveryLevelMap
 * gives for pollState: a single GetNext at level 1, block requests built from fieldIndexes at
 * level 2, and nothing at level 3. processResponse keeps the reply's value as the name and parses
 * the reply OID into fieldIndexes, which the next level-2 fetch sends back out. The twelve slots
 * built by initialize serve both the stored layout and the SystemArea element of the report.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

final class AdicI2kSys extends SnmpDevice
{
    // Log Message Codes
    private static final int LOG_BASE = 90000;
    
    final static int INDEX_0 = 0;
    final static int INDEX_1 = 1;
    final static int INDEX_2 = 2;
    final static int INDEX_3 = 3;
    final static int INDEX_4 = 4;
    final static int INDEX_5 = 5;
    final static int INDEX_6 = 6;
    final static int INDEX_7 = 7;
    final static int INDEX_8 = 8;
    final static int INDEX_9 = 9;
    final static int INDEX_10 = 10;
    final static int INDEX_11 = 11;
    final static int INDEX_12 = 12;
    
    final static int MODE_0 = 0;
    final static int MODE_1 = 1;
    final static int MODE_2 = 2;
 
    /**
     * Indexed by the stored enum value. Only 1, 2 and 10 have names, so slot 0 and slots 3 to 9
     * are null.
     */
    static final String[] LIBRARY_CLASS_NAMES = {null, "Basic", "Intelligent",
        null, null, null, null, null, null, null, "Virtual"};  
    static final String[] STATUS_NAMES = {null, "Other", "Unknown", "Ok",
        "Non-critical", "Critical", "Non-recoverable"};
    /**
     * Runs parallel to STATUS_NAMES, one entry per index. For example, value 5 shows as "Critical"
     * with severity 3, and value 3 shows as "Ok" with severity 1.
     */
    static final int[] STATUS_SEVERITY = {
            0,
            4,     // other
            2,     // unknown
            1,     // ok
            2,     // non-critical
            3,     // critical
            3,     // non-recoverable
    };

    /**
     * Indexes DiscoveryLevelMap.levelIndexes through its ordinal. It is read on every fetchWith
     * call.
     */
    private DiscoveryLevel pollState;

    static final String SYSTEM_AREA_TAG = "SystemArea";
    static final String COMPONENT_LIST_TAG = "ComponentList";
    static final String DRIVE_LIST_TAG = "DriveList";
    static final FieldPath SYS_PARAM_10 = new ChildKey(AdicSys.systemGroupOid, 10);
    static final FieldPath SYS_PARAM_20 = new ChildKey(AdicSys.systemGroupOid, 20);
    static final FieldPath SYS_PARAM_30 = new FieldPath(AdicSys.systemGroupOid, 30);
    static final FieldPath SYS_PARAM_100 = new FieldPath(AdicSys.systemGroupOid, 100);
    static final FieldPath SYS_PARAM_200 = new FieldPath(AdicSys.systemGroupOid, 200);
    static final FieldPath SYS_PARAM_200_CHILD = new ChildKey(SYS_PARAM_200, 200);
    /**
     * Ten entries use sub-ids 1 to 10 under SYS_PARAM_10 and two use sub-ids 1 to 2 under
     * SYS_PARAM_20. Their third argument runs from INDEX_0 to INDEX_11, the same range as the
     * twelve slots in fields.
     */
    private static final FieldPath SYSTEM_PARAMS[] = {
        new IndexedField(SYS_PARAM_10, 1, INDEX_0, MODE_1),
        new IndexedField(SYS_PARAM_10, 2, INDEX_1, MODE_1),
        new IndexedField(SYS_PARAM_10, 3, INDEX_2, MODE_1),
        new IndexedField(SYS_PARAM_10, 4, INDEX_3, MODE_1),
        new IndexedField(SYS_PARAM_10, 5, INDEX_4, MODE_1),
        new IndexedField(SYS_PARAM_10, 6, INDEX_5, MODE_1),
        new IndexedField(SYS_PARAM_10, 7, INDEX_6, MODE_1),
        new IndexedField(SYS_PARAM_10, 8, INDEX_7, MODE_1),
        new IndexedField(SYS_PARAM_10, 9, INDEX_8, MODE_1),
        new IndexedField(SYS_PARAM_10, 10, INDEX_9, MODE_1),
        new IndexedField(SYS_PARAM_20, 1, INDEX_10, MODE_1),
        new IndexedField(SYS_PARAM_20, 2, INDEX_11, MODE_1)
        };
    
    /**
     * The address is allocated, the fields built and the record written while
     * DataStoreRegistry.lock is held, so no other record can take the same address before this one
     * is stored.
     */
    AdicI2kSys() 
    {
        super('\u0084');
        synchronized (DataStoreRegistry.lock)
        {
            super.address = DataStoreRegistry.describeType(super.type);
            initialize();
            DataStoreRegistry.writeRecord(this);
        }
    }
    
    /**
     * initialize must run before readAll, because readAll fills the array that initialize creates.
     */
    AdicI2kSys(RandomAccessFile inFile) throws IOException
    {
        super('\u0084');
        initialize();
        DataField.readAll(fields, inFile);
    }

    @Override
    protected void initialize()
    {
        // The array order sets both the order of the report and the stored layout. The number
        // after each label is the text width.
        fields = new DataField[12];
        fields[0] = new TextField("MIB Version", 30);
        fields[1] = new TextField("SNMP Version", 30);
        fields[2] = new TextField("Product Name", 40);
        fields[3] = new TextField("Display Name", 40);
        fields[4] = new TextField("Description", 40);
        fields[5] = new TextField("Vendor", 20);
        fields[6] = new TextField("Version", 30);
        fields[7] = new TextField("Display Version", 30);
        fields[8] = new FieldEnum("Library Class", LIBRARY_CLASS_NAMES);
        fields[9] = new TextField("Serial", 30);
        // Only the current status carries a severity table. Last Status uses the same names
        // without severities.
        fields[10] = new FieldEnum("Status", STATUS_NAMES, STATUS_SEVERITY);
        fields[11] = new FieldEnum("Last Status", STATUS_NAMES);
        
        // Used When producing a report
        subObjects = new HashMap[2];
        // Index 0 holds components and index 1 holds drives. resetPolling walks exactly these two
        // maps.
        subObjects[0] = new HashMap(8, 0.75f);  // Component List
        subObjects[1] = new HashMap(2, 0.75f);  // Drive List
    }

    @Override
    ReportTrigger collectRows(FibreDevice owner)
    {
        // Copies the serial number into the owner's field 2 before the base class collects rows.
        owner.setField(2, fields[9].toString());
        return(super.collectRows(owner));
    }

    @Override
    String describeField(int index)
    {
        // Negative indexes return fixed identity strings, except -2, which returns the stored
        // display name. Any other index falls through to the base class.
        switch(index)
        {
            case -1: return "Adic";
            case -2: return fields[3].toString();
            case -3: return "Unknown";
            case -4: return("adic");
        }
        return(super.describeField(index));
    }

    @Override
    byte getFieldType()
    {
        return('A');
    }
    
    @Override
    boolean fetchWith(Snmpmgr manager)
          throws PelmeLorException
    {
        OidNode objective[] = null;
        
        if (ConfigManager.isFlagSet(64))
        {
            Logger.log(90401, "performPoll state: " + pollState);
        }
            
        // pollState must be set by setListener first. Levels 1 and 2 both work from
        // DiscoveryOids.INDEX_SPECS.
        switch(DiscoveryLevelMap.levelIndexes[pollState.ordinal()])
        {
            case 1:
                objective = DiscoveryOids.INDEX_SPECS;
                break;
            case 2:
                objective = DiscoveryOids.INDEX_SPECS;
                break;
        }
        
        // objective is set only for levels 1 and 2. Level 3 and the default branch never read it,
        // so its staying null there does no harm.
        switch(DiscoveryLevelMap.levelIndexes[pollState.ordinal()])
        {
            case 1:
                // Clearing the list first means the GetNext request carries only this one OID and
                // none left over from an earlier request.
                manager.getObjects().clear();
                // Request the object following the first discovery OID
                manager.getObjects().add(new SNMPObject(objective[0].getPathString()
                                                        +getInstanceSuffix()));
                if (ConfigManager.isFlagSet(1088))
                {
                    Logger.log(90402, "Discovery: " + manager.getObjects().item(0).getOid());
                }
                manager.sendGetNextRequest();
                break;
            case 2: // Try for block gets
                // fieldIndexes comes from the last processResponse. After setListener it is null
                // until a reply arrives.
                sendRequests(fieldIndexes, objective, manager, getInstanceSuffix());
                break;
            case 3:
                break; // Everything is read
            default:
                // Any level other than 1, 2 or 3 returns false. Every handled level returns true.
                return false;
        }
        return true;
    }

    @Override
    boolean fetchFor(FibreDevice owner, char type)
    {
        ReportFile report = null;
        int component;
        int drive;
        XmlNode root = null;
        boolean rval = true;
        
        // The report is created outside the try block so that closeReport can run on both the
        // success path and the failure path.
        report = new ReportFile(owner, type);
        
        try
        {
            report.writeText(owner.buildXmlReport(type));

            report.setOffset(owner.getSortIndex());
            
            // System Area Tree
            report.writeText("<" + SYSTEM_AREA_TAG + ">\r\n");
            for (int i = 0; i < fields.length; i++)
            {
                if (fields[i] != null)
                {
                    report.writeText(DfUtils.fieldToXml(fields[i]));
                }
            }
            
            report.writeText("</" + SYSTEM_AREA_TAG + ">\r\n");
        }
        catch(Exception e)
        {
            rval = false;
            Logger.log(90603, "FAILED TO CREATE REPORT [" + report + "]: " + e);
        }
        
        report.closeReport(rval);
        return(rval);
    }

    static String buildReportText(int view)
    {
        AdicI2kSys what = null;
        
        try
        {
            // The instance exists only to read its field layout. If building it throws, what stays
            // null and the "No AdicI2kSys object" text is returned instead.
            what = new AdicI2kSys(null);
        }
        catch (Exception f)
        {
        }
        
        String command = "";
        if (what == null)
        {
            command = "<p>No AdicI2kSys object!</p>\n";
        } 
        else 
        {
            // View 0 describes the data-store layout and view 1 describes the XML layout under
            // SystemArea. Any other value returns a "Bad Type" paragraph.
            switch (view)
            {
                case 0:
                    command = DataField.describeDataStoreLayout(what.fields, 
                            what.getTypeCode(), "Adic i2000 Sys");
                    break;
                case 1:
                    command = DataField.describeXmlLayout(what.fields, (int[])null,
                               SYSTEM_AREA_TAG, "Report");
                    break;
                default:
                    command = "<p>Bad Type: " + view + "</p>\n";
                        break;
            }
        }
        
        return command;
    }

    @Override
    void resetPolling()
    {
        Integer[] list;
        FibreSubObject subObject;
        
        Logger.log(90201, "  "+describe()+" ADIC i2000 Sys");
        
        // Logs each entry of both sub-object maps, using the keys that getSubObjectKeys returns
        // for each map.
        for (int i = 0; i < 2; i++)
        {
        	list = getSubObjectKeys(i, true);
            for (int k = 0; k < list.length; k++)
            {
                subObject = getSubObject(i, list[k].intValue());
                Logger.log(90202, 
                    "   " + subObject.describe() + " " + subObject);
            }
        }
    }

    @Override
    void setListener(DevicePoller parent)
    {
        this.poller = parent;
        pollState = DiscoveryLevel.system;
        // Clearing fieldIndexes makes the next cycle start again from discovery rather than from
        // the last reply.
        fieldIndexes = null;
    }
    
    @Override
    PollResult processResponse(String oidString, byte[] value)
    {
        int index = -1;
        
        // The reply bytes are decoded with the platform default charset. pollState is not changed
        // here, and the result is always carryOn.
        this.name = new String(value);
        
        this.fieldIndexes = SnmpOid.parseOid(oidString);
        
        return(PollResult.carryOn);
    }
}
