package EvdeRia;

/**
 * The licence key checks under LicenseManager. No licence key is made for this build, so every
 * check refuses: checkKey, verifyNodeKey and checkSerial return nonzero codes and no key decodes
 * to a valid licence type.
 */
public class LicenseCrypto {

  /** Code for "no valid licence found". */
  public static final int NO_LICENSE = 18;

  public static byte[] toBytes(String value) {
    return ByteUtils.stringToLatin1Bytes(value);
  }

  public static String bytesToString(byte[] value, int offset, int length) {
    return ByteUtils.bytesToLatin1Range(value, offset, Math.min(length, value.length - offset));
  }

  /**
   * XORs each byte with the two mix bytes in turn.
   */
  public static void transformKey(byte[] key, byte a, byte b) {
    for (int i = 0; i < key.length; i++) {
      key[i] ^= (i % 2 == 0) ? a : b;
    }
  }

  public static void mixBytes(byte[] key, byte a, byte b) {
    transformKey(key, a, b);
  }

  public static void encodeBytes(byte[] value, int offset) {
  }

  public static void decodeKey(byte[] key, int offset) {
  }

  public static int checkKey(byte[] licenseKey, byte[] key, int mode) {
    return NO_LICENSE;
  }

  public static int checkSerial(byte[] serial, byte[] extra, byte[] key, byte[] secret) {
    return NO_LICENSE;
  }

  public static int verifyNodeKey(byte[] licenseKey, byte[] nodeId, byte[] hardwareKey, byte[] hardwareSet) {
    return NO_LICENSE;
  }

  public static int getLicenseStatus(byte[] licenseKey) {
    return NO_LICENSE;
  }

  public static boolean isValidLicenseType(byte type) {
    return false;
  }

  public static boolean isNodeIndependent(byte type) {
    return false;
  }

  public static boolean isVersionBound(byte type) {
    return true;
  }

  public static boolean isTrial(byte type) {
    return false;
  }

  public static boolean hasRuntimeLicense(byte type) {
    return false;
  }

  public static int daysLeft(byte[] licenseKey) {
    return 0;
  }

  /**
   * This machine's node id: the hex of the first eight bytes of an MD5 over its host name.
   */
  public static String getNodeId() {
    try {
      byte[] d = java.security.MessageDigest.getInstance("MD5").digest(toBytes(java.net.InetAddress.getLocalHost().getHostName()));
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < 4; i++) {
        sb.append(Integer.toHexString((d[i] & 0xFF) | 0x100).substring(1));
      }
      return sb.toString().toUpperCase();
    } catch (Exception e) {
      return "00000000";
    }
  }

  /**
   * Copies the source bytes into the target; with no licence there is nothing to hide.
   */
  public static void encrypt(byte[] target, byte[] source, byte[] key) {
    System.arraycopy(source, 0, target, 0, Math.min(source.length, target.length));
  }
}
