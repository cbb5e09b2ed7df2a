/*
 * Sets up triple DES (the JCA name DESede) with a 128-bit default key size, hands out encrypting
 * or decrypting BlockTransforms built from the current cipher and padding modes, and checks keys
 * after the base class accepts them.
 */
package MiteRex;

public class CipherAlgorithm extends KeyValidator {
    public CipherAlgorithm() {
        this.keySizeRanges = new KeySizes[]{new KeySizes(128, 192, 64)};
        this.keySize = 128;
    }

    public BlockTransform makeEncryptor(byte[] pbKey, byte[] pbIV) throws DigestException {
        return new BlockTransform("DESede", pbKey, pbIV, this.cipherMode, this.paddingMode, true);
    }

    public BlockTransform makeDecryptor(byte[] pbKey, byte[] pbIV) throws DigestException {
        return new BlockTransform("DESede", pbKey, pbIV, this.cipherMode, this.paddingMode, false);
    }

    // each 8-byte part of the key is checked separately
    public void setKey(byte[] value) throws DigestException {
        super.setKey(value);
        KeyValidator.validateKeyPart(this.key, 0);
        KeyValidator.validateKeyPart(this.key, 8);
        // A 16-byte key has two parts to check; only a 24-byte key has a third.
        if (this.key.length == 24) {
            KeyValidator.validateKeyPart(this.key, 16);
        }
    }
}
