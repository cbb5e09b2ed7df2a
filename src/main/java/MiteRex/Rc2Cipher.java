/*
 * Runs the JCE RC2 cipher in CBC mode with PKCS#5 padding, either one-shot or streamed, in both
 * directions. Each call builds its own Cipher from the key, the IV and the effective key size in
 * bits, so no state is shared. The streamed encryptor also hashes the plaintext through a queue of
 * digests.
 */
package MiteRex;

/**
 * RC2 cipher operations.
 */
public class Rc2Cipher {
	public static byte[] encrypt(byte[] input, byte[] key, byte[] iv, int bits) throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "RC2");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RC2/CBC/PKCS5Padding");
		// The effective key size, for example 40 or 128 bits, travels in RC2ParameterSpec apart
		// from the key bytes; only the first 8 bytes of iv are used, and a shorter iv throws.
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec,
				new javax.crypto.spec.RC2ParameterSpec(bits, iv));
		// Padding rounds the output up to the next multiple of 8 and always adds at least one
		// byte: 13 bytes give 16, and 16 give 24.
		byte[] output = cipher.doFinal(input);
		return output;
	}

	public static byte[] decrypt(byte[] input, byte[] key, byte[] iv, int bits) throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "RC2");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RC2/CBC/PKCS5Padding");
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec,
				new javax.crypto.spec.RC2ParameterSpec(bits, iv));
		byte[] output = cipher.doFinal(input);
		return output;
	}

	public static void encryptStream(byte[] buffer, java.io.InputStream input, java.io.OutputStream output,
			byte[] key, byte[] iv, int bits, HashAlgorithm[] queue) throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "RC2");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RC2/CBC/PKCS5Padding");
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec,
				new javax.crypto.spec.RC2ParameterSpec(bits, iv));
		// The leading buffer is encrypted first, then each non-null digest is reset and fed the
		// same bytes, so the hashes begin with it.
		output.write(cipher.update(buffer));
		for (int i = 0; i < queue.length; i++) {
			if (queue[i] != null) {
				queue[i].reset();
				queue[i].transformBlock(buffer, 0, buffer.length, buffer, 0);
			}
		}
		int blockSize = 1048576;
		buffer = new byte[blockSize];
		int read = 0;
		// Reads 1 MiB chunks until read returns -1, encrypting each chunk and then passing it to
		// every digest.
		while ((read = input.read(buffer)) > 0) {
			output.write(cipher.update(buffer, 0, read));
			for (int i = 0; i < queue.length; i++) {
				if (queue[i] != null) {
					queue[i].transformBlock(buffer, 0, read, buffer, 0);
				}
			}
		}
		// doFinal writes the buffered tail and the padding; afterwards each digest is finished
		// with an empty final block.
		output.write(cipher.doFinal());
		for (int i = 0; i < queue.length; i++) {
			if (queue[i] != null) {
				queue[i].transformFinalBlock(buffer, 0, 0);
			}
		}
	}

	public static void decryptStream(java.io.InputStream input, java.io.OutputStream output, byte[] key,
			byte[] iv, int bits) throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "RC2");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RC2/CBC/PKCS5Padding");
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec,
				new javax.crypto.spec.RC2ParameterSpec(bits, iv));
		byte[] buffer = new byte[1048576];
		int read = 0;
		while ((read = input.read(buffer)) > 0) {
			output.write(cipher.update(buffer, 0, read));
		}
		output.write(cipher.doFinal());
	}

	public static int blockSize(byte[] key, byte[] iv, int bits) throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "RC2");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RC2/CBC/PKCS5Padding");
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec,
				new javax.crypto.spec.RC2ParameterSpec(bits, iv));
		int blockSize = cipher.getBlockSize();
		return blockSize;
	}
}
