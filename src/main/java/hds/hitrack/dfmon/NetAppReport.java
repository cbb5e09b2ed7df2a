/*
 * Models one NetApp system as an SNMP-polled device record. It walks the system's management tree
 * with successive GetNext requests, stores each recognised value in a typed field, and can write
 * those values into a flat report or describe its layouts as HTML. setListener seeds the walk at
 * ROOT_PATH, and fetchWith asks for the object after the current label. processResponse then moves
 * the label to the returned OID and maps it through SENSOR_PATHS to a field code, until the last
 * SENSOR_PATHS entry arrives. The fields array is indexed by the code constants, and
 * buildReportTable extends it with two report-only fields; REPORT_FIELD_ORDER fixes the order in
 * which encodeReport hands them to DataField.buildRecord.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.HashMap;

// Holds status data polled from a NetApp system over SNMP.

final class NetAppReport extends SnmpDevice {

    private static final int TIMEOUT_MS = 90000;

    /**
     * Field codes index both fields and the report table: codes 0 to 33 live in the stored record,
     * while 34 and 35 exist only in the report table.
     */
    static final int AUTOCALLS_FAILED = 0;
    static final int AUTO_STATUS = 1;
    static final int AUTOCALLS_SUCCEEDED = 2;
    static final int AUTO_DETAIL = 3;
    static final int CF_INTERCONNECT = 4;
    static final int CF_SETTINGS = 5;
    static final int CF_NO_TAKEOVER = 6;
    static final int CF_STATE = 7;
    static final int FIELD_8 = 8;
    static final int FIELD_9 = 9;
    static final int FIELD_10 = 10;
    static final int FAILED_FANS_COUNT = 11;
    static final int FAILED_POWER_SUPPLIES_COUNT = 12;
    static final int FAN_DETAIL = 13;
    static final int FIRMWARE = 14;
    static final int GLOBAL_STATUS = 15;
    static final int GLOBAL_DETAIL = 16;
    static final int LAST_UPDATE = 17;
    // Machine Check Count
    static final int MACHINE_CHECKS = 18;

    static final int MODEL = 19;
    static final int NVRAM_STATUS = 20;
    static final int ENV_OVERTEMP = 21;
    static final int CF_PARTNER = 22;
    static final int PARTNER_NAME = 23;
    static final int PARTNER_SYSID = 24;
    static final int PS_DETAIL = 25;
    static final int SYSTEM_ID = 26;
    static final int PRODUCT_TYPE = 27;
    static final int VENDOR = 28;
    static final int VERSION = 29;
    static final int SERIAL = 30;
    static final int PARTNER_SERIAL = 31;
    static final int MISC_STATUS = 32;
    static final int TRIGGER = 33;

    static final int REPORT_LAST_UPDATE = 34;
    /**
     * REPORT_LAST_UPDATE and REPORT_LAST_UPDATE_ALT share code 34, so both name the same report
     * slot.
     */
    static final int REPORT_LAST_UPDATE_ALT = 34;
    static final int REPORT_PARTNER_ID = 35;
    static final int FIELD_36 = 36;

    private static final int ROOT_NODE_ID = 789;
    private static final String REPORT_TAG = "NETA";

    /**
     * Codes in the order encodeReport passes them to DataField.buildRecord. The list includes the
     * report-only codes 34 and 35 and leaves out stored codes such as LAST_UPDATE, MISC_STATUS,
     * PARTNER_SYSID and TRIGGER.
     */
    private static final short[] REPORT_FIELD_ORDER = {
			PRODUCT_TYPE,
			VENDOR,
			GLOBAL_STATUS,
			CF_SETTINGS,
			CF_STATE,
			CF_NO_TAKEOVER,
			CF_PARTNER,
			CF_INTERCONNECT,
			ENV_OVERTEMP,
			NVRAM_STATUS,
			AUTO_STATUS,
			FAILED_FANS_COUNT,
			FAILED_POWER_SUPPLIES_COUNT,
			REPORT_LAST_UPDATE,
			REPORT_PARTNER_ID,
			MACHINE_CHECKS,
			AUTOCALLS_SUCCEEDED,
			AUTOCALLS_FAILED,
			VERSION,
			SYSTEM_ID,
			SERIAL,
			PARTNER_SERIAL,
			MODEL,
			FIRMWARE,
			GLOBAL_DETAIL,
			PARTNER_NAME,
			FAN_DETAIL,
			PS_DETAIL,
			AUTO_DETAIL
			};

    /**
     * Name tables are indexed by the raw value the device reports; slot 0 is null, so the first
     * name belongs to value 1, e.g. an AUTO_STATUS of 3 reads Post failure.
     */
    private static final String[] AUTO_STATUS_NAMES = {   // Index by enum
            null,
            "Ok",
            "SMTP failure",
            "Post failure",
            "SMTP-post failure",
            "Unknown"
    };

    private static final String[] CF_INTERCONNECT_NAMES = {   // Index by enum
            null,
            "Not present",
            "Down",
            "Partial failure",
            "Up"
    };

    private static final String[] CF_NO_TAKEOVER_NAMES = {   // Index by enum
            null,
            "Ok",
            "Unknown reason",
            "Disabled by operator",
            "Interconnect offline",
            "Disabled by partner",
            "Takeover failed"
    };

    private static final String[] CF_PARTNER_NAMES = {   // Index by enum
            null,
            "Maybe down",
            "Ok",
            "Dead"
    };

    private static final String[] CF_SETTINGS_NAMES = {   // Index by enum
            null,
            "Not configured",
            "Enabled",
            "Disabled",
            "Takeover disabled",
            "This node dead"
    };

    private static final String[] CF_STATE_NAMES = {   // Index by enum
            null,
            "Dead",
            "Can takeover",
            "Cannot takeover",
            "Takeover"
    };

    /**
     * Used by ENV_OVERTEMP, where value 1 reads No and value 2 reads Yes.
     */
    private static final String[] YES_NO_NAMES = {
            null,
            "No",
            "Yes",
    };

    private static final String[] GLOBAL_STATUS_NAMES = {
            null,
            "Other",
            "Unknown",
            "Ok",
            "NonCritical",
            "Critical",
            "NonRecoverable",
    };

    private static final String[] NVRAM_STATUS_NAMES = {
            null,
            "Ok",
            "Partially discharged",
            "Fully discharged",
            "Not present",
            "Near end of life",
            "At end of life",
            "Unknown",
    };

    private static final String[] RAID_STATE_NAMES = {   // Index by enum
            null,
            "Active",
            "Reconstruction in progress",
            "Parity reconstruction in progress",
            "Parity verification in progress",
            "Scrubbing in progress",
            "Failed"
    };

    private static final String[] PRODUCT_TYPE_NAMES = {   // Index by enum
            null,
            "EISA-based",
            "PCI-based"
    };

    private static final String[] VENDOR_NAMES = {   // Index by enum
            null,
            "Netapp",
            "Dell"
    };

    /**
     * Each layout array has one entry per slot of the matching name table, slot 0 included, and
     * goes to FieldEnum with those names; e.g. GLOBAL_STATUS_LAYOUT has seven entries for the
     * seven GLOBAL_STATUS_NAMES slots.
     */
    private final int [] AUTO_STATUS_LAYOUT = {
			4, 1, 2, 2, 2, 2
    };

    private final int [] GLOBAL_STATUS_LAYOUT = {
			4, 2, 2, 1, 3, 3, 3
    };

    private final int [] CF_STATE_LAYOUT = {
			4, 2, 1, 2, 2
    };

    private final int [] ENV_OVERTEMP_LAYOUT = {
			4, 1, 3
    };

	private final int [] NVRAM_STATUS_LAYOUT = {
			4, 1, 2, 3, 2, 2, 3, 2
	};

    // All fixed path elements
    private static final FieldPath ROOT_PATH = new FieldPath(FieldPath.ef6000, ROOT_NODE_ID);
    /**
     * Fixed nodes of the walked tree, each built from its parent and a sub-identifier.
     * SENSOR_PATHS pairs a sub-identifier under one of these nodes with the field code that
     * receives its value, e.g. sub-identifier 9 under SYSTEM_NODE fills SERIAL. Its last entry,
     * for AUTOCALLS_FAILED, is the one that ends the walk in processResponse.
     */
    private static final FieldPath NETAPP_ROOT = new ChildNodeMap(ROOT_PATH, 1);
    private static final FieldPath SYSTEM_NODE = new ChildNodeMap(NETAPP_ROOT, 1);
    private static final FieldPath SENSOR_NODE = new ChildNodeMap(NETAPP_ROOT, 2);
    private static final FieldPath EXTRA_NODE = new FieldPath(NETAPP_ROOT, 6);
    private static final FieldPath GLOBAL_NODE = new ChildNodeMap(SENSOR_NODE, 2);
    private static final FieldPath CLUSTER_NODE = new ChildNodeMap(SENSOR_NODE, 3);
    private static final FieldPath ENV_NODE = new ChildNodeMap(SENSOR_NODE, 4);
    private static final FieldPath NVRAM_NODE = new FieldPath(SENSOR_NODE, 5);
    private static final FieldPath AUTO_NODE = new ChildNodeMap(SENSOR_NODE, 7);

    // Array used to compile path of incoming data.
    static final FieldPath[] SENSOR_PATHS = {
            new ScaledIndex(SYSTEM_NODE, 1, NetAppReport.PRODUCT_TYPE, 1),
            new ScaledIndex(SYSTEM_NODE, 2, NetAppReport.VERSION, 1),
            new ScaledIndex(SYSTEM_NODE, 3, NetAppReport.SYSTEM_ID, 1),
            new ScaledIndex(SYSTEM_NODE, 4, NetAppReport.VENDOR, 1),
            new ScaledIndex(SYSTEM_NODE, 5, NetAppReport.MODEL, 1),
            new ScaledIndex(SYSTEM_NODE, 6, NetAppReport.FIRMWARE, 1),
            new ScaledIndex(SYSTEM_NODE, 9, NetAppReport.SERIAL, 1),
            new ScaledIndex(SYSTEM_NODE, 10, NetAppReport.PARTNER_SERIAL, 1),
            new ScaledIndex(GLOBAL_NODE, 4, NetAppReport.GLOBAL_STATUS, 1),
            new ScaledIndex(GLOBAL_NODE, 24, NetAppReport.MACHINE_CHECKS, 1),
            new ScaledIndex(GLOBAL_NODE, 25, NetAppReport.GLOBAL_DETAIL, 1),
            new ScaledIndex(CLUSTER_NODE, 1, NetAppReport.CF_SETTINGS, 1),
            new ScaledIndex(CLUSTER_NODE, 2, NetAppReport.CF_STATE, 1),
            new ScaledIndex(CLUSTER_NODE, 3, NetAppReport.CF_NO_TAKEOVER, 1),
            new ScaledIndex(CLUSTER_NODE, 4, NetAppReport.CF_PARTNER, 1),
            new ScaledIndex(CLUSTER_NODE, 5, NetAppReport.LAST_UPDATE, 1),
            new ScaledIndex(CLUSTER_NODE, 6, NetAppReport.PARTNER_NAME, 1),
            new ScaledIndex(CLUSTER_NODE, 7, NetAppReport.PARTNER_SYSID, 1),
            new ScaledIndex(CLUSTER_NODE, 8, NetAppReport.CF_INTERCONNECT, 1),
            new ScaledIndex(ENV_NODE, 1, NetAppReport.ENV_OVERTEMP, 1),
            new ScaledIndex(ENV_NODE, 2, NetAppReport.FAILED_FANS_COUNT, 1),
            new ScaledIndex(ENV_NODE, 3, NetAppReport.FAN_DETAIL, 1),
            new ScaledIndex(ENV_NODE, 4, NetAppReport.FAILED_POWER_SUPPLIES_COUNT, 1),
            new ScaledIndex(ENV_NODE, 5, NetAppReport.PS_DETAIL, 1),
            new ScaledIndex(NVRAM_NODE, 1, NetAppReport.NVRAM_STATUS, 1),
            new ScaledIndex(AUTO_NODE, 1, NetAppReport.AUTO_STATUS, 1),
            new ScaledIndex(AUTO_NODE, 2, NetAppReport.AUTO_DETAIL, 1),
            new ScaledIndex(AUTO_NODE, 3, NetAppReport.AUTOCALLS_SUCCEEDED, 1),
            new ScaledIndex(AUTO_NODE, 4, NetAppReport.AUTOCALLS_FAILED, 1)
    };



    // ===================  Constructors ==================================================


    NetAppReport() {

        // Creates a new record: the fields are built empty, then the datastore assigns an address
        // and stores the record.
        super('@');
        initialize();
        // Holding DataStore.lock keeps address allocation and the first write together, so no
        // other code holding the lock can run between them.
        synchronized(DataStore.lock) {
            address = DataStore.describeType(type);
            DataStore.writeRecord(this);
        }

    }

    // Constructor that just initialises a new report from a read of the datastore.
    NetAppReport(RandomAccessFile source) throws IOException {
        super('@');
        initialize();
        // The field table is rebuilt first so readAll has typed fields to fill from the file; this
        // constructor writes nothing back to the datastore.
        DataField.readAll(fields, source);
    }

    // Builds the table of sensor fields.
    @Override
    protected void initialize() {

        // Thirty-four slots cover codes 0 to 33; codes 8, 9 and 10 get no field and stay null.
        fields = new DataField[34];
        fields[PRODUCT_TYPE] = new FieldEnum("Product Type", PRODUCT_TYPE_NAMES);
        fields[VENDOR] = new FieldEnum("Vendor", VENDOR_NAMES);
        fields[GLOBAL_STATUS] = new FieldEnum("Global Status", GLOBAL_STATUS_NAMES, GLOBAL_STATUS_LAYOUT);
        fields[CF_SETTINGS] = new FieldEnum("CF Settings", CF_SETTINGS_NAMES);
        fields[CF_STATE] = new FieldEnum("CF State", CF_STATE_NAMES, CF_STATE_LAYOUT);
        fields[CF_NO_TAKEOVER] = new FieldEnum("CF No takeover", CF_NO_TAKEOVER_NAMES);
        fields[CF_PARTNER] = new FieldEnum("CF Partner", CF_PARTNER_NAMES);
        fields[CF_INTERCONNECT] = new FieldEnum("CF Interconnect", CF_INTERCONNECT_NAMES);
        fields[ENV_OVERTEMP] = new FieldEnum("Env OverTemp", YES_NO_NAMES, ENV_OVERTEMP_LAYOUT);
        fields[NVRAM_STATUS] = new FieldEnum("NVRAM Status", NVRAM_STATUS_NAMES, NVRAM_STATUS_LAYOUT);
        fields[AUTO_STATUS] = new FieldEnum("Auto Status", AUTO_STATUS_NAMES, AUTO_STATUS_LAYOUT);
        fields[FAILED_FANS_COUNT] = new ShortAttribute("Count Failed Fans", true);
        fields[FAILED_POWER_SUPPLIES_COUNT] = new ShortAttribute("Count Failed Power Supplies", true);
        fields[LAST_UPDATE] = new LongField("Last Update");
        fields[AUTOCALLS_SUCCEEDED] = new FieldInt("AutoCalls Succeeded");
        fields[AUTOCALLS_FAILED] = new FieldInt("AutoCalls Failed");
        fields[MACHINE_CHECKS] = new FieldInt("Machine Checks");
        fields[VERSION] = new TextField("Version", 80);
        fields[SYSTEM_ID] = new TextField("System ID.", 40);
        fields[MODEL] = new TextField("Model", 40);
        fields[FIRMWARE] = new TextField("Firmware", 80);
        fields[SERIAL] = new TextField("Serial", 20);
        fields[PARTNER_SERIAL] = new TextField("Partner Serial", 20);
        fields[MISC_STATUS] = new TextField("Misc. Status", 80);
        fields[PARTNER_NAME] = new TextField("Partner Name", 40);
        fields[PARTNER_SYSID] = new TextField("Partner SysID", 40);
        fields[FAN_DETAIL] = new TextField("Fan Detail", 80);
        fields[PS_DETAIL] = new TextField("PS Detail", 80);
        fields[AUTO_DETAIL] = new TextField("Auto Detail", 80);
        fields[GLOBAL_DETAIL] = new TextField("Global Detail", 80);
        fields[TRIGGER] = new TextField("Trigger", 40);
		subObjects = new HashMap[0];
    }

    private DataField[] buildReportTable() {
		// The 34 stored fields are copied by reference into slots 0 to 33, and two report-only
		// fields are added at 34 and 35, so a report reflects the stored values at the moment it
		// is built.
		DataField[] reportTable = new DataField[36];
		for (int index = 0; index < fields.length; index++) reportTable[index] = fields[index];
		reportTable[REPORT_PARTNER_ID] = new FieldInt("Report Partner ID", 0);
		reportTable[REPORT_LAST_UPDATE] = new DateField("Report Last Update",
							new Date(fields[LAST_UPDATE].getMaxLength()),
							DfUtils.SPACED_DATE_TIME);
		return (reportTable);
    }

	@Override
	ReportTrigger collectRows(FibreDevice device) {
		// The device needs a serial number; create one if it has none.
		if (device.getField(2).length() < 1) {
			device.setField(2, createSerialNumber(null, device));
			// Status bit 0x80000 (524288) is raised through modifyStatus whenever a serial had to
			// be generated.
			device.modifyStatus(0, 524288);
		}
		return (super.collectRows(device));
	}

	/**
     * Returns a descriptive string for the given code; negative codes
     * are handled by this class.
     */
    @Override
	String describeField(int fieldCode) {
		// Codes -1 to -4 give the display name, the model text, a fixed unknown and the lower-case
		// type tag; every other code is resolved by the superclass.
		switch (fieldCode) {
		    // Class-specific "user-friendly" name
		    case -1: return ("NetApp");
		    // Model of this system
		    case -2: return fields[MODEL].toString();
		    case -3: return ("unknown");
		    case -4: return ("netapp");
		    default: return (super.describeField(fieldCode));
		}
    }

    @Override
	byte getFieldType() {
        return ((byte)'N');
    }

    @Override
	boolean fetchWith(Snmpmgr manager) throws PelmeLorException {

        // Clearing the object list first means each request asks for a single object, the one
        // after the current label; processResponse moves label to the returned OID, so repeated
        // calls step through the tree.
        manager.getObjects().clear();
        manager.getObjects().add(new SNMPObject(label));
        manager.sendGetNextRequest();
        return (true);
    }

	@Override
	boolean fetchFor(FibreDevice device, char cubeMode) {
		boolean success = false;
		ReportFile file = new ReportFile(device, cubeMode);
		// Any exception during the writes is logged with code 90601 and leaves success false.
		try {
			// Write the SNMP-platform-specific parts
			file.writeBytes(device.buildSnmpReportBytes(cubeMode));
			// The encoded report is written at the device's sort index, after the platform bytes.
			file.setOffset(device.getSortIndex());
			file.writeBytes(encodeReport());
			success = true;
		} catch (Exception e) {
			Logger.log(90601, "(NetApp) FAILED TO WRITE REPORT [" + file + "]: " + e);
		}
		// closeReport is reached on both paths, with success telling it whether the writes
		// completed.
		file.closeReport(success);
		return (success);
	}
	
	// This method encodes the data of this record into a flat byte array.
	byte[] encodeReport() {
		// A fresh report table is built on each call, so the bytes carry the field values of that
		// moment.
		return (DataField.buildRecord(REPORT_TAG, buildReportTable(), REPORT_FIELD_ORDER));
	}


    /**
     * Function to extract report from NetApp class.
     *
     * @param type, 0 for the datastore layout, 1 for the report layout
     *
     */
    static String renderReport(int type) {
	// Need to latch onto a NetApp object
	NetAppReport object = null;

	try {
	    // The file constructor is called with a null source only to get a built field table; any
	    // exception is swallowed and leaves object null, which yields the No NetApp object
	    // paragraph.
	    object = new NetAppReport(null);
	}catch (Exception e) {
	}

	    if (object == null) return("<p>No NetApp object!</p>\n");

	    // Type 0 describes the stored fields with the record's type code, and type 1 describes the
	    // report table in REPORT_FIELD_ORDER with the NETA tag; any other value gives a Bad Type
	    // paragraph.
	    switch (type) {
		case 0:
		    return (DataField.describeDataStoreLayout(object.fields,
							      object.getTypeCode(),
							      "NetApp"));
		case 1:
		    return (DataField.describeReportLayout(object.buildReportTable(),
												   REPORT_FIELD_ORDER,
												   REPORT_TAG,
												   "NetApp"));
		default:
		    return ("<p>Bad Type: " + type + "</p>\n");
	    }
    }


	///////////////  Routines overridden from SnmpDevice

	@Override
	void resetPolling() {

		// Only logs the device; the walk position held in label is left as it is.
		Logger.log(90201, "  " + describe() + " NetApp Sys");
	}


    @Override
	void setListener(DevicePoller newListener) {

        poller = newListener;
        // Starting the label at ROOT_PATH makes the first GetNext return the first object after
        // that path.
        label = ROOT_PATH.getPathString();
    }


    /** Process response *data* from an SNMP device.
     */
    @Override
	PollResult processResponse(String newOid, byte[] newResponse) {

        // The response bytes become the text in name, decoded with the platform default charset,
        // and the OID becomes the new label so the next fetchWith continues after it.
        name = new String(newResponse);
        label = newOid;
        fieldIndexes = SnmpOid.parseOid(newOid);
        // findValue maps the parsed OID to a field code through SENSOR_PATHS, or to a negative
        // value when nothing matches; unmatched OIDs are skipped and the walk carries on.
        int key = FieldPath.findValue(fieldIndexes, SENSOR_PATHS);
        if (key >= 0) {
            fields[key].setValue(name);
            // Only a key equal to the value held by the last SENSOR_PATHS entry, the
            // AUTOCALLS_FAILED one, ends the poll with allDone; e.g. a MODEL value is stored and
            // the walk continues.
            if (key != SENSOR_PATHS[SENSOR_PATHS.length - 1].getValue()) return (PollResult.carryOn);
        }else {
            return (PollResult.carryOn);
        }
		return (PollResult.allDone);
	}

}
