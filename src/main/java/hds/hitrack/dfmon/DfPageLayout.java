/*
 * Decodes a fixed 7712-byte status page for one device family, where byte 3 of the data selects
 * the model type (0–8) and the rest holds bit, nibble and byte tables at fixed offsets. Once data
 * is loaded, computeLayout scans those tables to size the pair and channel ranges that
 * getUnitRange reports. getFlags then maps a component code plus 1-based pair and channel to a
 * numeric status code by reading the matching table, and describeComponent builds the matching
 * label. fetchPageCodeSize gives the expected byte length of each page code per model, and static
 * settings are read lazily from ConfigManager and shared by all instances.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

final class DfPageLayout
    extends PageCodeBase {
  /**
   * Size of the data buffer that every constructor allocates and also stores as expectedLength.
   */
  public static int BUFFER_SIZE = 7712;
  /**
   * Cached lower-cased TrueCopyReport setting; filled on the first defaultPageCodes call and never
   * reread.
   */
  private static String trueCopyReport = null;
  /**
   * Component codes used when TrueCopyReport is "yes"; each is a code getFlags handles, and the
   * only difference from alternatePageCodes is 16 here versus 17 there.
   */
  private static int[] reportedPageCodes = {1, 2, 4, 5, 6, 7, 8, 11, 12, 14, 16,
      18};
  private static int[] alternatePageCodes = {1, 2, 4, 5, 6, 7, 8, 11, 12, 14, 17,
      18};
  /**
   * Values of data[3] that identify the model type; the switches below group them.
   */
  final static int TYPE_0 = 0;
  final static int TYPE_1 = 1;
  final static int TYPE_2 = 2;
  final static int TYPE_3 = 3;
  final static int TYPE_4 = 4;
  final static int TYPE_5 = 5;
  final static int TYPE_6 = 6;
  final static int TYPE_7 = 7;
  final static int TYPE_8 = 8;
  /**
   * Starts at the epoch, so the first loadTypeNames call compares the config write time against
   * the earliest possible date.
   */
  private static Date lastRefreshDate = new Date(0);
  /**
   * Parallel to the first nine entries of typeNames and typeLabels; the tenth entry of those
   * arrays ("?") is the fallback for unknown types.
   */
  private static int[] typeIndexes = {TYPE_0, TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_5,
      TYPE_6, TYPE_7, TYPE_8};
  private static String[] typeNames = {"M", "H", "S", "EXS", "SA800", "ES", "EM",
      "EH", "SA810", "?"};
  /**
   * Filled by parseSettings in loadTypeNames; null means no label is configured for that type, and
   * the last slot holds the fallback label.
   */
  private static String[] typeLabels = {null, null, null, null, null, null, null, null,
      null, "AMS/SMS"
  };
  /**
   * Cached lower-cased tuning setting used by defaultPageCodeList; resolved once per process.
   */
  private static String tuneControlName = null;
  /**
   * Counts set by computeLayout from the tables at 432, 560 and 688, returned by getUnitRange for
   * codes 5, 4 and 8 respectively.
   */
  private int highestRowTypeA;
  private int highestRowTypeB;
  private int highestRowTypeC;
  /**
   * Row count and channel bound for code 7, also set by computeLayout.
   */
  private int highestUnitIndex;
  private int highestBitIndex;
  /**
   * Page 0x3ECF00, read on first need by pageRowCode for types 4 and 8 and reused while non-null.
   */
  private byte[] expandedPageBuffer;
  /**
   * Failed entry lookups so far; only the first four are logged.
   */
  private int checkFailCount;

  /**
   * Creates an empty page and registers it; all data bytes are zero, so the type reads as TYPE_0
   * until data is loaded. The registry lock covers both the address lookup and writeRecord.
   */
  DfPageLayout() {
    super( (char) 9);
    synchronized(DataStoreRegistry.lock) {
      address = DataStoreRegistry.describeType(this.type);
      headerLength = 0;
      dataLength = 0;
      expectedLength = BUFFER_SIZE;
      data = new byte[BUFFER_SIZE];
      header = new byte[32];
      expandedPageBuffer = null;
      checkFailCount = 0;
      DataStoreRegistry.writeRecord(this);
    }
  }

  /**
   * The stream is read in a fixed order: two shorts, the 32-byte header, the full data buffer,
   * then one long per entry of pagePointers.
   */
  public DfPageLayout(RandomAccessFile in) throws IOException {
    super( (char) 9);
    headerLength = in.readShort();
    dataLength = in.readShort();
    data = new byte[BUFFER_SIZE];
    header = new byte[32];
    expectedLength = BUFFER_SIZE;
    expandedPageBuffer = null;
    checkFailCount = 0;
    in.readFully(header);
    in.readFully(data);
    computeLayout();
    for(int x = 0; x < pagePointers.length; x++) {
      pagePointers[x] = in.readLong();
    }
    loadTypeNames();
  }

  /**
   * Builds a page from a raw memory image; readHeader fills the buffers and recomputes the layout
   * through the override below.
   */
  public DfPageLayout(byte[] memory) {
    super( (char) 9);
    headerLength = 0;
    dataLength = 0;
    expectedLength = BUFFER_SIZE;
    data = new byte[BUFFER_SIZE];
    header = new byte[32];
    readHeader(memory);
    computeLayout();
    loadTypeNames();
  }

  /**
   * Pair and channel are 1-based. A presence bit comes from data[407] for pairs 1–2 and data[402]
   * for pairs 3 and up; if clear the result is 545. Otherwise the bit pageBitIndexes[channel] of
   * the pair's control byte gives 33 when clear or 34 when set. Example: pair 3, channel 2 reads
   * bit 0 of data[402], then bit 7 of data[403]. The six offsets and three bit indexes match the
   * (6, 3) range getUnitRange gives types 1 and 7.
   */
  private int pageStatusCode(int pair, int channel) {
    int[] pageControlOffsets = {408, 409, 403, 404, 405, 406};
    int[] pageBitIndexes = {0, 7, 6};
    pair--;
    channel--;
    int addrNewCE = 0 ;
    if(pair < 2) {
      addrNewCE = data[407] >> (pair);
    }
    else {
      addrNewCE = data[402] >> (pair - 2);
    }
    if( (addrNewCE & 1) == 0) {
      return 545;
    }
    if( ( (data[pageControlOffsets[pair]] >> pageBitIndexes[channel]) & 1) == 0) {
      return 33;
    }
    return 34;
  }

  /**
   * Only the low bit of the zero-based pair selects the bit of data[401], so pair 1 reads bit 0
   * and pair 2 reads bit 1; clear gives 33, set gives 34.
   */
  private int bitStatusCode(int pair) {
    pair--;
    return ( (data[401] >> (pair & 1)) & 1) == 0 ? 33 : 34;
  }

  /** Converts a status byte to a status code
   *  @param grp  byte index (1-based)
   *  @param nib  odd values read the top bits, even values the middle bits
   */
  protected int decodeByteCode(int grp, int nib, int offset) {
    // Nib values 3 and 4 move to a second block four bytes on; with offset 416, grp 2 and nib 3
    // read data[421].
    if(nib > 2) {
      offset += 4;
    }
    int b = data[offset - 1 + grp];
    // Odd nib maps the top three bits to a code, with 3 for any unlisted pattern including all
    // clear; even nib maps bits 3–4 as 0x00→33, 0x08→34, 0x18→545, 0x10→1090.
    if( (nib & 1) == 1) {
      switch(b & 0xE0) {
        case 0xA0:
          return 32771;
        case 0xC0:
          return 16387;
        case 0x80:
          return 65539;
        default:
          return 3;
      }
    }
    else {
      switch(b & 0x18) {
        case 0x18:
          return 545;
        case 8:
          return 34;
        case 0:
          return 33;
        default:
          return 1090;
      }
    }
  }

  @Override
  boolean isCompatible(int aggrId) {
    return false;
  }

  /** Looks for an entry of type 0x21 matching the pair and channel
   * in the expanded page data. */
  boolean checkPageEntry(byte[] data, int pair, int channel) {
    // Only types 4 and 8 carry the entry table; every other type reports no match.
    switch(this.data[3]) {
      case 4:
      case 8:
        try {
          // The entry count is the two bytes at offset 46; entries are 32 bytes from offset 48,
          // with the tag at +0, channel at +8 and pair at +9, compared with the zero-based values
          // pageRowCode passes.
          int count = (int) DfUtils.bytesToLong(data, 46, 2);
          for(int x = 0; x < count; x++) {
            if(data[48 + (x * 32)] != 0x21) {
              continue;
            }
            byte bpr = data[57 + (x * 32)];
            byte pr = data[56 + (x * 32)];
            if( (bpr == pair) && (pr == channel)) {
              return true;
            }
          }
          return false;
        }
        catch(Exception ex) {
          // A null buffer or a count running past the buffer ends here; the pre-increment means
          // failures 1 to 4 are logged, after which logging stops.
          if(++checkFailCount < 5) {
            Logger.log(90600, "Check PageCode 3ECF - " + ex);
          }
          return false;
        }
      default:
        return false;
    }
  }

  @Override
  protected int getSizeAt(int channel) {
    // High bit clear gives 97; otherwise bits 4–6 pick a code, and any other pattern gives 1.
    // getFlags calls this only with index 400.
    byte b = data[channel];
    if( (b & 0x80) == 0) {
      return 97;
    }
    switch(b & 0x70) {
      case 0x10:
        return 256;
      case 0x20:
        return 128;
      case 0x40:
        return 64;
      case 0x60:
        return 50;
      default:
        return 1;
    }
  }

  /**
   * Pair and channel are zero-based. suspended defaults to true and stays so when the caller's
   * array is null or too short; otherwise it is the high bit of byte 16 + pair*30 + channel of
   * that array.
   */
  private int rowStatusCode(int pair, int channel, byte[] data) {
    int err = 0;
    boolean suspended = true ;
    try {
      if(data != null) {
        suspended = ( (short) data[16 + pair * 30 + channel] & 0x80) != 0;
      }
    }
    catch(Exception ex) {
    }
    if(pair >= 0) {
      // Each pair has a 4-byte mask at 6688 with one bit per channel; a set bit takes precedence
      // over the nibble table and gives 18.
      if( (this.data[6688 + (pair * 4) + (channel / 8)] >> (channel % 8) & 1) != 0) {
        return 18;
      }
    }
    // Each row holds one status nibble per channel
    int rctl = this.data[832 + pair * 15 + (channel / 2)];
    // Rows are 15 bytes from offset 832, two channels per byte, and even channels take the high
    // nibble: pair 1, channel 5 reads the low nibble of data[849] (832 + 15 + 2).
    if( (channel & 1) == 0) {
      rctl >>= 4;
    }
    // Nibble 1 depends on the suspended bit; values other than 1, 8, 9, 11 and 13 give 1633, and
    // those five are the values computeLayout counts as present.
    switch(rctl & 0xf) {
      case 1:
        return suspended ? 1121 : 18;
      case 8:
        return 610;
      case 9:
        return 97;
      case 11:
        return 18;
      case 13:
        return 33;
      default:
        return 1633;
    }
  }

  /**
   * For types 4 and 8 an entry in page 0x3ECF00 gives 2050, and a plain 18 from rowStatusCode
   * becomes 2049; other types return rowStatusCode unchanged.
   */
  private int pageRowCode(int pair, int channel, byte[] data) {
    pair--;
    channel--;
    boolean newCheck = (this.data[3] == 0x04 || this.data[3] == 0x08) ;
    if(newCheck) {
      if(expandedPageBuffer == null) {
        // If this read yields null, the buffer stays null so the read is retried next call, and
        // checkPageEntry logs the failure and reports no match.
        expandedPageBuffer = owner3.getConfigControl().readPage(0x3ECF00);
      }
      if(checkPageEntry(expandedPageBuffer, pair, channel) == true) {
        return 2050;
      }
    }
    int code = rowStatusCode(pair, channel, data);
    if(newCheck && (code == 18)) {
      code = 2049;
    }
    return code;
  }

  /**
   * ORs two bits, one from the row at offset + pair - 1 and one from its companion 64 bytes later:
   * first set gives 32 else 544, second set gives 2 else 1. So both set give 34, only the first
   * 33, only the second 546, neither 545.
   */
  private int bitPairCode(int pair, int channel, int offset) {
    pair--;
    channel--;
    return ( ( ( (data[offset + pair] >> channel) & 1) != 0) ? 32 : 544) | (
        ( ( (data[offset + 64 + pair] >> channel) & 1) != 0) ? 2 : 1);
  }

  @Override
  int fetchPageCodeSize(int pageCode) {
    // Expected byte length of each page code, some varying with the model type in data[3]; unknown
    // codes are logged and give 0.
    switch(pageCode) {
      case 58:
        switch(this.data[3]) {
          case TYPE_0: case TYPE_6:
            return 5296;
          case TYPE_1: case TYPE_7:
            return 7056;
          case TYPE_2: case TYPE_3: case TYPE_4: case TYPE_5: case TYPE_8:
            return 3536;
          default:
            return 103688;
        }
      case 57:
        return 129;
      case 48:
        return 1960;
      case 52:
        return 352;
      case 62: case 15880:
        switch(this.data[3]) {
          case TYPE_1: case TYPE_7:
            return 138248;
          case TYPE_2: case TYPE_3: case TYPE_4: case TYPE_5: case TYPE_8:
            return 69128;
          default:
            return 103688;
        }
      case 15933:
        return 32784;
      case 15925:
        return 6160;
      case 15939:
        return 1872;
      case 15940:
        switch(this.data[3]) {
          case TYPE_1: case TYPE_7:
            return 123232;
          case TYPE_2: case TYPE_3: case TYPE_5:
            return 61728;
          case TYPE_4: case TYPE_8:
            return 61696;
          default:
            return 92448;
        }
      case 15957:
        switch(this.data[3]) {
          case TYPE_4: case TYPE_8:
            return 7264;
          default:
            // Other types take the larger length when the serial checked by isSerialAbove exceeds
            // 892.
            return isSerialAbove(892) ? 14464 : 7264;
        }
      case 15938:
        switch(this.data[3]) {
          case TYPE_1: case TYPE_5: case TYPE_6: case TYPE_7:
            return 384064;
          case TYPE_2: case TYPE_3: case TYPE_4: case TYPE_8:
            return 380576;
          default:
            return 382208;
        }
      case 15937:
        return 32;
      case 16059:
        return 36496;
      case 16016:
        return 180264;
      case 16020:
        switch(this.data[3]) {
          case TYPE_1: case TYPE_5: case TYPE_6: case TYPE_7:
            return 98624;
          default:
            return 49344;
        }
      case 16079:
        switch(this.data[3]) {
          case TYPE_1: case TYPE_7:
            return 38768;
          case TYPE_2: case TYPE_3: case TYPE_4: case TYPE_8:
            return 19632;
          case TYPE_5:
            return 19888;
          case TYPE_6:
            return 29168;
          case TYPE_0:
            return 28912;
          default:
            // Types outside 0–8 are logged and given the TYPE_0 length.
            Logger.log(90499, "Default!! type=" + this.data[3]);
            return 28912;
        }
      case 16087:
        return 6176;
      case 16088:
        return 187664;
      case 16089:
        return 8224;
      default:
        Logger.log(90499,
                   "PageCode " + DfUtils.toHex(pageCode, 8) + "Length Unknown");
        return 0;
    }
  }

  @Override
  public int getFlags(int code, int pair, int channel, byte data[]) {
    // Unlisted codes such as 3, 9, 10, 13 and 15 give 0; the caller's array is used only by code
    // 7.
    switch(code) {
      case 0:
        return 0;
      case 1:
        return getSizeAt(400);
      case 2:
        return pageStatusCode(pair, channel);
      case 4:
        return bitPairCode(pair, channel, 560);
      case 5:
        return bitPairCode(pair, channel, 432);
      case 6:
        return decodeByteCode(pair, channel, 416);
      case 7:
        return pageRowCode(pair, channel, data);
      case 8:
        return bitPairCode(pair, channel, 688);
      case 11:
        return bitStatusCode(pair);
      case 12:
        return decodeSecondFlag(pair);
      case 14:
        return decodeHeaderFlag(pair);
      case 16:
        return decodeStatusPairA(pair, channel);
      case 17:
        return decodeFlagBit(pair, channel);
      case 18:
        return decodeStatusPairB(pair, channel);
    }
    return 0;
  }

  @Override
  public String describeComponent(int code, int pair, int channel) {
    int pairOffset = pair - 1;
    int channelOffset = channel - 1;
    // Codes 4, 5 and 8 show the unit and a zero-based channel; types 1 and 7 reserve pair 1 for
    // the controller, so type 7, pair 3, channel 2 gives " (Unit-1/1)".
    String desc = COMPONENT_NAMES[code];
    switch(code) {
      case 4:
      case 5:
      case 8:
        switch(this.data[3]) {
          case 1: case 7:
            if(pair == 1) {
              return desc + " (Ctrlr/" + channelOffset + ')';
            }
            else {
              return desc + " (Unit-" + (pair - 2) + '/' + channelOffset + ')';
            }
          default:
            return desc + " (Unit-" + pairOffset + '/' + channelOffset + ')';
        }
      case 2:
        // Appends the zero-based pair and a bracketed label for channels 1 to 6; other channels
        // get no label.
        desc = COMPONENT_NAMES[code] + '-' + (pair - 1);
        switch(channel) {
          case 3:
            desc += " [Assistant Charging]";
            break;
          case 1:
            desc += " [Voltage]";
            break;
          case 4:
            desc += " [Initial Charging]";
            break;
          case 5:
            desc += " [Interface]";
            break;
          case 6:
            desc += " [Charge Circuit]";
            break;
          case 2:
            desc += " [Mount]";
            break;
        }
        return desc;
      case 16:
        // Example: pair 2, channel 3 gives " (CTL-1, Port 1C)".
        return COMPONENT_NAMES[code] + " (CTL-" + pairOffset +
            ", Port " + pairOffset + (char) ('A' + channelOffset) + ')';
      case 17:
        return (pair == 1) ? "SA SubSystem Replacement - " + channelOffset :
            "Repair HDU Insertion - " + channelOffset;
      case 11:
        switch(pair) {
          case 1:
            return COMPONENT_NAMES[code] + "[CTL-0]";
          case 2:
            return COMPONENT_NAMES[code] + "[CTL-1]";
          default:
            return COMPONENT_NAMES[code];
        }
      case 12:
        switch(pair) {
          case 1:
            return COMPONENT_NAMES[code] + " #1";
          case 2:
            return COMPONENT_NAMES[code] + " #2";
          default:
            return COMPONENT_NAMES[code];
        }
      default:
        return super.describeComponent(code, pair, channel);
    }
  }

  @Override
  public int[] defaultPageCodes() {
    // Read once, so later config changes do not change which list is returned.
    if(trueCopyReport == null) {
      trueCopyReport = ConfigManager.getStringOrDefault("TrueCopyReport", "yes").
          toLowerCase();
    }
    return trueCopyReport.equals("yes") ? reportedPageCodes : alternatePageCodes;
  }

  @Override
  int[] pageCodeList() {
    return defaultPageCodeList();
  }

  static int[] defaultPageCodeList() {
    if(tuneControlName == null) {
      // Device control settings come first; if deviceControl or its settings are null, the
      // NullPointerException falls back to the TuneDFControl setting.
      try {
        tuneControlName = PollGroup.deviceControl.settings.toLowerCase();
      }
      catch(NullPointerException ex) {
        tuneControlName = ConfigManager.getStringOrDefault("TuneDFControl", "").
            toLowerCase();
      }
    }
    // A new array on each call; "poll44" anywhere in the setting adds codes 58 and 62.
    return (tuneControlName.indexOf("poll44") >= 0) ? new int[] {48, 51, 58, 62} :
        new int[] {48, 51};
  }

  /** Looks up the page length for a page code */
  @Override
  int probe(byte pageCode) {
    // The byte is sign-extended, so only codes from -128 to 127 reach the switch, and of its cases
    // just 48, 52, 57, 58 and 62 can match.
    return fetchPageCodeSize( (int) pageCode);
  }

  @Override
  public IntPair getUnitRange(int code) {
    // Fixed values match the table sizes the decoders read, codes 4, 5, 7 and 8 use the counts
    // from computeLayout, and unknown codes give (0, 0).
    switch(code) {
      case 0:
        return new IntPair(0, 0);
      case 1:
        return new IntPair(1, 1);
      case 2:
        switch(this.data[3]) {
          case TYPE_1: case TYPE_7:
            return new IntPair(6, 3);
          default:
            return new IntPair(4, 3);
        }
      case 4:
        return new IntPair(highestRowTypeB, 2);
      case 5:
        return new IntPair(highestRowTypeA, 2);
      case 6:
        switch(this.data[3]) {
          case TYPE_0: case TYPE_6:
            return new IntPair(2, 4);
          case TYPE_2: case TYPE_3: case TYPE_4: case TYPE_5: case TYPE_8:
            return new IntPair(1, 4);
          default:
            return new IntPair(4, 4);
        }
      case 7:
        return new IntPair(highestUnitIndex, highestBitIndex);
      case 8:
        return new IntPair(highestRowTypeC, 2);
      case 11:
        return new IntPair(2, 1);
      case 12:
        return new IntPair(1, 1);
      case 14:
        return new IntPair(2, 1);
      case 16:
        switch(this.data[3]) {
          case TYPE_0:
            return new IntPair(2, 4);
          case TYPE_2: case TYPE_3: case TYPE_4: case TYPE_8:
            return new IntPair(2, 2);
          default:
            return new IntPair(2, 8);
        }
      case 17:
        return (this.data[3] == 8) ? new IntPair(2, 3) : new IntPair(2, 2);
      case 18:
        switch(this.data[3]) {
          case TYPE_0: case TYPE_2: case TYPE_3: case TYPE_4: case TYPE_8:
            return new IntPair(2, 1);
          default:
            return new IntPair(2, 2);
        }
    }
    return new IntPair(0, 0);
  }

  static String defaultTypeLabel() { // Use the last one
    // Refreshes the labels from config before reading the fallback slot.
    loadTypeNames();
    return typeLabels[typeLabels.length - 1];
  }

  String typeLabel() {
    // A configured label for the current type wins; a type without one gets the refreshed
    // fallback, and an unknown type gets the fallback without a refresh.
    for(int x = 0; x < typeIndexes.length; x++) {
      if(data[3] == typeIndexes[x]) {
        if(typeLabels[x] != null) {
          return typeLabels[x];
        }
        return defaultTypeLabel();
      }
    }
    return typeLabels[typeLabels.length - 1];
  }

  String getModelName() {
    // Types outside 0–8 also map to "htdf8h".
    switch(this.data[3]) {
      case 0:
        return "htdf8m";
      case 2:
        return "htdf8s";
      case 3:
        return "htdf8xs";
      case 4: case 8:
        return "htdf8sa";
      case 5:
        return "htdf8s";
      case 6:
        return "htdf8m";
      case 7: case 1:
        return "htdf8h";
    }
    return "htdf8h";
  }

  @Override
  public String getDescription() {
    // Eight bytes from offset 8, decoded with the platform default charset.
    return new String(data, 8, 8);
  }

  /**
   * Two bytes per pair from 5744, with the second bit in a block four bytes later; first bit clear
   * gives 545, otherwise the second bit picks 34 (set) or 33.
   */
  private int decodeStatusPairA(int pair, int channel) {
    pair--;
    channel--;
    boolean bit1 = ( ( (data[5744 + (pair * 2)] >> channel) & 1) == 1);
    boolean bit2 = ( ( (data[5748 + (pair * 2)] >> channel) & 1) == 1);
    return bit1 ? (bit2 ? 34 : 33) : 545;
  }

  /**
   * Same rule as decodeStatusPairA, but one byte per pair, from 5752 and 5756.
   */
  private int decodeStatusPairB(int pair, int channel) {
    pair--;
    channel--;
    boolean bit1 = ( ( (data[5752 + pair] >> channel) & 1) == 1);
    boolean bit2 = ( ( (data[5756 + pair] >> channel) & 1) == 1);
    return bit1 ? (bit2 ? 34 : 33) : 545;
  }

  private static void loadTypeNames() {
    // Labels are reparsed only when the config was written since the last refresh; the timestamp
    // is set before parsing.
    if(ConfigManager.isBeforeLastWrite(lastRefreshDate)) {
      lastRefreshDate = new Date();
      parseSettings(ConfigManager.getStringOrDefault("DF800name",
          "H:AMS2500 M:AMS2300 S:AMS2100 SA800:SMS100 SA810:SMS110"
          +
          " ?:AMS/SMS"),
                     typeNames, typeLabels);
    }
  }

  boolean isSerialAbove(int value) {
    try {
      // Characters 1 to 3 of the description; a short or non-numeric description gives false.
      return Integer.parseInt(getDescription().substring(1, 4)) > value;
    }
    catch(Exception ex) {
      return false;
    }
  }

  /**
   * Pair and channel are used as given, 16 channels per pair; a zero flag in the table at 0x1630
   * gives -1, otherwise the signed byte at 0x1650 is returned.
   */
  int getPageIndex(int pair, int channel) {
    if(data[0x1630 + pair * 16 + channel] == 0) {
      return -1;
    }
    return data[0x1650 + pair * 16 + channel];
  }

  /**
   * One byte per pair from 5760; a set bit gives 34, clear gives 545.
   */
  private int decodeFlagBit(int pair, int channel) {
    pair--;
    channel--;
    boolean bit1 = ( ( (data[5760 + pair] >> channel) & 1) == 1);
    return bit1 ? 34 : 545;
  }

  /**
   * Must run whenever data changes, since getUnitRange relies on the counts set here.
   */
  void computeLayout() {
    int number, type, mxRowA, offset = 0;
    highestRowTypeA = 0;
    highestRowTypeB = 0;
    highestRowTypeC = 0;
    highestUnitIndex = 0;
    highestBitIndex = 0;
    // Row count per type; types 1 and 7 also shift the three row tables by one byte.
    switch(data[3]) {
      case TYPE_2: case TYPE_3: case TYPE_5:
        mxRowA = 8;
        break;
      case TYPE_1: case TYPE_7:
        mxRowA = 32;
        offset = 1;
        break;
      case TYPE_4: case TYPE_8:
        mxRowA = 2;
        break;
      default:
        mxRowA = 16;
        break;
    }
    // Rows are scanned from the top down, so each counter takes the highest row that shows
    // anything.
    for(number = mxRowA - 1; number >= 0; number--) {
      for(type = 29; type >= 0; type--) {
        // Odd slots take the high nibble here; only nibble values 1, 8, 9, 11 and 13 count as
        // present.
        int b = data[832 + number * 15 + (type / 2)];
        if( (type & 1) == 1) {
          b >>= 4;
        }
        switch(b & 0x0F) {
          case 1:
          case 8:
          case 9:
          case 11:
          case 13:
            break;
          default:
            b = 0;
        }
        if( (b != 0) && (type > highestBitIndex)) {
          highestBitIndex = type;
        }
        // Once set to a non-zero row the value is kept, so lower rows cannot replace it.
        if( (highestUnitIndex == 0) && (b != 0)) {
          highestUnitIndex = number;
        }
      }
      if( (highestRowTypeA == 0) && (data[432 + number + offset] != 0)) {
        highestRowTypeA = number;
      }
      if( (highestRowTypeB == 0) && (data[560 + number + offset] != 0)) {
        highestRowTypeB = number;
      }
      if( (highestRowTypeC == 0) && (data[688 + number + offset] != 0)) {
        highestRowTypeC = number;
      }
    }
    // Turns highest indexes into counts: highest row 5 gives 6, and no row found gives 1.
    ++highestRowTypeA;
    ++highestRowTypeB;
    ++highestRowTypeC;
    ++highestUnitIndex;
    // The channel bound is rounded to 15 or 30; a present nibble at slot 20 gives 30, one at slot
    // 9 gives 15.
    if(highestBitIndex < 0x0F) {
      highestBitIndex = 0x0F;
    }
    else {
      highestBitIndex = 0x1E;
    }
  }

  /** Recomputes the layout data after reading */
  @Override
  public void readHeader(byte[] memory) {
    // The base class reloads the data, which may change data[3] and the tables, so the layout is
    // recomputed.
    super.readHeader(memory);
    computeLayout();
  }

  private int decodeHeaderFlag(int pair) {
    // Bit pair-1 of data[5664]; set gives 34, clear gives 33.
    boolean bit1 = ( ( (data[5664] >> (pair - 1)) & 1) == 1);
    return bit1 ? 34 : 33;
  }

  private int decodeSecondFlag(int pair) {
    pair--;
    // Same rule as bitStatusCode, applied to data[412].
    return ( ( (data[412] >> (pair & 1)) & 1) == 0) ? 33 : 34;
  }
}
