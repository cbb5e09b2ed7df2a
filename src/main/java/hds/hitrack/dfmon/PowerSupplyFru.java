package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * FibreSubObject for a power supply.
 */
final class PowerSupplyFru extends FibreSubObject {

	private static final int MAX_SIZE = 52000;

	/** Slot of the "Index" field. */
	static final int INDEX_INDEX = 0;

  /** Slot of the "Parent" field. */
	static final int PARENT_INDEX = 1;

  /** Slot of the "Status" field. */
	static final int STATUS_INDEX = 2;

  /** Slot of the "Part Number" field. */
	static final int PART_NUMBER_INDEX = 3;

  /** Number of fields. */
	static final int FIELD_COUNT = 4;

	/** String names for field "Status" values. */
	private static final String[] statusNames = { null, "Unknown", "Empty", "Up", "Down" };

	/** Severity level for each status value (1 good, 2 warning, 3 error, 4 unknown). */
	private static final int statusLevels[] = { 2, 4, 2, 1, 3 } ;

	/** Fields written to the XML output. */
	private static final int[] summaryIndexes = new int[] { INDEX_INDEX, STATUS_INDEX, PART_NUMBER_INDEX };
	
	private static final String PS_TAG = "PS";
	
	static final OidNode rootSelector = new OidNode (McdIpsSysRecord.LEAF_1_9_13, 1);
	static final OidNode parentSelector = new ChildNodeMap(rootSelector, 1);
	
	/** Maps OID columns to field slots. */
	static final OidNode[] selectors = { 
			new ScaledIndex (parentSelector, 2, STATUS_INDEX),
			new ScaledIndex (parentSelector, 4, PART_NUMBER_INDEX)	};
	
	/**
	 * Create a new PowerSupplyFru object.
	 *
	 * @param index Power supply index.
	 * @param parentAddress DataStore address of the parent record.
	 */
	PowerSupplyFru (final int index, final long parentAddress) {
		
		// The type code must be set here, before describeType and createFields use it.
		super ('\u0093');
		
		// Registering the type, building the fields and writing the record happen under one
		// DataStore lock.
		synchronized (DataStore.lock) {
			address = DataStore.describeType (type);
			
			// NOTE: Creation of Fields requires a valid type.
			//			Type must be set before creation here or in derived class.
			createFields();

			((LongField)fields[PARENT_INDEX]).setValue (parentAddress);
			((FieldInt)fields[INDEX_INDEX]).setValue (index);
			DataStore.writeRecord (this);
		}

		initDerived();
		// The parent is looked up from the stored address, after the record is written; a record
		// that is not an McdIpsSysRecord makes the cast throw.
		parent =	(McdIpsSysRecord)DataStore.getRecordAt (fields[PARENT_INDEX].getMaxLength());
	}
	
	/**
	 * Special constructor only called from describeType method.
	 *
	 * @param file INput file to read Field definitions from.
	 * @throws IOException on read error.
	 */
	 PowerSupplyFru (RandomAccessFile file) throws IOException {

		// Template instance: parent is not set; field values come from the file.
		super ('\u0093');
		createFields();
		DataField.readAll (fields, file);
		initDerived();
	}

	 /** 
		* Initialize Members derived from Fields.
		*/
	 private void initDerived() {
		// The label is always rebuilt from the index, e.g. "PS [1]".
		label = toString();
		sequence = ((FieldInt)fields[INDEX_INDEX]).getValue();
		parentSlot = STATUS_INDEX;
	 }

	 /**
		* Create and initialize Fields, but don't set values.
		*/
	 private void createFields () {

		fields = new DataField[FIELD_COUNT];
		FieldInt indexField = new FieldInt ("Index");
		indexField.setOffset (-1);
		fields[INDEX_INDEX] = indexField;
		fields[PARENT_INDEX] = new LongField ("Parent");
		fields[STATUS_INDEX] = new FieldEnum ("Status", statusNames, statusLevels);
		// Part number holds up to 24 characters.
		fields[PART_NUMBER_INDEX] = new TextField ("Part Number", 24);
	}
	
	@Override
	void resolveParent() {
		
		parent =	(McdIpsSysRecord)DataStore.getRecordAt (fields[PARENT_INDEX].getMaxLength());
		// Always registered under STATUS_INDEX, the same value as parentSlot.
		parent.addSubObject(STATUS_INDEX, this);
	}

	String toXml() {
		final StringBuffer xmlOut = new StringBuffer(1000);
		xmlOut.append("<" + PS_TAG + ">\r\n");
		// The parent address is not in summaryIndexes, so it is never written to XML.
		for (int f = 0; f < summaryIndexes.length; f++)
			xmlOut.append (DfUtils.fieldToXml(fields[summaryIndexes[f]]));
		xmlOut.append("</" + PS_TAG + ">\r\n");
		return xmlOut.toString();
	}

	 @Override
	byte[] toBytes() {
		return null;
	}

	/**
	 * Print PowerSupplyFru report.
	 *
	 * @param type Type of information to print.
	 * @return String with report text.
	 */
	static String report (int type) {
		
		PowerSupplyFru ps = null;
		try {
			// Any exception leaves ps null, which the check below turns into an HTML message.
			ps = new PowerSupplyFru(null);
		} catch (Exception e) { /* Do Nothing */ }

		if (ps == null) return "<p>No McData/Nishan PS (McdNishanPs) object!</p>\n";
		
		switch (type) {
		case 0:
			return DataField.describeDataStoreLayout (ps.fields, ps.getTypeCode(), "McData/Nishan PS");

		case 1:
			return DataField.describeXmlLayout(ps.fields, summaryIndexes, PS_TAG, "Report");

		default:
			return "<p>Bad Type: " + type + "</p>\n";
		}
	}

	/**
	 * Store a value for this entry.
	 * @param index Indicates Type of information passed.
	 * @param value SNMP String variable bound value.
	 * @return True if there is more data to come as part of this sample.
	 */
	boolean store (int[] index, String value, int[] ignore) {
		
		int slot = OidNode.findValue (index, selectors, ignore);
		// Values for unknown columns are dropped without changing dirty.
		if (slot < 0) return false;
		
		dirty = true;
		fields [slot].setValue (value);
		
		// Reports more to come until the slot equals the value of the last selector in the list,
		// so adding a selector at the end moves where an entry ends.
		return (slot != selectors [selectors.length - 1].getValue());
	}

	/**
	 * Return String with the power supply index.
	 *
	 * @return Power supply label string.
	 */
	@Override
	public String toString() {
		return "PS [" + fields[INDEX_INDEX] + ']';
	}
}
