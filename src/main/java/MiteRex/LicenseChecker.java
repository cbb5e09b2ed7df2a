package MiteRex;

/**
 * The licence check of the protocol components. Each component passes its product number, its
 * class and its runtime licence before it acts. No licence key can be had for this build, so the
 * check finds none valid: every check raises the licence error and no runtime licence is handed
 * out. The other licence names the components call (LicenseManager, LicenseHelper, LicenseUtil,
 * LicenseGuard, ...) are this one check.
 */
public class LicenseChecker {
   public static final int LICENSE_ERROR = 9999;

   /** Code of a serial number and key that do not match: every pair. */
   public static final int INVALID_KEY = 1;

   protected LicenseChecker() {
   }

   /** Raises the licence error: no key is valid. */
   public static void check(int product, Class component, Object runtimeLicense) throws ControlException {
      throw new ControlException(LICENSE_ERROR, "No valid license found for " + (component == null ? "product " + product : component.getName()) + ".");
   }

   public static void checkLicense(int product, Class component, Object runtimeLicense) throws ControlException {
      check(product, component, runtimeLicense);
   }

   public static void verifyLicense(int product, Class component, Object runtimeLicense) throws ControlException {
      check(product, component, runtimeLicense);
   }

   public static void validateLicense(int product, Class component, Object runtimeLicense) throws ControlException {
      check(product, component, runtimeLicense);
   }

   /** The runtime licence installed for the component: there is none. status[0] gets the licence error. */
   public static String getLicense(int product, Class component, Object status) {
      if (status instanceof int[] && ((int[])status).length > 0) {
         ((int[])status)[0] = LICENSE_ERROR;
      }
      return "";
   }

   public static String readLicense(int product, Class component, Object status) {
      return getLicense(product, component, status);
   }

   public static String fetchLicense(int product, Class component, Object status) {
      return getLicense(product, component, status);
   }

   public static String lookupLicense(int product, Class component, Object status) {
      return getLicense(product, component, status);
   }

   public static String getRuntimeKey(int product, Class component, Object status) {
      return getLicense(product, component, status);
   }

   /** Fills the about entries: with no licence there is nothing licensed to list. */
   public static void fillAboutValues(int product, Class component, Object keys, Object values, boolean runtime) {
   }

   public static void readAboutInfo(int product, Class component, Object keys, Object values, boolean runtime) {
      fillAboutValues(product, component, keys, values, runtime);
   }

   public static void populate(int product, Class component, Object keys, Object values, boolean runtime) {
      fillAboutValues(product, component, keys, values, runtime);
   }

   public static void applyTagValues(int product, Class component, Object keys, Object values, boolean runtime) {
      fillAboutValues(product, component, keys, values, runtime);
   }

   /**
    * Verifies the installed licence: there is none. status[0] gets the licence error and the
    * licence error is raised.
    */
   public static void queryLicense(int product, Class component, Object status, Object values, boolean runtime) throws ControlException {
      getLicense(product, component, status);
      check(product, component, null);
   }

   /** Checks a serial number and key against a secret: no pair is valid. */
   public static int validateSerial(byte[] serial, byte[] extra, byte[] key, byte[] secret) {
      return INVALID_KEY;
   }

   /** The secret a key would be checked against is left as it is: no key is checked. */
   public static void scramble(byte[] secret, byte a, byte b) {
   }

   /** The serial number is checked as typed. */
   public static void encode(byte[] serial, int offset) {
   }

   /** This machine's node id: the hex of the first four bytes of an MD5 over its host name. */
   public static String getNodeId() {
      try {
         byte[] d = java.security.MessageDigest.getInstance("MD5").digest(java.net.InetAddress.getLocalHost().getHostName().getBytes("ISO-8859-1"));
         StringBuffer sb = new StringBuffer();
         for (int i = 0; i < 4; i++) {
            sb.append(Integer.toHexString((d[i] & 0xFF) | 0x100).substring(1));
         }
         return sb.toString().toUpperCase();
      } catch (Exception e) {
         return "00000000";
      }
   }
}
