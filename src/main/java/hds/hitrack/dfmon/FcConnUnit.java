/*
 * Holds one SNMP-polled fibre channel connection unit: an 18-field data store record plus two maps
 * of revision and sensor sub-objects. setListener starts a get-next walk at the system branch.
 * Each fetchWith call then sends a get-next for the current label, and processResponse stores the
 * reply, moves label forward and advances requestType from the system table to revisions to
 * sensors, returning allDone when the sensor branch ends. vendorCode, 'I' by default, becomes 'C'
 * on a product-name match or 'Q' from device status flags, and it selects how describeField builds
 * names and identifiers.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.HashMap;

final class FcConnUnit extends SnmpDevice {

    private static final int eventBase = 14000;

    static final int
    							typeNull =               0,
	    						typeUnknown =            1,
	    						typeOther =              2,
	    						typeHub =                3,
	    						typeSwitch =             4,
	    						typeGateway =            5,
	    						typeConverter =          6,
	    						typeHba =                7,
	    						typeProxyAgent =         8,
	    						typeStorageDevice =      9,
	    						typeHost =               10,
	    						typeStorageSubsystem =   11,
	    						typeModule =             12,
	    						typeSwdriver =           13,
	    						typeStorageAccessDevice = 14,
	    						typeWdm =                15,
	    						typeUps =                16,
	    						typeReserved17 =         17,
	    						typeReserved18 =         18,
	    						typeReserved18Alt =      typeReserved18,
	    						typeReserved19 =         19,
	    						typeReserved20 =         20
	    	;

    static final int
    							valueZero =              0,
    							valueOne =               1,
    							valueTwo =               2;

    /**
     * Indexes into getAttributesWithCounts() in the order handed to record building and report
     * layout. Each of the 20 slots 0–19 appears once, and the port, sensor and revision counts
     * (17–19) come right after the four IDs.
     */
    private static final short[] reportOrder  = { 0, 1, 2, 3, 17, 18, 19, 10, 11, 12, 13, 14, 15, 16, 4, 5, 6, 7, 8, 9 };

    private static final String[] TYPE_NAMES 	 = { null, "Unknown", "Other",
    										"Hub", "Switch", "Gateway", "Converter",
    										"HBA", "Proxy-Agent", "Storage-Device", "Host",
    										"Storage-Subsystem", "Module", "Swdriver", "Storage-Access-Device",
    								    	"WDM", "UPS"  };

    private static final String[] STATE_NAMES 	= { null, "Unknown", "Online", "Offline" };

	private static final String[] STATUS_NAMES 	= { null, "Unknown", "Unused", "Ok", "Warning", "Failed" };

    private static final String[] YES_NO_NAMES 	= { null, "Unknown", "No", "Yes" };

    private static final String[] CONTROL_NAMES = { null, "Unknown", "Invalid", "ResetConnUnitColdStart",
    														"ResetConnUnitWarmStart", "OfflineConnUnit", "OnlineConnUnit" };

    /**
     * Each array is parallel to its matching name array, one entry per name, and goes with it into
     * a FieldEnum.
     */
    private static final int [] stateValueIndex		=	{ 4, 4, 1, 2 };
    private static final int[] statusValueIndex		=	{ 4, 4, 4, 1, 2, 3 };
    private static final int[] controlValueIndex 	=	{ 4, 4, 3, 4, 4, 2, 1 };

    private static final String reportTag = "CUFC";

	static final String UP_TIME_LABEL = "Up Time";

	/**
	 * Static and loaded on first use by initialize(). An empty value means "not loaded yet",
	 * so every later instance shares the first value read.
	 */
	private static String ciscoProductMatch = "";


	// SNMP OID tree configuration...

	static final OidNode sysOidRoot = new ChildNodeMap(OidNode.rootNode, 94);
	static final OidNode sysOidBase = new ChildNodeMap(sysOidRoot, 1);
	static final OidNode systemOid = new ChildNodeMap(sysOidBase, 6);
	static final OidNode revisionsOid = new OidNode(sysOidBase, 7);
	static final OidNode sensorsOid = new OidNode(sysOidBase, 8);

	static final OidNode unitTableOid = new ChildNodeMap(systemOid, 1);

	/**
	 * Maps each column number under the unit table to a fields[] slot; processResponse zeroes the
	 * row part of a response OID before looking it up here.
	 */
	static final OidNode[] unitOidMap = {
    // Field offsets of 1000 and above are walked but not stored
    //    OID Node,		   Index,              Map Offset
    new ScaledIndex(unitTableOid,		1,                  0),
    new ScaledIndex(unitTableOid,		2,                  1),
    new ScaledIndex(unitTableOid,		3,                  11),
    new ScaledIndex(unitTableOid,		4,                  17),
    new ScaledIndex(unitTableOid,		5,                  12),
    new ScaledIndex(unitTableOid,		6,                  13),
    new ScaledIndex(unitTableOid,		7,                  4),
    new ScaledIndex(unitTableOid,		8,                  5),
    new ScaledIndex(unitTableOid,		9,                  10),
    new ScaledIndex(unitTableOid,		10,                 1000),
    new ScaledIndex(unitTableOid,		11,                 2),
    new ScaledIndex(unitTableOid,		12,					14),
    new ScaledIndex(unitTableOid,		13,					15),
    new ScaledIndex(unitTableOid,		14,                 1000),
    new ScaledIndex(unitTableOid,		15,                 1000),
    new ScaledIndex(unitTableOid,		16,                 3),
    new ScaledIndex(unitTableOid,		17,                 6),
    new ScaledIndex(unitTableOid,		18,                 7),
    new ScaledIndex(unitTableOid,		19,                 16),
    new ScaledIndex(unitTableOid,		20,                 8),
    new ScaledIndex(unitTableOid,		21,					9)
	};


	/**
	 * Marks which OID branch the walk is in; it stays null until setListener runs, so that call
	 * must precede fetchWith and processResponse.
	 */
	private GetNextRequest requestType;
	private byte vendorCode;
	/**
	 * Set once identifyVendor has searched, so the device list is scanned at most once after each
	 * initialize(), even when no match is found.
	 */
	private boolean identified;

	FcConnUnit() {
		super('\u0010');

		// No other holder of the lock can run between allocating the address and writing the new,
		// still blank record.
		synchronized (DataStoreRegistry.lock) {
			address = DataStoreRegistry.allocateAddress(type);
			initialize();
			DataStoreRegistry.writeRecord(this);
		}
	}
	/**
	 * initialize() runs first because it resets vendorCode to 'I'; only after the stored fields
	 * are read can the product-name check mark the unit 'C'. renderReport uses a null source to
	 * get a layout-only instance.
	 */
	FcConnUnit(RandomAccessFile recSrc) throws IOException {
		super('\u0010');

		initialize();
		DataField.readAll(fields, recSrc);

		// Pre-identify Cisco units from the product name...

		if (ciscoProductMatch.length() > 0
				&& fields[4].toString().indexOf(ciscoProductMatch) >= 0) {
			// This is a Cisco connection unit...
			vendorCode = 'C';
		}
	}

	@Override
	protected void initialize() {
		// Fixed layout of 18 slots; unitOidMap and reportOrder refer to these positions, so
		// reordering here changes both the SNMP mapping and the report.
		fields = new DataField[18];
		fields[0] = new WwnField("Unit ID.", 16);
		fields[1] = new WwnField("Global ID.", 16);
		fields[2] = new WwnField("Domain ID.", 3);
		fields[3] = new WwnField("Module ID.", 16);
		fields[4] = new TextField("Product", 80);
		fields[5] = new TextField("Serial Number", 80);
		fields[6] = new TextField("Name", 80);
		fields[7] = new TextField("Info", 80);
		fields[8] = new TextField("Contact", 80);
		fields[9] = new TextField("Location", 80);
		fields[10] = new LongField(UP_TIME_LABEL);
		fields[11] = new ByteField("Con. Type");
		fields[12] = new FieldEnum("State", STATE_NAMES, stateValueIndex);
		fields[13] = new FieldEnum("Status", STATUS_NAMES, statusValueIndex);
		fields[14] = new FieldEnum("Proxy Master", YES_NO_NAMES);
		fields[15] = new FieldEnum("Principal", YES_NO_NAMES);
		fields[16] = new FieldEnum("Control", CONTROL_NAMES, controlValueIndex);
		fields[17] = new ShortAttribute("Port Count");

		// Index 0 holds revisions, index 1 holds sensors
		subObjects = new HashMap[2];
		subObjects[0] = new HashMap<>();
		subObjects[1] = new HashMap<>();

		identified = false;
		vendorCode = 'I';

		// Loads the product-match text from configuration, with the default shown, only while the
		// shared static is still empty.
		if (ciscoProductMatch.length() < 1) {
			ciscoProductMatch = ConfigManager.getStringOrDefault("CiscoRecognise", "MDS 9020");
		}
	}

	private DataField[] getAttributesWithCounts() {
		// Add in counts of revisions and sensors to temporary expanded DataField array...

		DataField [] attributes = new DataField[20];
		// Copies references only, so the expanded array shares the 18 live field objects; slots 18
		// and 19 are new on each call and hold the map sizes at that moment.
		for (int i = 0; i < fields.length; i++) {
			attributes[i] = fields[i];
		}

		attributes[18] = new ShortAttribute("Sensor Count");
		attributes[19] = new ShortAttribute("Revisions Count");

		((ShortAttribute) attributes[18]).setValue((short) subObjects[1].size());
		((ShortAttribute) attributes[19]).setValue((short) subObjects[0].size());

		return attributes;
	}

	/**
	 * Finds the FibreDevice whose system data is this object. If its status flags masked with
	 * 0xff0 equal 304, the vendor becomes 'Q'; otherwise the current code stays. A match is logged
	 * with the resulting name, and a search with no match is logged as unidentified.
	 */
	private void identifyVendor() {
		if (identified) {
			return;		// Safe to repeat, but unnecessary...
		}
		identified = true;

		// Search for associated FibreDevice entry to find management flags...

	    for (FibreDevice device = (FibreDevice) FibreDevice.findStatic(); device != null; device = (FibreDevice) device.copyDevice()) {
		    if (device.getSystemData() == this) {
		    	if ((device.getStatusFlags() & 0xff0) == 304) {
		    		vendorCode = 'Q';
		    	}

		    	Logger.log(14101, "Type Set to " + describeField(-1));
		    	return;
		    }
		}
		Logger.log(14502, "Unable to identify Device");
	}

	@Override
	ReportTrigger collectRows(FibreDevice device) {

		// Stores the unit identifier from describeField(-3) in the device's field 2 before the
		// inherited row collection runs.
		device.setField(2, describeField(-3));
		return super.collectRows(device);

	}

	@Override
	String describeField(int j) {
		switch (j) {
			case -4:
				return "FibreC";		// Fibre Channel Connection Unit
			case -3:
				// For 'C' and 'Q' the identifier is the serial number. Any other code uses bytes
				// 5–7 of the unit ID, two hex digits each, six characters in all.
				if (vendorCode == 'C' || vendorCode == 'Q') {
					return fields[5].toString();
				}
				// The Inrange connection unit uses a segmented OS-WWN
				{
					byte [] bytes = ((WwnField) fields[0]).getBytes();
					StringBuilder builder = new StringBuilder();
					for (int i = 5; i < 8; i++) {
						builder.append(DfUtils.toHex(bytes[i], 2));
					}
					return builder.toString();
				}

			case -2:
				// 'C' units report the configured match text as the product instead of the stored
				// product field.
				if (vendorCode == 'C') {
					return ciscoProductMatch;
				}
				return fields[4].toString();

			case -1:
				// Identification runs first, so this case may scan the device list and change
				// vendorCode before the name is chosen; the default branch covers 'I' and any
				// other code.
				identifyVendor();
				switch (vendorCode) {
					case 'C':
						return "Cisco";

					case 'Q':
						return "Qlogic";

					default:
						return "Inrange";
				}

			case 10:
				return formatUpTime(fields[10].getMaxLength());
			case 17:
				// Port count is described from the value held in fields[17].
				return fields[17].toString();
			case 18:
				// Slots 18 and 19 are the live sizes of the sensor map and the revision map,
				// matching getAttributesWithCounts().
				return Integer.toString(subObjects[1].size());
			case 19:
				return Integer.toString(subObjects[0].size());
			default:
				return super.describeField(j);
		}
	}

	@Override
	byte getFieldType() {
		identifyVendor();
		return vendorCode;
	}

	@Override
    boolean fetchWith(Snmpmgr snmpmgr) throws PelmeLorException {
		// Each of the three walk states clears earlier objects from the manager and sends a single
		// get-next for label; the method returns true only when a request was sent.
		switch (requestType) {
			case getNextSystem:
			case getNextRevs:
			case getNextSensors:
				snmpmgr.getObjects().clear();
				snmpmgr.getObjects().add(new SNMPObject(label));
				snmpmgr.sendGetNextRequest();
				return true;

			default:
				return false;
		}
    }

	@Override
	boolean fetchFor(FibreDevice device, char context) {

     	// result stays false unless every write succeeds, and closeReport receives that flag on
     	// both paths. Writes go in this order: device SNMP header bytes, offset set to the device
     	// sort index, the encoded unit record, then revisions (map 0) followed by sensors (map 1).
     	// Any exception stops writing and is logged.
     	boolean result = false;
    	ReportFile report = new ReportFile(device, context);

    	try {
    		report.writeBytes(device.buildSnmpReportBytes(context));
    		report.setOffset(device.getSortIndex());
    		report.writeBytes(encodeReport((Device) device));

    		for (int doType = 0; doType < subObjects.length; doType++) {
    			Integer [] keys = getSubObjectKeys(doType, true);
    			for (int j = 0; j < keys.length; j++) {
    				report.writeBytes(((FibreSubObject) subObjects[doType].get(keys[j])).toBytes());
    			}
    		}

    		result = true;

    	} catch (Exception failure) {
    		Logger.log(14613, "FAILED TO WRITE REPORT [" + report + "]: " + failure);
		}

    	report.closeReport(result);
		return result;
	}

	private byte[] encodeReport(Device device) {
		byte [] bytes = DataField.buildRecord(reportTag, getAttributesWithCounts(), reportOrder);
		return bytes;
	}


    /**
     * Builds a layout-only instance from a null source. Case 0 describes the data-store layout and
     * case 1 the report layout. A construction failure leaves fcUnit null and returns a
     * placeholder paragraph, and any other value returns a "Bad Type" paragraph.
     */
    static String renderReport(int horizontal) {
    	FcConnUnit fcUnit = null;
    	try {
    		fcUnit = new FcConnUnit(null);
    	} catch (Exception ignore) {
    	}

		if (fcUnit == null) {
			return "<p>No FcConnUnit object!</p>\n";
		}
		switch (horizontal) {
		case 0:
			return DataField.describeDataStoreLayout(fcUnit.fields, fcUnit.getTypeCode(), "CNT / Inrange ConnUnit");

		case 1:
			return DataField.describeReportLayout(fcUnit.getAttributesWithCounts(), reportOrder, reportTag, "CNT / Inrange ConnUnit");

		default:
			return "<p>Bad Type: " + horizontal + "</p>\n";
		}
    }

	@Override
	void resetPolling() {
        Logger.log(14201, "  " + describe() + " FcConnUnit Sys");
		Integer[] keys;
		FibreSubObject sub;
		// Logs each revision and then each sensor, in the order getSubObjectKeys returns.
		for (int childType = 0; childType < 2; childType++) {
			keys = getSubObjectKeys(childType, true);
			for (int j = 0; j < keys.length; j++) {
				sub = getSubObject(childType, keys[j]);
				Logger.log(14202, "   " + sub.describe() + " " + sub);
			}
		}
	}

	String formatUpTime(long input) {

		// Input is in hundredths of a second

		StringBuffer buffer = new StringBuffer();
    	DecimalFormat deciformer1 = new DecimalFormat("00");
   		long mult, time = input;

		// 60,480,000 is the number of hundredths in a week (7 × 24 × 3600 × 100); dividing by 7,
		// 24, 60 and 60 gives the day, hour, minute and second units. For example, 9,000,000 gives
		// 0 weeks and 1 day with 360,000 left, which is 1 hour, and prints "1 days, 01:00:00.00".
		mult = 60480000;
		long weeks = time / mult;
		time %= mult;

		mult /= 7;
		long days = time / mult;
		time %= mult;

		mult /= 24;
		long hours = time / mult;
		time %= mult;

		mult /= 60;
		long minutes = time / mult;
		time %= mult;

		mult /= 60;
		long seconds = time / mult;
		time %= mult;

		long hundredths = time;

		// Weeks appear only when non-zero, while days always appear, even as "0 days"; the "00"
		// pattern pads the remaining parts to at least two digits.
		if (weeks > 0) {
			buffer.append(weeks);
			buffer.append(" weeks, ");
		}

		buffer.append(days);
		buffer.append(" days, ");

		buffer.append(deciformer1.format(hours));
		buffer.append(':');
		buffer.append(deciformer1.format(minutes));
		buffer.append(':');
		buffer.append(deciformer1.format(seconds));
		buffer.append('.');
		buffer.append(deciformer1.format(hundredths));

		return buffer.toString();
	}

	@Override
	void setListener(DevicePoller listener) {
        // Restarts the walk at the system OID; fields and sub-object maps are not cleared here.
        poller = listener;
        requestType = GetNextRequest.getNextSystem;
        label = systemOid.getPathString();
	}

	@Override
	PollResult processResponse(String respLabel, byte [] valueBytes) {

		// Becomes the start point of the next get-next, so the walk continues from the last
		// returned OID.
		label = respLabel;
		// Decodes the value bytes with the platform default charset.
		name = new String(valueBytes);
		fieldIndexes = SnmpOid.parseOid(label);

		int revNumber;
		FcConnRevision revObject;
		int sensNumber;
		FcConnSensor sensObject;

		switch (requestType) {

    	case getNextSystem:

        	// This section walks the system table branch "1"...

			if (systemOid.isAncestor(fieldIndexes)) {
				// Collect required index value for table lookup...

				for (int i = unitTableOid.getDepth() + 1; i < fieldIndexes.length; i ++) {
					// Components after the column position are zeroed, so every row of a column
					// reduces to the same OID and findValue returns that column's offset. A
					// negative offset means the OID is outside unitOidMap and ends the system
					// walk.
					fieldIndexes[i] = 0;
				}
				int offset = OidNode.findValue(fieldIndexes, unitOidMap);

				if (offset >= 0) {
					if (offset < 1000) {
						fields[offset].setValue(name);
					}
				} else {
					requestType = GetNextRequest.getNextRevs;
				}
			} else {
				requestType = GetNextRequest.getNextRevs;
			}
			// On leaving the system branch, label resets to the revisions root so the next
			// get-next starts there, and the product name read during the walk is checked against
			// the match text.
			if (requestType == GetNextRequest.getNextRevs) {
	        	// We are about to enter the revisions section. Generate first label...

				label = revisionsOid.getPathString();

				// Pre-identify Cisco units from the product name...

				if (ciscoProductMatch.length() > 0
						&& fields[4].toString().indexOf(ciscoProductMatch) >= 0) {
					// This is a Cisco connection unit...
					vendorCode = 'C';
				}
				if (vendorCode == 'C') {
				}
			}
        	break;

    	case getNextRevs:
    		if (revisionsOid.isAncestor(fieldIndexes)) {
    			// Isolate index field...

    			revNumber = fieldIndexes[fieldIndexes.length - 1];

				// The last OID component is the revision number. A revision object is created and
				// registered on the first value seen for that number, and every later value for
				// the same number goes to that object.
				revObject = (FcConnRevision) subObjects[0].get(revNumber);
				if (revObject == null) {
					revObject = new FcConnRevision(revNumber, this);
					subObjects[0].put(revObject.getSequence(), revObject);
				}

    			revObject.applyValue(fieldIndexes, name);

     		} else {
            	// We are about to enter the sensors section. Generate first label...

            	requestType = GetNextRequest.getNextSensors;
    			// A response outside the revisions branch is not stored; the walk restarts from
    			// the sensors root.
    			label = sensorsOid.getPathString();
    		}
    		break;

    	case getNextSensors:
    		if (sensorsOid.isAncestor(fieldIndexes)) {
    			// Isolate index field...

    			sensNumber = fieldIndexes[fieldIndexes.length - 1];

				// Sensors follow the same pattern in map 1; the first response outside the sensor
				// branch ends polling with allDone.
				sensObject = (FcConnSensor) subObjects[1].get(sensNumber);
				if (sensObject == null) {
					sensObject = new FcConnSensor(sensNumber, this);
					subObjects[1].put(sensObject.getSequence(), sensObject);
				}

    			sensObject.applyValue(fieldIndexes, name);

     		} else {
     			return PollResult.allDone;
     		}
    		break;

    	default:
    		// Any other requestType returns error without changing state.
    		return PollResult.error;
		}

		return PollResult.carryOn;

	}

}
