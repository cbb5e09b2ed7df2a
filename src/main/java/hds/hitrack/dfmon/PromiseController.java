/*
 * Models one controller under a PromiseSys record as a DataStore record, filled through index-path
 * lookups and written as a <Controller> XML block. A new controller gets an address, its parent
 * address and its index, and is written under the DataStore lock. One read from a file has no
 * parent until resolveParent files it in parent slot 0. storeByIndex maps a sub-index to one of
 * the numbered slots and reports when the last mapped slot has been stored, while
 * getControllerReport builds a throwaway instance only to describe the layouts.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class PromiseController 
	extends ReportNode
{
private static final int errorBase = 90000;

static final int parentAddressField = 0;
static final int indexField = 1;

static final int fieldIndex2 	= 2;
static final int fieldIndex3 	= 3;
static final int fieldIndex4 	= 4;
static final int fieldIndex5 	= 5;
static final int fieldIndex6 	= 6;
static final int fieldIndex7 	= 7;
static final int fieldIndex8 	= 8;
static final int fieldIndex9 	= 9;
static final int fieldIndex10 	= 10;
static final int fieldIndex11 	= 11;
static final int fieldIndex12 	= 12;
static final int fieldIndex13 	= 13;

private static final String[] controllerTypeNames =
     {
     "HBA",
     "Subsys"
     };

private static final String[] booleanStateNames =
     {
     "NA",
     "True",
     "Not-Supported",
     "False"
     };
     

private static final int[] reportFieldIndexes =   
     {
     indexField,
     fieldIndex2,
     fieldIndex3,
     fieldIndex4,
     fieldIndex5,
     fieldIndex6,
     fieldIndex7,
     fieldIndex8,
     fieldIndex9,
     fieldIndex10,
     fieldIndex11,
     fieldIndex12
     };

private static final String controllerLabel = "Controller"; 

static final OidNode rootIndex = 
   new OidNode(PromiseSys.controllerCountObject, 1);

/**
 * The root's child index uses indexField (1) as its sub-index.
 */
static final OidNode controllerIndex = new ChildNodeMap(rootIndex, indexField);

/**
 * Sub-indexes are not contiguous: 2, 6, 7, 8 and 13 to 19 map in order to slots 2 to 12, so
 * sub-index 13 stores into fieldIndex6.
 */
static final OidNode controllerIndexEntries[] = 
{
	 	new ScaledIndex(controllerIndex,2,fieldIndex2),
		new ScaledIndex(controllerIndex,6,fieldIndex3),
		new ScaledIndex(controllerIndex,7,fieldIndex4),
		new ScaledIndex(controllerIndex,8,fieldIndex5),
		new ScaledIndex(controllerIndex,13,fieldIndex6),
		new ScaledIndex(controllerIndex,14,fieldIndex7),
		new ScaledIndex(controllerIndex,15,fieldIndex8),
		new ScaledIndex(controllerIndex,16,fieldIndex9),
		new ScaledIndex(controllerIndex,17,fieldIndex10),
		new ScaledIndex(controllerIndex,18,fieldIndex11),
		new ScaledIndex(controllerIndex,19,fieldIndex12)
   };
   
	//------------------------------------------------------------------
	// PROMISECONTROLLER CONSTRUCTOR
	//------------------------------------------------------------------
PromiseController(int controllerIndex, PromiseSys parentSystem)
	{
	super('0');
	parent = parentSystem;
	// Holding the lock keeps address assignment, field setup and the first write together, so the
	// written record already has its parent address and index.
	synchronized (DataStore.lock)
		{
		address = DataStore.describeType(type);

		initFields();
		((LongField) fields[parentAddressField]).setValue(parentSystem.getAddress());
		((FieldInt) fields[indexField]).setValue(controllerIndex);
		DataStore.writeRecord(this);
		}
	initDerived();	
	}

PromiseController(RandomAccessFile input)
	throws IOException
	{
	super('0');
	// Parent stays null until resolveParent runs after the parent record is loaded.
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
	// Index 2, for example, gives sequence 2 and the label "Instance [2]". parentSlot 0 is the
	// slot resolveParent registers this controller in.
	sequence = getFieldValue(indexField);
	label = this.toString();
	parentSlot = 0;
	}

private void initFields()
	{
	// The array holds 13 slots, 0 to 12, and only the parent-address and index slots are created
	// here.
	fields = new DataField[13];
	
	fields[parentAddressField] = new LongField("Parent DataStore Address");
	fields[indexField] = new IntField("Index");
	}

	//------------------------------------------------------------------
	// Indexed Tree Parent Resolution
	//------------------------------------------------------------------
@Override
void resolveParent()
	{
	// The parent's address is the parent-address field's getMaxLength value, so the parent record
	// must be loadable by then.
	parent = (PromiseSys) DataStore.getRecordAt(fields[parentAddressField].getMaxLength());
	parent.addSubObject(parentSlot,this);
	}

@Override
String buildReport()
	{
	StringBuffer buff = new StringBuffer(1000);
	buff.append("<Controller>\r\n");
	// Output follows reportFieldIndexes: the index first, then slots 2 to 12.
	for (int rifi=0; rifi<reportFieldIndexes.length; ++rifi)
		buff.append(DfUtils.fieldToXml(fields[reportFieldIndexes[rifi]]));
	buff.append("</Controller>\r\n");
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
	
static String getControllerReport(int reportType)
	{
	PromiseController sampleObj = null;
	// The sample from a null file only supplies field definitions, and a failed construction
	// yields a placeholder paragraph.
	try { sampleObj = new PromiseController((RandomAccessFile)null);}
	catch (Exception e) {}
	if (sampleObj==null)
		return "<p>No PromiseController object!</p>\n";

	// 0 gives the stored layout titled "Promise Instance", 1 the XML layout under the first
	// PromiseSys section name, and other values a Bad Type paragraph.
	switch (reportType)
		{
		case 0:
		return DataField.describeDataStoreLayout(sampleObj.fields, sampleObj.getTypeCode(),
			"Promise Instance");

		case 1:
		return DataField.describeXmlLayout(sampleObj.fields,reportFieldIndexes,controllerLabel,
			PromiseSys.SECTION_NAMES[0]);
		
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
	// The caller's array is changed in place and must be non-empty.
	int fieldIndex = OidNode.findValue(entryIndex,controllerIndexEntries);
	// The result is true only when fieldIndex12, the target of sub-index 19 and the last table
	// entry, has been stored.
	if (fieldIndex >= 0)
		{
		dirty = true;
		fields[fieldIndex].setValue(newValue);
		 return (fieldIndex == fieldIndex12);
		}

	// Logged as 90600, and only when configuration flag 64 is set.
	if (ConfigManager.isFlagSet(64))
		Logger.log(errorBase+600,"PromiseController.store() ILLEGAL INDEX: "+fieldIndex);
	return false;
	} 

	@Override
	public String toString()
		{
		return "Instance ["+fields[indexField]+"]";
		}	
}
