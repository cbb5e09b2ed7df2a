package teltetix;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import MiteRex.ControlException;
import MiteRex.DnsResolver;
import MiteRex.MxCore;

import org.junit.Test;

/**
 * Dns and Mx, driven through the engines they hand their calls to (DnsResolver, MxCore), against a
 * one-answer DNS server on loopback: an A record, and MX records whose names use compression pointers.
 */
public class DnsMxTest {

  /** Answers one query with the given answer records (appended after the question). */
  private static DatagramSocket server(final byte[] answers, final int count) throws Exception {
    return server(answers, count, 0, 0);
  }

  /** As above, with the response code (3 is NXDOMAIN) and the count of authority records given. */
  private static DatagramSocket server(final byte[] answers, final int count, final int rcode, final int authority) throws Exception {
    final DatagramSocket ds = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    new Thread() {
      public void run() {
        try {
          byte[] b = new byte[512];
          DatagramPacket p = new DatagramPacket(b, b.length);
          ds.receive(p);
          int n = p.getLength();
          byte[] r = new byte[n + answers.length];
          System.arraycopy(b, 0, r, 0, n);
          System.arraycopy(answers, 0, r, n, answers.length);
          r[2] = (byte) 0x81;
          r[3] = (byte) (0x80 | rcode);
          r[7] = (byte) count;
          r[9] = (byte) authority;
          ds.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
        } catch (Exception e) {
        }
      }
    }.start();
    return ds;
  }

  @Test
  public void dnsReadsAnARecord() throws Exception {
    // name = pointer to the question name (offset 12), type A, class IN, TTL 60, 4 bytes
    DatagramSocket ds = server(new byte[] {(byte) 0xC0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 10, 1, 2, 3}, 1);
    Dns dns = new Dns();
    final List<String> responses = new ArrayList<String>();
    dns.addDnsEventListener(new DefaultDnsEventListener() {
      public void response(DnsResponseEvent e) { responses.add(e.domain + " " + e.statusCode); }
    });
    DnsResolver engine = new DnsResolver(dns, dns);
    engine.setTimeout(5);
    engine.setHost("127.0.0.1");
    engine.setDNSPort(ds.getLocalPort());
    engine.lookup("host.example");
    assertEquals("[host.example 0]", responses.toString());
    assertEquals("10.1.2.3", engine.getRecordValue(0, "Address"));
    assertEquals("host.example", engine.getRecordValue(0, "Domain"));
    assertEquals("60", engine.getRecordValue(0, "TimeToLive"));
  }

  @Test
  public void mxListsTheMailServersAndPicksTheLowestPrecedence() throws Exception {
    // two MX records: 20 "mx2" + pointer to the domain, 10 "mx1" + pointer to the domain
    byte[] answers = {
      (byte) 0xC0, 12, 0, 15, 0, 1, 0, 0, 1, 0, 0, 8, 0, 20, 3, 'm', 'x', '2', (byte) 0xC0, 12,
      (byte) 0xC0, 12, 0, 15, 0, 1, 0, 0, 1, 0, 0, 8, 0, 10, 3, 'm', 'x', '1', (byte) 0xC0, 12};
    DatagramSocket ds = server(answers, 2);
    Mx mx = new Mx();
    final List<String> responses = new ArrayList<String>();
    mx.addMxEventListener(new DefaultMxEventListener() {
      public void response(MxResponseEvent e) {
        responses.add(e.mailServer + " " + e.precedence + " " + e.timeToLive + (e.authoritative ? " last" : ""));
      }
    });
    MxCore engine = new MxCore(mx, mx);
    engine.setTimeout(5);
    engine.setDNSServer("127.0.0.1");
    engine.setDNSPort(ds.getLocalPort());
    engine.resolve("mail.example");
    assertEquals("[mx2.mail.example 20 256, mx1.mail.example 10 256 last]", responses.toString());
    assertEquals("mx1.mail.example", engine.mailServer);
  }

  @Test(timeout = 20000)
  public void aQueryWithNoAnswerTimesOutAndCanBeInterrupted() throws Exception {
    DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    Dns dns = new Dns();
    final DnsResolver engine = new DnsResolver(dns, dns);
    engine.setTimeout(1);
    engine.setHost("127.0.0.1");
    engine.setDNSPort(silent.getLocalPort());
    try {
      engine.lookup("host.example");
      fail("no timeout");
    } catch (ControlException e) {
      assertEquals(201, e.errorCode);
    }
    engine.setTimeout(60);
    final ControlException[] thrown = new ControlException[1];
    Thread query = new Thread() {
      public void run() {
        try { engine.lookup("host.example"); } catch (ControlException e) { thrown[0] = e; }
      }
    };
    query.start();
    // Dns.interrupt hands the call to the engine's interrupt.
    while (query.isAlive()) {
      engine.interrupt();
      query.join(100);
    }
    assertEquals(301, thrown[0].errorCode);
    silent.close();
  }

  private static String lookup(DatagramSocket ds, int queryType, String name, List<String> responses) throws Exception {
    Dns dns = new Dns();
    dns.addDnsEventListener(new DefaultDnsEventListener() {
      public void response(DnsResponseEvent e) { responses.add(e.domain + " " + e.statusCode); }
    });
    DnsResolver engine = new DnsResolver(dns, dns);
    engine.setTimeout(5);
    engine.setHost("127.0.0.1");
    engine.setDNSPort(ds.getLocalPort());
    engine.queryType = queryType;
    engine.lookup(name);
    return responses.isEmpty() || responses.get(0).endsWith(" 0") ? engine.getRecordValue(0, queryType == Dns.qtText ? "Text" : "DomainName") : "";
  }

  @Test
  public void dnsReadsTxtAndPtrRecordsAndReportsNxdomain() throws Exception {
    List<String> responses = new ArrayList<String>();
    byte[] txt = {(byte) 0xC0, 12, 0, 16, 0, 1, 0, 0, 0, 60, 0, 12, 11, 'v', '=', 's', 'p', 'f', '1', ' ', '-', 'a', 'l', 'l'};
    assertEquals("v=spf1 -all", lookup(server(txt, 1), Dns.qtText, "example.test", responses));
    byte[] ptr = {(byte) 0xC0, 12, 0, 12, 0, 1, 0, 0, 0, 60, 0, 14, 4, 'h', 'o', 's', 't', 7, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 0};
    assertEquals("host.example", lookup(server(ptr, 1), Dns.qtPointer, "3.2.1.10.in-addr.arpa", responses));
    responses.clear();
    // NXDOMAIN with the zone's SOA in the authority section, as a name server answers it
    byte[] soa = {(byte) 0xC0, 20, 0, 6, 0, 1, 0, 0, 0, 60, 0, 30, 2, 'n', 's', 0, 4, 'r', 'o', 'o', 't', 0,
        0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1};
    lookup(server(soa, 0, 3, 1), Dns.qtAddress, "missing.example", responses);
    assertEquals("[missing.example 3]", responses.toString());
  }

  @Test
  public void theStatusCodeIsTheAnswersCode() throws Exception {
    byte[] soa = {(byte) 0xC0, 20, 0, 6, 0, 1, 0, 0, 0, 60, 0, 30, 2, 'n', 's', 0, 4, 'r', 'o', 'o', 't', 0,
        0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1};
    DatagramSocket ds = server(soa, 0, 3, 1);
    Dns dns = new Dns();
    dns.setDNSServer("127.0.0.1");
    dns.setDNSPort(ds.getLocalPort());
    dns.setTimeout(5);
    java.lang.reflect.Field f = Dns.class.getDeclaredField("engine");
    f.setAccessible(true);
    ((DnsResolver) f.get(dns)).lookup("missing.example");
    assertEquals("Name error", dns.getStatus());
    assertEquals(3, dns.getStatusCode());
  }
}
