/*
 * Builds a page request for a device and turns the matching reply into a byte array for a
 * PageCodeStore. The constructor unpacks the packed page reference and looks up the expected reply
 * length. encode() produces the request bytes, and matches() checks a reply and passes its payload
 * to the listener under the caller's callback id. Page code 62 uses the longer template and a size
 * key that also includes the sub code.
 */
package hds.hitrack.dfmon;

final class PageResponse
  implements ValueCodec {

  private static final byte[] extendedTemplate = {
  0x14,0x00,0x00,
  0x0a,
  (byte)0xe1,
  0x00,0x3e,0x35,
  0,0,0,0,0,0,0x60,
  0,0,0};

  private static final byte[] basicTemplate = {
  0x14,0,0,
  0x0a,
  0x5a,
  0x00,
  0,0,0,0,0,
  (byte)0xce,
  0x10,0};

  private int expectedLength;
  private short pageCode;
  private short pageSubCode;
  private short subIndex;
  private int callbackId;
  private PageCodeStore listener;
  private DfDevice device;
  private  PageCodeBase connection;

  private PageResponse() {}

  PageResponse (DfDevice targetDevice, PageCodeStore listener,
    int encodedPageRef, int callbackToken) {
    this.listener = listener;
    this.device = targetDevice;
    // The reference packs three bytes: bits 16-23 hold the page code, bits 8-15 the sub code and
    // bits 0-7 the sub index, so 0x120304 gives 18, 3 and 4.
    pageCode = (short) ((encodedPageRef >> 16) & 0xff);
    pageSubCode = (short) ((encodedPageRef >> 8) & 0xff);
    subIndex = (short) (encodedPageRef & 0xff);
    callbackId = callbackToken;

    connection = device.getPageCode();
    // For page code 62 the size key also carries the sub code, so sub code 3 gives 62*256+3 =
    // 15875; getSize() returns the same key.
    if (pageCode == 62) {
      expectedLength = connection.fetchPageCodeSize(
        pageCode * 256 + pageSubCode);
    } else {
      expectedLength = connection.fetchPageCodeSize (pageCode);
    }
  }

  public byte[] encode () {
    byte[] request = pageCode != 62 ? basicTemplate : extendedTemplate;
    // Fills a copy so the shared static templates stay the same from one request to the next.
    byte[] requestBytes = new byte[request.length];

    for (int ii =  0; ii < request.length; ++ii) {
      requestBytes[ii] = request[ii];
    }

    if (pageCode != 62) {
      requestBytes[6] = (byte)pageCode;
    }
    else {
      requestBytes[7] = (byte)pageSubCode;
      requestBytes[8] = (byte)subIndex;
    }
    return requestBytes;
  }

  public int getSize() {
    if (pageCode != 62) {
      return pageCode;
    }
    return pageCode * 256 + pageSubCode;
  }

  public boolean matches(byte[] response, byte flags) {
    int length = 0;

      // A reply needs at least 60 bytes: the 22-byte prefix in front of the page data plus 38
      // more.
      if (response.length >= (22 + 38)) {
        // The position of the length field depends on the page format.
        if (pageCode != 62) {
          length = (int) DfUtils.bytesToLong(response, 23, 2) + 3;
        }
        else {
          length = (int) DfUtils.bytesToLong(response, 26, 4) + 8;
        }
        // A mismatch is only logged; only the range check below rejects a reply.
        if (length != expectedLength) {
            Logger.log(90500, "Dfsc3EConfig: Length MisMatch! " + length + '/' + expectedLength);
        }
        // The bound lets a length reach the expected size even past the end of the reply. With a
        // 100-byte reply, expected 120 and declared 110, the check 110 <= max(120, 78) passes, 78
        // bytes are copied and the last 32 stay zero.
        if (length < 0 || length > Math.max(expectedLength, response.length - 22)) {
          Logger.log(90500, "Dfsc3EConfig: Length Out Of Range! " + length + '/' + response.length);
          return false;
        }
        byte[] contents = new byte[length];
        for (int ii = 22, jj = 0;
          ii < response.length && jj < contents.length;
          ++ii, ++jj) {
            contents[jj] = response[ii];
          }
        listener.writePage(callbackId, contents);
        return true;
      }

    Logger.log (90600, "Short Response: " + response.length +
      "  PageCode " + DfUtils.toHex (pageCode, 2) +
      '_' + DfUtils.toHex(pageSubCode, 2));
    return false;
  }
}
