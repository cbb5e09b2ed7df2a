package MiteRex;

/**
 * Client event callbacks. fireConnectionStatus and fireError match ConnectionListener; firePITrail
 * takes more arguments.
 */
public interface SmppListener {
    void firePITrail(int i, byte[] bArr, int i2, int i3, String str, String str2, int i4);

    void fireConnectionStatus(String str, int i, String str2);

    void fireMessageIn(String str, String str2, String str3, String str4);

    void fireConnected(int i, String str);

    void fireDisconnected(int i, String str);

    void fireError(int i, String str);

    void fireMessageStatus(String str, int i, int i2, String str2);
}
