/*
 * Holds a JCA private and public key pair plus an integer key type, and finds a KeyFactory for an
 * algorithm from a named or the default provider.
 */
package MiteRex;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

public abstract class AbstractKey {
    public PrivateKey privateKey = null;
    public PublicKey publicKey = null;
    public int keyType = 0;

    public static KeyFactory getKeyFactory(String algorithm, String securityProvider) throws Exception {
        // A null or empty provider name searches the registered providers instead of naming one.
        if (securityProvider == null || securityProvider.length() <= 0) {
            return KeyFactory.getInstance(algorithm);
        }
        return KeyFactory.getInstance(algorithm, securityProvider);
    }
}
