/*
 * Writes bytes queued by TcpConnection to the socket's output stream on its own thread, using two
 * buffers. Senders fill the current one through bufferBytes under the lock while writeLoop writes
 * the other. run repeats waitForData, writeLoop and closing the socket until state 5. setSocket
 * sets state 1, and waitForData turns it into 2, or into 5 without an output stream. markStopping
 * sets 3 so writeLoop returns once the buffer is empty, and markClosed sets 5.
 */
package MiteRex;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class WriterThread extends Thread {

   // Init
   private final TcpConnection connection;

   // Socket
   private int state;
   private volatile Socket socket;
   private volatile OutputStream outputStream;
   /**
    * Bytes accepted by the latest bufferBytes call, read by TcpConnection after each send.
    */
   public int lastWriteCount;

   // Buffering
   private byte[][] buffers;
   private byte[] currentBuffer;
   private int bufferedCount;
   /**
    * Index, 0 or 1, of the buffer senders are filling.
    */
   private byte activeBuffer;
   /**
    * Set by requestFlush after the send buffer size changes; writeLoop then reallocates both
    * buffers.
    */
   private boolean flushRequested;
   /**
    * Set when a send did not fit; the next completed write calls finishDisconnect so the waiting
    * sender retries.
    */
   private boolean wouldBlock;
   /**
    * False after stopRunning or markClosed, which silences error reports and handleDisconnect from
    * this thread.
    */
   private boolean running;

   // Utility
   public WriterThread(TcpConnection connection) {
      this.connection = connection;
      state = 4;
      running = true;
   }

   private boolean isIdle() {
      return state == 4;
   }

   private void stopRunning() {
      running = false;
   }

   private void markStopping() {
      // Not closed
      if (state == 5) {
         return;
      }

      // Session end
      state = 3;

      // When abortive -- close the socket now.
      if (! TcpConnection.gracefulCloseOf(connection) && socket != null) {
         // With graceful close the socket stays open until writeLoop has drained the buffer;
         // otherwise it is closed here at once.
         closeSocket();
      }

      MapUtil.wakeWaiters(((ProtocolBase)connection).lock);
   }

   // Configuration
   private void openStream() {
      socket = TcpConnection.socketOf(connection);

      try {
         outputStream = socket.getOutputStream();
      } catch (Exception e) {
         outputStream = null;
         connection.raiseError(new ControlException(e));
      }
   }

   private void closeSocket() {
      ControlException exception = null;

      try {
         socket.close();
      } catch (IOException e) {
         exception = new ControlException(e);
      }

      socket = null;

      synchronized (((ProtocolBase)connection).lock) {
         // Report the close, with or without an error
         if (running) {
            // The close error, or null, goes to handleDisconnect, which ends the connection's
            // disconnecting state.
            TcpConnection.handleFailureOf(connection, exception);
         }
      }
   }

   // Lifecycle
   private void setSocket(Socket socket) {
      this.socket = socket;
      state = 1;
      lastWriteCount = 0;

      // Each session gets new buffers of sendBufferSize bytes.
      buffers = new byte[2][TcpConnection.sendBufferSizeOf(connection)];
      activeBuffer = 0;
      currentBuffer = buffers[activeBuffer];
      bufferedCount = 0;
      flushRequested = false;
      wouldBlock = false;
      running = true;

      try {
         outputStream = socket.getOutputStream();
      } catch (IOException e) {
         outputStream = null;
         connection.raiseError(new ControlException(e));
      }
   }

   // End on closure only
   private void markClosed() {
      state = 5;
      running = false;
   }

   // Utility
   private void requestFlush() {
      flushRequested = true;
   }

   private void notifyWritten() {
      if (running && wouldBlock) {
         wouldBlock = false;
         TcpConnection.finishDisconnectOf(connection);
      }
   }

   // Write
   private void bufferBytes(byte[] data, int offset, int count) throws ControlException {
      // Takes as much as fits. For example, a 65536-byte buffer holding 65500 bytes takes 36 of a
      // count of 100 and throws 135, leaving the caller to resend the other 64.
      lastWriteCount = Math.min(currentBuffer.length - bufferedCount, count);
      System.arraycopy(data, offset, currentBuffer, bufferedCount, lastWriteCount);
      bufferedCount += lastWriteCount;

      // Parent sets operation state
      if (lastWriteCount < count) {
         wouldBlock = true;
         throw new ControlException(135, "Operation would block.");
      }
   }

   // Buffer loop
   private void writeLoop() {
      while(true) {
         // One write loop
         synchronized (((ProtocolBase)connection).lock) {
            // An empty buffer outside state 2 ends the loop; in state 2 the thread waits for a
            // wakeup such as from sendDirect or markStopping.
            if (bufferedCount == 0) {
               if (this.state != 2) {
                  // Jump out of loop, write completed
                  return;

               } else {
                  // Wait for new data
                  try {
                     ((ProtocolBase)connection).lock.wait();
                  } catch (InterruptedException e) {}
               }
            }

            if (flushRequested) {
               flushRequested = false;
               // currentBuffer keeps the old array until the next flip.
               buffers = new byte[2][TcpConnection.sendBufferSizeOf(connection)];
            }
         }

         // The buffers are swapped under the lock so senders fill the other one while the write
         // runs outside it.
         if (bufferedCount > 0) {
            byte[] buffer = null;
            int size = 0;

            try {
               synchronized (((ProtocolBase)connection).lock) {
                  // Select current
                  buffer = currentBuffer;
                  size = bufferedCount;

                  // Flip to other
                  activeBuffer = (byte)(1 - activeBuffer);
                  currentBuffer = buffers[activeBuffer];
                  bufferedCount = 0;
               }

               outputStream.write(buffer, 0, size);
               notifyWritten();

            } catch (IOException e) {
               synchronized (((ProtocolBase)connection).lock) {
                  // Write errors are raised only while running, and the loop carries on.
                  if (running) {
                     connection.raiseError(new ControlException(e));
                  }
               }
            }
         }
      }
   }

   // State changes
   private void waitForData() {
      synchronized (((ProtocolBase)connection).lock) {
         // Wait Initial acceptance/connection.
         long timePassed = System.currentTimeMillis();

         while(true) {
            long remainder = timePassed + TcpConnection.timeoutOf(connection) -
               System.currentTimeMillis();

            if (this.state == 1) {
               // Like the reader's waitForTimeout: state 1 within timeoutOf milliseconds starts a
               // session, else state 5 ends run.
               state = outputStream == null ? 5 : 2;
               return;
            } else if (remainder <= 0 ) {
               // Timeout event
               this.state = 5;
               return;
            }

            this.state = 4;

            try {
               ((ProtocolBase)connection).lock.wait(remainder);
            } catch (InterruptedException e) {}
         }
      }
   }

   // Thread
   public void run() {
      Thread.currentThread().setName(TcpConnection.ownerOf(connection
         ).getClass() + " writer");

      while(state != 5) {
         waitForData();
         writeLoop();

         synchronized (((ProtocolBase)connection).lock) {
            // The socket is closed after each session, and closeSocket reports the disconnect.
            if (socket != null) {
               closeSocket();
            }
         }
      }
   }

   public static void openStreamOf(WriterThread writer) {
      writer.openStream();
   }
   public static void requestFlushOf(WriterThread writer) {
      writer.requestFlush();
   }
   public static boolean isIdleOf(WriterThread writer) {
      return writer.isIdle();
   }
   public static void markClosedOf(WriterThread writer) {
      writer.markClosed();
   }
   public static void setSocketOf(WriterThread writer, Socket socket) {
      writer.setSocket(socket);
   }
   public static void stopRunningOf(WriterThread writer) {
      writer.stopRunning();
   }
   public static void markStoppingOf(WriterThread writer) {
      writer.markStopping();
   }
   public static int lastWriteCountOf(WriterThread writer) {
      return writer.lastWriteCount;
   }
   public static void bufferBytesOf(WriterThread writer, byte[] data, int offset, int count) throws ControlException {
      writer.bufferBytes(data, offset, count);
   }
}
