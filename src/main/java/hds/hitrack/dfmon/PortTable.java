package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/***************************/
/*                         */
/*   PortTable Class       */
/*                         */
/***************************/
final class PortTable extends PageCodeBase {
	public static int RECORD_SIZE = 1696;

    // Member variables
    private int  cachedLimit;		// Unit count read from the data page, -1 until read
	private static String reportMode = null;	// Cached "TrueCopyReport" setting
	
	// Lookup table setup
	private static int[] fullAttributeIds = { 1, 2, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14 };
	private static int[] reducedAttributeIds = { 1, 2, 4, 5, 6, 7, 8, 10, 11, 12, 13 };

    /// <summary>
    /// Default constructor for an empty record.
    /// </summary>
	PortTable()  {
		super('\u0007');
		synchronized (DataStoreRegistry.lock) {
			address = DataStoreRegistry.describeType(type);
			headerLength = 0;
			dataLength = 0;
			expectedLength = RECORD_SIZE;
			cachedLimit = -1;
			data = new byte[expectedLength];
			header = new byte[32];
			DataStoreRegistry.writeRecord(this);
	    }
	}
	/***************************************/
	/*                                     */
	/*   Restore from a binary Data Store  */
	/*                                     */
	/***************************************/
	public PortTable(RandomAccessFile store) throws IOException {
		super('\u0007');
		headerLength = store.readShort();
		dataLength   = store.readShort();
		data = new byte[RECORD_SIZE];
		header = new byte[32];
		expectedLength = data.length;
		store.readFully(header);
		store.readFully(data);
		for (int i = 0; i < pagePointers.length; ++i) {
			pagePointers[i] = store.readLong();
		}
		cachedLimit = -1;
	}
	/***************************/
	/*                         */
	/*  Initialize from bytes  */
	/*                         */
	/***************************/
    public PortTable(byte[] newData) {
	    super('\u0007');
	    headerLength = 0;
	    dataLength   = 0;
	    expectedLength = RECORD_SIZE;
	    data = new byte[expectedLength];
	    header = new byte[32];
	    readHeader(newData);
        cachedLimit = -1;
    }

	/******************************/
	/*                            */
	/*  Get CTL / SENSOR Status   */
	/*                            */
	/******************************/
	//CHECKSTYLE.OFF: MagicNumber
	private int getSensorStatus(int Controller, int ID) {
		if (Controller > 1) {
			ID += 4;
		}
		int mask = 1 << (ID - 1);
		return ((data[177] & mask) == 0) ? 33 : 34;
	}
	/***********************/
	/*                     */
	/*  Get STATUS Status  */
	/*                     */
	/***********************/
	private int getStatusBit(int Controller) {
		Controller--;
		return ((data[176] >> (Controller & 0x01)) & 0x01) == 0 ? 33 : 34;
	}
	/***********************/
	/*                     */
	/*  Get Port Type      */
	/*                     */
	/***********************/
	protected int getPortType(int Controller, int portID, int wwn) {
		if (portID > 2) {
			wwn += 4;
		}
		int value = data[wwn-1+Controller];
		if ((portID & 0x01) == 0x01) {
			switch (value & 0xE0) {
			case 0x00: return 131;
			case 0x20: return 515;
			case 0x60: return 2051;
			case 0x80: return 4099;
			case 0xA0: return 8195;
			case 0xC0: return 16387;
			default:   return 0x03;
			}
		}
		switch (value & 0x18) {
		case 0x00: return 0x21;
		case 0x08: return 0x22;
		case 0x18: return 0x221;
		default:   return 0x442;
		}
	}
	/***********************/
	/*                     */
	/*  Get Port Details   */
	/*                     */
	/***********************/
	private int getDetail(int Controller, int portID, byte[] requestData) {
		Controller--;
		portID--;
		int status = 0;
		boolean Trues = true;
		try {
			if (requestData != null) {
				byte b = requestData[16+(Controller*15)+portID];
				Trues = ((b & 0x80) != 0);
			}
		} catch (Exception ex) { }
		int pairs = 400 + (Controller * 8) + (portID / 2);
		int value = data[pairs];
		if ((portID&0x01) == 0) {
			value >>= 4;
		}
		switch (value & 0x0F) {
		case 0x01: status = Trues ? 1121 : 18; break;
		case 0x08: status = 610; break;
		case 0x09: status = 97;  break;
		case 0x0B: status = 18;  break;
		case 0x0D: status = 33;  break;
		default:   status = 1633; break;
		}
		return status;
	}
	/***********************/
	/*                     */
	/*  Get Pair State     */
	/*                     */
	/***********************/
	private int getPairCode(int Controller, int portID, int wwn) {
		Controller--;
		portID--;
		int value = (((data[wwn+Controller] >> portID) & 1) != 0) ? 0x20  : 0x220;
		value    |= (((data[wwn+32+Controller] >> portID) & 1) != 0) ? 0x02  : 0x01;
		return value;
	}
	/***************************/
	/*                         */
	/*      Page Code Size     */
	/*                         */
	/***************************/
	@Override
	int fetchPageCodeSize(int TypeCode) {
		switch (TypeCode) {
		case 0x30: return 0x01E0;
		case 0x3A: return 0x05B0;
		case 0x3E:
		case 0x3E08: return 0x5470;
		case 0x3E18: return 0x60A8;
		case 0x3E94: return 0xC0B8;
		default: return 0;
		}
	}
	//CHECKSTYLE.ON: MagicNumber

	/*************************/
	/*                       */
	/*  Get Port Flags       */
	/*                       */
	/*************************/
	@Override
	public int getFlags(int status, int controller, int id, byte[] requestData) {
		switch (status) {
		case 1: return getSizeAt(0xB0);
		case 2: return getSensorStatus(controller, id);
		case 4: return getPairCode(controller, id, 0x100);
		case 5: return getPairCode(controller, id, 0xC0);
		case 6: return getPortType(controller, id, 0xB4);
		case 7: return getDetail(controller, id, requestData);
		case 8: return getPairCode(controller, id, 0x140);
		case 10: return getCode(controller, id);
		case 11: return getStatusBit(controller);
		case 12: return getBitCode(controller);
		case 13: return testBit(controller, id, 0x182);
		case 14: return getFlag(controller);
		default: return 0;
		}
	}
	/******************************/
	/*                            */
	/*  Get Component Description */
	/*                            */
	/******************************/
	@Override
	public String describeComponent(int id, int controller, int component) {
		int port = controller - 1;
		int unit = component - 1;
		String value = COMPONENT_NAMES[id];
		switch (id) {
		case 0x0B:
			switch (port) {
			case 0: return value+"[CTL-0]";
			case 1: return value+"[CTL-1]";
			default: return value;
			}
		case 0x02:
			switch (port) {
			case 0: value += "-0"; break;
			case 1: value += "-1"; break;
			}
			switch (unit) {
			case 0: return value+" [Voltage]";
			case 1: return value+" [Mount]";
			case 2: return value+" [Switch]";
			case 3: return value+" [Charging]";
			default: return value;
			}
		case 0x04:
		case 0x05:
		case 0x08:
			if (port == 0) {
				return value+" (Ctl-Unit/"+unit+')';
			}
			return value+" (Unit- "+unit+'/'+(port-1)+')';

		case 0x0C:
			switch (port) {
			case 0: return value + " #1";
			case 1: return value + " #2";
			default: return value;
			}
		default: return super.describeComponent(id, controller, component);
		}
	}

    /**
     * Return the list of page codes to fetch, depending on the TrueCopyReport setting.
     */
	@Override
	public int[] defaultPageCodes() {
		if (reportMode == null) {
			reportMode = ConfigManager.getStringOrDefault("TrueCopyReport", "yes").toLowerCase();
		}
		if (reportMode.equals("yes")) {
			return fullAttributeIds;
		} else {
			return reducedAttributeIds;
		}
	}
	@Override
	int probe(byte probeBytes) {
		return fetchPageCodeSize(probeBytes);
	}
	@Override
	public IntPair getUnitRange(int id) {
		if (cachedLimit < 0) {
			cachedLimit = data[120];
			if ((cachedLimit < 1) || (cachedLimit > 30)) {
				cachedLimit = 30;
			}
		}
		switch (id) {
		case 1 : return new IntPair(1, 1);
		case 2 : return new IntPair(2, 4);
		case 4 : return new IntPair(cachedLimit+1, 2);
		case 5 : return new IntPair(cachedLimit+1, 2);
		case 6 : return new IntPair(4, 4);
		case 7 : return new IntPair(cachedLimit, 15);
		case 8 : return new IntPair(cachedLimit+1, 2);
		case 10: return new IntPair(4, 2);
		case 11: return new IntPair(2, 1);
		case 12: return new IntPair(2, 1);
		case 13: return new IntPair(3, 1);
		case 14: return new IntPair(2, 1);
		default: return new IntPair(0, 0);
		}
	}
	//CHECKSTYLE.OFF: MagicNumber
	@Override
	public String getDescription() {
		return new String(data, 0x70, 6);
	}
	private int getCode(int Controller, int portID) {
		int sensorID = ((Controller - 1) * 2) + (portID - 1);
		boolean isLinked  = (((data[384] >> sensorID) & 0x01) == 1);
		boolean isRemoved = (((data[385] >> sensorID) & 0x01) == 1);
		return (!isLinked) ? 545 : (isRemoved) ? 34 : 33;
	}
	private int getFlag(int Controller) {
		return (((data[1632] >> Controller - 1) & 0x01) == 1) ? 34 : 33;
	}
	private int getBitCode(int Controller) {
		Controller--;
		return ((data[178] >> (Controller & 0x01)) & 0x01) == 0 ? 33 : 34;
	}
	//CHECKSTYLE.ON: MagicNumber
}
