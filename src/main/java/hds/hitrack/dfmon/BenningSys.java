/*
 * Models one SNMP-polled power system with thirteen scalar fields and four keyed lists of
 * sub-records: bypass, inverter, alarm and aux. Polling runs as a state machine in `state`.
 * setListener starts it at the system stage, fetchWith sends the request for the current stage,
 * and processResponse stores each reply and picks the next stage. The system stage fetches the
 * scalars. Each list then alternates a GetNext discovery step, which finds the next row, with
 * per-row gets that fill that row's sub-record. When aux discovery runs out of rows,
 * processResponse reports allDone. fetchFor writes the scalars and all four lists as one XML
 * report.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * <h1>Record for Benning Aggregated System Area with Nested Arrays</h1>
 */
final class BenningSys extends SnmpDevice {

    private static final int MAX_SIZE = 90000;
    /**
     * Each FIELD_ constant is an index into fields, and also the value a systemNodes entry
     * carries, so an OID lookup lands straight on its slot; FIELD_COUNT sizes the array.
     */
    static final int FIELD_MANUFACTURER = 0;
    static final int FIELD_MODEL = 1;
    static final int FIELD_SERIAL = 2;
    static final int FIELD_NAME = 3;
    static final int FIELD_DESCRIPTION = 4;
    static final int FIELD_INSTALL_DATE = 5;
    static final int FIELD_NOMINAL = 6;
    static final int FIELD_POWER_FAULT = 7;
    static final int FIELD_POWER_TEMPERATURE = 8;
    static final int FIELD_CONTROLLER_SERIAL = 9;
    static final int FIELD_CONTROLLER_VERSION = 10;
    static final int FIELD_SNMP_SERIAL = 11;
    static final int FIELD_SNMP_AGENT_VERSION = 12;
    static final int FIELD_COUNT = 13;

    /**
     * LIST_BYPASS to LIST_AUX index subObjects and sectionNames in the same order.
     */
    static final int LIST_BYPASS = 0;
    static final int LIST_INVERTER = 1;
    static final int LIST_ALARM = 2;
    static final int LIST_AUX = 3;
    static final int LIST_SYSTEM = 4;

    /**
     * Entries pass to the power fault BitSetField; the first numbers 0, 1, 2, 4 and 8 are
     * single-bit values apart from zero.
     */
    private final LabeledValue[] alarmLevels = {
            new LabeledValue(0,"Undefined", 4),
            new LabeledValue(1,"Normal", 1),
            new LabeledValue(2,"Minor", 2),
            new LabeledValue(4,"Major", 3),
            new LabeledValue(8,"Information", 1)
    };

    static final String SYSTEM_AREA = "SystemArea";

    /**
     * Used by position, so element names line up with the LIST_ indexes.
     */
    static final String[]
    sectionNames = { "BypassList", "InverterList", "AlarmList", "AuxList" };

    /**
     * OID subtree for the device: arc 1356 under ef6000, then the system area at arc 1, with the
     * list tables at arcs 1, 2, 3 and 7 below it.
     */
    static final OidNode systemRoot = new ChildNodeMap( OidNode.ef6000, 1356 );
    static final OidNode systemArea = new ChildNodeMap( systemRoot, 1 );
    static final OidNode bypassNode = new ChildNodeMap( systemArea, 1 );
    static final OidNode inverterNode = new ChildNodeMap( systemArea, 2 );
    static final OidNode alarmNode = new ChildNodeMap( systemArea, 3 );
    static final OidNode auxNode = new ChildNodeMap( systemArea, 7 );
    static final OidNode powerNode = new ChildNodeMap( systemArea, 11 );
    static final OidNode statusNode = new ChildNodeMap( systemArea, 12 );

    /**
     * Maps scalar OIDs to fields. fetchWith uses it to build the system stage request, and
     * processResponse uses it to route replies. The FIELD_SNMP_AGENT_VERSION entry is the one
     * whose reply ends the system stage.
     */
    private static final OidNode[] systemNodes = {
            new ScaledIndex(bypassNode, 1,FIELD_MANUFACTURER, 1 ),
            new ScaledIndex(bypassNode, 2,FIELD_MODEL, 1 ),
            new ScaledIndex(bypassNode, 3,FIELD_SERIAL, 1 ),
            new ScaledIndex(bypassNode, 4,FIELD_NAME, 1 ),
            new ScaledIndex(bypassNode, 5,FIELD_DESCRIPTION, 1 ),
            new ScaledIndex(bypassNode, 6,FIELD_INSTALL_DATE, 1 ),
            new ScaledIndex(bypassNode, 7,FIELD_NOMINAL, 1 ),
            new ScaledIndex(inverterNode, 7,FIELD_POWER_FAULT, 1 ),
            new ScaledIndex(inverterNode, 8,FIELD_POWER_TEMPERATURE, 1 ),
            new ScaledIndex(alarmNode, 1,FIELD_CONTROLLER_SERIAL, 1 ),
            new ScaledIndex(alarmNode, 2,FIELD_CONTROLLER_VERSION, 1 ),
            new ScaledIndex(alarmNode, 3,FIELD_SNMP_SERIAL, 1 ),
            new ScaledIndex(alarmNode, 4,FIELD_SNMP_AGENT_VERSION, 1 )
    };

    /**
     * Current poll stage, set by setListener. Until setListener runs it is null, and a switch on a
     * null enum throws NullPointerException, so setListener must come before fetchWith or
     * processResponse.
     */
    private BypassPollStage state;

    /**
     * Address lookup, field setup and the first write all happen under DataStore.lock, so other
     * holders of the lock never see a record without an address.
     */
    BenningSys() {
        super('\u00b9');
        synchronized( DataStore.lock ) {
            address = DataStore.describeType(type);
            initialize();
            DataStore.writeRecord( this );
        }
    }

    /**
     * Rebuilds a stored record. initialize must run first so readAll has the field objects to fill
     * in declaration order; nothing is written back.
     */
    BenningSys( RandomAccessFile raf ) throws IOException {
        super('\u00b9');
        initialize();
        DataField.readAll( fields, raf );
    }

    @Override
    protected void initialize() {
        // The order and sizes here set the stored layout that readAll and the layout reports rely
        // on, so reordering breaks reading existing files.
        fields = new DataField[FIELD_COUNT];
        fields[FIELD_MANUFACTURER] = new TextField("Manufacturer",32);
        fields[FIELD_MODEL] = new TextField( "Model",64);
        fields[FIELD_SERIAL] = new TextField( "Serial",32);
        fields[FIELD_NAME] = new TextField( "Name",64);
        fields[FIELD_DESCRIPTION] = new TextField( "Description",128);
        fields[FIELD_INSTALL_DATE] = new TextField( "Install Date",16);
        fields[FIELD_NOMINAL] = new TextField( "Nominal",128);
        fields[FIELD_POWER_FAULT] = new BitSetField( "Power Fault",alarmLevels);
        fields[FIELD_POWER_TEMPERATURE] = new IntField( "Power Temperature", 10, -320 * 1024);
        fields[FIELD_CONTROLLER_SERIAL] = new TextField( "Controller Serial",16);
        fields[FIELD_CONTROLLER_VERSION] = new TextField( "Controller Version",16);
        fields[FIELD_SNMP_SERIAL] = new TextField( "SNMP Serial",16);
        fields[FIELD_SNMP_AGENT_VERSION] = new TextField( "SNMP Agent Version",16);

        // Four maps, one per LIST_ index.
        subObjects = new HashMap[4];
        subObjects[LIST_BYPASS] = new HashMap<>( 8,0.75F );
        subObjects[LIST_INVERTER] = new HashMap<>( 8,0.75F );
        subObjects[LIST_ALARM] = new HashMap<>( 8,0.75F );
        subObjects[LIST_AUX] = new HashMap<>( 8,0.75F );
    }

    public boolean isEnabled() {
        // Always false for this device.
        return false;
    }

    /** pass our serial (fields[2]) on to the site before collecting rows */
    @Override
    ReportTrigger collectRows(FibreDevice site) {
        site.setField( 2, fields[2].toString() );
        // Set before the superclass call so that call runs with it already on.
        includeDeleted = true;
        return super.collectRows(site);
    }

    @Override
    String describeField(int field) {
        switch( field ) {
            // Negative codes return fixed identity strings: -3 the serial, -2 the model, and -4
            // and -1 two fixed spellings of the vendor name. All other codes go to the superclass.
            case -4:
                return "benning";
            case -3:
                return fields[2].toString();
            case -2:
                return fields[1].toString();
            case -1:
                return "Benning";
            default:
                return super.describeField(field);
        }
    }

    @Override
    byte getFieldType() {
        return 69;
    }

    @Override
    boolean fetchWith(Snmpmgr snmp) throws PelmeLorException {
        // The first switch picks the column table of the current list; the system stage leaves it
        // null because that stage uses systemNodes.
        OidNode[] table = null;
        if( ConfigManager.isFlagSet(64)) {
            Logger.log( 90401, "performPoll state: " + state);
        }
        switch( state ) {
            case bypass:
            case bypassDiscovery:
                table = BenningBypass.BYPASS_ENTRY_OIDS;
                break;
            case inverter:
            case inverterDiscovery:
                table = BenningInverter.fieldPaths;
                break;
            case alarm:
            case alarmDiscovery:
                table = BenningAlarm.ALARM_PATHS;
                break;
            case aux:
            case auxDiscovery:
                table = BenningAuxRecord.AUX_PATHS;
                break;
            default:
                break;
        }
        switch( state ) {
            case bypassDiscovery:
            case inverterDiscovery:
            case alarmDiscovery:
            case auxDiscovery:
                // Discovery replaces any queued objects with one OID, the first column plus the
                // current instance suffix, and sends GetNext, so the reply names whatever row
                // follows.
                snmp.getObjects().clear();
                snmp.getObjects().add(new SNMPObject(table[0].getPathString()+getInstanceSuffix()));
                if( ConfigManager.isFlagSet(1088)) {
                    Logger.log( 90402, "Discovery: " + snmp.getObjects().item(0).getOid());
                }
                snmp.sendGetNextRequest();
                break;
            case bypass:
            case inverter:
            case alarm:
            case aux:
                // Per-row stage: requests the columns of the current table for the current
                // instance suffix.
                sendRequests( fieldIndexes, table, snmp, getInstanceSuffix() );
                break;
            case system:
                // Scalars take no instance suffix, so the suffix is empty.
                sendRequests( fieldIndexes, systemNodes, snmp, "" );
                break;
            default:
                // Any other stage sends nothing and returns false.
                return false;
        }
        return true;
    }

    @Override
    boolean fetchFor(FibreDevice parent, char type) {
        ReportNode rec;
        boolean success = false;
        // The report file is opened before the try so closeReport runs after both success and
        // failure; an exception is logged and leaves success false.
        ReportFile reportFile = new ReportFile( parent, type );
        try {
            reportFile.writeText(parent.buildXmlReport(type));
            // The parent's header goes first, then setOffset, then the system area and the four
            // lists, then the closing Report tag.
            reportFile.setOffset(parent.getSortIndex());
            reportFile.writeText( "<SystemArea>\r\n" );
            for( int field=0; field<fields.length; field++ ) {
                if( fields[field] != null ) {
                    reportFile.writeText(DfUtils.fieldToXml( fields[field] ));
                }
            }
            reportFile.writeText( "</SystemArea>\r\n" );
            // now serialize list of sub records and occurrence list
            for( int list=0; list<subObjects.length; list++ ) {
                reportFile.writeText("<" + sectionNames[list] + ">\r\n" );
                // A key without a record is skipped, so the list element can be empty.
                Integer[] keys = getSubObjectKeys( list, true );
                for( int i=0; i<keys.length; i++ ) {
                    rec = (ReportNode)subObjects[list].get(keys[i]);
                    if( rec != null ) {
                        reportFile.writeText( rec.buildReport() );
                    }
                }
                reportFile.writeText("</" + sectionNames[list] + ">\r\n" );
            }
            // close Report element level
            reportFile.writeText("</Report>\r\n" );
            success = true;
        } catch( Exception e ) {
            Logger.log( 90603,
                    "FAILED TO CREATE REPORT [" + reportFile + "]: " + e );
        }
        reportFile.closeReport( success );
        return success;
    }

    static String reportFor(int type) {
        BenningSys template = null;
        try {
            // Builds a template from a null file; any exception leaves it null and yields the
            // placeholder HTML.
            template = new BenningSys( null );
        } catch( Exception ignored ) {
        }
        if( template == null ) return "<p>No BenningSys object!</p>\n";

        switch( type ) {
            // Type 0 gives the stored layout, type 1 the XML layout under the SystemArea element;
            // any other type gives an error paragraph.
            case 0:
                return DataField.describeDataStoreLayout( template.fields, template.getTypeCode(), "Benning Sys" );
            case 1:
                return DataField.describeXmlLayout( template.fields, (int[])null, SYSTEM_AREA, "Report" );
            default:
                return "<p>Bad Type: " + type + "</p>\n";
        }
    }

    @Override
    void resetPolling() {
        Logger.log( 90201, "  " + describe() + " Benning Sys" );
        // Walks all four lists and logs each sub-record's label and value.
        for( int i=0; i<4; i++ ) {
            Integer[] keys = getSubObjectKeys(i,true);
            FibreSubObject sub;
            for( int j=0; j<keys.length; j++ ) {
                sub = getSubObject(i,keys[j]);
                Logger.log( 90202, "   " + sub.label + " " + sub );
            }
        }
    }

    @Override
    void setListener(DevicePoller poller) {
        this.poller = poller;
        // Each new listener restarts at the scalar stage and forgets the last parsed OID.
        state = BypassPollStage.system;
        fieldIndexes = null;
    }

    @Override
    PollResult processResponse(String oid, byte[] value) {
        // Stays carryOn unless aux discovery ends (allDone) or the stage is unknown (error).
        PollResult bret = PollResult.carryOn;
        int field, instance = -1;
        // The reply bytes become a string using the platform charset, and the parsed OID is kept
        // in fieldIndexes for the next request.
        name = new String(value);
        fieldIndexes = SnmpOid.parseOid(oid);
        switch (state) {
            case bypassDiscovery:
                // If discovery finds a row, the stage becomes bypass and control falls through
                // into the bypass case, so the same reply is stored as that row's first value. For
                // example, a reply for row 2 makes instanceIndex[0] 2, creates BenningBypass 2 if
                // it is missing, and stores the value.
                if (advanceInstanceIndex(fieldIndexes)) {
                    state = BypassPollStage.bypass;
                } else {
                    // no more bypass entries, continue with inverter discovery
                    resetInstanceIndex(1);
                    state = BypassPollStage.inverterDiscovery;
                    break;
                }
            case bypass:
                instance = instanceIndex[0];
                BenningBypass bypass = (BenningBypass) subObjects[LIST_BYPASS].get(instance);
                if (bypass == null) {
                    bypass = new BenningBypass(instance, this);
                    addSubObject(LIST_BYPASS, bypass);
                }
                // When storeValue reports the row complete, the next reply goes back to discovery
                // for the next row.
                if (bypass.storeValue(fieldIndexes, name)) {
                    state = BypassPollStage.bypassDiscovery;
                }
                break;
            case inverterDiscovery:
                // Same pattern as the bypass discovery: a found row falls through into the
                // inverter case.
                if (advanceInstanceIndex(fieldIndexes)) {
                    state = BypassPollStage.inverter;
                } else {
                    // no more inverter entries, continue with alarm discovery
                    resetInstanceIndex(1);
                    state = BypassPollStage.alarmDiscovery;
                    break;
                }
            case inverter:
                instance = instanceIndex[0];
                BenningInverter inverter = (BenningInverter) subObjects[LIST_INVERTER].get(instance);
                if (inverter == null) {
                    inverter = new BenningInverter(instance, this);
                    addSubObject(LIST_INVERTER, inverter);
                }
                if (inverter.store(fieldIndexes, name)) {
                    state = BypassPollStage.inverterDiscovery;
                }
                break;
            case alarmDiscovery:
                // Same fall-through pattern for alarm rows.
                if (advanceInstanceIndex(fieldIndexes)) {
                    state = BypassPollStage.alarm;
                } else {
                    // no more alarm entries, continue with aux discovery
                    resetInstanceIndex(1);
                    state = BypassPollStage.auxDiscovery;
                    break;
                }
            case alarm:
                instance = instanceIndex[0];
                BenningAlarm alarm = (BenningAlarm) subObjects[LIST_ALARM].get(instance);
                if (alarm == null) {
                    alarm = new BenningAlarm(instance, this);
                    addSubObject(LIST_ALARM, alarm);
                }
                if (alarm.storeValue(fieldIndexes, name)) {
                    state = BypassPollStage.alarmDiscovery;
                }
                break;
            case auxDiscovery:
                // After the last aux row nothing is left to poll, so allDone returns at once.
                if (advanceInstanceIndex(fieldIndexes)) {
                    state = BypassPollStage.aux;
                } else {
                    // no more aux entries, polling is complete
                    return PollResult.allDone;
                }
            case aux:
                instance = instanceIndex[0];
                BenningAuxRecord aux = (BenningAuxRecord) subObjects[LIST_AUX].get(instance);
                if (aux == null) {
                    aux = new BenningAuxRecord(instance, this);
                    addSubObject(LIST_AUX, aux);
                }
                if (aux.storeValue(fieldIndexes, name)) {
                    state = BypassPollStage.auxDiscovery;
                }
                break;
            case system:
                // findValue gives -1 or -2 for OIDs outside systemNodes, and such replies are
                // ignored.
                field = OidNode.findValue(fieldIndexes, systemNodes);
                if (field >= 0) {
                    fields[field].setValue(name);
                    // Only the agent version reply ends the system stage, so a missing reply for
                    // it keeps polling scalars.
                    if (field == FIELD_SNMP_AGENT_VERSION) {
                        state = BypassPollStage.bypassDiscovery;
                        resetInstanceIndex(1);
                    }
                }
                break;
            default:
                return PollResult.error;
        }
        return bret;
    }

}
