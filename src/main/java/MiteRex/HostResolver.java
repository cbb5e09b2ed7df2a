package MiteRex;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

/**
 * Each queued lookup runs on its own thread. Results are stored in shared fields under the lock,
 * and the listener is notified.
 */
public class HostResolver extends ParserBase {
   public static final int ERROR_QUEUE_FULL = 131;
   public static final int ERROR_QUEUE_NOT_EMPTY = 132;

   /**
    * Never lowered. It numbers requests from 1, and that number is the id passed to the listener.
    */
   private int requestCount = 0;

   public int maxQueueSize = 1000;
   private Vector queue = new Vector();
   public String hostName = "";
   public String address = "";
   public String addresses = "";

   private RequestListener listener = null;

   public HostResolver(Object listener, Object internalLock) {
      super(internalLock);
      if (listener instanceof RequestListener) {
         this.listener = (RequestListener)listener;
      }
   }

   public String readHeader(NameValuePair option) throws ControlException {
      if (option.matchesName("MaxRequests")) {
         if (!option.valueless) {
            setMaxQueueSize(option.asInt());
         } else {
            return "" + maxQueueSize;
         }
      } else {
         return super.readHeader(option);
      }
      return "";
   }

   public void start() throws ControlException {
   }

   public void stop() throws ControlException {
   }
   
   public String lookup(String address) throws ControlException {
      return "";
   }

   /**
      ********************************************************
       How many pending requests can be queued by this
       resolver before an exception is thrown?
       The queue must be empty when this is changed.
 
       @param max The maximum number
   
      ********************************************************
   */
   public void setMaxQueueSize(int max) throws ControlException {
      synchronized(super.lock) {
         // The limit may change only while the queue is empty, so the queue can never hold more
         // than the limit.
         if (this.queue.size() > 0) {
            throw new ControlException(132, "Request queue must be empty for this operation.");
         }

         this.maxQueueSize = max;
      }

   }

   /**
      ********************************************************
       Queue a lookup of the host name for the given address
       and return the host name currently stored.
 
       @param addr An IP address to resolve
       @return The currently stored host name
   
      ********************************************************
   */
   public String resolveHostName(String addr) throws ControlException {
      // The lookup runs on its own thread, so the returned value may come from an earlier request.
      this.queueNameLookup(addr);
      return this.hostName;
   }

   /**
      ********************************************************
       Queue a lookup of the address for the given host name
       and return the address currently stored.
 
       @param addr A host name to resolve
       @return The currently stored address
   
      ********************************************************
   */
   public String resolveAddress(String addr) throws ControlException {
      this.queueAddressLookup(addr);
      return this.address;
   }

   private void enqueue(String addr, int type) throws ControlException {
      DnsLookupTask lookup;
      synchronized(super.lock) {
         // Entries are added one at a time and the limit changes only when the queue is empty.
         // Equality is therefore enough. A limit of 0 refuses every request.
         if (this.queue.size() == this.maxQueueSize) {
            throw new ControlException(131, "Request queue is full.");
         }

         // The first request gets id 1.
         lookup = new DnsLookupTask(this, addr, type, ++this.requestCount);
         this.queue.add(lookup);
      }

      // Started after the lock is released. The task takes this same lock to store its result.
      lookup.start();
   }

   public void queueNameLookup(String addr) throws ControlException {
      // Type 1 is the name lookup in DnsLookupTask.
      this.enqueue(addr, 1);
   }

   public String getAddress() {
      synchronized(super.lock) {
         return this.address;
      }
   }

   public String getDomainName() {
      return "";
   }

   public void queueAddressLookup(String addr) throws ControlException {
      // Type 2 is the address lookup in DnsLookupTask.
      this.enqueue(addr, 2);
   }

   public String getHostName() {
      synchronized(super.lock) {
         return this.hostName;
      }
   }

   public String getLocalHostName() {
      try {
         // If the local host cannot be resolved, the result is "".
         return InetAddress.getLocalHost().getHostName();
      }
      catch (IOException ignored) {
         return "";
      }
   }

   public String getAddresses() {
      synchronized(super.lock) {
         return this.addresses;
      }
   }

   /**
      ********************************************************
       Cancel the oldest pending requests until no more than
       <code>max</code> remain in the queue.
   
      ********************************************************
   */
   public void cancelPending(int max) {
      // A negative limit counts as 0, which cancels everything.
      if (max < 0) {
         max = 0;
      }

      synchronized(super.lock) {
         // Index 0 is the oldest request. Removed tasks keep running but store nothing, because
         // they check the active flag under this lock.
         while (this.queue.size() > max) {
            DnsLookupTask lookup = (DnsLookupTask)this.queue.elementAt(0);
            lookup.cancel();
            this.queue.removeElementAt(0);
         }

      }
   }

   public int getQueueSize() {
      synchronized(super.lock) {
         return this.queue.size();
      }
   }

   public void clearQueue() throws ControlException {
      this.cancelPending(0);
   }

   /**
      ********************************************************
       What is the count of requests that have been queued?
 
       @return The number of requests since the object was created
   
      ********************************************************
   */
   public int getRequestCount() {
      synchronized(super.lock) {
         return this.requestCount;
      }
   }

   public int getTimeout() {
      return 0;
   }

   public String getResultText() {
      return "";
   }

   public int getResultCode() {
      return 0;
   }

   public boolean isEnabled() {
      return false;
   }

   public String getServerName() {
      return "";
   }

   public String getBaseDn() {
      return "";
   }

   public int getPort() {
      return 0;
   }

   public String getFilter() {
      return "";
   }

   public String getAttributes() {
      return "";
   }

   public String getScope() {
      return "";
   }

   public String getBindDn() {
      return "";
   }

   public String getPassword() {
      return "";
   }

   public String getUserName() {
      return "";
   }

   public String getAuthType() {
      return "";
   }

   public String getProtocol() {
      return "";
   }

   public String getCharset() {
      return "";
   }

   public String getLogFile() {
      return "";
   }

   public boolean isSecure() {
      return false;
   }

   public String getCertificate() {
      return "";
   }

   public int getRetryCount() {
      return 0;
   }

   public boolean isAsync() {
      return false;
   }

   public boolean isDebug() {
      return false;
   }

   public String getProxyHost() {
      return "";
   }

   public String getProxyUser() {
      return "";
   }

   public String getProxyPassword() {
      return "";
   }

   public boolean isProxyEnabled() {
      return false;
   }

   public String getCipher() {
      return "";
   }

   public String getProvider() {
      return "";
   }

   public String getKeyStore() {
      return "";
   }

   public boolean isReady() {
      return false;
   }

   /**
    * Waits up to 50 ms, releasing the lock so lookup threads can store results. An interrupt ends
    * the wait early and is swallowed.
    */
   public void waitBriefly() throws ControlException {
      synchronized(super.lock) {
         try {
            super.lock.wait(50L);
         }
         catch (InterruptedException ignored) {
            ;
         }

      }
   }

   public void setTimeout(int val) throws ControlException {
   }

   /**
      ********************************************************
       Report the completion of a queued request to the listener.
 
       @param id The queued lookup request ID
       @param withException The error of the request, or null on success
   
      ********************************************************
   */
   
   public void onRequestComplete(int id, ControlException withException) {
      if (this.listener != null) {
         // A null exception means success, which is reported as code 0 with "OK".
         if (withException != null) {
            this.listener.fireRequestComplete(id, withException.errorCode, withException.getMessage());
         } else {
            this.listener.fireRequestComplete(id, 0, "OK");
         }
      }
   }

   public void fireError(int code, String descr) {
      if (this.listener != null) this.listener.fireError(code, descr);
   }

   /**
    * Lets a finished DnsLookupTask remove itself from the queue.
    */
   public static Vector getQueue(HostResolver resolver) {
      return resolver.queue;
   }
}
