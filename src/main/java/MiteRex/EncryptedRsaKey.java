/*
 * Rebuilds an RSA key from already-decrypted key bytes: after one leading int is skipped, six
 * values are read as unsigned BigIntegers in the order e, d, n, CRT coefficient, p, q, and then
 * buildKeys makes the JCA keys.
 */
package MiteRex;

import java.math.BigInteger;

public class EncryptedRsaKey extends RsaKey {
    public EncryptedRsaKey(byte[] decryptedKeyData, String securityProvider) {
        try {
            PacketBuffer packet = new PacketBuffer(decryptedKeyData);
            packet.readInt();
            this.publicExponent = new BigInteger(1, packet.readBitPrefixedBytes());
            this.privateExponent = new BigInteger(1, packet.readBitPrefixedBytes());
            this.modulus = new BigInteger(1, packet.readBitPrefixedBytes());
            this.crtCoefficient = new BigInteger(1, packet.readBitPrefixedBytes());
            this.primeP = new BigInteger(1, packet.readBitPrefixedBytes());
            this.primeQ = new BigInteger(1, packet.readBitPrefixedBytes());
        } catch (Exception e) {
            // Any parse failure, such as unreadable data from a wrong password, is reported as
            // error 280.
            throw new ControlException(280, "Error decoding key: password was incorrect.");
        }
        // buildKeys runs outside the try, so its own error messages reach the caller unchanged.
        buildKeys(securityProvider);
    }
}
