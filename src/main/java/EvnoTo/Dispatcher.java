package EvnoTo;

/**
 * The licence check of the components. Each component passes its product number, its class and
 * its runtime licence key; no key is valid, so every check raises the licence error, and no
 * runtime licence or licence information is ever returned. The components call it under many
 * method names; all of them end here.
 */
public class Dispatcher {

    public static final int LICENSE_ERROR = 9000;

    protected Dispatcher() {
    }

    /** Refuses the key. */
    public static void checkLicense(int product, Class component, String key) throws TelteTixException {
        throw new TelteTixException(LICENSE_ERROR, "No valid license found for " + (component == null ? "this component" : component.getName()) + ".");
    }

    /** There is no runtime licence to give. */
    public static String getLicense(int product, Class component, int[] result) {
        if (result != null && result.length > 0) result[0] = LICENSE_ERROR;
        return null;
    }

    /** There is no licence information to give: the arrays are left as they are. */
    public static void getLicenseInfo(int product, Class component, int[] values, String[] texts, boolean design) {
    }

    public static void checkLicense(int product, Class component, int[] result) throws TelteTixException {
        checkLicense(product, component, (String) null);
    }

    public static void checkLicense(int product, Class component, int[] values, String[] texts, boolean design) {
        getLicenseInfo(product, component, values, texts, design);
    }

    // The other names the components call the same three forms by.
    public static void check(int p, Class c, String k) { checkLicense(p, c, k); }
    public static void checkRuntimeLicense(int p, Class c, String k) { checkLicense(p, c, k); }
    public static void validate(int p, Class c, String k) { checkLicense(p, c, k); }
    public static void validateLicense(int p, Class c, String k) { checkLicense(p, c, k); }
    public static void verify(int p, Class c, String k) { checkLicense(p, c, k); }
    public static void verifyLicense(int p, Class c, String k) { checkLicense(p, c, k); }
    public static void dispatch(int p, Class c, String k) { checkLicense(p, c, k); }

    public static String dispatch(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String fetchLicense(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String fetchRuntimeLicense(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String fetchValue(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String findLicense(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String getRuntimeLicense(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String getValue(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String loadLicense(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String loadRuntimeLicense(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String lookupLicense(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String lookupRuntimeLicense(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String query(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String queryLicense(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String readLicense(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String readRuntimeLicense(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String resolveLicense(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String runtimeLicense(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String validate(int p, Class c, int[] r) { return getLicense(p, c, r); }
    public static String verify(int p, Class c, int[] r) { return getLicense(p, c, r); }

    public static void about(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void applyAboutProperties(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void checkAbout(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void collectLicenseInfo(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void describeSettings(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void dispatch(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void fetchAboutInfo(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void fillAboutInfo(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void fillAboutTags(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void fillAboutValues(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void fillInfo(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void fillValues(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void invoke(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void loadAbout(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void loadEnumValues(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void readLicenseInfo(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void validate(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
    public static void verifyLicense(int p, Class c, int[] v, String[] t, boolean d) { getLicenseInfo(p, c, v, t, d); }
}
