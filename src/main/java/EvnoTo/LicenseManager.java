package EvnoTo;

/**
 * The name one component calls the licence check by; the check is Dispatcher's.
 */
public class LicenseManager extends Dispatcher {

    private LicenseManager() {
    }
}
