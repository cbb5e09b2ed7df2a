/*
 * Receives signed-data details through onSignedData and named event messages through onEvent.
 */
package MiteRex;

public interface SecureDataListener {

    void onSignedData(String signedData, byte[] content, String algorithm,
                      String signature, String signerCertificate, boolean[] result);

    void onEvent(String eventName, String message);
}
