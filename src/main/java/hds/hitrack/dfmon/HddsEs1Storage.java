/*
 * Models one storage unit reported under an HDDS ES1 log fetch, kept as a ten-field DataStore
 * record and rendered as a <Storage> XML block. A new unit gets a DataStore address, its parent
 * address and its index, and is written at once. A unit read back from a file has no parent until
 * resolveParent looks up the parent record and files the unit in parent slot 2. Incoming values
 * arrive through storeByIndex, which maps an index path to a field using one of two lookup tables,
 * chosen by the parent's device type. getStorageReport builds a throwaway instance only to
 * describe the record and XML layouts.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class HddsEs1Storage
	extends ReportNode
{
/**
 * Added to per-message offsets for log codes, so the illegal-index message in storeByIndex is
 * logged as 90612.
 */
private static final int errorBase = 90000;

/**
 * Slot numbers index fields[], the lookup tables and reportFieldIndexes. fieldCount sizes the
 * array, so any new slot must stay below it.
 */
static final int parentAddressField = 0;
static final int indexField = 1;
static final int serverIdField 		= 2;
static final int typeField		= 3;
static final int modelField		= 4;
static final int serialField		= 5;
static final int firmwareField		= 6;
static final int capacityField		= 7;
static final int channelUnitField	= 8;
static final int statusField		= 9;
static final int fieldCount		= 10;

private static final String[] storageTypeNames = {
     null,
     "SCSI"
};     

/**
 * Position is the stored status code, and code 0 has no name.
 */
private static final String[] statusNames = {
     null,      // NA
     "Running", // 1
     "Offline", // 2
     "Blocked", // 3
     "Suspended", // 4
     "Initialized" // 5
};

/**
 * Paired with statusNames by position, so Suspended (4) and Initialized (5) share the value 2 with
 * Offline, while Blocked alone maps to 3.
 */
private static final int[] statusMap =  // maps each status to a normalized state value
     { 
     0,
     1,
     2, 
     3,
     2,
     2
     };


     // The order of fields in this array is the order they are reported in
     private static final int[] reportFieldIndexes =
     {
     indexField,
     serverIdField,
     typeField,
     modelField,
     serialField,
     firmwareField,
     capacityField,
     channelUnitField,
     statusField 
     }; 
     
private static final String storageLabel = "Storage"; 

static final OidNode rootIndex = 
   new OidNode(HddsEs1LogFetch.statusRequest, 4);
static final OidNode storageIndex = new ChildNodeMap(rootIndex, 
   1);
static final OidNode secondaryRootIndex = 
   new OidNode(HddsEs1LogFetch.licenceRequest, 4);
static final OidNode secondaryStorageIndex = new ChildNodeMap(secondaryRootIndex, 
   1);
/**
 * Lookup table for HDDS parents: the second argument is the sub-index under storageIndex and the
 * third is the target slot. For example, sub-index 7 stores into capacityField (7), and sub-index
 * 1 targets slot 1, the index field.
 */
static final OidNode storageIndexEntries[] = 
   {
   new ScaledIndex(storageIndex,1,1),
   new ScaledIndex(storageIndex,2,serverIdField),
   new ScaledIndex(storageIndex,3,typeField),
   new ScaledIndex(storageIndex,4,modelField),
   new ScaledIndex(storageIndex,5,serialField),
   new ScaledIndex(storageIndex,6,firmwareField),
   new ScaledIndex(storageIndex,7,capacityField),
   new ScaledIndex(storageIndex,8,channelUnitField),
   new ScaledIndex(storageIndex,9,statusField)
   };

/**
 * Same mapping as storageIndexEntries but rooted under the licence request, used by storeByIndex
 * when the parent's device type is not HDDS.
 */
static final OidNode secondaryIndexEntries[] = 
   {
   new ScaledIndex(secondaryStorageIndex,1,1),
   new ScaledIndex(secondaryStorageIndex,2,serverIdField),
   new ScaledIndex(secondaryStorageIndex,3,typeField),
   new ScaledIndex(secondaryStorageIndex,4,modelField),
   new ScaledIndex(secondaryStorageIndex,5,serialField),
   new ScaledIndex(secondaryStorageIndex,6,firmwareField),
   new ScaledIndex(secondaryStorageIndex,7,capacityField),
   new ScaledIndex(secondaryStorageIndex,8,channelUnitField),
   new ScaledIndex(secondaryStorageIndex,9,statusField)
   };


	//------------------------------------------------------------------
	// HDDSES1STORAGE CONSTRUCTOR
	//------------------------------------------------------------------
HddsEs1Storage(int newIndex, HddsEs1LogFetch newParent)
	{
	super('\u00b3');
	parent = newParent;
	// Holding DataStore.lock across address assignment, field setup and writeRecord means the
	// first write already carries the parent address and index.
	synchronized (DataStore.lock)
		{
		address = DataStore.describeType(type);
		initFields();
		((LongField) fields[parentAddressField]).setValue(newParent.getAddress());
		((FieldInt) fields[indexField]).setValue(newIndex);
		DataStore.writeRecord(this);
		}
	// Must follow the field setup, since sequence and label are derived from the index field.
	initDerived();	
	}

HddsEs1Storage(RandomAccessFile input)
	throws IOException
	{
	super('\u00b3');
	// Records read from a file start without a parent, so resolveParent must run before
	// storeByIndex, which casts and reads parent.
	parent = null;
	initFields();
	DataField.readAll(fields,input);
	initDerived();
	}

	//----------------------------------------------------------
	// private Initialization methods
	//----------------------------------------------------------
private void initDerived()
	{
	// Index 3, for example, gives sequence 3 and, through toString, the label "Storage [3]".
	sequence = getFieldValue(indexField);
	label = this.toString();
	// The parent slot that resolveParent registers this unit in.
	parentSlot = 2;
	}

private void initFields()
	{
	fields = new DataField[fieldCount];
	fields[parentAddressField] = new LongField("Parent DataStore Address");
	fields[indexField] = new IntField("Index");
	fields[serverIdField] = new TextField("Server ID",40);
	fields[typeField] = new FieldEnum("Type",storageTypeNames);
	fields[modelField] = new TextField("Model",32);
	fields[serialField] = new TextField("Serial",32);
	fields[firmwareField] = new TextField("Firmware",32);
	fields[capacityField] = new LongField("Capacity");
	fields[channelUnitField] = new TextField("Channel Unit",32);
	fields[statusField] = new FieldEnum("Status",statusNames,statusMap);
	}

	//------------------------------------------------------------------
	// Indexed Tree Parent Resolution
	//------------------------------------------------------------------
@Override
void resolveParent()
	{
	// Uses the parent-address field's getMaxLength value as the DataStore address of the parent,
	// so the parent record must be loadable by then.
	parent = (HddsEs1LogFetch) DataStore.getRecordAt(fields[parentAddressField].getMaxLength());
	parent.addSubObject(parentSlot,this);
	}

@Override
String buildReport()
	{
	StringBuffer buff = new StringBuffer(1000);
	buff.append("<Storage>\r\n");
	// Fields are emitted in reportFieldIndexes order, which leaves out parentAddressField.
	for (int rifi=0; rifi<reportFieldIndexes.length; ++rifi)
		buff.append(DfUtils.fieldToXml(fields[reportFieldIndexes[rifi]]));
	buff.append("</Storage>\r\n");
	return buff.toString();
	}
	
	//------------------------------------------------------------------
	// PUBLIC ACCESS FUNCTIONS
	//------------------------------------------------------------------
@Override
byte[] toBytes()
	{
	return null;
	}
	
static String getStorageReport(int reportType)
	{
	HddsEs1Storage sampleObj = null;
	// The sample built from a null file supplies only the field definitions. If construction
	// throws, the sample stays null and a placeholder paragraph is returned.
	try { sampleObj = new HddsEs1Storage((RandomAccessFile)null);}
	catch (Exception e) {}
	if (sampleObj==null)
		return "<p>No HddsEs1Storage object!</p>\n";

	// 0 describes the stored record layout, 1 the XML layout under the parent's third list tag
	// name, and any other value gives a Bad Type paragraph.
	switch (reportType)
		{
		case 0:
		return DataField.describeDataStoreLayout(sampleObj.fields, sampleObj.getTypeCode(),"HDDS (ES1) Storage");

		case 1:
		return DataField.describeXmlLayout(sampleObj.fields,reportFieldIndexes,storageLabel,
			HddsEs1LogFetch.listTagNames[2]);
		
		default:
		return "<p>Bad Type: "+reportType+"</p>\n"; 
		}
	}
	
	//------------------------------------------------------------------
	// HTTP PARAMETER STORE METHOD
	//------------------------------------------------------------------
	boolean storeByIndex(int[] entryIndex, String newValue)
	{
	entryIndex[entryIndex.length-1] = 0; // clear the trailing instance index before lookup
	HddsEs1LogFetch mark = (HddsEs1LogFetch) parent;
	
	// The table depends on the parent's device type, so parent must be set. The caller's array is
	// changed in place and must have at least one element.
	int fieldIndex = OidNode.findValue(
	  entryIndex,(mark.deviceType==HddsProduct.HDDS)?storageIndexEntries:secondaryIndexEntries);

	// A match marks the unit dirty. The result is true only when the status field was stored,
	// which is the last entry in both tables.
	if (fieldIndex >= 0)
		{
		dirty = true;
		fields[fieldIndex].setValue(newValue);
		 return (fieldIndex == statusField);
		}

	// Unmatched indexes are logged only when configuration flag 64 is set; either way the call
	// returns false.
	if (ConfigManager.isFlagSet(64))
		Logger.log(errorBase+612,"HddswStorage.store() ILLEGAL INDEX: "+fieldIndex);
	return false;
	} 

	@Override
	public String toString()
		{
		return "Storage ["+fields[indexField]+"]";
		}	
}
