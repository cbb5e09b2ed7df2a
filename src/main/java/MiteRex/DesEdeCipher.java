/*
 * Runs the JCE DESede cipher in CBC mode with PKCS#5 padding, either one-shot or streamed, in both
 * directions. Each method builds its own Cipher from the given key and IV, so calls share no
 * state. The streamed encryptor also hashes the plaintext through a queue of digests and leaves
 * each digest finished.
 */
package MiteRex;

/**
 * Triple DES (DESede) CBC cipher operations.
 */
public class DesEdeCipher {
	public static byte[] encrypt(byte[] input, byte[] key, byte[] iv) throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "DESede");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(
				"DESede/CBC/PKCS5Padding");
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec,
				new javax.crypto.spec.IvParameterSpec(iv));
		// PKCS#5 padding adds 1 to 8 bytes, so 20 plaintext bytes encrypt to 24, and 16 bytes also
		// encrypt to 24.
		byte[] output = cipher.doFinal(input);
		return output;
	}

	public static byte[] decrypt(byte[] input, byte[] key, byte[] iv) throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "DESede");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(
				"DESede/CBC/PKCS5Padding");
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec,
				new javax.crypto.spec.IvParameterSpec(iv));
		// doFinal removes the padding; a wrong key or damaged data usually shows up here as a
		// BadPaddingException.
		byte[] output = cipher.doFinal(input);
		return output;
	}

	public static void encryptStream(byte[] buffer, java.io.InputStream input, java.io.OutputStream output,
			byte[] key, byte[] iv, HashAlgorithm[] queue) throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "DESede");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(
				"DESede/CBC/PKCS5Padding");
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec,
				new javax.crypto.spec.IvParameterSpec(iv));
		cipher.getBlockSize();
		// Each non-null digest is reset and fed the leading buffer before any input is read, so
		// the hashes cover buffer followed by the stream.
		for (int i = 0; i < queue.length; i++) {
			if (queue[i] != null) {
				queue[i].reset();
				queue[i].transformBlock(buffer, 0, buffer.length, buffer, 0);
			}
		}
		output.write(cipher.update(buffer));
		// Input is then taken in 1 MiB chunks, and each chunk goes to every digest before the
		// cipher.
		buffer = new byte[1048576];
		int read = 0;
		while ((read = input.read(buffer)) > 0) {
			for (int i = 0; i < queue.length; i++) {
				if (queue[i] != null) {
					queue[i].transformBlock(buffer, 0, read, buffer, 0);
				}
			}
			output.write(cipher.update(buffer, 0, read));
		}
		for (int i = 0; i < queue.length; i++) {
			if (queue[i] != null) {
				queue[i].transformFinalBlock(buffer, 0, 0);
			}
		}
		// The digests were finished just above; doFinal then writes the buffered tail and the
		// padding block.
		output.write(cipher.doFinal());
	}

	public static void decryptStream(java.io.InputStream input, java.io.OutputStream output, byte[] key,
			byte[] iv) throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "DESede");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(
				"DESede/CBC/PKCS5Padding");
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec,
				new javax.crypto.spec.IvParameterSpec(iv));
		byte[] buffer = new byte[1048576];
		int read = 0;
		while ((read = input.read(buffer)) > 0) {
			output.write(cipher.update(buffer, 0, read));
		}
		output.write(cipher.doFinal());
	}

	public static int blockSize(byte[] key, byte[] iv) throws Exception {
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "DESede");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(
				"DESede/CBC/PKCS5Padding");
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec,
				new javax.crypto.spec.IvParameterSpec(iv));
		int blockSize = cipher.getBlockSize();
		return blockSize;
	}
}
