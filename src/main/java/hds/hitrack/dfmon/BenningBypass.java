/*
 * Holds one bypass row of a Benning power system as a fixed array of typed data fields that is
 * kept in the DataStore, filled from SNMP poll replies and rendered as an XML fragment. New rows
 * get their parent address and index at construction and are written at once. Rows parsed from a
 * file start with no parent until resolveParent attaches them. Each poll reply goes through
 * storeValue, which matches its OID against BYPASS_ENTRY_OIDS and writes the value into the
 * matching field.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

//###############################################################################
//#                                                                             #
//# BenningBypass Class ...                                                     #
//#                                                                             #
//# This class/object holds the status fields for a bypass record/object        #
//#                                                                             #
//#*****************************************************************************#

final class BenningBypass extends ReportNode
{
	/**
	 * Log codes are offsets from this base, so the illegal-index message in storeValue logs as
	 * 90600.
	 */
	private static final int LOG_BASE = 90000;

	/**
	 *  Record fields.
	 */
	static final int PARENT_ADDRESS_INDEX   = 0;    // DataStore address of parent
	/**
	 * Set only by the primary constructor and never by polling; its value feeds sequence and the
	 * label.
	 */
	static final int INDEX_FIELD            = 1;
	static final int HARDWARE_VERSION_FIELD = 2;
	static final int STATUS_FIELD           = 3;
	static final int FAULT_FIELD            = 4;
	static final int INPUT_VOLTAGE1_FIELD   = 5;
	static final int INPUT_VOLTAGE2_FIELD   = 6;
	static final int OUTPUT_VOLTAGE_FIELD   = 7;
	static final int OUTPUT_CURRENT_FIELD   = 8;
	static final int FREQUENCY_FIELD        = 9;
	static final int ACTIVE_POWER_FIELD     = 10;
	static final int REACTIVE_POWER_FIELD   = 11;
	static final int COMPLEX_POWER_FIELD    = 12;
	static final int BYPASS_ADDRESS_FIELD   = 13;
	static final int RESERVED_FIELD         = 14;

	/**
	 *  Data constants
	 */
	private static final LabeledValue[] STATUS_VALUES = new LabeledValue[]
	{
		new LabeledValue( 0x00, "Undefined",             4 ),
		new LabeledValue( 0x01, "Mains Operation",       1 ),
		new LabeledValue( 0x02, "Inverter Operation",    2 ),
		new LabeledValue( 0x04, "Service Bypass Operation", 2 ),
	};


	/**
	 * Status and fault codes are bit values (0x01, 0x02, 0x04) given to a BitSetField; the 0x00
	 * entry labels the case with no bit set.
	 */
	private static final LabeledValue[] FAULT_VALUES = new LabeledValue[]
	{
		new LabeledValue( 0x00, "No Fault",           1 ),
		new LabeledValue( 0x01, "Major",              3 ),
		new LabeledValue( 0x02, "Minor",              3 ),
		new LabeledValue( 0x04, "Switchover Blocked", 3 ),
	};


	/**
	 *  Presentation data.
	 */
	private static final int[] DISPLAY_INDEXES = new int[]
	{
		INDEX_FIELD, HARDWARE_VERSION_FIELD, STATUS_FIELD,
		FAULT_FIELD, INPUT_VOLTAGE1_FIELD, INPUT_VOLTAGE2_FIELD,
		OUTPUT_VOLTAGE_FIELD, OUTPUT_CURRENT_FIELD, FREQUENCY_FIELD,
		ACTIVE_POWER_FIELD, REACTIVE_POWER_FIELD, COMPLEX_POWER_FIELD,
    BYPASS_ADDRESS_FIELD,
	};

	private static final String BYPASS_TAG = "Bypass";


	/**
	 *  Polling details ...
	 */
	static final OidNode BYPASS_ROOT_OID = new ChildNodeMap(BenningSys.powerNode, 1);
	/**
	 * The bypass subtree is child 1 of BenningSys.powerNode, with table and entry nodes as its
	 * children 1 and 2; polled columns sit under child 1 of the entry node.
	 */
	static final OidNode BYPASS_TABLE_OID = new OidNode(BYPASS_ROOT_OID, 1);
	static final OidNode BYPASS_ENTRY_OID = new OidNode(BYPASS_ROOT_OID, 2);
	/**
	 * Each ScaledIndex below pairs a column number with a field slot, and the two coincide: column
	 * 9 maps to FREQUENCY_FIELD (9). Columns run from 2 to 13, so polling never writes the parent
	 * address or the index.
	 */
	static final OidNode BYPASS_ENTRY_TABLE_OID = new ChildNodeMap(BYPASS_ENTRY_OID, 1);


	/**
	 *  List of Child/leaf nodes.
	 */
	static final OidNode[] BYPASS_ENTRY_OIDS = new OidNode[]
	{
		new ScaledIndex(BYPASS_ENTRY_TABLE_OID, 2, HARDWARE_VERSION_FIELD),
		new ScaledIndex(BYPASS_ENTRY_TABLE_OID, 3, STATUS_FIELD),
		new ScaledIndex(BYPASS_ENTRY_TABLE_OID, 4, FAULT_FIELD),
		new ScaledIndex(BYPASS_ENTRY_TABLE_OID, 5, INPUT_VOLTAGE1_FIELD),
		new ScaledIndex(BYPASS_ENTRY_TABLE_OID, 6, INPUT_VOLTAGE2_FIELD),
		new ScaledIndex(BYPASS_ENTRY_TABLE_OID, 7, OUTPUT_VOLTAGE_FIELD),
		new ScaledIndex(BYPASS_ENTRY_TABLE_OID, 8, OUTPUT_CURRENT_FIELD),
		new ScaledIndex(BYPASS_ENTRY_TABLE_OID, 9, FREQUENCY_FIELD),
		new ScaledIndex(BYPASS_ENTRY_TABLE_OID, 10, ACTIVE_POWER_FIELD),
		new ScaledIndex(BYPASS_ENTRY_TABLE_OID, 11, REACTIVE_POWER_FIELD),
		new ScaledIndex(BYPASS_ENTRY_TABLE_OID, 12, COMPLEX_POWER_FIELD),
		new ScaledIndex(BYPASS_ENTRY_TABLE_OID, 13, BYPASS_ADDRESS_FIELD),
	};


	/**
	 *  Primary constructor for new entries.
	 */
	BenningBypass( final int index, final BenningSys parent )
	{
		super( '\u00bc' );
		this.parent = parent;
		synchronized ( DataStore.lock )
		{
			this.address = DataStore.allocateAddress( type );
			// Fields must exist before the parent address and index are set, and both must be set
			// before writeRecord so that the stored copy carries them.
			createFields();
			((LongField)fields[PARENT_ADDRESS_INDEX]).setLongValue(
				parent.getAddress() );
			((FieldInt) fields[INDEX_FIELD]).setIntValue( index );
			DataStore.writeRecord( this );
		}
		// Must follow createFields and the index assignment, because it copies the index into
		// sequence and builds the label from it.
		initialize();
	}


	/**
	 *  Minimal parse/null constructor.
	 */
	BenningBypass(final RandomAccessFile ras) throws IOException
	{
		super('\u00bc');
		// Records read back from a file have no parent object yet; resolveParent fills it in
		// later.
		parent = null;
		createFields();
		DataField.readAll(fields, ras);
		initialize();
	}


	/**
	 *  Initializes various field values ...
	 */
	private void initialize()
	{
		// If the index field prints as 3, the label becomes "Bypass [3]"; parentSlot 0 is the slot
		// resolveParent registers this row under.
		sequence = getFieldValue( INDEX_FIELD );
		label = toString();
		parentSlot = 0;
	}


	/**
	 *  Instantiating fields ONLY (no values).
	 */
	private void createFields()
	{
		fields = new DataField[14];

		fields[PARENT_ADDRESS_INDEX]   = new LongField( "Parent DataStore Address" );
		fields[INDEX_FIELD]            = new FieldInt( "Index" );
		fields[HARDWARE_VERSION_FIELD] = new TextField( "Hardware Version", 16);
		fields[STATUS_FIELD]           = new BitSetField(
			"Status", STATUS_VALUES);
		fields[FAULT_FIELD]            = new BitSetField(
			"Fault", FAULT_VALUES);
		fields[INPUT_VOLTAGE1_FIELD]   = new FieldInt(
			"Input Voltage1", 1, -32768);
		fields[INPUT_VOLTAGE2_FIELD]   = new FieldInt(
			"Input Voltage2", 1, -32768);
		fields[OUTPUT_VOLTAGE_FIELD]   = new FieldInt(
			"Output Voltage", 1, -32768);
		fields[OUTPUT_CURRENT_FIELD]   = new FieldInt(
			"Output Current", 1, -32768);
		fields[FREQUENCY_FIELD]        = new FieldInt(
			"Frequency", 10, -32768);
		fields[ACTIVE_POWER_FIELD]     = new FieldInt(
			"Active Power", 1, -32768);
		fields[REACTIVE_POWER_FIELD]   = new FieldInt(
			"Reactive Power", 1, -32768);
		fields[COMPLEX_POWER_FIELD]    = new FieldInt(
			"Complex Power", 1, -32768);
		fields[BYPASS_ADDRESS_FIELD]    = new FieldInt(
			"Bypass Address");
	}


	/**
	 *  Finds associated parent from datastore.
	 */
	@Override
	void resolveParent()
	{
		// Casts the looked-up record to BenningSys and adds this row to it under parentSlot.
		parent = (BenningSys)DataStore.getRecordAt(
			fields[PARENT_ADDRESS_INDEX].getMaxLength() );
		parent.addSubObject( parentSlot, this );
	} // END: resolveParent()


	/**
	 *  Generates and returns an XML formatted report for this object.
	 */
	@Override
	String buildReport()
	{
		// Writes only the fields in DISPLAY_INDEXES, in that order, between Bypass tags with CRLF
		// line ends; the parent address is not in that list and never appears.
		final StringBuffer report = new StringBuffer( 1000 );

		report.append( "<"+ BYPASS_TAG +">\r\n" );
		for ( int i = 0; i < DISPLAY_INDEXES.length; i++ )
		{
			report.append(
				DfUtils.fieldToXml( fields[ DISPLAY_INDEXES[i] ] ) );
		}
		report.append( "</"+ BYPASS_TAG +">\r\n" );
		return report.toString();
	}


	/**
	 *  This record has no binary form.
	 */
	@Override
	byte[] toBytes() { return null; }


	/**
	 *  Returns the HTML text that describes field types and layout.
	 *
	 *  @param type An int that indicates the type of HTML content that
	 *  the tag will create.
	 *  @return A String with the HTML layout text content.
	 */
	static String getReportHtml( final int type )
	{
		BenningBypass bypass = null;
		// A throwaway instance from the parse constructor with a null file supplies the field
		// layout; any exception leaves bypass null and yields the fallback paragraph.
		try { bypass = new BenningBypass( null ); }
		catch (Exception ex) { /* IGNORE */ }
		if ( bypass == null ) return "<p>No BenningBypass object!</p>\n";
		// Type 0 describes the DataStore layout and type 1 the XML layout limited to
		// DISPLAY_INDEXES; any other value returns an error paragraph.
		switch ( type )
		{
		case 0:
			return DataField.describeDataStoreLayout( bypass.fields,
				bypass.getTypeCode(), "Benning Bypass" );
		case 1:
			return DataField.describeXmlLayout( bypass.fields,
				DISPLAY_INDEXES, BYPASS_TAG, HddsEs1LogFetch.listTagNames[0] );
		default:
			return "<p>Bad Type: "+ type +"</p>\n";
		}
	}


	/**
	 *  For handling poll results. ...
	 */
	boolean storeValue(final int[] oid, final String value) {
		// Zeroes the last OID component in place, which changes the caller's array, so the lookup
		// ignores that position. On a match the text is stored into the field at the returned
		// index and the record is marked dirty.
		oid[oid.length -1] = 0;
		final int index = OidNode.findValue(oid, BYPASS_ENTRY_OIDS);
		if (index >= 0) {
			fields[index].setValue(value);
			dirty = true;
		} else {
			// Unmatched OIDs are logged only when config flag 64 is set, and false is returned.
			if (ConfigManager.isFlagSet(64)) {
				Logger.log(LOG_BASE+600, "BenningBypass.store() ILLEGAL INDEX: "+index);
			}
			return false;
		}
		// Returns true only when BYPASS_ADDRESS_FIELD (13), the last column in BYPASS_ENTRY_OIDS,
		// was stored; any other stored column returns false.
		return (index == 13);
	}


	/**
	 *  Describe the BenningBypass object.
	 *
	 *  @return A String description of the object.
	 */
	@Override
	public String toString() { return "Bypass ["+ fields[INDEX_FIELD] +"]"; }

}
/* EOF */
