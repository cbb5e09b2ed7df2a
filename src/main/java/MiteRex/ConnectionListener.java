package MiteRex;

/**
 * Receives connection status, error and firePITrail callbacks.
 */
public interface ConnectionListener {
    void fireConnectionStatus(String str, int i, String str2);

    void fireError(int i, String str);

    void firePITrail(int i, String str);
}
