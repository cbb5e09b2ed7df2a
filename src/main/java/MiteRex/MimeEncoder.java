package MiteRex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * <p>The MimeEncoder class builds a MIME message from a list of parts, and splits
 *   a MIME message back into its parts.</p>
 *
 * <p>The message is read from or written to a file, a byte array or a stream. Each part
 *   carries its own headers, content type, disposition, encoding and data or file path.</p>
 */
public class MimeEncoder extends ParserBase {
  /**
   * Action codes passed to perform(); 1, 2 and 7 are used as bare numbers below.
   */
  public static final int PART_SAVE_FILE = 3;
  public static final int PART_SAVE_BYTES = 4;
  public static final int ACTION_RESET = 5;
  public static final int ACTION_STREAM = 6;

  public static final int ERR_INVALID_PART_INDEX = 280;
  public static final int ERR_UNKNOWN_MIME_TYPE = 281;
  public static final int ERR_NO_MIME_BOUNDARY = 282;
  public static final int ERR_INVALID_STATE = 283;
  public static final int ERR_BUSY = 284;
  public static final int ERR_INVALID_ARGUMENT = 286;
  public static final int ERR_INVALID_INDEX = 287;
  public static final int ERR_IO = 289;
  public static final int ERR_NOT_SEEKABLE = 290;
  
  private BerWriter state;
  public int busyAction;
  private int lastAction;
  private String boundary;
  public int maxParts;
  private boolean includeHeaders;
  private byte[] headerBytes;
  private byte[] inputBytes;
  private long totalLength;
  private int bytesWritten;
  public boolean dontFoldHeaders;
  public boolean useCrLf;
  public String tempFilePath;
  
  public Vector parts;
  private MimePart rootPart;
  private InputStream inputStream;
  private OutputStream outputStream;
  private TransferProgressListener listener = null;
  private boolean mimeTypeFound;
  private boolean requireVersionHeader;

  /**
   * Shared by all instances. Each constructor replaces it, and it is kept as it was if getInstance
   * throws.
   */
  public static RandomGenerator randomSource = null;

  
  public MimeEncoder(Object listener, Object lock) {
    super(lock);
    this.state = new BerWriter(null, new Object());
    this.busyAction = 0;
    this.lastAction = 0;
    // Base text for a generated boundary. It is used only when the root part has no boundary while
    // a message is being written.
    this.boundary = "boundary";
    this.maxParts = 100;
    this.includeHeaders = false;
    this.headerBytes = ProtocolBase.EMPTY_BYTES;
    this.inputBytes = ProtocolBase.EMPTY_BYTES;
    this.totalLength = 0;
    this.bytesWritten = 0;
    this.dontFoldHeaders = false;
    this.useCrLf = true;
    this.tempFilePath = "";
    this.parts = new Vector();
    this.rootPart = null;
    this.inputStream = null;
    this.outputStream = null;
    this.listener = null;
    this.mimeTypeFound = false;
    this.requireVersionHeader = false;

    if (listener instanceof TransferProgressListener)
    {
      this.listener = (TransferProgressListener)listener;
    }
    try
    {
      // A failure is ignored, so randomSource can stay null. buildHeaderText then cannot generate
      // a boundary.
      randomSource = RandomGenerator.getInstance();
    }
    catch (Exception ike)
    {
    }
    rootPart = newRootPart();
  }

  /**
   * Reads or changes configuration settings not handled by another MimeEncoder property or function.
   *
   * @param key Name of the configuration setting and, when changing it, its new value.
   */
  public String readHeader(NameValuePair key) throws ControlException {
    // Without a value the current setting is returned. With a value the setting is stored and an
    // empty string is returned.
    if (key.matchesName("TempFilePath")) {
      if (key.valueless) {
        return this.tempFilePath;
      } else {
        setTempFilePath(key.value);
      }
    } else if (key.matchesName("MaxParts")) {
      if (key.valueless) {
        return String.valueOf(this.maxParts);
      } else {
        setMaxParts(key.asInt());
      }
    } else if (key.matchesName("IncludeHeaders")) {
      if (key.valueless) {
        return String.valueOf(this.includeHeaders);
      } else {
        this.includeHeaders = key.asBoolean();
      }
    } else if (key.matchesName("RequireVersionHeader")) {
      if (key.valueless) {
        return String.valueOf(this.requireVersionHeader);
      } else {
        this.requireVersionHeader = key.asBoolean();
      }
    } else if (key.matchesName("DontFoldHeaders")) {
      if (key.valueless) {
        return String.valueOf(this.dontFoldHeaders);
      } else {
        this.dontFoldHeaders = key.asBoolean();
      }
    } else {
      // Names not handled here go to the base class.
      return super.readHeader(key);
    }
    return "";
  }

  /**
   * Set the maximum number of parts to allow when decoding.
   * Parts beyond the limit are dropped from the part list.
   * Setting this to -1 will allow unlimited parts.
   */
  public void setMaxParts(int value) {
    maxParts = value;
    // -1 means no limit. Shrinking drops trailing parts: with 5 parts, setting 3 removes parts 3
    // and 4.
    if (parts.size() > maxParts && maxParts != -1) {
      parts.setSize(maxParts);
    }
  }

  /**
   * Clears the part list and replaces the root part with a new one.
   */
  public void reset() {
    parts.clear();
    // The root part is replaced rather than cleared, so callers that keep root data across a reset
    // must restore it afterwards.
    rootPart = newRootPart();
  }

  /**
   * Reads the message file whose path is held in the message bytes and splits it into parts.
   */
  public void encodeFile() throws ControlException {
    // Action 1 parses a message; rootPart.data must hold the file path, not the message.
    perform(1);
  }

  /**
   * Splits the message held in the message bytes into parts.
   */
  public void encodeBytes() throws ControlException {
    perform(2);
  }

  /**
   * Splits the message read from the given stream into parts.
   * The stream must support mark and reset.
   */
  public void setInputStream(InputStream input) throws ControlException {
    // loadPart and parseStream rewind this stream with mark/reset, so streams without mark support
    // are rejected up front.
    if (!input.markSupported()) {
      throw new ControlException(ERR_NOT_SEEKABLE, "InputStream must have seeking enabled.");
    }
    inputStream = input;
    perform(ACTION_STREAM);
  }

  /**
   * Writes the parts as a MIME message to the file whose path is held in the message bytes.
   */
  public void decodeFile() throws ControlException {
    perform(PART_SAVE_FILE);
  }

  /**
   * Writes the parts as a MIME message into the message bytes.
   */
  public void decodeBytes() throws ControlException {
    perform(PART_SAVE_BYTES);
  }

  /**
   * Writes the parts as a MIME message to the given stream.
   */
  public void setOutputStream(OutputStream output) throws ControlException {
    outputStream = output;
    // The stream is closed by doAction once the message is written.
    perform(7);
  }

  /**
   * Resets the component through the action queue.
   */
  public void writeStream() throws ControlException {
    perform(ACTION_RESET);
  }

  /**
   * The path to the directory in which to write temporary files.
   */
  public void setTempFilePath(String value) {
    tempFilePath = StringUtil.normalizePath(value);
  }

  /**
   * The byte-sequence used to separate multipart data.
   *
   * If not set when a message is written, the boundary base is appended with
   * a random set of characters.
   */
  public String getBoundary() {
    return rootPart.boundary;
  }
  public void setBoundary(String value) throws ControlException {
    rootPart.setBoundary(value);
  }

  /**
   * The content type of the root part as stored.
   */
  public String getTransferEncoding() {
    return rootPart.contentType;
  }
  public void setTransferEncoding(String value) throws ControlException {
    if (value.equals(rootPart.contentType)) return;
    rootPart.setContentType(value);
  }

  /**
   * The content type of the root part including its parameters.
   * If the content type is blank, then "multipart/mixed" will be applied to the outgoing message.
   */
  public String getContentType() {
    return rootPart.getContentTypeValue();
  }
  public void setContentType(String value) throws ControlException {
    if (value.equals(rootPart.getContentTypeValue())) return;
    rootPart.parseContentTypeParams(value);
  }

  /**
   * Byte array containing the message, or the path of the message file.
   * After a message was parsed, the root part's decoded content is returned.
   */
  public byte[] getMessageBytes() {
    // After a file or byte-array parse, the root range is decoded from the input again. Any
    // failure yields an empty array instead of an exception.
    if ((lastAction == 2) || (lastAction == 1)) {
      try {
        loadPart(rootPart, false);
        return rootPart.data;
      } catch (ControlException ce) {
        return ProtocolBase.EMPTY_BYTES;
      }
    }
    return rootPart.data;
  }
  public void setMessageBytes(byte[] messageBytes, int startPos, int length) throws ControlException {
    setMessageBytes(StringUtil.subBytes(messageBytes, startPos, length));
  }

  public void setMessageBytes(byte[] value) throws ControlException {
    rootPart.data = value != null ? value : ProtocolBase.EMPTY_BYTES;
  }

  /**
   * The value to assign to a part, taken from a range of the given array.
   */
  public void setPartData(int partIdx, byte[] partBytes, int valueStartPos, int valueLength) throws ControlException {
    setPartData(partIdx,
      StringUtil.subBytes(partBytes, valueStartPos, valueLength));
  }

  /**
   * Headers of the root part.
   */
  public Vector getHeaders() {
    return rootPart.getHeaders();
  }
  public void setHeaders(Vector value) {
    rootPart.setHeaders(value);
  }

  /**
   * The header text of the root part.
   */
  public String getFileName() {
    return rootPart.getHeaderText();
  }
  public void setFileName(String value) {
    rootPart.parseHeaders(value);
  }

  /**
   * The part at the given index.
   */
  public MimePart getPart(int partIndex) throws ControlException {
    if (partIndex < 0 || partIndex >= parts.size()) throw new ControlException(202,
      "MIMEPart index was outside the bounds of the array.");
    return (MimePart)parts.get(partIndex);
  }

  /**
   * Text fully identifying a part's content.
   */
  public String getPartContentId(int partIdx) {
    return getPart(partIdx).contentId;
  }
  public void setPartContentId(int partIdx, String value) throws ControlException {
    getPart(partIdx).contentId = value;
  }

  /**
   * The content type of the part, not including parameters.
   */
  public String getPartContentType(int partIdx) {
    return getPart(partIdx).contentType;
  }
  public void setPartContentType(int partIdx, String value) throws ControlException {
    getPart(partIdx).setContentType(value);
  }

  /**
   * The content type of the part including its parameters.
   */
  public String getPartContentTypeValue(int partIdx) {
    return getPart(partIdx).getContentTypeValue();
  }
  public void setPartContentTypeParams(int partIdx, String value) throws ControlException {
    getPart(partIdx).parseContentTypeParams(value);
  }

  /**
   * The disposition of the part, not including parameters.
   */
  public String getPartDisposition(int partIdx) {
    return getPart(partIdx).disposition;
  }
  public void setPartContentDisposition(int partIdx, String value) throws ControlException {
    getPart(partIdx).setContentDisposition(value);
  }

  /**
   * The disposition of the part including its parameters.
   */
  public String getPartDispositionValue(int partIdx) {
    return getPart(partIdx).getDispositionValue();
  }
  public void setPartDispositionParams(int partIdx, String value) throws ControlException {
    getPart(partIdx).parseDispositionParams(value);
  }

  /**
   * The encoding used for a part.
   */
  public int getPartEncodingIndex(int partIdx) {
    return getPart(partIdx).encodingIndex;
  }
  public void setPartEncodingIndex(int partIdx, int value) throws ControlException {
    getPart(partIdx).setEncodingIndex(value);
  }

  /**
   * Decodes one part's raw range from the last parsed input into memory, or into a temp file when
   * asFile is set. The source depends on lastAction, so a parse must have run first.
   */
  public void loadPart(MimePart newPart, boolean asFile) throws ControlException {

    InputStream fileInput = null;
    int bytesAvailable = 0;

    try {
      boolean skipOnDone = true;
      switch (lastAction) {
        case 1:
          try {
            fileInput = new FileInputStream(StringUtil.bytesToString(inputBytes));
          }
          catch (IOException ioe) {
            throw new ControlException(303, "Could not open file \"" +
               StringUtil.bytesToString(rootPart.data) + "\".");
          }
        break;
        case 2:
          fileInput = new ByteArrayInputStream(inputBytes);
        break;
        case ACTION_STREAM:
          fileInput = inputStream;
          try {
            if (inputStream.markSupported()) {
              // The mark lets the finally block return the caller's stream to where it was. Later
              // parts can then be loaded from the same stream.
              inputStream.mark(inputStream.available());
            }
            else {
              bytesAvailable = inputStream.available();
            }
          }
          catch (IOException ioe) { }
          // For streams, the range reader must not skip to the end of its range when done, because
          // the stream is rewound instead.
          skipOnDone = false;
        break;
      }
      // Only bytes from offset to offset + rawSize are read, i.e. the encoded body between the
      // part's headers and the next boundary.
      state.inputStream = new RangeInputStream(fileInput, newPart.offset, newPart.rawSize, skipOnDone);

      File partFile = null;
      if (asFile) {
        try {
          partFile = ParserBase.tempFiles.createTempFile(tempFilePath);
          state.outputStream = new FileOutputStream(partFile);
        } catch (IOException ioe) {
          throw new ControlException(306, "Could not create temporary file.");
        }
      } else {
        state.outputStream = new ByteArrayOutputStream();
      }

      try {
        // 1 is quoted-printable and 2 is base64 (MimePart's encoding table). Any other value copies
        // the bytes unchanged.
        switch (newPart.encodingIndex) {
          case 1:
            state.decodeQuotedPrintable();
            break;
          case 2:
            state.decodeBase64();
            break;
          default:
            // all others
            byte buffer[] = new byte[20000];
            int bytes_read;
            while ((bytes_read = state.inputStream.read(buffer)) > 0)
              state.outputStream.write(buffer, 0, bytes_read);
        }
      } catch (IOException e) {
        throw new ControlException(304, "Could not write to file.");
      }

      if (asFile) {
        newPart.setFilePath(partFile.getAbsolutePath());
      } else {
        newPart.data = ((ByteArrayOutputStream)state.outputStream).toByteArray();
      }
    }
    finally {
      // A caller's stream is never closed here. File and array sources are opened per call and
      // closed.
      if ((state.inputStream != null) && (ACTION_STREAM != lastAction)) {
        try {
          state.inputStream.close();
        }
        catch (IOException ioe) { }
      }
      if (state.outputStream != null) {
        try {
          state.outputStream.close();
        }
        catch (IOException ioe) { }
      }

      if ((ACTION_STREAM == lastAction) && (null != inputStream)) {
        //Move back to the correct position
        try {
          if (inputStream.markSupported()) {
            inputStream.reset();
          }
          else {
            inputStream.skip((inputStream.available() - bytesAvailable));
          }
        }
        catch (IOException ioe) { }
      }

      // state is shared with writePart, so its streams are cleared to avoid keeping closed streams
      // across calls.
      state.inputStream = null;
      state.outputStream = null;
    }
  }

  /**
   * The path to a file that will be encoded as part content.
   */
  public String getPartFilePath(int partIdx) throws ControlException {
    return getPart(partIdx).getFilePath();
  }
  public void setPartFilePath(int partIdx, String value) throws ControlException {
    getPart(partIdx).setFilePath(value);
  }

  /**
   * The raw bytes of a part within the message bytes.
   */
  public byte[] getPartBytes(int partIdx) throws ControlException {
    MimePart part = getPart(partIdx);
    // The range refers to the message bytes as parsed. The long offset and size are cast to int.
    return StringUtil.subBytes(rootPart.data, (int) part.offset, (int) part.rawSize);
  }

  /**
   * The data of each part, before being encoded.
   */
  public byte[] getPartData(int partIdx) throws ControlException {
    return getPart(partIdx).getData();
  }
  public void setPartData(int partIdx, byte[] value) throws ControlException {
    getPart(partIdx).setData(value);
  }

  /**
   * The file name for a part.
   */
  public String getPartFileName(int partIdx) {
    return getPart(partIdx).filename;
  }
  public void setPartFileName(int partIdx, String value) throws ControlException {
    getPart(partIdx).setFilename(value);
  }

  /**
   * The name of the part.
   */
  public String getPartName(int partIdx) {
    return getPart(partIdx).name;
  }
  public void setPartName(int partIdx, String value) throws ControlException {
    getPart(partIdx).setName(value);
  }

  /**
   * The header text for a part.
   */
  public String getPartHeaderText(int partIdx) {
    return getPart(partIdx).getHeaderText();
  }
  public void parsePartHeaders(int partIdx, String header) throws ControlException {
    getPart(partIdx).parseHeaders(header);
  }

  /**
   * The size of a part, in bytes.
   */
  public int getPartSize(int partIdx) {
    MimePart part = getPart(partIdx);
    return part.getSize();
  }

  /**
   * Number of loaded parts.
   */
  public int getPartCount() {
    return parts.size();
  }
  public void truncateParts(int toCount) throws ControlException {
    if ((toCount < 0) || ((maxParts != -1) && (toCount > maxParts))) {
      throw new ControlException(ERR_INVALID_PART_INDEX, "Invalid PartIdx index.");
    }

    // Vector.setSize pads with null entries when toCount exceeds the current count.
    parts.setSize(toCount);
  }

  public void parseStream(InputStream input, long length) throws ControlException {

    // Used to count progress through stream.
    ThrottledInputStream throttled = new ThrottledInputStream(input, length, 0, 100, this, lock);
    DelimitedInputStream delimitedInputStream = new DelimitedInputStream(throttled, ProtocolBase.HEADER_END);
    if (input.markSupported()) {
      try {
        // Marked so the caller's stream is left at its starting position when parsing ends.
        input.mark(input.available());
      } catch (IOException ioe) {
        throw new ControlException(ioe);
      }
    }

    // With no header bytes given, the header block is read from the input itself.
    if (headerBytes.length == 0) {
      ByteBuffer buf = new ByteBuffer();
      buf.append(delimitedInputStream.readAll());
      buf.setTerminator(ProtocolBase.HEADER_END);
      headerBytes = buf.toByteArray();
    }

    mimeTypeFound = false;
    // Parsing the root headers sets the root content type and boundary that decide the branch
    // below.
    applyHeaders(rootPart);

    if (!mimeTypeFound && requireVersionHeader) {
      throw new ControlException(ERR_UNKNOWN_MIME_TYPE, "Unknown MIME type.");
    }

    // Part offsets count bytes consumed from the start of the input, after the root headers.
    rootPart.offset = delimitedInputStream.getBytesConsumed();
    if (getBoundary().length() != 0) {
      // Multipart body.
      delimitedInputStream.setDelimiter(
        StringUtil.stringToBytes("--" + getBoundary()));
      delimitedInputStream.readAsString(headerCodec);

      // The preamble before the first boundary becomes the root range. The boundary length plus 2
      // removes the "--" delimiter itself; for boundary "abc" that is 5 bytes.
      rootPart.rawSize = delimitedInputStream.getBytesConsumed() - rootPart.offset
        - (getBoundary().length() + 2);

      String thisBoundary = "--" + getBoundary();
      // For "--abc" this is 7: the delimiter plus the two line-end bytes before it, which belong
      // to the boundary, not to the part body.
      int delimiterLength = thisBoundary.length() + 2;
      // Parsing stops at maxParts even if more parts follow; the rest of the input is not read.
      while ((maxParts == -1) || (parts.size() < maxParts)) {
        delimitedInputStream.setDelimiter(ProtocolBase.HEADER_END);
        byte[] startLine = delimitedInputStream.readAll();

        // Text after a boundary that starts with "--" marks the closing boundary.
        if (ByteBuffer.startsWith(startLine, StringUtil.stringToBytes("--"))) {
          break;
        }
        else {
          MimePart newPart = newPart();
          ByteSequence startLineSeq = new ByteSequence(startLine);
          if (ByteBuffer.startsWith(startLine, ProtocolBase.LINE_END)) {
            ByteBuffer buf = new ByteBuffer();
            // The first two bytes are dropped so the part's header block starts at its first
            // header.
            buf.append(startLineSeq.subArray(2));
            buf.setTerminator(ProtocolBase.HEADER_END);
            headerBytes = buf.toByteArray();
          }
          else {
            headerBytes = ProtocolBase.EMPTY_BYTES;
          }

          applyHeaders(newPart);

          newPart.offset = delimitedInputStream.getBytesConsumed();
          delimitedInputStream.setDelimiter(StringUtil.toAsciiBytes(thisBoundary));
          // A part without a following boundary is an error, not a part running to end of input.
          if (!delimitedInputStream.skipToDelimiter()) {
            throw new ControlException(ERR_NO_MIME_BOUNDARY, "No MIME-boundary found.");
          }
          // For example, offset 100 and 157 bytes consumed with boundary "abc" give a raw size of
          // 50.
          newPart.rawSize = delimitedInputStream.getBytesConsumed() - newPart.offset - delimiterLength;
          parts.add(newPart);
        }
      }
    }
    else {
      // Without a boundary the whole body after the headers is one part, and the root part itself
      // is added as that part.
      rootPart.rawSize = length - rootPart.offset;
      headerBytes = StringUtil.stringToBytes(getFileName());
      applyHeaders(rootPart);
      parts.add(rootPart);
    }

    // Move back to the correct position.
    try
    {
      if (input.markSupported()) {
        input.reset();
      }
      else {
        // Reached only when the input has no mark support.
        input.skip(-delimitedInputStream.getTotalBytes());
      }
    }
    catch (IOException ioe) {
      throw new ControlException(ioe);
    }
  }

  public MimePart newRootPart() {
    return new MimePart(false, this);
  }

  public MimePart newPart() {
    return new MimePart(false, this);
  }

  private String buildHeaderText(MimePart part) throws ControlException {

    // Only the root part gets a generated boundary: the base text plus the hex form of the state's
    // seed.
    if (part == rootPart && getBoundary().length() == 0) {
      // No boundary yet: append random characters to the boundary base.
      byte[] seed = new byte[4];
      randomSource.nextBytes(seed);
      state.setDecodedData(seed);
      try {
        state.format = 1;
        state.transform(2);
      } catch (ControlException e) { }
      setBoundary(boundary + StringUtil.toHex(state.decodedData));
    }
    // A blank root content type is written as multipart/mixed.
    if ((part == rootPart) && (part.contentType.equals(""))) {
      part.setContentType("multipart/mixed");
    }

    StringBuffer headerText = new StringBuffer();
    Vector headers = part.getHeaders();

    if (part == rootPart) {
      Vector rootHeaders = part.getHeaders();
      if (!MimeHeaders.hasHeader(rootHeaders, "MIME-Version")) {
        // MIME-Version is placed first and only when missing, so writing a message twice does not
        // duplicate it.
        rootHeaders.insertElementAt(new NameValue("MIME-Version", "1.0"), 0);
      }
    }

    for (int i = 0; i < headers.size(); i ++) {
      NameValue nv = (NameValue) headers.elementAt(i);
      String headerName = nv.name + ": ";
      if (!dontFoldHeaders) {
        // Headers are folded to about 70 characters unless folding is turned off.
        headerText.append(headerCodec.encodeHeader(headerName, nv.value, 70));
      }
      else {
        headerText.append(headerName + nv.value);
      }
      headerText.append("\r\n");
    }

    return headerText.toString();
  }

  private void applyHeaders(MimePart part) {

    String headerText = headerCodec.decode(headerBytes);

    Vector headers = new Vector();
    MimeHeaders.parseInto(headers, headerText);
    // -1 marks the root part in header events; other parts report parts.size(), the index they take
    // when added.
    int partIndex = parts.size();
    if (part == rootPart) partIndex = -1;

    for (int i = 0; i < headers.size(); i++) {
      NameValue nv = (NameValue)headers.elementAt(i);
      fireHeader(partIndex, nv.name, StringUtil.stringToBytes(nv.value));
    }

    // The last flag tells the part whether it is the root.
    part.sortHeaders(headers, true, (part == rootPart));
  }

  private void writePart(OutputStream output, int index) throws ControlException {
    writePart(output, getPart(index));
  }

  private void writePart(OutputStream output, MimePart part) throws ControlException {

    InputStream fileInput = null;
    try {
      // The data source is chosen in order: an attached stream, then a file path, then in-memory
      // data.
      if (part.inputStream != null) {
        fileInput = part.inputStream;
      }
      else if (part.getFilePath().length() > 0) {
        try {
          fileInput = new FileInputStream(part.getFilePath());
        }
        catch (IOException ioe) {
          throw new ControlException(4, "Could not open file \"" +
           part.getFilePath() + "\" for read.");
        }
      } else {
        fileInput = new ByteArrayInputStream(part.data);
      }

      int length = part.getSize();
      // Share of the 0..100 progress for this part. With a 300-byte part and a totalLength of 1001
      // it is 29, and the next part's progress starts where this one ends.
      int progress = (int)((long)length * 100 / totalLength);


      state.inputStream = new ThrottledInputStream(fileInput, length,
                                            bytesWritten, bytesWritten + progress,
                                            this, lock);
      state.outputStream = output;
      // Progress is tracked as a percentage, not in bytes.
      bytesWritten = bytesWritten + progress;

      try {

        switch (part.encodingIndex) {
          case 1:
            state.encodeQuotedPrintable();
            break;
          case 2:
            state.encodeBase64();
            break;
          default: {// all others
            byte buffer[] = new byte[20000];
            int bytes_read;
            while ((bytes_read = state.inputStream.read(buffer)) > 0) {
              state.outputStream.write(buffer, 0, bytes_read);
            }
          }
        }

      } catch (IOException e) {
        throw new ControlException(304, "Could not write to file.");
      }
    } finally {
      if (state.inputStream != null) {
        try {
          state.inputStream.close();
        } catch (IOException ioe) { }
      }
      state.inputStream = null;
      state.outputStream = null;
    }
  }

  private void writeMessage(OutputStream output) throws ControlException {

    try {

      String rootHeaders = buildHeaderText(rootPart);
      // Root headers are written only when IncludeHeaders is set. They are always built, which
      // also fixes the boundary and content type.
      if (includeHeaders) output.write(StringUtil.toAsciiBytes(rootHeaders));
      if (parts.size() > 0) {

        byte[] boundaryBytes = StringUtil.toAsciiBytes("\r\n--" + getBoundary());
        // Only the first boundary may omit the leading CRLF; later boundaries always carry it.
        output.write(useCrLf ? boundaryBytes :
                               StringUtil.toAsciiBytes("--" + getBoundary()));

        bytesWritten = 0;
        // Starts at 1 so the percentage division in writePart never divides by zero when all parts
        // are empty.
        totalLength = 1;
        for (int i = 0; i < parts.size(); i++) {
          totalLength+= getPartSize(i);
        }

        for (int i = 0; i < parts.size(); i++) {
          MimePart part = getPart(i);
          output.write(ProtocolBase.LINE_END);
          output.write(StringUtil.toAsciiBytes(buildHeaderText(part)));
          output.write(ProtocolBase.LINE_END);
          writePart(output, i);
          output.write(boundaryBytes);
        }
        // This completes the last boundary as the closing delimiter "--boundary--".
        output.write(StringUtil.toAsciiBytes("--\r\n"));
      }
    } catch (IOException e) {
      throw new ControlException(304, "Could not write to file.");
    }
  }

  public boolean isIdle() { return (busyAction == 0); }

  public void perform(int action) throws ControlException {
    doAction(action);
  }

  private void doAction(int action) throws ControlException {
    InputStream inputFile = null;
    OutputStream outputFile = null;

    synchronized (lock) {
      // Only one action may run at a time; a second caller gets ERR_BUSY instead of waiting.
      if (busyAction != 0) {
        throw new ControlException(ERR_BUSY, "Busy performing current action.");
      }
      busyAction = action;
    }
    try {
      switch (action) {
        case 1: {
          inputBytes = rootPart.data;
          // The root header text is the default header block. It is used when the input has none
          // of its own, and carries the header charset when one is set.
          if (headerCodec.getCharset().length() > 0) {
            headerBytes = StringUtil.concat(getFileName(), headerCodec.getCharset());
          }
          else {
            headerBytes = StringUtil.stringToBytes(getFileName());
          }
          String fileName = StringUtil.bytesToString(inputBytes);
          inputFile = new FileInputStream(fileName);
          // reset() replaces the root part, so its data is restored before parsing.
          reset();
          rootPart.data = inputBytes;
          parseStream(inputFile, new File(fileName).length());
        }
        break;
        case 2:
          inputBytes = rootPart.data;
          if (headerCodec.getCharset().length() > 0) {
            headerBytes = StringUtil.concat(getFileName(), headerCodec.getCharset());
          }
          else {
            headerBytes = StringUtil.stringToBytes(getFileName());
          }
          inputFile = new ByteArrayInputStream(rootPart.data);
          reset();
          rootPart.data = inputBytes;
          parseStream(inputFile, inputBytes.length);
        break;
        case 3:
          outputFile = new FileOutputStream(StringUtil.bytesToString(rootPart.data));
          writeMessage(outputFile);
        break;
        case 4:
          // Write to array
          outputFile = new ByteArrayOutputStream();
          writeMessage(outputFile);
          rootPart.data = ((ByteArrayOutputStream)outputFile).toByteArray();
        break;
        case ACTION_RESET:
          reset();
        break;
        case ACTION_STREAM:
          inputBytes = rootPart.data;
          if (headerCodec.getCharset().length() > 0) {
            headerBytes = StringUtil.concat(getFileName(), headerCodec.getCharset());
          }
          else {
            headerBytes = StringUtil.stringToBytes(getFileName());
          }
          inputFile = inputStream;
          reset();
          rootPart.data = inputBytes;
          // available() is used as the length and only drives progress.
          parseStream(inputFile, inputFile.available());
        break;
        case 7:
          outputFile = outputStream;
          writeMessage(outputFile);
        break;
      }

    } catch (IOException ioe) {
      throw new ControlException(303, "Could not open file.");
    } finally {
      // A caller-supplied input stream stays open; every other stream, including a caller's output
      // stream, is closed.
      if ((inputFile != null) && (ACTION_STREAM != action)) {
        try {
          inputFile.close();
        }
        catch (IOException ioe) { }
      }
      if (outputFile != null) {
        try {
          outputFile.close();
        }
        catch (IOException ioe) { }
      }
      inputFile = null;
      outputFile = null;
      // Recorded even when the action failed, and loadPart picks its source from it.
      lastAction = action;
      // Cleared under the lock that set it.
      synchronized (lock) {
        busyAction = 0;
      }
    }
  }


  public void fireHeader(int recordNumber, String keyName, byte[] keyValueBytes) {
    if (listener != null)
    {
      listener.fireHeader(recordNumber, keyName, keyValueBytes);
    }
  }


  public void fireProgress(int percentDone) {
    if (listener != null)
    {
      listener.fireProgress(percentDone);
    }
  }
}
