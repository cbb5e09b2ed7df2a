/*
 * Passes both constructor arguments unchanged to AtomPublisher and adds nothing else.
 */
package EvnoTo;

public class HttpStreamBase extends AtomPublisher {
   public HttpStreamBase(Object first, Object second) {
      super(first, second);
   }
}
