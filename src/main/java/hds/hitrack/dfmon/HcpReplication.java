/*
 * Holds one replication link under an HcpSys as 15 typed fields: field 0 the parent's data store
 * address, field 1 the index, fields 2 to 14 values from the agent. New objects get a registry
 * address and are written to the store under DataStoreRegistry.lock; restored ones are read from a
 * file and attached to their parent later through resolveParent, once all records are loaded.
 * store maps an incoming OID onto a field through items, while toXml and getReport expose the
 * fields and their layout for the viewer and the debug pages.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class HcpReplication extends FibreSubObject {
	private final static int logBase = 90000;

	final static int fieldIndex0 = 0;
	final static int fieldIndex1 = 1;
	final static int fieldIndex2 = 2;
	final static int fieldIndex3 = 3;
	final static int fieldIndex4 = 4;
	final static int fieldIndex5 = 5;
	final static int fieldIndex6 = 6;
	final static int fieldIndex7 = 7;
	final static int fieldIndex8 = 8;
	final static int fieldIndex9 = 9;
	final static int fieldIndex10 = 10;
	final static int fieldIndex11 = 11;
	final static int fieldIndex12 = 12;
	final static int fieldIndex13 = 13;
	final static int fieldIndex14 = 14;
	final static int fieldIndex15 = 15;

	/**
	 * Position 0 of each name table is null, so the names sit at positions 1 and 2.
	 */
	final static String[] sourceTargetNames = { null, "Source", "Target" };
	final static String[] suspendStateNames = { null, "Suspended", "Resumed" };
	final static String[] replicaRoleNames = { null, "Primary", "Replica" };

	// number fields in order as the viewer likes
	private final static int displayOrder[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
			11, 12, 13, 14 };
	private final static String typeName = "Replication";

	final static OidNode rootItem = new OidNode( HcpSys.OID_REPLICATION, 1 );
	final static OidNode replicationItem = new ChildNodeMap( rootItem, 1 );
	/**
	 * Each entry maps OID column n under replicationItem to field n, for n from 2 to 14; fields 0
	 * and 1 are never set from the agent.
	 */
	final static OidNode[] items = {
			new ScaledIndex( replicationItem, 2, fieldIndex2 ),
			new ScaledIndex( replicationItem, 3, fieldIndex3 ),
			new ScaledIndex( replicationItem, 4, fieldIndex4 ),
			new ScaledIndex( replicationItem, 5, fieldIndex5 ),
			new ScaledIndex( replicationItem, 6, fieldIndex6 ),
			new ScaledIndex( replicationItem, 7, fieldIndex7 ),
			new ScaledIndex( replicationItem, 8, fieldIndex8 ),
			new ScaledIndex( replicationItem, 9, fieldIndex9 ),
			new ScaledIndex( replicationItem, 10, fieldIndex10 ),
			new ScaledIndex( replicationItem, 11, fieldIndex11 ),
			new ScaledIndex( replicationItem, 12, fieldIndex12 ),
			new ScaledIndex( replicationItem, 13, fieldIndex13 ),
			new ScaledIndex( replicationItem, 14, fieldIndex14 ) };

	/*
	 * constructor for newly found objects
	 */
	HcpReplication( int index, HcpSys parent ) {
		super( '\u00c3' );
		this.parent = parent;
		// Address, parent address and index are all set before writeRecord, inside the registry
		// lock, so the stored record carries its key fields.
		synchronized ( DataStoreRegistry.lock ) {
			address = DataStoreRegistry.describeType( type );
			createFields();
			( (LongField) fields[fieldIndex0] ).setValue( parent.getAddress() );
			( (FieldInt) fields[fieldIndex1] ).setValue( index );
			DataStoreRegistry.writeRecord( this );
		}
		// Runs after the fields are filled, because it reads the index and builds the label from
		// them.
		initialize();
	}

	/*
	 * constructor for restored objects
	 */
	HcpReplication( RandomAccessFile file ) throws IOException {
		super( '\u00c3' );
		parent = null;
		// The field objects must exist before readAll fills them from the file.
		createFields();
		DataField.readAll( fields, file );
		initialize();
	}

	private void initialize() {
		sequence = getFieldValue( fieldIndex1 );
		label = toString();
		// Slot 2 is where resolveParent registers this object in the parent.
		parentSlot = 2; // slot in parent's array
	}

	private void createFields() {
		fields = new DataField[15];
		fields[fieldIndex0] = new LongField( "Parent DataStore Address" );
		fields[fieldIndex1] = new IntField( "Index" );
		fields[fieldIndex2] = new TextField( "Link Name", 30 );
		fields[fieldIndex3] = new TextField( "Link ID", 20 );
		fields[fieldIndex4] = new TextField( "Remote Name", 30 );
		fields[fieldIndex5] = new IntField( "Remote Port" );
		fields[fieldIndex6] = new TextField( "State", 30 );
		// String names
		fields[fieldIndex7] = new FieldEnum( "Authoritative", sourceTargetNames );
		fields[fieldIndex8] = new FieldEnum( "Suspended", suspendStateNames );
		fields[fieldIndex9] = new FieldEnum( "Master", replicaRoleNames );
		fields[fieldIndex10] = new LongField( "Backlog Seconds" );
		fields[fieldIndex11] = new ByteCountString( "Total Bytes" );
		fields[fieldIndex12] = new LongField( "Byte Transfer Rate" );
		fields[fieldIndex13] = new LongField( "Total Operations" );
		fields[fieldIndex14] = new LongField( "Operations Rate" );
	}

	/*
	 * call on init after all objects have been created
	 */
	@Override
	void resolveParent() {
		// Needs every record loaded first; the cast throws ClassCastException if the record found
		// is not an HcpSys.
		parent = (HcpSys) DataStoreRegistry
				.getRecordAt( fields[fieldIndex0].getMaxLength() );
		parent.addSubObject( parentSlot, this );
	}

	/*
	 * format as XML for the viewer
	 */
	String toXml() {
		StringBuffer buf = new StringBuffer( 1000 );
		buf.append( "<Replication>\r\n" );
		// Emits fields 1 to 14 in order, leaving out the parent address.
		for ( int i = 0; i < displayOrder.length; i++ )
			buf.append( DfUtils.fieldToXml( fields[displayOrder[i]] ) );
		buf.append( "</Replication>\r\n" );
		return buf.toString();
	}

	/*
	 * get binary data for display on the configuration page
	 */
	@Override
	byte[] toBytes() {
		return null;
	}

	/*
	 * get human readable report for the Debug menu
	 */
	static String getReport( int type ) {
		HcpReplication test = null;
		try {
			// A throwaway instance with no file, used only for its field layout; any exception
			// leaves test null and yields the message below.
			test = new HcpReplication( (RandomAccessFile) null );
		} catch ( Exception qq ) {
		}
		if ( test == null )
			return "<p>No HcpReplication object!</p>\n";
		switch ( type ) {
		case 0:
			return DataField.describeDataStoreLayout( test.fields, test.getTypeCode(),
					"Hcp Replication" );
		case 1:
			return DataField.describeXmlLayout( test.fields, displayOrder,
					"Replication", "ReplicationList" );
		default:
			return "<p>Bad Type: " + type + "</p>\n";
		}
	}

	/*
	 * store data from agent; return true if must log
	 */
	boolean store( int[] oids, String value ) {
		// Changes the caller's array in place: its last element becomes 0 before the lookup.
		oids[oids.length - 1] = 0; // clear-this is correct
		int slot = OidNode.findValue( oids, items );
		if ( slot >= 0 ) {
			dirty = true;
			fields[slot].setValue( value );
			// True only for field 14, the last entry in items.
			return ( slot == fieldIndex14 );
		}
		// Debug flag 64 gates the log; slot is always negative at this point.
		if ( ConfigManager.isFlagSet( 64 ) )
			Logger.log( logBase + 612, "HcpReplication.store() ILLEGAL INDEX: "
					+ slot );
		return false;
	}

	/*
	 * human readable string for debugging
	 */
	@Override
	public String toString() {
		// Reads like Hcp Replication [index] link name, built from the fields' own string forms.
		return new StringBuffer( "Hcp Replication [" ).append( fields[fieldIndex1] )
				.append( "] " ).append( fields[fieldIndex2] ).toString();
	}
}
