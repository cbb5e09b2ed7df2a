package MiteRex;

/**
 * Engine base for the engines that parse a peer's data: ProtocolBase plus the socket helper that
 * applies socket options.
 */
public class ParserBase extends ProtocolBase {
   /** Applies socket, datagram and file options for every engine. */
   public static SocketHelper socketHelper;

   public ParserBase(Object lock) {
      super(lock);
   }

   /** Keeps the error as the engine's last error. */
   public void reportError(ControlException error) {
      lastError = error;
   }
}
