/*
 * Serves as the shared base for page-code records, each holding a raw header and data bytes plus
 * twelve file pointers to separately stored DiskBuffer pages. Slot i of pagePointers belongs to
 * the i-th code returned by pageCodeList(). fetchPage and setPagePointer both look a code up in
 * that list, and fetchPage reuses the stored buffer only while its length still equals
 * fetchPageCodeSize; otherwise it allocates a new buffer and rewrites this record. readHeader
 * splits an input buffer into header and data and sets valid. applyTo scans every component, part
 * and instance for alarm flags, builds error and detail text, and copies this object's raw bytes
 * into newCode. Several methods return fixed defaults (zero sizes, empty ranges, no flags), so
 * applyTo and fetchPage do little until those methods return other values.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

class PageCodeBase extends DataStoreEntry
{
    // Log Message Codes
    private static final int LOG_BASE = 90000;
    
    /**
     * Chooses the header size and the computeLayout step in applyTo. It is set through
     * setPageCode.
     */
    protected int pageCode;
    /**
     * readHeader compares against this value. It starts at 0 in the constructor.
     */
    protected int expectedLength;
    protected boolean valid;
    protected DfDevice owner3;
    /**
     * applyTo resets this to "No Error" and replaces it only when at least one alarmed component
     * is found.
     */
    protected String errorMessage = "No Error";
    protected String detailMessage;

    /*
     * Each of the IDs below represents a component in the controller. They are
     * used in indexes like (component, part, instance); 
     */
     public static final int CONTROLLER = 1;  //!< Controller
     public static final int BATTERY = 2;     //!< Battery
     public static final int AC = 3;          //!< Alternating Current line
     public static final int POWER = 4;       //!< Power supply
     public static final int FAN = 5;         //!< Fan
     public static final int CACHE = 6;       //!< Cache
     public static final int DRIVE = 7;       //!< Drive
     public static final int ENCLOSURE = 8;   //!< Drive enclosure
     public static final int MICROCODE = 9;   //!< Microcode
     public static final int LOOP = 10;        //!< Loop connecting drives with controller
     public static final int BK_VOLTAGE = 11; //!< Backend Voltage
     public static final int UPS = 12;        //!< UPS
     public static final int NAS = 13;        //!< NAS
     public static final int TRUE_COPY = 14;  //!<TrueCopy
     public static final int NNC = 15;        //!<NNC
     public static final int HOST_PORT = 16;  //!<Host ports
     public static final int DF800SA = 17;    //!<DF800SA
     public static final int IF_BOARD = 18;   //!<Interface Board
     
     /**
      * Indexed by the component ids above. Slot 0 is a placeholder, and the 19 entries cover ids 0
      * to 18.
      */
     public static final String COMPONENT_NAMES[] = {
        "0", "controller", "battery", "ac", "power", "fan", "cache",
        "drive", "enclosure", "microcode", "loop", "BK Voltage", "UPS", "NAS",
        "True-Copy", "NNC", "HostPort", "DF800SA", "I/F Board" };

     public static final int MASK_0F = 0x0F;
     public static final int LEVEL_1 = 0x01;
     public static final int LEVEL_2 = 0x02;
     public static final int LEVEL_3 = 0x03;
     public static final int LEVEL_4 = 0x04;
     public static final int MASK_0E = 0x0E;
     public static final int MASK_0FF0 = 0x00000FF0;
     public static final int BIT_10 = 0x0010;
     public static final int BIT_20 = 0x0020;
     public static final int BIT_40 = 0x0040;
     public static final int BIT_80 = 0x0080;
     public static final int BIT_100 = 0x0100;
     public static final int BIT_800 = 0x0800;
     public static final int BITS_220 = 0x0220;
     public static final int BITS_440 = 0x0440;
     public static final int STATUS_30 = 0x30;
     public static final int STATUS_40 = 0x40;
     public static final int STATUS_60 = 0x60;
     public static final int STATUS_70 = 0x70;
     public static final int STATUS_C0 = 0xc0;
     public static final int NIBBLE_10 = 0x10;
     public static final int NIBBLE_20 = 0x20;
     public static final int NIBBLE_30 = 0x30;

     /**
      * Indexed by the high nibble of a status value in getStatusName. The ten entries cover values
      * 0x00 to 0x9F; for example, 0x30 gives "Detached".
      */
     public static final String STATUS_NAMES[] = {
         "", "Blocked", "Defined Not Installed",
         "Detached", "Recovering",  "Standby" , "Single" , 
         "Backup Available" , "Installed", "Not Installed" };
     
     char code;
     protected static final int PAGE_HEADER_LEN = 32;
     
     protected byte data[];
     
     protected byte header[];
     
     protected short headerLength;
     
     protected short dataLength;

     /**
      * A 0 entry means no page is stored for that slot. Non-zero entries are record addresses
      * passed to DataStoreRegistry.getRecordAt.
      */
     protected long pagePointers[] = new long[12];

     PageCodeBase(char type)
     {
         super(type);
         expectedLength = 0;
     }

     boolean isCompatible(int index)
     {
         return true;
     }

     @Override
     void writeEntry(RandomAccessFile outFile) throws IOException
     {
         outFile.writeShort(headerLength);
         outFile.writeShort(dataLength);
         outFile.write(header);
         outFile.write(data);
         for (int i = 0; i < pagePointers.length; i++)
         {
             outFile.writeLong(pagePointers[i]);
         }
     }

     /**
      * Splits a space separated list of key:value pairs and stores each value
      * at the position of its (case insensitive) key.
      * @param text The list of pairs
      * @param keys The known keys
      * @param values Receives the value for each matched key
      */
     protected static void parseSettings(String text, String[] keys, String[] values)
     {
         // For example, the text "Mode:Fast speed:10 junk" with keys {"MODE","Speed"} gives
         // values[0]="Fast" and values[1]="10", and "junk" is logged. Because the check is colon <
         // 1, a token with no colon and a token with an empty key are both rejected. If a key
         // repeats, the value of its last pair wins.
         String[] pairs = text.split(" ");
         for (int i = 0; i < pairs.length; i++)
         {
             int colon = pairs[i].indexOf(':');
             if (colon < 1)
             {
                 Logger.log(90600, "NOT USED: " + pairs[i]);
             }
             else
             {
                 String key = pairs[i].substring(0, colon);
                 String value = pairs[i].substring(colon + 1);
                 boolean matched = false;
                 for (int keyIndex = 0; !matched && keyIndex < keys.length; keyIndex++)
                 {
                     if (keys[keyIndex].equalsIgnoreCase(key))
                     {
                         values[keyIndex] = value;
                         matched = true;
                     }
                 }
                 if (!matched)
                 {
                     Logger.log(90600, "FAILED TO MATCH " + key + '=' + value);
                 }
             }
         }
     }

     @Override
     public void markDeleted()
     {
         // Each referenced page is marked deleted and its slot zeroed before the base class marks
         // this record itself.
         for (int i = 0; i < pagePointers.length; i++)
         {
             if (pagePointers[i] != 0)
             {
                 DiskBuffer pageBuf = (DiskBuffer)(DataStoreRegistry.getRecordAt(pagePointers[i]));
                 if (pageBuf != null)
                 {
                     pageBuf.markDeleted();
                 }
                 pagePointers[i] = 0;
             }
         }
         super.markDeleted();
     }

     /**
      * This default size of 0 makes fetchPage log a logic error and return null instead of
      * allocating a buffer.
      */
     int fetchPageCodeSize(int pageCode)
     {
        Logger.log(90601, "BASE PageCode33.fetchPageCodeSize()");
        return(0);
     }

     /**
      * applyTo treats these values as component ids. The default yields only id 0.
      */
     public int[] defaultPageCodes()
     {
         int temp[] = new int[1];
         temp[0] = 0;
         return temp;
     }

     /**
      * Because this default returns 0, the low nibble is never 2, so applyTo reports no alarms
      * unless getFlags is overridden.
      */
     public int getFlags(int component, int part, int instance,
             byte[] data2)
     {
         return(0);
     }

     public int getFlagsNoData(int component, int part, int instance)
     {
         return getFlags(component, part, instance, null);
     }

     /**
      * part and instance are 1-based and shown 0-based. For example, DRIVE with part 3 and
      * instance 5 gives "drive[ Unit: 2 HDU: 4]", and POWER with part 2 and instance 1 gives
      * "power (Unit: 0/1)". component must be a valid index into COMPONENT_NAMES.
      */
     public String describeComponent(int component, int part, int instance)
     {
         int       iPart;
         int       iInstance;
         String retBuff = COMPONENT_NAMES[component];

         iPart = part - 1;
         iInstance = instance - 1;
         
         switch (component)
         {
             case CONTROLLER:
                 break;
             case TRUE_COPY:
                 retBuff = retBuff + " (Path: " + iPart + ")";
                 break;
             case BATTERY:
                 // There are only six instances of the battery component
                 switch (instance)
                 {
                     case 1: retBuff += "[Voltage Condition]"; break;
                     case 2: retBuff += "[Mount Condition]"; break;
                     case 3: retBuff += "[SW Condition]"; break;
                     case 4: retBuff += "[Charging Condition]"; break;
                     case 5: retBuff += "[BK Voltage Condition #0]"; break;
                     case 6: retBuff += "[BK Voltage Condition #1]"; break;
                     // For example, instance 7 gives "battery*UNKNOWN [7]", with no separating
                     // space.
                     default:
                         retBuff = retBuff + "*UNKNOWN [" + instance + "]";
                          break;
                 }
                 break;
 
             case LOOP:
                 retBuff = retBuff + " (Path: " + iPart 
                              + ", Loop: " + iInstance + ")";
                 break;
 
             case ENCLOSURE:
             case POWER:
                 retBuff = retBuff + " (Unit: " + iInstance
                              + "/" + iPart + ")";
                 break;
 
             case FAN:
                 break;
 
             case DRIVE:
                 retBuff = retBuff + "[ Unit: " + iPart + 
                           " HDU: " + iInstance + "]";
                 break;
 
             case CACHE:
                 retBuff = retBuff + " [" + iPart + "]";
                 break;
 
             case AC:
                 break;
         }

         return retBuff;
     }

     /**
      * With the default (0, 0) range, the part and instance loops in applyTo run zero times.
      */
     public IntPair getUnitRange(int component)
     {
         return new IntPair(0, 0);
     }

     public int getTypeId()
     {
         return("hashCode".hashCode());
     }

     /**
      * Translates the status bits to a string
      * @param status The status bits
      * @return A string describing this state.
      * 
      */
     public String getStatusName(int status)
     {
         // Only the high nibble is used. For example, 0x45 shifts to 4 and gives "Recovering", and
         // the low nibble is ignored.
         return STATUS_NAMES[status >> 4];
     }

     public String getErrorMessage()
     {
        return(errorMessage);
     }
     
     public byte[] getData()
     {
         return data;
     }

     int[] pageCodeList()
     {
         return defaultPageCodeList();
     }

     static int[] defaultPageCodeList()
     {
        // The position of each code is its pointer slot: 0x30 uses slot 0, 0x33 slot 1, 0x3A slot
        // 2 and 0x3E slot 3.
        int[] temp = { 0x30, 0x33, 0x3A, 0x3E };
        return temp;
     }

     int probe(byte type)
     {
         return(0);
     }

     public byte[]  getHeader()
     {
         return(header);
     }

     /**
      * Returns page code data using the page code number as the index
      * @param pageCode The page code to be fetched
      * @return returns a DiskBuffer, or null
      */
     public DiskBuffer fetchPage(int pageCode)
     {
         long pagePointer = 0;    
         DiskBuffer pageBuf;
         int pageSize;
         int pageCodeIndex = -1;
         
         int pageCodes[] = pageCodeList();
         // The search stops at the first match, so if a code appears twice, the earlier slot is
         // used.
         for (int i = 0; pageCodeIndex < 0 && i < pageCodes.length; i++)
         {
             if (pageCode == pageCodes[i])
             {
                 pageCodeIndex = i;
             }
         }
         
         if (pageCodeIndex < 0)
         {
             Logger.log(90603, "CANNOT IDENTIFY PAGECODE "
                 +DfUtils.toHex(pageCode, 8));
             return null;
         }
         pagePointer = pagePointers[pageCodeIndex];

         pageBuf = null;
         pageSize = fetchPageCodeSize(pageCode);

         if (pagePointer != 0)
         {
             pageBuf = (DiskBuffer)(DataStoreRegistry.getRecordAt(pagePointer));

             // A stored page is reused only while its length still equals the size the subclass
             // now reports. Otherwise the page is deleted and a new one is allocated below.
             if (pageBuf.getLength2() != pageSize)
             {
                 Logger.log(90500, "PageCode"+DfUtils.toHex(pageCode, 2)
                         + " size change from " + pageBuf.getLength2()
                         + " to " + pageSize);
                 pageBuf.markDeleted();
                 pagePointer = 0;
                 pageBuf = null;
             }
             else
             {
                 return pageBuf;
             }
         }

         if (pageSize < 1)
         {
             Logger.log(90602, "LOGIC ERROR! Bad fetchPageCodePointer: 0x" + 
                        DfUtils.toHex(pageCode, 2));
             return(null);
         }

         // Need to guarantee all access is serialized
         synchronized(DataStoreRegistry.lock)
         {
             pageBuf = new DiskBuffer(pageSize);
             pagePointer = pageBuf.getAddress();
             pagePointers[pageCodeIndex] = pagePointer;
             DataStoreRegistry.writeRecord(this);
         }
         
         return(pageBuf);
     }

     public String getDetailMessage()
     {
        return(detailMessage);
     }
     
     public String getDescription()
     {
        return("");
     }
     
     /**
      * Returns true only when at least one alarmed element was not alarmed in newCode's earlier
      * data. In every case it hands this object's raw bytes to newCode and writes newCode to the
      * store.
      */
     public boolean applyTo(PageCodeBase newCode, HostIpEntry newController,
             byte[] data2, byte[] newData)
     {
         boolean changed = false;
         int component;
         int part;
         int instance;
         int pc[] = defaultPageCodes();
         int flags;
         int i = 0;
         int headerSize = 2;
         boolean partChanged = false;
         
         StringBuffer newErrorMessage = new StringBuffer();
         StringBuffer newDetailMessage = new StringBuffer();
         
         errorMessage = "No Error";
         
         // The offset of the kind byte depends on the page code. It defaults to 2, is 3 for 0x40,
         // 176 for 0x90 and 0xa0, 308 for 0xb0, and 400 for 0xc0.
         switch (pageCode)
         {
             case 0x40: headerSize = 3; break;
             case 0x90:
             case 0xa0: headerSize = 176; break;
             case 0xb0: headerSize = 308; break;
             case 0xc0: headerSize = 400; break;
         }
         
         // When controller flag 0x200 is set, newCode's kind byte keeps its low five bits and
         // takes its top three bits from the controller. For example, a byte of 0x4A and a kind of
         // 0xA3 give 0x0A | 0xA0 = 0xAA.
         if ((newController.getFlags() & 0x200) != 0)
         {
             newCode.data[headerSize] &= 0x1f;
             newCode.data[headerSize] |= newController.getKind() & 0xe0;
             
         }
         newController.setKind(data[headerSize]);

         for (int pcIndex = 0; pcIndex < pc.length; pcIndex++)
         {
             component = pc[pcIndex];
             partChanged = false;
             IntPair range = getUnitRange(component);
             for (part = 1; part <= range.first; part++)
             {
                 for(instance = 1; instance <= range.second; instance++)
                 {
                     // A low-nibble value of 2 counts as an alarm. The first alarm in each
                     // component adds its name to the error text, capitalised so that "drive"
                     // becomes "Drive".
                     flags = getFlags(component, part, instance, newData) 
                                                & 0x0f;
                     if (flags == 2)
                     {
                         if (!partChanged)
                         {
                             // First change to this component best
                             // to note that in the report text.
                             partChanged = true;
                             
                             if (newErrorMessage.length() > 0) {
                                 newErrorMessage.append(", ");
                             }
                             
                             StringBuffer nameBuffer = new StringBuffer(COMPONENT_NAMES[component]);
                             nameBuffer.setCharAt(0, Character.toUpperCase(nameBuffer.charAt(0)));
                             newErrorMessage.append(nameBuffer);
                         }

                         // 
                         // The first time through, newCode is a blank object. At that
                         // point we want to report ALL the alarmed elements.
                         // newCode is the incoming version of the previous data came
                         // from the most recent poll - the data we are supposed to either
                         // update or correct. 
                         //
                         boolean lowLevelChanged = false;
                         if (newCode == null
                             || newCode.getData()[0] != 0x33)
                         {
                             lowLevelChanged = true;
                         }
                         else {
                             int oldFlags = 
                                 newCode.getFlags(component,
                                         part,
                                         instance,
                                         data2) & 0x0f;
                             if (oldFlags != 2) {
                                 lowLevelChanged = true;
                             }
                         }
                         if (lowLevelChanged) {
                             changed = true;
                             // Detail entries are joined with ", and ". Each one is built by
                             // describeComponent.
                             if (newDetailMessage.length() > 0)
                             {
                                 newDetailMessage.append(", and ");
                             }
                             newDetailMessage.append(describeComponent(component, part, instance));
                         }
                     }
                 }
             }
         }
         
         // Need to save the old data.
         newCode.header = header;
         // This replaces newCode's data, including the kind byte adjusted above, with this
         // object's arrays.
         newCode.data = data;
         newCode.headerLength = headerLength;
         newCode.dataLength = dataLength;
         newCode.code = code;

         // Allow this object to recalibrate anything it needs to
         switch(pageCode)
         {
             // Only page code 0xc0 recomputes its layout, and it requires newCode to be a
             // DfPageLayout.
             case 0xc0:
                 ((DfPageLayout)newCode).computeLayout();
                 break;
         }
         
         DataStoreRegistry.writeRecord(newCode);
         
         if (newErrorMessage.length() > 0)
         {
             errorMessage = newErrorMessage.toString();
         }
         // When no element is newly alarmed, detailMessage keeps whatever value it had before,
         // unlike errorMessage, which was reset at the start.
         if (newDetailMessage.length() > 0)
         {
             detailMessage = newDetailMessage.toString();
         }
         
         return(changed);
     }
     
     public boolean isValid()
     {
        return(valid);
     }

     /**
      * Determine if the indicated bit is set
      * @param byteNum The byte number to be tested. 1 .. 4
      * @param bitNum The bit to be tested. 1 .. 8
      * @param byteOffset offset of the byte within the page
      * @return if the bit is set 0x22, not set 0x21
      */
     protected int testBit(int byteNum, int bitNum, int byteOffset)
     {
         int data2;
         
         // adjust from user units to machine units
         byteNum -= 1;
         bitNum -= 1;
         
         // Out-of-range arguments fall back to the first byte or first bit instead of failing. For
         // example, byteNum 2, bitNum 3 and offset 10 test bit 2 of data[11].
         if (byteNum < 0 || byteNum > 3)
         {
             byteNum = 0;
         }
         if (bitNum < 0 || bitNum > 7)
         {
             bitNum = 0;
         }

         data2 = data[byteNum + byteOffset] >> bitNum;

         if ((data2 & 1) == 0)
         {
             return(33);
         }
         
         return(34);
     }

     /**
      * Set the member variable containing the object to which
      * this page code belongs
      * @param parent - The object using this page code object
      */
     void setOwner(DfDevice parent)
     {
         owner3 = parent;
     }

     public void setPageCode(int code)
     {
         this.pageCode = code;
     }
     
     void dumpPages(String resource)
     {
         int b;
         int[] pageCodes = pageCodeList();
         
         Logger.log(90201,"  " + this.describe() + ' ' + resource);
         // Each pointer slot is matched with the code at the same position in pageCodeList().
         for (b = 0; b < pageCodes.length; b++)
         {
             if (pagePointers[b] != 0)
             {
                 Logger.log(90202,"  0x" + DfUtils.toHex(pagePointers[b],8) + " PageCode " 
                         + DfUtils.toHex(pageCodes[b],4));
             }
         }
     }
     
     public void readHeader(byte inBuffer[])
     {
         int i = 0, inIndex = 4;
         // Copying starts at input offset 4 and goes into header until the header is full, the
         // input ends, or a 0x33 byte is met. That 0x33 byte then becomes the first data byte.
         for (; ((inIndex < header.length) && inIndex < inBuffer.length && inBuffer[inIndex] != 0x33);
                 inIndex++)
         {
             header[i++] = inBuffer[inIndex];
             // Both length counters are added to rather than reset, so they describe a single call
             // only if they were zero before it. header and data must already be allocated.
             headerLength ++;
         }
         
         i = 0;
         for (; inIndex < inBuffer.length && i < data.length; inIndex++)
         {
             data[i++] = inBuffer[inIndex];
             dataLength ++;
         }

         if (i < expectedLength)
         {
             valid = false;
         }
         else 
         {
             // For example, if data bytes 1 to 2, as read by DfUtils.bytesToLong, hold 40, the
             // page is valid only when expectedLength is 43.
             long expected = 3 + DfUtils.bytesToLong(data, 1, 2);
             valid = (expected == expectedLength);
         }
     }

     void storeByte(int index, byte value)
     {
         // A null data array or an index past its end is ignored without logging.
         if (data == null ||index >= data.length)
         {
             return;
         }
         data[index] = value;
         Logger.log(90403,"Store 0x" + DfUtils.toHex(value,2)
                 + " at " + index);
     }

     /**
      * Uses the same code-to-slot lookup as fetchPage. Unlike fetchPage, it does not rewrite the
      * record.
      */
     public void setPagePointer(int pageCode2, long pagePointer2)
     {
         int pageCodeIndex = -1;
         int[] temp2 = pageCodeList();
         for (int i = 0; pageCodeIndex < 0 && i < temp2.length; i++)
         {
             if (pageCode2 == temp2[i])
             {
                 pageCodeIndex = i;
             }
         }
         
         if (pageCodeIndex < 0)
         {
             Logger.log(90603, "CANNOT IDENTIFY PAGECODE "
                 +DfUtils.toHex(pageCode2, 8));
             return;
         }
         pagePointers[pageCodeIndex] = pagePointer2;
     }
     
     protected int getSizeAt(int index)
     {
         int sizeCode;
         int size = 1;
         
         sizeCode = data[index];
         // With the high bit clear the result is 97. With it set, bits 0x60 choose 128, 64 or 50,
         // and 0x00 leaves 1; for example, 0xC5 gives 64.
         if ((sizeCode & 128) == 0)
         {
             size = 97;
         }
         else
         {
             sizeCode &= 0x60;
             switch(sizeCode)
             {
                 case 0x20: size = 128; break;
                 case 0x40: size = 64; break;
                 case 0x60: size = 50; break;
             }
         }
         
         return size;
     }
     
     protected int getBitSizeAt(int index, int scale, int offset)
     {
         
         int sizeCode;
         int size = 3;
         
         // index is 1-based relative to offset. The signed byte still masks correctly, because
         // sign extension sets only bits above those tested.
         sizeCode = data[index-1+offset];
         if (scale == 1)
         {
             // For example, a byte of 0xA4 with scale 1 masks to 0xA0 and gives 8195. The codes
             // 0x40 and 0xE0 keep the starting value 3.
             switch(sizeCode & 224)
             {
                 case 0x00: size = 131; break;
                 case 0x20: size = 515; break;
                 case 0x60: size = 2051; break;
                 case 0x80: size = 4099; break;
                 case 0xa0: size = 8195; break;
                 case 0xc0: size = 16387; break;
             }
         }
         else
         {
             // Under this mask, code 0x10 is the only case that reaches default and gives 1090.
             switch(sizeCode & 24)
             {
                 case 0x00: size = 33; break;
                 case 8: size = 34; break;
                 case 0x18: size = 545; break;
                 default: size = 1090; break;
             }
         }
         return size;
     }

 }
