package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/** The rules a status change goes through before a call-home: the report trigger and the throttle. */
public class ReportThrottleTest
{
   @Test
   public void throttleRefusesANormalCallAtTheDailyLimitButNotAPriorityOne()
   {
      List tickets = new LinkedList();
      for (int i = 0; i < 5; i++)
      {
         CallHomeThrottle ticket = new CallHomeThrottle(false);
         assertTrue(ticket.allowSend(tickets));
         tickets.add(ticket);
      }
      assertFalse(new CallHomeThrottle(false).allowSend(tickets));
      assertTrue(new CallHomeThrottle(true).allowSend(tickets));
   }

   @Test
   public void theFirstErrorReplacesTheWarningsAndTrimCutsAtAComma()
   {
      ReportTrigger trigger = new ReportTrigger();
      trigger.addWarning("Fan 1 Degraded");
      assertEquals("Warning: Fan 1 Degraded", trigger.text.toString());

      trigger.addError("Fan 2 Failed");
      trigger.addError("Port 3 Down");
      assertEquals("Fan 2 Failed, Port 3 Down", trigger.text.toString());
      assertEquals(2, trigger.errorCount);

      trigger.trimTo(12);
      assertEquals("Fan 2 Failed (more...)", trigger.text.toString());
   }
}
