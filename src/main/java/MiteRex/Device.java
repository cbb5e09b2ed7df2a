/*
 * Extends SignerBase with encrypt, decrypt and key-pair export and import. The factory accepts
 * only the exact name "RSA", which gives an RsaSigner. Any other name throws DigestException.
 * These static methods hide SignerBase's methods of the same name.
 */
package MiteRex;

public abstract class Device extends SignerBase {
    public abstract byte[] decrypt(byte[] data) throws DigestException;

    public abstract byte[] encrypt(byte[] data) throws DigestException;

    public abstract RsaKeyParts generateKeyPair(boolean includePrivateParameters) throws DigestException;

    public abstract void setKeyParameters(RsaKeyParts rsaKeyParts) throws DigestException;

    public static SignerBase createDefault() throws DigestException {
        return create("RSA");
    }

    public static SignerBase create(String algoFullName) throws DigestException {
        if (algoFullName.equals("RSA")) {
            return new RsaSigner();
        }
        throw new DigestException("RSA implementation " + algoFullName + " is not supported.");
    }
}
