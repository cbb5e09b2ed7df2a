package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 *  Password field, stored either obfuscated or as an MD5 hash.
 *
 * @see DataField
 */

final class PasswordField extends DataField {

  private static final int LOG_ID_BASE = 44000;
  private String value;
  private int maxLength;
  private boolean hasValue;
  private boolean hashed;
  private byte[] hash;
  private static final String MASK = "******";
  private static int md5Failures = 0;
  private static MessageDigest digest = null;
  private static short[] forwardTable;
  private static short[] inverseTable;
  private static Random random = new Random();

  /**
   *  Constructor for the PasswordField object
   *
   * @param  description  The field label
   * @param  maxLength    Maximum password length
   */
  PasswordField(String description, int maxLength) {
    super(description);
    this.maxLength = maxLength;
    value = "";
    hasValue = false;
    hashed = false;
    hash = new byte[0];
    try {
      digest = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException nsae) {
      ++md5Failures;
      if (md5Failures < 5)
        Logger.log((LOG_ID_BASE + 603), "UNABLE TO LOCATE MD5 !  " + nsae);
    }
  }

  /**
   *  Takes a new password from the request if it was entered twice alike.
   *
   * @param  request  The request holding the field and its confirmation
   * @return          True if a new password was set
   */
  @Override
  boolean isVisible(HttpRequest request) {
    String parameterValue = request.getParameter(description);
    if (parameterValue == null)
      return false;
    if (parameterValue.equals(value))
      return false;
    if (parameterValue.equals(MASK))
      return false;
    // check the confirmation field
    String cbValue = request.getParameter(description + "_confirm");
    if (cbValue != null && cbValue.equals(parameterValue)) {
      setValue(parameterValue);
      return true;
    }
    Logger.log((LOG_ID_BASE + 201), "Passwords Different !");
    request.responseForm("PasswordsNotMatched");
    return false;
  }
  
  /**
   *  Password check method -- hash should be the only case. Plain text used for transitions.
   * @param  passwordCandidate  The password to check
   * @return                    The matchesPassword value
   */
  boolean matchesPassword(String passwordCandidate) {
    if (hashed)
      return MessageDigest.isEqual(hash, digest.digest(encode(passwordCandidate)));
    else
      return passwordCandidate.equals(value); //note: will allow field to become HASHED on next save
  }
  
  /**
   *  Gets the HTML table row with the password and confirmation inputs
   *
   * @return    The valueText value
   */
  @Override
  String getValueText() {
    StringBuffer html = new StringBuffer();

    html.append("<tr>");
    html.append("<th>");
    html.append(description);
    html.append(": ");
    html.append("</th>");
    html.append("<td>");
    String masked = hasValue ? MASK : "";
    html.append("<input type=\"password\" name=\"");
    html.append(description);
    html.append("\" value=\"");
    html.append(masked);
    html.append("\" maxLength=\"");
    html.append(maxLength);
    html.append("\"></input>");
    html.append("<input type=\"password\" name=\"");
    html.append(description);
    html.append("_confirm\" value=\"");
    html.append(masked);
    html.append("\" maxLength=\"");
    html.append(maxLength);
    html.append("\"></input>");
    html.append("</td>");
    html.append("</tr>");
    html.append('\n');

    return html.toString();
  }

  /**
   *  Gets the dataType attribute of the PasswordField object
   *
   * @return    The dataType value
   */
  @Override
  FieldType getDataType() {
    return (FieldType.typePassword);
  }

  /**
   *  Gets the length associated with the plaintext password; length of the obfuscated (encrypted) password twice that plus one
   *
   * @param  plainText  If true return plain text length, else obfuscated
   * @return            The length value
   */
  @Override
  int getLength(boolean plainText) {
    return (plainText? maxLength : (maxLength * 2)+1);
  }

  /**
   *  Reads the value for this field from a file.
   *
   * @param  raf                The file
   * @exception  IOException    If reading fails
   */
  @Override
  void read(RandomAccessFile raf)
       throws IOException {

    char blank = raf.readChar();

    hasValue = (blank == 'T' || blank == 't');
    if (blank == 't' || blank == 'f') {
      hash = new byte[raf.readInt()];
      raf.read(hash);
      value = "MD5 HASH";
      return;
    }
    Random sequence = new Random(raf.readLong());
    StringBuffer buff = new StringBuffer(maxLength);

    byte[] obfuscated = new byte[maxLength * 2];
    raf.read(obfuscated);

    
    // unscramble the byte array bytes 
    int[] scramble = new int[maxLength * 2];
    for (int a = 0; a < scramble.length; a++)
      scramble[a] = sequence.nextInt(obfuscated.length);
    for (int a = scramble.length - 1; a >= 0; a--) {
      int val = scramble[a];
      if (a != val) {
        byte tmp = obfuscated[a];
        obfuscated[a] = obfuscated[val];
        obfuscated[val] = tmp;
      }
    }
    initTables();
    // decode the byte pairs into characters 
    short point;
    for (int pos = 0; pos < maxLength; pos++) {
      short firstByte = (short)(inverseTable[DfUtils.unsignedByte(obfuscated[pos*2])] - (short)pos);
      short secondByte = (short)(inverseTable[DfUtils.unsignedByte(obfuscated[pos*2+1])] - (short)pos);
      if (firstByte < 0)
        firstByte += 256;
      if (secondByte < 0)
        secondByte += 256;
      point = (short)((secondByte * 256) + firstByte);
      buff.append((char)(point));
    }
    value = buff.toString().trim();
  }

  /**
   *  Password fields are not written to buffers.
   *
   * @param  buff    The buffer
   * @param  pos     Buffer position to start writing data
   * @return         Always 0
   */
  @Override
  int writeBytes(byte[] buff, int pos) {
    return (0);
  }

  /**
   *  hasHash method
   *
   * @return    The hash value stored?
   */
  boolean hasHash() {
    boolean notEmpty = hash.length > 0;
    return (notEmpty);
  }
  
  /**
   *  Sets the value to be used for this field.
   *
   * @param  value  The new value string
   */
  @Override
  void setValue(String value) {
    this.value = value;
    hasValue = true;
    if (hashed) {
      hash = digest.digest(encode(this.value));
    }
  }

  /**
   *  Not supported for password fields; logs the failure.
   *
   * @return    Always -1
   */
  @Override
  long getMaxLength() {
    Logger.log((LOG_ID_BASE + 502), "FieldString.toNumber() FAILED: " + description);
    return (-1);
  }

  /**
   *  Returns the text value of this field.
   *
   * @return    The text value
   */
  @Override
  public String toString() {
    return (value);
  }
  
  private void initTables() {
    if (forwardTable != null && inverseTable != null)
      return;
    forwardTable = new short[256];
    inverseTable = new short[256];
    for (int i=0;i<256;i++)
      forwardTable[i]=(short)i;
    Random seq = new Random(7039);
    for (int i=0;i<forwardTable.length;i++) {
      int j = seq.nextInt(forwardTable.length);
      if (i != j) {
        short tmp = forwardTable[j];
        forwardTable[j] = forwardTable[i];
        forwardTable[i] = tmp;
      }
    }
    for (int i=0;i<256;i++)
      inverseTable[forwardTable[i]]=(short)i;
  }

  private void logBytes(String title, byte[] bytes) {
    StringBuffer logStr = new StringBuffer(4096);
    logStr.append(title);
    logStr.append(": ");
    for (int i=0;i<bytes.length;i++) {
      logStr.append(i).append('[').append(bytes[i]).append("] ");
    }
    Logger.log(44403, logStr.toString());
  }

  void setHashed(boolean hashed) {
    this.hashed = hashed;
  }

  /** Other names the user records use: setMasked for setHashed, verify for matchesPassword. */
  void setMasked(boolean masked) {
    setHashed(masked);
  }

  boolean verify(String passwordCandidate) {
    return matchesPassword(passwordCandidate);
  }

  /** A password that holds no hash can't be used to log on. */
  boolean isExpired() {
    return !hasHash();
  }
  /**
   *  Encode into byte array, no "unsigned" bytes
   *
   * @param  pw  The password to encode
   * @return     Two bytes per character, low byte first
   */
  private byte[] encode(String pw) {
    int size = pw.length();
    byte[] bytes = new byte[size*2];
    for (int i=0;i<size;i++) {
      // split to 2 bytes little endian order per password characters
      short lowByte = (short)(pw.charAt(i) & 0xFF);
      short highByte = (short)(pw.charAt(i) >> 8);
      bytes[2*i] = toSignedByte(lowByte);
      bytes[2*i+1] = toSignedByte(highByte);
    }
    return bytes;
  }
  /**
   *  Converts unsigned value (less than 256) to a java signed byte value.
   *
   * @param  unsignedVal  the short to convert
   * @return              the value as a byte
   */
  private byte toSignedByte(short unsignedVal) {
    short val = (short)(unsignedVal % 256);
    if (val < 128) {
      return (byte)val;
    }
    else {
      return (byte)(val - 256);
    }
  }

  /**
   *  Write hash bytes
   *
   * @param  raf                The file
   * @exception  IOException    If writing fails
   */
  void writeHash(RandomAccessFile raf)
       throws IOException {
    raf.writeChar((hasValue ? 't' : 'f'));
    // MD5 hash
    if (hash.length == 0) {
      hash = digest.digest(encode(value));
    }
    raf.writeInt(hash.length);
    raf.write(hash);
  }
  /**
   *  Writes the data for this field to a stream.
   *
   *  
   * @param  raf                Output stream
   * @exception  IOException    If writing fails
   */
  @Override
  void write(RandomAccessFile raf)
       throws IOException {

    if (hashed) {
      writeHash(raf);
      return;
    }
    raf.writeChar((hasValue ? 'T' : 'F'));
    // obfuscate the password bytes
    long seed = random.nextLong();
    raf.writeLong(seed);
    StringBuffer buff = new StringBuffer(value);
    buff.setLength(maxLength);

    initTables();        
    byte[] encoded = new byte[maxLength * 2];

    // encode the password characters as byte pairs
    for (int i=0; i<buff.length(); i++) {
      short highByte = (short)(buff.charAt(i) >> 8);
      short lowByte = (short)(buff.charAt(i) & 0xFF);
      encoded[2*i] = toSignedByte(forwardTable[(lowByte+i)%256]);  // encode low byte
      encoded[2*i+1] = toSignedByte(forwardTable[(highByte+i)%256]);// encode high byte
    }
    // shuffle the byte array bytes 
    
    Random rand = new Random(seed);
    for (int i=0; i<encoded.length; i++) {
      int j = rand.nextInt(encoded.length);
      if (i != j) {
        byte tmp = encoded[j];
        encoded[j] = encoded[i];
        encoded[i] = tmp;
      }
    }
    raf.write(encoded);
  }
}
