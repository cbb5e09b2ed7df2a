package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * DataStore Record for a Benning Inverter
 */
final class BenningInverter extends ReportNode {

	// ERROR CODE
	private static final int ERROR_BASE = 90000;

	// Structure Constants
	static final int PARENT_ADDRESS = 0;
	static final int INDEX = 1;
	static final int FIRMWARE = 2;
	static final int STATUS = 3;
	static final int FAULT = 4;
	static final int OUTPUT_VOLTAGE = 5;
	static final int OUTPUT_CURRENT = 6;
	static final int INVERTER_ADDRESS = 7;
	/**
	 * SPARE_FIELD lies past the eight slots initFields creates, so it names no stored field.
	 */
	static final int SPARE_FIELD = 8;

	// FieldEnum values
	private static final String[] stateNames = { null, "Off", "On" };

	// BitSetField values
	private static final LabeledValue[] faultTable = { new LabeledValue(0x0, "No Faults", 1), new LabeledValue(0x1, "Inverter Failure", 3),
		new LabeledValue(0x20, "OverTemperature Fan", 3), new LabeledValue(0x80, "Output Out of Tolerance", 3),
		new LabeledValue(0x400, "Output Fuse", 3), new LabeledValue(0x800, "Overload", 3) };

	// Fields allowed in XML
	private static final int[] fieldIndexes = { INDEX, FIRMWARE, STATUS, FAULT,
		OUTPUT_VOLTAGE, OUTPUT_CURRENT, INVERTER_ADDRESS };
	private static final String inverterLabel = "Inverter";
	static final FieldPath inverterRoot = (FieldPath) BenningSys.inverterNode;
	static final FieldPath inverterEntry = new FieldPath(inverterRoot, 1);
	static final FieldPath inverterStatus = new FieldPath(inverterRoot, 2);
	static final FieldPath inverterFields = new ChildNodeMap(inverterStatus, 1);
	/**
	 * Each path maps a profile index to the field with the same number. store() returns true once
	 * the last one, INVERTER_ADDRESS, is stored.
	 */
	static final FieldPath fieldPaths[] = { new IndexedField(inverterFields, FIRMWARE, FIRMWARE), new IndexedField(inverterFields, STATUS, STATUS),
		new IndexedField(inverterFields, FAULT, FAULT), new IndexedField(inverterFields, OUTPUT_VOLTAGE, OUTPUT_VOLTAGE),
		new IndexedField(inverterFields, OUTPUT_CURRENT, OUTPUT_CURRENT), new IndexedField(inverterFields, INVERTER_ADDRESS, INVERTER_ADDRESS) };

	/**
	 * Constructor to build new record from scratch
	 */
	BenningInverter(int index, BenningSys parent) {
		super('\u00bd');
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
		// finishInit reads INDEX, so in both constructors it runs only after the fields are
		// filled.
		finishInit();
	}

	/**
	 * Constructor to load existing record. File pointer is set to beginning of an existing record.
	 */
	BenningInverter(RandomAccessFile in) throws IOException {
		super('\u00bd');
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
		// Slot 1 is where resolveParent registers this record among the parent's sub-objects.
		parentSlot = 1;
	}

	// Create and initialize the various fields in this record
	private void initFields() {

		fields = new DataField[8];
		fields[PARENT_ADDRESS] = new LongField("Parent DataStore Address");
		fields[INDEX] = new IntField("Index");
		fields[FIRMWARE] = new TextField("Firmware Version", 16);
		fields[STATUS] = new FieldEnum("Status", stateNames);
		fields[FAULT] = new BitSetField("Fault", faultTable);
		fields[OUTPUT_VOLTAGE] = new IntField("Output Voltage", 1, -32768);
		fields[OUTPUT_CURRENT] = new IntField("Output Current", 1, -32768);
		fields[INVERTER_ADDRESS] = new IntField("Inverter Address");
	}

	// Resolve link to parent record
	@Override
	void resolveParent() {
		// The parent record must already be in the registry; the cast result is used without a
		// null check.
		parent = (BenningSys) DataStoreRegistry.getRecordAt(fields[PARENT_ADDRESS].getMaxLength());
		parent.addSubObject(parentSlot, this);
	}


	/**
	 * Build the XML form of this inverter.
	 */
	@Override
	String buildReport() {
		StringBuffer buffer = new StringBuffer(1000);
		buffer.append("<Inverter>\r\n");
		// PARENT_ADDRESS is not in fieldIndexes, so the store address never appears in the XML.
		for (int i = 0; i < fieldIndexes.length; i++) {
			buffer.append(DfUtils.fieldToXml(fields[fieldIndexes[i]]));
		}
		buffer.append("</Inverter>\r\n");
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
		BenningInverter inv = null;
		// If building the layout record throws, the page reports that no object could be made.
		try {
			inv = new BenningInverter(null);
		} catch (Exception E) {;
		}
		if (inv == null)
			return "<p>No BenningInverter object!</p>\n";
		;
		switch (mode) {
		default:
			return "<p>Bad Type: " + mode + "</p>\n";
		case 0: // Data Store Layout
			return DataField.describeDataStoreLayout(inv.fields, inv.getTypeCode(), "Benning Inverter");
		case 1: // XML Layout
			return DataField.describeXmlLayout(inv.fields, fieldIndexes, inverterLabel, BenningSys.sectionNames[1]);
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
		key = FieldPath.findValue(table, fieldPaths);
		if (key >= 0) {
			dirty = true;
			fields[key].setValue(value);
			return (key == INVERTER_ADDRESS);
		} else {
			// Unknown paths are logged only when config flag 64 is set.
			if (ConfigManager.isFlagSet(64))
				Logger.log(ERROR_BASE + 600, "BenningInverter.store() ILLEGAL INDEX: " + key);
			return false;
		}
	}

	@Override
	public String toString() {
		return "Inverter [" + fields[INDEX] + "]";
	}
}
