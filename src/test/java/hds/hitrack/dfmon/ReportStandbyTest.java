package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * A backup monitor registers with its primary, takes over when it goes silent and gives back; its
 * poll groups run only while it has taken over.
 */
public class ReportStandbyTest
{
   @Test
   public void backupRegistersTakesOverAndGivesBack() throws Exception
   {
      AtomicReference<String> query = new AtomicReference<String>();
      AtomicReference<String> reply = new AtomicReference<String>("basic");
      HttpServer primary = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      primary.createContext("/CGI-PRIMARY", exchange -> {
         query.set(exchange.getRequestURI().getQuery());
         byte[] body = ("<?xml version=\"1.0\" ?> <Primary Type=\"" + reply.get() + "\" SiteID=\"P1\">\r\n"
               + "<ErrorText>Refused</ErrorText>\r\n</Primary>\r\n").getBytes("UTF-8");
         exchange.sendResponseHeaders(200, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      primary.start();
      PrimaryPoller poller = PrimaryPoller.instance;
      PollGroup.initInstances();
      try
      {
         poller.setPrimaryUrlQuietly("http://127.0.0.1:" + primary.getAddress().getPort() + "/");
         long start = System.currentTimeMillis();
         poller.update(poller.callPrimary(), new Date(start));
         assertEquals(StandbyState.BACKUP, poller.getState());
         assertTrue(query.get(), query.get().startsWith("type=backup&callUrl="));
         assertNull(poller.getErrorText());
         assertEquals(false, polling());

         // Silent for less than PrimaryMissLimit (3) periods of 60 s: still a backup.
         poller.update(false, new Date(start + 120000L));
         assertEquals(StandbyState.BACKUP, poller.getState());
         poller.update(false, new Date(start + 181000L));
         assertEquals(StandbyState.TAKENOVER, poller.getState());
         assertEquals(true, polling());

         // The primary answers again: this monitor gives back.
         poller.update(poller.callPrimary(), new Date(start + 240000L));
         assertEquals(StandbyState.RECOVERED, poller.getState());
         assertEquals(false, polling());

         // A primary that refuses this backup leaves it idle, with the reason.
         reply.set("error");
         poller.update(poller.callPrimary(), new Date(start + 300000L));
         assertEquals(StandbyState.IDLE, poller.getState());
         assertEquals("Refused", poller.getErrorText());
      }
      finally
      {
         poller.setPrimaryUrlQuietly("");
         primary.stop(0);
         PollGroup.disableAll();
      }
   }

   /** The running flag of the storage arrays' poll group, which keeps its control thread polling. */
   private static Object polling() throws Exception
   {
      return ReportFtpCallHomeTest.field(PollGroup.deviceControl, "running");
   }
}
