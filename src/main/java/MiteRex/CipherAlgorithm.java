package MiteRex;

public class CipherAlgorithm extends KeyValidator {
    public CipherAlgorithm() {
        this.legalKeySizes = new KeySizes[]{new KeySizes(128, 192, 64)};
        ((CipherBase) this).keySize = 128;
    }

    public BlockTransform createEncryptor(byte[] pbKey, byte[] pbIV) throws DigestException {
        return new TripleDesEncryptor(pbKey, pbIV, this.cipherMode, this.paddingMode);
    }

    public BlockTransform createDecryptor(byte[] pbKey, byte[] pbIV) throws DigestException {
        return new TripleDesDecryptor(pbKey, pbIV, this.cipherMode, this.paddingMode);
    }

    // each 8-byte part of the key is checked separately
    public void setKey(byte[] value) throws DigestException {
        super.setKey(value);
        KeyValidator.validateKeyPart(this.keyBytes, 0);
        KeyValidator.validateKeyPart(this.keyBytes, 8);
        if (this.keyBytes.length == 24) {
            KeyValidator.validateKeyPart(this.keyBytes, 16);
        }
    }
}
