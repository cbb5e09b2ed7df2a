package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

final class DfLayout extends PageCodeBase
{
	/**
	 * Construct an empty layout and register it.
	 */
	DfLayout()
	{
		super('\b');
		initialize();
	}
	
	@Override
	int[] pageCodeList() 
	{
		return defaultPageCodeList();
	}

	DfLayout(int sn)
	{
		super('\b');
		initialize();
	}

    /** 
     * Create a DfLayout from a device layout file.
     * @param jxf The open device layout file to load from.
     * @throws IOException 
	 */
	public DfLayout(RandomAccessFile jxf) throws IOException
	{
		super('\b');
		headerLength = jxf.readShort();
		dataLength = jxf.readShort();
		// The read order must match the file layout: two shorts, a 32-byte header, bufferSize data
		// bytes, then one long per page pointer. The data block is always bufferSize bytes,
		// whatever dataLength says.
		data = new byte[bufferSize];
		header = new byte[32];
		expectedLength = bufferSize;
		jxf.readFully(header);
		jxf.readFully(data);
		
		for(int pc = 0; pc < pagePointers.length; pc++)
	    	pagePointers[pc] = jxf.readLong();
	}

	/**
	 * Construct a DfLayout object from a configuration record.
	 * @param rawRecord	A possible configuration record for this object.
	 */
	public DfLayout(byte[] rawRecord)
	{
		super('\b');
		headerLength = 0;
		dataLength = 0;
		expectedLength = bufferSize;
		data = new byte[bufferSize];
		header = new byte[32];
		readHeader(rawRecord);
		unitCount = -1;
	}

	/**
	 * Reset the buffers and register this layout.
	 */
	private void initialize()
	{
		// Describing the type, writing the record and loading names happen under one registry lock
		// so another layout cannot interleave.
		synchronized(DataStoreRegistry.lock)
		{
			address = DataStoreRegistry.describeType(type);
			headerLength = 0;
			dataLength = 0;
			expectedLength = bufferSize;
			unitCount = -1;
			data = new byte[bufferSize];
			header = new byte[32];
			DataStoreRegistry.writeRecord(this);
			loadModelNames();
		}
	}

    /**
     * Size of the data block of a layout record.
     */
    public static int bufferSize = 2864;
    private static String tuneSettings = null;
    private int unitCount;
    static int[] defaultPageCodeList()
	{
		// Read once and kept for the life of the class. A missing device control falls back to the
		// TuneDFControl setting.
		if(tuneSettings == null)
		{
			try
			{
				tuneSettings = PollGroup.deviceControl.settings.toLowerCase();
			}
			catch(NullPointerException e)
			{
				tuneSettings = ConfigManager.getStringOrDefault("TuneDFControl", "").toLowerCase();
			}
		}
		// "poll44" leaves out the three large pages.
		if(tuneSettings.indexOf("poll44") >= 0)
    		return new int[] { 48, 51, 58, 62 };
    	else
    		return new int[] { 48, 51, 58, 62, 15896, 15957, 16020 };
	}
	private static String reportMode = null;
	private static int[] reportIdsFull = { 1, 2, 4, 5, 6, 7, 8, 10, 11, 12, 14, 15, 16 };
	private static int[] reportIdsBasic = { 1, 2, 4, 5, 6, 7, 8, 10, 11, 12, 15, 16 };
	@Override
	public int[] defaultPageCodes()
	{
		unitCount = 0;
		// Read once and kept, so later changes to TrueCopyReport are not seen. Only "yes" adds
		// report 14.
		if (reportMode == null)
			reportMode = ConfigManager.getStringOrDefault("TrueCopyReport", "yes").toLowerCase();
		if (reportMode.equals("yes"))
			return reportIdsFull;
		return reportIdsBasic;
	}
	
	private static Date lastRefresh = new Date(0);
	
	@Override
	int fetchPageCodeSize(int pageCode)
	{
		switch(pageCode)
		{
			case 48: return 480;
			// High-end models (code 1) use the larger sizes.
			case 58: return isHighEndModel() ? 4696 : 2356;
			case 62:
			case 15880: return 21616;
			case 15896: return isHighEndModel() ? 24752 : 12400;
			case 15957: return 7264;
			case 16020: return isHighEndModel() ? 49344 : 24704;
			default: return 0;
		}
	}
	
	/**
	 * Page codes 15896 and 16020 depend on the series number before the '/'
	 * in bytes 8 to 13: 16020 needs 750 or above, 15896 needs less.
	 */
	@Override
	boolean isCompatible(int pageCode)
	{
		int modelCode = 88;
		int series = 0;
		switch(pageCode)
		{
			case 15896:
			case 16020:
			{
				String version = new String(data, 8, 6).trim();
				// Fewer than four characters after trimming bytes 8 to 13 means neither page
				// applies. "700/B" gives series 700, so only 15896 applies.
				if(version.length() < 4)
					return false;
				try
				{
					series = Integer.parseInt(version.substring(0, version.indexOf('/')));
				}
				catch(NumberFormatException e)
				{
					// Series stays 0.
				}
				catch(IndexOutOfBoundsException e)
				{
					// Series stays 0.
				}
				version.charAt(version.length() - 1);
				if(pageCode == 16020)
					return series >= 750;
				return series < 750;
			}
			default:
				return true;
		}
	}
	
	@Override
	int probe(byte pageCode)
	{
		return fetchPageCodeSize(pageCode);
	}

	@Override
	public IntPair getUnitRange(int pageCode)
	{
		// Recounted only while unitCount is below 1. defaultPageCodes sets it to 0 and the
		// raw-record constructor sets it to -1, so either forces a recount. The count is the last
		// of the 32 eight-byte rows at 528 with any non-zero byte, so empty rows inside are still
		// counted.
		if(unitCount < 1)
		{
			unitCount = 0;
			boolean found = false;
			for(int r = 0; r < 32; r++)
			{
				found = false;
				for(int c = 0; !found && c < 8; c++)
					found = (data[528 + r * 8 + c] != 0);
				if(found)
					unitCount = r + 1;
			}
		}
		int offset = 0;
		// Model code 1 adds one row in front, which getElementName names as the controller (unit
		// 1).
		if(data[3] == 1)
			offset = 1;
		
		switch(pageCode)
		{
			case   1: return new IntPair(1, 1);
			case   2: return (data[3] == 1) ? new IntPair(4, 4) : new IntPair(2, 4);
			case   4: return new IntPair(unitCount + offset, 2);
			case   5: return new IntPair(unitCount + offset, 2);
			case   6: switch(data[3])
					{
						case 0: return new IntPair(2, 4);
						case 2:
						case 4: return new IntPair(1, 4);
						default: return new IntPair(4, 4);
					}
			case   7: return new IntPair(unitCount, 15);
			case   8: return new IntPair(unitCount + offset, 2);
			case  10: switch(data[3])
					{
						case 1: return new IntPair(4, 2);
						case 4: return new IntPair(1, 2);
						default: return new IntPair(2, 2);
					}
			case  11: return new IntPair(2, 1);
			case  12: return new IntPair(2, 1);
			case  13: return new IntPair(3, 1);
			case  14: return new IntPair(2, 1);
			case  15: int colCount = 2;
					  // Two alarm rows plus the group sizes, e.g. 4 DIMMs, 2 PS, 2 fans and 2 host
					  // connectors give 12 rows.
					  for(int x = 1909; x <= 1912; x++)
						  colCount += data[x];
					  return new IntPair(colCount, data[1908]);
			case  16: return new IntPair(2, 4);
			default: return new IntPair(0, 0);
		}
	}
	static String getDefaultModelLabel()
	{
		loadModelNames();
		// The last entry is the "?" fallback label.
		return modelLabels[modelLabels.length - 1];
	}
	String getModelLabel()
	{
		// An unknown model code, or one with no configured label, falls back to the last label.
		for(int mc = 0; mc < modelCodes.length; mc++)
			if(data[3] == modelCodes[mc])
			{
				if(modelLabels[mc] != null)
					return modelLabels[mc];
				else
					return getDefaultModelLabel();
			}
		return modelLabels[modelLabels.length - 1];
	}
	
	@Override
	public String getDescription()
	{
		return new String(data, 8, 8);
	}
	
	private static int[] modelCodes = new int[] { 0x00, 0x01, 0x02, 0x04 };
	private static String[] modelNames = new String[] { "M", "H", "S", "XS", "?" };
	private static String[] modelLabels = new String[] { null, null, null, null, "AMS/WMS" };
	
	private static void loadModelNames()
	{
		// Labels reload only when the configuration was written after the last refresh.
		// lastRefresh starts at the epoch, so the first call always loads.
		if(ConfigManager.isBeforeLastWrite(lastRefresh))
		{
			lastRefresh = new Date();
			String labels = ConfigManager.getStringOrDefault("DF700name",
					  "H:AMS1000 M:AMS500 S:AMS200 XS:WMS100 ?:AMS/WMS");
			parseSettings(labels, modelNames, modelLabels);
		}
	}
	
	/**
	 * Model code 1 in the data, or the 0x100000 bit of the device info
	 * when there is no data.
	 */
	boolean isHighEndModel()
	{
		if(data != null)
			return data[3] == 1;
		if(owner3 != null)
			return (owner3.getStatusFlags() & 0x100000) != 0;
		return false;
	}
    
	@Override
	public int getFlags(int pageCode, int unit, int element, byte[] wds)
    {
    	switch(pageCode)
    	{
    		case  1: return getSizeAt(308);
    		case  2: return readSlotStatus(unit, element);
    		case  4: return readPairStatus(unit, element, 392);
    		case  5: return readPairStatus(unit, element, 328);
    		case  6: return decodeFlags(unit, element, 316);
    		case  7: return readSensorState(unit, element, wds);
    		case  8: return readPairStatus(unit, element, 456);
    		case 10: return readBit520Status(unit, element);
    		case 11: return readBit309Status(unit);
    		case 12: return readBit312Status(unit);
    		case 13: return testBit(unit, element, 386);
    		case 14: return readBit1696Status(unit);
    		case 15: return readDiskStatus(unit, element);
    		case 16: return readBit1727Status(unit, element);	// <- port
    		default: return 0;
    	}
    }
	
	@Override
	public String describeComponent(int pageCode, int unit, int element)
	{
		int unitIndex = unit - 1;
		int elementIndex = element - 1;
		String name = COMPONENT_NAMES[pageCode];
		switch(pageCode)
		{
			case 2:
			{
				String label = name + "-" + (unit - 1);
				switch(element)
				{
					case 1: label = label + " [Voltage]";
							break;
					case 2: label = label + " [Mount]";
							break;
					case 3: label = label + " [Switch]";
							break;
					case 4: label = label + " [Charging]";
							break;
					default: break;
				}
				return label;
			}
			case 4:
			case 5:
			case 8:
				if(data[3] == 1)
				{
					if(unit == 1)
						return name + " (Ctlr/" + elementIndex + ')';
					return name + " (Unit-" + (unit - 2) + '/' + elementIndex + ')';
				}
				return name + " (Unit-" + unitIndex + '/' + elementIndex + ')';
			case 11:
				switch(unit)
				{
					case 1: return name + "[CTL-0]";
					case 2: return name + "[CTL-1]";
					default: return name;
				}
			case 12:
				switch(unit)
				{
					case 1: return name + " #1";
					case 2: return name + " #2";
					default: return name;
				}
			case 15:
			{
				String prefix = "NNC";
				String node;
				switch(data[1908])
				{
					case 2: node = prefix + (elementIndex == 0 ? '0' : '2');
							break;
					case 4: node = prefix + elementIndex;
							break;
					default: node = prefix + '-' + elementIndex;
							break;
				}
				String label = node + ' ';
				switch(unitIndex)
				{
					case 0: return label + "Alarm";
					case 1: return label + "Partial Alarm";
					default:
					{
						// Remaining rows: DIMMs, power supplies, fans, host connectors.
						unitIndex -= 2;
						if(unitIndex < data[1909])
						{
							String dimm = label + "DIMM ";
							// An even index is slot A and an odd index is slot B, numbered by
							// index / 2; index 3 gives "DIMM B1".
							return dimm + ((unitIndex & 1) == 0 ? 'A' : 'B') + unitIndex / 2;
						}
						int ps = unitIndex - data[1909];
						if(ps < data[1910])
						{
							if(ps == 0)
								return label + "PS";
							return label + "PS-" + ps;
						}
						int fan = ps - data[1910];
						if(fan < data[1911])
						{
							if(fan == 0)
								return label + "FAN";
							return label + "FAN-" + fan;
						}
						int host = fan - data[1911];
						if(host < data[1912])
						{
							if(host == 0)
								return label + "Host Connector";
							return label + "Host Connector" + host;
						}
						return label + " UNKNOWN-" + host;
					}
				}
			}
			case 16:
				// Element 1 maps to 'A'; unit 2 element 3 gives "CTL-1, Port 1C".
				return name + " (CTL-" + unitIndex + ", Port " + unitIndex + (char) (65 + elementIndex) + ')';
			default:
				return super.describeComponent(pageCode, unit, element);
		}
	}
	
	@Override
	public void readHeader(byte[] rawRecord)
	{
		super.readHeader(rawRecord);
	}
    
    protected int decodeFlags(int channel, int port, int start)
    {
    	// Ports 3 and 4 are four bytes further on.
    	if(port > 2)
    		start += 4;
    	// Channel is 1-based, so channel 2 port 3 at start 316 reads byte 321.
    	byte b = data[start - 1 + channel];
    	// Odd ports decode the top three bits; even ports decode bits 3 and 4.
    	if(((port & 1) == 1))
    	{
    		switch(b & 0xE0)
    		{
	    	case 0x00:
	    		return 0x83;
	    	case 0x20:
	    		return 0x8003;
	    	case 0x60:
	    		return 0x803;
	    	case 0x80:
	    		return 0x1003;
	    	case 0xA0:
	    		return 0x2003;
	    	case 0xC0:
	    		return 0x4003;
	    	default:
	    		return 0x3;
    		}
    	}
    	else
    	{
    		switch(b & 0x18)
    		{
	    	case 0x00:
	    		return 0x21;
	    	case 0x08:
	    		return 0x22;
	    	case 0x18:
	    		return 0x221;
	    	default:
	    		return 0x442;
    		}
    	}
    }
    
	/** 
	 * Decode the page 15 status.
	 * Rows 1 and 2 are the alarm bits at 1840 and 1841; the remaining rows
	 * are counted through the groups sized at 1909 to 1912.
	 * @param ldev Row number, 1-based.
	 * @param portPair Column number, 1-based.
	 * @return Status flags.
	 */
	private int readDiskStatus(int ldev, int portPair)
	{
		int page = 1844;
		if(portPair > 1)
			page = 1876;
		ldev--;
		int flags = 0;
		switch(ldev)
		{
			case 0: flags = 1840;
			 		break;
			case 1: flags = 1841;
			 		break;
			default: ldev -= 2;
					 break;
		}
		if(flags > 0)
		{
			int tmp2 = data[flags];
			// With data[1908] == 2, column 1 reads bit 0 and any later column reads bit 2.
			// Otherwise every column reads bit 0.
			if(data[1908] == 2)
				if(portPair > 1)
					tmp2 >>= 2;
				else
					tmp2 >>= portPair - 1;
			return ((tmp2 & 0x01) == 0) ? 0x21 : 0x22;
		}
		int pairOffset = 0;
		// Rows after the two alarm rows are counted down through the group sizes at 1909 to 1912.
		// The first group that still holds the row decides the status, and a row past all groups
		// gives 0x220.
		for(flags = 1909; flags <= 1912; flags++)
		{
			if(ldev < data[flags])
			{
				byte ch1 = (byte) (data[page + pairOffset] >> ldev);
				byte ch2 = (byte) (data[page + pairOffset + 1] >> ldev);
				pairOffset += 2;
				if((ch1 & 0x01) == 0)
					return 0x221;
				if((ch2 & 0x01) == 0)
					return 0x21;
				return 0x22;
			}
			ldev -= data[flags];
			pairOffset += 2;
		}
		return 0x220;
	}

	/** 
	 * Decode the port bits at 1727 and 1729.
	 * @param rg Controller number, 1-based.
	 * @param ldev Bit number, 1-based.
	 * @return Status flags.
	 */
	private int readBit1727Status(int rg, int ldev)
	{
		rg--;
		ldev--;
		boolean diamond570 = (data[1729 + rg] >> ldev & 1) == 1;
		boolean both568 = (data[1727 + rg] >> ldev & 1) == 1;
		if(!both568)
			return 0x221;
		if(diamond570)
			return 0x22;
		return 0x21;
	}

	/**
	 * Read a bit of byte 312.
	 * @param cluster Unit number, 1 or 2
	 * @return Status flags.
	 */
	private int readBit312Status(int cluster)
	{
		return ((data[312] >> ((cluster - 1) & 1) & 1) == 0) ? 0x21 : 0x22;
	}

	/**
	 * Read a bit of byte 309.
	 * @param cluster Unit number, 1 or 2
	 * @return Status flags.
	 */
	private int readBit309Status(int cluster)
	{
		return ((data[309] >> ((cluster - 1) & 1) & 1) == 0) ? 0x21 : 0x22;
	}

	/**
	 * Read a bit of byte 1696.
	 * @param cluster Bit number, 1-based.
	 * @return Status flags.
	 */
	private int readBit1696Status(int cluster)
	{
		return ((data[1696] >> (cluster - 1) & 1) == 1) ? 0x22 : 0x21;
	}

	/**
	 * Read the paired bits at 520 and 521.
	 * @param rg Row number, 1-based.
	 * @param ctu Column number, 1 or 2.
	 * @return Status flags.
	 */
	private int readBit520Status(int rg, int ctu)
	{
		// Two bits per row, e.g. row 3 column 2 is bit 5.
		int unit = ((rg - 1) * 2) + (ctu - 1);
		boolean diamond521 = (data[520] >> unit & 1) == 1;
		boolean diamond522 = (data[521] >> unit & 1) == 1;
		if(!diamond521)
			return 0x221;
		if(diamond522)
			return 0x22;
		return 0x21;
	}

	/** Combine the bits at list + unit and list + 0x20 + unit. */
	private int readPairStatus(int unit, int idx, int list)
	{
		unit--;
		idx--;
		// The second byte lies 0x20 after the first: list 392, unit 1 reads bytes 392 and 424.
		return (((data[list + unit] >> idx & 1) != 0) ? 0x20 : 0x220) | (((data[list + 0x20 + unit] >> idx & 1) != 0) ? 2 : 1);
	}
	
	/** Encodes disk drive slot information. */
	private int readSlotStatus(int pos, int bit)
	{
		pos--;
		bit--;
		// Two slots share a byte, and odd zero-based slots use the high nibble: slot 2, bit 1
		// reads byte 310, bit 4.
		if(((pos & 1) == 1))
			bit += 4;
		return (((data[310 + pos / 2] >> bit) & 1) == 0) ? 0x21 : 0x22;
	}

	/**
	 * Compose flags from a status nibble at 528, eight bytes per row and
	 * two nibbles per byte.
	 * @param not_used_LDEV	Row number, 1-based.
	 * @param status	Element number, 1-based.
	 * @param raidFailures	Optional table, 15 bytes per row from offset 16.
	 * @return Status flags.
	 */
    private int readSensorState(int not_used_LDEV, int status, byte[] raidFailures)
    {
    	status--;
    	not_used_LDEV--;
    	int remedialEff = 1;
    	try
    	{
    		// The high bit of the table byte decides; a short or missing table leaves the flag at
    		// 1.
    		if(raidFailures != null)
    			remedialEff = (((short) raidFailures[16 + (not_used_LDEV * 15) + status]) & 0x80) != 0 ? 1 : 0;
    	}
    	catch(Exception probe)
    	{
    		// Without a usable table the flag stays set.
    	}
    	// Even zero-based elements use the high nibble: element 1 of row 1 is the high nibble of
    	// byte 528.
    	int offset = 528 + not_used_LDEV * 8 + status / 2;
    	byte tmp = data[offset];
    	if((status & 0x01) == 0)
    		tmp >>= 4;
    	switch(tmp & 0x0F)
    	{
    		case 1: if (remedialEff != 0)
					return 0x461;
				return 0x12;
    		
    		case 8: return 0x262;
    		
    		case 9: return 0x61;
    		
    		case 11: return 0x12;
    		
    		case 13: return 0x21;
    		
    		default: return 0x661;
    	}
    }

}
