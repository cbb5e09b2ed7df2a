package MiteRex;

/**
 * The events of ConnectionManager (the Ipdaemon engine): a connection request to accept or refuse,
 * and the events of each accepted connection, named by its id.
 */
public interface ClientListener {
   void fireConnectionRequest(String address, int port, boolean[] accept);

   void fireConnected(String connectionId, int statusCode, String description);

   void fireDataIn(String connectionId, byte[] text, boolean eol);

   void fireDisconnected(String connectionId, int statusCode, String description);

   void fireReadyToSend(String connectionId);

   void fireError(int errorCode, String description);
}
