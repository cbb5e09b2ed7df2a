/*
 * Supplies random bytes from one SecureRandom per instance; fill and fillRange both go through
 * fillRandom, and fillRange generates length bytes into a temporary array and copies them into
 * buffer at start.
 */
package EvnoTo;

import java.security.SecureRandom;

public class SecureRandomSource extends RandomSourceBase
{
  private SecureRandom random = null;

  /**
   * Creates a new SecureRandomSource object with default settings.
   */
  public SecureRandomSource()
  {
    random = new SecureRandom();
  }

  public void fillRandom(byte[] buffer)
  {
    random.nextBytes(buffer);
  }

  public void fill(byte[] buffer)
  {
    fillRandom(buffer);
  }

  public void fillRange(byte[] buffer, int start, int length)
  {
    byte[] temp = new byte[length];
    fillRandom(temp);
    System.arraycopy(temp, 0, buffer, start, length);
  }
}
