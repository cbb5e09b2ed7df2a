/*
 * Holds one management module record below a SymphonySys parent as twelve typed fields. A new
 * module gets a store address and is written, along with its parent's address and index, under the
 * registry lock; a stored one is read back and gets its parent later through resolveParent.
 * store() maps an incoming OID index to a field through the ROW_FIELDS table. buildReport emits
 * the REPORT_FIELDS slots as XML, and describeType renders the record layout as HTML from a
 * temporary instance.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/********************************/
/*                              */
/*    Management Module Class   */
/*                              */
/********************************/
final class ManagementModule extends ReportNode {
	private static final int TIMEOUT_MS = 90000;
	/** Fields. */
	static final int MODULE_PARENT = 0;
	static final int MODULE_INDEX = 1;
	static final int MODULE_SLOT = 2;
	static final int MODULE_PRODUCT = 3;
	static final int MODULE_PART = 4;
	static final int MODULE_MANUFACTURER = 5;
	static final int MODULE_BOARD_PRODUCT = 6;
	static final int MODULE_BOARD_SERIAL = 7;
	static final int MODULE_STATUS = 8;
	static final int MODULE_POWER = 9;
	static final int MODULE_RUN = 10;
	static final int MODULE_EXTRA = 11;
	static final int MODULE_EXTRA2 = 12;

	/** Name lookup table for Run State values. */
	static final String[] STATE_NAMES = { null, "Active", "Standby", "Unknown" };

	/**
	 * The slots buildReport and describeXmlLayout emit, in this order; slots 0, 4 and 8 are left
	 * out.
	 */
	static final int[] REPORT_FIELDS = {
		MODULE_INDEX,
		MODULE_SLOT,
		MODULE_PRODUCT,
		MODULE_MANUFACTURER,
		MODULE_BOARD_PRODUCT,
		MODULE_BOARD_SERIAL,
		MODULE_POWER,
		MODULE_RUN,
		MODULE_EXTRA
	};
	/** OID tree nodes. */
	static final OidNode ROOT_FIELD = new OidNode(SymphonySys.bladeTypeOid, 1);
	/**
	 * Each node is built from a parent node and a sub-id; the ROW_FIELDS entries hang off the two
	 * ChildNodeMap nodes.
	 */
	static final OidNode PARENT_FIELD = new OidNode(ROOT_FIELD, 1);
	static final OidNode SLOT_FIELD = new OidNode(PARENT_FIELD, 3);
	static final OidNode MGMT_TYPE_FIELD = new OidNode(SymphonySys.mgmtTypeOid, 1);
	static final OidNode MGMT_TYPE_CHILD = new ChildNodeMap(MGMT_TYPE_FIELD, 1);
	static final OidNode SWITCH_TYPE_FIELD = new OidNode(SymphonySys.switchTypeOid, 1);
	static final OidNode SWITCH_TYPE_CHILD = new ChildNodeMap(SWITCH_TYPE_FIELD, 1);
	/** Field definitions for GET operations.*/
	static final OidNode[] ROW_FIELDS = {
		new ScaledIndex(MGMT_TYPE_CHILD, 2, MODULE_SLOT), // Slot Nr
		new ScaledIndex(MGMT_TYPE_CHILD, 3, MODULE_PRODUCT), // Product Name
		new ScaledIndex(MGMT_TYPE_CHILD, 4, MODULE_PART), // Product Part Model
		new ScaledIndex(MGMT_TYPE_CHILD, 6, MODULE_MANUFACTURER), // Manufacturer
		new ScaledIndex(MGMT_TYPE_CHILD, 7, MODULE_BOARD_PRODUCT), // Board Product Name
		new ScaledIndex(MGMT_TYPE_CHILD, 8, MODULE_BOARD_SERIAL), // Board Serial
		new ScaledIndex(MGMT_TYPE_CHILD, 9, MODULE_STATUS), // Board Serial
		new ScaledIndex(SWITCH_TYPE_CHILD, 3, MODULE_POWER), // Status
		new ScaledIndex(SWITCH_TYPE_CHILD, 4, MODULE_RUN), // Power Status
		new ScaledIndex(SWITCH_TYPE_CHILD, 5, MODULE_EXTRA), // Run Status
	};
	
	private static final String TYPE_NAME = "ManagementModule";
	/**
	 * Construct a default Management Module, for the supplied resource.
	 * 
	 * @param recordIndex
	 * @param parent
	 */
	ManagementModule(int recordIndex, SymphonySys parent) {
		// Both constructors pass the same type code.
		super('9');
		this.parent = parent;
		// Address allocation, field setup and the first write share one lock, so the record is
		// written with the parent's address and index already set.
		synchronized (DataStoreRegistry.lock) {
			address = DataStoreRegistry.describeType(type);
			createFields();
			((LongField) fields[0]).setValue(parent.getAddress());
			((FieldInt) fields[1]).setValue(recordIndex);
			DataStoreRegistry.writeRecord(this);
		}
		// Must follow createFields, because it reads field 1 and calls toString, which uses fields
		// 1 and 2.
		initFieldTypes();
	}

	/***************************************/
	/*                                     */
	/*   Read Module from Persistent file  */
	/*                                     */
	/***************************************/
	ManagementModule(RandomAccessFile store) throws IOException {
		super('9');
		// Left null until resolveParent runs.
		parent = null;
		createFields();
		// Reads in the order createFields builds the fields.
		DataField.readAll(fields, store);
		initFieldTypes();
	}
	/****************************************/
	/*                                      */
	/*   Assign Fields for Associated Root  */
	/*                                      */
	/****************************************/
	private void initFieldTypes() {
		sequence = getFieldValue(1);
		label = toString();
		// The slot number that resolveParent passes to the parent's addSubObject.
		parentSlot = 1;
	}

	/***************************************/
	/*                                     */
	/*   Prepare Field Templates           */
	/*                                     */
	/***************************************/
	private void createFields() {
		// Twelve slots, 0 to 11; fields 9 to 11 are enumerations built from label tables, and
		// field 11 uses STATE_NAMES, whose entry 0 is null.
		fields = new DataField[12];
		fields[0] = new LongField("Parent DataStore Address");
		fields[1] = new IntField("Index");
		fields[2] = new IntField("Slot Nr");
		fields[3] = new TextField("Product Name", 40);
		fields[4] = new TextField("Product Part Model", 40);
		fields[5] = new TextField("Manufacturer", 40);
		fields[6] = new TextField("Board Product Name", 40);
		fields[7] = new TextField("Board Serial", 40);
		fields[8] = new TextField("Board Serial", 40);
		fields[9] = new FieldEnum("Status", SymphonySys.statusLabels, SymphonySys.redundancyIndices);
		fields[10] = new FieldEnum("Power Status", SymphonySys.powerStateLabels);
		fields[11] = new FieldEnum("Run Status", STATE_NAMES);
	}
	/******************************/
	/*                            */
	/*    Resolve Parent Object   */
	/*                            */
	/******************************/
	@Override
	void resolveParent() {
		// The parent is looked up with the value in field 0, which the first constructor set to
		// the parent's address.
		parent = (SymphonySys) DataStoreRegistry.getRecordAt(fields[0].getMaxLength());
		parent.addSubObject(parentSlot, this);
	}
	/**
	 * Rebuild this object's contribution towards the overall XML Product report.
	 *
	 */
	@Override
	String buildReport () {
		StringBuffer buffer = new StringBuffer(1000);
		buffer.append("<ManagementModule>\r\n");
		for (int i = 0; i < REPORT_FIELDS.length; ++i) {
			buffer.append(DfUtils.fieldToXml(fields[REPORT_FIELDS[i]]));
		}
		buffer.append("</ManagementModule>\r\n");
		return buffer.toString();
	}
	/**
	 * Raw contents response.
	 */
	@Override
	byte[] toBytes() {
		// This record has no raw byte form; callers get null.
		return null;
	}
	/**
	 * Describe the layout of this record type as HTML.
	 */
	static String describeType(int typeID) {
		ManagementModule temp = null;
		try {
			// A temporary instance is built only to read its field layout; if its constructor
			// throws, temp stays null and the fallback paragraph is returned.
			temp = new ManagementModule(null);
		} catch (Exception ex) {
		}
		if (temp == null) return "<p>No SymphonyMgmt object!</p>\n";
		//CHECKSTYLE.OFF: MagicNumber
		switch (typeID) {
		// typeID 0 gives the store layout, 1 gives the XML layout, and any other value gives a
		// "Bad Type" paragraph.
		case 0: return DataField.describeDataStoreLayout (temp.fields, temp.getTypeCode(), "Symphony MgmtMod");
		case 1: return DataField.describeXmlLayout       (temp.fields, REPORT_FIELDS, "ManagementModule", "MgmtList");
		default: return "<p>Bad Type: "+typeID+"</p>\n";
		}
		//CHECKSTYLE.ON: MagicNumber
	}
	/***************************/
	/*                         */
	/*    ReportNode Methods   */
	/*                         */
	/***************************/
	boolean store(int[] index, String value) {
		//CHECKSTYLE.OFF: MagicNumber
		index[index.length-1] = 0;
		// The caller's array is changed in place: its last element is set to zero before the table
		// lookup.
		int field = OidNode.findValue(index, ROW_FIELDS);
		//CHECKSTYLE.ON: MagicNumber
		if (field >= 0) {
			// Any matched field marks the record dirty; true comes back only for MODULE_EXTRA
			// (11), the target of the last ROW_FIELDS entry.
			dirty = true;
			fields[field].setValue(value);
			return field == MODULE_EXTRA;
		} else if (ConfigManager.isFlagSet(64)) {
			// An unmatched index is logged only when configuration flag 64 is set; either way the
			// call returns false.
			Logger.log(90612, "SymphonyMgmt.store() ILLEGAL INDEX: "+field);
		}
		return false;
	}

	@Override
	public String toString() {
		// Joins the string forms of fields 1 and 2, the index and the slot number.
		return "SymphonyMgmtMod ["+fields[1]+"]-"+fields[2];
	}
}
