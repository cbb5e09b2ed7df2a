package EvnoTo;

/**
 * The key sizes an algorithm takes: from min to max in steps of skip.
 */
public class KeySizeRange {

  public int min;
  public int max;
  public int skip;

  public KeySizeRange(int min, int max, int skip) {
    this.min = min;
    this.max = max;
    this.skip = skip;
  }

  public boolean contains(int size) {
    return size >= min && size <= max && (skip == 0 ? size == min : (size - min) % skip == 0);
  }
}
