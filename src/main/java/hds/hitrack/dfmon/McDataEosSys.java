/*
 * Models one McData EOS switch system as an SNMP-polled device, with 15 system fields and four
 * levels of sub-objects for board temperature sensors, FRUs, boards and ports. Polling is a state
 * machine held in pollState: fetchWith builds the request for the current stage, and
 * processResponse stores each reply and moves the stage on. The stages run from the system fields
 * through sensor, FRU, board and port discovery, each discovery stage alternating a GETNEXT step
 * with a poll of the instance it found. fetchFor writes the XML report, and renderHtml describes
 * the field layouts from a template object.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

final class McDataEosSys
extends SnmpDevice
{
private static final int LOG_BASE = 29000;
static final int SLOT_0 = 0;
static final int SLOT_1 = 1;
static final int SLOT_2 = 2;
static final int SLOT_3 = 3;
static final int SLOT_4 = 4;
static final int SLOT_5 = 5;
static final int SLOT_6 = 6;
static final int SLOT_7 = 7;
static final int SLOT_8 = 8;
static final int SLOT_9 = 9;
static final int SLOT_10 = 10;
static final int SLOT_11 = 11;
static final int SLOT_12 = 12;
static final int SLOT_13 = 13;
static final int SLOT_14 = 14;
static final int SLOT_15 = 15;
static final int MAX_LENGTH_64 = 64;
static final int LEVEL_0 = 0;
static final int LEVEL_1 = 1;
static final int LEVEL_2 = 2;
static final int LEVEL_3 = 3;
static final int LEVEL_4 = 4;
/**
 * Display names are indexed from 1, with slot 0 left null.
 */
private static final String[] partitionStatusNames =
	{ null, "Unknown", "Stand Alone", "Active", "Standby Syncing", "Standby Ready", "Out of Service" };
private static final String[] errorStateNames =
	{ null, "Ok", "Error", "Clear" };
private static final String[] operationalStatusNames =
	{ null, "Operational", "Redundant Failure", "Minor Failure", "Major Failure", "Not Operational" };
private static final String[] yesNoNames =
	{ null, "Yes", "No" };
/**
 * Indexed by the SNMP value shown in the row above; each entry is a position in
 * partitionStatusNames, and values 2, 4 and 5 all point to entry 4.
 */
private static final int partitionStatusIndex[] =
// * 0  1  2  3  4  5  6    -- SNMP value
	{
	  0, 2, 4, 1, 4, 4, 3,
	};
private static final int errorStateIndex[] =
	{ 0, 1, 3, 4 };
/**
 * SNMP values 3 through 6 all map to entry 3 of operationalStatusNames.
 */
private static final int operationalStatusIndex[] =
// * 0  1  2  3  4  5  6    -- SNMP value
	{ 0, 1, 2, 3, 3, 3, 3 };
static final int LEVELS[] =
	{ LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3 };
static final int REPORT_TAG = 289;
static final FieldPath systemOid = Ef6000Sys.SYSTEM_GROUP;
/**
 * The sub-tree paths nest under the system group: partition under the system area, the FRU, board,
 * port and sensor paths under the partition, and the status columns polled for the system beneath
 * the FRU path.
 */
static final FieldPath systemAreaOid = new FieldPath
		( systemOid, 3 );
static final FieldPath partitionOid = new ChildKey
		( systemAreaOid, 1 );

static final FieldPath fruOid = new ChildKey
		( partitionOid, 1 );
static final FieldPath boardOid = new FieldPath
		( partitionOid, 2 );
static final FieldPath portOid = new FieldPath
		( partitionOid, 3 );
static final FieldPath sensorOid = new FieldPath
		( partitionOid, 4 );
static final FieldPath statusOid = new ChildKey
		( fruOid, 1 );
// System fields polled in the pollSystem stage; third argument is the index into fields
private static final FieldPath polledObjects[] =
	{
	new IndexedField( statusOid, 1, 0, 1 ),
	new IndexedField( statusOid, 2, 1, 1 ),
	new IndexedField( statusOid, 4, 2, 1 ),
	new IndexedField( statusOid, 5, 3, 1 ),
	new IndexedField( statusOid, 7, 4, 1 ),
	new IndexedField( statusOid, 12, 5, 1 ),
	new IndexedField( statusOid, 13, 6, 1 ),
	new IndexedField( statusOid, 14, 7, 1 ),
	new IndexedField( statusOid, 15, 8, 1 ),
	new IndexedField( statusOid, 16, 9, 1 ),
	new IndexedField( statusOid, 22, 10, 1 ),
	new IndexedField( statusOid, 24, 11, 1 ),
	new IndexedField( statusOid, 25, 12, 1 ),
	new IndexedField( statusOid, 30, 13, 1 ),
	new IndexedField( statusOid, 31, 14, 1 )
	};
/**
 * Current stage of the polling state machine; fetchWith reads it to choose a request and
 * processResponse advances it.
 */
private PollStage pollState;

//=========================
McDataEosSys()
//=========================
{
super( 'p' );
// Describing the type, initializing and writing the new record are done while holding the registry
// lock, so other code synchronizing on that lock sees them as one step.
synchronized( DataStoreRegistry.lock )
	{
	address = DataStoreRegistry.describeType( type );
	initialize();
	DataStoreRegistry.writeRecord( this );
	}
}	// end "McDataEosSys( new )" constructor

//=========================
McDataEosSys
	( RandomAccessFile file )
	throws IOException
//=========================
{
super( 'p' );
// initialize must come first, since readAll fills the fields array it creates; the order and sizes
// set there define the stored record layout.
initialize();
DataField.readAll( fields, file );
}	// end "McDataEosSys( existing )" constructor

//=========================
@Override
protected void initialize()
//=========================
{
// Positions 0 to 14 match the third arguments of polledObjects, which processResponse uses to
// store each system reply.
fields = new DataField[15];
fields[0] = new TextField( "Firmware Version", 24 );
fields[1] = new TextField( "Services Version", 24 );
fields[2] = new TextField( "Sys IP Address", 24 );
fields[3] = new TextField( "Sys Net Mask", 24 );
fields[4] = new TextField( "Device Timestamp", 24 );
fields[5] = new FieldEnum( "Is Admin Partition", yesNoNames );
fields[6] = new TextField( "Admin IP Address", 24 );
fields[7] = new FieldInt( "Partition ID." );
fields[8] = new FieldEnum( "Partition Status", partitionStatusNames, partitionStatusIndex );
fields[9] = new FieldEnum( "Error State", errorStateNames, errorStateIndex );
fields[10] = new TextField( "EC level ID.", MAX_LENGTH_64 );
fields[11] = new FieldEnum( "Operational Status", operationalStatusNames, operationalStatusIndex );
fields[12] = new TextField( "Switch Name", MAX_LENGTH_64 );
fields[13] = new TextField( "Serial Nr.", MAX_LENGTH_64 );
fields[14] = new TextField( "Product Type", MAX_LENGTH_64 );
// One table per sub-object level, keyed by packed instance index: level 0 holds board temperature
// sensors, 1 FRUs, 2 boards and 3 ports.
subObjects = new HashMap[4];
subObjects[LEVEL_0] = new HashMap( 80, 0.75f );
subObjects[LEVEL_1] = new HashMap( 10, 0.75f );
subObjects[LEVEL_2] = new HashMap( 10, 0.75f );
subObjects[LEVEL_3] = new HashMap( 64, 0.75f );
pollState = PollStage.pollSystem;
instanceIndex = new int[2];
}	// end initAttributes

//=========================
@Override
ReportTrigger collectRows( FibreDevice rpt )
//=========================
{
// Report field 2 carries the serial number before the inherited rows are collected.
rpt.setField( 2, fields[13].toString() );
return super.collectRows( rpt );
}	// end collectRows

//=========================
@Override
public String describeField( int key )
//=========================
{
// Negative keys are answered here (type name, serial number, product type, vendor); all others go
// to the superclass.
switch ( key )
	{
case -4:
	return "mcdeos";
case -3:
	return fields[13].toString();
case -2:
	return fields[14].toString();
case -1:
	return "McData";
default:
	return super.describeField( key );
	}
}	// end describeField

//=========================
@Override
byte getFieldType()
//=========================
{
return 77;
}	// end getFieldType

//=========================
@Override
boolean fetchWith( Snmpmgr snmp )
throws PelmeLorException
//=========================
{
// map stays null for the system stage, which uses polledObjects instead.
OidNode[] map = null;
if ( ConfigManager.isFlagSet( 64 ))
	{
	Logger.log( LOG_BASE + 461, "performPoll state: " + pollState );
	}
switch ( pollState )
	{
case tempSensorDiscovery:
case pollTempSensor:
	map = McdEosBoardTemp.fields3;
	break;
case fruDiscovery:
case pollFru:
	map = McdEosFru.fields2;
	break;
case boardDiscovery:
case pollBoard:
	map = McdEosBoard.BOARD_MAP;
	break;
case portDiscovery:
case pollPort:
	map = McdEosPort.portSpecs;
	break;
default:
	break;
}
switch ( pollState )
	{
case tempSensorDiscovery:
case fruDiscovery:
case boardDiscovery:
case portDiscovery:
	// Discovery sends a single GETNEXT from the first column of the table plus the current
	// instance suffix, so the agent replies with the next instance after the current one.
	snmp.getObjects().clear();
	snmp.getObjects().add( new SNMPObject( map[0].getPathString()
			+ getInstanceSuffix() ));
	if ( ConfigManager.isFlagSet( 1088 ))
		{
		Logger.log( LOG_BASE + 462, "Discovery: " + snmp.getObjects().item( 0 ).getOid() );
		}
	snmp.sendGetNextRequest();
	break;
case pollTempSensor:
case pollFru:
case pollBoard:
case pollPort:
	// A poll stage requests the columns of the chosen map for the instance just found.
	sendRequests( fieldIndexes, map,  snmp, getInstanceSuffix() );
	break;
case pollSystem:
	// System fields are requested with an empty instance suffix.
	sendRequests( fieldIndexes, polledObjects, snmp, "" );

	break;
default:
	Logger.log( LOG_BASE + 610, "(performPoll) Unhandled State: " + pollState );
	// Any other stage sends nothing and returns false.
	return false;
	}	// end "switch" on poll state
return true;
}	// end performPoll

//=========================
@Override
boolean fetchFor
	( FibreDevice rpt, char lastFlag )
//=========================
{
boolean status = false;
Integer[] ids = null;
FibreSubObject subObject = null;
int idKey = 0;
int levelCt = 0;
// The XML header comes from rpt, then the write offset is set to the report's sort index before
// the system area is written.
ReportFile rf = new ReportFile( rpt, lastFlag );
try
	{
	rf.writeText( rpt.buildXmlReport( lastFlag ));
	int marker = rpt.getSortIndex();
	rf.setOffset( marker );
	// Write the system description to the standard report area
	rf.writeText( "<SystemArea>\r\n" );
	for ( int obNr = 0; obNr < fields.length; obNr++ )
		{
		if ( fields[obNr] != null )
			{
			rf.writeText( DfUtils.fieldToXml( fields[obNr] ));
			}
		}
	rf.writeText( "</SystemArea>\r\n" );
	// Levels are written in order 0 to 3, and each level's sub-objects in sorted key order, as
	// byte blocks the sub-objects produce themselves.
	for ( levelCt = 0; levelCt < subObjects.length; levelCt++ )
		{
		ids = getSubObjectKeys(levelCt, true); // sorted
		for ( int idCt = 0; idCt < ids.length; idCt++ )
			{
			subObject = (FibreSubObject) subObjects[levelCt].get( ids[idCt] );
			if ( subObject != null )
				{
				rf.writeBytes( subObject.toBytes() );
				}
			}
		}
	rf.writeText( "</Report>\r\n" );
	status = true;
	}
catch ( Exception ex )
	{
	// Any failure while writing is logged and reported as false; closeReport still runs with that
	// status in both cases.
	Logger.log( LOG_BASE + 663, "FAILED TO CREATE REPORT [" + rf + "]: " + ex );
	status = false;
	}
rf.closeReport( status );
return status;
}	// end fetchFor

//=========================
@Override
void resetPolling()
//=========================
{
// Only logs: the device first, then every sub-object of the four levels in sorted key order; no
// polling state is changed.
Logger.log( LOG_BASE + 201, "  " + describe() + " McData (EOS/n) Sys" );
for ( int typeId = 0; typeId < 4; typeId++ )
	{
	Integer[] ids = getSubObjectKeys(typeId, true); // sorted
	for ( int idCt = 0; idCt < ids.length; idCt++ )
		{
		FibreSubObject subObject = getSubObject( typeId, ids[idCt] );
		Logger.log( LOG_BASE + 202, "   " + subObject.describe() + " " + subObject );
		}
	}
}	// end resetPolling

//=========================
static String renderHtml( int type )
//=========================
{
McDataEosSys template = null;
try
	{
	// A template object is built only for its field layout. If construction throws, template stays null
	// and a placeholder paragraph is returned.
	template = new McDataEosSys( null );
	}
catch ( Exception ex )
	{
	}
if ( template == null )
	{
	return "<p>No McdEosSys object!</p>\n";
	}
// Type 0 describes the data store layout and type 1 the XML layout of the system area; other types
// return an error paragraph.
switch ( type )
	{
case 0:
	return DataField.describeDataStoreLayout( template.fields, template.getTypeCode(), "McData E/OSn Sys" );
case 1:
	return DataField.describeXmlLayout( template.fields, (int[]) null, "SystemArea", "Report" );
default:
	return "<p>Bad Type: " + type + "</p>\n";
	}
}	// end renderHtml

//=========================
@Override
void setListener( DevicePoller dp )
//=========================
{
// Restarts polling at the system stage and drops any instance index left from an earlier pass.
poller = dp;
pollState = PollStage.pollSystem;
instanceIndex = null;
}	// end setListener

//=========================
@Override
PollResult processResponse( String fieldName, byte[] value )
//=========================
{
int findex = -1;
FibreSubObject subObject = null;
Integer key = null;
label = fieldName;
// The reply bytes become text in the platform default charset and, with the OID, are kept in
// inherited fields; the OID is then split into its numeric components.
name = new String( value );
fieldIndexes = SnmpOid.parseOid( label );
switch ( pollState )
	{
case tempSensorDiscovery:
	// Each discovery stage works the same way: if advanceInstanceIndex returns false, the instance
	// index is reset and the next discovery stage begins (sensors, FRUs, boards, then ports);
	// otherwise there is no break, so the case falls into its poll stage and this reply is stored
	// too.
	if ( !advanceInstanceIndex( fieldIndexes ))
		{
		resetInstanceIndex( 2 );
		pollState = PollStage.fruDiscovery;
		break;
		}
	pollState = PollStage.pollTempSensor;
case pollTempSensor:
	// The sub-object for the packed instance key is created on its first reply and reused for
	// later columns; when setField returns false, the stage returns to discovery to find the
	// following instance.
	key = Integer.valueOf( McdEosBoardTemp.pack( instanceIndex ));
	subObject = getSubObject( LEVEL_0, key );
	if ( subObject == null )
		{
		subObject = new McdEosBoardTemp( key.intValue(), getAddress() );
		addSubObject( LEVEL_0, subObject );
		}
	if ( !( (McdEosBoardTemp)subObject).setField( fieldIndexes, name, instanceIndex ))
		{
		pollState = PollStage.tempSensorDiscovery;
		}
	break;
case fruDiscovery:
	if ( !advanceInstanceIndex( fieldIndexes ))
		{
		resetInstanceIndex( 2 );
		pollState = PollStage.boardDiscovery;
		break;
		}
	pollState = PollStage.pollFru;
case pollFru:
	key = Integer.valueOf( McdEosFru.pack( instanceIndex ));
	subObject = getSubObject( LEVEL_1, key );
	if ( subObject == null )
		{
		subObject = new McdEosFru( key.intValue(), getAddress() );
		addSubObject( LEVEL_1, subObject );
		}
	if ( !( (McdEosFru)subObject).setField( fieldIndexes, name, instanceIndex ))
		{
		pollState = PollStage.fruDiscovery;
		}
	break;
case boardDiscovery:
	if ( !advanceInstanceIndex( fieldIndexes ))
		{
		resetInstanceIndex( 1 );
		pollState = PollStage.portDiscovery;
		break;
		}
	pollState = PollStage.pollBoard;
case pollBoard:
	key = Integer.valueOf( McdEosBoard.packIndex( instanceIndex ));
	subObject = getSubObject( LEVEL_2, key );
	if ( subObject == null )
		{
		subObject = new McdEosBoard( key.intValue(), getAddress() );
		addSubObject( LEVEL_2, subObject );
		}
	if ( !( (McdEosBoard)subObject).setField( fieldIndexes, name, instanceIndex ))
		{
		pollState = PollStage.boardDiscovery;
		}
	break;
case portDiscovery:
	if ( !advanceInstanceIndex( fieldIndexes ))
		{
		// Port discovery is the last stage, so when it ends the whole poll is done.
		return PollResult.allDone;
		}
	pollState = PollStage.pollPort;
case pollPort:
	key = Integer.valueOf( McdEosPort.getPortIndex( instanceIndex ));
	subObject = getSubObject( LEVEL_3, key );
	if ( subObject == null )
		{
		subObject = new McdEosPort( key.intValue(), getAddress() );
		addSubObject( LEVEL_3, subObject );
		}
	if ( !( (McdEosPort)subObject).store( fieldIndexes, name, instanceIndex ))
		{
		pollState = PollStage.portDiscovery;
		}
	break;
case pollSystem:
	// findValue maps the OID to a field index; a negative result means no polled path matched and
	// the reply is ignored.
	findex = FieldPath.findValue( fieldIndexes, polledObjects, null );
	if ( findex >= 0 )
		{
		fields[findex].setValue( name );
		// The reply for the last entry of polledObjects (field 14) ends the system stage, so that
		// entry must stay the last one answered; sensor discovery then starts from a fresh
		// instance index.
		if ( findex == polledObjects[polledObjects.length-1].getValue() )
			{
			pollState = PollStage.tempSensorDiscovery;
			resetInstanceIndex( 3 );
			}
		}
	break;
default:
	break;
	}	// end "case" on poll state
// Every reply except the end of port discovery keeps polling.
return PollResult.carryOn;
}	// end processResponse

}	// end class McDataEosSys
