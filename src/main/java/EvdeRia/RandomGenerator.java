package EvdeRia;

/**
 * A source of random bytes.
 */
public abstract class RandomGenerator {

  public abstract void nextBytes(byte[] data);
}
