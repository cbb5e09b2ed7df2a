package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * DiskBuffer is another name for ByteArrayRecord, a DataStore record holding a block of bytes (a
 * page of a device); the store reads such records as DiskBuffers.
 */
final class DiskBuffer extends ByteArrayRecord {

  DiskBuffer(int length2) {
    super(length2);
  }

  DiskBuffer(RandomAccessFile input) throws IOException {
    super(input);
  }
}
