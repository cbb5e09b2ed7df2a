package MiteRex;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Base for a socket that accepts connections on its own thread. Subclasses decide when to accept
 * and what to do with each socket. localHost also serves as the lock for the listening state.
 */
public abstract class ListeningSocket extends ConnectionBase {
  public Thread listenerThread = null;
  private ServerSocket serverSocket = null;
  public boolean bindExclusively = true;
  public int backlog = 0;
  public boolean listening = false;
  public boolean useDefaultLocalHost = false;
  public boolean allowAnyLocalAddress = false;
  public String portRange = "";

  // Last port bound to. This is set so that if binding to "port" fails,
  // the next port in the range is used.
  private int boundPort = -1;

  public ListeningSocket(Object socketLock, Object notifyLock) {
    super(socketLock, notifyLock);
  }

  public ListeningSocket(Object notifyLock) {
    this(null, notifyLock);
  }

  public String readHeader(NameValuePair pair) {
    // read protocol-specific header information.

    if (pair.matchesName(("BindExclusively"))) {
      // A header with no value returns the current setting as text instead of changing it.
      if (pair.valueless) {
        return "" + bindExclusively;
      }
      bindExclusively = pair.asBoolean();
      return "";
    }
    return super.readHeader(pair);
  }

  public void setLocalPort(int port) throws ControlException {
    synchronized (localHost) {
      if (listening) {
        throw new ControlException(106, "Cannot change LocalPort when Listening is true.");
      }
      super.setLocalPort(port);
    }
  }

  public int getLocalPort() {
    synchronized (localHost) {
      if (listening) {
        return MapUtil.getLocalPort(serverSocket);
      }
      else {
        return super.getLocalPort();
      }
    }
  }

  public void setLocalHost(String addr) throws ControlException {
    synchronized (localHost) {
      if (listening) {
        throw new ControlException(107, "Cannot change LocalHost when Listening is true.");
      }
      localHost = addr;
    }
  }

  public String getLocalHost() {
    synchronized (localHost) {
      if (listening) {
        return MapUtil.getLocalAddress(serverSocket);
      } else if ((localHost != null) && (localHost.length() > 0)) {
        return localHost;
      } else if (useDefaultLocalHost) {
        return getDefaultLocalHost();
      }
      else {
        return "";
      }
    }
  }

  public String getDefaultLocalHost() {
    // return the system default local address
    return MapUtil.localHostName();
  }

  public void setBacklog(int value) throws ControlException {
    // Zero or negative means bind gets no backlog, so the library default applies.
    backlog = (value > 0) ? value : 0;
  }

  public void setPortRange(String value) {
    // resets the bound port
    boundPort = -1;
    // Clearing boundPort makes the next setListening start from the first port of the new range.
    portRange = (value == null) ? "" : value;
  }

  public void setListening(boolean value) throws ControlException {
    if (value) {
      // first close any currently open listener
      if (listening) {
        // Enabling while already listening closes the old socket first, then binds a new one.
        stopListening();
      }

      prepareSslStart();

      // a certificate is required in this security mode
      if ((sslStartMode == 1) && (getSslCertificate() == null)) {
        throw new ControlException(282, 
          "A valid certificate is required before the server can be activated.");
      }

      // Create a server socket for this server
      String localAddr = getLocalHost();
      int portToTry = getLocalPort();
      Exception err = null;

      try {
        serverSocket = new ServerSocket();
      }
      catch (Exception e) {
        serverSocket = null;
        err = e;
      }

      try {
        // A second attempt is made only if the first failed, no local address is set and
        // allowAnyLocalAddress is true.
        if ((serverSocket == null) && ((localAddr == null) || (localAddr.length() == 0))
          && allowAnyLocalAddress) {
          serverSocket = new ServerSocket();
        }
      }
      catch (Exception e) {
        serverSocket = null;
        err = e;
      }

      if (serverSocket == null) {
        String msg = "Could not create server socket";
        if (err != null) {
          msg += (": " + ControlException.messageOf(err));
        }
        else {
          msg += ".";
        }
        throw new ControlException(0, msg);
      }

      try {
        // ReUseAddress is the opposite of BindExclusively.
        serverSocket.setReuseAddress(!bindExclusively);
        // no accept timeout.
        serverSocket.setSoTimeout(0);
      }
      catch (Exception e) {
        serverSocket = null;
        String msg = "Could not configure server socket: " + ControlException.messageOf(e);
        throw new ControlException(0, msg);
      }

      if ((portRange != null) && (portRange.length() > 0)) {
        // An existing boundPort is reused, so listening again returns to the last port that
        // worked. -1 starts from the first port in the range.
        if (boundPort == -1) {
          boundPort = findPortInRange(portRange, boundPort);
        }
        portToTry = boundPort;
      }

      // try to bind until it works.
      while (true) {
        try {
          InetSocketAddress socketKey = null;
          if ((localAddr == null) || (localAddr.length() == 0)) {
            socketKey = new InetSocketAddress(portToTry);
          }
          else {
            socketKey = new InetSocketAddress(localAddr, portToTry);
          }
          if (backlog > 0) {
            serverSocket.bind(socketKey, backlog);
          }
          else {
            serverSocket.bind(socketKey);
          }

          // bind succeeded. We have a port which works.
          boundPort = portToTry;
          break;
        }
        catch (Exception e) {

          final int ERROR_BINDING = 700;
          
          String msg = "Could not bind server socket: " + ControlException.messageOf(e);

          if ((portRange != null) && (portRange.length() != 0)) {
            // try to bind to another port.
            boundPort = findPortInRange(portRange, boundPort);
            // Each failed port is reported as error 700 while the next one is tried. The error is
            // thrown only when the range is used up or there is no range.
            if (boundPort != -1) {
              portToTry = boundPort;
              fireError(ERROR_BINDING, msg);
              continue;
            }
          }
          
          try {
            serverSocket.close();
          }
          catch (IOException ignore) {
          }
          serverSocket = null;
          throw new ControlException(ERROR_BINDING, msg);
        }
      }

      try {
        listenerThread = new Thread() {
          private final ListeningSocket server = ListeningSocket.this;

          public void run() {
            server.listenLoop();
          }
        };
      
        // listenLoop sets listening to true when it starts, so the wait below ends only after the
        // thread runs.
        listenerThread.start();
        // wait until thread is running.
        while (!listening) {
          LockUtil.waitLock(localHost, 20);
        }
      } catch (ControlException ce) {
        // If starting or waiting fails, the socket is closed and the thread is waited for before
        // rethrowing.
        stopListening();
        throw ce;
      }
    }
    else {
      // just close the server socket if originally listening
      if (listening) {
        stopListening();
      }
    }
  }

  /**
   * For "2000-2002,3000": -1 gives 2000, 2000 gives 2001, 2002 gives 3000, and 3000 gives -1.
   * Ranges are scanned in written order and the first match wins.
   */
  private static int findPortInRange(String portRange, int currentPort) {
    // returns the next available port after currentPort, in accordance to portRange.
    // returns -1 if no port could be found.

    String[] ranges = StringUtil.split(portRange, ",", true);
    int startPort = 0;
    int endPort = 0;
    for (int i = 0; i < ranges.length; ++i) {

      // handle empty range
      if (ranges[i].length() == 0) {
        continue;
      }

      String[] rangeLimits = StringUtil.split(ranges[i], "-", true);
      try {
        if (rangeLimits.length > 0) {
          startPort = Integer.parseInt(rangeLimits[0]);
          // A range start counts only when it is above currentPort, so a later range is entered at
          // its first port.
          if (startPort > currentPort) {
            return startPort;
          }
        }

        if (rangeLimits.length > 1) {
          endPort = Integer.parseInt(rangeLimits[1]);
          if (currentPort < endPort) {
            return currentPort + 1;
          }
        }
      }
      catch (Exception e) {
        // just skip to the next range if something doesn't
        // parse.
      }
    }
    return -1;
  }

  public void stopListening() {
    closeListener(true);
  }

  public void closeListener(boolean useLock) {
    // closes the server socket; if useLock is true, waits
    // until the listener thread has ended.
    synchronized (localHost) {
      // listening is cleared first, so listenLoop leaves its loop once the closed socket makes
      // accept() fail.
      listening = false;
      if (serverSocket != null) {
        try {
          serverSocket.close();
        }
        catch (IOException ignore) {
        }
      }

      // Wakes listenLoop if it is waiting for canAccept().
      MapUtil.notifyLock(localHost);
      // now wait until thread is dead, if requested.
      while (useLock && (listenerThread != null)) {
        // Never call this with useLock true from the listener thread, because listenerThread is
        // cleared only when that thread ends.
        LockUtil.waitLock(localHost, 20);
      }
    }
  }

  public void listenLoop() {
    // accepts new incoming connections while Listening = true.
    // is called ONLY by the internal listenerThread.

    // set listening to true here so that setListening() can
    // see that the thread is running.
    listening = true;
    Socket socket;

    while (listening) {

      synchronized (localHost) {
        // Waits without timeout until the subclass can take a connection. Each notify on localHost
        // makes it check again.
        while (!canAccept() && listening) {
          MapUtil.waitLock(localHost, 0);
        }
        // exit loop if we're closing.
        if (!listening) {break;}
      }

      try {
        // accept() runs outside the lock, so closeListener can take the lock and close the socket
        // meanwhile.
        socket = serverSocket.accept();

        synchronized (localHost) {
          try {
            // A rejected or failing socket is closed here; an accepted one belongs to the
            // subclass.
            boolean accepted = acceptConnection(socket);
            if (!accepted) {
              try {
                socket.close();
              }
              catch (Exception ignore) {
              }
            }
          }
          catch (Exception e) {
            // issue error and close the incoming socket
            try {
              socket.close();
            }
            catch (Exception ignore) {
            }

            fireError(0, "Listening error: " + ControlException.messageOf(e));
            setLastError(e);
          }
        }
      }
      catch (SocketTimeoutException ignore) {
        // timed out listening, go back and keep listening.
      }
      catch (IOException ignore) {
      }

      catch (Exception e) {
        // report the error and keep listening.
        fireError(0, ControlException.messageOf(e));
      }
    }
    synchronized (localHost) {
      // serverSocket is cleared and waiters woken only after the loop ends.
      serverSocket = null;
      MapUtil.notifyLock(localHost);
    }
    // Setting this to null ends the wait in closeListener(true).
    listenerThread = null;
  }

  // must be overriden by derived classes
  public abstract boolean canAccept();

  /**
   * Return false to have the socket closed. A thrown exception also closes it and is reported.
   */
  public abstract boolean acceptConnection(Socket socket);

}
