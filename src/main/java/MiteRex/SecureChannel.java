/*
 * Runs a line-based command and reply exchange over a connection managed by ConnectionBase.
 * Commands go out as text encoded by textEncoder. waitForResponse pumps doEvents until
 * responseLine is set, either by processReceived or from a line already held in buffer. Uploads
 * can come from strings, byte arrays, a preset inputStream or a named file. Received data is
 * written to outputStream or to a file opened by openOutputFile. Connecting, waiting and draining
 * hold the shared lock.
 */
package MiteRex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

public class SecureChannel extends ConnectionBase {
   public static final byte[] SPACE = StringUtil.getBytes(" ");
   public static final byte[] DASH = StringUtil.getBytes("-");
   public static final String[] ROLE_NAMES = new String[]{"CLIENT", "SERVER", "INFO"};
   /**
    * Received bytes not yet consumed as a complete line; extractLine removes each line and its
    * terminator from the front.
    */
   public ByteBuffer buffer;
   /**
    * The last complete reply line. It is null while a reply is awaited, which is the loop
    * condition of waitForResponse.
    */
   public String responseLine;
   /**
    * When set, used as the upload source instead of inputFile; a non-empty setInputFile clears it.
    */
   public InputStream inputStream;
   public String inputFile;
   public String outputFile;
   /**
    * Chooses openOutputFile's reaction to an open failure: 0 throws, 1 reports through
    * reportError, and any other value ignores it.
    */
   public int errorAction;
   public OutputStream outputStream;
   /**
    * Open between openOutputFile and closeOutput; used only when outputStream is null.
    */
   private RandomAccessFile outputFileStream;
   public String domain;
   public int maxLines;
   /**
    * Running total kept by trackReceived and passed to onData.
    */
   public long bytesReceived;
   public Part[] parts;
   /**
    * Created on the first signText call and reused afterwards.
    */
   private NtlmAuthenticator signer;
   public int expectedStatus;

   public SecureChannel(Object listener, Object synchronizer) {
      this(listener, (Socket)null, synchronizer);
   }

   public SecureChannel(Object listener, Socket socket, Object synchronizer) {
      super(listener, socket, synchronizer);
      this.buffer = new ByteBuffer();
      this.responseLine = null;
      this.inputStream = null;
      this.inputFile = "";
      this.outputFile = "";
      this.errorAction = 0;
      this.outputStream = null;
      this.outputFileStream = null;
      this.domain = "";
      this.bytesReceived = 0L;
      this.parts = new Part[]{new Part(), new Part()};
      this.signer = null;
      this.expectedStatus = 0;
      this.setTimeout(60);
      this.lineOriented = true;
      this.initState();
   }

   /** Sets an engine's own defaults at the end of construction (SmtpClient presets its TLS start). */
   public void initState() {
   }

   /**
    * Handles the Domain option here and passes every other name to the base. A valueless Domain
    * returns the stored domain, and a valued one replaces it and returns an empty string.
    */
   public String readHeader(NameValuePair option) throws ControlException {
      if(option.matchesName("Domain")) {
         if(option.valueless) {
            return this.domain;
         } else {
            this.domain = option.value;
            return "";
         }
      } else {
         return super.readHeader(option);
      }
   }

   /**
    * Decodes the challenge text to bytes and passes it, with the stored domain, to the signer. The
    * answer is encoded back to text. Any failure is rethrown as a ControlException with code 0 and
    * the original message.
    */
   public String signText(String scheme, String user, String password, String hostName, String challenge) {
      if(this.signer == null) {
         this.signer = new NtlmAuthenticator(false);
      }

      try {
         byte[] token = StringUtil.getBytes(challenge);
         token = StringUtil.decodeBytes(token);
         token = this.signer.authenticate(scheme, user, this.domain, password, hostName, token);
         token = StringUtil.encodeBytes(token);
         // Removing every CRLF keeps the token on one line.
         return StringUtil.bytesToString(token).replaceAll("\r\n", "");
      } catch (Exception e) {
         throw new ControlException(0, ControlException.messageOf(e));
      }
   }

   /**
    * A nonzero presetState (the configured TLS start: 1 implicit, 2 explicit, 3 none) wins. Otherwise
    * the result is 2 when remotePort is the engine's default port (expectedStatus) and 1 when it is not.
    */
   public void resolveState() {
      this.resultState = this.presetState;
      if(this.resultState == 0) {
         // For example, with expectedStatus 100, remotePort 100 gives 2 and remotePort 200 gives
         // 1.
         this.resultState = this.remotePort == this.expectedStatus?2:1;
      }

   }

   /**
    * Returns an empty string, never null, while no reply has arrived.
    */
   public String getResponseLine() {
      return this.responseLine != null?this.responseLine:"";
   }

   public String getOutputFile() {
      return this.outputFile;
   }

   /**
    * A non-empty name replaces any preset outputStream, which writeDataRange would otherwise
    * prefer. An empty name leaves the stream in place.
    */
   public void setOutputFile(String fileName) {
      this.outputFile = StringUtil.normalize(fileName);
      if(this.outputFile.length() != 0) {
         this.outputStream = null;
      }

   }

   /**
    * A non-empty name drops inputStream so that sendFileToStream reads the named file.
    */
   public void setInputFile(String fileName) {
      this.inputFile = StringUtil.normalize(fileName);
      if(this.inputFile.length() != 0) {
         this.inputStream = null;
      }

   }

   public void reset() {
      super.reset();
      this.dataMode = 1;
   }

   /**
    * Sends in mode 1 and then blocks for a reply line; sendBytesNoWait is the same send without
    * the wait.
    */
   public void sendBytes(byte[] data) throws ControlException {
      this.sendBytesMode(data, 1);
      this.waitForResponse();
   }

   public void sendCommandArg(String command, String terminator) throws ControlException {
      this.sendCommand(command, (String)null, terminator);
   }

   /**
    * Joins the command, an optional space-separated argument, then terminator with no separator. For
    * example ("CMD", "ARG", "\r\n") sends "CMD ARG\r\n". A null command only waits for a reply.
    */
   public void sendCommand(String command, String argument, String terminator) throws ControlException {
      if(command != null) {
         if(argument != null && argument.length() > 0) {
            command = command + " " + argument;
         }

         command = command + terminator;
         this.sendText(command);
      }

      this.waitForResponse();
   }

   public void sendTextMode(String text, int mode) throws ControlException {
      byte[] data = this.textEncoder.getBytes(text);
      this.sendBytesMode(data, mode);
   }

   public void sendText(String text) throws ControlException {
      this.sendTextToStream(text, (OutputStream)null);
   }

   public void sendTextToStream(String text, OutputStream target) throws ControlException {
      byte[] data = this.textEncoder.getBytes(text);
      this.sendBytesToStream(data, 1, target);
   }

   public void sendBytesNoWait(byte[] data) throws ControlException {
      this.sendBytesMode(data, 1);
   }

   public void sendBytesMode(byte[] data, int mode) throws ControlException {
      this.sendBytesRange(data, 0, data.length, mode, (OutputStream)null);
   }

   public void sendBytesToStream(byte[] data, int mode, OutputStream target) throws ControlException {
      this.sendBytesRange(data, 0, data.length, mode, target);
   }

   /**
    * With a target, the bytes go to that local stream instead of the connection. In any mode other
    * than 1 they are also counted through trackReceived. A write failure becomes error 304.
    * Without a target, the bytes go to sendBytesWithMode.
    */
   public void sendBytesRange(byte[] data, int offset, int length, int mode, OutputStream target) throws ControlException {
      if(target != null) {
         try {
            target.write(data, offset, length);
            if(mode != 1) {
               this.trackReceived(length, data);
            }
         } catch (IOException e) {
            throw new ControlException(304, e.getMessage());
         }
      } else {
         this.sendBytesWithMode(data, offset, length, mode);
      }

   }

   /**
    * Acts only when disconnected: it clears the waiting flag and the buffer, then connects to
    * remoteHost:remotePort and waits for the connection.
    */
   public void complete() throws ControlException {
      synchronized(this.lock) {
         if(!this.isConnected()) {
            this.setAwaitingReply(false);
            // Bytes left from an earlier connection are dropped so they are not taken as a reply
            // on the new one.
            this.buffer.clear();
            this.changeState(true, true);
         }

      }
   }

   /** Connects to remoteHost:remotePort unless connected, and waits for the connection. */
   public void openConnection() throws ControlException {
      synchronized(this.lock) {
         if(!this.isConnected()) {
            // resultState is fixed before connecting; unlike complete, this does not clear buffer.
            this.resolveState();
            // No reply is awaited yet: the greeting waits in the connection until waitForResponse.
            this.setAwaitingReply(false);
            this.changeState(true, true);
         }
      }
   }

   /**
    * Closes the connection, waiting for the close when wait is set, and with closeOutput also the
    * output file or stream.
    */
   public void closeConnection(boolean wait, boolean closeOutput) throws ControlException {
      try {
         // A zero state skips the close, yet the finally block still closes the output when asked,
         // even if changeState throws.
         if(ConnectionBase.stateOf(this) != 0) {
            this.changeState(false, wait);
         }
      } finally {
         if(closeOutput) {
            this.closeOutput();
         }
      }
   }

   /**
    * Marks a reply as awaited and pumps doEvents under the lock. It returns only once isConnected
    * is false, consuming whatever arrives meanwhile.
    */
   public void drain() throws ControlException {
      synchronized(this.lock) {
         this.setAwaitingReply(true);

         while(true) {
            this.doEvents();
            if(!this.isConnected()) {
               return;
            }
         }
      }
   }

   /**
    * Appends a blank line so the search always succeeds, then cuts just after the CRLF before the
    * first blank line. "A: 1\r\nB: 2" becomes "A: 1\r\nB: 2\r\n". A trailing lone CR gets
    * "\n\r\n", so "X\r" gives "X\r\n". Null or empty input gives "".
    */
   public static String extractHeaders(String headers) {
      if(headers != null && headers.length() != 0) {
         headers = headers.endsWith("\r")?headers + "\n\r\n":headers + "\r\n\r\n";
         int blankLine = headers.indexOf("\r\n\r\n");
         headers = headers.substring(0, blankLine + 2);
         return headers;
      } else {
         return "";
      }
   }

   // keyed digest over the decoded challenge, answered as "<name> <hex digest>"
   public byte[] computeDigest(byte[] challenge, String user, String password) throws ControlException {
      BerWriter writer = new BerWriter(null, this.lock);
      // One writer decodes the challenge and later encodes the reply, so both use format 1 with
      // line wrapping off.
      writer.format = 1;
      writer.wrapLines = false;
      writer.setEncodedInput(challenge);
      writer.decode();
      // The password bytes are the HMAC-MD5 key and the decoded challenge is the message.
      HmacMd5 hmac = new HmacMd5(StringUtil.toByteArray(password));
      byte[] digest = hmac.computeHmac(writer.decoded);
      String hex = "";

      for(int i = 0; i < digest.length; ++i) {
         // Each byte is masked to 0..255 and padded to two lowercase digits, so a byte of 10 gives
         // "0a".
         String hexByte = StringUtil.toHex(digest[i] & 255).toLowerCase();
         if(hexByte.length() == 1) {
            hexByte = "0" + hexByte;
         }

         hex = hex + hexByte;
      }

      user = user + " " + hex;
      byte[] reply = StringUtil.toByteArray(user);
      writer.setPlainInput(reply);
      writer.encode();
      return writer.encoded;
   }

   public boolean hasOutputTarget() {
      return this.outputStream != null || this.outputFile.length() != 0;
   }

   /**
    * A preset stream reports only available(), or 0 if that call fails. A named file reports its
    * length, and a missing file throws 303. With neither source set, the result is 0.
    */
   public long getInputSize() {
      if(this.inputStream != null || this.inputFile != null && this.inputFile.length() != 0) {
         long size;
         if(this.inputStream != null) {
            try {
               size = (long)this.inputStream.available();
            } catch (Exception e) {
               size = 0L;
            }

            return size;
         } else {
            File file = new File(this.inputFile);
            size = file.exists()?file.length():-1L;
            if(size == -1L) {
               throw new ControlException(303, "Specified file does not exist.");
            } else {
               return size;
            }
         }
      } else {
         return 0L;
      }
   }

   /**
    * On failure, errorAction decides between throwing, reporting, or going on with
    * outputFileStream unchanged.
    */
   public void openOutputFile(long position) throws ControlException {
      try {
         this.outputFileStream = ParserBase.socketHelper.openRandomAccessFile(this.outputFile, position);
      } catch (IOException e) {
         ControlException error = new ControlException(304, "Cannot open/write file \"" + this.outputFile + "\".");
         switch (this.errorAction) {
            case 0:
               throw error;
            case 1:
               this.reportError(error);
         }
      }

   }

   public void writeData(byte[] data, byte[] terminator) throws ControlException {
      this.writeDataRange(data, 0, data.length, terminator);
   }

   /**
    * outputStream takes priority over the file. A non-empty terminator is written after the data. With
    * no target set, the data is dropped. On a write failure the output is closed before the
    * exception is thrown.
    */
   public void writeDataRange(byte[] data, int offset, int length, byte[] terminator) throws ControlException {
      // Note that a null terminator is not allowed here: its length is read unconditionally.
      if(this.outputStream != null) {
         try {
            this.outputStream.write(data, offset, length);
            if(terminator.length > 0) {
               this.outputStream.write(terminator);
            }
         } catch (IOException e) {
            this.closeOutput();
            throw new ControlException(304, "Cannot write to local stream.");
         }
      } else if(this.outputFileStream != null) {
         try {
            this.outputFileStream.write(data, offset, length);
            if(terminator.length > 0) {
               this.outputFileStream.write(terminator);
            }
         } catch (IOException e) {
            this.closeOutput();
            throw new ControlException(304, "Cannot write file \"" + this.outputFile + "\".");
         }
      }

   }

   /**
    * A caller's outputStream is closed only when closeStreams is set, and it stays assigned. The
    * file stream is always closed and cleared. Close errors are ignored.
    */
   public void closeOutput() {
      if(this.outputStream != null && this.closeStreams) {
         try {
            this.outputStream.close();
         } catch (IOException e) {
            ;
         }
      }

      if(this.outputFileStream != null) {
         try {
            this.outputFileStream.close();
         } catch (IOException e) {
            ;
         } finally {
            this.outputFileStream = null;
         }
      }

   }

   public void sendFile(String fileName, int mode, int dotStuffing, boolean lineByLine) throws ControlException {
      this.sendFileToStream(fileName, mode, dotStuffing, lineByLine, (OutputStream)null);
   }

   public void sendFileToStream(String fileName, int mode, int dotStuffing, boolean lineByLine, OutputStream target) throws ControlException {
      // A preset inputStream takes priority over the file fileName.
      if(this.inputStream == null) {
         this.openAndSendFile(fileName, mode, dotStuffing, lineByLine, target);
      } else {
         this.sendStream(this.inputStream, mode, dotStuffing, lineByLine, target);
      }

   }

   /**
    * With dotStuffing 1, the file is wrapped in DotStuffingInputStream before sending. An open
    * failure becomes error 303 naming the file.
    */
   public void openAndSendFile(String fileName, int mode, int dotStuffing, boolean lineByLine, OutputStream target) throws ControlException {
      InputStream input = null;

      try {
         input = new FileInputStream(fileName);
         if(dotStuffing == 1) {
            input = new DotStuffingInputStream(input);
         }

         this.sendStream(input, mode, dotStuffing, lineByLine, target);
      } catch (IOException e) {
         throw new ControlException(303, "Cannot open file \"" + fileName + "\".");
      } finally {
         try {
            // If opening failed, input is still null here. The broad catch also covers that case.
            input.close();
         } catch (Exception e) {
            ;
         }

      }

   }

   /**
    * Line mode re-terminates text lines; otherwise the bytes pass unchanged in chunks the size of
    * getBufferSize.
    */
   public void sendStream(InputStream input, int mode, int dotStuffing, boolean lineByLine, OutputStream target) throws ControlException {
      try {
         if(lineByLine) {
            this.sendLines(new BufferedReader(new InputStreamReader(input)), mode, target);
         } else {
            this.sendChunks(input, mode, target);
         }
      } finally {
         // The input is left open only when it is the preset inputStream and closeStreams is off.
         if(this.inputStream == null || this.closeStreams) {
            try {
               input.close();
            } catch (Exception e) {
               ;
            }
         }

      }

   }

   /**
    * readLine drops each line's own ending and LINE_TERMINATOR replaces it, so mixed endings go
    * out uniform. Lines are read in the platform charset and re-encoded with textEncoder. doEvents
    * runs under the lock after every line so events are handled during long uploads.
    */
   private void sendLines(BufferedReader reader, int mode, OutputStream target) throws ControlException {
      try {
         String line;
         while((line = reader.readLine()) != null) {
            this.sendBytesToStream(this.textEncoder.getBytes(line), mode, target);
            this.sendBytesToStream(ProtocolBase.LINE_TERMINATOR, mode, target);
            synchronized(this.lock) {
               this.doEvents();
            }
         }

      } catch (IOException e) {
         throw new ControlException(305, "Could not read from file.");
      }
   }

   /**
    * Only -1 ends the loop. A short read sends just count bytes, and a read of 0 sends an empty
    * range.
    */
   private void sendChunks(InputStream input, int mode, OutputStream target) throws ControlException {
      byte[] chunk = new byte[this.getBufferSize()];

      int count;
      while(true) {
         try {
            count = input.read(chunk, 0, chunk.length);
            if(count == -1) {
               break;
            }
         } catch (IOException e) {
            throw new ControlException(305, e.getMessage());
         }

         this.sendBytesRange(chunk, 0, count, mode, target);
      }

   }

   /**
    * On a match, the text before eolBytes becomes responseLine and the line plus terminator leaves
    * buffer. For "A\r\nB" with eolBytes "\r\n", the line is "A" and "B" stays. With empty
    * eolBytes, no line is ever found.
    */
   public boolean extractLine() {
      int end = -1;
      int eolLength = 0;
      byte[] eol = this.eolBytes;
      if(eol.length > 0) {
         end = this.buffer.indexOf(eol);
         eolLength = eol.length;
      }

      if(end != -1) {
         this.responseLine = this.decodeString(this.buffer.data, 0, end);
         this.buffer.remove(0, end + eolLength);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Clearing responseLine first makes the loop end only on a new line, and a complete line
    * already in buffer is taken at once. Otherwise it marks a reply as awaited, restarts the
    * elapsed time and pumps doEvents. A closed connection throws lastError if one is set, else
    * error 32000.
    */
   public void waitForResponse() throws ControlException {
      this.prepareWait();
      this.responseLine = null;
      if(this.buffer.length > 0 && this.extractLine()) {
         ;
      } else {
         this.setAwaitingReply(true);
         this.setElapsedTime(0);

         while(this.responseLine == null) {
            if(!this.isConnected()) {
               throw (this.lastError == null?new ControlException(32000, "Connection closed."):this.lastError);
            }

            this.doEvents();
         }

      }
   }

   public String decodeString(byte[] data, int offset, int length) {
      return StringUtil.decodeText(data, offset, length);
   }

   public void processReceived(byte[] data, boolean eol) {
      // eol marks a complete line. With an empty buffer the chunk becomes the response directly.
      // Otherwise eolBytes is appended so extractLine can split it.
      if(this.buffer.length == 0 && eol) {
         this.responseLine = this.decodeString(data, 0, data.length);
      } else {
         this.buffer.append(data);
         byte[] terminator;
         String terminatorText;
         if(eol) {
            terminator = this.eolBytes;
            terminatorText = StringUtil.toText(terminator);
            this.buffer.appendText(terminatorText);
         }

         if(!this.extractLine()) {
            return;
         }
      }

      // A line was produced either way, so the awaited-reply flag is cleared; an incomplete chunk
      // returned above and keeps waiting.
      this.setAwaitingReply(false);
   }

   /**
    * Counting stops once lastError is set. onData gets direction 0 and the running total rather
    * than count.
    */
   public void trackReceived(int count, byte[] data) {
      if(this.lastError == null) {
         this.bytesReceived += (long)count;
         this.onData(0, this.bytesReceived, data);
      }

   }

   /**
    * Empty hooks for subclasses to override.
    */
   public void fireError(int errorCode, String description) {
   }

   public void onStatus(int direction, String text) {
   }

   public void onProgress(int direction) {
   }

   /**
    * Passes the given range of data on to onData.
    */
   public void onDataChunk(int direction, long bytesTransferred, byte[] data, int offset, int length) {
      byte[] chunk = StringUtil.copyOfRange(data, offset, length);
      this.onData(direction, bytesTransferred, chunk);
   }

   public void onData(int direction, long bytesTransferred, byte[] data) {
   }

   public void onStateChanged(int direction) {
   }
}
