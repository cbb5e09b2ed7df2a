/*
 * Provides the base for signers: it holds keySize and the legal size ranges, checks sizes against
 * them, and offers a factory keyed by algorithm name. create matches names exactly and
 * case-sensitively. "DSA" and "RSA" give their implementations, and any other name throws a plain
 * Exception.
 */
package MiteRex;

public abstract class SignerBase {
    public int keySize;
    public KeySizes[] legalKeySizes;

    public abstract String getName();

    public abstract String getSignatureUri();

    public static SignerBase createDefault() throws Exception {
        return create("RSA");
    }

    public static SignerBase create(String algName) throws Exception {
        if (algName.equals("DSA")) {
            return new DefaultDsaSignature();
        }
        if (algName.equals("RSA")) {
            return new RsaSigner();
        }
        throw new Exception("Cryptographic algorithm " + algName + " is not supported.");
    }

    public void setKeySize(int value) throws DigestException {
        // The check runs on value*8, so 128 is accepted because 1024 lies in 384..16384 in steps
        // of 8. value itself is what gets stored.
        if (isLegalKeySize(value * 8)) {
            this.keySize = value;
            return;
        }
        throw new DigestException("Invalid key size.");
    }

    public KeySizes[] getLegalKeySizes() {
        // The clone is shallow: the array is new, but the KeySizes objects are shared with this
        // signer.
        return this.legalKeySizes.clone();
    }

    /**
     * Walks each range from minSize in steps of skipSize up to maxSize. For example, 1024 is
     * reached from 384 after 80 steps of 8. A size that falls between steps, such as 1028, is
     * rejected.
     */
    private boolean isLegalKeySize(int value) {
        for (int i = 0; i < this.legalKeySizes.length; i++) {
            KeySizes range = this.legalKeySizes[i];
            int j = range.minSize;
            while (true) {
                int keySize = j;
                if (keySize > range.maxSize) {
                    break;
                } else if (keySize == value) {
                    return true;
                } else {
                    j = range.skipSize + keySize;
                }
            }
        }
        return false;
    }
}
