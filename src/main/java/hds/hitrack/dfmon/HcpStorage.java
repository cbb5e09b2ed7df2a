/*
 * Represents one storage entry under an HcpSys parent as an 8-field data store record. The first
 * constructor, holding the registry lock, allocates an address and stores the parent address and
 * SNMP row index before writing the record. The second reads a stored record and leaves parent
 * null until resolveParent looks it up and registers this object in the parent's slot 1.
 * storeValue maps SNMP responses into fields, and formatXml writes the reported columns as XML.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class HcpStorage extends FibreSubObject {

    private static final int eventBase = 90000;

    static final int indexParent =		0, 		//	parent DataStore address
			    	 indexNodeKey =		1, 		//	index
			    	 indexNodeNumber =	2,		//	node number
			    	 indexUsage =		3,		//	usage (counted string)
			    	 indexAvailability=	4,		//	availability (counted string)
			    	 indexCapacity =	5,		//	capacity (counted string)
			    	 indexChannelUnit=	6,		//	channel unit (String)
			    	 indexStatus =		7,		//	status (ENUM)
			    	 indexReserved =	8;		//	reserved

    static final String[] STATE_NAMES 	=	{ "Unavailable", "Broken", "Suspended", "Initialized", "Available", "Degraded" };

    /**
     * Parallel to STATE_NAMES, one entry per name; the two are passed together to the status
     * FieldEnum.
     */
    private static final int[] stateValueIndex			=	{ 4, 3, 2, 2, 1, 3 };

    /**
     * Every field except the parent address, in XML output order.
     */
    private static final int[] reportColumns = { indexNodeKey, indexNodeNumber, indexUsage, indexAvailability, indexCapacity, indexChannelUnit, indexStatus };

    private static final String REPORT_TITLE = "Storage";


	// SNMP OID tree configuration...

    static final OidNode rootOid = new OidNode(HcpSys.OID_STORAGE,1);

    static final OidNode storageOid = new ChildNodeMap(rootOid,1);

	/**
	 * Ties each column under the storage table to a fields[] slot for storeValue; column 1 has no
	 * entry.
	 */
	static final OidNode[] storageOidMap =	{
		// OID Node			ENUM Index			fields[] Index
		new ScaledIndex(storageOid,				2,						indexNodeNumber),
		new ScaledIndex(storageOid,				3,						indexUsage),
		new ScaledIndex(storageOid,				4,						indexAvailability),
		new ScaledIndex(storageOid,				5,						indexCapacity),
		new ScaledIndex(storageOid,				6,						indexChannelUnit),
		new ScaledIndex(storageOid,				7,						indexStatus)
		};


    HcpStorage(int identifierIndex, HcpSys parent) {
    	super('\u00c2');
    	this.parent = parent;

		synchronized (DataStoreRegistry.lock) {
			address = DataStoreRegistry.allocateAddress(type);
			initFields();
			((LongField) fields[indexParent]).setValue(parent.getAddress());
			((FieldInt) fields[indexNodeKey]).setValue(identifierIndex);
			DataStoreRegistry.writeRecord(this);
		}
		postConstruct();
	}
    HcpStorage(RandomAccessFile recSrc) throws IOException {
    	super('\u00c2');
    	parent = null;
		initFields();
		DataField.readAll(fields, recSrc);
		postConstruct();
	}

	/**
	 * Both constructors call this after the fields are filled. label is copied from toString() at
	 * that moment and does not follow later field changes.
	 */
	private void postConstruct() {
		sequence = getFieldValue(indexNodeKey);
		label = toString();
    	parentSlot = 1;
	}

	private void initFields() {
		fields = new DataField[8];
		fields[indexParent] = new LongField("Parent DataStore Address");
		fields[indexNodeKey] = new IntField("Index");
		fields[indexNodeNumber] = new IntField("Node Number");
		fields[indexUsage] = new ByteCountString("Usage");
		fields[indexAvailability] = new ByteCountString("Availability");
		fields[indexCapacity] = new ByteCountString("Capacity");
		fields[indexChannelUnit] = new TextField("Channel Unit", 30);
		fields[indexStatus] = new FieldEnum("Status", STATE_NAMES, stateValueIndex);
	}

	@Override
	void resolveParent() {
		// Uses the parent field's getMaxLength() result as the registry address, casts the record
		// found there to HcpSys and adds this object to its slot 1.
		parent = (HcpSys) DataStoreRegistry.getRecordAt(fields[indexParent].getMaxLength());
		parent.addSubObject(parentSlot, this);
	}

	String formatXml() {
		StringBuffer buffer = new StringBuffer(1000);
		buffer.append("<Storage>\r\n");

		for (int j = 0; j < reportColumns.length; j++) {
			buffer.append(DfUtils.fieldToXml(fields[reportColumns[j]]));
		}

		buffer.append("</Storage>\r\n");
		return buffer.toString();
	}

	@Override
	byte[] toBytes() {
		return null;
	}

    /**
     * Builds a layout-only instance from a null source. Case 0 gives the data-store layout and
     * case 1 the XML layout of reportColumns under Storage and StorageList. A construction failure
     * or any other value gives a placeholder paragraph.
     */
    static String renderReport(int horizontal) {
		HcpStorage storage = null;
		try {
			storage = new HcpStorage(null);
		} catch (Exception ignore) {
		}
		if (storage == null) {
			return "<p>No HcpStorage object!</p>\n";
		}
		switch (horizontal) {
		case 0:
			return DataField.describeDataStoreLayout(storage.fields, storage.getTypeCode(), "HCP Storage");
		case 1:
			return DataField.describeXmlLayout(storage.fields, reportColumns , REPORT_TITLE, REPORT_TITLE + "List");
		default:
			return "<p>Bad Type: " + horizontal + "</p>\n";
		}
	}

	boolean storeValue(int[] indexPath, String value) {

		// Zeroing the last component drops the row index, so the column alone selects the field.
		// Any mapped write sets dirty, and true is returned only when the status field (offset 7)
		// was written. An unmapped path returns false and is logged only when configuration flag
		// 64 is set.
		indexPath[indexPath.length -1] = 0;
 		int offset = OidNode.findValue(indexPath, storageOidMap);

		if (offset >= 0) {
	    	dirty = true;
	    	fields[offset].setValue(value);
	    	return offset == 7;
		} else if (ConfigManager.isFlagSet(64)) {
			Logger.log(90612, "HcpStorage.store() ILLEGAL INDEX: " + offset);
		}
		return false;
	}

	@Override
	public String toString() {
		return "Hcp Storage [" + fields[indexNodeKey] + "] " + fields[indexNodeNumber];
	}
}
