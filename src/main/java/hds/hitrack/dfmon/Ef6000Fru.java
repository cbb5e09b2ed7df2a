package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Data structure defining the information that can be obtained to identify
 * fibre channel switch device.  It provides specific details about each
 * individual component of the switch hardware.
 *
 */
final class Ef6000Fru extends FibreSubObject
{
	/**
	 * The type occupies bits 16-19 of the packed key, so only 0-15 survive getType.
	 */
	static final int TYPE_UNKNOWN				= 0;
	static final int TYPE_BACKPLANE				= 1;
	static final int TYPE_CPU					= 2;
	static final int TYPE_SERIAL_CROSSBAR		= 3;
	static final int TYPE_CENTER_FAN			= 4;
	static final int TYPE_FAN					= 5;
	static final int TYPE_POWER_SUPPLY			= 6;
	static final int TYPE_RESERVED				= 7;
	static final int TYPE_LONGWAVE_1G			= 8;
	static final int TYPE_SHORTWAVE_1G			= 9;

	/**
	 * Key layout: type in bits 16-19, position in bits 8-15, index in bits 0-7.
	 */
	static final int TYPE_MASK					= 0xF0000;
	static final int TYPE_SHIFT					= 16;

	static final int POSITION_MASK				= 0xFF00;
	static final int POSITION_SHIFT				= 8;

	static final int INDEX_MASK					= 0xFF;

	private static final int DEFAULT_CODE		= 28000;

	/**
	 * This table is indexed by the position value stored in field 2. Entry 0 has no name.
	 */
	private static final String [] FRU_TYPE_NAMES =
	{
		null,
		"Backplane",
		"CPU",
		"Serial Crossbar",
		"Center Fan",
		"Fan",
		"Power Supply",
		"Reserved(Not Used)",
		"Longwave, Single-Mode, LC connector, 1 Gig",
		"Shortwave, Multi-Mode, LC Connector, 1 Gig",
		"Mixed, LC Connector, 1 Gig",
		"SFO Pluggable, 1 Gig",
		"SFO Pluggable, 2 Gig",
		"Longwave, Single-Mode, MT-RJ Connector, 1 Gig",
		"Shortwave, Multi-Mode, MT-RJ Connector, 1 Gig",
		"Mixed, MT-RJ Connector, 1 Gig",
		"F-Port, Internal, 1 Gig",
		"XPM Port Module, 10 Gig",
		"IPM Port Module",
		"QPM Port Module, 4 Gig"
	};

	/**
	 * This table is used instead when the key's type is TYPE_SERIAL_CROSSBAR.
	 */
	private static final String [] GBIC_TYPE_NAMES =
	{
		null,
		null,
		"CPU",
		null,
		null,
		"Fan",
		"Power Supply",
		null,
		null,
		null,
		null,
		null,
		null,
		"Thermal Sensor",
		null,
		null,
		"No GBIC Present",
		"Copper DB9 GBIC",
		"Copper HSSDC GBIC",
		"Optical Long Wave 1G GBIC",
		"Serial ID GBIC",
		"Optical Short Wave 1G GBIC",
		"Optical Long Wave 2G GBIC",
		"Optical Short Wave 2G GBIC"
	};
	
	/**
	 * This table is used instead when the key's type is TYPE_BACKPLANE.
	 */
	private static final String [] PORT_MODULE_NAMES =
	{
		null,
		"Backplane",
		"CPU",
		"Message Path Controller",
		"Central Memory",
		"Fan",
		"Power Supply",
		"Operator Panel",
		"G Port Module: Short Wave, Multimode (GSM)",
		"G Port Module: Long Wave Single-Mode (GLS)",
		"G Port Module: Long Wave Mixed-Mode (GLX)",
		"L Port Module: Short Wave, Multimode (LSM)",
		"G Port Module: Combo GSM/GLS (GXX)"
	};

	private static final String [] STATUS_NAMES = {"unknown", "Active", "Backup", "Update Busy", "Failed"};
	/**
	 * This runs parallel to STATUS_NAMES, so both must keep the same length and order.
	 */
	private static final int [] STATUS_LEVELS = { 1, 1, 1, 3, 3};

	static final FieldPath ROOT_ID = new FieldPath (Ef6000Sys.FRU_ALT_B, 1);
	static final FieldPath PRODUCT_ID = new FieldPath (Ef6000Sys.FRU_DETAIL_B, 1);
	static final FieldPath FRU_ID = new FieldPath (Ef6000Sys.FRU_LOC_B, 1);
	static final FieldPath ROOT_OBJECT = new ChildPath (ROOT_ID, 1);
	static final FieldPath PRODUCT_OBJECT = new ChildPath (PRODUCT_ID, 1);
	static final FieldPath FRU_OBJECT = new ChildPath (FRU_ID, 1);
	static FieldPath [] ROOT_TABLE =
	{
		new ScaledIndex (ROOT_OBJECT, 3, 4),
		new ScaledIndex (ROOT_OBJECT, 4, 5),
		new ScaledIndex (ROOT_OBJECT, 5, 6),
		new ScaledIndex (ROOT_OBJECT, 6, 7),
		new ScaledIndex (ROOT_OBJECT, 7, 8)
	};
	static FieldPath [] PRODUCT_TABLE =
	{
		new ScaledIndex (PRODUCT_OBJECT, 3, 4),
		new ScaledIndex (PRODUCT_OBJECT, 4, 5),
		new ScaledIndex (PRODUCT_OBJECT, 5, 6),
		new ScaledIndex (PRODUCT_OBJECT, 6, 7),
		new ScaledIndex (PRODUCT_OBJECT, 7, 8)
	};
	static FieldPath [] FRU_TABLE =
	{
		new ScaledIndex (FRU_OBJECT, 3, 4),
		new ScaledIndex (FRU_OBJECT, 4, 5),
		new ScaledIndex (FRU_OBJECT, 5, 6),
		new ScaledIndex (FRU_OBJECT, 6, 7),
		new ScaledIndex (FRU_OBJECT, 7, 8)
	};

	/**
	 * There is one suffix per FieldPath in the tables above, five each.
	 */
	private static final short [] MIB_SUFFIXES =
	{
		2,
		3,
		4,
		5,
		6
	};
	private static final String PRODUCT_CODE = "E60F";
	
	/**
	 * Construct a Ef6000Fru for the given unit of a switch
	 * 
	 * @param unitIndex The encoded unit code of this FRU
	 * @param parent The switch object that owns this FRU
	 */
	Ef6000Fru (int unitIndex, Ef6000Sys parent)
	{
		super ('!');
		
		this.parent = parent;
		
		// The record address is taken and the record written under the registry lock, so no other
		// registration can interleave between them.
		synchronized (DataStoreRegistry.registryLock)
		{
			this.address = DataStoreRegistry.describeType (type);
			// Fields must exist before the parent address and unit code are set into them.
			initFields ();
			((LongField) fields [0]).setValue (parent.getAddress ());
			((FieldInt) fields [1]).setValue (unitIndex);
			DataStoreRegistry.writeRecord (this);
			
			// Fields 2 and 3 are derived from the unit code, so this runs after field 1 is set.
			updateDisplayName ();
		}
	}
	
	/**
	 * Recover a FRU object from the DataStore
	 * 
	 * @param drs the data store for the restored record
	 *
	 * @throws IOException When the record can not be read from the
	 * data store.
	 */
	Ef6000Fru (RandomAccessFile drs) throws IOException
	{
		super ('!');

		// The parent stays null until resolveParent runs after all records are loaded.
		parent = null;
		
		initFields ();
		DataField.readAll (fields, drs);
		
		// This rebuilds the derived fields and label from the stored unit code.
		updateDisplayName ();
	}

	private void updateDisplayName ()
	{
		this.sequence = getFieldValue (1);
		// The slot is always 0, so resolveParent attaches every FRU at slot 0.
		this.parentSlot = 0;
		int type = getType (sequence);
		// Only backplane and serial crossbar keys swap the label table. Other types keep
		// FRU_TYPE_NAMES.
		switch (type)
		{
			case TYPE_BACKPLANE:
			{
				((FieldEnum) this.fields [2]).setLabels (PORT_MODULE_NAMES);
				break;
			}
			case TYPE_SERIAL_CROSSBAR:
			{
				((FieldEnum) this.fields [2]).setLabels (GBIC_TYPE_NAMES);
				break;
			}
		}
		((FieldEnum) this.fields [2]).setValue (getPosition (sequence));
		// The stored index is one-based, and this converts it to zero-based. A stored 0 becomes
		// -1.
		int unitIndex = getIndex (sequence) - 1;
		((ByteField) this.fields [3]).setValue (unitIndex);
		// For key 0x60203 this gives "FRU [2,2]".
		this.label = "FRU [" + getPosition (sequence) + ',' + unitIndex + ']';
	}

	private void initFields ()
	{
		// Assignment order below is irrelevant. The array slot fixes each field's place in the
		// record.
		fields = new DataField [9];
		fields [0] = new AddressField ("Parent Ef6000Sys Address");
		fields [1] = new IntField ("Index");		//  Encoded Unit Code
		fields [2] = new FieldEnum ("FRU Type", FRU_TYPE_NAMES);
		fields [3] = new ByteField ("FRU Position");
		fields [4] = new FieldEnum ("Status", STATUS_NAMES, STATUS_LEVELS);
		fields [7] = new ShortAttribute ("Power On Time");
		fields [5] = new TextField ("Part Number", 64);
		fields [6] = new TextField ("Serial Number", 64);
		fields [8] = new TextField ("Test Date", 64);

		// A freshly built field set is not yet counted as changed.
		dirty = false;
	}

	/**
	 * Packs the 3 byte identifier used for the FRU objects.
	 * 
	 * @param typeCode May have the value from any one of these constants:
	 * <ul>
	 * <li>TYPE_UNKNOWN</li>
	 * <li>TYPE_BACKPLANE</li>
	 * <li>TYPE_CPU</li>
	 * <li>TYPE_SERIAL_CROSSBAR</li>
	 * <li>TYPE_CENTER_FAN</li>
	 * <li>TYPE_FAN</li>
	 * <li>TYPE_POWER_SUPPLY</li>
	 * <li>TYPE_RESERVED</li>
	 * <li>TYPE_LONGWAVE_1G</li>
	 * <li>TYPE_SHORTWAVE_1G</li>
	 * </ul>
	 * 
	 * @param positionCode Provides the position of FRU
	 * 
	 * @param indexCode The code (pre-adjusted) of which in a
	 * series of FRU devices this one is.
	 * 
	 * @return The packed form as expected by the EF-6000
	 */
	static int packKey (int typeCode, int positionCode, int indexCode)
	{
		// Nothing is masked, so position and index must stay in 0-255 and type in 0-15 or they
		// overlap. Example: packKey(6, 2, 3) = 0x60203 = 393731.
		return (typeCode << TYPE_SHIFT) | (positionCode << POSITION_SHIFT) | indexCode;
	}

	/**
	 * 1 selects product, 3 selects FRU, and 2 or any other value selects root. Only values outside
	 * 1-3 are logged. getObject must map values the same way.
	 */
	static FieldPath [] getTable (int productMib)
	{
		switch (productMib)
		{
			case 1:
			{
				return PRODUCT_TABLE;
			}
			case 2:
			{
				break;
			}
			case 3:
			{
				return FRU_TABLE;
			}
			default:
			{
				Logger.log (28601, "INVALID ProductMIB: " + productMib);
				break;
			}
		}
		//  Assume the default is the Root MIB
		return ROOT_TABLE;
	}
	
	static FieldPath getObject (int productMib)
	{
		switch (productMib)
		{
			case 1:
			{
				return PRODUCT_OBJECT;
			}
			case 2:
			{
				break;
			}
			case 3:
			{
				return FRU_OBJECT;
			}
			default:
			{
				Logger.log (28601, "INVALID ProductMIB: " + productMib);
				break;
			}
		}
		//  Assume the default is the Root MIB
		return ROOT_OBJECT;
	}

	static int getPosition (int sequence)
	{
		// This extracts bits 8-15, e.g. 0x60203 gives 2.
		return ((sequence & POSITION_MASK) >> POSITION_SHIFT);
	}
	
	static int getIndex (int sequence)
	{
		return (sequence & INDEX_MASK);
	}
	
	static int getType (int sequence)
	{
		// This extracts bits 16-19, e.g. 0x60203 gives 6.
		return (sequence & TYPE_MASK) >> TYPE_SHIFT;
	}
	
	@Override
	void resolveParent ()
	{
		this.parent = (Ef6000Sys) DataStoreRegistry.getRecordAt (fields [0].getMaxLength ());
		// The parent record must be an Ef6000Sys, or the cast fails.
		parent.addSubObject (this.parentSlot, this);
	}
	
	@Override
	byte [] toBytes ()
	{
		return DataField.buildRecord (PRODUCT_CODE, fields, MIB_SUFFIXES);
	}
	
	static String renderHtml (int outputFormat)
	{
		String className = "McData (Ef6000) FRU";
		Ef6000Fru instance = null;
		String result = null;
		try
		{
			// This builds a throwaway instance only to describe the layout. Any exception leaves
			// it null.
			instance = new Ef6000Fru ((RandomAccessFile) null);
		}
		catch (Exception eat) {}
		if (instance == null)
		{
			return "<p>No Ef6000Fru object!</p>\n";
		}
		// 0 gives the data store layout, 1 the report layout.
		switch (outputFormat)
		{
			case 0:
			{
				result = DataField.describeDataStoreLayout (instance.fields, instance.getTypeCode (), className);
				break;
			}
			case 1:
			{
				result = DataField.describeReportLayout (instance.fields, MIB_SUFFIXES, PRODUCT_CODE, className);
				break;
			}
			default:
			{
				result = "<p>Bad Type: " + outputFormat + "</p>\n";
			}
		}
		return result;
	}

	/**
	 * Assign the supplied value to the field matching the supplied
	 * object id.
	 * 
	 * @param ant The object id of the value
	 * @param value The value to assign
	 * @param prodMib The value needed to figure out where in the
	 * EF6000 objects this value should go
	 * @return &lt;code>true&lt;/code> when the last field (index 8)
	 * was assigned.
	 */
	boolean setValue (int [] ant, String value, int prodMib)
	{
		//  Clear out the 'row' portion of the object ID before
		//  looking up the field.
		ant[ant.length-1] = 0;
		// This overwrites the caller's array in place and needs at least two elements.
		ant[ant.length-2] = 0;
		
		int index = FieldPath.findValue (ant, getTable (prodMib));
		if (index >= 0)
		{
			dirty = true;
			fields [index].setValue (value);
			// This reports true only when field 8, the test date, is assigned.
			return (index == 8);
		}
		// Unmatched ids are logged only when config flag 64 is set.
		if (ConfigManager.isFlagSet (64))
		{
			Logger.log (28602, "Ef6000Fru ILLEGAL ObjId: " + SnmpOid.toOidString (ant));
		}
		return false;
	}

	@Override
	public String toString ()
	{
		StringBuilder result = new StringBuilder ();
		
		result.append ("EF6000 FRU ");
		result.append ("Index[").append (fields [1]).append ("] ");
		result.append ("Code[").append (fields [2]).append ("] ");
		result.append ("Position [").append (fields [3]).append (']');
		
		return result.toString ();
	}

}
