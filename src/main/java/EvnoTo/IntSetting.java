/*
 * Computes a combined 36-byte digest. Every input range is fed to both an MD5 and a SHA1 instance,
 * and finishing concatenates the MD5 digest followed by the SHA1 digest. reset replaces both
 * instances with fresh ones.
 */
package EvnoTo;

public class IntSetting extends HashAlgorithm {
   private HashAlgorithm md5;
   private HashAlgorithm sha1;

   public IntSetting() {
      super.hashSize = 36;

      try {
         // Any failure here is swallowed, which leaves md5 and sha1 null until a later reset
         // succeeds.
         this.reset();
      } catch (Exception ignored) {
      }

   }

   public void hashCore(byte[] data, int offset, int count) throws CryptoException {
      if (data == null) {
         throw new NullParameterException("data");
      } else {
         this.md5.transformBlock(data, offset, count, data, offset);
         this.sha1.transformBlock(data, offset, count, data, offset);
      }
   }

   public byte[] hashFinal() throws CryptoException {
      byte[] empty = new byte[0];
      this.md5.transformFinalBlock(empty, 0, empty.length);
      this.sha1.transformFinalBlock(empty, 0, empty.length);
      byte[] md5Hash = CipherUtil.getHashValue(this.md5);
      byte[] sha1Hash = CipherUtil.getHashValue(this.sha1);
      // MD5's 16 bytes go at offset 0 and SHA1's 20 bytes at offset 16, so the two fill exactly 36
      // bytes.
      super.hashValue = new byte[super.hashSize];
      System.arraycopy(md5Hash, 0, super.hashValue, 0, md5Hash.length);
      System.arraycopy(sha1Hash, 0, super.hashValue, md5Hash.length, sha1Hash.length);
      return super.hashValue;
   }

   public void reset() throws CryptoException {
      this.md5 = HashAlgorithm.getInstance("MD5");
      this.sha1 = HashAlgorithm.getInstance("SHA1");
   }
}
