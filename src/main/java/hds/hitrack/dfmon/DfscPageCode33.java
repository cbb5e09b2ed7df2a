package hds.hitrack.dfmon;

/**
 * <p>Object for managing the 0x33 PageCode device information transfers.</p>
 */
final class DfscPageCode33 implements ValueCodec
{
  private static final int ERROR_CODE_BASE = 90000;
  // Binary template for requests:
  // 0x14, then 2 pad.
  // 0x0A length byte.
  // 5A = DFSC Page code, one pad.
  // PageCode 0x33, and four pad.
  // Allocation length = CE10 (big-endian!)
  // 1 pad.
  private static final byte[] REQUEST_TEMPLATE = {
    0x14, 0x00, 0x00, 0x0A,
    0x5A, 0x00, 0x33, 0x00,
    0x00, 0x00, 0x00, (byte)0xCE,
    0x10, 0x00};

  private boolean singleMode = true;
  private PageCodeBase device = null;
  private DfDevice connection = null;
  /** The raw data for the page code. */
  private byte[] rawPage = null;


  /**
   * Construct for creating a request.
   * This mode creates specific objects for the done() messages.
   */
  DfscPageCode33(DfDevice connection)
  {
    // single mode, no device decoded yet, rawPage unused.
    this.connection = connection;
  } // end request constructor.


  /**
   * Construct an empty decode-only worker.
   * @param singleMode true decodes into a typed device object,
   * false keeps the raw page data.
   */
  DfscPageCode33(DfDevice connection, boolean singleMode)
  {
    this.singleMode = singleMode;
    this.connection = connection;
    rawPage = null;
  } // end response constructor.


  // Interface methods:
  /** Create the PageCode33 request. */
  public byte[] encode()
  {
    // Returns a fresh copy on each call, so callers can change the buffer without altering
    // REQUEST_TEMPLATE.
    byte[] buffer = new byte[REQUEST_TEMPLATE.length];
    for(int i = 0; i < REQUEST_TEMPLATE.length; i++)
      buffer[i] = REQUEST_TEMPLATE[i];
    return buffer;
  } // end encode.


  /**
   * Returns the size, NOT the max page allocation.
   * This avoids sending multiple requests, but allows the result
   * to be varied.
   */
  public int getSize()
  {
    return 51;
  } // end getSize.


  /** Returns the raw data block. */
  byte[] getDeviceData()
  {
    // In typed mode this is null until matches has decoded a recognised device.
    if(singleMode)
    {
      if(device == null)
        return null;
      else
        return device.getData();
    }
    else
      // rawpage assigned in MATCHES method:
      return rawPage;
  } // end getDeviceData.


  /** For getting support data buffers etc. */
  PageCodeBase getDevice()
  {
    return device;
  } // end getDevice.


  /** Builds a typed device pagecode object, or copies the raw page. */
  public boolean matches(byte[] buffer, byte pcode)
  {
    // Raw mode scans from offset 16 for the first 0x33 byte. It reads the next two bytes as a
    // big-endian length.
    if(!singleMode)
    {
      // Find the first tag:
      int offset = 16;
      while(offset < buffer.length && buffer[offset] != 0x33) offset++;
      if(offset >= buffer.length || buffer[offset] != 0x33)
      {
        Logger.log(90601,
                "DfscPageCode33: FAILED TO FIND START OF PAGECODE33");
        // Still returns true, and rawPage keeps its earlier value.
        return true;
      }
      // reset the raw structure, and copy in:
      int len = DfUtils.unsignedByte(buffer[offset + 1]) * 256
              + DfUtils.unsignedByte(buffer[offset + 2]);
      // For example, length bytes 0x01 0x02 give 258. The copy starts at the 0x33 byte itself and
      // stops at the end of the buffer, leaving any remaining bytes zero.
      rawPage = new byte[len];
      for(int i = 0; i < len && offset < buffer.length; i++)
        rawPage[i] = buffer[offset++];
      return true;
    }
    // Select the decoder from the device family bits:
    switch(connection.getStatusFlags() & 0xff0)
    {
      // Bits 4 to 11 of the status flags select the decoder. An unlisted value logs 90602 and
      // leaves device unchanged.
      case 0x40:
        device = new SdramConfig(buffer);
        break;
      case 0x90:
        device = new DeviceConfigPage(buffer);
        break;
      case 0xA0:
        device = new PortTable(buffer);
        break;
      case 0xB0:
        device = new DfLayout(buffer);
        break;
      case 0xC0:
        device = new DfPageLayout(buffer);
        break;
      default:
        // Log an error for an unrecognised device.
        Logger.log(90602,
                "DfscPageCode33: No Device matches 0x"
                + DfUtils.toHex(connection.getStatusFlags(), 8));
    }
    // Typed mode always returns false, and raw mode always returns true.
    return false;
  } // end matches.


} // end class DfscPageCode33.
