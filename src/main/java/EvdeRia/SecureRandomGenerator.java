package EvdeRia;

import java.security.SecureRandom;

/**
 * Random bytes from the JDK's SecureRandom.
 */
public class SecureRandomGenerator extends RandomGenerator {

  private SecureRandom random = new SecureRandom();

  public void nextBytes(byte[] data) {
    random.nextBytes(data);
  }
}
