/*
 * Runs one polling pass against a networked storage device over TCP. onRecordQueued loads
 * settings, then tries one or two ports; on each it logs on, determines the device type, snapshots
 * the inquiry page and probes page codes, and stops at the first port where every step succeeds.
 * It then merges the response into the device record and logs off. Every device exchange goes
 * through executeCommands, which retries runCommandLoop. That loop opens a new socket, sends a
 * status request and answers each reply code with the next message until an end code or a flag bit
 * stops it. Shared fields such as readBuffer, bytesRead, resultCode, accountFlags and errorText
 * carry the last exchange's state to later steps.
 */
package hds.hitrack.dfmon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Uses pollThread, dispatcher, queryInterval, lastActivityTime, appendLog and reportIncident, none
 * of which are declared here. The per-pass fields below are reused for whatever DfDevice each
 * onRecordQueued call supplies.
 */
final class DfDeviceSession extends DevicePoller {
  // Specific commands for the DF
  private static final int TIMEOUT_MS = 6000; // Normal command time out
  /**
   * The letters form a literal prefix and the zeros require at least two digits, so index 7
   * formats as DP07 and index 123 as DP123.
   */
  private static final DecimalFormat ID_FORMAT = new DecimalFormat("DP00");
  // Results Mask bits
  private static final int TYPE_MASK = 0x7;
  private static final int RESULT_OK = 1;
  private static final int RESULT_ERROR = 2;
  private static final int RESULT_RETRY = 4;
  // Results Type bits
  private static final int RESULT_MASK = 0xFF0;
  private static final int RESULT_NO_ROUTE = 1 << 4;
  private static final int RESULT_SENSE = 1 << 5;
  private static final int RESULT_PROTOCOL = 1 << 6;
  private static final int RESULT_BUSY = 1 << 7;
  private static final int RESULT_TIMEOUT = 1 << 8;
  private static final int RESULT_ABORT = 1 << 9;
  // Port Specific Flags Control Processing in this thread
  private static final int PORT_A_FLAG = 0x01;
  private static final int PORT_B_FLAG = 0x01;
  private static final int PORT_FLAG_MASK = 0x02;
  private static final int LOGON_FLAG = 0x04;
  private static final int POLL_FLAG = 0x08;
  // Global Flags Control Processing in this thread
  private static final int POLL_ALL_FLAG = 0x1;
  private static final int POLL_44_FLAG = 0x2;
  private static final int POLL_SHOW_FLAG = 0x4;
  private static final int POLL_BB_FLAG = 0x8;
  // DF Protocol Constants
  static final byte SVP_START_CODE = (byte) 0x91;
  static final byte CDB_SEND_CODE = (byte) 0x13;
  static final byte CDB_RESPONSE_CODE = (byte) 0x14;
  static final byte PARAM_RX_PREPARE_CODE = (byte) 0x23;
  static final byte PARAM_RX_CODE = (byte) 0x25;
  static final byte PARAM_RX_PREPARE_RESP = (byte) 0x26;
  static final byte PARAM_RX_RESP = (byte) 0x28;
  static final byte STATUS_RX_PREPARE_CODE = (byte) 0x29;
  static final byte STATUS_RX_PREP_ACK = (byte) 0x35;
  static final byte STATUS_RX_PREP_RESP = (byte) 0x36;
  static final byte STATUS_RX_CODE = (byte) 0x37;
  static final byte STATUS_RX_RESP = (byte) 0x38;
  static final byte SVP_END_CODE = (byte) 0x99;
  private static final byte[] PAGE_CMD_TEMPLATE = {
    CDB_RESPONSE_CODE, 0x00, 0x00, 0x0A,
    (byte) 0x5A, 0x00, 0x33, 0x00, 0x00, 0x00, 0x00,
    (byte) 0xCE, 0x10, 0x00
  };
  private static final byte[] LOGON_CMD_TEMPLATE = {
    CDB_RESPONSE_CODE, 0x00, 0x00, 0x0A,
    (byte) 0x12, 0x00, 0x00, 0x00, (byte) 0x7C, 0x00, 0x00, 0x00,
    0x00, 0x00
  };
  private static final byte[] LOGOFF_CMD_TEMPLATE = {
    CDB_RESPONSE_CODE, 0x00, 0x00, 0x0A,
    (byte) 0x03, 0x00, 0x00, 0x00, (byte) 0x40, 0x00, 0x00, 0x00,
    0x00, 0x00
  };
  /**
   * Four-byte replies with only the code byte set. sendBuffer passes them through padCommand,
   * which widens them to six bytes when accountFlags bit 0x02 is set.
   */
  private static final byte[] PARAM_RX_PREP_CMD = {PARAM_RX_PREPARE_RESP, 0, 0, 0};
  private static final byte[] PARAM_RX_CMD = {PARAM_RX_RESP, 0, 0, 0};
  private static final byte[] STATUS_RX_PREP_CMD = {STATUS_RX_PREP_RESP, 0, 0, 0};
  private static final byte[] STATUS_RX_CMD = {STATUS_RX_RESP, 0, 0, 0};
  private static final byte[] ZERO_BUFFER = {0, 0, 0, 0, 0, 0, 0};
  private static final String ILLEGAL_REQUEST_TEXT = "Illegal Request";
  // Static Controlled Values
  private static int MAX_RETRIES = 5;
  private static int RETRY_DELAY_MS = 1000;
  private static int DF_PORT = 2000;
  /**
   * 8 * 60 is 480 seconds. logon and logoff multiply it by 1000 to get milliseconds.
   */
  private static int LOGON_TIMEOUT_SEC = 8 * 60;
  private static long POLL_INTERVAL_MS = 45 * 4;
  /**
   * Zero means no cap in traceBuffer, and every read is traced. A positive value caps each hex
   * dump at that many bytes and limits tracing to the first read of each reply.
   */
  private static int TRACE_LENGTH = 0;
  /**
   * Rebuilt by loadSettings2 only when configuration has been written since the last load.
   */
  private static int POLL_FLAGS = 0;
  // Point to Object that is working for
  private DfDevice deviceContext;
  // Those working arrays used to build the response
  private int[] pageCodeArray;
  /**
   * Each socket read fills at most 2048 bytes. Longer replies are assembled into responseBuffer
   * across several reads.
   */
  private byte[] readBuffer; // read stream into this from Socket
  /**
   * Starts at 24000 bytes and is replaced by a larger array only when a reply announces more. It
   * never shrinks.
   */
  private byte[] responseBuffer; // full response after all data arrives
  private PageCodeBase response; // resulting device response
  /**
   * Set by readResponse from InputStream.read, so it is -1 at end of stream and 0 after a failed
   * read.
   */
  private int bytesRead; // of valid bytes in readBuffer
  /**
   * Reset to 0 at the start of each runCommandLoop. Each branch sets a cause and outcome, and
   * SVP_END_CODE or the account end flag turn a 0 into RESULT_OK.
   */
  private int resultCode; // current results for polling process
  private String errorText;
  private String errorDetail;
  /**
   * Replaced by each caller before executeCommands; runSvpCheck, logon, logoff,
   * determineDeviceType and probeDevicePages each build their own list.
   */
  private ValueCodec[] commandList; // Commands for the DF
  /**
   * Cleared by any branch of runCommandLoop that ends the exchange. The loop runs only while this
   * and the last write's success are both true.
   */
  private boolean commandRunning; // set true while command is running
  private Socket socket;
  private HostIpEntry port;
  /**
   * Reset to 0 for each exchange, then taken from byte 5 of the first CDB_SEND_CODE reply. Bit
   * 0x02 selects six-byte headers and padding, 0x04 ends after a status, and 0x08 appends the
   * session id.
   */
  private byte accountFlags; // from DF response
  private String portId;
  /**
   * Allocated once and rezeroed on every call, so each exchange starts from the same eight bytes.
   */
  private byte[] statusRequest; // created on first use only
  private byte lastCommandCode; // most recently written
  /**
   * Set by writeBuffer just before each write, so the first read after a write is checked against
   * it.
   */
  private byte expectedResponse; // on current read command
  /**
   * Set to STATUS_RX_PREP_ACK once per exchange. readResponse always accepts that code in addition
   * to expectedResponse.
   */
  private byte expectedDefault;
  /**
   * Status-flag bits masked with 0xff0. Zero means the type is not yet known and makes
   * determineDeviceType query page 0x33.
   */
  private int deviceType; // type bits of the device
  private byte[] inquiryBuffer; // page 0x30 data
  private byte[] inquiryCopy; // same as inquiryBuffer but a clean copy
  private String deviceLabel;
  /**
   * The report index saved after the last successful pass. probeDevicePages picks the next
   * compatible page after it.
   */
  private int pageCodeFilter;
  /**
   * Written to the device's report index after a successful pass, so the next single-page poll
   * moves on from it.
   */
  private int selectedPageCode; // just one this time
  private DataInputStream inputStream; // socket stream management
  private DataOutputStream outputStream;
  /**
   * Bit 0x01 is set only when this pass obtained a session id. logoff runs only when it is set,
   * and loadSettings2 clears it every pass.
   */
  private int logonFlags; // bit map summary of logon actions
  /**
   * Starts at the epoch, so the first session to run loads settings. Being static, one reload
   * serves every session.
   */
  private static Date settingsLoadedAt = new Date(0);

  DfDeviceSession(int deviceNumber) {
    super(deviceNumber);
    this.threadName = DfDeviceSession.ID_FORMAT.format(deviceIndex);
    this.dispatcher = PollGroup.deviceControl;
    this.pageCodeArray = new int[1];
    // Both buffers are allocated once per session and reused by every exchange.
    this.responseBuffer = new byte[24000];
    this.readBuffer = new byte[2048];
    this.lastPollTime = 196608 + deviceIndex;
    isStopped();
  } // DfDeviceSession

  /**
   * Merges the page-code reply from probeDevicePages into the device record. An incomplete reply
   * resets identity fields. A complete one stores the port letter and a type-specific label,
   * compares against the previous page code and inquiry copy, and reports okay or a change.
   */
  private void processResponse() {
    String errorMessage;

    // a null response is already flagged as an error
    //
    if (response != null && !response.isValid()) {
      reportStatus(
              2, "Short Response", "Response did not contain all requested data");
      response = null;
      // A bad response resets the known product id and type bits.
      //
      deviceContext.setField(16, "*unknown");
      // 4080 is 0xFF0, the bits loadSettings2 and determineDeviceType read as the device type. The
      // toggles further down clear with the first argument and set with the second, so this clears
      // the type and the next pass redetects it.
      deviceContext.modifyStatus(4080, 0);
      deviceContext.loadConfig();
    } // if

    if (response != null) {
      // 'A' when this session's port is the device's port 1; any other port, including a null one,
      // counts as 'B'.
      response.code = this.port == deviceContext.getPort(1) ? 'A' : 'B';
      response.setPageCode(deviceContext.getDeviceType());
      response.setOwner(deviceContext);

      byte[] responseData = response.getData();

      // Each type reads field 2 as a trimmed string at a fixed offset of the reply data: type 64
      // reads four bytes at 0x1C8 (456), types 144 and 160 read eight bytes at 96, and types 176
      // and 192 read eight bytes at 32. Field 15 is forced to a per-type value.
      switch (deviceContext.getDeviceType()) {
        case 64:
          deviceContext.setField(2,
                                 new String(responseData, 0x01C8, 4).trim());
          deviceContext.setField(15,
                                 "df");
          break;
        case 144:
        case 160:
          deviceContext.setField(2,
                                 new String(responseData, 96, 8).trim());
          deviceContext.setField(15,
                                 "df");
          break;
        case 176:
          deviceContext.setField(2,
                                 new String(responseData, 32, 8).trim());
          if (!("wms".equalsIgnoreCase(deviceContext.
                  getField(15)) )) {
            Logger.log(6131,
                       "Reset UserDevType from " +
                       deviceContext.getField(15) +
                       " to " + "wms");
            deviceContext.setField(15,
                                   "wms");
          } // if
          // Byte 3 equal to 1 sets status bit 0x100000, and any other value clears it. A log line
          // is written only when the bit actually changes.
          if (responseData[3] == 0x01) {
            if ( (deviceContext.getStatusFlags() & 0x100000) == 0) {
              deviceContext.modifyStatus(0,
                                        0x100000);
              Logger.log(6131, "DF700 Changed to type H");
            } // if
          } else {
            if ( (deviceContext.getStatusFlags() & 0x100000) != 0) {
              deviceContext.modifyStatus(0x100000, 0);
              Logger.log(6131, "DF700 Changed From Type H");
            } // if
          } // if
          break;
        case 192:
          deviceContext.setField(2,
                                 new String(responseData, 32, 8).trim());
          String productId = "ams2k";
          String deviceUserName = deviceContext.getField(15);
          // Byte 3 of 4 or 8 selects "sms", and any other value keeps "ams2k". onRecordQueued uses
          // the same test to run an SVP check.
          if (responseData[3] == 4 || responseData[3] == 8) {
            productId = "sms";
          } // if
          if (!(productId.equalsIgnoreCase(deviceUserName))) {
            Logger.log(6131, "Reset UserDevType from " + deviceUserName + " to " +
                       productId);
            deviceContext.setField(15,
                                   productId);
          } // if
          break;
        default:
          Logger.log(6605, "UNKNOWN TYPE !! " + deviceContext.getDeviceType());
      } // switch
      // compute and get the old page code
      int filter = 0;
      PageCodeBase oldPageCode = deviceContext.getPageCode();
      // Rereads the current inquiry page so applyTo can compare it against inquiryCopy, taken by
      // copyInquiry before the probe.
      inquiryBuffer = deviceContext.getPageData(0x30);
      boolean isChanged = response.applyTo(
               oldPageCode, port, inquiryCopy, inquiryBuffer);

      // A non-empty detail message is stored in field 5 whether or not anything changed.
      if ( (errorMessage = response.getDetailMessage()) != null &&
          (errorMessage.length() > 0)) {
        deviceContext.setField(5,
                               errorMessage);

      } // if
      // A true result from applyTo is reported at severity 6, which can also trigger the automatic
      // trace in reportStatus.
      if (isChanged) { // SERIOUS CHANGE
        if (deviceContext.getDeviceType() == 192) {
          // 8 * 3600000 is 28,800,000 ms. A full SVP read is forced only when field date 18,
          // stamped by a forced runSvpCheck, is more than eight hours old.
          boolean deepProbe = (new Date().getTime() -
                              deviceContext.getDate2(18).
                               getTime()) > 8 * 3600000;
          runSvpCheck(deepProbe); // Execute deep check maybe
        } // if
        reportStatus(
            6,
            response.getErrorMessage(), response.getDetailMessage());
      } else {
        reportStatus(1, "Okay", null);
      } // if
      // Any message other than "No Error" replaces the low four status bits with 4 and stores the
      // message in field 4. onRecordQueued treats low-nibble values 0 and 3 as inactive.
      if (!("No Error".equals(response.getErrorMessage()))) {
        deviceContext.modifyStatus(15, 4);
        deviceContext.setField(4,
                               response.getErrorMessage());
      } // if
    } // if
  } // processResponse

  /**
   * The field is nulled only after a successful close. openSocket nulls it itself after calling
   * this.
   */
  void closeSocket() {
    try {
      socket.close();
      socket = null;
    } catch (IOException ioe) {
      Logger.log(6601, "FAILED TO CLOSE SOCKET !");
    } // try
  } // closeSocket

  /**
   * Tries each local candidate address in order. It binds to that address with an ephemeral port
   * and connects to the port's IP on DF_PORT, stopping at the first success. It then opens both
   * data streams and returns true. An empty candidate list, or failure on every candidate or
   * stream, returns false and sets port flag 16.
   */
  boolean openSocket() {
    InetAddress[] candidates;
    socket = null;
    IpAddressPort localReference = new IpAddressPort(port.getIpAddress(), DfDeviceSession.DF_PORT);
    candidates = port.getCandidateAddresses();
    for (int i = 0; socket == null && i < candidates.length; i++) {
      try {
        socket = new Socket();
        // Reads in readResponse will throw SocketTimeoutException after 3000 ms of silence.
        socket.setSoTimeout(3000);
        // Port 0 lets the system pick the local port while the candidate fixes which local address
        // the connection uses.
        socket.bind(new InetSocketAddress(candidates[i], 0));
        socket.connect(new InetSocketAddress(localReference.host, localReference.port), 3000);
        // Records the candidate that worked, so the port keeps the address that reached the
        // device.
        port.setInetAddress(candidates[i]);
      } catch (UnknownHostException uhe) {
        closeSocket();
        socket = null;
      } catch (IOException ioe) {
        closeSocket();
        socket = null;
      } // try
    } // for

    if (socket != null) {
      try {
        // These streams are shared by readResponse and writeBuffer for the rest of the exchange.
        inputStream = new DataInputStream(socket.getInputStream());
        outputStream = new DataOutputStream(socket.getOutputStream());
      } catch (IOException ioe) {
        Logger.log(6602, "UNABLE TO CREATE SOCKET DATASTREAMS");
        closeSocket();
        socket = null;
      } // try
    } // if socket

    if (socket == null) {
      port.setFlags(0, 16);
    } // if
    return socket != null;
  } // openSocket

  /**
   * Takes an element-by-element copy of page 0x30 before probing, so processResponse can tell
   * whether the inquiry data changed. It always returns true.
   */
  private boolean copyInquiry() { // a copy is needed to detect changes in comparison
    // Allocate the dest area now
    inquiryBuffer = deviceContext.getPageData(0x30);
    inquiryCopy = new byte[ inquiryBuffer.length];
    // copy the source portion INTO the array
    for (int i = 0; i < inquiryCopy.length; i++) {
      inquiryCopy[i] = inquiryBuffer[i];
    } // for
    return true;
  } // copyInquiry

  /**
   * Only when deviceType is 0 does it read page 0x33 and map its length to a model label. When
   * field 16 is still "*unknown" and the last result was not an error, it also runs an inquiry for
   * the product id. It returns true once the status flags carry nonzero type bits.
   */
  private boolean determineDeviceType() {
    // This local resultCode shadows the field. Starting at 0 lets the inquiry branch run even when
    // the type was already known.
    int resultCode = 0;

    this.commandList = new ValueCodec[1];

    if (this.deviceType == 0) {
      this.commandList[0] = new DfscPageCode33(this.deviceContext, false);
      resultCode = executeCommands(this.commandList);

      if ( (resultCode & DfDeviceSession.TYPE_MASK) == DfDeviceSession.RESULT_OK) {
        byte[] pageData = null;
        pageData = ( (DfscPageCode33) this.commandList[0]).getDeviceData();
        Logger.log(6106, "Determine Type: [" + this.responseBuffer.length + "] " + this.deviceLabel);
        // The thresholds are checked from the largest down. For example, a 1500-byte page fails
        // the 4000 and 1700 tests and passes 1300, so the device is labelled DF600H.
        if (pageData.length > 4000) {
          deviceContext.setType2("DF800");
          PageCodeBase oldPageCode = deviceContext.getPageCode();
          // Copies byte 25 of the last assembled response into byte 3 of the stored page code,
          // which is where processResponse looks for the type variant.
          if (oldPageCode != null && responseBuffer.length > 25) {
            oldPageCode.getData()[3] = responseBuffer[25];
            Logger.log(6400, "DF800 Type: " + responseBuffer[25]);
          } else { // if oldPageCode != null
            // unexpected no pc33
            Logger.log(6600, "No PageCode33 !");
          } // if oldPageCode != null
        } else if (pageData.length > 1700) {
          deviceContext.setType2("DF700");
          // This sets the same 0x100000 status bit that processResponse toggles for type 176 based
          // on byte 3.
          if (pageData[3] == 1) {
            deviceContext.modifyStatus(0,
                                      0x100000);
          } // if
        } else if (pageData.length > 1300) {
          deviceContext.setType2("DF600H");
        } else if (pageData.length > 900) {
          deviceContext.setType2("DF600");
        } else if (pageData.length > 400) {
          deviceContext.setType2("DF500");
        } else {
          Logger.log(612, "FAILED TO DETERMINE TYPE BY PAGECODE33: " //
                     + pageData.length //
                     + "[ 0x" + DfUtils.toHex(pageData[21], 2) + ", 0x" //
                     + DfUtils.toHex(pageData[22], 2) + "] ");
        } // if check pc 33 length
      } else if ( (resultCode & DfDeviceSession.TYPE_MASK) != DfDeviceSession.RESULT_ERROR) {
        // Continue - errors are reported by executeCommands.
        Logger.log(6214, "DF Device pc33 typeCheck Failed: 0x" + //
                   DfUtils.toHex(resultCode, 8));
      }
    } // if ( ! determined )

    // The inquiry is skipped after an ERROR outcome, so a failed connection is not tried again
    // inside the same call.
    if (deviceContext.getField(16).equals("*unknown") &&
        (resultCode & DfDeviceSession.TYPE_MASK) != DfDeviceSession.RESULT_ERROR) {
      this.commandList[0] = new DfscInquiry(this.deviceContext);
      resultCode = executeCommands(this.commandList);

      if ( (resultCode & DfDeviceSession.TYPE_MASK) == DfDeviceSession.RESULT_OK) {
        String deviceTypeLabel = ( (DfscInquiry) this.commandList[0]).getProductId();

        deviceContext.setField(16, deviceTypeLabel);
        Logger.log(
            6107, "SCSI Inquiry: [" + deviceTypeLabel + "]  " + this.deviceLabel);
      } else {
        Logger.log(6211, "DF Device Inquiry Failed: 0x" + //
                   DfUtils.toHex(resultCode, 8));
      } // if
    } // if


    this.port.touch();
    // The type is read back from the status flags rather than from the command results, so success
    // depends on those flags carrying type bits, whether set during this call or an earlier one.
    this.deviceType = this.deviceContext.getStatusFlags() & 0xff0;

    if (this.deviceType != 0) {
      return true;
    } // if

    if ( (resultCode & DfDeviceSession.TYPE_MASK) != DfDeviceSession.RESULT_ERROR) {
      Logger.log(6526, "Type Not Determined");
    } // if
    return false;
  } // determineDeviceType

  /**
   * Pads only when accountFlags bit 0x02 is set and the buffer has at most 10 bytes. It then
   * inserts two zero bytes after index 1; otherwise it returns the same array. For example,
   * {0x26,0,0,0} becomes {0x26,0,0,0,0,0}, matching the six-byte header read for wide replies.
   */
  private byte[] padCommand(byte[] inputBuffer, byte accountFlags1) {
    byte[] cmdBuffer;

    if ( (accountFlags1 & 2) == 0) {
      return inputBuffer;
    } // if
    int k;

    if (inputBuffer.length > 10) {
      return inputBuffer;
    } // if

    cmdBuffer = new byte[inputBuffer.length + 2];
    k = 0;
    for (int i = 0; i < inputBuffer.length; i++) {
      byte temp = inputBuffer[i];

      cmdBuffer[k++] = temp;
      if (i == 1) {
        cmdBuffer[k++] = (byte) 0;
        cmdBuffer[k++] = (byte) 0;
      } // if
    } // for
    return cmdBuffer;
  } // padCommand

  /**
   * Runs runCommandLoop up to MAX_RETRIES times, sleeping RETRY_DELAY_MS between attempts. OK,
   * ERROR and any other outcome return at once, while RETRY outcomes loop and accumulate their
   * cause bits. Once the retries are used up, it reports severity 2 and returns ERROR ORed with
   * the causes.
   */
  private int executeCommands(ValueCodec[] initializeList) {
    int errorIndications = 0;
    ValueCodec[] commands = null;
    int retryCount = 0;

    commands = initializeList;
    // The interrupt check before each attempt turns a stop request into ThreadTerminationException
    // rather than another connection.
    for (retryCount = 0; retryCount < DfDeviceSession.MAX_RETRIES; retryCount++) {
      // check on the way up
      if (this.pollThread.isInterrupted()) {
        throw new ThreadTerminationException(false);
      }
      if (retryCount != 0) {
        Logger.log(6525,
                   "Retry nr " + retryCount + " for command 0x" +
                   DfUtils.toHex(commands[0].encode()[0], 2));
        DfUtils.sleepMillis(DfDeviceSession.RETRY_DELAY_MS);
      } // if
      // -----------------------------------
      runCommandLoop(commands);
      // -----------------------------------
      switch (this.resultCode & DfDeviceSession.TYPE_MASK) {
        case DfDeviceSession.RESULT_RETRY:
          if ( (this.resultCode & DfDeviceSession.RESULT_MASK) == DfDeviceSession.RESULT_ABORT
              && commands.length > 1) {
            // An abort with more than one command does not consume a retry; it restarts with the
            // first command dropped. Because each step needs at least two commands, this happens
            // at most length minus one times; for example, three commands can shrink to two and
            // then to one.
            retryCount--;
            ValueCodec[] oneBackCommands = new ValueCodec[commands.length - 1];
            for (int cdbIndex = 0; cdbIndex < oneBackCommands.length; ++cdbIndex) {
              oneBackCommands[cdbIndex] = commands[cdbIndex + 1];
            } // for
            commands = oneBackCommands;
          } // if RESULT_ABORT
          errorIndications |= this.resultCode & DfDeviceSession.RESULT_MASK;
          break;
        // For a busy result a sense command is run through a nested call. That call overwrites
        // this.resultCode, and control then falls through to return the field.
        case DfDeviceSession.RESULT_ERROR:
          if ( (this.resultCode & DfDeviceSession.RESULT_MASK) == DfDeviceSession.RESULT_BUSY) {
            ValueCodec[] senseCommand;
            senseCommand = new ValueCodec[1];
            senseCommand[0] = new SenseDataHandler(this.deviceContext);
            executeCommands(senseCommand);
          } // if busy ... set/check the sense
        case DfDeviceSession.RESULT_OK:
        default:
          return this.resultCode;
      } // switch
    } // for

    // A single repeated cause keeps the last errorText. Any mix, or an abort cause alone, becomes
    // "Multiple Errors". For example, five timeouts give 0x100 and keep their text, while a
    // timeout followed by send failures gives 0x120.
    switch (errorIndications) {
      case DfDeviceSession.RESULT_PROTOCOL:
      case DfDeviceSession.RESULT_TIMEOUT:
      case DfDeviceSession.RESULT_SENSE:
      case DfDeviceSession.RESULT_NO_ROUTE:
        break;
      default:
        errorText = "Multiple Errors";
        errorDetail = "Multiple Errors";
    } // switch
    reportStatus(2, errorText, errorDetail);
    return DfDeviceSession.RESULT_ERROR | errorIndications;

  } // executeCommands

  /**
   * Opens a new socket, sends a status request and answers each reply by its first byte. A
   * send-code reply gets the next command; parameter prompts get the command's data; data prompts
   * are assembled into responseBuffer; status replies are checked, given to the command and
   * answered. The end code stops the loop. The socket is closed before returning this.resultCode.
   */
  private int runCommandLoop(ValueCodec[] commands) {
    byte[] commandWriteBuffer;
    int currentIndex;
    int hasData;
    boolean mayProceed;
    byte currentToken;

    currentIndex = 0; // in commands[]
    // Set while the current command has a parameter or data phase. Only then does a status reply
    // hand responseBuffer to the command and advance to the next one.
    hasData = 0; // set when the current command carries response data
    mayProceed = false;
    currentToken = 0;
    this.port.touch();
    accountFlags = 0;
    resultCode = 0;
    // A failed connect is returned as PROTOCOL | ERROR, which executeCommands returns without
    // retrying.
    if (!openSocket()) { // can't connect
      appendLog("NoRoute:" + (this.port == this.deviceContext.getPort(1) ? 'A' : 'B'));
      this.port.setFlags(240, 16);
      errorText = "No Route";
      errorDetail = "Did Not Connect";
      this.resultCode = DfDeviceSession.RESULT_PROTOCOL | DfDeviceSession.RESULT_ERROR;
      return this.resultCode;
    }

    // Loop until the exchange ends or a write fails
    for (this.commandRunning = true, this.expectedDefault =
         DfDeviceSession.STATUS_RX_PREP_ACK, mayProceed =
         (writeBuffer(buildStatusRequest(),
                      DfDeviceSession.CDB_SEND_CODE)); this.commandRunning &
         mayProceed;) {
      // check on the way up
      if (this.pollThread.isInterrupted()) {
        closeSocket();
        throw new ThreadTerminationException(false);
      }
      // Refreshed on every reply, so a long multi-command exchange keeps showing activity.
      lastActivityTime = new Date().getTime();
      // readResponse has already set resultCode and error text. Clearing commandRunning and
      // continuing leaves the loop through its condition.
      if (! (readResponse(true))) {
        this.commandRunning = false;
        continue;
      } // if ror
      currentToken = readBuffer[0];
      switch (currentToken) {
        case DfDeviceSession.CDB_SEND_CODE:
          hasData = 0;
          // Byte 3 is the reply's info length; only when it is 2 or more is byte 5 present and
          // taken as accountFlags.
          if (this.readBuffer[3] > 1) { // next step depends on info block
            accountFlags = this.readBuffer[5];
          } // if
          // The flag tells buildCommand that later commands follow, so it can mark the command as
          // chained.
          commandWriteBuffer = buildCommand(commands[currentIndex],
                                            (currentIndex + 1)
                                            < commands.length);
          mayProceed = writeBuffer(commandWriteBuffer, DfDeviceSession.
                                   PARAM_RX_CODE);
          break;
        case DfDeviceSession.PARAM_RX_PREPARE_CODE:
          hasData = 1;
          try {
            // Only MessageEncoder commands carry parameter data. Any other command type here ends
            // the exchange without changing resultCode.
            commandWriteBuffer = ( (MessageEncoder) commands[
                                   currentIndex]).getBuffer();
            mayProceed = sendBuffer(commandWriteBuffer,
                                    DfDeviceSession.STATUS_RX_PREP_ACK,
                                    accountFlags);
          } catch (ClassCastException cce) {
            Logger.log(6622, "ATTEMPT TO SEND NON-ACCOUNT PARAMETER");
            this.commandRunning = false;
          } // try
          break;
        case DfDeviceSession.PARAM_RX_CODE:
          // Answers with the padded parameter acknowledgement and then waits for the device to
          // offer response data.
          mayProceed = sendBuffer(DfDeviceSession.PARAM_RX_PREP_CMD,
                                  DfDeviceSession.STATUS_RX_PREPARE_CODE,
                                  accountFlags);
          break;
        case DfDeviceSession.STATUS_RX_PREPARE_CODE:
          hasData = 1;
          // The narrow form reads a two-byte length at offset 2 and adds the four-byte header. The
          // wide form reads four bytes and adds six. For example, a narrow length of 256 means 260
          // bytes in total.
          int bytesAvail = 0;
          if ( (accountFlags & 0x02) == 0) {
            bytesAvail = (int) DfUtils.bytesToLong(readBuffer, 2, 2);
            bytesAvail += 4;
          } else { //  (accountFlags & 0x02) != 0
            bytesAvail = (int) DfUtils.bytesToLong(readBuffer, 2, 4);
            bytesAvail += 6;
          } // if

          if (this.responseBuffer.length < bytesAvail) { // resize
            this.responseBuffer = new byte[bytesAvail];
            if (ConfigManager.isFlagSet(8)) {
              Logger.log(6132, "ReSize response buffer to " + bytesAvail);
            } // if
          } // if resize to meet demand

          // The bytes already in readBuffer, header included, go in first. Further reads skip the
          // expected-code check and are appended until bytesAvail is reached.
          int responseIndex = 0;

          // Data loaded from last read goes into responseBuffer first
          while (responseIndex < bytesRead) {
            responseBuffer[responseIndex] = readBuffer[responseIndex];
            ++responseIndex;
          } // while
          // Read until end of data reached
          while (responseIndex < bytesAvail) {
            if (!readResponse(false)) {
              Logger.log(6627, "FAILED TO READ ADDITIONAL BYTES");
              this.commandRunning = false;
              break;
            } // if
            // Use current readBuffer[] contents to assemble responseBuffer[]
            for (int i = 0; i < bytesRead; ++i) {
              responseBuffer[responseIndex++] = readBuffer[i];
            } // for
          } // while
          mayProceed = sendBuffer(DfDeviceSession.PARAM_RX_CMD,
                                  DfDeviceSession.STATUS_RX_PREP_ACK,
                                  accountFlags);
          // Receiving data refreshes dates 7 and -11. logon reuses a session until date 7 plus
          // LOGON_TIMEOUT_SEC, and logoff measures from date -11.
          deviceContext.setDate2(7);
          deviceContext.setDate2(-11);
          break;
        // The status-acknowledgement reply is answered unpadded, unlike the parameter replies, and
        // the code then expects the status itself.
        case DfDeviceSession.STATUS_RX_PREP_ACK:
          mayProceed = writeBuffer(DfDeviceSession.STATUS_RX_PREP_CMD,
                                   DfDeviceSession.STATUS_RX_CODE);
          break;
        case DfDeviceSession.STATUS_RX_CODE:
          String statusMsg;
          // Byte 1 equal to 0x40 marks an interface error named by byte 4. It stops the exchange
          // as TIMEOUT | RETRY so executeCommands tries again.
          if (this.readBuffer[1] == 0x40) {
            switch (this.readBuffer[4]) {
              case (byte) 0x01:
                statusMsg = "Protocol Error";
                break;
              case (byte) 0x11:
                statusMsg = "Initiator Illegal";
                break;
              case (byte) 0x12:
                statusMsg = "Target Illegal";
                break;
              case (byte) 0x13:
                statusMsg = "LUN illegal";
                break;
              case (byte) 0x21:
                statusMsg = "Parameter Illegal";
                break;
              default:
                statusMsg = "Unknown";
            } // switch
            this.commandRunning = false;
            this.resultCode = DfDeviceSession.RESULT_TIMEOUT | DfDeviceSession.RESULT_RETRY;
            errorText = statusMsg;
            errorDetail = "SCP Send Failure [Interface Error]: " + statusMsg;
          } else if (this.readBuffer[6] == 0x70) {
            // Byte 8 selects the sense text. The result becomes NO_ROUTE | ERROR but the exchange
            // continues, and SVP_END_CODE keeps this result because it is no longer 0.
            switch (this.readBuffer[8]) {
              case 0x00:
                statusMsg = "";
                break;
              case 0x01:
                statusMsg = "Recovered Error";
                break;
              case 0x02:
                statusMsg = "Not Ready";
                break;
              case 0x04:
                statusMsg = "Hardware Error";
                break;
              case 0x05:
                statusMsg = "Illegal Request";
                break;
              case 0x06:
                statusMsg = "Unit Attention";
                break;
              default:
                statusMsg = "Unknown Sense( 0x" +
                            DfUtils.toHex(this.readBuffer[8], 2) + " )";
            } // switch ReadBuffer(8) value !!!
            this.resultCode = DfDeviceSession.RESULT_NO_ROUTE | DfDeviceSession.RESULT_ERROR;
            errorText = statusMsg;
            errorDetail = "SCP Send Failure: " + statusMsg;
          } else if (this.readBuffer[1] == 0x00 && this.readBuffer[3] == 0x02 &&
                     this.readBuffer[4] == 0x02) {
            // This pattern yields BUSY | ERROR, which executeCommands answers by running a sense
            // command.
            this.resultCode = DfDeviceSession.RESULT_BUSY | DfDeviceSession.RESULT_ERROR;
            errorText = "Sense Set";
            errorDetail = "Sense Codes Required";
          } // if
          // The hex dump is written only when flag 8 is off, because with flag 8 on traceBuffer
          // has already logged this read. The dump is prefixed with the current command's size in
          // hex.
          if ( (this.resultCode & DfDeviceSession.TYPE_MASK) == DfDeviceSession.RESULT_ERROR) {
            if (!ConfigManager.isFlagSet(8)) {
              StringBuffer sb = new StringBuffer(this.bytesRead * 3 + 40);

              sb.append("? [");
              sb.append(DfUtils.toHex(commands[currentIndex].
                                      getSize(), 4));
              sb.append("] ");
              for (int i = 0; i < this.bytesRead &&
                   i < this.readBuffer.length; ++i) {
                sb.append(' ');
                sb.append(DfUtils.toHex(
                    this.readBuffer[i], 2));
              } // for
              Logger.log(6420, sb.toString());
            } // if
          } // if Error

          // Data-carrying commands receive the assembled buffer and advance the index. Commands
          // without a data phase keep their index.
          if (hasData != 0) {
            commands[currentIndex++].matches(this.
                                             responseBuffer, accountFlags);
          } // if
          // Account flag 0x04 ends the exchange after this status. If no error was recorded it
          // counts as OK when all commands were consumed, and as ABORT | RETRY otherwise.
          if ( (accountFlags & 0x04) != 0) {
            this.commandRunning = false;
            if (this.resultCode == 0) {
              this.resultCode = currentIndex >= commands.length ?
                  DfDeviceSession.RESULT_OK : DfDeviceSession.RESULT_ABORT | DfDeviceSession.RESULT_RETRY;
            } // if
            continue;
          } // if
          // Expects another send-code prompt while commands remain, and the end code otherwise.
          mayProceed = writeBuffer(DfDeviceSession.STATUS_RX_CMD,
                                   (currentIndex < commands.length ?
                                    DfDeviceSession.CDB_SEND_CODE :
                                    DfDeviceSession.SVP_END_CODE));
          break;
        // The end code marks success only when no branch has recorded a result, so a sense error
        // set earlier is kept.
        case DfDeviceSession.SVP_END_CODE:
          this.commandRunning = false;
          if (this.resultCode == 0) {
            this.resultCode = DfDeviceSession.RESULT_OK;
          } // if
          break;
        // Any other accepted code ends the exchange as TIMEOUT | RETRY, so the command list is
        // retried.
        default:
          this.commandRunning = false;
          Logger.log(6509, "BAD VALUE FROM DF - " + this.readBuffer[0]);
          errorText = "Protocol Error";
          errorDetail = "Unknown Response from DF - " + this.readBuffer[0];
          this.resultCode = DfDeviceSession.RESULT_TIMEOUT | DfDeviceSession.RESULT_RETRY;
      } // switch
    } // while
    // Each exchange closes its socket, so every attempt in executeCommands reconnects.
    closeSocket();
    // A failed write replaces any earlier result with SENSE | RETRY. It also reports a send
    // failure and sets port flags 240/16.
    if (!mayProceed) { // failed to send
      // report on the failure for the port !
      Logger.log(6533, "Reporting Send Failure");
      reportStatus(2, "Send Failure", "Transmit to Device failed");
      this.port.setFlags(240, 16);
      this.resultCode = DfDeviceSession.RESULT_SENSE | DfDeviceSession.RESULT_RETRY;
    } // if
    return this.resultCode;
  } // runCommandLoop

  /**
   * Runs only for type 192. It resets the page store, then for each header slot from 0 when
   * forced, or from 7 otherwise, runs the commands the store builds for that slot. Each slot is
   * logged as Ok or Fail, and the store is flushed at the end.
   */
  private void runSvpCheck(boolean forceIt) {
    if (deviceContext.getDeviceType() != 192) {
      return;
    } // if

    PageCodeStore pageStore = deviceContext.getConfigControl();

    pageStore.reset(forceIt);

    for (int slotIndex = forceIt ? 0 : 7; slotIndex < PageCodeStore.getHeaderSize(); ++slotIndex) {
      commandList = pageStore.buildSlots(slotIndex);
      if (commandList.length > 0) { // do it only if requested
        int resultCode = executeCommands(commandList);

        // Bit 0 is set only in an OK outcome, because error returns carry ERROR (2) plus cause
        // bits from 4 upward.
        appendLog("S" + slotIndex + ':' + //
                  ( (resultCode & DfDeviceSession.RESULT_OK) != 0 ? "Ok" : "Fail"));
      } // if
    } // for loop

    // We have committed to a forced complete read
    if (forceIt) {
      // The stamp restarts the eight-hour window that processResponse checks before asking for a
      // deep probe.
      deviceContext.setDate2(18);
    } // if
    pageStore.flush();

  } // runSvpCheck

  /**
   * Rebuilds the eight-byte request on every call: start code, length 4, 0x11 at byte 4 and option
   * bits in byte 7. For types 0, 176 and 192 byte 7 becomes 0x03 | 0x18 = 0x1B, and it is masked
   * back to its low four bits when a session date is set and POLL_FLAG is present.
   */
  private byte[] buildStatusRequest() {
    if (this.statusRequest == null) {
      this.statusRequest = new byte[8];
    } // if
    for (int i = 0; i < this.statusRequest.length; ++i) {
      this.statusRequest[i] = 0;
    } // for
    this.statusRequest[0] = DfDeviceSession.SVP_START_CODE;
    this.statusRequest[3] = 0x04; // message length
    this.statusRequest[4] = 0x11;
    this.statusRequest[7] = 0x03;
    if (deviceType == 0 || deviceType == 176 ||
        deviceType == 192) {
      this.statusRequest[7] |= 0x18;
    } // if
    if (deviceContext.getDate2(-11).getTime() != 0 &&
        ( (accountFlags & DfDeviceSession.POLL_FLAG) != 0)) {
      this.statusRequest[7] &= 0x0f;
    } // if

    return this.statusRequest;
  } // buildStatusRequest

  /**
   * Traces a buffer when tracing is on or the direction is '?';
   * outgoing buffers are summarized unless raw tracing is on.
   */
  private void traceBuffer(byte[] traceBuffer, int bytesToTrace, char direction) {
    // The '?' direction always logs. Other directions log only when flag 8 is set.
    if ( (direction == '?') ||
        ConfigManager.isFlagSet(8)) {
      StringBuffer buffer = new StringBuffer(bytesToTrace * 3 + 30);

      buffer.append(direction);
      buffer.append(' ');
      // Incoming and '?' buffers, and outgoing ones when flag 1024 is set, are dumped in hex. The
      // dump is capped by the buffer length and a positive TRACE_LENGTH; for example, a 300-byte
      // read with TRACE_LENGTH 16 shows 16 bytes.
      if (direction != '>' || ConfigManager.isFlagSet(1024)) {
        int max = bytesToTrace;

        if (traceBuffer.length < max) {
          max = traceBuffer.length;
        } // if read less only if fewer available
        if (TRACE_LENGTH > 0 && TRACE_LENGTH < max) {
          max = TRACE_LENGTH;
        } // if
        for (int j = 0; j < max; ++j) {
          buffer.append(' ');
          buffer.append(DfUtils.toHex(traceBuffer[j], 2));
        } // for
      } else { // not raw and on the way out
        // Outgoing buffers are summarized by their first byte. Command sends also show byte 4 and
        // byte 6, plus byte 7 (and byte 8 when byte 7 is 0x35) when byte 6 is 0x3e.
        switch (traceBuffer[0]) {
          case DfDeviceSession.CDB_RESPONSE_CODE:
            buffer.append("CDB Send CDB [x");
            buffer.append(DfUtils.toHex(traceBuffer[4], 2));
            buffer.append("] x");
            if (traceBuffer[4] == 0x5a) {
              buffer.append(DfUtils.toHex(traceBuffer[6], 2));
            } else {
              if (traceBuffer[6] == 0x003e) {
                // show that this is a long PC
                buffer.append(DfUtils.toHex(traceBuffer[6], 2));
                buffer.append(DfUtils.toHex(traceBuffer[7], 2));
                if (traceBuffer[7] == 0x35) {
                  buffer.append('/');
                  buffer.append(DfUtils.toHex(traceBuffer[8], 2));
                }
              } else { // normal PC
                buffer.append(DfUtils.toHex(traceBuffer[6], 2));
              } // if long or normal PageCode - match
            } // if pc5a, other other
            break;
          case 0x26:
            buffer.append("Param Rx Prepare Response");
            break;
          case 0x28:
            buffer.append("Param Rx Response");
            break;
          case 0x36:
            buffer.append("Status Rx Prepare Response");
            break;
          case 0x38:
            buffer.append("Status Rx Response");
            break;
          case DfDeviceSession.SVP_START_CODE:
            buffer.append("SVP Start Request");
            break;
          default:
            buffer.append(DfUtils.toHex(traceBuffer[0], 2));
        } // switch first byte
        // The summary path logs and returns here so the log call for hex dumps below is not also
        // reached.
        Logger.log(6420, buffer.toString());
        return;
      } // if trace
      Logger.log(6420, buffer.toString());
    } // if direction/flag...
  } // traceBuffer

  /**
   * Logs off only if this pass logged on and the session would expire before the next poll. It
   * returns false only when an exchange fails. For example, with LOGON_TIMEOUT_SEC 480 and
   * queryInterval 300, logoff is skipped while less than 180 s have passed since date -11.
   */
  private boolean logoff() {
    SecurityConfig portPcb;
    long localTime;
    String deviceId;

    if ( (logonFlags & 0x01) == 0) {
      return true; // OK
    } // if

    localTime = deviceContext.getDate2(-11).
        getTime() +
        DfDeviceSession.LOGON_TIMEOUT_SEC *
        1000L;
    // the session stays valid past the next poll
    if (new Date().getTime() + queryInterval * 1000L
        < localTime) {
      return true; // still valid
    } // if

    // we are definitely executing a logoff !
    logonFlags &= 0x01 ^ 0xFFFFFFFF; // clear it, we will not re-set
    // get the access level so that we know what to log on with
    SecretStore.getItem("None");
    deviceId = deviceContext.getField(17);
    // The account comes from field 17, falling back to the "None" entry. Type 3 accounts never log
    // on or off.
    portPcb = SecretStore.getItem(deviceId);
    if (portPcb == null) {
      Logger.log(6522, "Account " + deviceId +
                 " Non Existent - No Account Used");
      portPcb = SecretStore.getItem("None");
    } // if
    if (portPcb.getType() == 3) {
      return true;
    } // if

    byte[] commandRecord = null;

    this.commandList = new ValueCodec[1];

    // A negative mode means the logon message length is unknown. A first exchange learns it and
    // setMode caches it for later passes.
    if (deviceContext.getMode() < 0) {
      // get the pc len from pc33
      MessageEncoder md5codec = new MessageEncoder();

      commandList[0] = md5codec;
      int resultCode = executeCommands(commandList);
      if ( (resultCode & DfDeviceSession.TYPE_MASK) != DfDeviceSession.RESULT_OK) {
        Logger.log(6600, "Failed to Get Logon PC Length");
        return false;
      } // if
      deviceContext.setMode(md5codec.getValue());
    }
    // Built like the logon message, but with the flag false. Type 192 uses computeMd5 on
    // credential 2, and other types use encodeBlock.
    MessageEncoder logonMessage = new MessageEncoder(
        deviceContext.getMode());
    this.commandList[0] = logonMessage;
    logonMessage.setFlag(false);
    logonMessage.writeTag(portPcb.getCredential(1));
    if ( (this.deviceType & 0xff0) == 192) {
      logonMessage.computeMd5(portPcb.getCredential(2));
    } else {
      logonMessage.encodeBlock(portPcb.getCredential(2));
    }

    if ( (executeCommands(this.commandList) & DfDeviceSession.TYPE_MASK) != DfDeviceSession.RESULT_OK) {
      // regardless of success ... we are logoff'd
      Logger.log(6500, "Failed to Logoff");
      return false;
    } // if
    // Resetting date -11 to the epoch marks no active session for logon and buildStatusRequest.
    // The ">]" marker pairs with logon's "[<".
    deviceContext.setDate3(-11, new Date(0));
    appendLog(">]");
    return true;
  } // logoff

  /**
   * Types 64, 144 and 160 never log on. Otherwise it looks up the account, reuses a live session,
   * learns the message length if needed, then sends the logon and stores a session id from the
   * reply. It returns false only when the length cannot be learned and the reply does not match
   * the disabled-authentication pattern.
   */
  private boolean logon() {
    SecurityConfig temp;
    long ctr;
    String deviceId;

    if ( (deviceType & 0xff0) == 64 ||
        (deviceType & 0xff0) == 144 ||
        (deviceType & 0xff0) == 160) {
      return true;
    } // if

    // get the access level so that we know what to log on with
    SecretStore.getItem("None");
    deviceId = deviceContext.getField(17);
    temp = SecretStore.getItem(deviceId);
    if (temp == null) {
      Logger.log(6522, "Account " + deviceId +
                 " Non Existent - No Account Used");
      temp = SecretStore.getItem("None");
    } // if
    // Type 3 accounts skip logon entirely, matching logoff.
    if (temp.getType() == 3) {
      return true;
    } // if

    // A session is reused while date -11 is nonzero and now is before date 7 plus
    // LOGON_TIMEOUT_SEC * 1000 ms.
    ctr = deviceContext.getDate2(7).
        getTime() +
        DfDeviceSession.LOGON_TIMEOUT_SEC *
        1000L;
    if ( (deviceContext.getDate2(-11).getTime() != 0) &&
        (new Date().getTime() < ctr)) {
      return true; // still valid
    } // if

    this.commandList = new ValueCodec[1];
    if (deviceContext.getMode() < 0) {
      MessageEncoder md5Codec = new MessageEncoder();

      commandList[0] = md5Codec;
      int resultCode = executeCommands(commandList);

      if ( (resultCode & DfDeviceSession.TYPE_MASK) != DfDeviceSession.RESULT_OK) {
        // The log text says a failed length query with these bytes at offsets 8, 18 and 19 means
        // authentication is disabled. In that case the account is switched to "None", the session
        // date is cleared, the device is stored and polling continues.
        if (this.readBuffer != null && bytesRead > 19 &&
            this.readBuffer[8] == (byte) 0x05 && //
            this.readBuffer[18] == (byte) 0x95 && this.readBuffer[19] == (byte) 0x36) {
          Logger.log(6122, "Account Authentication Disabled on device");
          deviceContext.setField(17, "None");
          deviceContext.setDate3(-11, new Date(0));
          DataStore.storeDevice(deviceContext);
          return true;
        } // if

        Logger.log(6524, "Unable to Determine Logon Length");
        return false;
      } // if
      deviceContext.setMode(md5Codec.getValue());
    }
    MessageEncoder logonMessage = new MessageEncoder(
        deviceContext.getMode());

    commandList[0] = logonMessage;
    logonMessage.setFlag(true); // set on Logon
    logonMessage.writeTag(temp.getCredential(1));
    if ( (this.deviceType & 0xff0) == 192) {
      logonMessage.computeMd5(temp.getCredential(2));
    } else {
      logonMessage.encodeBlock(temp.getCredential(2));
    }

    // A failed logon is only logged, and the method still returns true, so the pass polls without
    // a session.
    if ( (executeCommands(this.commandList) & DfDeviceSession.TYPE_MASK) !=
        DfDeviceSession.RESULT_OK) {
      Logger.log(6600, "Failed to Send Logon Request");
    } else { // record the session in device record
      // A session is recorded only from a reply with 0x80 at byte 3, 0 at byte 4 and at least 132
      // bytes.
      if (! (this.readBuffer[3] == (byte) 0x80 && this.readBuffer[4] == (byte) 0 &&
             bytesRead >= 132)) {
        Logger.log(6100,
                   "No SessionID: Type: 0x" + DfUtils.toHex(readBuffer[3], 2) //
                   + " StatusCode: 0x" + DfUtils.toHex(readBuffer[4], 2) + //
                   " Length: " + bytesRead + " Security ID: " + deviceId);
      } else {
        // The id is read starting at offset 100 of the reply. buildCommand later appends it when
        // account flag 0x08 is set.
        deviceContext.setSessionId(readBuffer, 100);
        appendLog("[<");
        logonFlags |= 0x01;
      } // if SUCCESS
    } // if
    return true; // always proceed
  } // logon

  /**
   * Always queues page 0x33 and inquiry page 0x30, then either one rotating page code or every
   * compatible code from the type's list, and runs them in one exchange. Success stamps date 8,
   * sets port flags 240/32 and takes the response from the page 0x33 command.
   */
  private boolean probeDevicePages() {
    boolean resolvedSchema;
    int[] localPageCodeArray;

    if (this.pollThread.isInterrupted()) {
      throw new ThreadTerminationException(false);
    } // if

    response = null;
    resolvedSchema = false;
    // With POLL_ALL_FLAG set, a probe within 2 * queryInterval of the last success polls one page.
    // For example, queryInterval 60 gives a 120000 ms window, and since any success restamps date
    // 8, steady polling stays single-page.
    if ( (POLL_FLAGS & POLL_ALL_FLAG) != 0) {
      if ( (new Date().getTime() - deviceContext.getDate2(8).getTime()) < this.queryInterval * 2000) {
        resolvedSchema = true;
      } else {
        resolvedSchema = false;
      }
    }
    Vector builtCommands = new Vector(7);
    DfscPageCode33 pageCode33Cmd = new DfscPageCode33(this.deviceContext, true);
    builtCommands.add(pageCode33Cmd);
    builtCommands.add(new CommandRequest(0x30, this.deviceContext));
    switch (this.deviceType) {
      case 64:
        localPageCodeArray = PageCodeBase.defaultPageCodeList();
        break;
      case 176:
        localPageCodeArray = SdramConfig.defaultPageCodeList();
        break;
      case 192:
        localPageCodeArray = DfPageLayout.defaultPageCodeList();
        break;
      default:
        localPageCodeArray = PageCodeBase.defaultPageCodeList();
    } // switch
    // Skips 0x30, 0x33 and 0x34 and remembers the first reportable code as a fallback. Once the
    // filter code (or any code, when the filter is 0) has been passed, it takes the next
    // compatible code. For example, in list A,B,C with filter A and B compatible it picks B; with
    // filter C it wraps to A.
    if (resolvedSchema) { // take the next page code according to report index
      int selectedIndex = 0x00;
      boolean looking = false;

      search:
      for (int visitIndex = 0; visitIndex < localPageCodeArray.length;
           ++visitIndex) {
        int currentPc = localPageCodeArray[visitIndex];

        switch (currentPc) { // skip codes handled separately
          case 0x30: // inquiry
          case 0x33:
          case 0x34:
            break;
          default:
            if (looking) {
              if (deviceContext.getPageCode().isCompatible(currentPc)) {
                selectedIndex = currentPc;
                break search;
              } // if
            } // if
            if (selectedIndex == 0) {
              selectedIndex = currentPc;
            } // First reportable PC
            if (pageCodeFilter == 0 || pageCodeFilter == currentPc) {
              looking = true;
            } // pc filtered
        } // switch
      } // for
      if (selectedIndex != 0x00) {
        appendLog("PC:" + DfUtils.toHex(selectedIndex,
                                        selectedIndex < 256 ? 2 : 4));
      } // if
      // select the single page code
      localPageCodeArray = pageCodeArray;
      // Reuses the one-element array so the loop below sees only the chosen code. A chosen 0 falls
      // into the 0x00 case and adds no command.
      localPageCodeArray[0] = selectedPageCode = selectedIndex;
    } else {
      appendLog("PC-All");
    } // if
    for (int pcaIndex = 0; pcaIndex < localPageCodeArray.length; ++pcaIndex) {
      int pc = localPageCodeArray[pcaIndex];

      // Only full polls filter by compatibility here; the single pick was filtered during
      // selection, except for the fallback.
      if (!resolvedSchema) {
        if (!deviceContext.getPageCode().isCompatible(pc)) {
          continue;
        } // skip formats the device does not support
      } // if
      switch (pc) {
        case 0x00:
        case 0x30: // Inquiry dealt with elsewhere
        case 0x33: // redundant, processed already
          break;
        case 0x34:
          builtCommands.add(new CommandRequest(0x34, deviceContext));
          break;
        case 0x3a:
          builtCommands.add(new CommandRequest(0x3a, deviceContext));
          break;
        // Types 176 and 192 read 0x3e with a BusFrame. Other types use a CommandRequest with an
        // extra argument of 8.
        case 0x3e:
          if (deviceType != 176 && deviceType != 192) {
            builtCommands.add(new CommandRequest(0x3e, 8, deviceContext));
          } else {
            builtCommands.add(new BusFrame(deviceContext));
          } // if
          break;
        // Only the low byte of the page code is passed, so a two-byte code is sent as its lower
        // eight bits.
        default:
          builtCommands.add(new BusFrame(deviceContext, pc & 0x00ff));
      } // switch
    } // for
    this.commandList = (ValueCodec[]) builtCommands.
        toArray(new ValueCodec[builtCommands.size()]);
    int resultCode = executeCommands(this.commandList);
    if ( (resultCode & DfDeviceSession.TYPE_MASK) == DfDeviceSession.RESULT_OK) {
      deviceContext.setDate2(8);
      this.port.setFlags(240, 32);
      this.response = pageCode33Cmd.getDevice();
    }
    else if ( (resultCode & DfDeviceSession.RESULT_PROTOCOL) != 0) {
      // A connection failure (PROTOCOL cause) sets the same port flags 240/16 that runCommandLoop
      // uses when it cannot connect.
      this.port.setFlags(240, 16);
    }
    return (resultCode & DfDeviceSession.TYPE_MASK) == DfDeviceSession.RESULT_OK;
  } // probeDevicePages

  /**
   * Static settings reload only when configuration changed since settingsLoadedAt. The per-pass
   * fields at the end are reset on every call.
   */
  private void loadSettings2() {
    if (ConfigManager.isBeforeLastWrite(DfDeviceSession.settingsLoadedAt)) {
      DfDeviceSession.settingsLoadedAt = new Date();
      DfDeviceSession.DF_PORT = ConfigManager.getIntOrDefault("DFport", DfDeviceSession.DF_PORT);
      DfDeviceSession.LOGON_TIMEOUT_SEC = ConfigManager.getIntOrDefault("DFlogonTime", DfDeviceSession.LOGON_TIMEOUT_SEC);
      DfDeviceSession.POLL_INTERVAL_MS = ConfigManager.getIntOrDefault("PollMajorInterval", (int) DfDeviceSession.POLL_INTERVAL_MS);
      DfDeviceSession.TRACE_LENGTH = ConfigManager.getIntOrDefault("DFTraceLength", DfDeviceSession.TRACE_LENGTH);

      String settingsStr = this.dispatcher.settings.toLowerCase();

      // Defaults to ALL | 44 | BB = 0xB. Each keyword is matched as a substring. For example,
      // "pollall" leaves 0xA, while "poll44" clears 0x2 and then the rule below also clears 0x1
      // and 0x8, leaving 0.
      int pollFlags = POLL_ALL_FLAG | POLL_44_FLAG | POLL_BB_FLAG;
      if (settingsStr.indexOf("poll44") >= 0) {
        pollFlags &= POLL_44_FLAG ^ 0xFFFFFFFF;
      }
      if (settingsStr.indexOf("pollall") >= 0) {
        pollFlags &= POLL_ALL_FLAG ^ 0xFFFFFFFF;
      }
      if (settingsStr.indexOf("nopcbb") >= 0) {
        pollFlags &= POLL_BB_FLAG ^ 0xFFFFFFFF;
      }
      if (settingsStr.indexOf("pollshow") >= 0) {
        pollFlags |= POLL_SHOW_FLAG;
      }
      if ( (pollFlags & POLL_44_FLAG) == 0) {
        pollFlags &= (POLL_ALL_FLAG | POLL_BB_FLAG) ^ 0xFFFFFFFF;
      }
      POLL_FLAGS = pollFlags;
    }

    // Reloading the type from the status flags picks up the reset that processResponse makes after
    // an incomplete reply.
    this.deviceType = this.deviceContext.getStatusFlags() & 0xff0;
    this.pageCodeFilter = this.deviceContext.getReportIndex();
    this.logonFlags = 0;
  } // loadSettings2

  /**
   * Runs one poll of the queued device. It tries up to two ports through logon, type detection,
   * inquiry copy and page probing, then processes or reports the result, logs off, updates dual
   * ports and notifies the device. It returns early without updating lastActivityTime when the
   * device is inactive.
   */
  @Override
  public void onRecordQueued(Device deviceRef) {
    int cycleCount; // number of ports to try
    boolean reportedSuccess;
    int portIndex; // as long as no success, go

    deviceContext = (DfDevice) deviceRef;

    loadSettings2();
    // Status bit 0x40000 gives two port attempts; otherwise only one is made.
    cycleCount = (deviceContext.getStatusFlags() & 0x40000) != 0 ? 2 : 1;
    reportedSuccess = false;
    for (portIndex = 0; !reportedSuccess && portIndex < cycleCount; ++portIndex) {
      // Index 0 asks for the first port and -1 for the second. A failure at any step moves on to
      // the next port.
      this.port = deviceContext.getPort(-portIndex); // the second cycle tries the other port
      this.portId = port.getIpAddress();
      if (logon()) {
        if (determineDeviceType()) {
          if (copyInquiry()) {
            reportedSuccess = probeDevicePages();
          }
        }
      }
    }
    // Type 192 devices whose reply byte 3 is 4 or 8 get an incremental SVP check before the
    // response is processed.
    if (reportedSuccess && deviceType == 192) {
      if (response.getData()[3] == 4 || response.getData()[3] == 8) {
        runSvpCheck(false);
      }
    }

    // The selected page code is saved as the report index, so the next single-page probe continues
    // after it.
    if (reportedSuccess) {
      processResponse();
      deviceContext.setReportIndex(selectedPageCode);
      // When lastResult is set, a forced full SVP read follows, marked "MP" in the log.
      if (deviceContext.lastResult) {
        appendLog("MP");
        runSvpCheck(true);
      } // if wake up !
    } else {
      reportStatus(2, this.errorText, this.errorDetail);
    } // if
    // Called on success and on failure alike; logoff decides whether a session is open and due to
    // close.
    logoff(); // does its own check
    if ( (deviceContext.getStatusFlags() & 0x40000) != 0) {
      deviceContext.updatePorts();
    }
    deviceContext.onChange();
    // do not update polls unless devices still running
    synchronized (this) {
      // Low status nibble values 0 and 3 mean the device stopped, so the activity time is left
      // unchanged.
      if ( (deviceContext.getStatusFlags() & 0xf) == 0 ||
          ( (deviceContext.getStatusFlags() & 0xf) == 3)) {
        Logger.log(6146, "Device No Longer Active");
        return;
      } // if
    } // synchronized
    lastActivityTime = new Date().getTime();
  } // onRecordQueued

  /**
   * Reads one chunk of up to 2048 bytes. On a first read it also checks the reply code against the
   * expected ones. Timeouts, a closed connection and unexpected codes set errorText, errorDetail
   * and resultCode and return false. Other interrupts close the socket and end the thread.
   */
  boolean readResponse(boolean firstRead) {
    try {
      bytesRead = this.inputStream.read(this.readBuffer);
      if ( (TRACE_LENGTH == 0) || firstRead) {
        traceBuffer(this.readBuffer, bytesRead, '<');
      } //  if suppress read data

    } catch (SocketTimeoutException ste) { // instanceof IOException
      // SocketTimeoutException is a subclass of InterruptedIOException, so it must be caught first
      // to count as a timeout here.
      Logger.log(6516, "Read Timed Out (2)");
      errorText = "Read Failure";
      errorDetail = "Read Timed Out";
      this.resultCode = DfDeviceSession.RESULT_NO_ROUTE | DfDeviceSession.RESULT_ERROR;
      return false;
    } catch (InterruptedIOException ie) {
      // Other interrupted reads whose message contains "timed" and "out" still count as timeouts.
      // Any other interrupt closes the socket and throws ThreadTerminationException.
      String exceptionMessage = ie.getMessage();
      if (exceptionMessage.indexOf("timed") >= 0
          && exceptionMessage.indexOf("out") >= 0) {
        Logger.log(6517, "Read Timed Out");
        errorText = "Read Failure";
        errorDetail = "Read Timed Out";
        this.resultCode = DfDeviceSession.RESULT_NO_ROUTE | DfDeviceSession.RESULT_ERROR;
        return false;
      }
      closeSocket();
      throw new ThreadTerminationException(true);
    } catch (IOException ioe) {
      // Setting bytesRead to 0 routes a general read failure into the terminated-connection case
      // below.
      Logger.log(6615, "FAILED TO READ SOCKET: " + ioe);
      bytesRead = 0;
    } // try
    // Covers end of stream (-1) and failed reads (0). Both are reported as NO_ROUTE | ERROR, which
    // executeCommands returns without retrying.
    if (bytesRead < 1) {
      Logger.log(6208, "No more Data " + DfUtils.toHex(this.lastCommandCode, 2));
      errorText = "Read Failure";
      errorDetail = "Device Terminated Connection";
      this.resultCode = DfDeviceSession.RESULT_NO_ROUTE | DfDeviceSession.RESULT_ERROR;
      return false;
    } // if
    if (firstRead) {
      // Besides the expected and default codes, a parameter prompt is accepted when a parameter
      // acknowledgement was expected, because after a command the device may ask for its data
      // first.
      if (readBuffer[0] == this.expectedResponse ||
          readBuffer[0] == this.expectedDefault ||
          (readBuffer[0] == DfDeviceSession.PARAM_RX_PREPARE_CODE &&
           this.expectedResponse == DfDeviceSession.PARAM_RX_CODE)) {
        return true;
      } // if
      Logger.log(6513, "Different response(0x" +
                 DfUtils.toHex(readBuffer[0], 2) +
                 ") to expected(0x" + DfUtils.toHex(expectedResponse, 2) + ")");
      errorText = "Protocol Error";
      errorDetail = "Unexpected Response";
      this.resultCode = DfDeviceSession.RESULT_TIMEOUT | DfDeviceSession.RESULT_ERROR;
      return false;
    } // if
    // Continuation reads within one reply carry raw data, so their first byte is not checked.
    return true;
  } // readResponse

  /**
   * Reports through reportIncident on this.port, filling the field in first if it is null. It
   * tries the second port, then port 1, then port 2, and skips reporting if none exists. Severity
   * 4 or 6 incidents can trigger an automatic trace.
   */
  void reportStatus(int severity, String errorMessage, String detail) {
    HostIpEntry tempPort = deviceContext.getPort(-1);

    // An existing this.port is always kept; the lookups below run only when the field is null.
    if (tempPort != null && this.port == null) {
      this.port = tempPort;
      Logger.log(6110, "Report: swap ports");
    } else {
      if (this.port == null) {
        this.port = deviceContext.getPort(1);
        if (this.port != null) {
          Logger.log(6110, "Report: Use Port 'A'");
        } else {
          this.port = deviceContext.getPort(2);
          if (this.port != null) {
            Logger.log(6110, "Report: Use Port 'B'");
          } else {
            Logger.log(6110, "Report: could not resolve port");
            return;
          }
        }
      }
    }

    // The automatic trace requires reportIncident to return true and is on unless AutoSimpleTrace
    // is set to something other than "yes". Types 144 and 160 write a SimpleTrace body, types 176
    // and 192 add a log marker, and other types do nothing.
    if (reportIncident(severity, errorMessage, detail)
        && (severity == 4 || severity == 6)) {
      String autoTrace = ConfigManager.getStringOrDefault("AutoSimpleTrace", "yes");
      if (autoTrace.equalsIgnoreCase("yes")) {
        switch (deviceContext.getStatusFlags() & 0xff0) {
          case 144:
          case 160:
            SimpleTrace trace = new SimpleTrace(new StringBuffer(), deviceContext);
            trace.setSucceeded(true);
            trace.writeBody();
            break;
          case 176:
          case 192:
            deviceContext.appendLog("SIMPLETRACE");
            break;
        } // switch type
      } // if
    }
  } // reportStatus

  /**
   * Encodes the command and, when account flags ask for it, widens it to a zero-filled buffer of 4
   * + 16 (bit 0x01) + 32 (bit 0x08) bytes. Byte 3 then holds the length minus 4. For example, with
   * both bits set the buffer is 52 bytes and byte 3 is 48.
   */
  private byte[] buildCommand(ValueCodec codec, boolean addedCommandsExist) {
    byte[] cmdBuffer;
    byte[] sessionIdContent;
    byte[] sessionIdBuffer;
    int targetIndex;
    int localCommandLength;

    cmdBuffer = codec.encode();
    // determine the DESIRED length
    localCommandLength = 4;

    if ( (accountFlags & DfDeviceSession.PORT_A_FLAG) != 0) {
      localCommandLength += 16;
    } // if
    if ( (accountFlags & DfDeviceSession.POLL_FLAG) != 0) {
      localCommandLength += 32;
    } // if
    int dataIndex;

    // Encoded bytes beyond the new length are dropped, and shorter commands are zero-filled up to
    // it.
    if (localCommandLength > 4) {
      sessionIdBuffer = new byte[localCommandLength];
      for (int j = 0; j < sessionIdBuffer.length; ++j) {
        sessionIdBuffer[j] = j < cmdBuffer.length ? cmdBuffer[j] :
            (byte) 0;
      } // for
      sessionIdBuffer[3] = (byte) (localCommandLength - 4);
      // The session id is right-aligned, so its last byte lands on the buffer's last byte.
      if ( (accountFlags & 0x08) != 0) {
        sessionIdContent = this.deviceContext.getSessionId();
        dataIndex = sessionIdBuffer.length - sessionIdContent.length;
        for (int sessionIndex = 0; sessionIndex < sessionIdContent.length;
             ++sessionIndex) {
          sessionIdBuffer[dataIndex++] = sessionIdContent[sessionIndex];
        } // for
      } // if Add Session ID

      cmdBuffer = sessionIdBuffer; // expected by later code
    } // if
    // For a command with 0x5a at byte 4 that has later commands, bit 0 of byte 13 is set; when
    // account flag 0x01 is set, byte 19 is used instead.
    if (addedCommandsExist && cmdBuffer[4] == 0x5a) {
      targetIndex = 13;
      if ( (accountFlags & 0x01) != 0) {
        targetIndex += 6;
      } // if
      cmdBuffer[targetIndex] |= 0x01; // more commands follow
    } // if
    return cmdBuffer;
  } // buildCommand

  /**
   * Stores the expected reply before writing, so the next readResponse checks against it. It
   * returns false on an I/O failure, which ends runCommandLoop as SENSE | RETRY.
   */
  boolean writeBuffer(byte[] writeBuffer_, byte responseExpected) {
    this.expectedResponse = responseExpected;
    try {
      traceBuffer(writeBuffer_, writeBuffer_.length, '>');
      outputStream.write(writeBuffer_);
      // Updated only after a successful write. readResponse logs it when the device closes the
      // connection.
      this.lastCommandCode = writeBuffer_[0];
    }
    catch (InterruptedIOException ie) {
      // An interrupted write closes the socket and ends the polling thread rather than returning
      // false.
      closeSocket();
      throw new ThreadTerminationException(true);
    }
    catch (IOException ioe) {
      Logger.log(6721, "FAILED TO WRITE BUFFER - " + ioe);
      return false;
    }
    return true;
  } // writeBuffer

  /**
   * Pads the buffer for devices using six-byte headers, then writes it and records the expected
   * reply.
   */
  boolean sendBuffer(byte[] writeBuffer_, byte responseExpected, byte argByte) {
    writeBuffer_ = padCommand(writeBuffer_, argByte);
    return writeBuffer(writeBuffer_, responseExpected);
  } // sendBuffer
} // class DfDeviceSession
