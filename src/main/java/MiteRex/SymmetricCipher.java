package MiteRex;

//
// Block encryption base class.
//
public abstract class SymmetricCipher {
	public int keySize;
	public int blockSize;
	public int ivBits;
	
	public byte[] iv = null;
	public byte[] key = null;
	public KeySizes[] blockSizeRanges;
	public KeySizes[] keySizeRanges;
	public int rounds;
	public int feedbackBits;
	/** BlockTransform.MODE_CBC (1) or MODE_ECB (2); 0 is CBC */
	public int cipherMode;
	/** BlockTransform.PADDING_NONE (1) or PADDING_PKCS7 (2); 0 is PKCS#7 */
	public int paddingMode;
	
	//
	// Set the key size in bits.
	//
	public void setKeySize(int size) throws DigestException {
        if (!isValidKeySize(size)) {
            throw new DigestException("Key size is not valid for this algorithm.");
        } else {
            this.keySize = size;
        }
    }

	//
	// Set the block size.
	//
	public void setBlockSize(int size) throws DigestException {
        if (!isValidBlockSize(size)) {
            throw new DigestException("Block size is not valid for this algorithm.");
        } else {
            this.blockSize = size;
        }
    }

    //
    // Set the IV; its size is kept in bits.
    //
    public void setIv(byte[] iv) {
        ivBits = 8 * iv.length;
        this.iv = iv.clone();
    }

    public void setKey(byte[] key) throws DigestException {
        setKeySize(8 * key.length);
        this.key = key.clone();
    }

	//
	// Get the encryption engine. A key and an IV are generated if none have been set.
	//
	public BlockTransform getEncryptor() throws DigestException {        
        if (key == null)
            generateKey();
        if (iv == null)
            generateIv();
        return makeEncryptor(key, iv);
    }
    
    //
    // Get the decryption engine.
    //
	public BlockTransform getDecryptor() throws DigestException {
        return makeDecryptor(key, iv);
    }
    
    //
    // Generate a key.
    //
	public abstract void generateKey() throws DigestException;

	//
	// Generate an initialization vector.
	//
	public abstract void generateIv() throws DigestException;
    
	//
	// Make an encryptor.
	//
	public abstract BlockTransform makeEncryptor(byte[] key, byte[] iv) throws DigestException;
    
	//
	// Make a decryptor.
	//
	public abstract BlockTransform makeDecryptor(byte[] key, byte[] iv) throws DigestException;

	//
	// Construct and return default cipher.
	//
    public static SymmetricCipher getDefaultInstance() throws DigestException {
        return getInstance("Rijndael");
    }
    
    //
    // Construct and return named cipher.
    //
    public static SymmetricCipher getInstance(String algorithm) throws DigestException {
        if (algorithm.equals("AES") || algorithm.equals("Rijndael"))
            return new ComponentPage();
        else if (algorithm.equals("DES"))
            return new DesCipher();
        else if (algorithm.equals("3DES") || algorithm.equals("TripleDES"))
            return new BlockCipher();
        else
        {
            throw new DigestException("Cryptographic algorithm " + algorithm + " is not supported.");
        }
    }
    
	//
	// Return true if a key size is valid.
	//
	public boolean isValidKeySize(int size) {
        for (int i = 0; i < this.keySizeRanges.length; i++) {
            KeySizes range = this.keySizeRanges[i];
            int j = range.minSize;
            do {
                if (j == size) {
                    return true;
                } else if (j == range.maxSize) {
                    break;
                } else {
                    j += range.skipSize;
                }
            } while (true);
        }
        return false;
    }
    
	//
	// Return true if a block size is valid.
	//
    private boolean isValidBlockSize(int size) {
        for (int i = 0; i < this.blockSizeRanges.length; i++) {
            KeySizes range = this.blockSizeRanges[i];
            for (int j = range.minSize; j <= range.maxSize; j += range.skipSize) {
                if (j == size) {
                    return true;
                }
                if (range.skipSize == 0) {
                    break;
                }
            }
        }
        return false;
    }

}
