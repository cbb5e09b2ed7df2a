package EvnoTo;

/**
 * A source of random bytes.
 */
public abstract class RandomSourceBase {

  public abstract void fillRandom(byte[] buffer);

  public abstract void fill(byte[] buffer);

  public abstract void fillRange(byte[] buffer, int start, int length);
}
