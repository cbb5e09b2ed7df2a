/*
 * Models one port under a McData/Nishan system record as a twelve-field DataStore record and
 * writes it as a <Port> XML block. A new port is written under the DataStore lock with its parent
 * address and index, then looks up its parent record. A port read from a file gets its parent
 * later through resolveParent, which files it in parent slot 4. Values arrive through
 * storeByIndex, which maps a sub-index under the port table root to a field, notes unmatched
 * entries on the parent and tells the caller whether more values are expected. Before each write,
 * a down port that is administratively disabled is recorded as Down (Disabled).
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class McDataPort
	extends FibreSubObject
{
private static final int errorBase = 52000;

/**
 * Slot numbers into fields[]; fieldCount must stay one past the highest slot.
 */
static final int indexField 	= 0;
static final int parentField    = 1;
static final int typeField	= 2;
static final int connectorField  = 3;
static final int adminStatusField = 4;
static final int operStatusField = 5;
static final int operationField	= 6;
static final int nameField 	= 7;
static final int negotiationField = 8;
static final int autoAggregationField = 9;
static final int configuredSpeedField = 10;
static final int actualSpeedField     = 11; 

static final int fieldCount 			= 12;

/**
 * Position is the stored type code, so code 5 shows as "FC F", and codes 18 to 20 are reserved
 * names.
 */
private static final String[] portTypeNames = {
	    "Other",   // 0
	    "Gigabit Ethernet Trunk",  // 1
	    "Gigabit Ethernet Port",  // 2
	    "FC Auto",   // 3
	    "FC FL",   // 4
	    "FC F",   // 5
	    "FC ISL",   // 6
	    "Gigabit Ethernet L3",  // 7
	    "Gigabit Ethernet Trunk with COS",  // 8
	    "Gigabit Ethernet with COD",  // 9
	    "R_Port Inter-FC switch",  // 10
            "iFCP WAN Link",
            "iSCSI",
            "iFCP and iSCSI",
            "iFCP L3",
            "ISCSI L3",
            "iFCP and iSCSI L3",
            "FC Private Loop",
             "reserved",
             "reserved",
             "reserved",
            "Fast E'net Trunk",
            "Fast E'net",
            "Fast E'net L3", 
            "Fast E'net Trunk with COS",
            "Fast E'net with COS",
            "Fast E'net with iFCP WAN",
            "Fast E'net with iSCSI",
            "Fast E'net with iFCP and iSCSI",
            "Fast E'net with iFCP L3", 
            "Fast E'net with iSCSI L3",
            "Fast E'net with iFCP and iSCSI L3"  
	     };	     

private static final String[] connectorNames = { 
	   "Empty",        // 0
	   "Fibre SW",   // 1
	   "Fibre LW",   // 2
	   "High Speed Serial", // 3
	   "RJ45",   // 4
	   "Other",   // 5
	   "High Speed Serial 2"  // 6
	   } ;         

private static final String[] adminStatusNames = {
	   null,        // 0
	   "Enable",   // 1
	   "Disable"   // 2
	   } ;         

private static final String[] operStatusNames = {
	   null,        // 0
	   "Up",   // 1
	 "Down",   // 2
	 "No Signal", // 3
	 "Waiting For Reset",        // 4
	 "In Transition",   // 5
	 "Down (Disabled)"   // 6
	   } ;         

private static final String[] operationNames = {
	   null,        // 0
           "Reset",       // 1
           "LIP Enable",   // 2
           "Fair Enable",   // 3
           "Fair Disable"  // 4
	   } ;           
	   
/**
 * Shared by the negotiation and auto-aggregation fields.
 */
private static final String[] enableNames = {
           "Not Available",    // 0
           "Enable",   // 1
	   "Disable"   // 2
	   } ;              

/**
 * Paired with operStatusNames by position; for example, code 6, Down (Disabled), maps to 4 like No
 * Signal and In Transition.
 */
private static  final int[] operStatusMap = {
	2,	// Absent...
	1,	// Up
	3,	// Down
	4,	// No Signal
	3,	// Waiting...
	4,	// InTransition
	4,	// Down(Disabled) 
	};

// the order of fields in the array is the order they are reported in
private static final int[] reportFieldIndexes = {
			indexField,
			typeField,
			connectorField, 
			adminStatusField, 
			operStatusField, 
			operationField, 
			nameField, 
			negotiationField,
			autoAggregationField,
			configuredSpeedField,	
			actualSpeedField
			};

private static final String portLabel = "Port"; 

static final OidNode rootIndex = new OidNode(McdIpsSysRecord.LEAF_1_9_11, 1);

static final OidNode portIndex = new ChildNodeMap(rootIndex, 1);

// negative values name an entry that is not stored in a field
static final OidNode portIndexEntries[] = 
	{
		new ScaledIndex(portIndex,1,-2),
		new ScaledIndex(portIndex,2,typeField),
		new ScaledIndex(portIndex,3,connectorField),
		new ScaledIndex(portIndex,4,adminStatusField),
		new ScaledIndex(portIndex,5,operStatusField),
		new ScaledIndex(portIndex,6,operationField),
		new ScaledIndex(portIndex,7,-8),
		new ScaledIndex(portIndex,8,nameField),
		new ScaledIndex(portIndex,9,-10),
		new ScaledIndex(portIndex,10,negotiationField),
		new ScaledIndex(portIndex,11,autoAggregationField),
		new ScaledIndex(portIndex,12,configuredSpeedField),
		new ScaledIndex(portIndex,13,-14),
		new ScaledIndex(portIndex,14,actualSpeedField)
	 };


	//------------------------------------------------------------------
	// MCDATAPORT CONSTRUCTOR
	//------------------------------------------------------------------
McDataPort(int Index, long parentAddress)
	{
	super('\u0095');
	// The lock is held over address assignment, field setup and the first write, so the record
	// reaches the DataStore already carrying its parent address and index.
	synchronized (DataStore.lock)
		{
		address = DataStore.describeType(type);
		initFields();
		((LongField) fields[parentField]).setValue(parentAddress);
		((FieldInt) fields[indexField]).setValue(Index);
		DataStore.writeRecord(this);
		}
	initDerived();
	// A new port resolves its parent at once from the stored address, but is not added to a parent
	// slot here as resolveParent does.
	parent = (McdIpsSysRecord) DataStore.getRecordAt(fields[parentField].getMaxLength());
	}
	
McDataPort(RandomAccessFile input) throws IOException
	{
	super('\u0095');
	// parent stays unset until resolveParent runs, and storeByIndex writes to parent.label, so it
	// needs the parent.
	initFields();
	DataField.readAll(fields,input);
	initDerived();
	}

private void initDerived()
	{
	// label becomes "Port [n]" and sequence the index value. parentSlot 4 matches the slot used in
	// resolveParent.
	label = this.toString();
	sequence = ((FieldInt) fields[indexField]).getValue();
	parentSlot = 4;
	}

private void initFields()
	{
	fields = new DataField[fieldCount];

	IntField indexF = new IntField("Index");
	// The index field carries an offset of -1, set before any value is stored into it.
	indexF.setOffset(-1);
	fields[indexField] = indexF;
	fields[parentField] = new LongField("Parent");
	fields[typeField]= new FieldEnum("Type",portTypeNames);
	fields[connectorField]= new FieldEnum("Connector",connectorNames);
	fields[adminStatusField]= new FieldEnum("Admin Status",adminStatusNames);
	fields[operStatusField]= new FieldEnum("Oper Status",operStatusNames,operStatusMap);
	fields[operationField]= new FieldEnum("Operation",operationNames);
	fields[nameField] = new TextField("Name",32);
	fields[negotiationField]= new FieldEnum("Negotiation",enableNames);
	fields[autoAggregationField]= new FieldEnum("Auto Aggregation",enableNames);
	fields[configuredSpeedField] = new IntField("Configured Speed");
	fields[actualSpeedField] = new IntField("Actual Speed");
	}
	
	//------------------------------------------------------------------
	// RECORD WRITE
	//------------------------------------------------------------------
@Override
void writeTo(ReportTrigger toloc)
	{
	// for ports that are down and administratively disabled, set operation state
	// to disabled
	if (fields[operStatusField].getMaxLength()==2 && fields[adminStatusField].getMaxLength()==2)
		 ((FieldEnum) fields[operStatusField]).setValue(6);
	
	// Runs after the adjustment, so when admin status is 2 (Disable) the write carries oper status
	// 6, Down (Disabled), in place of 2, Down.
	super.writeTo(toloc);
	}

	//------------------------------------------------------------------
	// Indexed Tree Parent Resolution
	//------------------------------------------------------------------
@Override
void resolveParent()
	{
	// The parent address is the parent field's getMaxLength value, so the parent record must be
	// loadable. The port then goes into parent slot 4.
	parent = (McdIpsSysRecord) DataStore.getRecordAt(fields[parentField].getMaxLength());
	
	parent.addSubObject(4, this);
	}
	
	//------------------------------------------------------------------
	// XML REPORT
	//------------------------------------------------------------------
String describePort()
	{
	StringBuffer buff = new StringBuffer(1000);
	buff.append("<Port>\r\n");
	// Output follows reportFieldIndexes, which leaves out the parent field.
	for (int fi=0; fi<reportFieldIndexes.length; ++fi)
		buff.append(DfUtils.fieldToXml(fields[reportFieldIndexes[fi]]));
	buff.append("</Port>\r\n");
	return buff.toString();
	}

	//------------------------------------------------------------------
	// MCDATAPORT DATA ACCESSORS
	//------------------------------------------------------------------
@Override
byte[] toBytes()
	{
	return null;
	}


static String getPortReport(int reportType)
	{
	McDataPort sampleObj = null;
	// The sample from a null file only supplies field definitions, and a failed construction
	// yields a placeholder paragraph.
	try { sampleObj = new McDataPort((RandomAccessFile)null);}
	catch (Exception e) {}
	if (sampleObj==null)
		return "<p>No McData/Nishan Port (McdNishanPort) object!</p>\n";

	// 0 gives the stored record layout, 1 the XML layout under a "Report" tag, and other values a
	// Bad Type paragraph.
	switch (reportType)
		{
		case 0:
		return DataField.describeDataStoreLayout(sampleObj.fields, sampleObj.getTypeCode(),
                                                 "McData/Nishan Card");

		case 1:
		return DataField.describeXmlLayout(sampleObj.fields,reportFieldIndexes,portLabel,"Report");

		default:
		return "<p>Bad Type: "+reportType+"</p>\n"; 
		}
	}

	//------------------------------------------------------------------
	// HTTP PARAMETER STORE METHOD
	//------------------------------------------------------------------
	boolean storeByIndex(int[] entryIndex, String newValue, int[] args)
	{
	int fieldIndex = OidNode.findValue(entryIndex,portIndexEntries,args);
	// A negative result names an entry kept in no field. For example, sub-index 7 maps to -8, so
	// the parent's label becomes the port table path followed by ".8".
	if (fieldIndex < 0)
		{
		// record the path of the unmatched entry on the parent
		parent.label = portIndex.getPathString()+"."+((-1)*fieldIndex);
		return false;
		}

	// A stored value marks the port dirty. The result is false once the stored slot equals the
	// value of the last table entry (sub-index 14, actualSpeedField), and true while more values
	// are expected.
	dirty = true;
	fields[fieldIndex].setValue(newValue);

	// check for end of reponse
	 return (fieldIndex != portIndexEntries[portIndexEntries.length-1].getValue());
	}

@Override
public String toString()
	{
	return "Port ["+fields[indexField]+"]";
	}
}
