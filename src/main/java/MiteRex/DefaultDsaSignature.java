/*
 * Implements DSA signing and verification over SHA-1 hashes using BigInteger arithmetic. Domain
 * parameters and keys come either from setParameters or from generateParameters, which runs on the
 * first getParameters call. sign and verifyRaw throw until a generator is set. The signing helpers
 * hash their data with hashFunction and pass the 20-byte digest to sign, which returns a 40-byte
 * r-then-s block that verifyRaw reads back.
 */
package MiteRex;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class DefaultDsaSignature extends DsaSignature
{
	private HashAlgorithm hashFunction;

	private BigInteger prime = null;
	private BigInteger subprime = null;
	private BigInteger generator = null;
	private BigInteger publicKey = null;
	private BigInteger privateKey = null;
	private BigInteger seed = null;

	private int attempts = 0;

	public DefaultDsaSignature()
	{
		super();

		// Key sizes run from 512 to 1024 bits in steps of 64. keySize becomes the prime's bit
		// length L in generateParameters.
		legalKeySizes = new KeySizes[]
		{
			new KeySizes(512, 1024, 64)
		};
		keySize = 1024;

		try
		{
			hashFunction = HashAlgorithm.getInstance("SHA1");
		}
		catch (Exception ignored)
		{
		}
	}

	public byte[] sign(byte[] rgbHash) throws DigestException
	{
		if (rgbHash == null) throw new NullArgumentException("rgbHash");

		if (generator == null) throw new DigestException("DSA parameters not set.");

		if (privateKey == null) throw new DigestException("Cannot sign without a private key.");


		byte[] rgbSignature = new byte[40];

		// Create a random integer k with 0 < k < subprime, drawing again
		// until the value falls in that range.
		RandomGenerator rand = RandomGenerator.getInstance();
		// Draws as many bytes as the subprime has, then masks the top byte so k has at most
		// subprime.bitLength() bits. A 160-bit subprime gives mask 0xFF and a 159-bit one gives
		// 0x7F. Zero, or any value at or above the subprime, is drawn again.
		byte[] keyBytes = new byte[(subprime.bitLength() + 7) / 8];
		BigInteger k;
		do {
			rand.nextBytes(keyBytes);
			keyBytes[0] &= (byte)(0xFF >>> (keyBytes.length * 8 - subprime.bitLength()));
			k = new BigInteger(1, keyBytes);
		} while ((k.signum() == 0) || (k.compareTo(subprime) >= 0));
		BigInteger bitHash = new BigInteger(1, rgbHash);

		BigInteger r = generator.modPow(k, prime).mod(subprime);
		BigInteger s = k.modInverse(subprime).multiply(
			bitHash.add(privateKey.multiply(r))
		).mod(subprime);

		// r and s are stored as right-aligned 20-byte big-endian values
		byte[] rBytes = r.toByteArray();
		// toByteArray may prepend a zero sign byte, giving 21 bytes for a 160-bit value, and
		// offset 1 skips it. Shorter values are right-aligned, so a 19-byte r fills bytes 1 to 19
		// and leaves byte 0 zero.
		int offset = (rBytes[0] != 0) || (rBytes.length <= 20) ? 0 : 1;
		System.arraycopy(rBytes, offset, rgbSignature, 20 - (rBytes.length - offset), rBytes.length - offset);

		byte[] sBytes = s.toByteArray();
		offset = (sBytes[0] != 0) || (sBytes.length <= 20) ? 0 : 1;
		System.arraycopy(sBytes, offset, rgbSignature, 40 - (sBytes.length - offset), sBytes.length - offset);
		return rgbSignature;
	}

	/**
	 * Drops the sign byte that toByteArray adds when the top bit is set, so 0x80 gives [00 80] and
	 * returns [80]. Zero gives [00] and returns an empty array.
	 */
	private static byte[] toUnsignedBytes(BigInteger value)
	{
		// In this case, we don't want a potential 0 sign byte
		// at the beginning.  We skip it if it exists.
		byte[] baseClassBytes = value.toByteArray();
		if (baseClassBytes[0] == 0) {
			byte[] result = new byte[baseClassBytes.length - 1];
			System.arraycopy(baseClassBytes, 1, result, 0, result.length);
			return result;
		}

		return baseClassBytes;
	}

	/**
	 * Finds a prime subprime q from a random 20-byte seed, then builds a keySize-bit prime p with
	 * q dividing p-1. If 4096 counter rounds yield no prime, the outer loop starts over with a new
	 * seed.
	 */
	private void generateParameters() throws DigestException
	{	
        // Generate the domain parameters from a random seed and a counter
        Random r = new SecureRandom();
        byte[] d = new byte[20];
        final int GClenBytes = d.length;
        final int BitsPerByte = 8;
        final int GClenBits = GClenBytes * BitsPerByte;

        BigInteger b2 = BigInteger.valueOf(2);
        BigInteger moduloValue = b2.pow(GClenBits);
        boolean sawCandidatePrime = false;

        // Set up domain parameters p and q
        // Repeat until p is prime
        while (!sawCandidatePrime)
        {
            // Get a seed
            do
            {
                r.nextBytes(d);
                seed = new BigInteger(1, d);
                byte[] q_domain_seed_plus_one_bytes = toUnsignedBytes((seed.add(BigInteger.ONE)).mod(moduloValue));

                // Hash the seed and seed + 1 with SHA-1
                byte[] U = hashFunction.digest(d);
                byte[] Vprime = hashFunction.digest(q_domain_seed_plus_one_bytes);

                // XOR the results together.
                byte[] V = new byte[20];
                for (int i = 0; i < V.length; i++)
                {
                    V[i] = (byte)(U[i] ^ Vprime[i]);
                }

                // The top bit makes the candidate exactly 160 bits long and the low bit makes it
                // odd.
                V[0] |= 0x80;   // set high bit
                V[19] |= 1;     // set low bit

                // Use this as a candidate subprime
                subprime = new BigInteger(1, V);
            }
            // Repeat until the subprime is prime
            while (!subprime.isProbablePrime(20));

            int counter = 2;
            int L = keySize;
            int N = GClenBits;
            // With L = 1024 and N = 160, n = 6 and b = 63. Seven digests are joined into pp, and
            // the last is cut to its low 63 bits and shifted left by 960 bits, so pp < 2^1023.
            int n = (L - 1) / N;
            int b = (L - 1) % N;
            int V_len_bytes = GClenBytes;

            int loopCounter = 0;
            int max_iterations = 4096;
            BigInteger pp = null;
            while (loopCounter < max_iterations)
            {
                for (int j = 0; j <= n; j++)
                {
                    // Hashes seed+counter+j. counter starts at 2 because seed and seed+1 were used
                    // for q, and it advances by n+1 so no value repeats for one seed.
                    byte[] ba = toUnsignedBytes((seed.add(BigInteger.valueOf(counter)).add(BigInteger.valueOf(j))).mod(moduloValue));
                    byte[] V = hashFunction.digest(ba);
                    BigInteger biV = new BigInteger(1, V);
                    if (j == 0)
                    {
                        pp = biV;
                    }
                    else if (j == n)
                    {
                        pp = pp.add((biV.mod(b2.pow(b))).multiply(b2.pow(V_len_bytes * BitsPerByte * j)));
                    }
                    else
                    {
                        pp = pp.add((biV.multiply(b2.pow(V_len_bytes * BitsPerByte * j))));
                    }
                }

                // Adding 2^(L-1) sets the top bit, and subtracting (X mod 2q) - 1 makes p ≡ 1 mod
                // 2q, so q divides p-1. The result must still be at least 2^(L-1).
                BigInteger X = pp.add(b2.pow(L - 1));
                prime = X.subtract(X.mod(b2.multiply(subprime)).subtract(BigInteger.ONE));
                if (prime.compareTo(b2.pow(L - 1)) >= 0 && prime.isProbablePrime(10))
                {
                    sawCandidatePrime = true;
                    break;
                }
                // Increment counter and try again
                else 
                {
                    counter += (n + 1);
                    loopCounter++;
                }
            }

            attempts = loopCounter;
        }

        // Now we generate the base generator (g)
        BigInteger exponent = (prime.subtract(BigInteger.ONE)).divide(subprime);
        // Tries h = 2, 3, and so on, and keeps the first g = h^((p-1)/q) mod p that is above 1.
        for (BigInteger h = b2; h.compareTo(prime.subtract(BigInteger.ONE)) < 0; h = h.add(BigInteger.ONE))
        {
            generator = h.modPow(exponent, prime);
            if (generator.compareTo(BigInteger.ONE) > 0) break;
        }

        // generate our private key x, with 0 < x < subprime
        privateKey = new BigInteger(GClenBits, r);
        while (privateKey.compareTo(BigInteger.ZERO) <= 0 || privateKey.compareTo(subprime) >= 0) privateKey = new BigInteger(GClenBits, r);

        // generate our public key
        publicKey = generator.modPow(privateKey, prime);
    }

	/**
	 * The returned arrays come from toByteArray, so they may carry a leading zero sign byte.
	 * privateKey is filled only when getPrivate is true.
	 */
	public DsaKeyParts getParameters(boolean getPrivate) throws DigestException
	{
		DsaKeyParts parts = new DsaKeyParts();

		if (generator == null) generateParameters();

		parts.prime = prime.toByteArray();
		parts.subprime = subprime.toByteArray();
		parts.generator = generator.toByteArray();
		parts.publicKey = publicKey.toByteArray();

		if (getPrivate) parts.privateKey = privateKey.toByteArray();
		return parts;
	}

	/**
	 * Reads every array as an unsigned big-endian number. When only a private key is given, the
	 * public key is derived as g^x mod p.
	 */
	public void setParameters(DsaKeyParts parameters) throws DigestException
	{
		// test for legality
		BigInteger originalPrime = null;
		BigInteger originalSubprime = null;

		if (
			(parameters.prime == null) || 
			((originalPrime = new BigInteger(1, parameters.prime)).intValue() == 0)  || 
			(parameters.subprime == null) || 
			((originalSubprime = new BigInteger(1, parameters.subprime)).intValue() == 0)  || 
			(parameters.generator == null) || 
			((parameters.publicKey == null) && (parameters.privateKey == null))
		)
		{
			throw new DigestException("Specified DSA parameters are invalid.");
		}

		prime = originalPrime;
		subprime = originalSubprime;
		generator = new BigInteger(1, parameters.generator);
		if (parameters.publicKey != null) publicKey = new BigInteger(1, parameters.publicKey);
		if (parameters.privateKey != null) privateKey = new BigInteger(1, parameters.privateKey);
		if (parameters.publicKey == null) publicKey = generator.modPow(privateKey, prime);
	}

	public byte[] signStream(InputStream inStream) throws IOException, DigestException
	{
		return sign(hashFunction.computeHashStream(inStream));
	}

	public byte[] signBytes(byte[] buffer) throws DigestException
	{
		return signRange(buffer, 0, buffer.length);
	}

	public byte[] signRange(byte[] buffer, int offset, int length) throws DigestException
	{
		return sign(hashFunction.computeHashRange(buffer, offset, length));
	}

	/**
	 * Accepts a null algorithm name, "SHA1" or its OID string, and throws for anything else. The
	 * hash is signed as given.
	 */
	public byte[] signWithAlgorithm(byte[] rgbHash, String hashAlgorithm) throws DigestException
	{
		if (rgbHash == null) throw new NullArgumentException("rgbHash");

		if ((hashAlgorithm != null) && (!hashAlgorithm.equals("SHA1")) && (!hashAlgorithm.equals("1.3.14.3.2.26"))) throw new DigestException("DSA signatures require SHA1.");

		return sign(rgbHash);
	}

	/**
	 * Unlike verifyRaw, this hashes its input with SHA-1 first, so it takes the signed data rather
	 * than a digest.
	 */
	public boolean verify(byte[] rgbHash, byte[] signature) throws DigestException
	{
		return verifyRaw(hashFunction.digest(rgbHash), signature);
	}

	public boolean verifyWithAlgorithm(byte[] rgbHash, String hashAlgorithm, byte[] signature) throws DigestException
	{
		if (rgbHash == null) throw new NullArgumentException("rgbHash");

		if ((hashAlgorithm != null) && (!hashAlgorithm.equals("SHA1")) && (!hashAlgorithm.equals("1.3.14.3.2.26"))) throw new DigestException("DSA signatures require SHA1.");

		return verifyRaw(rgbHash, signature);
	}

	public boolean verifyRaw(byte[] rgbHash, byte[] signature) throws DigestException
	{
		if (rgbHash == null) throw new NullArgumentException("rgbHash");

		if (signature == null) throw new NullArgumentException("rgbSignature");

		if (generator == null) throw new DigestException("DSA parameters not set.");

		// r is read from bytes 0 to 19 and s from bytes 20 to 39. Any bytes after the first 40 are
		// ignored.
		if (signature.length < 40) return false;

		byte[] rBytes = new byte[20];
		System.arraycopy(signature, 0, rBytes, 0, 20);

		byte[] sBytes = new byte[20];
		System.arraycopy(signature, 20, sBytes, 0, 20);

		BigInteger r = new BigInteger(1, rBytes);
		BigInteger s = new BigInteger(1, sBytes);
		BigInteger bitHash = new BigInteger(1, rgbHash);

		if (r.signum() <= 0 || r.compareTo(subprime) >= 0 || s.signum() <= 0 || s.compareTo(subprime) >= 0) return false;

		// The signature is valid when ((g^u1 · y^u2) mod p) mod q equals r, where w = s^-1, u1 =
		// H·w and u2 = r·w mod q.
		BigInteger w = s.modInverse(subprime);
		BigInteger u1 = bitHash.multiply(w).mod(subprime);
		BigInteger u2 = r.multiply(w).mod(subprime);
		BigInteger v = generator.modPow(u1, prime).multiply(publicKey.modPow(u2, prime)).mod(prime).mod(subprime);
		return v.equals(r);
	}

	public String getName()
	{
		return null;
	}

	public String getSignatureUri()
	{
		return "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
	}
}
