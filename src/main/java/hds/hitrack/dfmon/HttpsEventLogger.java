/*
 * Listener that logs HTTPS connection, transfer and SSL events, numbering each message as the
 * given base plus a fixed offset. Most events are logged only while the Settings flag given as
 * debug is set; error, redirect and set-cookie events are logged unconditionally. Status events
 * also record the HTTP status code, which the caller reads afterwards through getStatusCode.
 */
package hds.hitrack.dfmon;

import elvovo.HttpsConnectedEvent;
import elvovo.HttpsConnectionStatusEvent;
import elvovo.HttpsDisconnectedEvent;
import elvovo.HttpsEndTransferEvent;
import elvovo.HttpsErrorEvent;
import elvovo.HttpsEventListener;
import elvovo.HttpsHeaderEvent;
import elvovo.HttpsRedirectEvent;
import elvovo.HttpsSSLServerAuthenticationEvent;
import elvovo.HttpsSSLStatusEvent;
import elvovo.HttpsSetCookieEvent;
import elvovo.HttpsStartTransferEvent;
import elvovo.HttpsStatusEvent;
import elvovo.HttpsTransferEvent;

/**
 * Implementation of the HttpsEventListener interface
 */
final class HttpsEventLogger implements HttpsEventListener
{
  private int logBase = 0;
  private int debugLevel = 0;
  /**
   * Last HTTP status code from a status event; stays 0 until one arrives.
   */
  private int statusCode;

  /**
   * Creates an object to allow logging of SSL/HTTPS events
   */
  HttpsEventLogger(int base, int debug)
  {
    // base offsets every message number, and debug is the Settings flag tested before each
    // debug-only message.
    logBase = base;
    debugLevel = debug;
  }

  int getStatusCode() { return statusCode; }

  public void connected(HttpsConnectedEvent ev)
  {
    if (Settings.isFlagSet(debugLevel)) {
      Log.log(logBase + 420, "Connected: " + ev.description + " (" + ev.statusCode + ')');
    }
  }

  public void connectionStatus(HttpsConnectionStatusEvent ev)
  {
    if (Settings.isFlagSet(debugLevel)) {
      Log.log(logBase + 421,
                      "ConnectStatus: Event-" + ev.connectionEvent + " - " + ev.description + " (" +
                      ev.statusCode + ')');
    }
  }

  public void disconnected(HttpsDisconnectedEvent ev)
  {
    if (Settings.isFlagSet(debugLevel)) {
      Log.log(logBase + 422,
              "Disconnected: " + ev.description + " (" +
              ev.statusCode + ')');
    }
  }
  public void endTransfer(HttpsEndTransferEvent ev)
  {
    if (Settings.isFlagSet(debugLevel)) {
      // Direction 0 is reported as the client side and 1 as the server side, both under offset
      // 423; any other value is logged raw under 424.
      switch (ev.direction) {
        case 0:
          Log.log(logBase + 423, "End Client Transfer");
          break;

        case 1:
          Log.log(logBase + 423, "End Server Transfer");
          break;

        default:
          Log.log(logBase + 424, "End Transfer: " + ev.direction);
          break;
      }
    }
  }

  public void error(HttpsErrorEvent ev)
  {
    // Logged regardless of the debug flag, so errors are recorded even with debug output off.
    Log.log(logBase+625,"ERROR: " + ev.description + " (" + ev.errorCode + ')');
  }

  public void header(HttpsHeaderEvent ev)
  {
    if (Settings.isFlagSet(debugLevel)) {
      Log.log(logBase + 426, "Header: " + ev.field + "=" + ev.value);
    }
  }

  public void redirect(HttpsRedirectEvent ev)
  {
    Log.log(logBase+227,"Redirect " + (ev.accept ? "accept" : "REJECT") + " location: " + ev.location);
  }

  public void setCookie(HttpsSetCookieEvent ev)
  {
    // The cookie value is not logged since it may carry session credentials
    Log.log(logBase+100,"SetCookie: domain(" + ev.domain + ") expires(" + ev.expires + ") name(" + ev.name + ") path(" +
                    ev.path + ") secure(" + ev.secure + ") value(***)");
  }

  public void SSLServerAuthentication(HttpsSSLServerAuthenticationEvent ev)
  {
    if (Settings.isFlagSet(debugLevel)) {
      Log.log(logBase + 429,
              "SSL Authentication: " + (ev.accept ? "Accepted!" : "REJECTED") + "  Issuer(" + ev.certIssuer +
              ") Subject(" + ev.certSubject + ") Status(" + ev.status + ')');
    }
  }

  public void SSLStatus(HttpsSSLStatusEvent ev)
  {
    if (Settings.isFlagSet(debugLevel)) {
      Log.log(logBase + 431, "SSL Status: " + ev.message);
    }
  }

  public void startTransfer(HttpsStartTransferEvent ev)
  {
    if (Settings.isFlagSet(debugLevel)) {
      // Same direction mapping as endTransfer, under offsets 432 and 433.
      switch (ev.direction) {
        case 0:
          Log.log(logBase + 432, "Start Client Transfer");
          break;

        case 1:
          Log.log(logBase + 432, "Start SERVER Transfer");
          break;

        default:
          Log.log(logBase + 433, "Start Transfer: " + ev.direction);
          break;
      }
    }
  }

  public void status(HttpsStatusEvent ev)
  {
    if (Settings.isFlagSet(debugLevel)) {
      Log.log(logBase + 434, "Status: Description(" + ev.description + ") HTTPversion(" + ev.HTTPVersion +
                      ") status(" + ev.statusCode + ')');
    }
    // Stored outside the flag test, so getStatusCode works whether or not debug logging is on.
    statusCode = ev.statusCode;
  }

  public void transfer(HttpsTransferEvent ev)
  {
    if (Settings.isFlagSet(debugLevel)) {
      // Direction 0 is logged as bytes from the client and any other value as bytes to it.
      Log.log(logBase + 435, "Transfer " + ev.bytesTransferred + " bytes " + (ev.direction == 0 ? "from" : "TO") +
                      " client");
      // The transferred text itself is logged only for direction 1 and only when flag 1024 is set
      // as well as the debug flag.
      if ( (ev.direction == 1) && (Settings.isFlagSet(1024))) {
        Log.log(logBase + 436, new String(ev.text));
      }
    }
  }
}
