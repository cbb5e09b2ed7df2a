package MiteRex;

/**
 * Raised by the digest, cipher and signature classes when an algorithm, key or parameter can't be
 * used.
 */
public class DigestException extends Exception {
   public DigestException(String message) {
      super(message);
   }
}
