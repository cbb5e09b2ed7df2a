package MiteRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LicenseCheckerTest {
   @Test
   public void refusesAnyKeyAndHandsOutNoRuntimeLicense() {
      try {
         LicenseChecker.check(28, Object.class, "ANY-KEY-0000");
         fail("a key was accepted");
      } catch (ControlException e) {
         assertEquals(LicenseChecker.LICENSE_ERROR, e.errorCode);
      }
      int[] status = new int[1];
      assertEquals("", LicenseChecker.getRuntimeKey(28, Object.class, status));
      assertEquals(LicenseChecker.LICENSE_ERROR, status[0]);
   }
}
