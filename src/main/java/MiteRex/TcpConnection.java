/*
 * Holds the settings and state of one TCP connection and drives a ReaderThread and a WriterThread
 * that share the lock from ProtocolBase. changeConnection(true) starts or reuses the reader and
 * hands it the socket. The reader connects, applies configureSocket, then calls bindWriter and
 * finishConnect, which sets connectionState 2. Sends go through sendRange into the writer's buffer
 * and fail with code 135 when it is full. Static ...Of accessors let both threads reach private
 * fields and methods, and the empty event methods are hooks.
 */
package MiteRex;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class TcpConnection extends ProtocolBase {
   /**
    * Error code used when no local port from 512 to 999 could be bound.
    */
   public static final int ADDRESS_IN_USE_CODE = 5001;

   // State
   private int connectionState = 0;
   /**
    * Send state: 3 while sendWithMode is writing, 2 while it waits for buffer space, 4 when
    * changeConnection cancels it, 1 after a direct send, 0 when idle. sendRange refuses new sends
    * in states 2, 3 and 4.
    */
   private int operationState = 0;
   /**
    * 0 when changeConnection was asked to wait, 1 when not; it decides whether failures go to the
    * owner's reportError or to onError.
    */
   private int blocking = 0;

   // Socket
   public Socket socket = null;

   // Threads
   private ReaderThread readerThread = null;
   private WriterThread writerThread = null;

   // Configuration
   private String remoteHost = "";
   private int remotePort = 0;
   private String localHost = "";
   private int localPort = 0;
   public int receiveBufferSize = 65536;
   public int sendBufferSize = 65536;
   private boolean lineMode = false;
   /**
    * An empty array means no delimiter; setDelimiter stores a copy.
    */
   private byte[] delimiter = EMPTY_BYTES;
   public int readChunkSize = 2048;
   /**
    * 0 means no cap; setMaxReadLength keeps it at or below readChunkSize.
    */
   public int maxReadLength = 0;
   private boolean eventsEnabled = true;
   public boolean gracefulClose = true;
   public boolean tcpNoDelay = false;

   public boolean keepAlive = false;
   /**
    * Set when sendRange refuses a send; sendWithMode then leaves bytesSent untouched on exit.
    */
   private boolean wouldBlock = false;
   private int bytesSent = 0;
   /**
    * Milliseconds the reader and writer wait between sessions for a new socket before their
    * threads end.
    */
   private int timeoutMs = 1;

   // References
   private ParserBase owner = null;

   /**
    * Makes the reader bind to a local address even when local host and port are unset.
    */
   public boolean pendingFlag = false;

   // Initialize
   public TcpConnection(ParserBase parent, Socket socket, Object lock) {
      super(lock);
      owner = parent;
      // The socket may be null, in which case the reader creates one from remoteHost and
      // remotePort.
      this.socket = socket;
   }

   public void setSocketObject(Object socket) throws ControlException {
      setSocket((Socket)socket);
   }

   public Object getSocket() {
      return socket;
   }

   /**
    * Points the running threads at the new socket's streams.
    */
   public void setSocket(Socket svalue) {
      synchronized(lock) {
         this.socket = svalue;

         if (readerThread != null) {
            ReaderThread.loadSocketOf(readerThread);
         }

         if (writerThread != null) {
            WriterThread.openStreamOf(writerThread);
         }
      }
   }

   /**
    * The value goes unchanged to setReadPaused, where true stops reading.
    */
   public void setReadEnabled(boolean bvalue) throws ControlException {
      readerThread.setReadPaused(bvalue);
   }

   public void changeConnection(boolean value, boolean blocking) throws ControlException {
      // Marks a pending send as cancelled. With blocking, the call waits on the lock until
      // sendWithMode's finally puts operationState back to 0.
      if (this.operationState == 3 || this.operationState == 2) {
         this.operationState = 4;

         while (this.operationState == 4 && blocking) {
            try {
               lock.wait();
            } catch (InterruptedException e) {}
         }
      }

      // The field is 0 for a blocking call and 1 otherwise.
      this.blocking = blocking ? 0 : 1;
      // The state startConnecting (1) or disconnectSocket (3) leaves, which the wait below outlasts.
      int oldState = value ? 1 : 3;

      // Disconnected => connecting.
      if (value) {
         startConnecting();

      // Connected/connecting => disconnecting.
      } else if (this.connectionState == 0) {
         // Nothing to do when already disconnected.
         return;
      } else {
         disconnectSocket();
      }

      // Block until the connection state changes.
      if (this.blocking == 0) {
         // Example: a disconnect from state 2. disconnectSocket sets 3, and the loop runs the
         // owner's event wait until handleDisconnect sets 0.
         while (oldState == this.connectionState) {
            try {
               // On an error from the wait, the socket is disconnected before rethrowing.
               this.owner.waitForEvent();
            } catch (ControlException e) {
               // Attempt disconnect once error is known
               disconnectSocket();
               throw e;
            }
         }
      }
   }

   private void startConnecting() {
      this.connectionState = 1;
      this.operationState = 0;

      // A reader that is not readable (creating its own socket, or closed) is closed and replaced
      // by a new thread.
      if (this.readerThread != null && !ReaderThread.isReadableOf(this.readerThread)) {
         ReaderThread.markClosedOf(this.readerThread);
         this.readerThread = null;
      }

      if (this.readerThread == null) {
         this.readerThread = new ReaderThread(this);
         this.readerThread.start();
      }

      if (this.writerThread != null) {
         // stopRunning comes first so the writer's abortive close in markStopping does not report
         // through handleDisconnect.
         WriterThread.stopRunningOf(this.writerThread);
         WriterThread.markStoppingOf(this.writerThread);
      }

      // State 1 on the reader starts its next session.
      ReaderThread.setSocketOf(this.readerThread, socket);
   }

   private void disconnectSocket() {
      // State 3 lasts until the writer's closeSocket calls handleDisconnect, which sets 0.
      this.connectionState = 3;

      synchronized(lock) {
         // markIdle ends the reader's loop. markStopping lets the writer drain its buffer before
         // closing the socket, or closes it at once when graceful close is off.
         if (readerThread != null) ReaderThread.markIdleOf(readerThread);
         if (writerThread != null) WriterThread.markStoppingOf(writerThread);
      }

      this.socket = null;
   }

   public boolean isConnected() {
      return this.connectionState == 2;
   }

   public void setEventsEnabled(boolean value) {
      synchronized(lock) {
         eventsEnabled = value;
         if (connectionState == 2 && value) {
            MapUtil.wakeWaiters(lock);
         }
      }
   }

   public void sendUrgentBytes(byte[] data) {
      // Each byte goes out with Socket.sendUrgentData, one call per byte; nothing is sent unless
      // connected.
      if (data == null || data.length <= 0 || !isConnected()) {
         return;
      }
      try {
         for (int i = 0; i < data.length; i++) {
            socket.sendUrgentData(data[i]);
         }
      } catch (Exception e) {
         throw new ControlException(0, "Error sending TCP urgent data: " + e.getMessage());
      }
   }

   public void sendBytes(byte[] data) throws ControlException {
      if (data == null) {
         return;
      }
      sendRange(data, 0, data.length);
   }

   public void sendRange(byte[] data, int offset, int count) throws ControlException {
      synchronized(lock) {
         // A send still pending or being cancelled refuses new ones with 135.
         if (operationState == 3 || operationState == 2 || operationState == 4) {
            wouldBlock = true;
            throw new ControlException(135, "Operation would block.");
         } else if (data != null) {
            // With syncMode 0, one direct attempt is made; operationState 1 makes getBytesSent
            // read the writer's count for it.
            if (owner.syncMode == 0) {
               try {
                  sendDirect(data, offset, count, 1);
               } finally {
                  operationState = 1;
               }
            } else {
               sendWithMode(data, offset, count, 1);
            }
         }
      }
   }

   /**
    * Retries until all bytes are buffered or changeConnection cancels. On 135 the accepted bytes
    * are skipped and state 2 waits in the owner's event loop; the writer's notifyWritten then sets
    * 3 through finishDisconnect for the next attempt. Example: 100 bytes with 60 free. The first
    * try takes 60, offset grows by 60, count falls to 40, and the retry takes the rest.
    */
   public void sendWithMode(byte[] data, int offset, int count, int action) throws ControlException {
      // Running total across attempts, stored in the field in the finally block.
      int bytesSent = 0;
      this.bytesSent = 0;
      this.wouldBlock = false;
      this.operationState = 3;

      try {
         while (true) {
            if (this.operationState == 3) {
               try {
                  sendDirect(data, offset, count, action);

                  bytesSent += WriterThread.lastWriteCountOf(this.writerThread);
                  return;
               } catch (ControlException e) {
                  if (e.errorCode != 135) {
                     throw e;
                  }

                  int bytes = WriterThread.lastWriteCountOf(this.writerThread);
                  offset += bytes;
                  count -= bytes;
                  bytesSent += bytes;
                  this.operationState = 2;
               }
            } else if (this.operationState == 4) {
               // State 4 means changeConnection cancelled this send.
               return;
            }

            owner.waitForEvent();
         }
      } finally {
         // The finally resets the send state on every exit, including errors, which releases a
         // changeConnection waiting on it.
         this.operationState = 0;

         if (!this.wouldBlock) this.bytesSent = bytesSent;
      }
   }

   /**
    * Buffers into the writer only when connected, else raises error 1117. The finally runs on the
    * 135 error too, so the owner and onPartialData still learn how many bytes were accepted.
    * Action 1 skips onPartialData, action 2 passes a copy of the accepted bytes, and any other
    * action passes an empty array.
    */
   public void sendDirect(byte[] data, int offset, int count, int action) throws ControlException {
      if (this.connectionState == 2) {
         try {
            WriterThread.bufferBytesOf(this.writerThread, data, offset, count);
         } finally {
            int bytesSent = WriterThread.lastWriteCountOf(this.writerThread);
            owner.onBytesProcessed(bytesSent);
            if (action != 1) {
               byte[] bytes = EMPTY_BYTES;
               if (action == 2) {
                  bytes = new byte[bytesSent];
                  System.arraycopy(data, offset, bytes, 0, bytesSent);
               }
               onPartialData(bytesSent, bytes);
            }
            // Wakes the writer thread waiting for data.
            MapUtil.wakeWaiters(lock);
         }
      } else {
         throw new ControlException(1117, "Action impossible while not connected.");
      }
   }

   public int getBytesSent() {
      synchronized(lock) {
         if (this.connectionState != 2) {
            return 0;
         } else {
            // After a direct send the writer's last count is current; after sendWithMode the
            // stored total is.
            return this.operationState == 1 ? WriterThread.lastWriteCountOf(this.writerThread) : this.bytesSent;
         }
      }
   }

   public void setLineMode(boolean value) {
      synchronized(lock) {
         this.lineMode = value;
      }
   }

   public void setDelimiter(byte[] value) {
      synchronized(lock) {
         this.delimiter = StringUtil.copyBytes(value);

         if (this.connectionState == 2) {
            // When connected, clearing readable makes the reader drop any piece it is waiting to
            // deliver and rescan its undelivered bytes with the new delimiter.
            ReaderThread.setReadableOf(this.readerThread, false);
            MapUtil.wakeWaiters(lock);
         }
      }
   }

   public void setMaxReadLength(int value) {
      synchronized(lock) {
         // Example: readChunkSize 2048 and a value of 5000 store 2048.
         if (value > this.readChunkSize) value = this.readChunkSize;

         this.maxReadLength = value;

         if (this.connectionState == 2) {
            ReaderThread.setReadableOf(this.readerThread, false);
            MapUtil.wakeWaiters(lock);
         }
      }
   }

   public void setReadChunkSize(int value) {
      synchronized(lock) {
         // Values of 0 or below are ignored.
         if (value > 0) {
            this.readChunkSize = value;
            if (this.connectionState == 2) MapUtil.wakeWaiters(lock);
         }
      }
   }

   public void setGracefulClose(boolean value) throws ControlException {
      synchronized(lock) {
         gracefulClose = value;
         if (this.connectionState == 2) {
            try {
               // Graceful close off turns linger on with time 0, so closing the socket resets the
               // connection instead of a normal close.
               this.socket.setSoLinger(! value, 0);
            } catch (IOException e) {
               throw new ControlException(700, "System error: " + e.getMessage());
            }
         }
      }
   }

   public void setOobInline(boolean value) throws ControlException {
      synchronized(lock) {
         if (this.connectionState == 2) {
            try {
               this.socket.setOOBInline(value);
            } catch (IOException e) {
               throw new ControlException(700, "Cannot set OOBInline: " + e.getMessage());
            }
         }
      }
   }

   public boolean isOobInline() {
      if (this.connectionState == 2) {
         try {
            return this.socket.getOOBInline();
         } catch (IOException e) {}
      }

      return false;
   }

   public void setTcpNoDelay(boolean value) throws ControlException {
      synchronized(lock) {
         this.tcpNoDelay = value;
         if (this.connectionState == 2) {
            // The value is still stored and takes effect in configureSocket on the next
            // connection.
            throw new ControlException(212, "Cannot change TcpNoDelay when connected.");
         }
      }
   }

   public void setKeepAlive(boolean value) throws ControlException {
      synchronized(lock) {
         this.keepAlive = value;
         if (this.connectionState == 2) {
            try {
               this.socket.setKeepAlive(value);
            } catch (SocketException e) {
               throw new ControlException(e);
            }
         }
      }
   }

   public void setReceiveBufferSize(int value) throws ControlException {
      synchronized(lock) {
         this.receiveBufferSize = value;

         if (this.connectionState == 2) {
            try {
               // The receive-buffer value goes to setSendBufferSize, the same pairing
               // configureSocket uses.
               ParserBase.socketHelper.setSendBufferSize(this.socket, value);
            } catch (SocketException e) {
               throw new ControlException(e);
            }
         }
      }
   }

   public void setSendBufferSize(int value) throws ControlException {
      synchronized(lock) {
         this.sendBufferSize = value;

         if (this.connectionState == 2) {
            try {
               ParserBase.socketHelper.setReceiveBufferSize(this.socket, value);
               // requestFlush makes the writer reallocate its buffers at the new sendBufferSize.
               WriterThread.requestFlushOf(this.writerThread);

            } catch (SocketException e) {
               throw new ControlException(e);
            }
         }
      }
   }

   public void setLocalHost(String value) throws ControlException {
      synchronized(lock) {
         // Local and remote addresses can change only while connectionState is 0 or 3.
         if (this.connectionState != 0 && this.connectionState != 3) {
            throw new ControlException(107, "Cannot change the LocalHost at this time. " +
               "A connection is in progress.");
         }
         this.localHost = value != null ? value : "";
      }
   }

   public String getLocalHost() {
      synchronized(lock) {
         // When connected, the socket's actual bound address is returned instead of the setting.
         if (this.connectionState == 2) {
            return this.socket.getLocalAddress().getHostAddress();
         }
         return this.localHost;
      }
   }

   public void setLocalPort(int value) throws ControlException {
      synchronized(lock) {
         if (this.connectionState != 0 && this.connectionState != 3) {
            throw new ControlException(106, "Cannot change the LocalPort at this time. " +
               "A connection is in progress.");
         }
         this.localPort = value;
      }
   }

   public int getLocalPort() {
      synchronized(lock) {
         if (this.connectionState == 2) {
            return this.socket.getLocalPort();
         }
         return this.localPort;
      }
   }

   public void setRemoteHost(String value) throws ControlException {
      synchronized(lock) {
         if (this.connectionState != 0 && this.connectionState != 3) {
            throw new ControlException(101, "Cannot change the RemoteHost at this time. " +
               "A connection is in progress.");
         }
         this.remoteHost = value != null ? value : "";
      }
   }

   public void setRemotePort(int value) throws ControlException {
      synchronized(lock) {
         if (this.connectionState != 0 && this.connectionState != 3) {
            throw new ControlException(100, "Cannot change the RemotePort at this time. " +
               "A connection is in progress.");
         }
         this.remotePort = value;
      }
   }

   // Fire events
   public void fireError(int errorCode, String description) {
      // Event
   }

   public void onPartialData(int dataSent, byte[] data) {
      // Event
   }

   public void onError(ControlException exception) {
      // Event
   }

   /** A read or write error on the open connection, from the reader or writer thread. */
   public void raiseError(ControlException exception) {
      // Event
   }

   public void onErrorWhileClosing(ControlException exception) {
      // Event
   }

   /**
    * Called by the reader under the lock; data excludes the line terminator or delimiter that
    * ended it.
    */
   public void onDataReceived(byte[] data, boolean eol) {
      // Event
   }

   /**
    * Fired by finishDisconnect, which both finishConnect and the writer's notifyWritten call.
    */
   public void onClosed() {
      // Event
   }

   // Error handling
   private void abortConnection(ControlException exception) {
      connectionState = 0;

      // With blocking, the owner gets the error and waiters on the lock are woken; otherwise
      // onError fires.
      if (blocking == 0) {
         owner.reportError(exception);
         MapUtil.wakeWaiters(lock);
      } else {
         this.onError(exception);
      }
   }

   // TCP configuration
   public void configureSocket(Socket socket, boolean contentionConfig) {
      // true applies fixed settings: 65535-byte buffers, no linger, no delay, no keep-alive and no
      // read timeout. false applies this connection's settings. Each option is set in its own try,
      // so one failure does not stop the rest.
      if (contentionConfig) {
         try {
            ParserBase.socketHelper.setReceiveBufferSize(socket, (64 * 1024) - 1);
         } catch (SocketException e) {}
         try {
            ParserBase.socketHelper.setSendBufferSize(socket, (64 * 1024) - 1);
         } catch (SocketException e) {}
         // No linger
         try {
            socket.setSoLinger(false, 0);
         } catch (SocketException e) {}
         // No delay
         try {
            socket.setTcpNoDelay(false);
         } catch (SocketException e) {}
         // No keep alive
         try {
            socket.setKeepAlive(false);
         } catch (SocketException e) {}

         try {
            socket.setSoTimeout(0);
         } catch (SocketException e) {}
      } else {
         try {
            ParserBase.socketHelper.setReceiveBufferSize(socket, sendBufferSize);
         } catch (SocketException e) {}
         try {
            ParserBase.socketHelper.setSendBufferSize(socket, receiveBufferSize);
         } catch (SocketException e) {}

         if (! gracefulClose) {
            try {
               socket.setSoLinger(true, 0);
            } catch (SocketException e) {}
         }

         if (tcpNoDelay) {
            try {
               socket.setTcpNoDelay(tcpNoDelay);
            } catch (SocketException e) {}
         }
         // Keep alive
         if (keepAlive) {
            try {
               socket.setKeepAlive(true);
            } catch (SocketException e) {}
         }

         try {
            // fillBuffer treats the resulting timeout as a read with no data, so readLoop rechecks
            // state and pause requests about every 100 ms while no bytes arrive.
            socket.setSoTimeout(100);
         } catch (SocketException e) {}
      }
   }

   private void bindWriter(Socket s) {
      this.socket = s;
      // Called by the reader once connected. A writer that is not idle is closed and replaced, and
      // setSocket puts the writer in state 1 with fresh buffers.
      if (this.writerThread != null && !WriterThread.isIdleOf(this.writerThread)) {
         WriterThread.markClosedOf(this.writerThread);
         this.writerThread = null;
      }

      if (this.writerThread == null) {
         this.writerThread = new WriterThread(this);
         this.writerThread.start();
      }

      WriterThread.setSocketOf(this.writerThread, s);
   }

   private void finishConnect() {
      connectionState = 2;
      // Wakes waiters such as a blocking changeConnection and fires onError with null.
      // finishDisconnect then retries a waiting send or fires onClosed.
      MapUtil.wakeWaiters(lock);

      owner.onBytesProcessed(0);
      onError((ControlException)null);

      finishDisconnect();
   }

   // Transition
   private void handleDisconnect(ControlException exception) {
      // Called from the writer's closeSocket with the close error or null. A waiting send is set
      // to retry, a disconnect begun by disconnectSocket (state 3) fires onErrorWhileClosing, and
      // connectionState 0 ends the blocking wait in changeConnection.
      if (operationState == 2) {
         operationState = 3;
      }

      if (blocking == 0) {
         owner.reportError(exception);
      }

      boolean disconnecting = connectionState == 3;
      connectionState = 0;

      if (disconnecting) {
         // With blocking, the owner's fallbackError is passed in place of the exception, which
         // already went to reportError.
         onErrorWhileClosing(blocking == 0 ? ((ProtocolBase)owner).fallbackError : exception);
      }

      MapUtil.wakeWaiters(lock);
   }

   // A blocked send is retried; otherwise the event fires.
   private void finishDisconnect() {
      if (operationState == 2) {
         operationState = 3;
      } else {
         onClosed();
      }

      MapUtil.wakeWaiters(lock);
   }

   /**
    * Accessors for ReaderThread and WriterThread; they read and write fields without taking the
    * lock.
    */
   public static Socket socketOf(TcpConnection connection) {
      return connection.socket;
   }
   public static ParserBase ownerOf(TcpConnection connection) {
      return connection.owner;
   }
   public static int setMaxReadLengthOf(TcpConnection connection, int value) {
      return connection.maxReadLength = value;
   }
   public static int readChunkSizeOf(TcpConnection connection) {
      return connection.readChunkSize;
   }
   public static String remoteHostOf(TcpConnection connection) {
      return connection.remoteHost;
   }
   public static int remotePortOf(TcpConnection connection) {
      return connection.remotePort;
   }
   public static String localHostOf(TcpConnection connection) {
      return connection.localHost;
   }
   public static int localPortOf(TcpConnection connection) {
      return connection.localPort;
   }
   public static boolean pendingFlagOf(TcpConnection connection) {
      return connection.pendingFlag;
   }
   public static int maxReadLengthOf(TcpConnection connection) {
      return connection.maxReadLength;
   }
   public static byte[] delimiterOf(TcpConnection connection) {
      return connection.delimiter;
   }
   public static boolean lineModeOf(TcpConnection connection) {
      return connection.lineMode;
   }
   public static int stateOf(TcpConnection connection) {
      return connection.connectionState;
   }
   public static int timeoutOf(TcpConnection connection) {
      return connection.timeoutMs;
   }
   public static boolean eventsEnabledOf(TcpConnection connection) {
      return connection.eventsEnabled;
   }
   public static boolean gracefulCloseOf(TcpConnection connection) {
      return connection.gracefulClose;
   }

   public static int sendBufferSizeOf(TcpConnection connection) {
      return connection.sendBufferSize;
   }
   public static void finishDisconnectOf(TcpConnection connection) {
      connection.finishDisconnect();
   }
   public static void handleFailureOf(TcpConnection connection, ControlException exception) {
      connection.handleDisconnect(exception);
   }
   public static void abortConnectionOf(TcpConnection connection, ControlException exception) {
      connection.abortConnection(exception);
   }
   public static void disconnectOf(TcpConnection connection) {
      connection.disconnectSocket();
   }

   public static void finishConnectOf(TcpConnection connection) {
      connection.finishConnect();
   }
   public static void bindWriterOf(TcpConnection connection, Socket s) {
      connection.bindWriter(s);
   }

}
