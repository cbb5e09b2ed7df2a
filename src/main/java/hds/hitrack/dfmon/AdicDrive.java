package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * DataStore Record for a drive on an ADIC System.
 */
final class AdicDrive extends FibreSubObject {

	// ERROR CODE
	private static final int ERROR_BASE = 90000;

	// Structure Constants
	static final int PARENT_ADDRESS = 0;
	static final int INDEX = 1;
	static final int SERIAL_NUMBER = 2;
	static final int MODEL = 3;
	static final int VENDOR = 4;
	static final int TYPE = 5;
	static final int LOCATION = 6;
	static final int FIRMWARE = 7;
	static final int PARTITION = 8;
	static final int STATUS = 9;
	static final int RAS_STATUS = 10;
	static final int CLEANING_STATUS = 11;
	static final int INTERFACE_TYPE = 12;
	static final int SCSI_LUN = 13;
	static final int SCSI_ID = 14;
	static final int DRIVE_LOADS = 15;
	/**
	 * SPARE_FIELD lies past the 16 slots initFields creates, so it names no stored field.
	 */
	static final int SPARE_FIELD = 16;

	// FieldEnum values
	static final String[] requirementNames = { null, "Required", "Not Required", "Immediate" };
	static final String[] interfaceNames = { null, "SCSI", "Fibre Channel", "SAS", "iSCSI" };
	/**
	 * One code per requirementNames entry, passed to FieldEnum in the same position as the status
	 * severity tables. Required and Immediate both take 2.
	 */
	private static final int[] requirementCodes = { 0, 2, 1, 2 };

	// Fields allowed in XML
	private static final int[] fieldIndexes = { INDEX, SERIAL_NUMBER, MODEL,
		VENDOR, TYPE, LOCATION, FIRMWARE, PARTITION, STATUS, RAS_STATUS,
		CLEANING_STATUS, INTERFACE_TYPE, SCSI_LUN, SCSI_ID, DRIVE_LOADS };
	private static final String driveLabel = "Drive";
	static final FieldPath driveRoot = new FieldPath(AdicSys.systemOid, 3);
	static final FieldPath driveNode = new ChildNodeMap(driveRoot, 1);
	/**
	 * Profile indexes 2 to 8 match the field numbers. Index 9 has no path, and 10 to 16 map one
	 * lower, so index 10 stores STATUS (9).
	 */
	static final FieldPath drivePaths[] = {
		new IndexedField(driveNode, 2, SERIAL_NUMBER),
		new IndexedField(driveNode, 3, MODEL),
		new IndexedField(driveNode, 4, VENDOR),
		new IndexedField(driveNode, 5, TYPE),
		new IndexedField(driveNode, 6, LOCATION),
		new IndexedField(driveNode, 7, FIRMWARE),
		new IndexedField(driveNode, 8, PARTITION),
		new IndexedField(driveNode, 10, STATUS),
		new IndexedField(driveNode, 11, RAS_STATUS),
		new IndexedField(driveNode, 12, CLEANING_STATUS),
		new IndexedField(driveNode, 13, INTERFACE_TYPE),
		new IndexedField(driveNode, 14, SCSI_LUN),
		new IndexedField(driveNode, 15, SCSI_ID),
		new IndexedField(driveNode, 16, DRIVE_LOADS) };

	/**
	 * Constructor to build new record from scratch
	 */
	AdicDrive(int index, AdicSys parent) {
		super('\u0081');
		this.parent = parent;
		// Layout lookup, field setup and the first write of the empty record all happen while the
		// registry lock is held.
		synchronized (DataStoreRegistry.lock) {
			address = DataStoreRegistry.describeType(type);
			// Set Field Values
			initFields();
			((LongField) fields[PARENT_ADDRESS]).setValue(parent.getAddress());
			((FieldInt) fields[INDEX]).setValue(index);
			// Write empty record
			DataStoreRegistry.writeRecord(this);
		}
		// finishInit reads INDEX and LOCATION, so in both constructors it runs only after the
		// fields are filled.
		finishInit();
	}

	/**
	 * Constructor to load existing record. File pointer is set to beginning of an existing record.
	 */
	AdicDrive(RandomAccessFile in) throws IOException {
		super('\u0081');
		// Create appropriate fields
		parent = null; // Must be resolved later
		initFields();
		// Fields are read in array order, so the order in initFields must match the stored record
		// layout.
		DataField.readAll(fields, in);
		finishInit();
	}

	// Common constructor logic
	private void finishInit() {
		sequence = getFieldValue(INDEX);
		label = toString();
		// Slot 0 is where resolveParent registers this record among the parent's sub-objects.
		parentSlot = 0;
	}

	// Create and initialize the various fields in this record
	private void initFields() {
		fields = new DataField[16];
		fields[PARENT_ADDRESS] = new LongField("Parent DataStore Address");
		fields[INDEX] = new IntField("Index");
		fields[SERIAL_NUMBER] = new TextField("SerialNr", 20);
		fields[MODEL] = new TextField("Model", 20);
		fields[VENDOR] = new TextField("Vendor", 20);
		fields[TYPE] = new TextField("Type", 20);
		fields[LOCATION] = new TextField("Location", 20);
		fields[FIRMWARE] = new TextField("Firmware", 20);
		fields[PARTITION] = new TextField("Partition", 20);
		fields[STATUS] = new FieldEnum("Status", AdicSys.onlineStateNames, AdicSys.driveStateSeverity);
		fields[RAS_STATUS] = new FieldEnum("RAS Status", AdicSys.statusNames, AdicSys.STATUS_SEVERITY);
		fields[CLEANING_STATUS] = new FieldEnum("Cleaning Status", requirementNames, requirementCodes);
		fields[INTERFACE_TYPE] = new FieldEnum("Interface Type", interfaceNames);
		fields[SCSI_LUN] = new IntField("SCSI LUN");
		fields[SCSI_ID] = new IntField("SCSI Id");
		fields[DRIVE_LOADS] = new IntField("Drive Loads");

	}

	// Resolve link to parent record
	@Override
	void resolveParent() {
		// The parent record must already be in the registry; the cast result is used without a
		// null check.
		parent = (AdicSys) DataStoreRegistry.getRecordAt(fields[PARENT_ADDRESS].getMaxLength());
		parent.addSubObject(parentSlot, this);
	}


	/**
	 * Build the XML form of this drive.
	 */
	String toXml() {
		StringBuffer buffer = new StringBuffer(1000);
		buffer.append("<Drive>\r\n");
		// PARENT_ADDRESS is not in fieldIndexes, so the store address never appears in the XML.
		for (int i = 0; i < fieldIndexes.length; i++) {
			buffer.append(DfUtils.fieldToXml(fields[fieldIndexes[i]]));
		}
		buffer.append("</Drive>\r\n");
		return buffer.toString();
	}

	// Render this record to a byte array. Always null for this File
	@Override
	byte[] toBytes() {
		return null;
	}

	// Build informational web page
	static String buildReport(int mode) {
		// Dummy record for describing the layout
		AdicDrive drive = null;
		// If building the layout record throws, the page reports that no object could be made.
		try {
			drive = new AdicDrive(null);
		} catch (Exception E) {;
		}
		if (drive == null)
			return "<p>No AdicDrive object!</p>\n";
		;
		switch (mode) {
		default:
			return "<p>Bad Type: " + mode + "</p>\n";
		case 0: // Data Store Layout
			return DataField.describeDataStoreLayout(drive.fields, drive.getTypeCode(), "Adic Drive");
		case 1: // XML Layout
			return DataField.describeXmlLayout(drive.fields, fieldIndexes, driveLabel, "DriveList");
		}
	}

	/**
	 * Store a profile value.
	 * 
	 * @param table - indexes of the value.
	 * @param value - value to save
	 * @return true - if the last field was stored.
	 */
	boolean store(int table[], String value) {
		int key;
		// The last entry of the caller's table is cleared before lookup, so the array is changed
		// and must not be empty.
		table[table.length - 1] = 0;
		key = FieldPath.findValue(table, drivePaths);
		if (key >= 0) {
			dirty = true;
			fields[key].setValue(value);
			// DRIVE_LOADS is the last path, so true means the drive's final profile value has
			// arrived.
			return (key == DRIVE_LOADS);
		} else {
			// Unknown paths are logged only when config flag 64 is set.
			if (ConfigManager.isFlagSet(64))
				Logger.log(ERROR_BASE + 612, "AdicDrive.store() ILLEGAL INDEX: " + key);
			return false;
		}
	}

	@Override
	public String toString() {
		return "Adic Drive [" + fields[INDEX] + "] " + fields[LOCATION];
	}
}
