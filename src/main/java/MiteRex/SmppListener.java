/*
 * Callbacks for an SMPP session: connection and disconnection, status, errors, incoming messages,
 * delivery status, and a trail of raw PDU bytes with their decoded header fields.
 */
package MiteRex;

public interface SmppListener {
    void firePITrail(int direction, byte[] data, int commandLength, int commandId, String commandDescription, String commandStatus, int sequenceNumber);

    void fireConnectionStatus(String connectionEvent, int statusCode, String description);

    void fireMessageIn(String sourceAddress, String scheduleDeliveryTime, String validityPeriod, String message);

    void fireConnected(int statusCode, String description);

    void fireDisconnected(int statusCode, String description);

    void fireError(int errorCode, String description);

    void fireMessageStatus(String messageId, int messageState, int messageError, String finalDate);
}
