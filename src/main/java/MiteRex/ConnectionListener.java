/*
 * Callback contract for connection status changes, error codes, and trail text that carries a
 * direction.
 */
package MiteRex;

public interface ConnectionListener {
    void fireConnectionStatus(String connectionEvent, int statusCode, String description);

    void fireError(int errorCode, String description);

    void firePITrail(int direction, String trail);
}
