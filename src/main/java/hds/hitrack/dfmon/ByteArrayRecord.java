package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**************************************

    Class: ByteArrayRecord

    Explanation:

        Supports storing an array of bytes, written after a four-byte
        length.

  ***************************************/

class ByteArrayRecord extends DataStoreEntry {
  private byte[] data;
  private int length2;

//--------------------------------------------------------------------------
  ByteArrayRecord(int length2) {
    super('\u0005');
    this.length2 = length2;
    data = new byte[this.length2];
    address = DataStoreRegistry.findBrSpace(this.length2);

    DataStoreRegistry.writeRecord(this);
  } // ByteArrayRecord - create empty object

//--------------------------------------------------------------------------
  ByteArrayRecord(byte[] source) {
    super('\u0005');

    synchronized(DataStoreRegistry.lock) {
      length2 = source.length;
      data = source;
      address = DataStoreRegistry.findBrSpace(length2);
      DataStoreRegistry.writeRecord(this);
    } // synchronized
  } // ByteArrayRecord - create linked object

//--------------------------------------------------------------------------
  ByteArrayRecord(RandomAccessFile input) throws IOException {
    super('\u0005');

    length2 = input.readInt();
    data = new byte[length2];
    input.read(data);
  } // ByteArrayRecord constructor

//--------------------------------------------------------------------------
  @Override
  void writeEntry(RandomAccessFile output) throws IOException {
    output.writeInt(length2);

    for (int i = 0; i < length2; i++)
      output.writeByte(data[i]);
  } // writeEntry

//--------------------------------------------------------------------------
  byte[] getData() {
    return data;
  } // getData

//--------------------------------------------------------------------------
  int getLength2() {
    return length2;
  } // getLength2

//--------------------------------------------------------------------------
  @Override
  long loadAddress() {
    DataStoreRegistry.writeRecord(this);
    return address;
  } // loadAddress

//--------------------------------------------------------------------------
  void copyFrom(byte[] source, int offset) {
    for (int k = 0; k < length2; k++)
      if (k >= source.length - offset)
        data[k] = 0;
      else
        data[k] = source[k + offset];
    DataStoreRegistry.writeRecord(this);
  } // copyFrom

} // ByteArrayRecord
