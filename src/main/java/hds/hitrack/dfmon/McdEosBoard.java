package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

// represents a McData EOS board, stores data store related data
final class McdEosBoard
	extends FibreSubObject
{
	// logBase + exception type indices
	private static final int LOG_BASE = 29000;
	// field indices
	static final int FIELD_INDEX = 0, FIELD_PARENT = 1, FIELD_FRU_CODE = 2,
		FIELD_FRU_POSITION = 3, FIELD_DESCRIPTION = 4, FIELD_OPER_STATUS = 5,
		FIELD_HW_VERSION = 6, FIELD_SW_VERSION = 7, FIELD_PROM_VERSION = 8,
		FIELD_CONFIG_DATE = 9, FIELD_ROLE = 10, FIELD_INFORMATION = 11,
		REPORT_PORT = 12, REPORT_FIELD_INDEX = 12, FIELD_COUNT = 13;
	/**
	 * Same value as FIELD_ROLE.
	 */
	static final int ROLE_FIELD = 10;
	// mask of each part of the packed index
	static final int INDEX_MASK = 1023;
	// labels for operational status
	private final static String[] OPER_STATUS_NAMES =
		{
			null,
			"Powered Off",
			"Init",
			"Online",
			"Degraded",
			"Failed",
			"Diags",
		};
	// labels for role
	private final static String[] ROLE_NAMES =
		{
			null,
			"Not Applicable",
			"Stand Alone",
			"Active",
			"Standby Syncing",
			"Standby Ready",
			"Out Of Service",
		};
	// status codes for each operational status
	private final static int[] OPER_STATUS_ROLES =
		{
			0,
			2,
			4,
			1,
			3,
			3,
			4,
		};
	// report field indices
	private static final int[] REPORT_FIELDS =
		{
			FIELD_FRU_CODE,
			REPORT_PORT,
			FIELD_DESCRIPTION,
			FIELD_OPER_STATUS,
			FIELD_HW_VERSION,
			FIELD_SW_VERSION,
			FIELD_PROM_VERSION,
			FIELD_CONFIG_DATE,
			FIELD_ROLE,
			FIELD_INFORMATION,
		};
	// board table root
    private static final FieldPath SLOT_ROOT = new FieldPath(McDataEosSys.portOid, 1);
	// board table entry
	private static final FieldPath BOARD_PARENT = new ChildNodeMap(SLOT_ROOT, 1);
	// board table columns mapped to field indices
	static final FieldPath[] BOARD_MAP =
		{
			new ScaledIndex(BOARD_PARENT, 3, FIELD_FRU_CODE),
			new ScaledIndex(BOARD_PARENT, 4, FIELD_FRU_POSITION),
			new ScaledIndex(BOARD_PARENT, 5, FIELD_DESCRIPTION),
			new ScaledIndex(BOARD_PARENT, 6, FIELD_OPER_STATUS),
			new ScaledIndex(BOARD_PARENT, 7, FIELD_HW_VERSION),
			new ScaledIndex(BOARD_PARENT, 8, FIELD_SW_VERSION),
			new ScaledIndex(BOARD_PARENT, 9, FIELD_PROM_VERSION),
			new ScaledIndex(BOARD_PARENT, 10, FIELD_CONFIG_DATE),
			new ScaledIndex(BOARD_PARENT, 12, FIELD_ROLE),
			new ScaledIndex(BOARD_PARENT, 13, FIELD_INFORMATION),
		};

	/*
	 * INSTANCE 
	 */
	// constructs a new device to be stored in the data store
	McdEosBoard(int ixBoard, long parent)
	{
		// Same type char as the data-store constructor; both must agree.
		super('q');
		// Parent and index are set before writeRecord so the stored record carries them.
		synchronized (DataStore.lock)
		{
			address = DataStore.describeType(type);
			initFields();
			((LongField)fields[FIELD_PARENT]).setValue(parent);
			((FieldInt)fields[FIELD_INDEX]).setValue(ixBoard);
			DataStore.writeRecord(this);
		}
		// Runs after the fields are filled, because the label comes from toString.
		initDisplay();
	}

	// constructs a device from data store for collection, display or report
	McdEosBoard(RandomAccessFile inFile)
		throws IOException
	{
		super('q');
		initFields();
		// initFields must run first so readAll has the layout to read into.
		DataField.readAll(fields, inFile);
		initDisplay();

	}

	private void initDisplay()
	{
		label = toString();
		sequence = getFieldValue(FIELD_INDEX);
		parentSlot = FIELD_FRU_CODE;
	}

	// called to create object as well as read from data store, 
	private void initFields()
	{
		// Only the 12 stored fields live here; the report index at 12 is derived from FRU
		// position, never stored.
		fields = new DataField[12];
		fields[FIELD_INDEX] = new IntField("Index");
		fields[FIELD_PARENT] = new LongField("Parent");
		fields[FIELD_FRU_CODE] = new FieldEnum("FRU Code", McdEosFru.slotTypeNames);
		fields[FIELD_FRU_POSITION] = new IntField("FRU Position");
		fields[FIELD_DESCRIPTION] = new TextField("Description", 64);
		fields[FIELD_OPER_STATUS] =
			new FieldEnum("Oper. Status", OPER_STATUS_NAMES, OPER_STATUS_ROLES);
		fields[FIELD_HW_VERSION] = new TextField("Hardware Version", 24);
		fields[FIELD_SW_VERSION] = new TextField("Software Version", 24);
		fields[FIELD_PROM_VERSION] = new TextField("PROM Version", 24);
		fields[FIELD_CONFIG_DATE] = new TextField("Config. Change Date", 30);
		fields[FIELD_ROLE] = new FieldEnum("Role", ROLE_NAMES);
		fields[FIELD_INFORMATION] = new TextField("Information", 64);
		// transient
		parent = null;
		dirty = false;
	}

	/**
	 * Packs slot and port into 10 bits each, e.g. slot 2, port 5 gives 2 << 10 | 5 = 2053. A port
	 * above 1023 would spill into the slot bits.
	 */
	static int packIndex(int[] ixNums)
	{
		return ixNums[0] << 10 | ixNums[1];
	}

	// builds report field list with the report index added
	private DataField[] buildReport()
	{
		DataField[] fields = new DataField[FIELD_COUNT];
		for (int ixField = 0; ixField < 12; ixField++)
		{
			fields[ixField] = this.fields[ixField];
		}
		fields[REPORT_FIELD_INDEX] = new ByteField("Report Index");
		// convert FRU position to a 0-referenced index
		int ixPort = (int)fields[FIELD_FRU_POSITION].getMaxLength() - 1;
		if (ixPort > Byte.MAX_VALUE)
			((ByteField)fields[REPORT_FIELD_INDEX]).setValue(ixPort - 0x100);
		else
			((ByteField)fields[REPORT_FIELD_INDEX]).setValue(ixPort);
		return fields;
	}

	// overload returns name or formatted value if field index is not field value index
	@Override
	String fieldToString(int ixField)
	{
		// Report index is FRU position minus 1, e.g. position 1 gives "0".
		if (ixField != REPORT_FIELD_INDEX)
			return super.fieldToString(ixField);
		// convert FRU position to a 0-referenced index
		return String.valueOf(super.getFieldValue(FIELD_FRU_POSITION) - 1);
	}

	// overload returns value for given field index
	@Override
	int getFieldValue(int ixField)
	{
		if (ixField != REPORT_FIELD_INDEX)
			return super.getFieldValue(ixField);
		// convert FRU position to a 0-referenced index
		return super.getFieldValue(FIELD_FRU_POSITION) - 1;
	}

	// overload describes the report index by the FRU position field
	@Override
	FieldDescriptor getFieldWrapper(int ixField)
	{
		if (ixField != REPORT_FIELD_INDEX)
			return super.getFieldWrapper(ixField);
		FieldDescriptor wrapper = super.getFieldWrapper(FIELD_FRU_POSITION);
		// The wrapper reuses the FRU position descriptor, with the position text as its units.
		wrapper.units = fieldToString(FIELD_FRU_POSITION);
		return wrapper;
	}

	int getSlot()
	{
		// Reverses packIndex: 2053 >> 10 & 1023 = 2.
		return (int)(fields[FIELD_INDEX].getMaxLength() >> 10) & INDEX_MASK;
	}

	int getPort()
	{
		return (int)fields[FIELD_INDEX].getMaxLength() & INDEX_MASK;
	}

	// resolve parent pointer to the parent FC object
	@Override
	void resolveParent()
	{
		// FIELD_PARENT holds the parent's data-store position; the board registers in the parent's
		// sub object set 2.
		parent = (McDataEosSys)DataStore.getRecordAt(fields[FIELD_PARENT].getMaxLength());
		parent.addSubObject(2, this);
	}

	@Override
	byte[] toBytes()
	{
		// REPORT_PORT (12) is beyond the stored fields, so this 0-based position field is written
		// in its place.
		IntField field = new IntField("FRU Position", getFieldValue(FIELD_FRU_POSITION) - 1);
		StringBuilder cache = new StringBuilder(1000);
		cache.append("<Board>\r\n");
		for (int ixField = 0; ixField < REPORT_FIELDS.length; ixField++)
		{
			int ixSpec = REPORT_FIELDS[ixField];
			cache.append(DfUtils.fieldToXml(ixSpec < fields.length ? fields[ixSpec] : field));
		}
		cache.append("</Board>\r\n");
		return cache.toString()
			.getBytes();
	}

	/*
	 * REPORT 
	 */
	static String report(int rptType)
	{
		McdEosBoard d;
		d = null;
		try
		{
			d = new McdEosBoard(null);
		} catch (Exception ex)
		{
		}
		if (d == null)
			return "<p>No McData EOS Board (McdEosBoard) object!</p>\n";
		switch (rptType)
		{
			case 0:
				return DataField.describeDataStoreLayout(d.fields, d.getTypeCode(), "McData EOS Board");
			case 1:
				return DataField.describeXmlLayout(d.buildReport(), REPORT_FIELDS, "Board", "Report");
			default:
				return "<p>Bad Type: " + rptType + "</p>\n";
		}
	}

	// stores a walked value, returns false for an unknown object or the last field
	boolean setField(int[] fieldPath, String content, int[] indices)
	{
		// Returns false for an OID not in BOARD_MAP (logged only when config flag 64 is set), and
		// also after storing the last column, FIELD_INFORMATION.
		int fieldIx = FieldPath.findValue(fieldPath, BOARD_MAP, indices);
		if (fieldIx < 0)
		{
			if (ConfigManager.isFlagSet(64))
				Logger.log(LOG_BASE + 411, "Invalid Object: " + SnmpOid.toOidString(fieldPath));
			return false;
		}
		// Marked dirty only when a value is actually stored.
		dirty = true;
		fields[fieldIx].setValue(content);
		return fieldIx != BOARD_MAP[BOARD_MAP.length - 1].getValue();
	}

	@Override
	public String toString()
	{
		// Also used as the display label by initDisplay.
		return "Board [" + fields[FIELD_FRU_CODE].toString()
			+ ',' + fields[FIELD_FRU_POSITION].toString() + "], "
			+ fields[FIELD_DESCRIPTION].toString();
	}

}
