/*
 * Holds one instance record as a fixed array of typed fields, which are created in one order, kept
 * in the data store and reported as XML. A new record gets its address and is written while the
 * registry lock is held. A record read back from its file has no parent until resolveParent
 * attaches it. Incoming values go through store, which finds a field slot by matching an index
 * path against the keys table. buildReport and render both use DISPLAY_INDEXES to choose which
 * fields appear in the XML output.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
A Promise instance record.
*/
final class PromiseInstance extends ReportNode
{
	private static final int TIMEOUT_MILLIS = 90000;

	/**
	 * These are slot positions in fields; INDEX_RESERVED is one past the last slot and sets the
	 * array length.
	 */
	static final int INDEX_PARENT_ADDRESS    = 0;
	static final int INDEX_INDEX             = 1;
	static final int INDEX_TYPE              = 2;
	static final int INDEX_DESCRIPTION       = 3;
	static final int INDEX_IDENTITY          = 4;
	static final int INDEX_TIME              = 5;
	static final int INDEX_REDUNDANCY_STATUS = 6;
	static final int INDEX_CONTROLLER_COUNT  = 7;
	static final int INDEX_INTERCONNECT_TYPE = 8;
	static final int INDEX_ENCLOSURE_COUNT   = 9;
	static final int INDEX_INTERFACE_TYPE    = 10;
	static final int INDEX_REDUNDANCY_TYPE   = 11;
	static final int INDEX_CACHE_MEMORY_ENABLE = 12;
	static final int INDEX_ALIAS             = 13;
	static final int INDEX_WWN               = 14;
	static final int INDEX_VENDOR            = 15;
	static final int INDEX_MODEL             = 16;
	static final int INDEX_SERIAL            = 17;
	static final int INDEX_PART_NUMBER       = 18;
	static final int INDEX_REVISION          = 19;
	static final int INDEX_MANUFACTURE_DATE  = 20;
	static final int INDEX_RESERVED          = 21;

	private static final String[] TYPE_NAMES =
	{
		"HBA","Subsys"
	};
	private static final String[] REDUNDANCY_STATUS_NAMES =
	{
		"Not-Redundant","Redundant","Critical","Not-Supported"
	};
	private static final String[] INTERCONNECT_TYPE_NAMES =
	{
		"Not-Supported","SAS"
	};
	private static final String[] INTERFACE_TYPE_NAMES =
	{
		"Unknown","PCI","iSCSI","FC","SCSI","SAS"
	};
	private static final String[] REDUNDANCY_TYPE_NAMES =
	{
		"NA","Active-Active","Active-Standby","Not-Supported"
	};
	private static final String[] CACHE_ENABLE_NAMES =
	{
		"NA","True","Not-Supported","False"
	};

	/**
	 * This array is passed to MappedChoiceField together with REDUNDANCY_STATUS_NAMES; both hold
	 * four entries in matching order.
	 */
	private static final int[] REDUNDANCY_STATUS_VALUES =
	{
		0,1,2,255
	};
	private static final int[] REDUNDANCY_TYPE_VALUES =
	{
		0,1,2,255
	};
	/**
	 * The XML report covers slots 1 through 12 only, so the parent address and the alias, WWN and
	 * other identity text fields are left out.
	 */
	private static final int[] DISPLAY_INDEXES =
	{
		INDEX_INDEX,
		INDEX_TYPE,
		INDEX_DESCRIPTION,
		INDEX_IDENTITY,
		INDEX_TIME,
		INDEX_REDUNDANCY_STATUS,
		INDEX_CONTROLLER_COUNT,
		INDEX_INTERCONNECT_TYPE,
		INDEX_ENCLOSURE_COUNT,
		INDEX_INTERFACE_TYPE,
		INDEX_REDUNDANCY_TYPE,
		INDEX_CACHE_MEMORY_ENABLE,
	};

	private static final short[] INTERFACE_TYPE_FLAGS =
	{
		1,2,4,8,16
	};

	private static final String INSTANCE_TAG = "Instance";

	/** The root key for parent path building */
	static final FieldPath rootKey =
		new FieldPath(DataStore.controllerCountObject,1);

	/** The root key for field path building */
	static final FieldPath instanceKey = 
		new ChildKey(rootKey,1);

	/** The root key for type fields */
	static final FieldPath rootIndexKey =
		new FieldPath(DataStore.controllerCountObject,2);
	/**
	 * The identity fields, from alias through manufacture date, are keyed under this child key in
	 * keys.
	 */
	static final FieldPath rootTypeKey =
		new ChildKey(rootIndexKey,1);

	/**
	Array of field path keys for storing data.
	*/
	static final FieldPath[] keys = {
		new IndexedField(instanceKey,2,INDEX_TYPE),
		new IndexedField(instanceKey,3,INDEX_DESCRIPTION),
		new IndexedField(instanceKey,4,INDEX_IDENTITY),
		new IndexedField(instanceKey,5,INDEX_TIME),
		new IndexedField(instanceKey,6,INDEX_REDUNDANCY_STATUS),
		new IndexedField(instanceKey,7,INDEX_CONTROLLER_COUNT),
		new IndexedField(instanceKey,8,INDEX_INTERCONNECT_TYPE),
		new IndexedField(instanceKey,9,INDEX_ENCLOSURE_COUNT),
		new IndexedField(instanceKey,10,INDEX_INTERFACE_TYPE),
		new IndexedField(instanceKey,11,INDEX_REDUNDANCY_TYPE),
		new IndexedField(instanceKey,12,INDEX_CACHE_MEMORY_ENABLE),
		new IndexedField(rootTypeKey,1,INDEX_ALIAS),
		new IndexedField(rootTypeKey,2,INDEX_WWN),
		new IndexedField(rootTypeKey,3,INDEX_VENDOR),
		new IndexedField(rootTypeKey,4,INDEX_MODEL),
		new IndexedField(rootTypeKey,5,INDEX_SERIAL),
		new IndexedField(rootTypeKey,6,INDEX_PART_NUMBER),
		new IndexedField(rootTypeKey,7,INDEX_REVISION),
		new IndexedField(rootTypeKey,8,INDEX_MANUFACTURE_DATE),
	};

	/**
	Create a PromiseInstance with the given parent.
	@param inst The index value for the new object
	@param parentDir the parent directory
	*/
	PromiseInstance(int inst,DataStore parentDir)
	{
		super('0');
		parent = parentDir;

		// Address allocation, field setup and the first write all happen under
		// DataStoreRegistry.lock, so the record is written with its own address, parent address
		// and index already set.
		synchronized(DataStoreRegistry.lock)
		{
			address = DataStoreRegistry.allocateAddress(type);
			createFields();
			((LongField)fields[INDEX_PARENT_ADDRESS]).setValue(parentDir.getAddress());
			((FieldInt)fields[INDEX_INDEX]).setValue(inst);
			DataStoreRegistry.writeRecord(this);
		}

		// This runs after the lock is released and only derives sequence and label from the index
		// field.
		initFields();
	}

	/**
	Reconstruct PromiseInstance from its data file.
	@param reader the seekable byte stream
	@exception IOException on an io error
	*/
	PromiseInstance(RandomAccessFile reader) throws IOException
	{
		super('0');
		// The parent stays null until resolveParent runs after the records have been read.
		parent = null;

		createFields();
		// Fields are read in slot order, so createFields must build the same slots, in the same
		// order, that were used when the record was written.
		Field.readAll(fields,reader);

		initFields();
	}

	/* init fields from field values */
	private void initFields()
	{
		sequence = getFieldValue(INDEX_INDEX);
		// label comes from toString, which reads the index field, so that field must already hold
		// its value.
		label = toString();
		parentSlot = 0;
	}

	/* create the fields */
	private void createFields()
	{
		// The length INDEX_RESERVED gives slots 0 through 20; adding a field means raising
		// INDEX_RESERVED along with it.
		fields = new DataField[INDEX_RESERVED];
		fields[INDEX_PARENT_ADDRESS] = new AddressField("Parent DataStore Address");
		fields[INDEX_INDEX] = new IntField("Index");
		fields[INDEX_TYPE] = new ChoiceField("Type",TYPE_NAMES);
		fields[INDEX_DESCRIPTION] = new TextField("Description",40);
		fields[INDEX_IDENTITY] = new TextField("Identity",30);
		fields[INDEX_TIME] = new TextField("Time",30);
		fields[INDEX_REDUNDANCY_STATUS] = new MappedChoiceField(
			"Redundancy Status",REDUNDANCY_STATUS_NAMES,
			REDUNDANCY_STATUS_VALUES);
		fields[INDEX_CONTROLLER_COUNT] = new IntField("Controller Count");
		fields[INDEX_INTERCONNECT_TYPE] = new ChoiceField(
			"Interconnect Type",INTERCONNECT_TYPE_NAMES);
		fields[INDEX_ENCLOSURE_COUNT] = new IntField("Enclosure Count");
		fields[INDEX_INTERFACE_TYPE] = new FlagChoiceField("Interface Type",
			INTERFACE_TYPE_FLAGS,INTERFACE_TYPE_NAMES);
		fields[INDEX_REDUNDANCY_TYPE] = new MappedChoiceField(
			"Redundancy Type",REDUNDANCY_TYPE_NAMES,
			REDUNDANCY_TYPE_VALUES);
		fields[INDEX_CACHE_MEMORY_ENABLE] = new ChoiceField(
			"Cache Memory Enable",CACHE_ENABLE_NAMES);
		fields[INDEX_ALIAS] = new TextField("Alias",48);
		fields[INDEX_WWN] = new TextField("WWN",16);
		fields[INDEX_VENDOR] = new TextField("Vendor",24);
		fields[INDEX_MODEL] = new TextField("Model",16);
		fields[INDEX_SERIAL] = new TextField("Serial",16);	
		fields[INDEX_PART_NUMBER] = new TextField("Part Number",16);
		fields[INDEX_REVISION] = new TextField("Revision",8);
		fields[INDEX_MANUFACTURE_DATE] =
			new TextField("Manufacture Date",20);
	}

	/**
	Resolve parent reference after Records read from DataStore.
	*/
	@Override
	void resolveParent()
	{
		// The parent is looked up from the value held in the parent-address field, and this record
		// is attached to it at parentSlot, which initFields sets to 0.
		parent = (DataStore)DataStoreRegistry.getRecordAt(
			fields[INDEX_PARENT_ADDRESS].getMaxLength());
		parent.attachRecord(parentSlot,this);
	}

	/**
	Write XML text into buffer.
	*/
	@Override
	String buildReport()
	{
		final StringBuffer buff;

		buff = new StringBuffer(1000);
		buff.append("<"+INSTANCE_TAG+">\r\n");
		for(int i=0;i < DISPLAY_INDEXES.length;i++)
		{
			buff.append(Formatter.fieldToXml(fields[DISPLAY_INDEXES[i]]));
		}
		buff.append("</"+INSTANCE_TAG+">\r\n");

		return(buff.toString());
	}

	/**
	Get the bytes of this record.
	@return always null
	*/
	@Override
	byte[] toBytes()
	{
		return(null);
	}

	/**
	Render field data as HTML.
	@param layoutType Type of table to render
	@return HTML text
	*/
	static String render(int layoutType)
	{
		PromiseInstance template;

		try
		{
			// Only the one-argument constructor fits this call, so the template is built by the
			// file-reading constructor; any exception there leads to the no-object message below.
			template = new PromiseInstance(null);
		}
		catch(Exception ex)
		{
			template = null;
		}

		if(template == null)
		{
			return("<p>No PromiseInstance object!</p>\n");
		}

		switch(layoutType)
		{
		// Layout 0 describes the stored field layout and layout 1 the XML layout of the display
		// fields; any other value returns an error paragraph.
		case 0:
			return(Field.describeDataStoreLayout(template.fields,
				template.getHeaderChar(),"Promise Instance"));
		case 1:
			return(Field.describeXmlLayout(template.fields,
				DISPLAY_INDEXES,INSTANCE_TAG,
				DataStore.SECTION_NAMES[0]));
		default:
			return("<p>Bad Type: "+layoutType+"</p>\n");
		}
	}

	/**
	Store a value object for the given location.
	@param index the index for the field containing the attribute
	@param value The text value to be stored
	@return true if the manufacture date field was stored
	*/
	boolean store(int[] index,String value)
	{
		int n;

		// The caller's last path element is overwritten with 0 before matching, so the caller's
		// array is changed.
		index[index.length-1] = 0;
		// n is the matched field slot, or negative when no key matches; the parent address and
		// index slots have no key, so store can never set them.
		n = FieldPath.findValue(index,keys);
		if(n >= 0)
		{
			dirty = true;
			fields[n].setValue(value);

			// Returns true only when the manufacture date slot was written.
			return(n == INDEX_MANUFACTURE_DATE);
		}

		// When that settings flag is on, an unmatched path is logged; the value is dropped either
		// way.
		if(Settings.isFlagSet(64))
		{
			Log.log(90600,"PromiseInstance.store() ILLEGAL INDEX: "+n);
		}
		
		return(false);
	}

	/** convert to string */
	@Override
	public String toString()
	{
		return("Instance ["+fields[INDEX_INDEX]+']');
	}
}
