/*
 * Packs bit strings into a growable byte array, lowest bit first, and hands the packed bytes back
 * out. writeBits gathers bits in an int and stores two bytes whenever 16 have collected; flushBits
 * writes out a leftover part. readBytes drains the bytes between rpos and wpos.
 */
package EvnoTo;

public class BitBuffer {

  public static final int BUFFER_SIZE = 33068;

  public byte[] buff = new byte[BUFFER_SIZE];
  /**
   * bits holds pending bits that are not yet stored, and bpos is how many of them are valid.
   */
  public int rpos, wpos, bits, bpos;

  /**
   * Leaves 20 bytes of room, so the two-byte store in writeBits fits before any growth.
   */
  public int border = BUFFER_SIZE - 20;

  public void reset() {
    rpos = wpos = bpos = bits = 0;
  }

  /**
   * Doubles the array, keeps the existing bytes, and moves border to the new length minus 20.
   */
  public void grow() {
    byte[] newb = new byte[buff.length * 2];
    System.arraycopy(buff, 0, newb, 0, buff.length);
    buff = newb;
    border = buff.length - 20;
  }

  /**
   * Writes one byte when any bits are pending and a second when more than 8 are, then clears them.
   */
  public void flushBits() {
    if (wpos == buff.length) grow();
    if (bpos > 0) buff[wpos ++] = (byte)bits;
    if (bpos > 8) buff[wpos ++] = (byte)(bits >> 8);
    bits = bpos = 0;
  }
  
  /**
   * Example: writeBits(5, 3) then writeBits(0x1FFF, 13) makes bits 0xFFFD with bpos 16, so 0xFD
   * and then 0xFF are stored and bpos returns to 0.
   */
  public void writeBits(int bitstring, int n) {
    bits |= (bitstring << bpos);
    bpos += n;
    if (bpos >= 16) {
      if (wpos > border) grow();
      buff[wpos ++] = (byte)bits;
      buff[wpos ++] = (byte)(bits >> 8);
      bits >>>= 16;
      bpos -= 16;
    }
  }

  public boolean isEmpty() {
    return wpos == 0;
  }

  public int readBytes(byte[] buffer, int off, int len) {
    // A whole pending byte is moved into the array first so the reader can see it.
    if (bpos >= 8) {
      buff[wpos ++] = (byte)bits;
      bits >>>= 8;
      bpos -= 8;
    }
    int readb = Math.min(len, wpos - rpos);
    System.arraycopy(buff, rpos, buffer, off, readb);
    rpos += readb;
    // Once everything written has been read, both positions go back to 0 and the array is reused
    // from the start.
    if (rpos == wpos) {
      rpos = wpos = 0;
    }
    return readb;
  }

}
