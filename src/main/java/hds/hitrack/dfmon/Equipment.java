/*
 * Holds one equipment record as an array of typed data fields, filled either from parsed text
 * tokens plus a name-to-value map, or read back field by field from a RandomAccessFile. attachTo
 * must run before the record is in the data store: under the registry lock it takes an address,
 * stores the parent's address in SLOT_ACCESS_ID and writes the record. After a scan, resolveParent
 * uses that stored value to find the parent shelf and register with it. copyFrom merges a newer
 * instance into this one and sets the dirty and faulted flags, which isFaultedAndDirty reports
 * together; faulted comes from "FLT" in the SLOT_EQUIPMENT_ID text.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/********************************/
/*                              */
/*    Equipment Class           */
/*                              */
/********************************/
final class Equipment extends DataStoreEntry {
	private static final int TIMEOUT_MS = 90000;
	/*
	 * Slot indexes into the fields array.
	 */
	static final int SLOT_ACCESS_ID = 0;
	static final int SLOT_EQUIPMENT_TYPE = 1;
	static final int SLOT_PRIMARY_STATE = 2;
	static final int SLOT_SECONDARY_STATE = 3;
	static final int SLOT_EQUIPMENT_ID = 4;
	static final int SLOT_FIRMWARE = 5;
	static final int SLOT_FPGA = 6;
	static final int SLOT_EQUIPMENT_REV = 7;
	static final int SLOT_PART_NUMBER = 8;
	static final int SLOT_SERIAL = 9;
	static final int SLOT_SOFTWARE_REV = 10;
	static final int SLOT_UNIT_NAME = 11;
	static final int SLOT_USI = 12;
	static final int SLOT_OEM_VENDOR = 13;
	static final int SLOT_CHANNEL = 14;
	static final int SLOT_ALIAS = 15;
	static final int SLOT_EXTRA_A = 16;
	static final int SLOT_EXTRA_B = 17;
	/**
	 * Field definitions for command message responses.
	 */
	private static final String[] FIELD_NAMES = {
		"CLEI",
		"FWPREV",
		"FWREV",
		"HWREV",
		"PARTNR",
		"SERNO",
		"SWREV",
		"UNITNAME",
		"USI",
		"VENDID",
		"CHANNEL",
		"ALIAS"
	};

	/**
	 * Parallel to FIELD_NAMES: entry i is the slot that receives the map value stored under
	 * FIELD_NAMES[i], e.g. "CLEI" goes to SLOT_FIRMWARE (5), so both arrays must keep the same
	 * length and order.
	 */
	private static final int[] FIELD_INDEXES = {
		SLOT_FIRMWARE,       // "CLEI",
		SLOT_FPGA,           // "FWPREV",
		SLOT_EQUIPMENT_REV,  // "FWREV",
		SLOT_PART_NUMBER,    // "HWREV",
		SLOT_SERIAL,         // "PARTNR",
		SLOT_SOFTWARE_REV,   // "SERNO",
		SLOT_UNIT_NAME,      // "SWREV",
		SLOT_USI,            // "UNITNAME",
		SLOT_OEM_VENDOR,     // "USI",
		SLOT_CHANNEL,        // "VENDID",
		SLOT_ALIAS,          // "CHANNEL",
		SLOT_EXTRA_A         // "ALIAS",
	};

	// Fields compared by sameKey().
	private static final int[] KEY_FIELD_INDEXES = {
		SLOT_EQUIPMENT_TYPE,
		SLOT_PRIMARY_STATE,
		SLOT_FIRMWARE,
		SLOT_PART_NUMBER
	};

	/**
	 * Twelve slots; it leaves out slots 0, 1, 8, 13 and 14.
	 */
	static final int[] COMPARE_INDEXES = {
		SLOT_PRIMARY_STATE,
		SLOT_SECONDARY_STATE,
		SLOT_EQUIPMENT_ID,
		SLOT_FIRMWARE,
		SLOT_FPGA,
		SLOT_EQUIPMENT_REV,
		SLOT_SERIAL,
		SLOT_SOFTWARE_REV,
		SLOT_UNIT_NAME,
		SLOT_USI,
		SLOT_ALIAS,
		SLOT_EXTRA_A
	};

	private static final String TYPE_NAME = "Equipment";

    /*******************************/
    /*                             */
    /*     Data-store fields       */
    /*                             */
    /*******************************/
	private DataField[] fields;
    /*********************************/
    /*                               */
    /*    Non Data-store fields      */
    /*                               */
    /*********************************/
	private EquipmentDevice parentShelf;
	/**
	 * True if field data has changed.
	 */
	private boolean dirty;
	/**
	 * Fault flag, derived from the FLT text in the Secondary State field.
	 */
	private boolean faulted;

	/*****************************************/
	/*                                       */
	/*   Construct new object from CCI Text  */
	/*                                       */
	/*****************************************/
	//CHECKSTYLE.OFF: MagicNumber
	Equipment(String[] tokens, HashMap fieldSet) {
		// Both constructors pass the same type code; attachTo uses it to get a store address.
		super('\u009a');
		// Must run first, since every line below writes into the fields array it builds.
		initFields();
		((LongField) fields[SLOT_ACCESS_ID]).setValue(0L);
		// Stays null until resolveParent runs.
		parentShelf = null;

		// Tokens 2 and 3 are joined with a dash, e.g. "1" and "A" give "1-A"; an empty token 3
		// leaves "1"; at least five tokens are needed.
		StringBuilder id = new StringBuilder(tokens[2]);
		String suffix = tokens[3];
		if (suffix.length() > 0) {
			id.append('-');
			id.append(suffix);
		}
		fields[SLOT_EQUIPMENT_TYPE].setValue(tokens[0]);
		fields[SLOT_PRIMARY_STATE].setValue(tokens[1]);
		fields[SLOT_SECONDARY_STATE].setValue(id.toString());
		fields[SLOT_EQUIPMENT_ID].setValue(tokens[4]);
		// Set the rest of the fields from the supplied map.
		for (int i = 0; i < FIELD_NAMES.length; i++) {
			// Keys missing from the map become an empty string, because TextField.setValue calls
			// trim() on the value it gets.
			String value = (String) fieldSet.get(FIELD_NAMES[i]);
			if (value == null) {
				value = "";
			}
			fields[FIELD_INDEXES[i]].setValue(value);
		}
	}
	//CHECKSTYLE.ON:MagicNumber

	/*************************************/
	/*                                   */
	/*    Set up Object using DataStore  */
	/*                                   */
	/*************************************/
	Equipment(RandomAccessFile store) throws IOException {
		super('\u009a');
		initFields();
		// Reads in slot order, so the stored record layout is the slot order set by initFields;
		// dirty and faulted keep the false values from initFields.
		for (int i = 0; i < fields.length; ++i) {
			fields[i].read(store);
		}
	}
	/***************************************/
	/*                                     */
	/*  Connect to parent, at store write  */
	/*                                     */
	/***************************************/
	void attachTo(EquipmentDevice newParent) {
		// Address allocation and the write happen under one lock so no other registration can take
		// the same address in between.
		synchronized (DataStoreRegistry.lock) {
			address = DataStoreRegistry.describeType(type);
			((LongField) fields[SLOT_ACCESS_ID]).setValue(newParent.getAddress());
			DataStoreRegistry.writeRecord(this);
		}

		// Every attached record starts out dirty, and faulted is recomputed from the current text,
		// e.g. "ACT-FLT" gives true.
		dirty = true;
		faulted = fields[SLOT_EQUIPMENT_ID] != null && fields[SLOT_EQUIPMENT_ID].toString().indexOf("FLT") >= 0;
	}
	/*****************************/
	/*                           */
	/*   Build primary fields    */
	/*                           */
	/*****************************/
	private void initFields() {
		// Seventeen slots, 0 to 16. The labels do not follow the slot constant names; e.g.
		// SLOT_EQUIPMENT_TYPE is labelled "Access ID". TextField.read consumes as many chars as
		// each size given here, 289 text chars in all.
		fields = new DataField[17];
		fields[SLOT_ACCESS_ID] = new LongField("Parent");
		fields[SLOT_EQUIPMENT_TYPE] = new TextField("Access ID", 8);
		fields[SLOT_PRIMARY_STATE] = new TextField("Equipment Type", 20);
		fields[SLOT_SECONDARY_STATE] = new TextField("Primary State", 12);
		fields[SLOT_EQUIPMENT_ID] = new TextField("Secondary State", 12);
		fields[SLOT_FIRMWARE] = new TextField("Equipment Id", 10);
		fields[SLOT_FPGA] = new TextField("Firmware Package Revision", 8);
		fields[SLOT_EQUIPMENT_REV] = new TextField("FPGA Revision", 16);
		fields[SLOT_PART_NUMBER] = new TextField("Equipment Revision", 16);
		fields[SLOT_SERIAL] = new TextField("Part Number", 10);
		fields[SLOT_SOFTWARE_REV] = new TextField("Serial", 16);
		fields[SLOT_UNIT_NAME] = new TextField("Software Revision", 16);
		fields[SLOT_USI] = new TextField("Unit Name", 32);
		fields[SLOT_OEM_VENDOR] = new TextField("Universal Serial Id", 25);
		fields[SLOT_CHANNEL] = new TextField("OEM Vendor", 16);
		fields[SLOT_ALIAS] = new TextField("Channel", 8);
		fields[SLOT_EXTRA_A] = new TextField("Alias", 64);

		// Both constructors rely on this reset to start the flags false.
		dirty = false;
		faulted = false;
	}
	/***********************/
	/*                     */
	/*   Faulted Accessor  */
	/*                     */
	/***********************/
	boolean isFaulted() {
		return faulted;
	}
	/***************************/
	/*                         */
	/*     Persistent Store    */
	/*                         */
	/***************************/
	@Override
	void writeEntry(RandomAccessFile store) throws IOException {
		DataField.writeAll(fields, store);
	}
	/*****************************/
	/*                           */
	/*     Match by Key Info     */
	/*                           */
	/*****************************/
	boolean sameKey(Equipment target) {
		// Compares the string forms of the four key slots, case-sensitively, and stops at the
		// first mismatch; two empty values count as equal.
		for (int i = 0; i < KEY_FIELD_INDEXES.length; ++i) {
			int j = KEY_FIELD_INDEXES[i];
			String thisString = fields[j].toString();
			String thatString = target.fields[j].toString();
			if (! thisString.equals(thatString)) {
				return false;
			}
		}
		return true;
	}
	/***************************/
	/*                         */
	/*    Interface Methods    */
	/*                         */
	/***************************/
	String getFieldValue(int slot) {
		// An out-of-range slot returns a marker string instead of throwing, e.g. slot 20 gives
		// "Invalid-20".
		if ((slot >= 0) && (slot < fields.length)) {
			return fields[slot].toString();
		} else {
			return "Invalid-"+slot;
		}
	}
	/**
	 * Get indexed Field object value.
	 */
	FieldDescriptor getField(int slot) {
		if ((slot >= 0) && (slot < fields.length)) {
			FieldDescriptor output = new FieldDescriptor(fields[slot]);
			// For SLOT_EQUIPMENT_ID the descriptor size is 3 when the text holds "FLT" and 4
			// otherwise.
			if (slot == SLOT_EQUIPMENT_ID) {
				if (fields[SLOT_EQUIPMENT_ID].toString().indexOf("FLT") >= 0) {
					output.size = 3;
				} else {
					output.size = 4;
				}
			}
			return output;
		}
		// Out-of-range slots share one INVALID_DESCRIPTOR instance.
		return FieldDescriptor.INVALID_DESCRIPTOR;
	}
	/*********************************************/
	/*                                           */
	/*   Resolve Parent Index at Scan Completion */
	/*                                           */
	/*********************************************/
	@Override
	void resolveParent() {
		// The parent is looked up with the value from SLOT_ACCESS_ID, which attachTo set to the
		// parent's address; the cast assumes the record there is an EquipmentDevice.
		parentShelf = (EquipmentDevice) DataStoreRegistry.getRecordAt(fields[SLOT_ACCESS_ID].getMaxLength());
		parentShelf.addEquipment(this);
	}
	/*************************************/
	/*                                   */
	/*    Return True if dirty and       */
	/*    faulted                        */
	/*                                   */
	/*************************************/
	boolean isFaultedAndDirty() {
		// Non-short-circuit &; for two booleans it gives the same result as &&.
		return dirty & faulted;
	}
	/*****************************************/
	/*                                       */
	/*    True if FLT is in the state text   */
	/*                                       */
	/*****************************************/
	boolean hasFaultText() {
		// The same "FLT" test used by attachTo and getField, applied to the current
		// SLOT_EQUIPMENT_ID text.
		return fields[SLOT_EQUIPMENT_ID].toString().indexOf("FLT") >= 0;
	}
	/**
	 * Represent the contents of this object as an XML tag chain.
	 */
	String toXml() {
		StringBuilder output = new StringBuilder();
		output.append("<Equipment>\r\n");
		for (int i = 0; i < fields.length; ++i) {
			// The parent address in SLOT_ACCESS_ID is left out of the XML; each other slot is
			// emitted in slot order, with CRLF line ends.
			if (i != SLOT_ACCESS_ID) {
				output.append(DfUtils.fieldToXml(fields[i]));
			}
		}
		output.append("</Equipment>\r\n");
		return output.toString();
	}
	/**
	 * Set Dirty flag.
	 *
	 * @param status
	 *            New status.
	 */
	void setDirty(boolean status) {
		dirty = status;
	}
	/**
	 * Default text representation.
	 */
	@Override
	public String toString() {
		// E.g. values "SHELF" and "1" give "Equipment(SHELF:1)"; an empty second value gives
		// "Equipment(SHELF)".
		StringBuilder string = new StringBuilder("Equipment(");
		string.append(fields[SLOT_EQUIPMENT_TYPE].toString());
		String subString = fields[SLOT_PRIMARY_STATE].toString();
		if ((subString != null) && (subString.length() > 0)) {
			string.append(':');
			string.append(subString);
		}
		string.append(')');
		return string.toString();
	}
	/**
	 * Copy Equipment fields, from a more up-to-date instance.
	 */
	void copyFrom(Equipment input) {
		// faulted ends true only when the incoming text has "FLT" and this record's text does not.
		faulted = false;
		for (int i = 0; i < fields.length; ++i) {
			switch (i) {
			// Slot 0 falls through to the break, so slots 0, 1, 2, 5 and 8 keep this record's
			// values; slots 1, 2, 5 and 8 are the ones sameKey compares.
			case SLOT_ACCESS_ID:
				// These fields are not copied.
			case SLOT_EQUIPMENT_TYPE:
			case SLOT_PRIMARY_STATE:
			case SLOT_FIRMWARE:
			case SLOT_PART_NUMBER:
				break;
			// The fault test runs before the fall-through copy overwrites this slot, so it
			// compares the old text with the incoming text, e.g. old "ACT" and new "ACT-FLT".
			case SLOT_EQUIPMENT_ID:
				// Intentional no-break.
				if (input.hasFaultText() && (! hasFaultText())) {
					faulted = true;
				}
				//noinspection fallthrough
			default:
				fields[i].setValue(input.fields[i].toString());
				break;
			}
		}
		// Set after any merge, whether or not a value changed.
		dirty = true;
	}
}
