/*
 * Holds one switch's system record and runs the SNMP poll that fills it and its sub-objects,
 * through a sequence of phases kept in pollState. Each round, fetchWith sends the request for the
 * current phase, and processResponse stores the reply and moves pollState forward. The phases run
 * in order: find the product variant, read the system fields, walk the FRU table, then either
 * discover ports one by one or (product type 3) read port counts and walk two ES1000 port tables.
 * The label, fieldIndexes, name and discoveryIndex fields carry each response into the next
 * request. fetchFor writes the parent header, this record and every stored sub-object into a
 * report file.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

final class	Ef6000Sys extends SnmpDevice
{
    /**
     * Base for log message ids; for example LOG_BASE+621 logs as 28621.
     */
    private static final int		LOG_BASE		= 28000;

    static final int			INDEX_0	= 0;
    static final int			INDEX_1	= 1;
    static final int			INDEX_2	= 2;
    static final int			INDEX_3	= 3;
    static final int			INDEX_4	= 4;
    static final int			INDEX_5	= 5;
    static final int			INDEX_6	= 6;
    static final int			INDEX_7	= 7;
    static final int			INDEX_8	= 8;
    static final int			INDEX_9	= 9;
    static final int			INDEX_10	= 10;
    static final int			INDEX_11	= 11;
    static final int			INDEX_12	= 12;
    static final int			INDEX_13	= 13;
    static final int			INDEX_14	= 14;
    static final int			INDEX_14_ALIAS	= INDEX_14;
    static final int			INDEX_15	= 15;
    static final int			INDEX_16	= 16;

    static final int			KIND_0	= 0;
    static final int			KIND_1	= 1;
    static final int			KIND_2	= 2;
    static final int			KIND_3	= 3;

    static final int			STATE_1	= 1;
    static final int			STATE_2	= 2;
    static final int			STATE_3	= 3;

    /**
     * Positions in the 16-entry array from buildFields that go into the report record; position 10
     * (MIB Type) is left out, and 14 and 15 are the two record counts.
     */
    private static final short []	SYSTEM_COLUMNS	= { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15 };

    private static final String		MODEL_KEY	= "E60S";

    /**
     * Each label array is indexed by the enum value, so slot 0 is null and valid values start at
     * 1.
     */
    private static final String []	STATUS_LABELS	= { null,
						     "Operational", "Redundant-Failure", "Minor-Failure",
						     "Major-Failure", "Not Operational" };

    private static final String []	SYSTEM_STATUS_LABELS
							= { null,
						     "Online", "Coming Online",
						     "Offline", "Going Offline" };

    private static final String []	ADMIN_STATUS_LABELS
							= { null,
						     "Online", "Offline" };

    private static final String []	MIB_TYPE_LABELS	= new String[]
							{ null, "ED5000", "EF6000", "ES1000" };

    /**
     * Pairs each STATUS_LABELS entry with the code at the same position, so both arrays must stay
     * six long; SYSTEM_STATUS_CODES and ADMIN_STATUS_CODES pair with their label arrays the same
     * way.
     */
    private static final int []		STATUS_ROLE_CODES	= new int[]
							{ 1, 1, 3, 2, 3, 3 };

    private static final int []		SYSTEM_STATUS_CODES	=
							{ 1, 1, 1, 3, 2 };

    private static final int []		ADMIN_STATUS_CODES	=
							{ 1, 1, 2 };

    static final int					ROOT_ID		= 289;		 		// 0x121
    /**
     * Each FieldPath below extends its parent by one OID component, giving the subtree that the
     * request tables are built from.
     */
    static final FieldPath				ROOT_NODE	= new ChildNodeMap(FieldPath.ef6000,ROOT_ID);

    static final FieldPath				SYSTEM_NODE	= new FieldPath(ROOT_NODE,1);

    static final FieldPath				SYSTEM_GROUP	= new ChildNodeMap(ROOT_NODE,2);
    static final FieldPath				SYSTEM_ITEM	= new FieldPath(SYSTEM_GROUP,1);

    /**
     * FRU_DETAIL, FRU_ALT and FRU_LOC are children 1, 2 and 3 of this node, which matches the
     * productType values 1, 2 and 3 that selectFieldSpecs maps to FIELD_SPECS_1, _2 and _3.
     */
    static final FieldPath				FRU_NODE	= new ChildNodeMap(SYSTEM_ITEM,1);
    static final FieldPath				FRU_DETAIL	= new ChildNodeMap(FRU_NODE,1);
    static final FieldPath				FRU_DETAIL_A	= new ChildNodeMap(FRU_DETAIL,1);
    static final FieldPath				FRU_DETAIL_B	= new ChildNodeMap(FRU_DETAIL,2);
    static final FieldPath				FRU_DETAIL_C	= new ChildNodeMap(FRU_DETAIL,3);
    static final FieldPath				FRU_ALT		= new ChildNodeMap(FRU_NODE,2);
    static final FieldPath				FRU_ALT_A	= new ChildNodeMap(FRU_ALT,1);
    static final FieldPath				FRU_ALT_B	= new ChildNodeMap(FRU_ALT,2);
    static final FieldPath				FRU_ALT_C	= new ChildNodeMap(FRU_ALT,3);
    static final FieldPath				FRU_LOC		= new ChildNodeMap(FRU_NODE,3);
    static final FieldPath				FRU_LOC_A	= new ChildNodeMap(FRU_LOC,1);
    static final FieldPath				FRU_LOC_B	= new ChildNodeMap(FRU_LOC,2);
    static final FieldPath				FRU_LOC_C	= new ChildNodeMap(FRU_LOC,3);

    /**
     * Maps OID leaves 1 to 12 to field indexes; fields 7 and 10 have no entry here. The system
     * phase ends when the field of the last entry (13) is set, so that entry must stay last.
     */
    static final FieldPath []				FIELD_SPECS_1	= new FieldPath[]
    {
	 new ScaledIndex(FRU_DETAIL_A,1,INDEX_0,1)
	,new ScaledIndex(FRU_DETAIL_A,2,INDEX_1,1)
	,new ScaledIndex(FRU_DETAIL_A,3,INDEX_2,1)
	,new ScaledIndex(FRU_DETAIL_A,4,INDEX_3,1)
	,new ScaledIndex(FRU_DETAIL_A,5,INDEX_4,1)
	,new ScaledIndex(FRU_DETAIL_A,6,INDEX_5,1)
	,new ScaledIndex(FRU_DETAIL_A,7,INDEX_6,1)
	,new ScaledIndex(FRU_DETAIL_A,8,INDEX_8,1)
	,new ScaledIndex(FRU_DETAIL_A,9,INDEX_9,1)
	,new ScaledIndex(FRU_DETAIL_A,10,INDEX_11,1)
	,new ScaledIndex(FRU_DETAIL_A,11,INDEX_12,1)
	,new ScaledIndex(FRU_DETAIL_A,12,INDEX_13,1)
    };

    static final FieldPath []				FIELD_SPECS_2	= new FieldPath[]
    {
	 new ScaledIndex(FRU_ALT_A,1,INDEX_0,1)
	,new ScaledIndex(FRU_ALT_A,2,INDEX_1,1)
	,new ScaledIndex(FRU_ALT_A,3,INDEX_2,1)
	,new ScaledIndex(FRU_ALT_A,4,INDEX_3,1)
	,new ScaledIndex(FRU_ALT_A,5,INDEX_4,1)
	,new ScaledIndex(FRU_ALT_A,6,INDEX_5,1)
	,new ScaledIndex(FRU_ALT_A,7,INDEX_6,1)
	,new ScaledIndex(FRU_ALT_A,8,INDEX_8,1)
	,new ScaledIndex(FRU_ALT_A,9,INDEX_9,1)
	,new ScaledIndex(FRU_ALT_A,10,INDEX_11,1)
	,new ScaledIndex(FRU_ALT_A,11,INDEX_12,1)
	,new ScaledIndex(FRU_ALT_A,12,INDEX_13,1)
    };

    /**
     * Unlike the other two tables, this one also reads field 7 (leaf 8), which moves every later
     * field to the next leaf.
     */
    static final FieldPath []				FIELD_SPECS_3	= new FieldPath[]
    {
	 new ScaledIndex(FRU_LOC_A,1,INDEX_0,1)
	,new ScaledIndex(FRU_LOC_A,2,INDEX_1,1)
	,new ScaledIndex(FRU_LOC_A,3,INDEX_2,1)
	,new ScaledIndex(FRU_LOC_A,4,INDEX_3,1)
	,new ScaledIndex(FRU_LOC_A,5,INDEX_4,1)
	,new ScaledIndex(FRU_LOC_A,6,INDEX_5,1)
	,new ScaledIndex(FRU_LOC_A,7,INDEX_6,1)
	,new ScaledIndex(FRU_LOC_A,8,INDEX_7,1)
	,new ScaledIndex(FRU_LOC_A,9,INDEX_8,1)
	,new ScaledIndex(FRU_LOC_A,10,INDEX_9,1)
	,new ScaledIndex(FRU_LOC_A,11,INDEX_11,1)
	,new ScaledIndex(FRU_LOC_A,12,INDEX_12,1)
	,new ScaledIndex(FRU_LOC_A,13,INDEX_13,1)
    };

    /**
     * Array position checked in the fru phase: a response is stored as a FRU row only if its OID
     * has at least 17 components and the value at this position is 2.
     */
    static final int	SUB_TYPE_INDEX	= FRU_ALT_B.getDepth()-1;

    /**
     * Stays 0 until the determineProduct reply arrives; the file constructor restores it from the
     * MIB Type field.
     */
    private int		productType;

    /**
     * Last port index returned by the port walk, appended to the next discovery request;
     * prevDiscoveryIndex holds the one before, so a walk that does not advance can be detected.
     */
    private int			discoveryIndex;
    private int			prevDiscoveryIndex;

    private int			port1kCount;
    private int			port1kCountAlt;

    /**
     * Phase that fetchWith and processResponse both switch on; it is null until setListener runs,
     * and a switch on a null enum throws NullPointerException.
     */
    private DiscoveryStep		pollState;

    Ef6000Sys()
    {
	super(' ');
	// The address lookup, field setup and record write all run under DataStoreRegistry.lock, so
	// other code that takes the same lock never sees this record half written.
	synchronized(DataStoreRegistry.lock)
	{
	    address	= DataStoreRegistry.describeType(type);
	    initialize();
	    DataStoreRegistry.writeRecord(this);
	}
    }

    Ef6000Sys(RandomAccessFile file)
		throws IOException
    {
	super(' ');

	// initialize must run first so that readAll finds fields of the right types in the stored
	// order.
	initialize();
	DataField.readAll(fields,file);

	productType	= (int) fields[10].getMaxLength();
    }

    @Override
    protected void initialize()
    {
	fields		= new DataField[14];

	fields[0]	= new TextField("Current Time", 64);
	fields[1]	= new TextField("Boot Time", 64);
	fields[2]	= new TextField("Firmware Version", 24);
	fields[3]	= new TextField("Type", 64);
	fields[4]	= new TextField("Model Number", 64);
	fields[5]	= new TextField("Manufacturer", 64);
	fields[6]	= new TextField("Manufacturer's Plant", 64);
	fields[7]	= new TextField("Sequence Number", 64);
	fields[8]	= new TextField("EC Level Id.", 64);
	fields[9]	= new TextField("Serial Number", 64);
	fields[10]	= new FieldEnum("MIB Type", MIB_TYPE_LABELS);
	fields[11]	= new FieldEnum("Status", STATUS_LABELS, STATUS_ROLE_CODES);
	fields[12]	= new FieldEnum("System Status", SYSTEM_STATUS_LABELS, SYSTEM_STATUS_CODES);
	fields[13]	= new FieldEnum("Admin. Status", ADMIN_STATUS_LABELS, ADMIN_STATUS_CODES);

	// Slot 0 holds FRU records keyed by Ef6000Fru.packKey, slot 1 Ef6000Port records keyed by port
	// index, and slot 2 Es1000Port records.
	subObjects	= new HashMap[3];
	subObjects[0]	= new HashMap<Integer,FibreSubObject>();
	subObjects[1]	= new HashMap<Integer,FibreSubObject>();
	subObjects[2]	= new HashMap<Integer,FibreSubObject>();

	productType	= 0;
    }

    @Override
    ReportTrigger collectRows(FibreDevice parent)
    {
	parent.setField(2, fields[9].toString());
	return super.collectRows(parent);
    }

    @Override
    String describeField(int index)
    {
	// Negative indexes return fixed identity values (vendor, type, serial, model tag); any other
	// index is handled by the superclass.
	switch (index)
	{
	case -1:
	    return "McData";
	case -2:
	    return fields[3].toString();
	case -3:
	    return fields[9].toString();
	case -4:
	    return "MCDATA_EF6000";
	}

	return super.describeField(index);
    }

    @Override
    byte getFieldType()
    {
	return (byte) 'M';
    }

    int getProductType()
    {
	return productType;
    }

    private DataField []	buildFields()
    {
	// Copies the field references into a new 16-slot array and adds two counts, so the fields
	// array itself keeps 14 entries.
	DataField []	copy	= new DataField[16];
	for (int i=0; i<fields.length; ++i)
	    copy[i]	= fields[i];

	copy[14]	= new ShortAttribute("Number of FRU records");
	copy[15]	= new ShortAttribute("Number of Port records");

	((ShortAttribute) copy[14]).setValue((short) subObjects[0].size());
	((ShortAttribute) copy[15]).setValue((short) (subObjects[1].size() + subObjects[2].size()));

	// For products other than type 3, the port count is replaced by the number of installed ports
	// in slot 1. For example, 10 stored ports with 7 installed gives 7, and slot 2 is not counted.
	if (productType != 3)
	{
	    Integer []	keys	= getSubObjectKeys(1, false);
	    short		hits	= 0;
	    for (int i=0; i<keys.length; ++i)
	    {
		if (((Ef6000Port) subObjects[1].get(keys[i])).isInstalled())
		    ++hits;
	    }

	    ((ShortAttribute) copy[15]).setValue(hits);
	}

	return copy;
    }

    private  FieldPath []	selectFieldSpecs()
    {
	// Type 2 and any unknown type (including 0 before discovery) both use FIELD_SPECS_2; unknown
	// types are also logged.
	switch (productType)
	{
	case 1:		return FIELD_SPECS_1;
	case 2:		break;
	case 3:		return FIELD_SPECS_3;
	default:
	    Logger.log(LOG_BASE+621,"INVALID ProductMIB: "+productType);
	}

	return FIELD_SPECS_2;
    }

    @Override
    boolean fetchWith(Snmpmgr manager)
		    throws PelmeLorException
    {
	if (ConfigManager.isFlagSet(64))
	    Logger.log(LOG_BASE+422,"Ef6000 Poll State: "+pollState);

	switch (pollState)
	{
	// A GETNEXT on FRU_NODE returns the first object below it, and processResponse reads the
	// product type from that reply's OID.
	case determineProduct:
	    manager.getObjects().clear();
	    manager.getObjects().add(new SNMPObject(FRU_NODE.getPathString()));
	    manager.sendGetNextRequest();
	    break;

	case system:
	    sendRequests(fieldIndexes,selectFieldSpecs(),manager,"");
	    break;

	// label holds the OID of the previous response, so each GETNEXT continues the table walk; the
	// walk starts from the ".0.0" label set when the system phase ends.
	case fru:
	    manager.getObjects().clear();
	    manager.getObjects().add(new SNMPObject(label));
	    manager.sendGetNextRequest();
	    break;

	case portDiscovery:
	    manager.getObjects().clear();
	    // The discovery request starts after the last port found; with discoveryIndex 0 it returns
	    // the first port.
	    manager.getObjects().add(new SNMPObject(Ef6000Port.portNodesFor(productType)[0].getPathString()
						    +'.'+discoveryIndex));
	    if (ConfigManager.isFlagSet(1088))
		Logger.log(LOG_BASE+462,"Discovery: "+manager.getObjects().item(0).getOid());
	    manager.sendGetNextRequest();
	    break;

	case port:
	    String	indexString	= "."+discoveryIndex;
	    sendRequests(fieldIndexes,Ef6000Port.portNodesFor(productType),manager,indexString);
	    break;

	// Both count objects are fetched with one plain GET, not a walk.
	case es1kPortCounts:
	    manager.getObjects().clear();
	    manager.getObjects().add(new SNMPObject(Es1000Port.portNumberOid.getPathString()));
	    manager.getObjects().add(new SNMPObject(Es1000Port.portNameOid.getPathString()));
	    manager.sendGetRequest();
	    break;

	case es1kPort:
	    manager.getObjects().clear();
	    manager.getObjects().add(new SNMPObject(label));
	    manager.sendGetNextRequest();
	    break;

	default:
	    Logger.log(LOG_BASE+625,"(performPoll) UNHANDLED STATE: "+pollState);
	    break;
	}
    
	// Returns true in every state, including an unhandled one.
	return true;
    }

    @Override
    boolean fetchFor(FibreDevice parent, char tag)
    {
	ReportFile	report	= new ReportFile(parent,tag);
	boolean		spooled	= true;

	// Any exception while writing sets spooled to false, which is passed to closeReport and
	// returned.
	try {
	    report.writeBytes(parent.buildSnmpReportBytes(tag));
	    report.setOffset(parent.getSortIndex());
	    report.writeBytes(serialize());

	    for (int i=0; i<subObjects.length; ++i)
	    {
		Integer []	keys	= getSubObjectKeys(i, true);
		for (int j=0; j<keys.length; ++j)
		{
		    FibreSubObject	record	= (FibreSubObject) subObjects[i].get(keys[j]);
		    // Keys that no longer have a record are skipped.
		    if (record != null)
			report.writeBytes(record.toBytes());
		}
	    }
	} catch (Exception e) {
	    Logger.log(LOG_BASE+623,"FAILED TO WRITE REPORT ["+report+"]: "+e);
	    spooled	= false;
	}

	report.closeReport(spooled);
	return spooled;
    }

    byte []		serialize()
    {
	return DataField.buildRecord(MODEL_KEY, buildFields(), SYSTEM_COLUMNS);
    }

    static String reportFor(int type)
    {
	Ef6000Sys	view	= null;

	try {
	    // Built only for its field layout; if construction throws, an HTML message is returned
	    // instead.
	    view = new Ef6000Sys(null);
	} catch (Exception e) {}
	if (view == null)
	    return "<p>No Ef6000Sys object!</p>\n";

	switch (type)
	{
	case 0:
	    return DataField.describeDataStoreLayout(view.fields, view.getTypeCode(), "McData SystemArea");

	case 1:
	    return DataField.describeReportLayout(view.buildFields(), SYSTEM_COLUMNS, MODEL_KEY, "McData SystemArea");

	default:
	    return "<p>Bad Type: "+type+"</p>\n";
	}
    }

    @Override
    void resetPolling()
    {
	// Only logs this record and each stored sub-object; no poll state is changed here.
	Logger.log(LOG_BASE+201,"  "+describe()+" McData (EF6000) Sys");
	// Three is the number of subObjects slots.
	for (int i=0; i<3; ++i)
	{
	    Integer []	keys	= getSubObjectKeys(i,true);
	    for (Integer key : keys)
	    {
		FibreSubObject	sub	= getSubObject(i, key);
		Logger.log(LOG_BASE+202,"   "+sub.describe()+" "+sub);
	    }
	}
    }

    @Override
    void setListener(DevicePoller listener)
    {
	this.poller		= listener;
	// Restarts the whole sequence at determineProduct and the port walk at index 0.
	this.pollState		= DiscoveryStep.determineProduct;

	this.discoveryIndex	= 0;
	this.prevDiscoveryIndex	= 0;
    }

    @Override
    PollResult processResponse(String label, byte []data)
    {
	// Every response updates label, fieldIndexes and name, and the next fetchWith reuses them.
	this.label	= label;
	fieldIndexes	= SnmpOid.parseOid(label);
	this.name	= new String(data);

	switch (pollState)
	{
	case determineProduct:
	    // If the OID is no deeper than FRU_NODE, the walk did not reach the product level, so the
	    // type cannot be read.
	    if (fieldIndexes.length-1 < FRU_NODE.getDepth())
	    {
		Logger.log(LOG_BASE+624,"UNABLE TO DETERMINE TYPE");
		return PollResult.error;
	    }

	    pollState		= DiscoveryStep.system;

	    // With FRU_NODE at depth d, the component at position d is the child number (1 to 3). The
	    // case then falls through, so this first reply is also stored as a system field.
	    productType	= fieldIndexes[FRU_NODE.getDepth()];
	    ((FieldEnum) fields[10]).setValue(productType);
	    // NO BREAK - fall through
	case system:
	    FieldPath []	specs	= selectFieldSpecs();
	    int		index	= FieldPath.findValue(fieldIndexes, specs);

	    // findValue gives a negative index when the OID matches no entry in the chosen spec table.
	    if (index < 0)
	    {
		Logger.log(LOG_BASE+500,"Unexpected Obj: ["+index+"] - "+label);
		return PollResult.error;
	    }

	    fields[index].setValue(name);

	    if (index == specs[specs.length-1].getFieldIndex())
	    {
		pollState	= DiscoveryStep.fru;
		// Points the FRU walk at row ".0.0" of the product's table, so the first GETNEXT returns
		// that table's first row.
		this.label	= Ef6000Fru.getTable(productType)[0].getPathString()+".0.0";
	    }

	    return PollResult.carryOn;

	case fru:
	    // The first response that fails this test ends the FRU phase and is not stored; type 3
	    // goes on to the ES1000 counts and every other type to port discovery.
	    if (fieldIndexes.length >= 17
	    &&  fieldIndexes[SUB_TYPE_INDEX] == 2)
	    {
		// The key is built from the product type and the last two OID components; the first
		// response for a row creates the record, and later ones update it.
		int		key	= Ef6000Fru.packKey(productType,
							    fieldIndexes[fieldIndexes.length-2],
							    fieldIndexes[fieldIndexes.length-1]);
		Ef6000Fru	record	= (Ef6000Fru) subObjects[0].get(key);
		if (record == null)
		{
		    record			= new Ef6000Fru(key,this);
		    addSubObject(0,record);
		}

		record.setValue(fieldIndexes, name, productType);
		break;
	    }

	    pollState	= productType != 3
			? DiscoveryStep.portDiscovery
			: DiscoveryStep.es1kPortCounts;
	    break;

	case portDiscovery:
	    // Suppose the previous index was 5. A reply for index 6 moves to the port phase and falls
	    // through to store it; a reply for index 5 again, or an OID outside the port info node,
	    // ends the poll.
	    if (Ef6000Port.portInfoNodeFor(productType).isAncestor(fieldIndexes))
	    {
		prevDiscoveryIndex	= discoveryIndex;
		discoveryIndex		= fieldIndexes[fieldIndexes.length-1];

		if (discoveryIndex > prevDiscoveryIndex)
		    pollState	= DiscoveryStep.port;
		else
		    return PollResult.allDone;
	    }
	    else
		return PollResult.allDone;

	    // NO BREAK - the discovered port is stored right away
	case port:
	    int			portIndex	= fieldIndexes[fieldIndexes.length-1];
	    Ef6000Port		port	= (Ef6000Port) subObjects[1].get(portIndex);
	    if (port == null)
	    {
		port			= new Ef6000Port(portIndex,this);
		addSubObject(1,port);
	    }

	    // setField returns true once a port is complete, which sends the poll back to discovery
	    // for the next port, starting after discoveryIndex.
	    if (port.setField(fieldIndexes, name, productType))
		pollState	= DiscoveryStep.portDiscovery;

	    break;

	case es1kPortCounts:
	    // both counts arrive in one request; move on once the second has been seen
	    boolean	redo	= true;
	    FieldPath	branch	= FieldPath.find(fieldIndexes);
	    if (branch == Es1000Port.portNumberOid)
	    {
		port1kCount	= Integer.parseInt(name);
		redo	= false;
	    }
	    else if (branch == Es1000Port.portNameOid)
		port1kCountAlt	= Integer.parseInt(name);
	    else
		Logger.log(LOG_BASE+620,"INVALID 1k PORT COUNT: "+label);

	    if (redo)
		pollState	= DiscoveryStep.es1kPort;
	    break;

	case es1kPort:
	    OidNode []	branches	= null;

	    // The flag-table check runs second, so it wins if both checks match; an OID outside both
	    // tables ends the poll.
	    if (Es1000Port.portStateTableOid.isAncestor(fieldIndexes))
		branches	= Es1000Port.portStateOids;
	    if (Es1000Port.portFlagTableOid.isAncestor(fieldIndexes))
		branches	= Es1000Port.portFlagOids;
	    if (branches == null)
		return PollResult.allDone;

	    portIndex	= fieldIndexes[fieldIndexes.length-1];
	    // State rows are offset by 256 so that both tables share slot 2; for example, state row 3
	    // gets key 259 and flag row 3 gets key 3.
	    if (branches ==  Es1000Port.portStateOids)
		portIndex	+= 256;
	    Es1000Port		p1k	= (Es1000Port) subObjects[2].get(portIndex);
	    if (p1k == null)
	    {
		p1k			= new Es1000Port(portIndex,this);
		addSubObject(2,p1k);
	    }

	    p1k.applyOid(fieldIndexes, name);
	    break;

	default:
	    Logger.log(LOG_BASE+625,"UNHANDLED STATE: "+pollState);
	    return PollResult.error;
	}

	// The fru, port, count and es1kPort phases all ask for another round here.
	return PollResult.carryOn;
    }

}
