package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import EvdeRia.SnmpEventForwarder;
import EvdeRia.SnmpValue;

import pelmelor.Snmpmgr;

/**
 * Runs an SNMP family's poll request by request against Debian's snmpd on 127.0.0.1:16161
 * (.ci/peers/snmp.sh, community public; the families' stand-in data in stubs/devices/snmp/).
 * The family's fetchWith asks the monitor's Snmpmgr, whose licence check refuses; behind it the
 * engine Snmpmgr hands its calls to (built as Snmpmgr builds it) sends the same request to snmpd,
 * and each answer goes to processResponse as SnmpPoller.pollObjects hands it on.
 */
final class SnmpFamilyPoll
{
   final Snmpmgr mgr = new Snmpmgr();
   final SnmpEventForwarder engine;
   PollResult result = PollResult.carryOn;
   int requests;

   SnmpFamilyPoll() throws Exception
   {
      engine = new SnmpEventForwarder(mgr, mgr);
      engine.setAddress("127.0.0.1");
      engine.setPort(16161);
      engine.setTimeout(5);
      engine.setSnmpVersion(2);
   }

   /** The device as the monitor creates it, its type confirmed by the answered sysObjectID. */
   static FibreDevice confirmed(String name, String serial, int type, String sysObjectId)
   {
      FibreDevice device = new FibreDevice(name, "Lab", serial, "WEBTEST", "127.0.0.1", "", "none");
      device.setTypeFlags(type);
      assertTrue(device.detectType(sysObjectId));
      return device;
   }

   /** One poll to its end; then, as SnmpPoller ends a good poll, the time stamp and the rows' report. */
   static ReportTrigger pollToEnd(FibreDevice device, int max) throws Exception
   {
      SnmpDevice sys = device.getSystemData();
      sys.setListener(new DevicePoller(9));
      assertEquals(PollResult.allDone, new SnmpFamilyPoll().run(sys, max));
      device.setDate2(8);
      sys.discardUnscanned();
      return sys.collectRows(device);
   }

   /** Polls until the family says it is done (or failed), at most max requests. */
   PollResult run(SnmpDevice sys, int max) throws Exception
   {
      for (; result == PollResult.carryOn && requests < max; requests++)
      {
         SnmpValue[] answers = fetch(sys);
         if (answers == null)
         {
            result = sys.getErrorResult();
            break;
         }
         for (SnmpValue answer : answers)
            if (result == PollResult.carryOn)
               result = sys.processResponse(answer.oid, answer.value);
      }
      return result;
   }

   /** Runs one fetchWith: the request it put in the manager, sent by the engine; the answers. */
   SnmpValue[] fetch(SnmpDevice sys) throws Exception
   {
      boolean next;
      try
      {
         if (!sys.fetchWith(mgr))
            return null;
         throw new AssertionError("the licence check let the request through");
      }
      catch (RuntimeException | pelmelor.PelmeLorException refused)
      {
         next = false;
         for (StackTraceElement frame : refused.getStackTrace())
            next |= frame.getMethodName().equals("sendGetNextRequest");
      }
      engine.varBinds.clear();
      for (int i = 0; i < mgr.getObjects().size(); i++)
         engine.varBinds.add(new SnmpValue(mgr.getObjects().item(i).getOid()));
      if (next)
         engine.getNext();
      else
         engine.get();
      SnmpValue[] answers = new SnmpValue[engine.varBinds.size()];
      for (int i = 0; i < answers.length; i++)
         answers[i] = (SnmpValue) engine.varBinds.get(i);
      return answers;
   }
}
