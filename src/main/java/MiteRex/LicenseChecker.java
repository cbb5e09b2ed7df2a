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

   private LicenseChecker() {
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
}
