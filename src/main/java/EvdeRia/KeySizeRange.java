package EvdeRia;

/**
 * Legal key sizes in bits: min to max in steps of skip.
 */
public class KeySizeRange {

  public int min, max, skip;

  public KeySizeRange(int min, int max, int skip) {
    this.min = min;
    this.max = max;
    this.skip = skip;
  }
}
