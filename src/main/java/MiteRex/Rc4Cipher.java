/*
 * Wraps the JCE RC4 stream cipher for one-shot and streamed encryption and decryption, building a
 * fresh Cipher from the key on every call. RC4 takes no IV and no padding, so output length equals
 * input length. The streamed encryptor also feeds the plaintext to a queue of digests.
 */
package MiteRex;

/**
 * RC4 cipher operations.
 */
public class Rc4Cipher {
	public static byte[] encrypt(byte[] input, byte[] key) throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "RC4");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RC4");
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec);
		byte[] output = cipher.doFinal(input);
		return output;
	}

	public static byte[] decrypt(byte[] input, byte[] key) throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "RC4");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RC4");
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec);
		byte[] output = cipher.doFinal(input);
		return output;
	}

	public static void encryptStream(byte[] buffer, java.io.InputStream input, java.io.OutputStream output,
			byte[] key, HashAlgorithm[] queue) throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "RC4");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RC4");
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec);
		// The leading buffer is encrypted and written first; each non-null digest is then reset
		// and fed those same bytes.
		output.write(cipher.update(buffer));
		for (int i = 0; i < queue.length; i++) {
			if (queue[i] != null) {
				queue[i].reset();
				queue[i].transformBlock(buffer, 0, buffer.length, buffer, 0);
			}
		}
		buffer = new byte[1048576];
		int read = 0;
		// Reads 1 MiB chunks until read returns -1, encrypting and then hashing each one.
		while ((read = input.read(buffer)) > 0) {
			output.write(cipher.update(buffer, 0, read));
			for (int i = 0; i < queue.length; i++) {
				if (queue[i] != null) {
					queue[i].transformBlock(buffer, 0, read, buffer, 0);
				}
			}
		}
		// As a stream cipher RC4 adds no padding here; after doFinal, each digest is closed with
		// an empty final block.
		output.write(cipher.doFinal());
		for (int i = 0; i < queue.length; i++) {
			if (queue[i] != null) {
				queue[i].transformFinalBlock(buffer, 0, 0);
			}
		}
	}

	public static void decryptStream(java.io.InputStream input, java.io.OutputStream output, byte[] key)
			throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "RC4");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RC4");
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec);
		byte[] buffer = new byte[1048576];
		int read = 0;
		while ((read = input.read(buffer)) > 0) {
			output.write(cipher.update(buffer, 0, read));
		}
		output.write(cipher.doFinal());
	}

	public static int blockSize(byte[] key, byte[] iv) throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "RC4");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RC4");
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec);
		// getBlockSize reports 0 because RC4 is not a block cipher.
		int blockSize = cipher.getBlockSize();
		return blockSize;
	}
}
