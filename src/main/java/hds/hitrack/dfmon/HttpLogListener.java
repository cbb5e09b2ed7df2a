package hds.hitrack.dfmon;

import teltetix.HttpConnectedEvent;
import teltetix.HttpConnectionStatusEvent;
import teltetix.HttpDisconnectedEvent;
import teltetix.HttpEndTransferEvent;
import teltetix.HttpErrorEvent;
import teltetix.HttpEventListener;
import teltetix.HttpHeaderEvent;
import teltetix.HttpRedirectEvent;
import teltetix.HttpSetCookieEvent;
import teltetix.HttpStartTransferEvent;
import teltetix.HttpStatusEvent;
import teltetix.HttpTransferEvent;

/**
 * <p>HTTP event log listener. Controls messages from HTTP events based on the
 * supplied logLevel, which is matched to the config bitdata and the supplied
 * baseCode.</p>
 */
final class HttpLogListener implements HttpEventListener
{
  /**
   * baseCode is added to every message code. logLevel is the single config flag that gates every
   * optional message.
   */
  private int baseCode = 0;
  private int logLevel = 0;
  /**
   * Stays 0 until the first status event arrives.
   */
  private int lastStatus = 0;

// Public methods:
  /**
   * Construct the listener, and load up the logging variables:
   * @param baseCode The foundation Error code to use on all messages.
   * @param logLevel The bit value of the Config for the type of message.
   */
  HttpLogListener(int baseCode, int logLevel)
  {
    this.baseCode = baseCode;
    this.logLevel = logLevel;
  } // end constructor.


  /** Returns the status code from the last Status message. */
  int getLastStatus()
  {
    return lastStatus;
  } // end getLastStatus.


// HttpEventListener Interface methods.
  /** Logs the connection. */
  public void connected(HttpConnectedEvent event)
  {
    if(ConfigManager.isFlagSet(logLevel))
      Logger.log(baseCode + 420, "Connected: " + event.description
              + " (" + event.statusCode + ')');
  } // end connected.


  public void connectionStatus(HttpConnectionStatusEvent event)
  {
    if(ConfigManager.isFlagSet(logLevel))
      Logger.log(baseCode + 421, "ConnectStatus: Event-"
              + event.connectionEvent + " - " + event.description + " ("
              + event.statusCode + ')');
  } // end connectionStatus.


  public void disconnected(HttpDisconnectedEvent event)
  {
    if(ConfigManager.isFlagSet(logLevel))
      Logger.log(baseCode + 422, "Disconnected: "
              + event.description + " (" + event.statusCode + ')');
  } // end disconnected.


  public void endTransfer(HttpEndTransferEvent event)
  {
    if(ConfigManager.isFlagSet(logLevel))
    {
      // Directions 0 and 1 share code baseCode + 423. Any other value is logged with its number
      // under baseCode + 424.
      switch(event.direction)
      {
        case 0:
          Logger.log(baseCode + 423, "End Client Transfer");
          break;
        case 1:
          Logger.log(baseCode + 423, "End Server Transfer");
          break;
        default:
          Logger.log(baseCode + 424, "End Transfer: "
                  + event.direction);
      }
    }
  } // end endTransfer.


  /** Errors are always logged. */
  public void error(HttpErrorEvent event)
  {
    Logger.log(baseCode + 625, "ERROR: " + event.description
            + " (" + event.errorCode + ')');
  } // end error.


  public void header(HttpHeaderEvent event)
  {
    if(ConfigManager.isFlagSet(logLevel))
      Logger.log(baseCode + 426, "Header: "
              + event.field + '=' + event.value);
  } // end header.


  public void redirect(HttpRedirectEvent event)
  {
    // Logged without checking logLevel, so every redirect is reported along with whether it was
    // accepted.
    Logger.log(baseCode + 227, "Redirect "
            + (event.accept ? "accept" : "REJECT")
            + " location: " + event.location);
  } // end redirect.


  public void setCookie(HttpSetCookieEvent event)
  {
    // The cookie value is masked in the log.
    if(ConfigManager.isFlagSet(logLevel))
      Logger.log(baseCode + 100,
              "SetCookie: domain(" + event.domain
              + ") expires(" + event.expires
              + ") name(" + event.name
              + ") path(" + event.path
              + ") secure(" + event.secure
              + ") value(***)");
  } // end setCookie.


  public void startTransfer(HttpStartTransferEvent event)
  {
    // Follows the endTransfer pattern: directions 0 and 1 share baseCode + 432, and other values
    // go to baseCode + 433.
    if(ConfigManager.isFlagSet(logLevel))
      switch(event.direction)
      {
        case 0:
          Logger.log(baseCode + 432, "Start Client Transfer");
          break;
        case 1:
          Logger.log(baseCode + 432, "Start SERVER Transfer");
          break;
        default:
          Logger.log(baseCode + 433, "Start Transfer: "
                  + event.direction);
      }
  } // end startTransfer.


  public void status(HttpStatusEvent event)
  {
    if(ConfigManager.isFlagSet(logLevel))
      Logger.log(baseCode + 434, "Status: Description("
              + event.description + ") HTTPversion(" + event.HTTPVersion
              + ") status(" + event.statusCode + ')');
    // Always record the latest status code.
    lastStatus = event.statusCode;
  } // end status.


  public void transfer(HttpTransferEvent event)
  {
    if(ConfigManager.isFlagSet(logLevel))
    {
      // Any direction other than 0 is reported as "TO".
      Logger.log(baseCode + 435, "Transfer " + event.bytesTransferred
              + " bytes " + (event.direction == 0 ? "from" : "TO") + " client");
      // The transfer text is logged only for direction 1 and only when flag 1024 is also set. It
      // is decoded with the platform default charset.
      if(event.direction == 1
              && ConfigManager.isFlagSet(1024))
        Logger.log(baseCode + 436, new String(event.text));
    }
  } // end transfer.


} // end class HttpLogListener.
