package teltetix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A loopback SMTP server for the mail tests: it accepts one session and records the envelope
 * recipients and the message data it receives.
 */
class SmtpPeer extends Thread {
  final ServerSocket server;
  final List<String> recipients = new ArrayList<String>();
  final StringBuilder data = new StringBuilder();
  String from;

  SmtpPeer() throws Exception {
    server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    server.setSoTimeout(10000);
    setDaemon(true);
    start();
  }

  int port() {
    return server.getLocalPort();
  }

  public void run() {
    try (Socket s = server.accept()) {
      s.setSoTimeout(10000);
      BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
      OutputStream out = s.getOutputStream();
      out.write("220 peer ready\r\n".getBytes());
      for (String line; (line = in.readLine()) != null; ) {
        String cmd = line.toUpperCase();
        String reply = "250 ok";
        if (cmd.startsWith("EHLO")) {
          reply = "250-peer\r\n250 8BITMIME";
        } else if (cmd.startsWith("MAIL FROM:")) {
          from = line.substring(10).trim();
        } else if (cmd.startsWith("RCPT TO:")) {
          recipients.add(line.substring(8).trim());
        } else if (cmd.equals("DATA")) {
          out.write("354 go on\r\n".getBytes());
          for (String d; (d = in.readLine()) != null && !d.equals("."); ) {
            data.append(d.startsWith("..") ? d.substring(1) : d).append("\n");
          }
        } else if (cmd.equals("QUIT")) {
          out.write("221 bye\r\n".getBytes());
          break;
        }
        out.write((reply + "\r\n").getBytes());
      }
    } catch (Exception e) {
    } finally {
      try {
        server.close();
      } catch (Exception e) {
      }
    }
  }
}
