/*
 * Builds several chaining modes on processBlock, a one-block transform supplied by subclasses that
 * works in place on buffer. Each mode moves data through buffer, and the iv field carries the
 * chaining state from one call to the next. padAndEncrypt pads its input according to padding and
 * passes it to transform.
 */
package EvnoTo;

public abstract class BlockCipher2 extends BlockCipherBase {
  public BlockCipher2(byte[] key, int size, int ibsz, int mode, int padding) {
    super(key, size, ibsz, mode, padding);
  }

  /**
   * Runs each blockSize chunk through processBlock on its own, with no chaining, so length is
   * consumed only in whole blocks.
   */
  public void decryptBlocks(byte[] input, int inputp, int length,
    byte[] output, int outputp) throws Exception  {
    while (length > 0) {
      System.arraycopy(input, inputp, buffer, 0, blockSize);
      inputp += blockSize;
      processBlock();
      System.arraycopy(buffer, 0, output, outputp, blockSize);
      outputp += blockSize;
      length -= blockSize;
    }
  }

  /**
   * buffer starts as the iv, and each input block is XORed into it before processBlock. The
   * previous output therefore chains into the next block, and the last output block is stored as
   * the iv for the next call.
   */
  public void encryptCbc(byte[] input, int inputp, int length,
    byte[] output, int outputp) throws Exception  {
    System.arraycopy(iv, 0, buffer, 0, blockSize);
    while (length > 0) {
      for (int i = 0; i < blockSize; i++) {
        buffer[i] = (byte)(buffer[i] ^ input[inputp++]);
      }
      processBlock();
      System.arraycopy(buffer, 0, output, outputp, blockSize);
      outputp += blockSize;
      length -= blockSize;
    }
    System.arraycopy(buffer, 0, iv, 0, blockSize);
  }

  /**
   * buffer is reprocessed every round regardless of input, and each output byte is input XOR
   * buffer. A final partial block is therefore handled byte by byte.
   */
  public void decryptCbc(byte[] input, int inputp, int length,
    byte[] output, int outputp) throws Exception  {
    System.arraycopy(iv, 0, buffer, 0, blockSize);
    while (length > 0) {
      processBlock();
      int l = Math.min(length, blockSize);
      for (int i = 0; i < l; i++) {
        output[outputp++] = (byte)(buffer[i] ^ input[inputp++]);
        length--;
      }
    }
    System.arraycopy(buffer, 0, iv, 0, blockSize);
  }

  /**
   * Each produced byte is written back into buffer, so the next processBlock depends on the
   * previous output. The iv then keeps that state for the next call.
   */
  public void decryptCbcFeedback(byte[] input, int inputp, int length,
    byte[] output, int outputp) throws Exception  {
    System.arraycopy(iv, 0, buffer, 0, blockSize);
    while (length > 0) {
      processBlock();
      int l = Math.min(length, blockSize);
      for (int i = 0; i < l; i++) {
        byte b = (byte)(buffer[i] ^ input[inputp++]);
        buffer[i] = b;
        output[outputp++] = b;
        length--;
      }
    }
    System.arraycopy(buffer, 0, iv, 0, blockSize);
  }

  public abstract void processBlock() throws Exception;

  /**
   * Padding 1 means no padding and needs an exact multiple of blockSize. Any other value pads with
   * blockSize - length % blockSize bytes, so a full extra block is added when length is already a
   * multiple. With blockSize 8, padding 2 and length 13, three bytes of 3 give 16; length 16 gains
   * eight bytes of 8. Any padding value other than 2 pads with zeros.
   */
  public byte[] padAndEncrypt(byte[] input, int offset, int length) throws Exception {
    if (offset + length > input.length) {
      throw new Exception("Offset and length combination goes beyond bounds of array.");
    }
    int nextPart = length % blockSize;
    // modes 3 and 4 are neither checked nor padded
    if (mode != 4 && mode != 3) {
      if (nextPart > 0 && padding == 1) {
        throw new Exception("Length is not a multiple of InputBlockSize and Padding is set to None.");
      }
      if (padding != 1) {
        nextPart = blockSize - nextPart;
        if (nextPart > 0) {
          byte[] newInput = new byte[length + nextPart];
          System.arraycopy(input, offset, newInput, 0, length);
          byte pad = 0;
          switch (padding) {
          case 2:
            pad = (byte) nextPart;
            break;
          case 3:
            pad = 0;
            break;
          default:
            break;
          }
          for (int i = length; i < length + nextPart; i++) {
            newInput[i] = pad;
          }
          input = newInput;
          offset = 0;
          length += nextPart;
        }
      }
    }
    byte[] result = new byte[length];
    transform(input, offset, length, result, 0);
    return result;
  }
}
