package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * McData ES1000 port belonging to an Ef6000Sys.
 */
final class Es1000Port extends FibreSubObject {

	private static final int portLogBase = 28000;

	/**
	 * Only slots 0 to 7 are stored. Slots 8 to 13 exist only in the array built by
	 * fieldsWithExtras. INDEX_100 marks OIDs to ignore.
	 */
	static final int FIELD_0 = 0, FIELD_1 = 1, FIELD_2 = 2, FIELD_3 = 3,
			FIELD_4 = 4, FIELD_5 = 5, FIELD_6 = 6, FIELD_7 = 7, FIELD_8 = 8,
			FIELD_8B = 8, FIELD_9 = 9, FIELD_10 = 10, FIELD_11 = 11,
			FIELD_12 = 12, FIELD_13 = 13, FIELD_14 = 14, INDEX_100 = 100,
			BIT_256 = 256, MASK_255 = 255;

	/**
	 * Bits held in the Flags column (slot 2).
	 */
	private static final short flagOpen = 0x01; // bit 0
	private static final short flagBlocked = 0x02; // bit 1
	private static final short flagBypassed = 0x04; // bit 2
	private static final short flagValidation = 0x08; // bit 3
	private static final short flagLipOnInsertion = 0x10; // bit 4
	private static final short flagOther = 0x20; // bit 5
	private static final short flagBitFlag = 0x1000; // bit 12

	/**
	 * The column order of the record built by toBytes.
	 */
	private static short[] fieldOrder = {
			FIELD_8, FIELD_13, FIELD_7, FIELD_4, FIELD_5, FIELD_6, FIELD_9,
			FIELD_10, FIELD_11, FIELD_12
	};

	/**
	 * Parallel to flagNames, so bit 0x02 displays as B-Port.
	 */
	private static short[] flagBits = {
			1, 2, 4, 8, 0x10, 0x20
	};
	// Abstract Record Code
	private static final String RECORD_CODE = "E10P";

	private static final String[] flagNames = {
			"H-Port", "B-Port", "Blocked", "Bypassed", "Validation",
			"LIP On Insertion"
	};

	/**
	 * Parallel to portStateCodes, with 26 entries each.
	 */
	private static final String[] portStateNames = {
			null, "Not Installed", "Available", "Blocked", "Unavailable",
			"Link Failure", "Link Fail LOL", "Internal Diagnostics",
			"External Loop", "Port Fail", "SR", "LR", "Bypassed LIP F7",
			"Bypassed LIP F8", "Bypassed OS error", "Bypassed CRC Error",
			"Link Fail LO Sync", "Link Fail LO Signal", "Tx Fault",
			"Timeout", "Protocol Error", "Rx OLS", "Rx NOS", "Rx LR",
			"BBCredit", "Fatal Error"
	};

	private static short[] portStateCodes = {
			1, // (none)
			1, // not installed
			1, // available
			4, // blocked
			4, // unavailable
			4, // link failure
			4, // link fail LOL
			4, // int dgns
			1, // ext loop
			4, // port fail
			1, // SR
			1, // LR
			2, // bypassed LIP F7
			2, // bypassed LIP F8
			2, // bypassed OS
			2, // bypassed CRC
			2, // link fail LO sync
			2, // link fail LO sig
			2, // TX fault
			2, // timeout
			2, // prot err
			2, // rx OLS
			2, // rx NOS
			2, // rx LR
			2, // BBc
			3, // fatal error
	};

	/**
	 * The port number and name OIDs both map to slot 0.
	 */
	static final OidNode portNumberOid = new ScaledIndex(
			Ef6000Sys.ROOT_NODE, 1, FIELD_0, 1);
	static final OidNode portNameOid = new ScaledIndex(
			Ef6000Sys.ROOT_NODE, 2, FIELD_0, 1);
	static final OidNode portTypeOid = new OidNode(
			Ef6000Sys.ROOT_NODE, 3);
	static final OidNode portStatusTableOid = new OidNode(
			Ef6000Sys.ROOT_NODE, 4);

	static final OidNode portStateTableOid = new ChildNodeMap(
			portTypeOid, 1);

	static final OidNode portFlagTableOid = new ChildNodeMap(
			portStatusTableOid, 1);

	// entries mapping to INDEX_100 are ignored, entries with flagBitFlag
	// set a bit of the flags field
	static final OidNode[] portStateOids = {
			new ScaledIndex(portStateTableOid, 1, INDEX_100, 1),
			new ScaledIndex(portStateTableOid, 2, FIELD_3, 1),
			new ScaledIndex(portStateTableOid, 3, FIELD_4, 1),
			new ScaledIndex(portStateTableOid, 4, FIELD_5, 1),
			new ScaledIndex(portStateTableOid, 5, FIELD_6, 1),
			new ScaledIndex(portStateTableOid, 6, FIELD_7, 1),
			new ScaledIndex(portStateTableOid, 7, flagBitFlag | flagBypassed, 1)
	};

	/**
	 * Flag-bit entries here give 0x1008, 0x1010 and 0x1020.
	 */
	static final OidNode[] portFlagOids = {
			new ScaledIndex(portFlagTableOid, 1, INDEX_100, 1),
			new ScaledIndex(portFlagTableOid, 2, FIELD_3, 1),
			new ScaledIndex(portFlagTableOid, 3, FIELD_4, 1),
			new ScaledIndex(portFlagTableOid, 4, FIELD_5, 1),
			new ScaledIndex(portFlagTableOid, 5, FIELD_6, 1),
			new ScaledIndex(portFlagTableOid, 6, FIELD_7, 1),
			new ScaledIndex(portFlagTableOid, 7, flagBitFlag | flagValidation,
					1),
			new ScaledIndex(portFlagTableOid, 8, flagBitFlag | flagLipOnInsertion,
					1),
			new ScaledIndex(portFlagTableOid, 9, flagBitFlag | flagOther,
					1)
	};

	/**
	 * Creates a new port and writes it to the data store.
	 * 
	 * @param idx snmp index of the port
	 * @param device the system this port belongs to
	 */
	Es1000Port(int idx, Ef6000Sys device) {
		super('#');

		// The parent address is stored in slot 1 so resolveParent can link the port again after a
		// read.
		synchronized (DataStore.lock) {
			address = DataStore.describeType(this.type);
			initColumns();
			parent = device;
			((LongField) fields[FIELD_1]).setValue(parent.getAddress());
			((ShortAttribute) fields[FIELD_0]).setValue((short) idx);
			DataStore.writeRecord(this);
		}
		deriveName();
	}

	/**
	 * Reads a port from the data store.
	 * 
	 * @param rafx data store file
	 * @throws IOException
	 */

	Es1000Port(RandomAccessFile rafx) throws IOException {
		super('#');
		initColumns();
		DataField.readAll(fields, rafx);
		deriveName();
	}

	/**
	 * Bit 0x100 of slot 0 chooses bit 0x01 or 0x02. The label uses slot 3 minus one, so a stored 5
	 * gives "Port [4]".
	 */
	private void deriveName() {
		if ((fields[0].getMaxLength() & 0x100) == 0) {
			((BitMaskField) fields[2]).setBits(flagOpen);
		} else {
			((BitMaskField) fields[2]).setBits(flagBlocked);
		}
		label = "Port [" + (getFieldValue(3) - 1) + ']';

		if (isBSide())
			label = "B_" + label;
		else
			label = "H_" + label;

		// Throws NumberFormatException unless slot 0 reads as a number.
		sequence = new Integer(fieldToString(0));
		// The slot of the parent that resolveParent registers this port in.
		parentSlot = 2;
	}

	private void initColumns() {
		fields = new DataField[8];
		fields[FIELD_0] = new ShortAttribute("Index"); // snmp index.
		fields[FIELD_1] = new LongField("Parent Ef6000Sys Address");
		fields[FIELD_2] = new BitMaskField("Flags", flagBits, flagNames);
		fields[FIELD_3] = new ByteField("Port Number");
		fields[FIELD_4] = new FieldEnum("Physical State", Ef6000Port.stateNames,
				Ef6000Port.STATE_SIZES);
		fields[FIELD_5] = new FieldEnum("Op. Status",
				Ef6000Port.operStatusNames, Ef6000Port.OPER_STATUS_SIZES);
		fields[FIELD_6] = new FieldEnum("Admin. Status",
				Ef6000Port.adminStatusNames, Ef6000Port.ADMIN_STATUS_SIZES);
		fields[FIELD_7] = new TextField("Name", 64);
	}

	private DataField[] fieldsWithExtras() {
		// Copies the 8 stored columns and adds derived character columns. New ByteFields are made
		// on each call, so the stored row is left unchanged.
		DataField[] ga = new DataField[14];
		for (int a = 0; a < fields.length; a++) {
			ga[a] = fields[a];
		}

		ga[FIELD_13] = new ByteField("Port Number");
		ga[FIELD_8] = new ByteField("Port Type (H or B)");
		ga[FIELD_9] = new ByteField("B = Blocked");
		ga[FIELD_10] = new ByteField("Y = Bypassed");
		ga[FIELD_11] = new ByteField("V = Validation");
		ga[FIELD_12] = new ByteField("L = LIP on Insertion");

		((ByteField) ga[FIELD_13]).setValue(getFieldValue(3) - 1);
		((ByteField) ga[FIELD_8]).setChar(isBSide() ? 'B' : 'H');
		((ByteField) ga[FIELD_9]).setChar(isBlocked() ? 'B' : ' ');
		((ByteField) ga[FIELD_10]).setChar(isBypassed() ? 'Y' : ' ');
		((ByteField) ga[FIELD_11]).setChar(isValidation() ? 'V' : ' ');
		((ByteField) ga[FIELD_12]).setChar(isLipOnInsertion() ? 'L' : ' ');

		return ga;
	}

	@Override
	String fieldToString(int field) {
		// Slot 13 is not stored. It is answered from slot 3 minus one, so the 8-slot row is never
		// indexed past its end.
		if (field != FIELD_13)
			return super.fieldToString(field);
		return String.valueOf(super.getFieldValue(3) - 1);
	}

	@Override
	int getFieldValue(int field) {
		if (field != FIELD_13)
			return super.getFieldValue(field);
		return super.getFieldValue(3) - 1;
	}

	@Override
	FieldDescriptor getFieldWrapper(int field) {
		if (field != FIELD_13)
			return super.getFieldWrapper(field);
		FieldDescriptor fieldDescriptor = super.getFieldWrapper(3);
		// Units carry the raw slot 3 text.
		fieldDescriptor.units = fieldToString(3);
		return fieldDescriptor;
	}

	/**
	 * portsFor() - selects the OID list to poll.
	 * 
	 * @param flagged true for the flag table, false for the state table
	 * @return OID list of the port
	 */
	static OidNode[] portsFor(boolean flagged) {
		if (flagged)
			return Es1000Port.portFlagOids;
		return Es1000Port.portStateOids;
	}

	/**
	 * Looks up the parent system by its stored address and registers
	 * this port with it.
	 */

	@Override
	void resolveParent() {
		// Reads back the parent address from slot 1. The record found there must be an Ef6000Sys.
		long vl = this.fields[1].getMaxLength();
		parent = (Ef6000Sys) DataStore.getRecordAt(vl);
		parent.addSubObject(parentSlot, this);
	}

	boolean isBlocked() {
		// True only when both 0x02 and 0x04 are set.
		return ((((int) fields[2].getMaxLength()) & (flagBlocked | flagBypassed)) ==
				(flagBlocked | flagBypassed));
	}

	boolean isBSide() {
		return ((((int) fields[2].getMaxLength()) & flagBlocked) != 0);
	}

	boolean isBypassed() {
		// True only when both 0x01 and 0x08 are set.
		return ((((int) fields[2].getMaxLength()) & (flagOpen | flagValidation)) ==
				(flagOpen | flagValidation));
	}

	boolean isOpen() {
		return ((((int) fields[2].getMaxLength()) & flagOpen) != 0);
	}

	boolean isLipOnInsertion() {
		// True only when both 0x01 and 0x20 are set.
		return ((((int) fields[2].getMaxLength()) & (flagOpen | flagOther)) ==
				(flagOpen | flagOther));
	}

	boolean isValidation() {
		// True only when both 0x01 and 0x10 are set.
		return ((((int) fields[2].getMaxLength()) & (flagOpen | flagLipOnInsertion)) ==
				(flagOpen | flagLipOnInsertion));
	}

	/**
	 * toBytes() - transfer the physical Port to a byte array
	 * 
	 * @return byte array
	 */

	@Override
	byte[] toBytes() {
		return DataField.buildRecord(RECORD_CODE, this.fieldsWithExtras(),
				fieldOrder);
	}

	/**
	 * reportFor - Get a pile of HTML for display
	 * 
	 * @return HTML describing object
	 */

	static String reportFor(int type) {
		Es1000Port ela = null;

		// A failure to build the throwaway port yields the placeholder paragraph.
		try {
			ela = new Es1000Port(null);
		} catch (Exception ex) {
		}

		if (ela == null) {
			return "<p>No Es1000Port object!</p>\n";
		}
		switch (type) {
			case 0 :
				return DataField.describeDataStoreLayout(ela.fields,
						ela.getTypeCode(), "McData Es1000 Port");
			case 1 :
				return DataField.describeReportLayout(ela.fieldsWithExtras(),
						fieldOrder, RECORD_CODE, "McData Es1000 Port");
			default :
				return "<p>Bad Type: " + type + "</p>\n";

		}
	}

	private void setFlag(String string, short flag) {
		BitMaskField bitMaskField = (BitMaskField) fields[2];
		// Only the exact text "1" sets the bit. Anything else, including null, clears it.
		if ("1".equals(string)) {
			bitMaskField.setBits(flag);
		} else {
			bitMaskField.clearBits(flag);
		}
	}

	/** Stores a polled value in the field or flag its OID maps to. */

	boolean applyOid(int indexes[], String value) {
		// The last index is the port instance. It is zeroed so one table entry matches every port,
		// and this changes the caller's array.
		int b = indexes[indexes.length - 1], a;
		OidNode[] tref;
		tref = portFlagOids;
		if (isBSide())
			tref = portStateOids;
		indexes[indexes.length - 1] = 0;

		a = OidNode.findValue(indexes, tref);
		// Ignored OIDs still count as handled.
		if (a == INDEX_100) {
			return true;
		}
		if (a >= 0) {
			// Only matched OIDs mark the row as changed. Unmatched ones are dropped, and the
			// method always returns true.
			dirty = true;
			if ((a & flagBitFlag) != 0) {
				setFlag(value, (short)(a & ~flagBitFlag));
			} else {
				fields[a].setValue(value);
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return "ES1000 " + label;
	}
}
