/*
 * Polls a Titan storage system over SNMP as a state machine and keeps the results as typed system
 * fields plus maps of sub-object records. After setListener resets the state, fetchWith sends the
 * request for the current pollState, and processResponse stores the reply and picks the next
 * state. Scalar system fields come first, with one GET per OID_TABLE entry. Table walks follow for
 * power, temperature, fans, pNode and vNode rows, optionally system drives, and then license3
 * entries. Each walk alternates a GET-NEXT discovery step that finds the next row with GETs for
 * that row's columns. fetchFor later writes the XML report from the fields and maps.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

//###############################################################################
//#                                                                             #
//# TitanSys Class ...                                                          #
//#                                                                             #
//# This class/object holds the System field information for a Titan           #
//# system.                                                                     #
//#                                                                             #
//#*****************************************************************************#

final class TitanSys extends SnmpDevice
{
	/**
	 * Log codes are offsets from this base; for example, POLL_LOG_BASE+401 logs as 90401.
	 */
	private static final int POLL_LOG_BASE = 90000;

	/**
	 *  Constants for TitanSys values and indexes into getValue() method ...
	 */
	static final int CLIENT_LOAD_FACTOR_INDEX = 0; // Integer
	static final int SYSTEM_LOAD_FACTOR_INDEX = 1; // Integer
	static final int CLUSTER_NAME_INDEX       = 2; // String
	static final int CLUSTER_UUID_INDEX       = 3; // String
	static final int CLUSTER_CONFIG_INDEX     = 4; // Enumeration
	static final int QUORUM_DEVICE_NAME_INDEX = 5; // String
	static final int QUORUM_DEVICE_IP_INDEX   = 6; // String
	static final int QUORUM_OWNED_BY_INDEX    = 7; // Location
	static final int QUORUM_STATUS_INDEX      = 8; // Enumeration
	static final int SECURITY_MODE_INDEX      = 9; // Enumeration
	static final int DOMAIN_NAME_INDEX        = 10; // String
	static final int SNMP_MODE_INDEX          = 11; // Enumeration
	static final int SOFTWARE_VERSION_INDEX   = 12; // String
	/**
	 * The hardware version is the last OID_TABLE entry, so storing it in processResponse ends the
	 * system phase; describeField also reads it.
	 */
	static final int HARDWARE_VERSION_INDEX   = 13; // String
	/**
	 * Equals the fields array length and so has no slot.
	 */
	static final int RESERVED_INDEX           = 14;

	/**
	 * Type numbers index subObjects and SECTION_NAMES; initialize creates maps for 0 to 7 only, so
	 * UNKNOWN_TYPE (8) has no map.
	 */
	static final int POWER_TYPE = 0;
	static final int TEMPERATURE_TYPE = 1;
	static final int FANS_TYPE = 2;
	static final int CLUSTER_PNODE_TYPE = 3;
	static final int CLUSTER_VNODE_TYPE = 4;
	static final int SYSTEM_DRIVES_TYPE = 5;
	static final int LICENSES_TYPE = 6;
	static final int LICENSE3_TYPE = 7;
	static final int UNKNOWN_TYPE = 8;

	static final String SYSTEM_AREA_TAG = "SystemArea";
	static final String PS_CONFIG_TAG = "PsConfig";
	static final String TEMPERATURE_TAG = "Temperature";
	static final String FANS_TAG = "Fans";
	static final String POWER_TAG = "Power";
	static final String CLUSTER_PNODE_TAG = "ClusterPNode";
	static final String CLUSTER_VNODE_TAG = "ClusterVNode";
	static final String SYSTEM_DRIVES_TAG = "SystemDrives";
	static final String LICENSES_TAG = "Licenses";

	/**
	 * Ordered by type number, from SECTION_NAMES[POWER_TYPE] = "Power" to index 6, "Licenses";
	 * LICENSE3_TYPE (7) has no name.
	 */
	private static final String[] SECTION_NAMES = {
		POWER_TAG, TEMPERATURE_TAG, FANS_TAG,
		CLUSTER_PNODE_TAG, CLUSTER_VNODE_TAG, SYSTEM_DRIVES_TAG,
		LICENSES_TAG
	};

	private static final String[] YES_NO_NAMES = new String[] {
		null, "Yes", "No"
	};

	private static final String[] CLUSTER_CONFIG_NAMES = new String[] {
		null, "Single Node", "Active Standby", "Active Active", "Unknown"
	};

	private static final String[] QUORUM_STATUS_NAMES = new String[] {
		"Unknown", "Unconfigured", "Offline", "Owned"
	};

	private static final String[] SECURITY_MODE_NAMES = new String[] {
		null, "Mixed", "Unix", "No Security", "Unknown"
	};

	private static final String[] SNMP_MODE_NAMES = new String[] {
		null, "Bilingual", "Version1", "Version2c", "Unknown"
	};
	/**
	 * Runs parallel to SNMP_MODE_NAMES, one entry per mode, and is passed with it to the SNMP Mode
	 * field.
	 */
	static final int[] SNMP_MODE_SIZES = new int[]   { 0, 4, 2, 4, 4 };


	/**
	 *  Titan OID tree.
	 */
	private static String SYSTEM_DRIVE_SETTING = null;
	private static final int SYSTEM_OID_BASE = 11096;
	/**
	 * The tree starts at child 11096 of the enterprises node. Parents below follow the code, not
	 * the names: POWER_OID, FANS_OID and CLUSTER_OID all sit under TEMPERATURE_OID, and
	 * CLUSTER_PNODE_OID sits under FANS_OID.
	 */
	static final OidNode ROOT_OID = new ChildNodeMap(
		OidNode.ENTERPRISES, SYSTEM_OID_BASE );
	static final OidNode PS_CONFIG_OID = new OidNode(
		ROOT_OID, 6 );
	static final OidNode PS_CONFIG_STATUS_OID = new OidNode( PS_CONFIG_OID, 1 );
	static final OidNode TEMPERATURE_OID = new ChildNodeMap(
		PS_CONFIG_STATUS_OID, 1 );
	static final OidNode POWER_OID = new ChildNodeMap(
		TEMPERATURE_OID, 1 );
	static final OidNode FANS_OID = new OidNode(
		TEMPERATURE_OID, 3 );
	static final OidNode FAN_TABLE_OID = new OidNode(
		TEMPERATURE_OID, 4 );
	static final OidNode CLUSTER_OID = new ChildNodeMap(
		TEMPERATURE_OID, 5 );

	/**
	 *  Outlining the structure for the Power Units ...
	 */
	static final OidNode POWER_SUPPLY_OID = new ChildNodeMap(
		POWER_OID, 1 );
	static final OidNode POWER_TABLE_OID = new ChildNodeMap(
		POWER_OID, 2 );
	static final OidNode POWER_ENTRY_OID = new ChildNodeMap(
		POWER_TABLE_OID, 1 );
	static final OidNode POWER_ENTRY_TABLE_OID = new ChildNodeMap(
		POWER_TABLE_OID, 5 );
	static final OidNode POWER_STATUS_OID = new ChildNodeMap(
		POWER_OID, 3 );
	static final OidNode POWER_STATUS_VALUE_OID = new OidNode(
		POWER_STATUS_OID, 1);
	static final OidNode POWER_LOAD_OID = new ChildNodeMap(
		POWER_STATUS_OID, 4 );

	/**
	 *  Outlining the structure for the Clusters ...
	 */
	static final OidNode CLUSTER_PNODE_OID = new ChildNodeMap(
		FANS_OID, 1 );
	static final OidNode CLUSTER_VNODE_OID = new ChildNodeMap(
		CLUSTER_OID, 6 );
	static final OidNode LICENSE_OID = new ChildNodeMap(
		CLUSTER_OID, 7 );

	/**
	 *  Outlining some scalar OID for the Licenses ...
	 */
    static final OidNode SYS_PARAM_LICENSE = new ScaledIndex(
		POWER_ENTRY_TABLE_OID, 10, 0, 1);
    /**
     * These two OIDs are the fixed GET-NEXT starting points that fetchWith uses for the vNodeFirst
     * and sysDriveFirst steps.
     */
    static final OidNode LICENSE_STATUS = new ScaledIndex(
		POWER_LOAD_OID, 1, 0, 1);

	/**
	 *  Table of scalar values ...
	 */
	private static final OidNode[] OID_TABLE = new OidNode[]
	{
		new ScaledIndex( POWER_ENTRY_OID, 6,
			CLIENT_LOAD_FACTOR_INDEX, 1 ),
		new ScaledIndex( POWER_ENTRY_OID, 7,
			SYSTEM_LOAD_FACTOR_INDEX, 1 ),
		new ScaledIndex( POWER_ENTRY_TABLE_OID, 1,
			CLUSTER_NAME_INDEX, 1 ),
		new ScaledIndex( POWER_ENTRY_TABLE_OID, 2,
			CLUSTER_UUID_INDEX, 1 ),
		new ScaledIndex( POWER_ENTRY_TABLE_OID, 3,
			CLUSTER_CONFIG_INDEX, 1 ),
		new ScaledIndex( POWER_ENTRY_TABLE_OID, 4,
			QUORUM_DEVICE_NAME_INDEX, 1 ),
		new ScaledIndex( POWER_ENTRY_TABLE_OID, 5,
			QUORUM_DEVICE_IP_INDEX, 1 ),
		new ScaledIndex( POWER_ENTRY_TABLE_OID, 6,
			QUORUM_OWNED_BY_INDEX, 1 ),
		new ScaledIndex( POWER_ENTRY_TABLE_OID, 7,
			QUORUM_STATUS_INDEX, 1 ),
		new ScaledIndex( CLUSTER_PNODE_OID, 1,
			SECURITY_MODE_INDEX, 1 ),
		new ScaledIndex( CLUSTER_PNODE_OID, 2,
			DOMAIN_NAME_INDEX, 1 ),
		new ScaledIndex( CLUSTER_VNODE_OID, 1,
			SNMP_MODE_INDEX, 1 ),
		new ScaledIndex( LICENSE_OID, 1,
			SOFTWARE_VERSION_INDEX, 1 ),
		new ScaledIndex( LICENSE_OID, 2,
			HARDWARE_VERSION_INDEX, 1 ),
	};


	/**
	 * Selects the request fetchWith sends and how processResponse reads the reply; setListener
	 * resets it to system.
	 */
	private ComponentType pollState; // current/last poll attempt
	/**
	 * Position of the next OID_TABLE entry to GET during the system phase; fetchWith advances it
	 * and setListener sets it back to 0.
	 */
	private int discoveryIndex;


	/**
	 *  Primary constructor for new systems ...
	 */
	TitanSys()
	{
		super( '\u00a5' );
		// Allocation, field setup and the first write happen under DataStore.lock, so the record
		// is stored together with its new address.
		synchronized( DataStore.lock )
		{
			address = DataStore.allocateAddress( type );
			initialize();
			DataStore.writeRecord( this );
		}
	}


	/**
	 *  Minimal parse/null constructor for ...
	 */
	TitanSys( final RandomAccessFile ras ) throws IOException
	{
		super( '\u00a5' );
		// initialize must run first because readAll fills the fields it creates.
		initialize();
		DataField.readAll( fields, ras );
	}


	/**
	 *  Nothing special here ...
	 */
	@Override
	void onDeviceBound( final FibreDevice parent ) { }


	/**
	 *  Creates the fields and the sub-object maps.
	 */
	@Override
	protected void initialize()
	{
		// Fourteen fields fill slots 0 to 13 in the order of the index constants; the eight maps
		// match type numbers 0 to 7, each with its own initial capacity.
		fields = new DataField[14];

		fields[0] = new FieldInt( "Client Load Factor" );
		fields[1] = new FieldInt( "System Load Factor" );
		fields[2] = new TextField( "Cluster Name", 30 );
		fields[3] = new TextField( "Cluster UUID", 40 );
		fields[4] = new FieldEnum( "Cluster Config", CLUSTER_CONFIG_NAMES );
		fields[5] = new TextField( "Quorom Device Name", 30 );
		fields[6] = new TextField( "Quorom Device IP", 30 );
		fields[7] = new LocationField( "Quorom Owned By" );
		fields[8] = new FieldEnum( "Quorom Status", QUORUM_STATUS_NAMES );
		fields[9] = new FieldEnum( "Security Mode", SECURITY_MODE_NAMES );
		fields[10] = new TextField( "Domain Name", 20 );
		fields[11] = new FieldEnum( "SNMP Mode", SNMP_MODE_NAMES, SNMP_MODE_SIZES );
		fields[12] = new TextField( "Software Version", 40 );
		fields[13] = new TextField( "Hardware Version", 20 );

		subObjects = new HashMap[8];
		subObjects[POWER_TYPE] = new HashMap<Integer, Record>( 6, 0.75f );
		subObjects[TEMPERATURE_TYPE] = new HashMap<Integer, Record>( 8, 0.75f );
		subObjects[FANS_TYPE] = new HashMap<Integer, Record>( 8, 0.75f );
		subObjects[CLUSTER_PNODE_TYPE] = new HashMap<Integer, Record>( 4, 0.75f );
		subObjects[CLUSTER_VNODE_TYPE] = new HashMap<Integer, Record>( 6, 0.75f );
		subObjects[SYSTEM_DRIVES_TYPE] = new HashMap<Integer, Record>( 32, 0.75f );
		subObjects[LICENSES_TYPE] = new HashMap<Integer, Record>( 4, 0.75f );
		subObjects[LICENSE3_TYPE] = new HashMap<Integer, Record>( 8, 0.75f );

		// Read the system drive polling setting once.
		if ( SYSTEM_DRIVE_SETTING == null )
		{
			// The setting is static and read only while it is null, so the first TitanSys
			// initialized fixes it for all instances. Later, "yes" in any letter case enables the
			// system drive walk, and any other value skips it.
			SYSTEM_DRIVE_SETTING = ConfigManager.getStringOrDefault(
				"TitanSystemDrive", "no" );
		}
	}


	/**
	 *  Fills in the probe results when missing, then collects as usual.
	 */
	@Override
	ReportTrigger collectRows( final FibreDevice fibre )
	{
		// When field 2 of the fibre device is empty, it is filled from createSerialNumber and
		// modifyStatus(0, 524288) is applied; the inherited collectRows runs in either case.
		if ( fibre.getField( 2 ).length() < 1 )
		{
			final String results = createSerialNumber( null, fibre );
			fibre.setField( 2, results );
			fibre.modifyStatus( 0, 524288 );
		}
		return super.collectRows( fibre );
	}


	/**
	 *  Describes the Titan object.
	 *
	 *  OVERRIDDEN TO PROVIDE A MORE SPECIFIC PLATFORM DESCRIPTION.
	 */
	@Override
	String describeField( final int index )
	{
		// Negative indexes return fixed platform text, -2 derives the model from the hardware
		// version, and any other index goes to the superclass.
		switch ( index )
		{
		case -4:
			return "bluearc";

		case -3:
			return "";

		case -2:
			// The check ignores case: a hardware version of "HighEnd-1" lowercases to "highend-1",
			// contains "high" and yields "Titan", while an empty version yields "30x0".
			final String s = fields[HARDWARE_VERSION_INDEX].toString().toLowerCase();
			return ( ( s == null ) || ( s.indexOf( "high" ) >= 0 ) ) ? "Titan" : "30x0";

		case -1:
			return "Acme NAS (ANAS) Platform";

		default:
			return super.describeField( index );
		}
	}


	/**
	 *  Get the type of the Titan record ...
	 */
	@Override
	byte getFieldType() { return 84; }


	/**
	 *  Obtain the version number of the record ...
	 */
	@Override
	int getVersionNumber() { return 2; }


	/**
	 *  Sends the next request for the current poll state.
	 */
	@Override
	boolean fetchWith( final Snmpmgr mgr ) throws PelmeLorException
	{
		// Stays null for the system state, which sends from OID_TABLE instead.
		OidNode[] nodes = null; // used by discovery calls

		// Flag 64 traces each state before its request is built.
		if ( ConfigManager.isFlagSet( 64 ) )
		{
			Logger.log( POLL_LOG_BASE+401, "performPoll state: "+ pollState );
		}

		// Picks the column spec table for the current row kind; the discovery and row states of
		// one kind share a table.
		switch ( pollState )
		{
		case power:
		case powerDiscovery:
			nodes = TitanPowerUnit.PSU_TYPES;
			break;

		case temp:
		case tempDiscovery:
			nodes = TitanTemp.sensorSpecs;
			break;

		case fan:
		case fanDiscovery:
			nodes = Fan.SPEC_TABLE;
			break;

		case pNode:
		case pNodeDiscovery:
			nodes = TitanClusterPNode.storeIndexes;
			break;

		case vNodeFirst:
		case vNode:
		case vNodeDiscovery:
			nodes = ClusterVNode.FIELD_TYPES;
			break;

		case sysDriveFirst:
		case sysDrive:
		case sysDriveDiscovery:
			nodes = TitanSystemDrive.DRIVE_ITEMS;
			break;

		case license:
		case licenseDiscovery:
			nodes = TitanLicense.items;
			break;

		case license3:
		case license3Discovery:
			nodes = License3Device.INDEX_SPECS;
			break;

		default:
			break;
		}

		/**
		 *  This must handle "get next" request for "table" advancement
		 */
		switch ( pollState )
		{
		// Discovery states send one GET-NEXT from the table's first column plus the current
		// instance suffix; the reply names the next existing row, which processResponse hands to
		// advanceInstanceIndex.
		case powerDiscovery:
		case tempDiscovery:
		case fanDiscovery:
		case pNodeDiscovery:
		case vNodeDiscovery:
		case sysDriveDiscovery:
		case licenseDiscovery:
		case license3Discovery:
			// The request list is cleared first so that only this one OID goes out.
			mgr.getObjects().clear();
			mgr.getObjects().add( new SNMPObject(
				nodes[0].getPathString() + getInstanceSuffix() ) );
			if ( ConfigManager.isFlagSet( 1088 ) )
			{
				Logger.log( POLL_LOG_BASE+402, "Discovery: "+
					mgr.getObjects().item(0).getOid() );
			}
			mgr.sendGetNextRequest();
			break;

		// Row states request that row's columns: fieldIndexes still holds the OID parsed from the
		// previous reply, and it is passed with the spec table and instance suffix to
		// sendRequests.
		case power:
		case temp:
		case fan:
		case pNode:
		case vNode:
		case sysDrive:
		case license:
		case license3:
			sendRequests( fieldIndexes, nodes, mgr, getInstanceSuffix() );
			break;

		// The first vNode and system drive steps start their GET-NEXT from fixed OIDs with no
		// instance suffix, and they log under the same code, 90402, as the other discovery steps.
		case vNodeFirst:
			mgr.getObjects().clear();
			mgr.getObjects().add(new SNMPObject(SYS_PARAM_LICENSE.getPathString()));
			if(ConfigManager.isFlagSet(1088)) {
				Logger.log(90402, "Discovery: " + mgr.getObjects().item(0).getOid());
			}
			mgr.sendGetNextRequest();
			break;

		case sysDriveFirst:
			mgr.getObjects().clear();
			mgr.getObjects().add(new SNMPObject(LICENSE_STATUS.getPathString()));
			if(ConfigManager.isFlagSet(1088)) {
				Logger.log(90402, "Discovery: " + mgr.getObjects().item(0).getOid());
			}
			mgr.sendGetNextRequest();
			break;

		// Each system step GETs the next OID_TABLE entry and advances discoveryIndex; when the
		// hardware version reply arrives, processResponse switches to power discovery.
		case system:
			mgr.getObjects().clear();
			mgr.getObjects().add(
				new SNMPObject(OID_TABLE[discoveryIndex++].getPathString()));
			mgr.sendGetRequest();
			break;

		// Any other state sends nothing and returns false.
		default:
			return false;
		}
		return true;
	}


	/**
	 *  Writes the XML report for this system and its sub-objects.
	 */
	@Override
	boolean fetchFor( final FibreDevice fake, final char type )
	{
		int i = 0; // generic loop index

		// Sections are written in this order, with temperature first rather than in type-number
		// order. LICENSE3_TYPE is not listed, so its records are not reported. Each value indexes
		// SECTION_NAMES, which has names only for 0 to 6.
		final int[] configSections = new int[]
		{
			TEMPERATURE_TYPE, FANS_TYPE, POWER_TYPE,
			CLUSTER_PNODE_TYPE, CLUSTER_VNODE_TYPE, SYSTEM_DRIVES_TYPE,
			LICENSES_TYPE
		};
		final ReportFile report = new ReportFile( fake, type );
		boolean success = false;

		try
		{
			// The fibre device's own XML comes first; setOffset then receives its sort index
			// before the system area is written.
			report.writeText( fake.buildXmlReport( type ) );
			report.setOffset( fake.getSortIndex() );
			report.writeText( "<"+ SYSTEM_AREA_TAG +">\r\n" );
			for ( i = 0; i < fields.length; i++ )
			{
				if ( fields[i] != null )
				{
					report.writeText( DfUtils.fieldToXml( fields[i] ) );
				}
			}
			report.writeText( "</"+ SYSTEM_AREA_TAG +">\r\n" );
			for ( i = 0; i < configSections.length; i++ )
			{
				int idx = configSections[i];
				// Each section has a count attribute equal to its map size, e.g. <Fans count="3">
				// for three fan records, followed by their reports in the order getSubObjectKeys
				// returns.
				report.writeText( "<"+ SECTION_NAMES[idx]+
					" count=\""+ subObjects[idx].size() +"\">\r\n" );
				final Integer[] keys = getSubObjectKeys( idx, true );
				for ( int j = 0; j < keys.length; j++ )
				{
					final ReportNode sub = (ReportNode) subObjects[idx].get( keys[j] );
					if ( sub != null )
					{
						report.writeText( sub.buildReport() );
					}
				}
				report.writeText( "</"+ SECTION_NAMES[idx] +">\r\n" );
			}
			report.writeText( "</Report>\r\n" );
			success = true;
		}
		catch ( Exception ex )
		{
			// Any exception stops the report at that point and is logged; closeReport is then
			// called with the outcome in every case.
			Logger.log( POLL_LOG_BASE+603, "FAILED TO CREATE REPORT "+
				"["+ report +"]: "+ ex );
		}
		report.closeReport( success );

		return success;
	}


	/**
	 *  Returns the HTML text that describes field types and layout.
	 *
	 *  @param type An int that indicates the type of HTML content that
	 *  will be created.
	 *  @return A String with the HTML layout text content.
	 */
	static String getReportHtml( final int type )
	{
		TitanSys sys = null;
		// A throwaway instance from the parse constructor with a null file supplies the layout; an
		// exception leaves sys null and returns the fallback paragraph.
		try { sys = new TitanSys( null ); }
		catch ( Exception ex ) { /* IGNORE EXCEPTION */ }
		if ( sys == null ) return "<p>No TitanSys object!</p>\n";
		// Type 0 gives the DataStore layout, type 1 the XML layout under SystemArea within Report,
		// and any other value an error paragraph.
		switch ( type )
		{
		case 0:
			return DataField.describeDataStoreLayout( sys.fields,
				sys.getTypeCode(), "Titan Sys" );
		case 1:
			return DataField.describeXmlLayout( sys.fields, (int[]) null,
				SYSTEM_AREA_TAG, "Report" );
		default:
			return "<p>Bad Type: "+ type +"</p>\n";
		}
	}


	/**
	 *  Logs all collected sub-objects.
	 */
	@Override
	void resetPolling()
	{
		// Logs this device and then every record in the eight sub-object maps, in the order
		// getSubObjectKeys returns; no poll state changes.
		Logger.log( POLL_LOG_BASE+201, "  "+ describe() +" Titan Sys" );

		for ( int i = 0; i < 8; i++ )
		{
			final Integer[] keys = getSubObjectKeys( i, true );
			for ( Integer key : keys )
			{
				final FibreSubObject sub = getSubObject( i, key );
				Logger.log( POLL_LOG_BASE+202, "   "+ sub.label +" "+ sub );
			}
		}
	}


	/**
	 *  Resets the poll state before a new poll.
	 */
	@Override
	void setListener( final DevicePoller listener )
	{
		// Each poll starts in the system phase with discoveryIndex 0 and no parsed OID, so this
		// must run before fetchWith.
		this.poller = listener;
		discoveryIndex = 0;
		pollState = ComponentType.system;
		fieldIndexes = null;
	}


	/**
	 *  Returns the result of the poll attempt.
	 */
	@Override
	PollResult processResponse( final String oid, final byte[] data )
	{
		int i = -1;

		// The reply bytes are decoded with the platform default charset. Each reply overwrites
		// name and label, and fieldIndexes keeps the parsed reply OID for the next request.
		name = new String( data );
		fieldIndexes = SnmpOid.parseOid( oid );
		this.label = oid;

		// Each kind follows one pattern. The discovery state calls advanceInstanceIndex on the
		// reply OID. False means the walk has left the table, so the instance index is reset and
		// the next kind's discovery begins. Otherwise the state becomes the row state and falls
		// through to store the reply at once. A store that returns true marks the row complete and
		// goes back to discovery for the next row.
		switch (pollState) {
		case powerDiscovery:
			if (!advanceInstanceIndex(fieldIndexes)) {
				resetInstanceIndex(2);
				pollState = ComponentType.tempDiscovery;
				break;
			}
			pollState = ComponentType.power;
		case power:
			// Power and temperature rows build their map keys from instanceIndex and reset it with
			// 2 rather than 1; the other kinds key on instanceIndex[0].
			final int ix = TitanPowerUnit.combine(instanceIndex);
			TitanPowerUnit pwr = (TitanPowerUnit)subObjects[POWER_TYPE].get(ix);
			// A record is created the first time its key is seen and reused for later replies with
			// the same key.
			if(pwr == null) {
				pwr = new TitanPowerUnit(ix, this);
				addSubObject(POWER_TYPE, pwr);
			}
			if(pwr.store(fieldIndexes, name, instanceIndex)) {
				pollState = ComponentType.powerDiscovery;
			}
			break;

		case tempDiscovery:
			if (!advanceInstanceIndex(fieldIndexes)) {
				resetInstanceIndex(2);
				pollState = ComponentType.fanDiscovery;
				break;
			}
			pollState = ComponentType.temp;
		case temp:
			final int tix = TitanTemp.packKey(instanceIndex);
			TitanTemp temp = (TitanTemp)subObjects[TEMPERATURE_TYPE].get(tix);
			if(temp == null) {
				temp = new TitanTemp(tix, this);
				addSubObject(TEMPERATURE_TYPE, temp);
			}
			if(temp.store(fieldIndexes, name, instanceIndex)) {
				pollState = ComponentType.tempDiscovery;
			}
			break;

		case fanDiscovery:
			if (!(advanceInstanceIndex(fieldIndexes))) {
				resetInstanceIndex(1);
				pollState = ComponentType.pNodeDiscovery;
				break;
			}
			pollState = ComponentType.fan;
		case fan:
			final int fix = Fan.pack(instanceIndex);
			Fan fan = (Fan)subObjects[FANS_TYPE].get(fix);
			if(fan == null) {
				fan = new Fan(fix, this);
				addSubObject(FANS_TYPE, fan);
			}
			if(fan.store(fieldIndexes, name, instanceIndex)) {
				pollState = ComponentType.fanDiscovery;
			}
			break;

		case pNodeDiscovery:
			if (!advanceInstanceIndex(fieldIndexes)) {
				resetInstanceIndex(1);
				pollState = ComponentType.vNodeFirst;
				break;
			}
			pollState = ComponentType.pNode;
		case pNode:
			int pix = instanceIndex[0];
			TitanClusterPNode pnode =
				(TitanClusterPNode)subObjects[CLUSTER_PNODE_TYPE].get(pix);
			if(pnode == null) {
				pnode = new TitanClusterPNode(pix, this);
				addSubObject(CLUSTER_PNODE_TYPE, pnode);
			}
			if(pnode.storeValue(fieldIndexes, name, instanceIndex)) {
				pollState = ComponentType.pNodeDiscovery;
			}
			break;

		case vNodeFirst:
			// Falls into vNodeDiscovery with instanceIndex[0] set to -1; the first reply here
			// answers the GET-NEXT sent from SYS_PARAM_LICENSE.
			instanceIndex[0] = -1;
		case vNodeDiscovery:
			if (!advanceInstanceIndex(fieldIndexes)) {
				resetInstanceIndex(1);
				// The static system drive setting picks the next kind: "yes" walks system drives
				// first, and otherwise the poll goes straight to license3 discovery.
				if("yes".equalsIgnoreCase(SYSTEM_DRIVE_SETTING)) {
					pollState = ComponentType.sysDriveFirst;
				} else {
					pollState = ComponentType.license3Discovery;
				}
				break;
			}
			pollState = ComponentType.vNode;
		case vNode:
			int vix = instanceIndex[0];
			ClusterVNode vnode =
				(ClusterVNode)subObjects[CLUSTER_VNODE_TYPE].get(vix);
			if(vnode == null) {
				vnode = new ClusterVNode(vix, this);
				addSubObject(CLUSTER_VNODE_TYPE, vnode);
			}
			if(vnode.store(fieldIndexes, name, instanceIndex)) {
				pollState = ComponentType.vNodeDiscovery;
			}
			break;

		case sysDriveFirst:
			instanceIndex[0] = -1;
		case sysDriveDiscovery:
			if (!advanceInstanceIndex(fieldIndexes)) {
				resetInstanceIndex(1);
				pollState = ComponentType.license3Discovery;
				break;
			}
			pollState = ComponentType.sysDrive;
		case sysDrive:
			int six = instanceIndex[0];
			TitanSystemDrive sysDrv =
				(TitanSystemDrive)subObjects[SYSTEM_DRIVES_TYPE].get(six);
			if(sysDrv == null) {
				sysDrv = new TitanSystemDrive(six, this);
				addSubObject(SYSTEM_DRIVES_TYPE, sysDrv);
			}
			if(sysDrv.storeValue(fieldIndexes, name, instanceIndex)) {
				pollState = ComponentType.sysDriveDiscovery;
			}
			break;

		// Leaving the license or license3 table ends the whole poll with allDone instead of moving
		// to another kind.
		case licenseDiscovery:
			if (!advanceInstanceIndex(fieldIndexes)) {
				return PollResult.allDone;
			}
			pollState = ComponentType.license;
		case license:
			int eix = instanceIndex[0];
			TitanLicense license =
				(TitanLicense)subObjects[LICENSES_TYPE].get(eix);
			if(license == null) {
				license = new TitanLicense(eix, this);
				addSubObject(LICENSES_TYPE, license);
			}
			if(license.store(fieldIndexes, name, instanceIndex)) {
				pollState = ComponentType.licenseDiscovery;
			}
			break;

		case license3Discovery:
			if (!advanceInstanceIndex(fieldIndexes)) {
				return PollResult.allDone;
			}
			pollState = ComponentType.license3;
		case license3:
			int e3x = instanceIndex[0];
			License3Device license3 =
				(License3Device)subObjects[LICENSE3_TYPE].get(e3x);
			if(license3 == null) {
				license3 = new License3Device(e3x, this);
				addSubObject(LICENSE3_TYPE, license3);
			}
			if(license3.store(fieldIndexes, name, instanceIndex)) {
				pollState = ComponentType.license3Discovery;
			}
			break;

		case system:
			// A reply that matches an OID_TABLE entry is stored in the field at the returned
			// index; an unmatched reply is dropped, and the next system GET still follows.
			i = OidNode.findValue(fieldIndexes, OID_TABLE);
			if (i >= 0) {
				fields[i].setValue(name);
				if (i == HARDWARE_VERSION_INDEX) {
					pollState = ComponentType.powerDiscovery;
					resetInstanceIndex(2);
				}	
			}
			break;

		// Any state without a case returns error; every handled reply returns carryOn unless a
		// license walk has ended.
		default:
			return PollResult.error;
		}
		return PollResult.carryOn;
	}


}
/* EOF */
