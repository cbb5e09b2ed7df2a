/*
 * Reads bytes from a TCP socket on its own thread into a circular buffer and hands them to the
 * connection's onDataReceived in one of three forms: lines ended by CR or LF, pieces ended by the
 * configured delimiter, or chunks bounded by readChunkSize and maxReadLength. run repeats
 * openSocket, readLoop and waitForTimeout until state is 5. setSocket sets state 1, waitForTimeout
 * turns 1 into 2 through initReader, and openSocket and readLoop work only in state 2. readStart
 * marks the first undelivered byte, scanPos how far scanning has got, and writePos where received
 * bytes go next. State and flags are shared with TcpConnection under the connection's lock, and
 * changes wake waiters on it.
 */
package MiteRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class ReaderThread extends Thread {
   // Init params
   private final TcpConnection connection;

   // Socket
   private int state;
   /**
    * Set from another thread by setSocket or loadSocket. When openSocket finds it null it builds a
    * new socket from the remote host and port, and openSocket clears it again when it ends.
    */
   private volatile Socket socket;
   private volatile InputStream inputStream;

   // Buffer pointers and data
   private boolean hasData;
   /**
    * Cleared through setReadableOf when the delimiter or maximum read length changes. deliverData
    * then stops and readLoop rescans the undelivered bytes under the new settings.
    */
   private boolean readable;
   /**
    * False while openSocket is creating its own socket, which makes isReadable false so that
    * startConnecting replaces this reader rather than reusing it.
    */
   private boolean enabled;
   /**
    * Sized in initReader with one spare byte, because fillBuffer keeps at least one free slot
    * before readStart so that writePos equal to readStart means no unread bytes.
    */
   private byte[] buffer;
   /**
    * Set when bytes arrive or a rescan is forced; readLoop scans only while it is set and clears
    * it when no complete piece is found.
    */
   private boolean bufferChanged;
   private int readStart;
   private int scanPos;
   private int writePos;
   /**
    * The CR or LF byte that ended the last delivered line, or -1; readLoop uses it to drop the
    * second byte of a CR LF or LF CR pair.
    */
   private int lastDelimiter;

   // Pause & state info
   public boolean readPaused;
   /**
    * Handshake with setReadPaused: waiting is true while readLoop is inside fillBuffer, and
    * readLoop sets notified once that read returns.
    */
   public boolean notified;
   public boolean waiting;

   // Initialize
   public ReaderThread(TcpConnection tcpConnection) {
      connection = tcpConnection;
      // Starts in state 4, so the first openSocket and readLoop return at once and waitForTimeout
      // waits for setSocket.
      state = 4;
      hasData = false;
      readable = true;
      enabled = true;
      lastDelimiter = -1;
      readPaused = false;
      waiting = false;
   }

   // Utility
   private boolean isReadable() {
      // False while openSocket builds its own socket (enabled cleared) and after markClosed.
      return enabled && state != 5;
   }

   /**
    * Re-reads the connection's socket after TcpConnection.setSocket; a failing getInputStream is
    * printed and leaves the previous stream in place.
    */
   private void loadSocket() {
      socket = TcpConnection.socketOf(connection);
      try {
         inputStream = socket.getInputStream();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Stores the pause flag. If readLoop is inside a read, it clears notified and keeps calling the
    * owner's waitForEvent until readLoop sets notified, so the caller returns after that read has
    * finished.
    */
   public void setReadPaused(boolean bvalue) throws ControlException {
      synchronized (((ProtocolBase)connection).lock) {
         this.readPaused = bvalue;

         if (this.waiting) {
            this.notified = false;

            while(! this.notified) {
               TcpConnection.ownerOf(connection).waitForEvent();
            }
         }
      }
   }

   // State changes
   private void markIdle() {
      // Not closed
      if (state == 5) {
         return;
      }

      // A state that is not closed is reset to 4, which ends readLoop at its next check and sends
      // run into waitForTimeout to wait for a new socket.
      state = 4;
      MapUtil.wakeWaiters(((ProtocolBase)connection).lock);
   }

   private void setSocket(Socket socket) {
      this.socket = socket;
      // State 1 is what waitForTimeout waits for before calling initReader.
      state = 1;
      MapUtil.wakeWaiters(((ProtocolBase)connection).lock);
   }

   /**
    * Starts a read session with state 2 and empty buffer pointers. The buffer holds
    * max(readChunkSize, 65536) + 1 bytes: 65537 with the default chunk size of 2048, or 100001
    * with a chunk size of 100000.
    */
   private void initReader() {
      this.state = 2;
      this.lastDelimiter = -1;

      TcpConnection.setMaxReadLengthOf(connection, connection.maxReadLength);

      hasData = false;
      buffer = new byte[Math.max(TcpConnection.readChunkSizeOf(connection),
         65536) + 1];

      bufferChanged = false;
      readable = true;
      writePos = 0;
      scanPos = 0;
      readStart = 0;
   }

   private void markClosed() {
      state = 5;
   }

   /**
    * Connects only in state 2. The state is rechecked under the lock before and after each slow
    * step, because markIdle or markClosed can change it while the connect runs outside the lock.
    */
   private void openSocket() {
      synchronized (((ProtocolBase)connection).lock) {
         if (this.state != 2) {
            return;
         }
      }

      boolean socketImpl = this.socket != null;

      try {
         if (! socketImpl) {
            if (TcpConnection.remoteHostOf(connection).length() == 0) {
               // An empty remote host fails at once; the catch below turns the error into
               // abortConnection.
               throw new UnknownHostException("\"\""); // Host empty
            }

            synchronized (((ProtocolBase)connection).lock) {
               if (this.state != 2) {
                  return;
               }

               enabled = false;
            }

            // A local host, a local port or pendingFlag asks for a bound local address; otherwise
            // the two-argument constructor is used.
            if (TcpConnection.localHostOf(connection).length() > 0 ||
                  TcpConnection.localPortOf(connection) != 0 ||
                  TcpConnection.pendingFlagOf(connection)) {
               String localHost = TcpConnection.localHostOf(connection).length() ==0 ?
                     "localhost" : TcpConnection.localHostOf(connection);
               SecurityManager sman = System.getSecurityManager();
               InetAddress localAddress = TcpConnection.localHostOf(connection).length() == 0 ?
                     InetAddress.getLocalHost() : InetAddress.getByName(
                           TcpConnection.localHostOf(connection));

               if (TcpConnection.localPortOf(connection) != 0) {
                  if (sman != null) {
                     sman.checkConnect(localHost, TcpConnection.localPortOf(connection));
                  }
                  socket = new Socket(TcpConnection.remoteHostOf(connection),
                        TcpConnection.remotePortOf(connection), localAddress,
                        TcpConnection.localPortOf(connection));
               } else {
                  // With no local port, ports are tried upward from 512 + currentTimeMillis % 300
                  // until 999. For example, a time ending in 1234 ms gives 512 + 34 = 546, so
                  // ports 546 to 999 are tried.
                  boolean bindSuccess = false;

                  // Random start
                  int localPort = 512 + (int)(System.currentTimeMillis() % 300);

                  // Limit attempts
                  while (localPort < 1000 && !bindSuccess) {
                     try {
                        if (sman != null) {
                           sman.checkConnect(localHost, localPort);
                        }

                        socket = new Socket(TcpConnection.remoteHostOf(connection),
                              TcpConnection.remotePortOf(connection), localAddress, localPort);

                        bindSuccess = true;

                     } catch (ConnectException e) {
                        // A refused connection ends the port search at once; the outer catch wraps
                        // it and aborts the connection.
                        throw new ControlException(e, 10061, "System error: " +
                           "No connection could be made because the target machine " +
                           "actively refused it.");

                     } catch (SocketException e) {
                        // Bind failure
                        TcpConnection.ownerOf(connection).onBytesProcessed(0);
                     }

                     // After a success the loop ends on bindSuccess. After a SocketException,
                     // which is reported to the owner as onBytesProcessed(0), the next port is
                     // tried.
                     localPort++;
                  }

                  // Every port up to 999 failed, so the connection is taken down and the
                  // ADDRESS_IN_USE_CODE error is reported through abortConnection.
                  if (! bindSuccess) {
                     TcpConnection.disconnectOf(connection);

                     ControlException exception = new ControlException(
                        TcpConnection.ADDRESS_IN_USE_CODE, "All addresses are " +
                        "in use at this moment.");
                     TcpConnection.abortConnectionOf(connection, exception);
                     return;
                  }
               }
            } else {
               socket = new Socket(TcpConnection.remoteHostOf(connection),
                  TcpConnection.remotePortOf(connection));
            }

            // If markIdle or markClosed changed the state during connect, the new socket is closed
            // and enabled restored.
            synchronized (((ProtocolBase)connection).lock) {
               if (this.state != 2) {
                  try {
                     socket.close();
                  } catch (IOException e) {}
                  socket = null;
                  enabled = true;
                  return;
               }
            }
         }

         if (socketImpl) {
            // A socket handed in through setSocket may carry a linger setting; it is cleared
            // before configureSocket applies this connection's settings.
            socket.setSoLinger(false, 0); // Reset previous
         }
         // configureSocket also sets the 100 ms read timeout that lets fillBuffer return
         // periodically.
         connection.configureSocket(socket, false);

         // The stream and writer are bound, and finishConnect sets connectionState 2, only if the
         // state is still 2. Otherwise a socket created here is closed.
         synchronized (((ProtocolBase)connection).lock) {
            if (this.state == 2) {
               inputStream = socket.getInputStream();
               TcpConnection.bindWriterOf(connection, socket);
            }

            if (this.state == 2) {
               // Protocol becomes active
               TcpConnection.finishConnectOf(connection);
            } else if (! socketImpl) {
               try {
                  socket.close();
               } catch (IOException e) {}
            }

            enabled = true;
         }
      } catch (Exception e) {
         // Only a socket created in this call is closed; a socket handed in through setSocket is
         // left open.
         if (! socketImpl && this.socket != null) {
            try {
               this.socket.close();
            } catch (IOException ioe) {
            }
         }

         synchronized (((ProtocolBase)connection).lock) {
            // The failure is reported only if the session is still current. State 4 then makes
            // readLoop return at once and run wait for a new socket.
            if (this.state == 2) {
               TcpConnection.abortConnectionOf(connection, new ControlException(e));
               this.state = 4;
            }

            enabled = true;
         }
      }

      // Cleared so the next session builds a new socket unless setSocket supplies one.
      socket = null;
   }

   private boolean updateHasData() {
      // Unread bytes are writePos - readStart wrapped into range. For example, buffer length 10,
      // readStart 8 and writePos 2 give 4.
      return (hasData = (wrapIndex(writePos, -readStart) != 0));
   }

   private void resetScan() {
      // Rewinds scanning to the first undelivered byte and forces readLoop to rescan; used after a
      // settings change or when bytes are left at end of stream.
      scanPos = readStart;
      bufferChanged = true;
      readable = true;
      hasData = false;
   }

   private int advanceIfAvailable(int index, int offset, int count) {
      // Advance by offset; -1 unless at least count bytes follow the new index.
      index = wrapIndex(index, offset);
      // Example: buffer length 10, writePos 3, index 8 and offset 1 give index 9, with
      // wrapIndex(3, -9) = 4 bytes from it, so any count up to 4 returns 9. A count of 0 returns
      // the new index in every case.
      return wrapIndex(writePos, -index) >= count ? index : -1;
   }

   private void copyFromBuffer(byte[] data, int count) {
      // Copies count bytes starting at readStart; only the last case, where the data runs past the
      // end of the array, needs two copies. For example, length 10, readStart 8 and count 4 copy
      // bytes 8-9 to data[0..1] and bytes 0-1 to data[2..3].
      if (writePos > readStart) {
         System.arraycopy(buffer, readStart, data, 0, count);
      } else if (readStart + count <= buffer.length) {
         System.arraycopy(buffer, readStart, data, 0, count);
      } else {
         System.arraycopy(buffer, readStart, data, 0, buffer.length - readStart);
         int lastBytes = count - (buffer.length - readStart);
         System.arraycopy(buffer, 0, data, buffer.length - readStart, lastBytes);
      }
   }

   /**
    * Adds or subtracts the length once only, so offset must lie within plus or minus
    * buffer.length. For example, with length 65537, index 65536 and offset 1 give 0.
    */
   private int wrapIndex(int index, int offset) {
      index += offset;

      if (index < 0) {
         index += buffer.length;
      } else if (index >= buffer.length) {
         index -= buffer.length;
      }

      return index;
   }

   /**
    * Looks for the delimiter from scanPos onward, one start position per pass. It returns one of
    * three things: the bytes before the delimiter, with endOfLine[0] set and scanPos moved past
    * the delimiter; a piece of expectedBytes with no delimiter once that many bytes have gathered
    * without a match; or null when fewer bytes remain than the delimiter holds, leaving scanPos to
    * resume there.
    */
   private byte[] readUntilDelimiter(byte[] delimiter, boolean[] endOfLine) {
      int readPos = this.scanPos;
      byte[] data = null;
      boolean badOffsets = false;
      int delimiterLength = delimiter.length;

      // expectedBytes is readChunkSize, lowered to maxReadLength when that is positive; 2048 and
      // 512 give 512.
      int expectedBytes = TcpConnection.readChunkSizeOf(connection);

      if (TcpConnection.maxReadLengthOf(connection) > 0) {
         expectedBytes = Math.min(TcpConnection.maxReadLengthOf(connection), expectedBytes);
      }

      // The first pass tests scanPos itself; later passes step one byte on.
      while ((readPos = advanceIfAvailable(this.scanPos, badOffsets ? 1 : 0,
            delimiterLength)) != -1) {

         // Set for search start
         this.scanPos = readPos;

         // Maximum data read
         if (expectedBytes > 0 && wrapIndex(readPos, -readStart) == expectedBytes) {
            // Reached when the bytes from readStart to the candidate position number
            // expectedBytes, for example readStart 0 and readPos 512; endOfLine stays false.
            data = new byte[expectedBytes];
            copyFromBuffer(data, expectedBytes);
            break;
         }

         // Is there a match?
         int end = readPos;

         // Compares the delimiter byte by byte, wrapping across the buffer end; end finishes one
         // past the last compared byte.
         int counter;
         for (counter = 0; counter < delimiterLength; counter++, end = wrapIndex(end, 1)) {
            if (buffer[end] != delimiter[counter]) {
               break;
            }
         }

         // Match not full delimiter.
         if (counter != delimiterLength) {
            badOffsets = true;
            continue;
         }

         // Full length match; data ends before the delimiter.
         int readEnd = wrapIndex(end, -readStart);
         // Example: readStart 0, data "ab" at 0-1 and a 2-byte delimiter at 2-3 give end 4,
         // readEnd 4 and bytesCopied 2.
         int bytesCopied = readEnd - delimiterLength;

         data = new byte[bytesCopied];
         copyFromBuffer(data, bytesCopied);

         // Set reading position
         this.scanPos = end;
         // scanPos now lies past the delimiter, so deliverData's readStart = scanPos drops the
         // delimiter along with the data.
         endOfLine[0] = true;
         break;
      }

      return data;
   }

   /**
    * Finds the first CR or LF from scanPos and returns the bytes before it. Returns null if none
    * has arrived yet, leaving scanPos on the last byte checked.
    */
   private byte[] readLine() {
      byte[] data = null;

      // Read unchecked bytes from buffer
      int offset = 0;
      int readPos;

      // The first pass tests the byte at scanPos itself; later passes step one byte on.
      while ((readPos = advanceIfAvailable(this.scanPos, offset, 1)) != -1) {
         // Offset becomes 1 on a failure.
         this.scanPos = readPos;
         byte b = buffer[this.scanPos];

         // Line terminator found.
         if (b == 13 || b == 10) {
            // Pos = last after skip.
            this.scanPos = wrapIndex(this.scanPos, 1);

            // Example: readStart 0 and "hi" followed by CR at 0-2 move scanPos to 3, so
            // bytesCopied is 3 - 1 = 2.
            int bytesCopied = wrapIndex(this.scanPos, -readStart) - 1;
            data = new byte[bytesCopied];
            copyFromBuffer(data, bytesCopied);

            // Ready on CR or LF
            this.lastDelimiter = b;
            // lastDelimiter holds 13 or 10 for the CR LF check in readLoop.
            break;
         }

         offset = 1;
      }

      return data;
   }

   /**
    * Used when no line or delimiter piece is ready. A full chunk of numberOfBytes is returned once
    * that many bytes are unread. With no delimiter set, whatever is unread is returned at once;
    * with a delimiter, null waits for it or for a full chunk.
    */
   private byte[] readChunk() {
      int numberOfBytes = connection.readChunkSize;

      // Example: readChunkSize 2048 and maxReadLength 100 give 100-byte chunks.
      if (TcpConnection.maxReadLengthOf(connection) != 0) {
         numberOfBytes = Math.min(TcpConnection.maxReadLengthOf(connection), numberOfBytes);
      }

      if (wrapIndex(writePos, -readStart) >= numberOfBytes) {
         byte[] data = new byte[numberOfBytes];
         copyFromBuffer(data, numberOfBytes);
         // scanPos moves to the chunk's end, which deliverData turns into the new readStart.
         this.scanPos = wrapIndex(readStart, numberOfBytes);
         return data;

      } else if (TcpConnection.delimiterOf(connection).length == 0) {
         int nonReadBytes = wrapIndex(writePos, -readStart);
         byte[] data = new byte[nonReadBytes];
         copyFromBuffer(data, nonReadBytes);

         this.scanPos = writePos;
         return data;
      }
      return null;
   }

   /**
    * Does at most one blocking read per free region and returns false only at end of stream. A
    * read timeout returns true with nothing read; SocketTimeoutException is an
    * InterruptedIOException.
    */
   private boolean fillBuffer() throws IOException{
      // Write pointer at or after read start
      if (writePos >= readStart) {
         // Free space runs to the array end. If readStart is 0, one slot is held back so writePos
         // cannot wrap onto it; for example, length 65537, readStart 0 and writePos 0 allow 65536
         // bytes.
         int length = buffer.length - writePos;

         // Reserve space
         if (readStart == 0) {
            length--;
         }

         int bytesRead = 0;

         // Read once with timeout.
         try {
            bytesRead = inputStream.read(buffer, writePos, length);
         } catch (InterruptedIOException e) {
            // Read timeout
            return true;
         }

         if (bytesRead == -1) {
            return false;
         }

         // Advance and flag.
         writePos = wrapIndex(writePos, bytesRead);
         bufferChanged = true;
      }

      // Write pointer wrapped before read start
      if (writePos < readStart) {
         // A read that wraps writePos to 0 falls through into this block in the same call. Space
         // here runs up to one slot before readStart, and a read takes at most 2048 bytes;
         // writePos 0 and readStart 5000 allow 2048 of the 4999 free.
         int length = readStart - writePos - 1;

         int bytesRead = 0;

         // Read once with timeout.
         try {
            if (length > 2048) {
               length = 2048;
            }
            bytesRead = inputStream.read(buffer, writePos, length);
         } catch (InterruptedIOException e) {
            // Read timeout
            return true;
         }

         if (bytesRead == -1) {
            return false;
         }

         // Advance and flag.
         writePos = wrapIndex(writePos, bytesRead);
         bufferChanged = true;
      }

      return true;
   }

   /**
    * One read session: it delivers every complete piece from the buffer, then reads more. At end
    * of stream or on an error, the remaining pieces are delivered, the error is raised and the
    * connection is disconnected. Returns when state leaves 2.
    */
   private void readLoop() {
      boolean loop = true;
      ControlException exception = null;

      while (true) {
         synchronized (((ProtocolBase)connection).lock) {
            if (this.state != 2) {
               return;

            } else if (! this.readable || this.hasData) {
               // A settings change clears readable, and leftover bytes at end of stream set
               // hasData; both need a rescan from readStart.
               resetScan();
            }
         }

         // Loop through buffer contents
         if (bufferChanged) {
            // Runs only when something changed and scanning has not reached writePos.
            if (this.scanPos != writePos) {
               // CR LF Extension
               if (this.lastDelimiter != -1) {
                  // Because 13 + 10 = 23, this holds when a CR follows an LF or an LF follows a
                  // CR. That second byte is skipped and moving readStart past it drops it from the
                  // data; any other byte stays for scanning.
                  if (this.lastDelimiter + buffer[this.scanPos] == 23) {
                     this.scanPos = advanceIfAvailable(this.scanPos, 1, 0);
                     this.readStart = this.scanPos;
                  }
                  this.lastDelimiter = -1;
                  continue;
               }

               byte[] data = null;

               // OnDataIn -- line mode
               if (TcpConnection.lineModeOf(connection)) {
                  // Line mode is tried first, then the delimiter, then a chunk; each delivered
                  // piece restarts the loop to look for the next.
                  data = readLine();
                  if (data != null) {
                     deliverData(data, true);
                     continue;
                  }
               }

               byte[] delimiter = TcpConnection.delimiterOf(connection);

               // OnDataIn -- read with delimiter
               if (delimiter.length != 0) {
                  // The one-element array lets readUntilDelimiter report whether a delimiter,
                  // rather than the size limit, ended the piece.
                  boolean[] eol = new boolean[1];
                  data = readUntilDelimiter(delimiter, eol);
                  if (data != null) {
                     deliverData(data, eol[0]);
                     continue;
                  }
               }

               // OnDataIn -- read chunk
               data = readChunk();
               // With nothing complete, bufferChanged is cleared below so the loop reads more
               // before scanning again.
               if (data != null) {
                  deliverData(data, false);
                  continue;
               }

               // Disregard buffer changes
               bufferChanged = false;
            }
         }

         synchronized (((ProtocolBase)connection).lock) {
            // While paused, no bytes are read; the thread rechecks every 100 ms or when woken.
            if (this.readPaused) {
               try {
                  ((ProtocolBase)connection).lock.wait(100);
               } catch (InterruptedException e) {}
               continue;

            } else {
               // Marks the read below as in progress for setReadPaused.
               this.waiting = true;
            }
         }

         // Load bytes
         if (loop) {
            // loop stays false after end of stream or an error, so no further reads are made.
            try {
               loop = fillBuffer();
            } catch (IOException e) {
               boolean ignored = false;

               // An unsupported record version is ignored while not connected.
               if (e instanceof SSLException &&
                     e.getMessage().startsWith("Unsupported record version")) {
                  // For this SSL error the owner's protocol version is set to 20. The error is
                  // dropped, and reading goes on, only while the connection is not yet connected.
                  TcpConnection.ownerOf(connection).setProtocolVersion(20);
                  ignored = !connection.isConnected();
               }

               if (! ignored) {
                  loop = false;
                  exception = new ControlException(e);
               }
            }
         }

         synchronized (((ProtocolBase)connection).lock) {
            // Releases a setReadPaused caller waiting for this read to end.
            if (! this.notified) {
               this.notified = true;
               MapUtil.wakeWaiters(((ProtocolBase)connection).lock);
            }

            this.waiting = false;
         }

         // Not OK => Disconnect -- error pending.
         if (! loop) {
            // After end of stream or an error, bytes that can still be delivered are delivered
            // before disconnecting.
            synchronized (((ProtocolBase)connection).lock) {
               // Disconnect after maybe reading all data.
               if (this.readable) {
                  // Ok => more data to read
                  if (updateHasData() && bufferChanged) {
                     // Must read first
                     continue;
                  }

               } else {
                  // With readable cleared, the next pass rescans before giving up.
                  continue;
               }
            }
            // Report pending exception
            if (exception != null) {
               // exception stays null when the stream simply ended, so no error is raised then.
               reportError(exception);
            }

            synchronized (((ProtocolBase)connection).lock) {
               if (this.state == 2) {
                  try {
                     // Only a fully connected connection reports to the owner.
                     // changeConnection(false, false) then disconnects without waiting, which
                     // calls markIdle and ends this loop.
                     if (TcpConnection.stateOf(connection) == 2) {
                        TcpConnection.ownerOf(connection).reportError(exception);
                     }

                     // Disconnect
                     connection.changeConnection(false, false);
                  } catch (ControlException e) {}
               }
            }
         }
      }
   }

   /**
    * Waits on the lock for up to timeoutOf milliseconds (1 by default) for setSocket to set state
    * 1, then starts a session through initReader. If the time runs out, state 5 ends run.
    */
   private void waitForTimeout() {
      synchronized (((ProtocolBase)connection).lock) {
         for (long timePassed = System.currentTimeMillis();;) {
            // Measured from entry, so wakeups that do not bring state 1 do not extend the total
            // wait.
            long remainder = timePassed + TcpConnection.timeoutOf(connection) -
               System.currentTimeMillis();

            if (this.state == 1) {
               initReader();
               return;

            } else if (remainder <= 0 ) {
               // Timeout event
               this.state = 5;
               return;

            } else {
               // Holds state 4 while waiting.
               this.state = 4;

               try {
                  ((ProtocolBase)connection).lock.wait(remainder);
               } catch (InterruptedException e) {}
            }
         }
      }
   }

   public void run() {
      // Names the thread after the owner's class.
      Thread.currentThread().setName(TcpConnection.ownerOf(connection
         ).getClass() + " reader");

      // Each pass is one connection attempt and read session.
      while(this.state != 5) {
         openSocket();
         readLoop();
         waitForTimeout();
      }
   }

   // Event dispatching
   private void deliverData(byte[] data, boolean endOfLine) {
      // Hands one piece to the connection, waiting while events are disabled until
      // setEventsEnabled wakes the lock; onDataReceived runs while the lock is held.
      synchronized (((ProtocolBase)connection).lock) {
         while (state == 2 && readable) {
            if (TcpConnection.eventsEnabledOf(connection)) {
               TcpConnection.ownerOf(connection).onBytesProcessed(data.length);
               connection.onDataReceived(data, endOfLine);
               // Bytes up to scanPos are released to fillBuffer only after the event has run.
               readStart = scanPos;
               return;
            }

            try {
               ((ProtocolBase)connection).lock.wait();
            } catch (InterruptedException e) {}
         }

         // If the session ended or readable was cleared first, the piece is not delivered.
         // Scanning rewinds to readStart so the piece is found again, and any pending CR LF skip
         // is dropped.
         scanPos = readStart;
         lastDelimiter = -1;
      }
   }

   private void reportError(ControlException exception) {
      synchronized (((ProtocolBase)connection).lock) {
         if (this.state == 2) {
            // Errors raised after the session has ended are dropped.
            connection.raiseError(exception);
         }
      }
   }

   /**
    * These static accessors give TcpConnection access to the private members.
    */
   public static void loadSocketOf(ReaderThread reader) {
      reader.loadSocket();
   }

   public static boolean setReadableOf(ReaderThread reader, boolean value) {
      return reader.readable = value;
   }

   public static boolean isReadableOf(ReaderThread reader) {
      return reader.isReadable();
   }

   public static void markClosedOf(ReaderThread reader) {
      reader.markClosed();
   }

   public static void setSocketOf(ReaderThread reader, Socket socket) {
      reader.setSocket(socket);
   }

   public static void markIdleOf(ReaderThread reader) {
      reader.markIdle();
   }


}
