package MiteRex;

/**
 TFTP client. Transfers a file in "octet" mode over UDP, either with a read request
 (data written to LocalFile or the output stream) or with a write request (data read
 from LocalFile or the input stream), resending each packet after a timeout.

 TFTP opcodes used: 1 read request, 2 write request, 3 data, 4 acknowledgement, 5 error.
 */
public class TftpClient extends UdpControl {

// Result Codes
  public final static int codeBase = 8000;
  public final static int fileOpenError = 122;
  public final static int wrongResponseError = 123;
  public final static int serverErrorCode = 124;
  public final static int invalidResponseError = 125;
  public final static int noLocalFileError = 126;
  public final static int openFileError = 127;
  public final static int writeFileError = 128;
  public final static int readFileError = 129;
  public final static int busyError = 130;
  public final static int maxCode = 8127;

  // 0 when idle, otherwise the running transfer (1 or 2)
  public int mode = 0;

  private java.io.InputStream inputStream = null;

  private java.io.OutputStream outputStream = null;

  private boolean closeStreamAfterTransfer = true;
  /**
   * Each buffer holds a 4-byte header plus up to 512 data bytes, so a full data packet is 516
   * bytes.
   */
  private byte[] receiveBuffer = new byte[512 + 4];
  private byte[] sendBuffer = new byte[512 + 4];
  private int sendLength = 0;
  /**
   * Size of the last accepted packet, header included.
   */
  private int receiveLength = 0;

  /**
   * 0 means no reply has arrived yet; the first reply fixes the server's port.
   */
  private int serverPort = 0;
  public String localFile = "";

  // other properties
  /**
   The name of the file to transfer.
   */
  public String remoteFile = "";
  /**
   The number of retransmit iterations before ending.
   */
  public int retries = 3;
  /**
   The port on the server to which the transfer request is sent. Defaults to 69.
   */
  public int port = 69;
  /**
   The timeout period in seconds.
   */
  public int timeoutSeconds = 5;
  // for internal use
  private boolean ackReceived = false;
  /**
   * Written by dataIn when a packet arrives and read by the transfer loop.
   */
  private int opcode = 0;
  private int blockNumber = 0;

  // events
  private TransferListener listener = null;
  
  public TftpClient(Object listener, Object owner) throws ControlException {
    super(listener, owner);
    if (listener instanceof TransferListener)
      this.listener = (TransferListener)listener;
    setTimeout(60);
  }

  // pubs
  /**
   Uploads: runs transfer 2, a write request whose data is read from LocalFile or the input stream.
   */
  public void putFile() throws ControlException {
    execute(2);
  }

  /**
   Downloads: runs transfer 1, a read request whose data is written to LocalFile or the output stream.
   */
  public void getFile() throws ControlException {
    execute(1);
  }

  /**
   Uses the given stream instead of LocalFile; a non-null stream clears LocalFile.
   */
  public void setOutputStream(java.io.OutputStream os) throws ControlException {
    outputStream = os;
    if (os != null) {localFile = "";}
  }

  /**
   Uses the given stream instead of LocalFile; a non-null stream clears LocalFile.
   */
  public void setInputStream(java.io.InputStream is) throws ControlException {
    inputStream = is;
    if (is != null) {localFile = "";}
  }

  public String readHeader(NameValuePair nvp) throws ControlException {
    if (nvp.matchesName("CloseStreamAfterTransfer")) {
      if (!nvp.valueless) {
        closeStreamAfterTransfer = nvp.asBoolean();
        return "";
      }else
        return ""+closeStreamAfterTransfer;
    } else
      return super.readHeader(nvp);
  }

  /**
   The local file to transfer. A non-empty name clears the input and output streams.
   */
  public void SetLocalFile(String f) {
    localFile = ByteUtil.normalizePath(f);
    if (localFile.length() != 0) {
      outputStream = null;
      inputStream = null;
    }
  }

  /**
   The name of the file to transfer on the server.
   */
  public void SetRemoteFile(String f) {remoteFile = (f != null) ? f : "";}

  public void setServerHost(String host) throws ControlException {
    setRemoteHost(host);
  }

  public String getServerHost() {return super.hostAddress;}

  /**
   The number of retransmit iterations before ending.
   */
  public void setRetries(int num) {
    // Negative counts become 0. With 0, a wait fails with Timeout unless the reply came in during
    // the send.
    retries = (num > 0) ? num : 0;
  }

  /**
   Returns whether or not the control is reading/writing data.
   */
  public boolean isIdle() {
    return (mode == 0);
  }

  /**
   Runs transfer 1 or 2; 0 closes the control instead.
   */
  public void execute(int action) throws ControlException {
    transfer(action);
  }

  // transfer
  private void transfer(int action) throws ControlException {
    int totalprocessed;

    if (action == 0) {
      closeControl();
      return;
    }

    // enter critical zone
    synchronized (lock) {
      // mode is claimed under lock, so a second call during a transfer fails with busyError
      // instead of sharing the buffers.
      if (mode != 0) {
        throw new ControlException(busyError,"Busy performing current action.");
      }
      reset();
      mode = action;
      // exit critical zone
    }

    // The socket is activated for each transfer toward Port and deactivated in the finally block.
    if (action != 0) {
      setLocalPort(0);
      setRemotePort(port);
      setActive(true);
    }
    java.io.OutputStream locFileStream = null;
    java.io.InputStream locInputStream = null;
    try {
      exchange:
      switch (action) {
        case 1:
          // 0. Check local file; it is opened once the server answers with data
          if (outputStream == null) {
            if (localFile.length() == 0) {
              throw new ControlException(noLocalFileError,"A valid local file must be provided for put operations.");
            }
          } else {
            locFileStream = outputStream;
          }

          // 1. Send request packet
          // initialize
          serverPort = 0;
          // The first block expected after request 1 is 1, and dataIn matches replies against it.
          blockNumber = 1;
          sendRequest((byte)1);

          // 2. Peer responds with a data packet
          if (opcode != 3) throw new ControlException(wrongResponseError,"Wrong response from server.");
          if (outputStream == null) {
            try {
              locFileStream = new java.io.FileOutputStream(localFile);
            } catch(java.io.IOException ex) {
              String descr = "Cannot open local file: " + ControlException.messageOf(ex);
              throw new ControlException(openFileError,descr);
            }
          }

          // signal start
          synchronized (lock) {
            notifyStart(1);
          }

          // 3. Each data packet is stored and acknowledged
          do {
            // The payload is the packet minus its 4-byte header, so a 516-byte packet carries 512.
            int size = receiveLength - 4;
            byte[] text;

            // write data to local file
            if (locFileStream != null) {
              try {
                locFileStream.write(receiveBuffer,4,size);
                text = EMPTY_BYTES;
              } catch(java.io.IOException ex) {
                String descr = "Cannot write to local file: " + ControlException.messageOf(ex);
                throw new ControlException(writeFileError,descr);
              }
            } else {
              byte[] b = new byte[size];
              System.arraycopy(receiveBuffer,4,b,0,b.length);
              text = b;
            }

            // Block 3 with 100 bytes reports 2*512+100 = 1124. The percent is always 100.
            synchronized (lock) {
              // Update processed
              totalprocessed = (blockNumber-1)*512 + size;
              // fire Transfer event
              notifyTransfer(1,totalprocessed,100,text);
            }

            // A block under 512 bytes, even an empty one, ends the transfer, and the last ack
            // waits for no reply.
            if (size < 512) {
              sendAck(false);
              // signal end
              synchronized (lock) {
                notifyEnd(1);
                break exchange;
              }
            }
            // sendAck has already advanced blockNumber, so only the next block counts as the
            // reply.
            sendAck(true);
          } while (opcode == 3);

          // Reached when the reply to an ack is not a data packet.
          throw new ControlException(wrongResponseError,"Wrong response from server.");
        case 2: {
          long len = 0;
          // Open local file
          if (inputStream == null) {
            if (localFile.length() == 0) {
              throw new ControlException(noLocalFileError,"A valid local file must be provided for put operations.");
            }
            try {
              locInputStream = new java.io.FileInputStream(localFile);
            } catch(java.io.IOException ex) {
              String descr = "Cannot open local file: " + ControlException.messageOf(ex);
              throw new ControlException(openFileError,descr);
            }
          } else {
            locInputStream = inputStream;
          }
          try {
            // available() is only an estimate. If it is 0 or fails, every block reports 100
            // percent.
            len = (long)locInputStream.available();
          } catch(Exception ex) {}

          // 1. Send request packet
          // initialize
          serverPort = 0;
          // The request must be answered with an acknowledgement of block 0.
          blockNumber = 0;
          sendRequest((byte)2);
          // the server acknowledges the request with block number 0
          if (opcode == 4 && receiveBuffer[2]*256 + receiveBuffer[3] == 0) {
            // signal start
            synchronized (lock) {
              notifyStart(0);
            }

            // 2. Send data packets, each acknowledged by the peer
            sendBuffer[0] = 0;
            sendBuffer[1] = 3;
            boolean keepgoing = true;
            blockNumber = 1;
            while (keepgoing) {
              // For example, block 300 is written as bytes 1 and 44.
              sendBuffer[2] = (byte)(blockNumber/256);
              sendBuffer[3] = (byte)(blockNumber % 256);
              int pos = 0;

              // read data from local file
              try {
                int bytesread;
                // One read may return fewer bytes, so reading repeats until 512 bytes or end of
                // stream.
                for (; pos != 512; pos += bytesread) {
                  bytesread = locInputStream.read(sendBuffer,4+pos,512-pos);
                  if (bytesread == -1) {
                    break;
                  }
                }
              } catch(java.io.IOException ex) {
                String descr = "Cannot read from local file: " + ControlException.messageOf(ex);
                throw new ControlException(readFileError,descr);
              }

              // A short block ends the loop. A stream whose length is a multiple of 512 ends with
              // a block carrying 0 data bytes.
              keepgoing = (pos == 512);
              sendLength = 4 + pos;
              sendPacket(true);
              if (opcode != 4) throw new ControlException(invalidResponseError,"Invalid server response.");
              {
                byte[] text = new byte[pos];
                System.arraycopy(sendBuffer,4,text,0,text.length);

                // Block 2 with 200 bytes reports 712 processed.
                synchronized (lock) {
                  // Update processed
                  long processed = (blockNumber-1)*512 + pos;
                  // fire Transfer event
                  notifyTransfer(0,(int)processed,(len == 0 ? 100 : (int)(100*processed/len)),text);
                  waitTimeout(1);
                }
              }
              blockNumber++;
            }

            // signal end
            synchronized (lock) {
              notifyEnd(0);
              break;
            }
          }
          // Reached only when block 0 is not acknowledged; a finished upload leaves through the
          // break above.
          throw new ControlException(invalidResponseError,"Invalid server response.");
        }
        default:
          break;
      }
    } finally {
      // Streams opened here are always closed, and caller streams only when
      // CloseStreamAfterTransfer is set. An exception thrown here replaces any earlier one.
      ControlException closeError = null;
      if (((outputStream == null) || (closeStreamAfterTransfer)) && locFileStream != null) {
        try {
          locFileStream.close();
        } catch(java.io.IOException ex) {
          String descr = "Cannot write to local file: " + ControlException.messageOf(ex);
          closeError = new ControlException(writeFileError,descr);
        }
      }
      if (((inputStream == null) || (closeStreamAfterTransfer)) && locInputStream != null) {
        try {
          locInputStream.close();
        } catch(java.io.IOException ex) {}
      }
      setActive(false);
      // cleanup
      synchronized (lock) {
        // mode is cleared last, so a new transfer can start only after deactivation.
        mode = 0;
        doEvents();
      }
      if (closeError != null) throw closeError;
    }
  }

  /**
   * The request is a 2-byte opcode, the file name, a zero byte, "octet" and a zero byte.
   */
  public void sendRequest(byte filler) throws ControlException {
    sendLength = 0;
    sendBuffer[sendLength++] = 0;
    sendBuffer[sendLength++] = filler;

    byte[] bytes = ByteUtil.toBytes(remoteFile);
    System.arraycopy(bytes,0,sendBuffer,sendLength,bytes.length);
    sendLength += bytes.length;
    sendBuffer[sendLength++] = 0;

    bytes = ByteUtil.toBytes("octet");
    System.arraycopy(bytes,0,sendBuffer,sendLength,bytes.length);
    sendLength += bytes.length;
    sendBuffer[sendLength++] = 0;

    sendPacket(true);
    // An error reply carries its code in bytes 2 to 3 and text from byte 4. The last byte, the
    // text's terminating zero, is left out.
    if (opcode == 5) {
      int code = ByteUtil.readInt(receiveBuffer,2,2);
      String msg = "Server error. [" + code + "] " + ByteUtil.toText(receiveBuffer,4,(receiveLength - 4 - 1)) + ".";
      throw new ControlException(serverErrorCode,msg);
    }
  }

  public void sendAck(boolean waitfordata) throws ControlException {
    sendLength = 0;
    sendBuffer[sendLength++] = 0;
    sendBuffer[sendLength++] = 4;
    sendBuffer[sendLength++] = (byte)(blockNumber/256);
    sendBuffer[sendLength++] = (byte)(blockNumber % 256);
    // Advanced before sending, so dataIn accepts only the next block as the reply.
    blockNumber++;
    sendPacket(waitfordata);
    if (!waitfordata) return;
    if (opcode == 5) {
      int code = ByteUtil.readInt(receiveBuffer,2,2);
      String msg = "Server error. [" + code + "] " + ByteUtil.toText(receiveBuffer,4,(receiveLength - 4)) + ".";
      throw new ControlException(serverErrorCode,msg);
    }
  }

  /**
   * Resends after each timeout period, at most Retries times, and fails with code 201 if no
   * matching reply arrives.
   */
  public void sendPacket(boolean waitfordata) throws ControlException {
    try {
      int retransmits = retries;
      // Cleared before sending so that only a reply to this packet counts.
      ackReceived = false;
      sendSlice(sendBuffer,0,sendLength);
      setReceiving(true);
      if(ackReceived) waitTimeout(1);
      if (!waitfordata) return;

      long endTime = System.currentTimeMillis() + timeoutSeconds*1000;
      // Wait for Data or Ack, resending after each timeout period
      while (!ackReceived && (retransmits > 0)) {
        doEvents();
        synchronized (lock) {
          waitTimeout(timeoutSeconds*1000+1);
        }
        long startTime = System.currentTimeMillis();
        if (startTime >= endTime) {
          // Resend data
          sendSlice(sendBuffer,0,sendLength);
          endTime = System.currentTimeMillis() + timeoutSeconds*1000;
          retransmits--;
        }
      }
      if (!ackReceived) {
        throw new ControlException(201,"Timeout.");
      }
    } finally {
      setReceiving(false);
    }
  }

  public void dataIn(byte[] buffer, String source, int port) {
    // Only process packets from serverHost.
    if (!source.equals(super.hostAddress)) {
      return;
    }
    // Anything beyond the 4 header bytes plus 512 data bytes is rejected.
    if (buffer.length > 512 + 4) {
      fireError(fileOpenError,"Packet too large.");
      return;
    }
    if (serverPort != port) {
      // New server port.
      if (serverPort != 0) {
        return;
      } else {
        serverPort = port;
        try {
          setRemotePort(serverPort);
        } catch(ControlException ex) {}
      }
    }
    receiveLength = buffer.length;
    System.arraycopy(buffer,0,receiveBuffer,0,receiveLength);

    opcode = ByteUtil.readInt(receiveBuffer,0,2);
    // An error packet always counts as the reply. Otherwise its block number must equal
    // blockNumber, so after ack 1 only block 2 matches.
    ackReceived = ((opcode == 5) || ((blockNumber & 0xFFFF) == ByteUtil.readInt(receiveBuffer,2,2)))?true:false;
    if(ackReceived) {
      setReceiving(false);
      LockUtil.wakeUp(lock);
    }
  }

  // fire events
  public void notifyStart(int direction) {
    if (listener != null)
      listener.fireStartTransfer(direction);
  }

  public void notifyTransfer(int direction, int totalSize, int percentComplete, byte[] text) {
    if (listener != null)
      listener.fireTransfer(direction, totalSize, percentComplete, text);
  }

  public void notifyEnd(int direction) {
    if (listener != null)
      listener.fireEndTransfer(direction);
  }

  public void fireError(int errorCode, String description) {
    if (listener != null)
      listener.fireError(errorCode, description);
  }
}
