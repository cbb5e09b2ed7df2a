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

/**
 * A line-oriented connection. Incoming bytes collect in buffer and are split into responseLine at
 * eolBytes. Data is written to outputStream or to outputFile.
 */
public class SecureChannel extends ConnectionBase {
   public static final byte[] SPACE = StringUtil.getBytes(" ");
   public static final byte[] DASH = StringUtil.getBytes("-");
   public static final String[] ROLE_NAMES = new String[]{"CLIENT", "SERVER", "INFO"};
   public ByteBuffer buffer;
   public String responseLine;
   public InputStream inputStream;
   public String inputFile;
   public String outputFile;
   public int errorAction;
   public OutputStream outputStream;
   private RandomAccessFile outputFileStream;
   public String domain;
   public int maxLines;
   public long bytesReceived;
   public Part[] parts;
   private NtlmAuthenticator signer;
   public int expectedStatus;

   public SecureChannel(Object var1, Object var2) {
      this(var1, (Socket)null, var2);
   }

   public SecureChannel(Object var1, Socket var2, Object var3) {
      super(var1, var2, var3);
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
      // Replies are treated as lines, which waitForResponse and processReceived depend on.
      this.lineOriented = true;
      this.initState();
   }

   /** Sets an engine's own defaults at the end of construction (SmtpClient presets its TLS start). */
   public void initState() {
   }

   public String readHeader(NameValuePair var1) throws ControlException {
      // The "Domain" header is handled locally. A valueless read returns the current domain; with
      // a value it is stored and "" is returned. Every other name goes to the base class.
      if(var1.matchesName("Domain")) {
         if(var1.valueless) {
            return this.domain;
         } else {
            this.domain = var1.value;
            return "";
         }
      } else {
         return super.readHeader(var1);
      }
   }

   /**
    * The signer is created on first use and then reused. Any failure is rethrown as
    * ControlException code 0.
    */
   public String signText(String var1, String var2, String var3, String var4, String var5) {
      if(this.signer == null) {
         this.signer = new NtlmAuthenticator(false);
      }

      try {
         byte[] var6 = StringUtil.getBytes(var5);
         var6 = StringUtil.decodeBytes(var6);
         var6 = this.signer.authenticate(var1, var2, this.domain, var3, var4, var6);
         var6 = StringUtil.encodeBytes(var6);
         // CRLF pairs are removed so the result is always a single line.
         return StringUtil.bytesToString(var6).replaceAll("\r\n", "");
      } catch (Exception var7) {
         throw new ControlException(0, ControlException.messageOf(var7));
      }
   }

   /**
    * A nonzero presetState (the configured TLS start: 1 implicit, 2 explicit, 3 none) wins. Otherwise
    * the result is 2 when remotePort is the engine's default port (expectedStatus) and 1 when it is not.
    */
   public void resolveState() {
      this.resultState = this.presetState;
      if(this.resultState == 0) {
         this.resultState = this.remotePort == this.expectedStatus?2:1;
      }

   }

   public String getResponseLine() {
      // Never returns null; if no line has been read yet it returns "".
      return this.responseLine != null?this.responseLine:"";
   }

   public String getOutputFile() {
      return this.outputFile;
   }

   public void setOutputFile(String var1) {
      this.outputFile = StringUtil.normalize(var1);
      // A non-empty file name drops any output stream. An empty name leaves the stream as it is.
      if(this.outputFile.length() != 0) {
         this.outputStream = null;
      }

   }

   public void setInputFile(String var1) {
      this.inputFile = StringUtil.normalize(var1);
      // A non-empty file name drops any input stream. An empty name leaves the stream as it is.
      if(this.inputFile.length() != 0) {
         this.inputStream = null;
      }

   }

   public void reset() {
      super.reset();
      // dataMode is set after super.reset, so 1 is the value left after a reset.
      this.dataMode = 1;
   }

   /**
    * Blocks until a full reply line is available.
    */
   public void sendBytes(byte[] var1) throws ControlException {
      this.sendBytesMode(var1, 1);
      this.waitForResponse();
   }

   public void sendCommandArg(String var1, String var2) throws ControlException {
      this.sendCommand(var1, (String)null, var2);
   }

   /**
    * Joins the command, an optional space-separated argument, then var3 with no separator. For
    * example ("CMD", "ARG", "\r\n") sends "CMD ARG\r\n". A null command only waits for a reply.
    */
   public void sendCommand(String var1, String var2, String var3) throws ControlException {
      if(var1 != null) {
         if(var2 != null && var2.length() > 0) {
            var1 = String.valueOf(String.valueOf(var1)) + " " + String.valueOf(var2);
         }

         var1 = String.valueOf(String.valueOf(var1)) + String.valueOf(var3);
         this.sendText(var1);
      }

      this.waitForResponse();
   }

   public void sendTextMode(String var1, int var2) throws ControlException {
      byte[] var3 = this.textEncoder.getBytes(var1);
      this.sendBytesMode(var3, var2);
   }

   public void sendText(String var1) throws ControlException {
      this.sendTextToStream(var1, (OutputStream)null);
   }

   public void sendTextToStream(String var1, OutputStream var2) throws ControlException {
      byte[] var3 = this.textEncoder.getBytes(var1);
      this.sendBytesToStream(var3, 1, var2);
   }

   public void sendBytesNoWait(byte[] var1) throws ControlException {
      this.sendBytesMode(var1, 1);
   }

   public void sendBytesMode(byte[] var1, int var2) throws ControlException {
      this.sendBytesRange(var1, 0, var1.length, var2, (OutputStream)null);
   }

   public void sendBytesToStream(byte[] var1, int var2, OutputStream var3) throws ControlException {
      this.sendBytesRange(var1, 0, var1.length, var2, var3);
   }

   /**
    * With a target stream, bytes go to that stream. Only modes other than 1 count them as
    * received, and an IOException becomes 304. Without a stream the bytes go over the connection.
    */
   public void sendBytesRange(byte[] var1, int var2, int var3, int var4, OutputStream var5) throws ControlException {
      if(var5 != null) {
         try {
            var5.write(var1, var2, var3);
            if(var4 != 1) {
               this.trackReceived(var3, var1);
            }
         } catch (IOException var8) {
            throw new ControlException(304, var8.getMessage());
         }
      } else {
         this.sendBytesWithMode(var1, var2, var3, var4);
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
            this.buffer.clear();
            this.changeState(true, true);
         }

      }
   }

   /** Connects to remoteHost:remotePort unless connected, and waits for the connection. */
   public void openConnection() throws ControlException {
      synchronized(this.lock) {
         if(!this.isConnected()) {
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
    * Runs events under the lock and returns only once the connection is closed.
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
    * Adds a blank-line terminator so indexOf always finds one. The result keeps the text up to and
    * including the CRLF before the first blank line. For example "A: 1\r\nB: 2" gives "A: 1\r\nB:
    * 2\r\n". Null or empty input gives "".
    */
   public static String extractHeaders(String var0) {
      if(var0 != null && var0.length() != 0) {
         Object var10000 = var0.endsWith("\r")?String.valueOf(String.valueOf(var0)) + "\n\r\n":String.valueOf(String.valueOf(var0)) + "\r\n\r\n";
         var0 = (String)var10000;
         int var1 = var0.indexOf("\r\n\r\n");
         var0 = var0.substring(0, var1 + 2);
         return var0;
      } else {
         return "";
      }
   }

   // keyed digest over the decoded challenge, answered as "<name> <hex digest>"
   public byte[] computeDigest(byte[] var1, String var2, String var3) throws ControlException {
      BerWriter var4 = new BerWriter(null, this.lock);
      var4.format = 1;
      var4.wrapLines = false;
      var4.setEncodedInput(var1);
      var4.decode();
      HmacMd5 var5 = new HmacMd5(StringUtil.toByteArray(var3));
      byte[] var6 = var5.computeHmac(var4.decoded);
      String var7 = "";

      for(int var8 = 0; var8 < var6.length; ++var8) {
         // Pads each byte to two hex digits, so 0x0A becomes "0a".
         String var9 = StringUtil.toHex(var6[var8] & 255).toLowerCase();
         if(var9.length() == 1) {
            var9 = "0" + String.valueOf(var9);
         }

         var7 = String.valueOf(String.valueOf(var7)) + String.valueOf(var9);
      }

      // The reply text is the name, a space and the hex digest, passed through the same writer
      // again.
      var2 = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(var2))).append(" ").append(var7)));
      byte[] var10 = StringUtil.toByteArray(var2);
      var4.setPlainInput(var10);
      var4.encode();
      return var4.encoded;
   }

   public boolean hasOutputTarget() {
      return this.outputStream != null || this.outputFile.length() != 0;
   }

   /**
    * For a stream this is available(), not its total length, and 0 if that call throws. For a file
    * it is the file length, and a missing file raises 303. With neither set it is 0.
    */
   public long getInputSize() {
      if(this.inputStream != null || this.inputFile != null && this.inputFile.length() != 0) {
         long var10000;
         if(this.inputStream != null) {
            try {
               var10000 = (long)this.inputStream.available();
            } catch (Exception var3) {
               var10000 = 0L;
            }

            return var10000;
         } else {
            File var1 = new File(this.inputFile);
            var10000 = var1.exists()?var1.length():-1L;
            if(var10000 == -1L) {
               throw new ControlException(303, "Specified file does not exist.");
            } else {
               return var10000;
            }
         }
      } else {
         return 0L;
      }
   }

   public void openOutputFile(long var1) throws ControlException {
      try {
         this.outputFileStream = ParserBase.socketHelper.openRandomAccessFile(this.outputFile, var1);
      } catch (IOException var12) {
         ControlException var4 = new ControlException(304, "Cannot open/write file \"" + this.outputFile + "\".");
         // errorAction 0 throws, 1 reports and continues, and any other value ignores the error.
         // In the last two cases outputFileStream stays null, so later writes are skipped.
         switch (this.errorAction) {
            case 0:
               throw var4;
            case 1:
               this.reportError(var4);
         }
      }

   }

   public void writeData(byte[] var1, byte[] var2) throws ControlException {
      this.writeDataRange(var1, 0, var1.length, var2);
   }

   /**
    * outputStream takes priority over the file. A non-empty var4 is written after the data. With
    * no target set, the data is dropped. On a write failure the output is closed before the
    * exception is thrown.
    */
   public void writeDataRange(byte[] var1, int var2, int var3, byte[] var4) throws ControlException {
      if(this.outputStream != null) {
         try {
            this.outputStream.write(var1, var2, var3);
            if(var4.length > 0) {
               this.outputStream.write(var4);
            }
         } catch (IOException var7) {
            this.closeOutput();
            throw new ControlException(304, "Cannot write to local stream.");
         }
      } else if(this.outputFileStream != null) {
         try {
            this.outputFileStream.write(var1, var2, var3);
            if(var4.length > 0) {
               this.outputFileStream.write(var4);
            }
         } catch (IOException var6) {
            this.closeOutput();
            throw new ControlException(304, "Cannot write file \"" + this.outputFile + "\".");
         }
      }

   }

   public void closeOutput() {
      // A caller-supplied stream is closed only when closeStreams is set. The file stream is
      // always closed and then set to null, even if close fails.
      if(this.outputStream != null && this.closeStreams) {
         try {
            this.outputStream.close();
         } catch (IOException var5) {
            ;
         }
      }

      if(this.outputFileStream != null) {
         try {
            this.outputFileStream.close();
         } catch (IOException var3) {
            ;
         } finally {
            this.outputFileStream = null;
         }
      }

   }

   public void sendFile(String var1, int var2, int var3, boolean var4) throws ControlException {
      this.sendFileToStream(var1, var2, var3, var4, (OutputStream)null);
   }

   public void sendFileToStream(String var1, int var2, int var3, boolean var4, OutputStream var5) throws ControlException {
      // A preset inputStream takes priority over the file name var1.
      if(this.inputStream == null) {
         this.openAndSendFile(var1, var2, var3, var4, var5);
      } else {
         this.sendStream(this.inputStream, var2, var3, var4, var5);
      }

   }

   public void openAndSendFile(String var1, int var2, int var3, boolean var4, OutputStream var5) throws ControlException {
      InputStream var6 = null;

      try {
         var6 = new FileInputStream(var1);
         // In mode 1 the file is read through DotStuffingInputStream.
         if(var3 == 1) {
            var6 = new DotStuffingInputStream(var6);
         }

         this.sendStream(var6, var2, var3, var4, var5);
      } catch (IOException var13) {
         throw new ControlException(303, "Cannot open file \"" + var1 + "\".");
      } finally {
         try {
            // If opening failed, var6 is still null here. The broad catch also covers that case.
            var6.close();
         } catch (Exception var12) {
            ;
         }

      }

   }

   public void sendStream(InputStream var1, int var2, int var3, boolean var4, OutputStream var5) throws ControlException {
      try {
         if(var4) {
            this.sendLines(new BufferedReader(new InputStreamReader(var1)), var2, var5);
         } else {
            this.sendChunks(var1, var2, var5);
         }
      } finally {
         // Closes the stream when it was opened here (inputStream null) or when closeStreams is
         // set.
         if(this.inputStream == null || this.closeStreams) {
            try {
               var1.close();
            } catch (Exception var11) {
               ;
            }
         }

      }

   }

   /**
    * readLine strips the line terminators, so each line is sent followed by LINE_TERMINATOR.
    * Events run between lines.
    */
   private void sendLines(BufferedReader var1, int var2, OutputStream var4) throws ControlException {
      try {
         String var3;
         while((var3 = var1.readLine()) != null) {
            this.sendBytesToStream(this.textEncoder.getBytes(var3), var2, var4);
            this.sendBytesToStream(ProtocolBase.LINE_TERMINATOR, var2, var4);
            synchronized(this.lock) {
               this.doEvents();
            }
         }

      } catch (IOException var7) {
         throw new ControlException(305, "Could not read from file.");
      }
   }

   /**
    * Reads in chunks of getBufferSize bytes. A read of -1 ends the loop, and each chunk is sent
    * exactly as read.
    */
   private void sendChunks(InputStream var1, int var2, OutputStream var3) throws ControlException {
      byte[] var4 = new byte[this.getBufferSize()];

      int var5;
      while(true) {
         try {
            var5 = var1.read(var4, 0, var4.length);
            if(var5 == -1) {
               break;
            }
         } catch (IOException var7) {
            throw new ControlException(305, var7.getMessage());
         }

         this.sendBytesRange(var4, 0, var5, var2, var3);
      }

   }

   /**
    * An empty eolBytes never yields a line. The line is decoded without its terminator, and both
    * are removed from the buffer. For example, with eol "\r\n", buffer "A\r\nB" gives responseLine
    * "A" and leaves "B".
    */
   public boolean extractLine() {
      int var1 = -1;
      int var2 = 0;
      byte[] var3 = this.eolBytes;
      if(var3.length > 0) {
         var1 = this.buffer.indexOf(var3);
         var2 = var3.length;
      }

      if(var1 != -1) {
         this.responseLine = this.decodeString(this.buffer.data, 0, var1);
         this.buffer.remove(0, var1 + var2);
         return true;
      } else {
         return false;
      }
   }

   public void waitForResponse() throws ControlException {
      this.prepareWait();
      this.responseLine = null;
      // A line already buffered is returned without waiting.
      if(this.buffer.length > 0 && this.extractLine()) {
         ;
      } else {
         this.setAwaitingReply(true);
         this.setElapsedTime(0);

         while(this.responseLine == null) {
            if(!this.isConnected()) {
               // A disconnect ends the wait with lastError, or with 32000 if there is none.
               throw (this.lastError == null?new ControlException(32000, "Connection closed."):this.lastError);
            }

            this.doEvents();
         }

      }
   }

   public String decodeString(byte[] var1, int var2, int var3) {
      return StringUtil.decodeText(var1, var2, var3);
   }

   public void processReceived(byte[] var1, boolean var2) {
      // var2 marks a complete line. With an empty buffer the chunk becomes the response directly.
      // Otherwise eolBytes is appended so extractLine can split it.
      if(this.buffer.length == 0 && var2) {
         this.responseLine = this.decodeString(var1, 0, var1.length);
      } else {
         this.buffer.append(var1);
         byte[] var3;
         String var10001;
         if(var2) {
            var3 = this.eolBytes;
            var10001 = StringUtil.toText(var3);
            this.buffer.appendText(var10001);
         }

         // A partial line stays buffered and the reply is still awaited.
         if(!this.extractLine()) {
            return;
         }
      }

      this.setAwaitingReply(false);
   }

   public void trackReceived(int var1, byte[] var2) {
      // Counting stops once lastError is set.
      if(this.lastError == null) {
         this.bytesReceived += (long)var1;
         this.onData(0, this.bytesReceived, var2);
      }

   }

   /**
    * These are empty hooks for subclasses.
    */
   public void fireError(int var1, String var2) {
   }

   public void onStatus(int var1, String var2) {
   }

   public void onProgress(int var1) {
   }

   /**
    * Passes the given range of var4 on to onData.
    */
   public void onDataChunk(int var1, long var2, byte[] var4, int var5, int var6) {
      byte[] var10001 = StringUtil.copyOfRange(var4, var5, var6);
      this.onData(var1, var2, var10001);
   }

   public void onData(int var1, long var2, byte[] var4) {
   }

   public void onStateChanged(int var1) {
   }
}
