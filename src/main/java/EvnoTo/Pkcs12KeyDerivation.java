/*
 * Derives key, IV and MAC bytes from a password, salt and iteration count by repeated hashing.
 * Each public method fills a 64-byte diversifier with its own byte value (1, 2 or 3) and calls
 * derive. derive hashes the diversifier together with a salt-and-password block and then rehashes
 * the digest. It then adds the expanded digest into that block before producing the next digest.
 * The password is taken as UTF-16BE with a two-byte zero terminator.
 */
package EvnoTo;

public class Pkcs12KeyDerivation {
   public String algorithm = "MD5";
   public String password = "";
   public byte[] salt = new byte[0];

   public byte[] deriveKey(int iterations, int length) throws Exception {
      byte[] diversifier = new byte[64];

      for(int i = 0; i < 64; ++i) {
         diversifier[i] = 1;
      }

      return this.derive(iterations, diversifier, length);
   }

   public byte[] deriveIv(int iterations, int length) throws Exception {
      byte[] diversifier = new byte[64];

      for(int i = 0; i < 64; ++i) {
         diversifier[i] = 2;
      }

      return this.derive(iterations, diversifier, length);
   }

   public byte[] deriveMac(int iterations, int length) throws Exception {
      byte[] diversifier = new byte[64];

      for(int i = 0; i < 64; ++i) {
         diversifier[i] = 3;
      }

      return this.derive(iterations, diversifier, length);
   }

   private byte[] derive(int iterations, byte[] diversifier, int length) throws Exception {
      HashAlgorithm hash = HashAlgorithm.getInstance(this.algorithm);
      // hashSize is divided by 8 here, so it is read as a bit count; a 160-bit hash gives 20 bytes
      // per round.
      int hashLength = hash.hashSize / 8;
      byte[] saltBlock = null;
      if (this.salt != null && this.salt.length != 0) {
         // The salt is repeated to fill whole 64-byte blocks: an 8-byte salt becomes 64 bytes and
         // a 70-byte salt becomes 128. An empty or null salt contributes nothing.
         saltBlock = new byte[64 * (int)Math.ceil((double)this.salt.length / 64.0D)];

         for(int i = 0; i < saltBlock.length; ++i) {
            saltBlock[i] = this.salt[i % this.salt.length];
         }
      } else {
         saltBlock = ByteConstants.EMPTY;
      }

      byte[] passwordBlock = null;
      byte[] passwordData = this.passwordBytes();
      if (passwordData != null && passwordData.length != 0) {
         passwordBlock = new byte[64 * (int)Math.ceil((double)passwordData.length / 64.0D)];

         for(int i = 0; i < passwordBlock.length; ++i) {
            passwordBlock[i] = passwordData[i % passwordData.length];
         }
      } else {
         passwordBlock = ByteConstants.EMPTY;
      }

      ByteBuilder input = new ByteBuilder();
      input.append(saltBlock);
      input.append(passwordBlock);
      byte[] block = input.toByteArray();
      // Whole digests are produced and the tail is cut at the end. With 20-byte digests and length
      // 24, blockCount is 2, and the 40 bytes produced are trimmed to 24.
      int blockCount = (int)Math.ceil((double)length / (double)hashLength);
      byte[] output = ByteConstants.EMPTY;

      for(int n = 0; n < blockCount; ++n) {
         // The same hash object is reused, so it is reset before each round and before each
         // rehash.
         hash.reset();
         hash.transformBlock(diversifier, 0, diversifier.length, diversifier, 0);
         hash.transformFinalBlock(block, 0, block.length);
         byte[] digest = CipherUtil.getHashValue(hash);

         // An iteration count of 1 or less leaves the first digest unchanged.
         for(int round = 1; round < iterations; ++round) {
            hash.reset();
            digest = hash.computeHash(digest);
         }

         // The digest is repeated to 64 bytes; a 20-byte digest appears three times plus its first
         // 4 bytes.
         byte[] expanded = new byte[64];

         int k;
         for(k = 0; k < expanded.length; ++k) {
            expanded[k] = digest[k % digest.length];
         }

         // each 64-byte block becomes (block + expanded + 1) mod 2^512
         for(k = 0; k < block.length / 64; ++k) {
            int carry = 1;

            // Bytes are added from index 63 down, so each block is treated as big-endian, and the
            // carry left after index 0 is dropped. The updated block is the input for the next
            // round. An empty block skips this step.
            for(int m = 63; m >= 0; --m) {
               carry += (block[k * 64 + m] & 0xFF) + (expanded[m] & 0xFF);
               block[k * 64 + m] = (byte)carry;
               carry >>= 8;
            }
         }

         byte[] previous = StringUtil.copy(output);
         byte[] combined = new byte[previous.length + digest.length];
         System.arraycopy(previous, 0, combined, 0, previous.length);
         System.arraycopy(digest, 0, combined, previous.length, digest.length);
         output = combined;
      }

      ByteBuilder result = new ByteBuilder();
      result.append(output);
      return result.copyRange(0, length);
   }

   private byte[] passwordBytes() throws Exception {
      if (this.password.length() == 0) {
         return ByteConstants.EMPTY;
      } else {
         // UTF-16BE followed by a two-byte null terminator
         byte[] data = new byte[(this.password.length() + 1) * 2];
         // Each char becomes two bytes, so encoded fills all but the last two bytes of data, and
         // those two stay zero as the terminator.
         byte[] encoded = this.password.getBytes("UTF-16BE");
         System.arraycopy(encoded, 0, data, 0, encoded.length);
         return data;
      }
   }
}
