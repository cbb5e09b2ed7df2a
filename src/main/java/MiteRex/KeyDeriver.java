/*
 * Derives key and IV bytes from a password, a salt string and a named hash by chaining digests.
 * Each block digests the previous block, the salt and the password, then rehashes itself
 * iterations-1 more times, and blocks are joined until enough bytes exist. The instance methods
 * use the hashName, salt and password fields, ask for key.length + iv.length bytes in one call and
 * split the result.
 */
package MiteRex;

public class KeyDeriver {
    private static byte[] EMPTY = new byte[0];
    public String hashName = "";
    public String salt = "";
    public byte[] password = new byte[0];

    public void derive(byte[] key, byte[] iv) throws DigestException {
        deriveWithMethod(1, key, iv, false);
    }

    public void deriveWithIterations(int iterations, byte[] key, byte[] iv) throws DigestException {
        deriveWithMethod(iterations, key, iv, false);
    }

    // fills key first, then iv, from one derived byte stream
    public void deriveWithMethod(int iterations, byte[] key, byte[] iv, boolean mixMethod) throws DigestException {
        int len = 0;
        if (key != null) {
            // A null key or iv adds no bytes; with both null, zero bytes are derived.
            len = 0 + key.length;
        }
        if (iv != null) {
            len += iv.length;
        }
        int offset = 0;
        byte[] tmp = deriveKeyWithMethod(iterations, this.hashName, this.salt, this.password, len, mixMethod);
        if (key != null) {
            System.arraycopy(tmp, 0, key, 0, key.length);
            offset = 0 + key.length;
        }
        if (iv != null) {
            System.arraycopy(tmp, offset, iv, 0, iv.length);
            int end = offset + iv.length;
        }
    }

    public static byte[] deriveKey(int iterations, String hashName, String salt, byte[] password, int len) throws DigestException {
        return deriveKeyWithMethod(iterations, hashName, salt, password, len, false);
    }

    public static byte[] deriveKeyWithMethod(int iterations, String hashName, String salt, byte[] password, int len, boolean mixMethod) throws DigestException {
        HashAlgorithm digest = HashAlgorithm.getInstance(hashName);
        byte[] saltBytes = EMPTY;
        // A null or empty salt adds no salt bytes to any block.
        if (salt != null && salt.length() > 0) {
            saltBytes = toBytes(salt);
        }
        if (password == null) {
            password = EMPTY;
        }
        byte[] derivedKey = new byte[len];
        // The first block chains from nothing, since iterTemp starts empty.
        byte[] iterTemp = EMPTY;
        int count = 0;
        int pos = 0;
        int dkPos = 0;
        while (dkPos < derivedKey.length) {
            digest.reset();
            // mixMethod decides whether the previous block is hashed before or after the salt
            if (!mixMethod) {
                digest.transformBlock(iterTemp, 0, iterTemp.length, iterTemp, 0);
            }
            digest.transformBlock(saltBytes, 0, saltBytes.length, saltBytes, 0);
            if (mixMethod) {
                digest.transformBlock(iterTemp, 0, iterTemp.length, iterTemp, 0);
            }
            digest.transformFinalBlock(password, 0, password.length);
            iterTemp = DigestHelper.getDigestValue(digest);
            // An iterations value of 1 or less means a single hash per block.
            for (int i = 1; i < iterations; i++) {
                digest.reset();
                iterTemp = digest.computeHash(iterTemp);
            }
            // Example: 32 bytes from a 20-byte digest take two blocks, using all 20 bytes of the
            // first and 12 of the second.
            while (dkPos < derivedKey.length && pos < iterTemp.length) {
                derivedKey[dkPos++] = iterTemp[pos++];
            }
            count++;
            pos = 0;
        }
        return derivedKey;
    }

    private static byte[] toBytes(String str) {
        // Uses the platform default charset to turn the salt into bytes.
        return str.getBytes();
    }
}
