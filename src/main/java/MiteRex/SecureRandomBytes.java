package MiteRex;

import java.security.SecureRandom;

public class SecureRandomBytes extends RandomGenerator {
  public SecureRandom random = null;

  public SecureRandomBytes() {
    random = new SecureRandom();
  }

  public void nextBytes(byte[] bytes) {
    random.nextBytes(bytes);
  }
//Fills the given array with random bytes instead of seeding; SecureRandom seeds itself.
  public void setSeed(byte[] seed) {
    nextBytes(seed);
  }
//Fills length bytes of the array, starting at start, with random bytes.
  public void nextBytes(byte[] bytes, int start, int length) {
    // The temp buffer limits writing to bytes[start .. start+length).
    byte[] tmp = new byte[length];
    nextBytes(tmp);
    System.arraycopy(tmp, 0, bytes, start, length);
  }
}
