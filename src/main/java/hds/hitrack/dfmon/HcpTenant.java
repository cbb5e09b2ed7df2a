package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * DataStore Record for an HCP Tenant
 */
final class HcpTenant extends FibreSubObject {

	// ERROR CODE
	private static final int ERROR_BASE = 90000;

	// Structure Constants
	static final int PARENT_ADDRESS = 0;
	static final int INDEX = 1;
	static final int NAME = 2;
	static final int ALLOW_SEARCH = 3;
	static final int ALLOW_VERSIONING = 4;
	static final int ALLOW_RETENTION_MODE = 5;
	static final int ALLOW_REPLICATION = 6;
	static final int OBJECTS_STORED = 7;
	static final int OBJECTS_INDEXED = 8;
	static final int HARD_QUOTA = 9;
	static final int SOFT_QUOTA = 10;
	static final int ALLOCATED_QUOTA = 11;
	static final int PHYSICAL_BYTES_USED = 12;
	static final int LOGICAL_BYTES_USED = 13;
	/**
	 * SPARE_FIELD lies past the 14 slots initFields creates, so it names no stored field.
	 */
	static final int SPARE_FIELD = 14;

	static final String[] yesNoNames = { null, "Yes", "No" };

	// Fields allowed in XML
	private static final int[] fieldIndexes = { INDEX, NAME, ALLOW_SEARCH, ALLOW_VERSIONING, ALLOW_RETENTION_MODE, ALLOW_REPLICATION,
		OBJECTS_STORED, OBJECTS_INDEXED, HARD_QUOTA, SOFT_QUOTA, ALLOCATED_QUOTA, PHYSICAL_BYTES_USED, LOGICAL_BYTES_USED };
	private static final String tenantLabel = "Tenant";

	static final FieldPath tenantRoot = new FieldPath(HcpSys.OID_TENANT, 1);
	static final FieldPath tenantNode = new ChildNodeMap(tenantRoot, 1);
	/**
	 * Profile index 2 maps to NAME, and 15 to 25 map to fields 3 to 13, so index 21 stores
	 * HARD_QUOTA (9). store() returns true at LOGICAL_BYTES_USED, the last entry.
	 */
	static final FieldPath[] fieldPaths = {
		new IndexedField(tenantNode, 2, NAME),
		new IndexedField(tenantNode, 15, ALLOW_SEARCH),
		new IndexedField(tenantNode, 16, ALLOW_VERSIONING),
		new IndexedField(tenantNode, 17, ALLOW_RETENTION_MODE),
		new IndexedField(tenantNode, 18, ALLOW_REPLICATION),
		new IndexedField(tenantNode, 19, OBJECTS_STORED),
		new IndexedField(tenantNode, 20, OBJECTS_INDEXED),
		new IndexedField(tenantNode, 21, HARD_QUOTA),
		new IndexedField(tenantNode, 22, SOFT_QUOTA),
		new IndexedField(tenantNode, 23, ALLOCATED_QUOTA),
		new IndexedField(tenantNode, 24, PHYSICAL_BYTES_USED),
		new IndexedField(tenantNode, 25, LOGICAL_BYTES_USED) };

	/**
	 * Constructor to build new record from scratch
	 */
	HcpTenant(int index, HcpSys parent) {

		super('\u00c4');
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
		// finishInit reads INDEX and NAME, so in both constructors it runs only after the fields
		// are filled.
		finishInit();
	}

	/**
	 * Constructor to load existing record. File pointer is set to beginning of an existing record.
	 */
	HcpTenant(RandomAccessFile in) throws IOException {

		super('\u00c4');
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
		// Slot 3 is where resolveParent registers this record among the parent's sub-objects.
		parentSlot = 3;
	}

	// Create and initialize the various fields in this record
	private void initFields() {

		fields = new DataField[14];
		fields[PARENT_ADDRESS] = new LongField("Parent DataStore Address");
		fields[INDEX] = new IntField("Index");
		fields[NAME] = new TextField("Name",30);
		fields[ALLOW_SEARCH] = new FieldEnum("Allow Search",yesNoNames);
		fields[ALLOW_VERSIONING] = new FieldEnum("Allow Versioning",yesNoNames);
		fields[ALLOW_RETENTION_MODE] = new FieldEnum ("Allow Retention Mode Selection",yesNoNames);
		fields[ALLOW_REPLICATION] = new FieldEnum ("Allow Replication",yesNoNames);
		fields[OBJECTS_STORED] = new LongField ("Objects Stored");
		fields[OBJECTS_INDEXED] = new LongField ("Objects Indexed");
		fields[HARD_QUOTA] = new ByteCountString ("Hard Quota");
		fields[SOFT_QUOTA] = new ByteCountString ("Soft Quota");
		fields[ALLOCATED_QUOTA] = new ByteCountString ("Allocated Quota");
		fields[PHYSICAL_BYTES_USED] = new ByteCountString("Physical Bytes Used");
		fields[LOGICAL_BYTES_USED] = new ByteCountString("Logical Bytes Used");
	}

	// Resolve link to parent record
	@Override
	void resolveParent() {

		// The parent record must already be in the registry; the cast result is used without a
		// null check.
		parent = (HcpSys) DataStoreRegistry.getRecordAt(fields[PARENT_ADDRESS].getMaxLength());
		parent.addSubObject(parentSlot, this);
	}


	/**
	 * Build the XML form of this tenant.
	 */
	String toXml() {

		StringBuffer buffer = new StringBuffer(1000);
		buffer.append("<Tenant>\r\n");
		// PARENT_ADDRESS is not in fieldIndexes, so the store address never appears in the XML.
		for (int i = 0; i < fieldIndexes.length; i++) {
			buffer.append(DfUtils.fieldToXml(fields[fieldIndexes[i]]));
		}
		buffer.append("</Tenant>\r\n");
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
		HcpTenant tenant = null;
		// If building the layout record throws, the page reports that no object could be made.
		try {
			tenant = new HcpTenant(null);
		} catch (Exception E) {;
		}

		if (tenant == null)
			return "<p>No HcpTenant object!</p>\n";
		;
		switch (mode) {
		default:
			return "<p>Bad Type: " + mode + "</p>\n";
		case 0: // Data Store Layout
			return DataField.describeDataStoreLayout(tenant.fields, tenant.getTypeCode(), "Hcp Tenant");
		case 1: // XML Layout
			return DataField.describeXmlLayout(tenant.fields, fieldIndexes, tenantLabel, "TenantList");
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
			return (key == LOGICAL_BYTES_USED);
		} else {
			// Unknown paths are logged only when config flag 64 is set.
			if (ConfigManager.isFlagSet(64))
				Logger.log(ERROR_BASE + 612, "HcpTenant.store() ILLEGAL INDEX: " + key);
			return false;
		}
	}

	@Override
	public String toString() {

		return "Hcp Tenant [" + fields[INDEX] + "] " + fields[NAME];
	}
}
