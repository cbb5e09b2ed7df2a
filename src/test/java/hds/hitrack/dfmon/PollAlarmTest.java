package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** A failed fan, read from a Brocade switch's sensor table, raises an alarm in the report trigger. */
public class PollAlarmTest
{
   @BeforeClass
   public static void startMonitor() throws Exception
   {
      WebTestSupport.start();
   }

   @Test
   public void aFaultyFanRaisesAnErrorAndANominalOneDoesNot()
   {
      FibreDevice device = new FibreDevice("brocade1", "Lab", "SN4", "WEBTEST", "127.0.0.1", "", "none");
      device.setTypeFlags(16);
      assertTrue(device.detectType("1.3.6.1.4.1.1588.2.1.1.1"));
      BrocadeSystem sys = (BrocadeSystem) device.getSystemData();
      BrocadeSensor fan = new BrocadeSensor(1, sys);

      // swSensorType 2 is a fan; swSensorStatus 4 is nominal, 2 faulty.
      fan.storeValue(SnmpOid.parseOid(BrocadeSensor.SENSOR_ITEMS[0].getPathString() + ".1"), "2");
      fan.storeValue(SnmpOid.parseOid(BrocadeSensor.SENSOR_ITEMS[1].getPathString() + ".1"), "4");
      ReportTrigger nominal = new ReportTrigger();
      fan.writeTo(nominal);
      assertEquals(0, nominal.errorCount);

      fan.storeValue(SnmpOid.parseOid(BrocadeSensor.SENSOR_ITEMS[1].getPathString() + ".1"), "2");
      assertEquals("Faulty", fan.fieldToString(BrocadeSensor.FIELD_STATUS));
      ReportTrigger failed = new ReportTrigger();
      fan.writeTo(failed);
      assertEquals(1, failed.errorCount);
      assertTrue(failed.text.toString(), failed.text.toString().endsWith("Status"));
      assertFalse(failed.text.toString().startsWith("Warning"));
   }
}
