package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class BrocadeFru extends FibreSubObject {

	/**
	 * Must stay ahead of the sequence and parent set-up in initDerived.
	 */
	private static final int MAX_SIZE = 40000;

	/** Slot of the "Parent DataStore Address" field. */
	static final int INDEX_INDEX = 0;

  /** Slot of the "Index" field. */
	static final int CLASS_INDEX = 1;

  /** Slot of the "Class" field. */
	static final int STATUS_INDEX = 2;

  /** Slot of the "Status" field. */
	static final int PARENT_ADDRESS_INDEX = 3;

  /** Slot of the "Object Num" field. */
	static final int OBJECT_NUM_INDEX = 4;

  /** Slot of the "Supplier" field. */
	static final int SUPPLIER_INDEX = 5;

  /** Slot of the "Part Number" field. */
	static final int PART_NUMBER_INDEX = 6;

  /** Slot of the "Serial" field. */
	static final int SERIAL_INDEX = 7;

  /** Slot of the "Revision Code" field. */
	static final int REVISION_INDEX = 8;

  /** Number of fields. */
	static final int FIELD_COUNT = 9;
	
	/** String names for field "Class" values. */
	private static final String[] classNames = { null, "Other", "Unknown", "Chassis", "CP", "Other-CP",
		"Switchblade", "WWN", "Power Supply", "Fan", "Coreblade", "Applicationblade" };
	
	/** String names for field "Status" values. */
	private static final String[] statusNames = { null, "Other", "Unknown", "On", "Off", "Faulty" };

	/** Severity level for each status value (1 good, 2 warning, 3 error, 4 unknown). */
	private static final int statusLevels[] = { 4, 2, 2, 1, 1, 3 } ;

	/** Fields written to the XML output. */
	private static final int[] dumpIndexes = new int[] {
		CLASS_INDEX, STATUS_INDEX, PARENT_ADDRESS_INDEX, OBJECT_NUM_INDEX,
		SUPPLIER_INDEX, PART_NUMBER_INDEX, SERIAL_INDEX, REVISION_INDEX };

	/**
	 * Element name around each record in toXml, and the record tag in the XML layout report.
	 */
	private static final String FRU_TAG = "Fru";
	
	/** Locates OID values for this data. */
	static final OidNode rootSelector = new OidNode (BrocadeSystem.SYS_PARAM_100, 5);
	static final OidNode parentSelector = new ChildNodeMap(rootSelector, 1);
	
	/** Maps OID columns to field slots. */
	static final OidNode[] selectors = { 
			new ScaledIndex (parentSelector, 1, STATUS_INDEX),
			new ScaledIndex (parentSelector, 2, PARENT_ADDRESS_INDEX),
			new ScaledIndex (parentSelector, 3, OBJECT_NUM_INDEX),
			new ScaledIndex (parentSelector, 4, SUPPLIER_INDEX),
			new ScaledIndex (parentSelector, 5, PART_NUMBER_INDEX),
			new ScaledIndex (parentSelector, 6, SERIAL_INDEX),
			new ScaledIndex (parentSelector, 7, REVISION_INDEX)	};
	
	/**
	 * Create a new Brocade FRU record.
	 *
	 * param index The FRU entry index.
	 * param parentSystem System parent.
	 */
	BrocadeFru (int index, BrocadeSystem parentSystem) {
		
		// The type code must be set here, before describeType and createFields use it.
		super ('3');
		parent = parentSystem;

		// Registering the type, building the fields and writing the record happen under one
		// DataStore lock.
		synchronized (DataStore.lock) {
			address = DataStore.describeType (type);
			
			// NOTE: Creation of Fields requires a valid type.
			//			Type must be set before creation here or in derived class.
			createFields();
			
			((LongField)fields[INDEX_INDEX]).setValue(parentSystem.getAddress());
			((FieldInt)fields[CLASS_INDEX]).setValue (index);
			// Written only after the parent address and index are set, so the stored record holds
			// both.
			DataStore.writeRecord (this);
		}
		
		initDerived();
	}
	
	/**
	 * Special constructor only called from describeType method.
	 * @param file INput file to read Field definitions from.
	 * @throws IOException on read error.
	 */
	 BrocadeFru (RandomAccessFile file) throws IOException {
		// Template instance: no parent, no DataStore registration; field values come from the
		// file.
		super ('3');
		parent = null;
		createFields();
		// Fields are read in array slot order, so createFields fixes the layout that is read.
		DataField.readAll (fields, file);
		initDerived();
	}

	 /** 
		* Initialize Members derived from Fields.
		*/
	 private void initDerived() {
		 
		// Sequence follows the "Index" field held in slot CLASS_INDEX.
		sequence = getFieldValue(CLASS_INDEX);
		// Only a missing or empty label is replaced, e.g. index 2 gives "FRU [2]".
		if (label == null || label.length() < 1) label = "FRU [" + fields[CLASS_INDEX] + ']';
		// The slot under which resolveParent registers this record with its parent.
		parentSlot = STATUS_INDEX;
	 }

	 /**
		* Create and initialize Fields, but don't set values.
		*/
	 private void createFields () {

		// The slot constants decide which field sits where; the names they are given here are what
		// is stored and reported.
		fields = new DataField[FIELD_COUNT];
		fields[INDEX_INDEX] = new LongField ("Parent DataStore Address");
		fields[CLASS_INDEX] = new FieldInt ("Index");
		fields[STATUS_INDEX] = new FieldEnum ("Class", classNames);
		fields[PARENT_ADDRESS_INDEX] = new FieldEnum ("Status", statusNames, statusLevels);
		fields[OBJECT_NUM_INDEX] = new FieldInt ("Object Num");
		fields[SUPPLIER_INDEX] = new TextField ("Supplier", 30);
		fields[PART_NUMBER_INDEX] = new TextField ("Part Number", 30);
		fields[SERIAL_INDEX] = new TextField ("Serial", 30);
		fields[REVISION_INDEX] = new TextField ("Revision Code", 30);
		
		// New fields count as unchanged until store sets dirty.
		dirty = false;
	}
	
	 @Override
	void resolveParent() {
		
		 // The parent address is the raw value of the LongField in slot INDEX_INDEX; a record that
		 // is not a BrocadeSystem makes the cast throw ClassCastException.
		 parent =  (BrocadeSystem)DataStore.getRecordAt (fields[INDEX_INDEX].getMaxLength());
		 parent.addSubObject(parentSlot, this);
	}

	 /**
	  * Write Brocade FRU details as XML.
		* @return XML text.
		*/
	String toXml() {
		// Slot INDEX_INDEX is not in dumpIndexes, so the parent address is never written to XML.
		final StringBuffer xmlOut = new StringBuffer(1000);
		xmlOut.append("<" + FRU_TAG + ">\r\n");
		for (int f = 0; f < dumpIndexes.length; f++)
			xmlOut.append (DfUtils.fieldToXml(fields[dumpIndexes[f]]));
		xmlOut.append("</" + FRU_TAG + ">\r\n");
		return xmlOut.toString();
	}

	 @Override
	byte[] toBytes() {
		return null;
	}

	/**
	 * Print FruRecord static report.
	 *
	 * @param type Type of information to print.
	 * @return String with report text.
	 */
	static String report (int type) {

		BrocadeFru fru = null;
		try {
			// Any exception leaves fru null, which the check below turns into an HTML message.
			fru = new BrocadeFru(null);
		} catch (Exception e) { /* Do Nothing */ }
		
		if (fru == null) return "<p>No BrocadeFru object!</p>\n";

		// Type 0 gives the storage layout, type 1 the XML layout; anything else gives an error
		// paragraph.
		switch (type) {
		case 0:
			return DataField.describeDataStoreLayout (fru.fields, fru.getTypeCode(), "Brocade FRU");

		case 1:
			return DataField.describeXmlLayout(fru.fields, dumpIndexes, FRU_TAG, "FruList");

		default:
			return "<p>Bad Type: " + type + "</p>\n";
		}
	}

	/**
	 * Store a value for this entry.
	 * @param index Indicates Type of information passed.
	 * @param value SNMP String variable bound value.
	 * @return True when the last field of the entry has been stored.
	 */
	boolean store (int[] index, String value) {

		// Zeroing the last OID component makes the lookup ignore it; the caller's array is
		// changed.
		index[index.length - 1] = 0;
		final int slot = OidNode.findValue (index, selectors);
		if (slot >= 0) {
			dirty = true;
			// The parent is told of every accepted value.
			parent.recordResult(true);
			fields[slot].setValue (value);
			// An entry is complete once the revision column (selector column 7) is stored.
			return (slot == REVISION_INDEX);
		}

		// Only reached with a negative slot; logged only when config flag 64 is set.
		if (ConfigManager.isFlagSet (64))
			Logger.log (40612, "BrocadeFru.store() ILLEGAL INDEX: " + slot);

		return parent.recordResult(false);
	}

	/**
	 * Return String with the FRU index.
	 *
	 * @return FRU label string.
	 */
	@Override
	public String toString() {

		return "Brocade FRU " + fields[CLASS_INDEX];
	}
}
