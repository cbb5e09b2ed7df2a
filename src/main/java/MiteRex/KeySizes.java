package MiteRex;

/** A range of legal key or block sizes in bits: minSize to maxSize in steps of skipSize. */
public class KeySizes {
  public int minSize;
  public int maxSize;
  public int skipSize;

  public KeySizes(int minSize, int maxSize, int skipSize) {
    this.minSize = minSize;
    this.maxSize = maxSize;
    this.skipSize = skipSize;
  }
}
