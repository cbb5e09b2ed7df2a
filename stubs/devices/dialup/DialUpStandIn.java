package devices.dialup;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the modem on the monitor's serial port and the remote call center it dials, not
 * rebuilt: it runs on the far end of a pty pair and reads and writes its device file as the
 * javax.comm stand-in does, speaking what the monitor's DialUpAgent (dialOut, sendCommand,
 * serialEvent, sendZipFile, hangUp) sends and reads, worked out from that class.
 * As the modem, a line ends at CR (LF is skipped); the command is the line from its last "AT" on
 * (the hang-up line carries the DialUpTerm string before ATH0). It echoes the command and answers
 * in verbose form: CONNECT 9600 to a dial (ATD...), OK to another AT command, ERROR to a line that
 * is not an AT command.
 * After CONNECT, as the call center: it waits for the monitor's call-type byte (0x9B incoming,
 * 0x9A outgoing), then sends each command framed as the agent reads it (sync EA DB, 00, command,
 * two-octet length, parameters, XOR check byte) and checks each answer's frame and check byte:
 * login (key BE EF 2D), version, site id, the file size of dfmon.zip (the monitor's default
 * ZipFileName), block reads until the whole file is read (saved into SAVEDIR), the daily call
 * time (0xD0) when CALLTIME (minutes after midnight) is given, and end call. Then it is the modem
 * again, for the hang-up and the next call.
 * Used by hds.hitrack.dfmon.ReportDialUpTest. Run:
 *   socat pty,raw,echo=0,link=ttyMon pty,raw,echo=0,link=ttyModem &
 *   java -cp target/classes devices.dialup.DialUpStandIn ttyModem SAVEDIR [CALLTIME]
 */
public final class DialUpStandIn implements Runnable
{
   static final String ZIP_NAME = "dfmon.zip";
   static final int BLOCK_SIZE = 256;

   private final InputStream in;
   private final OutputStream out;
   private final File saveDir;
   private final int callTime;

   /** callTime: the daily call time to send, or -1 to send none. */
   public DialUpStandIn(String device, File saveDir, int callTime) throws IOException
   {
      this.in = new FileInputStream(device);
      this.out = new FileOutputStream(device);
      this.saveDir = saveDir;
      this.callTime = callTime;
   }

   /** Serves modem lines and calls until the device file ends. */
   public void run()
   {
      try
      {
         while (true)
         {
            String line = readLine();
            int at = line.toUpperCase().lastIndexOf("AT");
            String command = at < 0 ? line : line.substring(at);
            if (command.isEmpty())
               continue;
            String result = at < 0 ? "ERROR" : command.toUpperCase().startsWith("ATD") ? "CONNECT 9600" : "OK";
            write((command + "\r\r\n" + result + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            System.out.println("modem: " + command + " -> " + result);
            if (result.startsWith("CONNECT"))
            {
               try
               {
                  call();
               }
               catch (EOFException e)
               {
                  throw e;
               }
               catch (IOException e)
               {
                  System.out.println("center: " + e.getMessage());
               }
            }
         }
      }
      catch (IOException e)
      {
         System.out.println("modem: device closed (" + e.getMessage() + ")");
      }
   }

   /** Runs one call; a failure is printed, and the call is ended. */
   private void call() throws IOException
   {
      int type;
      do
         type = read();
      while (type == '\r' || type == '\n');
      System.out.println("center: call type " + hex(type));
      try
      {
         byte[] login = command(0x10, 0xBE, 0xEF, 0x2D);
         System.out.println("center: login answer " + hex(login[0]));
         if (login[0] != 0x33)
            throw new IOException("login refused");
         System.out.println("center: version " + hex(command(0x12)[0]));
         System.out.println("center: site id " + new String(command(0x1B), StandardCharsets.ISO_8859_1).trim());
         byte[] name = ZIP_NAME.getBytes(StandardCharsets.ISO_8859_1);
         byte[] sizeParams = new byte[name.length + 1];
         sizeParams[0] = (byte) name.length;
         System.arraycopy(name, 0, sizeParams, 1, name.length);
         byte[] size = command(0x8D, sizeParams);
         if (size[0] != 1)
            throw new IOException(ZIP_NAME + " not found");
         int length = number(size, 1, 3);
         System.out.println("center: file size of " + ZIP_NAME + " " + length);
         ByteArrayOutputStream zip = new ByteArrayOutputStream();
         for (int block = 0; block * BLOCK_SIZE < length; block++)
         {
            int count = Math.min(BLOCK_SIZE, length - block * BLOCK_SIZE);
            byte[] read = new byte[56];
            int[] values = {block, BLOCK_SIZE, count};
            for (int i = 0; i < 3; i++)
            {
               read[2 * i] = (byte) (values[i] >> 8);
               read[2 * i + 1] = (byte) values[i];
            }
            for (int i = 6; i < read.length; i++)
               read[i] = i - 6 < name.length ? name[i - 6] : (byte) ' ';
            byte[] data = command(0x8C, read);
            if (data[0] != 1 || data.length != count + 1)
               throw new IOException("block " + block + " not read");
            zip.write(data, 1, count);
         }
         File saved = new File(saveDir, ZIP_NAME);
         Files.write(saved.toPath(), zip.toByteArray());
         System.out.println("center: saved " + saved.getAbsolutePath());
         if (callTime >= 0)
         {
            byte[] answer = command(0xD0, callTime >> 8, callTime & 0xFF);
            System.out.println("center: call time answer " + hex(answer[0]) + ", DailyCall " + number(answer, 1, 2));
         }
      }
      catch (EOFException e)
      {
         throw e;
      }
      catch (IOException e)
      {
         System.out.println("center: call failed: " + e.getMessage());
      }
      command(0x11);
      System.out.println("center: call ended");
   }

   private byte[] command(int command, int... params) throws IOException
   {
      byte[] b = new byte[params.length];
      for (int i = 0; i < b.length; i++)
         b[i] = (byte) params[i];
      return command(command, b);
   }

   /** Sends one framed command and returns the data of its answer, whose frame it checks. */
   private byte[] command(int command, byte[] params) throws IOException
   {
      byte[] frame = new byte[params.length + 7];
      frame[0] = (byte) 0xEA;
      frame[1] = (byte) 0xDB;
      frame[3] = (byte) command;
      frame[4] = (byte) (params.length >> 8);
      frame[5] = (byte) params.length;
      System.arraycopy(params, 0, frame, 6, params.length);
      for (int i = 0; i < frame.length - 1; i++)
         frame[frame.length - 1] ^= frame[i];
      write(frame);
      byte[] head = readBytes(6);
      if ((head[0] & 0xFF) != 0xEA || (head[1] & 0xFF) != 0xDB || head[2] != 0 || (head[3] & 0xFF) != command)
         throw new IOException("bad answer header to " + hex(command));
      byte[] data = readBytes(number(head, 4, 2));
      int check = 0;
      for (byte b : head)
         check ^= b;
      for (byte b : data)
         check ^= b;
      if ((byte) check != (byte) read())
         throw new IOException("bad check byte in the answer to " + hex(command));
      return data;
   }

   private String readLine() throws IOException
   {
      StringBuilder line = new StringBuilder();
      for (int c; (c = read()) != '\r'; )
         if (c != '\n')
            line.append((char) c);
      return line.toString();
   }

   private byte[] readBytes(int count) throws IOException
   {
      byte[] b = new byte[count];
      for (int i = 0; i < count; i++)
         b[i] = (byte) read();
      return b;
   }

   private int read() throws IOException
   {
      int c = in.read();
      if (c < 0)
         throw new EOFException("end of the device file");
      return c;
   }

   private void write(byte[] b) throws IOException
   {
      out.write(b);
      out.flush();
   }

   private static int number(byte[] b, int offset, int length)
   {
      int value = 0;
      for (int i = 0; i < length; i++)
         value = value * 256 + (b[offset + i] & 0xFF);
      return value;
   }

   private static String hex(int b)
   {
      return String.format("%02X", b & 0xFF);
   }

   public static void main(String[] args) throws Exception
   {
      DialUpStandIn standIn = new DialUpStandIn(args[0], new File(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : -1);
      System.out.println("dial-up stand-in on " + args[0] + ", saving into " + args[1]);
      standIn.run();
   }
}
