package EvnoTo;

import static org.junit.Assert.*;

import org.junit.Test;

/** The components' licence check refuses every key. */
public class LicenseTest {

  @Test
  public void everyKeyIsRefused() {
    for (String key : new String[] {null, "", "0123456789ABCDEF"}) {
      try {
        Dispatcher.checkLicense(18, Object.class, key);
        fail("key accepted: " + key);
      } catch (TelteTixException e) {
        assertEquals(Dispatcher.LICENSE_ERROR, e.errorCode);
      }
    }
    assertNull(LicenseManager.resolveLicense(55, Object.class, new int[1]));
  }
}
