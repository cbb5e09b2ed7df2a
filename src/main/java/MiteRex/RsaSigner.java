/*
 * Performs RSA with the key held in BigInteger fields. It supports OAEP encryption (20-byte SHA-1
 * label hashes, masks from Mgf1Generator), PKCS #1 v1.5 encryption, and PKCS #1 v1.5 signing and
 * verification built on DigestInfo prefixes. Encryption and verification go through
 * publicTransform, and decryption and signing go through privateTransform. Both need a key loaded
 * first by generateKeyPair or setKeyParameters, and without a modulus the public entry points
 * throw DigestException. Padding code works on buffers exactly as long as the modulus in bytes,
 * and toKeyLength brings BigInteger output back to that length.
 */
package MiteRex;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class RsaSigner extends Device {
    /**
     * The key components are read as unsigned numbers, and null means absent. setKeyParameters
     * replaces all eight together. publicTransform needs modulus and publicExponent.
     * privateTransform uses privateExponent with modulus when both are set, and the CRT set
     * otherwise.
     */
    private BigInteger modulus = null;
    private BigInteger publicExponent = null;
    private BigInteger privateExponent = null;
    private BigInteger prime1 = null;
    private BigInteger prime2 = null;
    private BigInteger crtCoefficient = null;
    private BigInteger exponent1 = null;
    private BigInteger exponent2 = null;
    // SHA-1 hash of the empty OAEP label
    private static final byte[] emptyLabelHash = {-38, 57, -93, -18, 94, 107, 75, 13, 50, 85, -65, -17, -107, 96, 24, -112, -81, -40, 7, 9};
    // DER DigestInfo prefixes; the last byte of each is the hash length
    private static final byte[] md5Prefix = {48, 32, 48, 12, 6, 8, 42, -122, 72, -122, -9, 13, 2, 5, 5, 0, 4, 16};
    private static final byte[] sha1Prefix = {48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20};
    private static final byte[] sha256Prefix = {48, 49, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 1, 5, 0, 4, 32};
    private static final byte[] sha384Prefix = {48, 65, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 2, 5, 0, 4, 48};
    private static final byte[] sha512Prefix = {48, 81, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 3, 5, 0, 4, 64};
    // MD5+SHA1 has no DigestInfo prefix; only the combined hash length is kept
    private static final byte[] md5Sha1Prefix = {36};

    public RsaSigner() {
        // Legal sizes run from 384 to 16384 bits in steps of 8. keySize counts bits here, and
        // generateKeyPair draws a modulus of exactly that length, 1024 unless it is changed.
        this.legalKeySizes = new KeySizes[]{new KeySizes(384, 16384, 8)};
        this.keySize = 1024;
    }

    /**
     * Raises the block, read as unsigned, to publicExponent mod modulus. The result is resized to
     * (bitLength+7)>>3 bytes, for example 128 bytes for a 1024-bit modulus, so callers always get
     * a fixed-length block.
     */
    private byte[] publicTransform(byte[] pad) throws DigestException {
        if (this.modulus == null || this.publicExponent == null) {
            throw new DigestException("RSA parameters not set (public key data missing).");
        }
        BigInteger input = new BigInteger(1, pad);
        return toKeyLength(input.modPow(this.publicExponent, this.modulus).toByteArray(), (this.modulus.bitLength() + 7) >> 3);
    }

    /**
     * Right-aligns value in keySize bytes. A longer array keeps its last keySize bytes, which
     * drops the sign byte toByteArray adds when the top bit is set (129 bytes become 128). A
     * shorter array gets leading zeros (127 bytes become 128). An array of the exact length is
     * returned as the same object.
     */
    private static byte[] toKeyLength(byte[] value, int keySize) {
        if (value.length == keySize) {
            return value;
        }
        byte[] out = new byte[keySize];
        if (value.length > keySize) {
            System.arraycopy(value, value.length - keySize, out, 0, keySize);
        } else {
            System.arraycopy(value, 0, out, keySize - value.length, value.length);
        }
        return out;
    }

    /**
     * Needs either privateExponent with modulus, or both primes with crtCoefficient; otherwise it
     * throws. The result is raw toByteArray output, not resized. It may be shorter than the key or
     * carry an extra leading zero, so each caller pads or checks the length itself.
     */
    private byte[] privateTransform(byte[] msg) throws DigestException {
        if ((this.privateExponent == null || this.modulus == null) && (this.prime1 == null || this.prime2 == null || this.crtCoefficient == null)) {
            throw new DigestException("RSA parameters not set (private key data missing).");
        }
        BigInteger input = new BigInteger(1, msg);
        // The CRT branch runs only when privateExponent or modulus is missing. When both are set,
        // the plain exponentiation below is used, even if CRT parts are also present.
        if (this.privateExponent == null || this.modulus == null) {
            // Chinese remainder theorem form
            BigInteger m1 = input.modPow(this.exponent1, this.prime1);
            BigInteger m2 = input.modPow(this.exponent2, this.prime2);
            // Worked example with p=5, q=3, dP=3, dQ=1, qInv=2 and input 7: m1=343 mod 5=3, m2=7
            // mod 3=1, h=(3-1)*2 mod 5=4, and the result is 1+3*4=13, matching 7^3 mod 15.
            // BigInteger.mod keeps h non-negative when m1<m2.
            BigInteger h = m1.subtract(m2).multiply(this.crtCoefficient).mod(this.prime1);
            return m2.add(this.prime2.multiply(h)).toByteArray();
        }
        return input.modPow(this.privateExponent, this.modulus).toByteArray();
    }

    /**
     * Undoes encryptOaep when the empty label was used. The recovered label hash is compared with
     * emptyLabelHash, so a message encrypted with a non-null labels array fails here. Keys under
     * 42 bytes (2*20+2) are refused, because they cannot hold the seed, the label hash and the
     * 0x01 marker.
     */
    public byte[] decryptOaep(byte[] cipherText) throws DigestException {
        if (cipherText == null) {
            throw new NullArgumentException("rgb");
        }
        if (this.modulus == null) {
            throw new DigestException("RSA parameters not set.");
        }
        int keySize = (this.modulus.bitLength() + 7) >> 3;
        if (keySize < 42) {
            throw new DigestException("RSA key too short.");
        }
        byte[] padded = privateTransform(cipherText);
        if (padded.length > keySize) {
            throw new DigestException("Invalid cipher text length.");
        }
        // privateTransform drops leading zero bytes, so the result is right-aligned into keySize
        // bytes. em[0] is then the zero byte that the error check below expects.
        byte[] em = new byte[keySize];
        System.arraycopy(padded, 0, em, keySize - padded.length, padded.length);
        MaskGenerator mgf1Gen = new Mgf1Generator();
        // Layout: em[0] is zero, em[1..20] is the masked seed, and em[21..] is the masked DB of
        // keySize-21 bytes (107 for a 128-byte key). The seed is unmasked first with a mask made
        // from maskedDB, and then DB is unmasked with a mask made from the seed. This is the
        // reverse of encryptOaep's order.
        byte[] maskedDB = new byte[(em.length - 20) - 1];
        System.arraycopy(em, 21, maskedDB, 0, (em.length - 20) - 1);
        byte[] mask = mgf1Gen.generateMask(maskedDB, 20);
        byte[] seed = new byte[20];
        for (int i = 0; i < 20; i++) {
            seed[i] = (byte) (em[i + 1] ^ mask[i]);
        }
        byte[] dbMask = mgf1Gen.generateMask(seed, maskedDB.length);
        for (int i = 0; i < maskedDB.length; i++) {
            maskedDB[i] = (byte) (maskedDB[i] ^ dbMask[i]);
        }
        // Faults are OR-ed into one value instead of returning early. A nonzero em[0], any
        // label-hash mismatch and a wrong marker byte are all tested together in a single check.
        int errors = em[0];
        for (int i = 0; i < 20; i++) {
            errors |= maskedDB[i] ^ emptyLabelHash[i];
        }
        // Skips the zeros that follow the 20-byte label hash. maxLimit is the last DB index
        // (keySize-22), so the scan stays inside the array. The byte it stops on must be the 0x01
        // marker, and the message is everything after it, possibly empty.
        int index = 20;
        int maxLimit = (em.length - 20) - 2;
        while (index < maxLimit && maskedDB[index] == 0) {
            index++;
        }
        int errors2 = errors | (maskedDB[index] ^ 1);
        if (errors2 != 0) {
            throw new DigestException("Invalid cipher text length.");
        }
        byte[] decrypted = new byte[maskedDB.length - (index + 1)];
        System.arraycopy(maskedDB, index + 1, decrypted, 0, maskedDB.length - (index + 1));
        return decrypted;
    }

    /**
     * Removes PKCS #1 v1.5 type-2 padding after privateTransform. toByteArray leaves out the
     * block's leading zero, so padded[0] is the type byte, and a value above 2 as a signed Java
     * byte is rejected. The first zero found from index 1 is the separator. It must sit at index 9
     * or later, which means at least 8 padding bytes, and the message is what follows it. Keys
     * under 11 bytes are refused.
     */
    public byte[] unpadPkcs1(byte[] cipherText) throws DigestException {
        if (cipherText == null) {
            throw new NullArgumentException("rgb");
        }
        if (this.modulus == null) {
            throw new DigestException("RSA parameters not set.");
        }
        int keySize = (this.modulus.bitLength() + 7) >> 3;
        if (keySize < 11) {
            throw new DigestException("RSA key too short to decrypt message.");
        }
        byte[] padded = privateTransform(cipherText);
        if (padded.length > keySize) {
            throw new DigestException("Invalid cipher text length.");
        }
        if (padded[0] > 2) {
            throw new DigestException("Invalid cipher text. The data may not have been encrypted with the public key corresponding to the specified private key data.");
        }
        int index = 1;
        while (index < padded.length && padded[index] != 0) {
            index++;
        }
        if (index < 9) {
            throw new DigestException("Inadequate amount of padding in encrypted message.");
        }
        if (index == padded.length) {
            throw new DigestException("No delimiter between padding and encrypted data found.");
        }
        byte[] decrypted = new byte[(padded.length - index) - 1];
        System.arraycopy(padded, index + 1, decrypted, 0, decrypted.length);
        return decrypted;
    }

    /**
     * fOAEP chooses OAEP decryption, and otherwise PKCS #1 v1.5 is used. decrypt below always uses
     * PKCS #1 v1.5.
     */
    public byte[] decryptSelect(byte[] value, boolean fOAEP) throws DigestException {
        if (fOAEP) {
            return decryptOaep(value);
        }
        return unpadPkcs1(value);
    }

    public byte[] decrypt(byte[] value) throws DigestException {
        return unpadPkcs1(value);
    }

    /**
     * Builds DB as label hash, zero padding, 0x01 and the message, in keySize-21 bytes. DB is
     * masked from a 20-byte seed drawn from pg, the seed is masked from the masked DB, and 00,
     * maskedSeed and maskedDB then go through publicTransform. The message may be at most
     * keySize-42 bytes, which is 86 for a 128-byte key.
     */
    public byte[] encryptOaep(byte[] pad, byte[] labels, RandomGenerator pg) throws DigestException {
        if (pad == null) {
            throw new NullArgumentException("rgb");
        }
        if (this.modulus == null) {
            throw new DigestException("RSA parameters not set.");
        }
        int modulusLength = (this.modulus.bitLength() + 7) >> 3;
        if (pad.length > (modulusLength - 40) - 2) {
            throw new DigestException("Message too long.");
        }
        byte[] maskedDB = new byte[(modulusLength - 20) - 1];
        int index = 0 + 20;
        System.arraycopy(emptyLabelHash, 0, maskedDB, 0, 20);
        int psLength = ((modulusLength - pad.length) - 40) - 2;
        // With null labels the emptyLabelHash bytes stay in place. Otherwise the SHA-1 of labels
        // overwrites them.
        if (labels != null) {
            try {
                System.arraycopy(MessageDigest.getInstance("SHA-1").digest(labels), 0, maskedDB, 0, 20);
            } catch (NoSuchAlgorithmException e) {
                throw new DigestException("SHA-1 not available.");
            }
        }
        // Example with keySize 128 and a 10-byte message: psLength is 76, the 0x01 marker lands at
        // DB index 96, and the message fills 97..106, the last DB byte.
        int offset = index + psLength;
        maskedDB[offset++] = 1;
        System.arraycopy(pad, 0, maskedDB, offset, pad.length);
        MaskGenerator mgf1Gen = new Mgf1Generator();
        byte[] seed = new byte[20];
        pg.nextBytes(seed);
        byte[] mask = mgf1Gen.generateMask(seed, maskedDB.length);
        for (int i = 0; i < maskedDB.length; i++) {
            maskedDB[i] = (byte) (maskedDB[i] ^ mask[i]);
        }
        byte[] mask2 = mgf1Gen.generateMask(maskedDB, 20);
        for (int i = 0; i < 20; i++) {
            seed[i] = (byte) (seed[i] ^ mask2[i]);
        }
        // pad2[0] stays zero, so the block is below 2^(8(k-1)) and so below the modulus.
        byte[] pad2 = new byte[modulusLength];
        System.arraycopy(seed, 0, pad2, 1, 20);
        System.arraycopy(maskedDB, 0, pad2, 21, maskedDB.length);
        return publicTransform(pad2);
    }

    /**
     * Builds 00, 02, nonzero random padding, 00 and the message, in keySize bytes. The message may
     * be at most keySize-11 bytes, which leaves at least 8 padding bytes. For a 128-byte key, a
     * 117-byte message gets exactly 8.
     */
    public byte[] encryptPkcs1(byte[] pad, RandomGenerator pg) throws DigestException {
        if (pad == null) {
            throw new NullArgumentException("rgb");
        }
        if (this.modulus == null) {
            throw new DigestException("RSA parameters not set.");
        }
        int i = (this.modulus.bitLength() + 7) >> 3;
        if (pad.length > i - 11) {
            throw new DigestException("Message too long.");
        }
        byte[] pad2 = new byte[i];
        pad2[1] = 2;
        byte[] psTemp = new byte[((i - pad.length) - 3) - 0];
        pg.nextBytes(psTemp);
        // A zero inside the padding would be read as the separator. Each zero byte is therefore
        // redrawn one byte at a time until it is nonzero.
        for (int j = 0; j < psTemp.length; j++) {
            while (psTemp[j] == 0) {
                byte[] b = new byte[1];
                pg.nextBytes(b);
                psTemp[j] = b[0];
            }
        }
        System.arraycopy(psTemp, 0, pad2, 2, psTemp.length);
        // The message is right-aligned. The byte just before it, at keySize-len-1, is never
        // written and stays the zero separator.
        System.arraycopy(pad, 0, pad2, i - pad.length, pad.length);
        return publicTransform(pad2);
    }

    /**
     * Each call uses a new SecureRandomBytes, and OAEP is used with no label. encrypt below always
     * uses PKCS #1 v1.5.
     */
    public byte[] encryptSelect(byte[] pad, boolean useOAEP) throws DigestException {
        if (useOAEP) {
            return encryptOaep(pad, null, new SecureRandomBytes());
        }
        return encryptPkcs1(pad, new SecureRandomBytes());
    }

    public byte[] encrypt(byte[] pad) throws DigestException {
        return encryptPkcs1(pad, new SecureRandomBytes());
    }

    @Override // MiteRex.Device
    public RsaKeyParts generateKeyPair(boolean includePrivateParameters) throws DigestException {
        if (this.modulus == null) {
            this.publicExponent = new BigInteger("65537");
            Random random = new SecureRandom();
            this.prime1 = new BigInteger(this.keySize / 2, 100, random);
            this.prime2 = new BigInteger(this.keySize / 2, 100, random);
            this.modulus = this.prime1.multiply(this.prime2);
            // Each prime has keySize/2 bits and a primality certainty of 100. Two such primes can
            // give a product one bit short, 1023 bits instead of 1024. The loop therefore keeps
            // the larger prime as prime1 and redraws prime2 until the modulus has exactly keySize
            // bits.
            while (this.modulus.bitLength() != this.keySize) {
                if (this.prime1.compareTo(this.prime2) < 0) {
                    this.prime1 = this.prime2;
                }
                this.prime2 = new BigInteger(this.keySize / 2, 100, random);
                this.modulus = this.prime1.multiply(this.prime2);
            }
            // The private exponent is the inverse of 65537 modulo (p-1)(q-1). The CRT exponents
            // are its inverses modulo p-1 and q-1. crtCoefficient is q^-1 mod p, the form
            // privateTransform's recombination expects. modInverse throws ArithmeticException when
            // 65537 has no inverse for the drawn primes.
            BigInteger phi = this.prime1.subtract(BigInteger.ONE);
            BigInteger psi = this.prime2.subtract(BigInteger.ONE);
            BigInteger phiZ = phi.multiply(psi);
            this.privateExponent = this.publicExponent.modInverse(phiZ);
            this.exponent1 = this.publicExponent.modInverse(phi);
            this.exponent2 = this.publicExponent.modInverse(psi);
            this.crtCoefficient = this.prime2.modInverse(this.prime1);
        }
        RsaKeyParts keyParts = new RsaKeyParts();
        keyParts.modulus = this.modulus.toByteArray();
        keyParts.publicExponent = this.publicExponent.toByteArray();
        if (includePrivateParameters) {
            keyParts.prime1 = this.prime1.toByteArray();
            keyParts.prime2 = this.prime2.toByteArray();
            keyParts.exponent1 = this.exponent1.toByteArray();
            keyParts.exponent2 = this.exponent2.toByteArray();
            keyParts.coefficient = this.crtCoefficient.toByteArray();
            keyParts.privateExponent = this.privateExponent.toByteArray();
        }
        return keyParts;
    }

    @Override // MiteRex.Device
    public void setKeyParameters(RsaKeyParts keyParts) throws DigestException {
        BigInteger privateExponent = null;
        BigInteger mod = null;
        BigInteger pubExp = null;
        if (keyParts.modulus == null) {
            throw new DigestException("Missing RSA parameter: Modulus.");
        }
        BigInteger mod2 = new BigInteger(1, keyParts.modulus);
        if (mod2.equals(BigInteger.ZERO)) {
            throw new DigestException("Invalid RSA parameter: Modulus cannot be zero.");
        }
        if (keyParts.publicExponent == null && keyParts.privateExponent == null) {
            throw new DigestException("Missing RSA parameters: Public or Private exponent must be present.");
        }
        if (keyParts.publicExponent != null) {
            mod = new BigInteger(1, keyParts.publicExponent);
            if (mod.equals(BigInteger.ZERO)) {
                throw new DigestException("Invalid RSA parameter: Exponent cannot be zero.");
            }
        }
        if (keyParts.privateExponent != null) {
            privateExponent = new BigInteger(1, keyParts.privateExponent);
            if (privateExponent.equals(BigInteger.ZERO)) {
                throw new DigestException("Invalid RSA paramete: D cannot be zero.");
            }
        }
        this.modulus = mod2;
        this.publicExponent = mod;
        this.privateExponent = privateExponent;
        // Each optional component is either read, derived or set to null, so nothing is kept from
        // an earlier key. A missing CRT exponent is derived as d mod (p-1) or d mod (q-1), and a
        // missing coefficient as prime2^-1 mod prime1, when the values they need are present.
        if (keyParts.prime1 != null) {
            this.prime1 = new BigInteger(1, keyParts.prime1);
        } else {
            this.prime1 = null;
        }
        if (keyParts.prime2 != null) {
            this.prime2 = new BigInteger(1, keyParts.prime2);
        } else {
            this.prime2 = null;
        }
        if (keyParts.exponent1 != null) {
            this.exponent1 = new BigInteger(1, keyParts.exponent1);
        } else if (this.privateExponent != null && this.prime1 != null) {
            this.exponent1 = this.privateExponent.mod(this.prime1.subtract(BigInteger.ONE));
        } else {
            this.exponent1 = null;
        }
        if (keyParts.exponent2 != null) {
            this.exponent2 = new BigInteger(1, keyParts.exponent2);
        } else if (this.privateExponent != null && this.prime2 != null) {
            this.exponent2 = this.privateExponent.mod(this.prime2.subtract(BigInteger.ONE));
        } else {
            this.exponent2 = null;
        }
        if (keyParts.coefficient != null) {
            this.crtCoefficient = new BigInteger(1, keyParts.coefficient);
        } else if (this.prime1 != null && this.prime2 != null) {
            this.crtCoefficient = this.prime2.modInverse(this.prime1);
        } else {
            this.crtCoefficient = null;
        }
    }

    /**
     * Accepts either a hash name, looked up through HashAlgorithm.getInstance, or a HashAlgorithm
     * instance. Any other type raises IllegalArgumentException, which is unchecked and not a
     * DigestException.
     */
    private static HashAlgorithm resolveHash(Object halg) throws DigestException {
        if (halg == null) {
            throw new NullArgumentException("halg");
        }
        if (halg instanceof String) {
            return HashAlgorithm.getInstance((String) halg);
        } else if (halg instanceof HashAlgorithm) {
            return (HashAlgorithm) halg;
        } else {
            throw new IllegalArgumentException("RSA requires a hash.");
        }
    }

    /**
     * MD5 and NullCipherSink are matched by class, and NullCipherSink gets the SHA-1 prefix. Other
     * hashes are matched by a hashSize of 256 or 384. Any other hash gets the SHA-512 prefix, and
     * signDigestInfo's length check then rejects a hash of a different length.
     */
    private byte[] digestInfoPrefix(HashAlgorithm hash) {
        if (hash instanceof Md5Digest) {
            return md5Prefix;
        }
        if (hash instanceof NullCipherSink) {
            return sha1Prefix;
        }
        if (hash.hashSize == 256) {
            return sha256Prefix;
        }
        if (hash.hashSize == 384) {
            return sha384Prefix;
        }
        return sha512Prefix;
    }

    /**
     * Names are upper-cased first, and null means SHA1. Only the exact forms listed match, so
     * "sha256" is accepted but "SHA-256" ends in the unsupported-hash exception.
     */
    private byte[] digestInfoPrefixByName(String halg) throws DigestException {
        if (halg != null) {
            halg = halg.toUpperCase();
        }
        if (halg == null || halg.equals("SHA1")) {
            return sha1Prefix;
        }
        if (halg.equals("MD5")) {
            return md5Prefix;
        }
        if (halg.equals("SHA256")) {
            return sha256Prefix;
        }
        if (halg.equals("SHA384")) {
            return sha384Prefix;
        }
        if (halg.equals("SHA512")) {
            return sha512Prefix;
        }
        if (halg.equals("MD5SHA1")) {
            return md5Sha1Prefix;
        }
        throw new DigestException("Unsupported hash.");
    }

    /**
     * The hash length must equal the prefix's last byte. The key must have room for the prefix,
     * the hash and 11 bytes of overhead. The block is 00 01 FF..FF 00, then the prefix, then the
     * hash. For SHA-256 with a 128-byte key, count is 77: FF fills 2..75, byte 76 stays zero, the
     * 19-byte prefix takes 77..95 and the hash takes 96..127.
     */
    private byte[] signDigestInfo(byte[] rgbHash, byte[] prefix) throws DigestException {
        if (rgbHash == null) {
            throw new NullArgumentException("rgbHash");
        }
        if (rgbHash.length != prefix[prefix.length - 1]) {
            throw new DigestException("Hash size invalid.");
        }
        if (this.modulus == null) {
            throw new DigestException("RSA parameters not set.");
        }
        int keySize = (this.modulus.bitLength() + 7) >> 3;
        if (keySize < prefix.length + rgbHash.length + 11) {
            throw new DigestException("RSA key too short to sign message.");
        }
        byte[] paddedHashFull = new byte[keySize];
        paddedHashFull[1] = 1;
        if (prefix != md5Sha1Prefix) {
            int count = (keySize - prefix.length) - rgbHash.length;
            for (int i = 2; i < count - 1; i++) {
                paddedHashFull[i] = -1;
            }
            System.arraycopy(prefix, 0, paddedHashFull, count, prefix.length);
            System.arraycopy(rgbHash, 0, paddedHashFull, count + prefix.length, rgbHash.length);
        } else {
            // With md5Sha1Prefix no prefix is copied. For a 128-byte key count2 is 89, so FF fills
            // 2..90, byte 91 stays zero and the 36-byte hash takes 92..127.
            int count2 = (keySize - rgbHash.length) - 3;
            for (int i = 2; i < count2 + 2; i++) {
                paddedHashFull[i] = -1;
            }
            System.arraycopy(rgbHash, 0, paddedHashFull, count2 + 3, rgbHash.length);
        }
        // privateTransform's output can be short by leading zeros or long by a sign byte. The
        // left-pad handles the first case and toKeyLength the second, so the signature is always
        // exactly keySize bytes.
        byte[] paddedHash = privateTransform(paddedHashFull);
        if (paddedHash.length < keySize) {
            byte[] paddedHashFull2 = new byte[keySize];
            System.arraycopy(paddedHash, 0, paddedHashFull2, keySize - paddedHash.length, paddedHash.length);
            paddedHash = paddedHashFull2;
        }
        return toKeyLength(paddedHash, keySize);
    }

    /**
     * Hashes all of rgb and signs the result with the prefix that matches the hash class.
     */
    public byte[] sign(byte[] rgb, Object halg) throws DigestException {
        HashAlgorithm hash = resolveHash(halg);
        return signDigestInfo(hash.computeHash(rgb), digestInfoPrefix(hash));
    }

    /**
     * Only cb bytes of rgb, starting at offset ib, are hashed.
     */
    public byte[] signRange(byte[] rgb, int ib, int cb, Object halg) throws DigestException {
        HashAlgorithm hash = resolveHash(halg);
        return signDigestInfo(hash.computeHashRange(rgb, ib, cb), digestInfoPrefix(hash));
    }

    /**
     * The hash is read through computeHashStream. An IOException becomes a DigestException with a
     * fixed message.
     */
    public byte[] signStream(InputStream iStream, Object halg) throws DigestException {
        HashAlgorithm hash = resolveHash(halg);
        try {
            return signDigestInfo(hash.computeHashStream(iStream), digestInfoPrefix(hash));
        } catch (IOException e) {
            throw new DigestException("Cannot read from input stream.");
        }
    }

    /**
     * rgbHash must already be a hash, and halg only selects the prefix. A null halg means SHA-1.
     */
    public byte[] signWithHashName(byte[] rgbHash, String halg) throws DigestException {
        return signDigestInfo(rgbHash, digestInfoPrefixByName(halg));
    }

    /**
     * Recovers the block with publicTransform and checks it byte by byte against the layout
     * signDigestInfo builds, returning false at the first mismatch. Only null arguments, a wrong
     * hash length, or a missing or too-short key throw. For SHA-256 with a 128-byte key, index
     * starts at 76: FF is required at 2..75, byte 76 must be zero, the prefix sits at 77..95 and
     * the hash at 96..127.
     */
    private boolean verifyDigestInfo(byte[] rgbHash, byte[] prefix, byte[] rgbSignature) throws DigestException {
        if (rgbHash == null) {
            throw new NullArgumentException("rgbHash");
        }
        if (rgbSignature == null) {
            throw new NullArgumentException("rgbSignature");
        }
        if (rgbHash.length != prefix[prefix.length - 1]) {
            throw new DigestException("Invalid hash size.");
        }
        if (this.modulus == null) {
            throw new DigestException("RSA parameters not set.");
        }
        int keySize = (this.modulus.bitLength() + 7) >> 3;
        if (keySize < prefix.length + rgbHash.length + 11) {
            throw new DigestException("RSA key too short to decrypt message.");
        }
        byte[] paddedHash = publicTransform(rgbSignature);
        if (paddedHash.length < keySize) {
            byte[] paddedHashFull = new byte[keySize];
            System.arraycopy(paddedHash, 0, paddedHashFull, keySize - paddedHash.length, paddedHash.length);
            paddedHash = paddedHashFull;
        }
        if (paddedHash[0] != 0 || paddedHash[1] != 1) {
            return false;
        }
        int index = ((keySize - prefix.length) - rgbHash.length) - 1;
        int index2 = 2;
        while (index2 < index) {
            if (paddedHash[index2] == -1) {
                index2++;
            } else {
                return false;
            }
        }
        // With md5Sha1Prefix the one-byte prefix is not compared, but index still moves past it.
        // With a 36-byte hash and a 128-byte key the hash is therefore read from byte 92, where
        // signDigestInfo put it.
        if (prefix != md5Sha1Prefix) {
            index++;
            if (paddedHash[index - 1] != 0) {
                return false;
            }
            for (int j = 0; j < prefix.length; j++) {
                if (paddedHash[index + j] != prefix[j]) {
                    return false;
                }
            }
        } else {
            index++;
        }
        int index3 = index + prefix.length;
        for (int i = 0; i < rgbHash.length; i++) {
            int index4 = index3;
            index3++;
            if (paddedHash[index4] != rgbHash[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hashes rgb with the resolved algorithm and checks rgbSignature against that hash.
     */
    public boolean verify(byte[] rgb, Object halg, byte[] rgbSignature) throws DigestException {
        HashAlgorithm hash = resolveHash(halg);
        return verifyDigestInfo(hash.computeHash(rgb), digestInfoPrefix(hash), rgbSignature);
    }

    /**
     * Takes a ready-made hash, and the name chooses the prefix just as in signWithHashName.
     */
    public boolean verifyWithHashName(byte[] rgbHash, String halg, byte[] rgbSignature) throws DigestException {
        return verifyDigestInfo(rgbHash, digestInfoPrefixByName(halg), rgbSignature);
    }

    @Override // MiteRex.SignerBase
    public String getName() {
        return "RSA-PKCS1-KeyEx";
    }

    @Override // MiteRex.SignerBase
    public String getSignatureUri() {
        return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
    }
}
