package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Status information for one HDDS (ES1) server.
 * 
 */
final class HddsEs1Status extends ReportNode {
	private static final int MAX_TIMEOUT  = 90000;
	
	/**
	 * Parent index(0).
	 */
	static final int PARENT_INDEX         = 0;
	/**
	 * Index of this status within parent (1).
	 */
	static final int INDEX_INDEX          = 1;
	/**
	 * Server ID field index(2).
	 */
	static final int SERVER_ID_INDEX      = 2;
	/**
	 * IP Address field index(3).
	 */
	static final int IP_ADDRESS_INDEX     = 3;
	/**
	 * Run status field index(4).
	 */
	static final int RUN_STATUS_INDEX     = 4;
	/**
	 * Version field index(5).
	 */
	static final int VERSION_INDEX        = 5;
	/**
	 * MIB version field index(6).
	 */
	static final int MIB_VERSION_INDEX    = 6;
	/**
	 * Boot time field index(7).
	 */
	static final int BOOT_TIME_INDEX      = 7;
	/**
	 * Current time field index(8)
	 */
	static final int CURRENT_TIME_INDEX   = 8;
	/**
	 * Serial number field index(9).
	 */
	static final int SERIAL_INDEX         = 9;
	/**
	 * Node serial number field index(10).
	 */
	static final int NODE_SERIAL_INDEX    = 10;
	/**
	 * Total number of fields in a Server status(11).
	 */
	static final int FIELD_COUNT          = 11;
	/**
	 * Strings to represent run status values.
	 */
	static final String [] RUN_STATUS_NAMES = { null, "Running", "Stop" }; 
	/**
	 * Values corresponding to run status names.
	 */
	static final int [] RUN_STATUS_VALUES   = { 0x00, 0x01, 0x03 };
	
	/**
	 * Fields to be displayed by most output actions.
	 */
	private static final int [] DISPLAYED_FIELDS = { INDEX_INDEX,
			SERVER_ID_INDEX, IP_ADDRESS_INDEX, RUN_STATUS_INDEX,
			VERSION_INDEX, MIB_VERSION_INDEX, BOOT_TIME_INDEX,
			CURRENT_TIME_INDEX, SERIAL_INDEX, NODE_SERIAL_INDEX };
	
	/**
	 * <i>Status</i> 
	 */
	private static final String STATUS_TAG = "Status";
	
	// ------------------------------------------------------
	// Object IDs
	// ------------------------------------------------------

	/**
	 * Base spec built on the status request.
	 */
	static final OidNode PARENT_ADDRESS_SPEC = new OidNode(HddsEs1LogFetch.statusRequest, 1);
	/**
	 * Child node map of the status request spec.
	 */
	static final OidNode ES1_PARENT_SPEC     = new ChildNodeMap(PARENT_ADDRESS_SPEC, 1);
	/**
	 * Base spec built on the licence request.
	 */
	static final OidNode INDEX_SPEC          = new OidNode(HddsEs1LogFetch.licenceRequest, 1);
	/**
	 * Child node map of the licence request spec.
	 */
	static final OidNode ES1_INDEX_SPEC      = new ChildNodeMap(INDEX_SPEC, 1);
	/**
	 * Field descriptors for HDDS. 
	 */
	static final OidNode [] HDDS_FIELD_SPECS  = {
		new ScaledIndex(ES1_PARENT_SPEC,  1, 1),
		new ScaledIndex(ES1_PARENT_SPEC,  2, 2),
		new ScaledIndex(ES1_PARENT_SPEC,  3, 3),
		new ScaledIndex(ES1_PARENT_SPEC,  4, 4),
		new ScaledIndex(ES1_PARENT_SPEC,  5, 5),
		new ScaledIndex(ES1_PARENT_SPEC,  6, 6),
		new ScaledIndex(ES1_PARENT_SPEC,  7, 7),
		new ScaledIndex(ES1_PARENT_SPEC,  8, 8),
		new ScaledIndex(ES1_PARENT_SPEC,  9, 9),
		new ScaledIndex(ES1_PARENT_SPEC, 10, 10)
	};
	
	/**
	 * Field descriptors for other types. 
	 */
	static final OidNode [] OTHER_FIELD_SPECS  = {
		new ScaledIndex(ES1_INDEX_SPEC,  1, 1),
		new ScaledIndex(ES1_INDEX_SPEC,  2, 2),
		new ScaledIndex(ES1_INDEX_SPEC,  3, 3),
		new ScaledIndex(ES1_INDEX_SPEC,  4, 4),
		new ScaledIndex(ES1_INDEX_SPEC,  5, 5),
		new ScaledIndex(ES1_INDEX_SPEC,  6, 6),
		new ScaledIndex(ES1_INDEX_SPEC,  7, 7),
		new ScaledIndex(ES1_INDEX_SPEC,  8, 8),
		new ScaledIndex(ES1_INDEX_SPEC,  9, 9),
		new ScaledIndex(ES1_INDEX_SPEC, 10, 10)
	};
	
	// ------------------------------------------------------
	// Implementation
	// ------------------------------------------------------
	
	/**
	 * Creating New Status Object. 
	 * @param index Parent's index.
	 * @param p     Parent.
	 */
	HddsEs1Status (int index, HddsEs1LogFetch p) {
		// Both constructors pass the same character to ReportNode, so a record built here and one
		// read back from the data store carry the same value.
		super('\u00b1');
		parent = p;
		// The handle lookup, field creation, field setting and write are done as one step under
		// the data-store lock, so the record is written with its parent address and index already
		// filled in.
		synchronized (DataStore.lock) {
			address       = DataStore.describeType(type);
			createFields();
			((LongField) fields[PARENT_INDEX]).setValue(p.getAddress());
			((FieldInt)  fields[INDEX_INDEX]).setValue(index);
			DataStore.writeRecord(this);
		}
		// init() must follow field creation: it reads the index field for pollKey, and toString()
		// reads the same field for the description.
		init();
	}
	
	/**
	 * Create From data-Store.
	 * @param   f A data-store handle.
	 * @throws  IOException
	 */
	HddsEs1Status (RandomAccessFile f) throws IOException {
		super('\u00b1');
		// parent stays null until resolveParent() runs, and storeValue() dereferences parent, so
		// it must not be called before then.
		parent = null;
		// The field array has to exist before readAll(), which fills it in the order set up by
		// createFields().
		createFields();
		DataField.readAll(fields, f);
		init();
	}

	/**
	 * Common initialization for both constructors.
	 */
	private void init() {
		sequence    = getFieldValue(INDEX_INDEX);
		label = this.toString();
		parentSlot  = 0;
	}
	
	/**
	 * Creating Fields for data-store access.
	 */
	private void createFields() {
		// Slot order must match the *_INDEX constants, since every access goes through them and
		// FIELD_COUNT sizes the array.
		fields = new DataField [FIELD_COUNT];
		fields[PARENT_INDEX]     = new LongField("Parent DataStore Address");
		fields[INDEX_INDEX]      = new FieldInt("Index");
		fields[SERVER_ID_INDEX]  = new TextField("Server ID", 40);
		fields[IP_ADDRESS_INDEX] = new TextField("IP Address", 30);
		// Names and values pair by position: 0x01 is "Running", 0x03 is "Stop", and 0x00 has a
		// null name.
		fields[RUN_STATUS_INDEX] = new FieldEnum("Run Status",
				RUN_STATUS_NAMES, RUN_STATUS_VALUES);
		fields[VERSION_INDEX]    = new TextField("Version", 30);
		fields[MIB_VERSION_INDEX] = new TextField("MIB Version", 30);
		fields[BOOT_TIME_INDEX]  = new TextField("Boot Time", 30);
		fields[CURRENT_TIME_INDEX] = new TextField("Current Time", 30);
		fields[SERIAL_INDEX]     = new TextField("Serial", 30);
		fields[NODE_SERIAL_INDEX] = new TextField("Node Serial", 30);
	}
	
	@Override
	void resolveParent() {
		parent = (HddsEs1LogFetch) DataStore.getRecordAt(
				fields[PARENT_INDEX].getMaxLength());
		parent.addSubObject(parentSlot, this);
	}
	
	@Override
	String buildReport() {
		// Only DISPLAYED_FIELDS are emitted, so the parent address in field 0 never appears in the
		// XML.
		StringBuffer buffer = new StringBuffer(1000);
		
		buffer.append("<" + STATUS_TAG + ">\r\n");
		for (int i = 0; i < DISPLAYED_FIELDS.length; i++) {
			buffer.append(DfUtils.fieldToXml(fields[DISPLAYED_FIELDS[i]]));
		}
		buffer.append("</" + STATUS_TAG + ">\r\n");
		return buffer.toString();
	}

	@Override
	byte[] toBytes() {
		return null;
	}
	
	/**
	 * Generate report for type selected.
	 * @param type Type of report (0: data-store layout, 1: XML layout).
	 * @return The report.
	 */
	static String report(int type) {
		HddsEs1Status status = null;
		
		try {
			// This instance only supplies field descriptions for the layout text; any exception
			// while building it leaves status null and yields the message below.
			status = new HddsEs1Status((RandomAccessFile) null);
		} catch (Exception ex) {
			// Do nothing.
		}
		if (status == null) {
			return "<p>No HddsEs1Status object!</p>\n";
		}
		switch (type) {
		case 0:return DataField.describeDataStoreLayout(
				status.fields, status.getTypeCode(), "HDDS (ES1) Server");

		case 1:      return DataField.describeXmlLayout(
				status.fields, DISPLAYED_FIELDS, STATUS_TAG, HddsEs1LogFetch.listTagNames[0]);

		default:
			return "<p>Bad Type: " + type + "</p>\n";
		}
	}
	
	/**
	 * Stores a received value in this status object.
	 * @param   index Index of field.
	 * @param   value String value.
	 * @return  true if the node serial (last) field has been stored.
	 */
	boolean storeValue(int[] index, String value) {
		// Clears the last element of the caller's array before matching, so the caller's array is
		// changed.
		index[index.length - 1] = 0;
		// HDDS devices are matched against the status-request specs, every other device type
		// against the licence-request specs.
		int j = OidNode.findValue(index,
				((HddsEs1LogFetch) parent).deviceType == HddsProduct.HDDS ? HDDS_FIELD_SPECS : OTHER_FIELD_SPECS);
		if (j >= 0) {
			dirty = true;
			fields[j].setValue(value);
			// True only for the node serial field, the last entry in the field table.
			return j == NODE_SERIAL_INDEX;
		} 
		// Flag 64 is the bit the debug page offers as the SNMP category.
		if (ConfigManager.isFlagSet(64)) {
			Logger.log(90612, "HddsEs1Status.store() ILLEGAL INDEX: " + j);
		}
		return false;
	}

	@Override
	public String toString() {
		return STATUS_TAG + " [" + fields[INDEX_INDEX] + ']';
	}
}
