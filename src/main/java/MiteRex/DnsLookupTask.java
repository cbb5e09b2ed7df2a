/*
 * Runs one DNS lookup on its own thread for a HostResolver and writes the result into the
 * resolver's hostName, address and addresses fields under the resolver's lock. Type 1 resolves the
 * host and records its host name. Type 2 records the first address and a list of the rest. If the
 * lookup was cancelled first, the result is discarded and no completion is reported. An
 * IOException becomes a ControlException, which is stored as the last error and passed to
 * onRequestComplete.
 */
package MiteRex;

import java.io.IOException;
import java.net.InetAddress;

public class DnsLookupTask extends Thread {
   private String host;
   private int requestType;
   private int requestId;
   private boolean active;
   private final HostResolver owner;

   public DnsLookupTask(HostResolver owner, String host, int requestType, int requestId) {
      this.owner = owner;
      this.active = true;
      this.host = host;
      this.requestType = requestType;
      this.requestId = requestId;
   }

   /**
    * cancelPending calls this under the resolver's lock, and run checks the flag under the same
    * lock, so a cancelled task never writes results.
    */
   public void cancel() {
      this.active = false;
   }

   public void run() {
      ControlException error = null;
      switch(this.requestType) {
      case 1:
         String addresses = "";

         try {
            InetAddress inetAddress = InetAddress.getByName(this.host);
            addresses = inetAddress.getHostName();
         } catch (IOException ex) {
            error = new ControlException(ex);
         }

         synchronized(this.owner.lock) {
            if (this.active) {
               // On failure the host name becomes an empty string, while address still takes the
               // input host.
               this.owner.hostName = addresses;
               this.owner.address = this.host;
               this.owner.addresses = "";
               if (error != null) this.owner.setLastError(error);
               this.owner.onRequestComplete(this.requestId, error);
               // The task takes itself out of the queue only when active, because cancelPending
               // has already removed cancelled tasks.
               HostResolver.getQueue(this.owner).removeElement(this);
            }
            break;
         }
      case 2:
         String name = "";
         String hostname = "";

         try {
            InetAddress[] allByName = InetAddress.getAllByName(this.host);
            int length = allByName.length;
            StringBuffer trait = new StringBuffer();

            // the first address is stored separately; the rest form a space-separated list
            for(int i = 1; i < length; ++i) {
               trait.append(allByName[i].getHostAddress()).append(" ");
            }

            name = trait.toString();
            hostname = length > 0 ? allByName[0].getHostAddress() : "";
         } catch (IOException ex) {
            error = new ControlException(ex);
         }

         synchronized(this.owner.lock) {
            if (this.active) {
               this.owner.hostName = this.host;
               this.owner.address = hostname;
               this.owner.addresses = name;
               if (error != null) this.owner.setLastError(error);
               this.owner.onRequestComplete(this.requestId, error);
               HostResolver.getQueue(this.owner).removeElement(this);
            }
         }
      }

   }
}
