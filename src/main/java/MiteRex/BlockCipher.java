/*
 * Applies triple DES in place to the first 8 bytes of a block using three int-array keys, packing
 * the bytes into two ints for DesCipher and unpacking them afterwards; a shorter array throws.
 */
package MiteRex;

public class BlockCipher extends CipherAlgorithm {
    // encrypt-decrypt-encrypt over one 8-byte block, read as two little-endian ints
    public static void encryptBlock(byte[] block, int[] key1, int[] key2, int[] key3) {
        int[] ints = new int[2];
        int i = 0;
        for (int j = 0; j < 2; j++) {
            // The masks stop sign extension: byte 0x80 is -128, and -128 << 8 without & 0xff00
            // would set every high bit. Bytes 01 02 03 04 give 0x04030201.
            ints[j] = block[i++] & 0xff | block[i++] << 8 & 0xff00 | block[i++] << 16 & 0xff0000 | block[i++] << 24 & ~0xffffff;
        }
        DesCipher.encrypt(ints, key1);
        DesCipher.decrypt(ints, key2);
        DesCipher.encrypt(ints, key3);
        int outIdx = 0;
        for (int j2 = 0; j2 < 2; j2++) {
            block[outIdx++] = (byte) ints[j2];
            block[outIdx++] = (byte) (ints[j2] >>> 8);
            block[outIdx++] = (byte) (ints[j2] >>> 16);
            block[outIdx++] = (byte) (ints[j2] >>> 24);
        }
    }

    public static void decryptBlock(byte[] block, int[] key1, int[] key2, int[] key3) {
        int[] ints = new int[2];
        int i = 0;
        for (int j = 0; j < 2; j++) {
            ints[j] = block[i++] & 0xff | block[i++] << 8 & 0xff00 | block[i++] << 16 & 0xff0000 | block[i++] << 24 & ~0xffffff;
        }
        // This is the inverse of encryptBlock: the three steps run in reverse key order, each with
        // the opposite operation.
        DesCipher.decrypt(ints, key3);
        DesCipher.encrypt(ints, key2);
        DesCipher.decrypt(ints, key1);
        int outIdx = 0;
        for (int j2 = 0; j2 < 2; j2++) {
            block[outIdx++] = (byte) ints[j2];
            block[outIdx++] = (byte) (ints[j2] >>> 8);
            block[outIdx++] = (byte) (ints[j2] >>> 16);
            block[outIdx++] = (byte) (ints[j2] >>> 24);
        }
    }
}
