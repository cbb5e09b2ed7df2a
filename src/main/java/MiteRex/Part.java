package MiteRex;

/**
 * The size of one direction of a transfer (SecureChannel.parts: 0 upload, 1 download), for the
 * percent done of the transfer events.
 */
public class Part {
   /** Total bytes expected; 0 when unknown. */
   public long total = 0;

   /** Percent of total that offset bytes are (0 when the total is unknown, at most 100). */
   public int percentOf(long offset) {
      if (total <= 0) {
         return 0;
      }
      return (int) Math.min(100, offset * 100 / total);
   }
}
