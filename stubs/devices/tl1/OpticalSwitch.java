/*
 * Stand-in for an optical switch's TL1 command port (as the monitor's ADVA family polls it), not
 * the device: a TCP server on 127.0.0.1 that reads TL1 commands ended by ';' (telnet option bytes
 * are skipped) and answers the ones the monitor's commands build, in the response form its
 * AlarmCommand.decodeHeader and the commands' parsers read:
 *   ACT-USER:tid:user:ctag::password;   COMPLD for its account, else DENY PLNA
 *   CANC-USER:tid:user:ctag;            COMPLD
 *   RTRV-ALM-ALL:tid:ALL:ctag::,,,,;    one line per alarm it holds   (only while logged on)
 *   RTRV-EQPT:tid:ALL:ctag;             one line per equipment item   (only while logged on)
 *   RTRV-LOG:...;                       no log entries                (only while logged on)
 * anything else: DENY IICM. It holds a small equipment list (a shelf, a power supply, a failed fan,
 * a channel module) and an alarm list (the fan's alarm, raised an hour before it started).
 * Used by hds.hitrack.dfmon.PollTl1Test. Try run (the monitor connects to port 2025):
 * java -cp target/classes devices.tl1.OpticalSwitch PORT [USER PASSWORD]
 */
package devices.tl1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class OpticalSwitch
{
   private final ServerSocket server;
   private final String sid = "OPTSW1";
   private final String user;
   private final String password;
   /** access id, type, parameters (NAME=value,...), primary state, secondary state */
   public final List<String[]> equipment = new ArrayList<String[]>();
   /** access id, type, notification code, condition, service effect, date MM-dd, time HH-mm-ss,
    *  location, direction, time period, description */
   public final List<String[]> alarms = new ArrayList<String[]>();
   /** The commands received, in order. */
   public final List<String> commands = new ArrayList<String>();

   public OpticalSwitch(int port, String user, String password) throws IOException
   {
      this.user = user;
      this.password = password;
      equipment.add(new String[] {"SHELF-1", "SHELF7", "CLEI=OPT7SH0001,FWREV=4.2.0,HWREV=2.1,"
            + "PARTNR=7000-0001-02,SERNO=OS7A000123,SWREV=4.2.0,UNITNAME=SHELF7,VENDID=OPTLAB", "IS-NR", ""});
      equipment.add(new String[] {"PSU-1-1", "PSU-AC", "HWREV=1.3,PARTNR=7000-0210-01,SERNO=OS7P004411,"
            + "UNITNAME=PSU-AC", "IS-NR", ""});
      equipment.add(new String[] {"FAN-1-1", "FAN7", "HWREV=1.0,PARTNR=7000-0300-01,SERNO=OS7F009876,"
            + "UNITNAME=FAN7", "OOS-AU", "FLT"});
      equipment.add(new String[] {"MOD-1-3", "CH10G", "FWREV=4.2.0,HWREV=3.0,PARTNR=7000-1010-03,"
            + "SERNO=OS7M020202,SWREV=4.2.0,UNITNAME=CH10G,CHANNEL=C21", "IS-NR", ""});
      Date raised = new Date(System.currentTimeMillis() - 3600000L);
      alarms.add(new String[] {"FAN-1-1", "EQPT", "MJ", "FANFAIL", "NSA",
            new SimpleDateFormat("MM-dd").format(raised), new SimpleDateFormat("HH-mm-ss").format(raised),
            "NEND", "NA", "NA", "Fan failure"});
      server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
      Thread accepter = new Thread("tl1-switch")
      {
         public void run()
         {
            try
            {
               while (true)
               {
                  final Socket s = server.accept();
                  Thread session = new Thread("tl1-session")
                  {
                     public void run()
                     {
                        serve(s);
                     }
                  };
                  session.setDaemon(true);
                  session.start();
               }
            }
            catch (IOException closed)
            {
            }
         }
      };
      accepter.setDaemon(true);
      accepter.start();
   }

   public int getPort()
   {
      return server.getLocalPort();
   }

   public void close() throws IOException
   {
      server.close();
   }

   private void serve(Socket s)
   {
      boolean loggedOn = false;
      try (Socket socket = s)
      {
         InputStream in = socket.getInputStream();
         OutputStream out = socket.getOutputStream();
         ByteArrayOutputStream command = new ByteArrayOutputStream();
         for (int b; (b = in.read()) >= 0; )
         {
            if (b == 255)
            {
               // telnet IAC: skip the command and its option byte
               int verb = in.read();
               if (verb >= 251 && verb <= 254)
                  in.read();
               continue;
            }
            if (b != ';')
            {
               if (b >= ' ')
                  command.write(b);
               continue;
            }
            String text = command.toString("ISO-8859-1").trim();
            command.reset();
            synchronized (commands)
            {
               commands.add(text);
            }
            String[] part = text.split(":", -1);
            String verb = part[0].toUpperCase();
            String ctag = part.length > 3 ? part[3] : "0";
            List<String> body = new ArrayList<String>();
            String code = "COMPLD";
            if (verb.equals("ACT-USER"))
            {
               loggedOn = part.length > 5 && part[2].equals(user) && part[5].equals(password);
               if (!loggedOn)
                  code = deny(body, "PLNA", "Login Not Active");
            }
            else if (verb.equals("CANC-USER"))
               loggedOn = false;
            else if (!verb.equals("RTRV-ALM-ALL") && !verb.equals("RTRV-EQPT") && !verb.equals("RTRV-LOG"))
               code = deny(body, "IICM", "Invalid Command");
            else if (!loggedOn)
               code = deny(body, "PLNA", "Login Not Active");
            else if (verb.equals("RTRV-ALM-ALL"))
            {
               for (String[] a : alarms)
                  body.add("   \"" + a[0] + ',' + a[1] + ':' + a[2] + ',' + a[3] + ',' + a[4] + ',' + a[5] + ',' + a[6]
                        + ',' + a[7] + ',' + a[8] + ',' + a[9] + ":\\\"" + a[10] + "\\\"\"");
               if (body.isEmpty())
                  body.add("   /* No alarms present. */");
            }
            else if (verb.equals("RTRV-EQPT"))
            {
               for (String[] e : equipment)
                  body.add("   \"" + e[0] + ':' + e[1] + ':' + e[2] + ':' + e[3] + ',' + e[4] + '"');
               if (body.isEmpty())
                  body.add("   /* No matching equipment found. */");
            }
            else
               body.add("   /* No matching log entries found. */");
            StringBuilder reply = new StringBuilder("\r\n\n   " + sid + ' '
                  + new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date()) + "\r\nM  " + ctag + ' ' + code + "\r\n");
            for (String line : body)
               reply.append(line).append("\r\n");
            reply.append(';');
            out.write(reply.toString().getBytes("ISO-8859-1"));
            out.flush();
         }
      }
      catch (IOException gone)
      {
      }
   }

   private static String deny(List<String> body, String errorCode, String text)
   {
      body.add("   " + errorCode);
      body.add("   /* " + text + " */");
      return "DENY";
   }

   public static void main(String[] args) throws Exception
   {
      OpticalSwitch sw = new OpticalSwitch(Integer.parseInt(args[0]), args.length > 2 ? args[1] : "operator",
            args.length > 2 ? args[2] : "operator-pass");
      System.out.println("TL1 stand-in on 127.0.0.1:" + sw.getPort());
      Thread.currentThread().join();
   }
}
