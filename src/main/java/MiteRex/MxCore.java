package MiteRex;

import java.util.Vector;

/**
 * The Mx engine: asks the DNS server for the MX records of a domain and reports each mail server
 * through ResponseListener.fireResponse (request id, domain, mail server, precedence, time to live,
 * status code, description, last). mailServer is the one with the lowest precedence value.
 */
public class MxCore extends DnsResolver {
   public static final int QUERY_MX = 15;

   public String mailServer = "";
   public String domain = "";
   private ResponseListener responseListener = null;

   public MxCore(Object listener, Object lock) {
      super(listener, lock);
      if (listener instanceof ResponseListener) {
         responseListener = (ResponseListener) listener;
      }
      queryType = QUERY_MX;
   }

   public String getDNSServer() {
      return getServerAddress();
   }

   public void setDNSServer(String server) throws ControlException {
      setHost(server);
   }

   /** The text of the last answer's status. */
   public String getStatus() {
      return getStatusMessage();
   }

   /** Asks for the MX records of domain; with a timeout, waits for the answer. */
   public void resolve(String domain) throws ControlException {
      this.domain = StringUtil.normalize(domain);
      mailServer = "";
      queryType = QUERY_MX;
      lookup(this.domain);
   }

   /** Turns the DNS answer into one response event per mail server. */
   public void fireResponse(int id, String response, int code, String statusText, boolean truncated) {
      Vector records = getRecordList();
      Vector mx = new Vector();
      for (int i = 0; i < records.size(); i++) {
         DnsRecordData r = (DnsRecordData) records.elementAt(i);
         if (r.type == QUERY_MX) {
            mx.addElement(r);
         }
      }
      int best = Integer.MAX_VALUE;
      for (int i = 0; i < mx.size(); i++) {
         DnsRecordData r = (DnsRecordData) mx.elementAt(i);
         String server = StringUtil.toText(r.getField("Exchange"));
         int precedence = Integer.parseInt(StringUtil.toText(r.getField("Preference")));
         if (precedence < best) {
            best = precedence;
            mailServer = server;
         }
         if (responseListener != null) {
            responseListener.fireResponse(id, domain, server, precedence, r.ttl, code, statusText, i == mx.size() - 1);
         }
      }
      if (mx.isEmpty() && responseListener != null) {
         responseListener.fireResponse(id, domain, "", 0, 0, code, statusText, true);
      }
   }

   public void fireError(int code, String description) {
      if (responseListener != null) {
         responseListener.fireError(code, description);
      }
   }
}
