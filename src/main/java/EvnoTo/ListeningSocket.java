/*
 * Server-socket base class: it binds to the local host and port, optionally working through a
 * comma-separated port range, and runs an accept loop on its own thread that passes each socket to
 * the subclass's handleConnection. The loop waits on lock while ensureSSLProvider returns false.
 * stop clears listening, closes the server socket and notifies lock, so the loop exits and sets
 * listenerThread to null. The local host and port cannot change while listening, and while
 * listening their getters report the bound socket's values.
 */
package EvnoTo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public abstract class ListeningSocket extends SSLFirewallControl {

    public Thread listenerThread = null;
    /**
     * When true, address reuse is turned off on the server socket.
     */
    public boolean exclusiveBind = true;
    /**
     * Accept queue length for bind; 0 uses the plain bind call.
     */
    public int backlog = 0;
    public boolean listening = false;

    public boolean useDefaultHost = false;
    /**
     * Allows a second attempt to create the server socket when the first failed and no local host
     * is set.
     */
    public boolean fallbackToUnbound = false;
    /**
     * Ports as "min-max" entries separated by commas, read by findFreePort; empty means bind the
     * single local port.
     */
    public String portRange = "";
    
    private ServerSocket serverSocket = null;
    /**
     * Port picked from portRange, or -1 when none has been picked yet.
     */
    private int boundPort = -1;

    public ListeningSocket(Object target) 
    {
        this(null, target);
    }
    
    public ListeningSocket(Object socks, Object target) 
    {
        super(socks, target);
    }

    public String applyOption(ConfigProperty prop) 
    {
    	// Handles "BindExclusively": a get returns "true" or "false", a set stores the value, and
    	// any other name is passed to the parent class.
    	if (prop.isNamed("BindExclusively")) {
        if (prop.isGet) {
            return "" + exclusiveBind;
        }
        exclusiveBind = prop.getValue();
        return "";
    	} else {
    		return super.applyOption(prop);
    	}
    }

    public void setLocalPort(int localPort) throws TelteTixException 
    {
        synchronized(lock) {
            if (listening) {
                throw new TelteTixException(106, "Cannot change LocalPort when Listening is true.");
            }
            super.setLocalPort(localPort);
        }
    }
    
    public int getLocalPort() 
    {
        synchronized(lock) {
            if (listening) {
                // While listening, the port comes from the server socket itself.
                return ConnectionLock.localPortOf(serverSocket);
            }
    
            return super.getLocalPort();
        }
    }
    
    public void setLocalHost(String localHost) throws TelteTixException 
    {
        synchronized(lock) {        	
	        if (listening) {
	            throw new TelteTixException(107, "Cannot change LocalHost when Listening is true.");
	        }
            

            this.localHost = localHost;
        }
    }
    
    public String getLocalHost() 
    {
        synchronized(lock) {        	
	        // Host lookup order: the bound server socket, then an explicit localHost, then the
	        // machine's host name when useDefaultHost is set, otherwise "".
	        if (listening) {
	            return ConnectionLock.localHostOf(serverSocket);
	        }
    
	        if (localHost != null && localHost.length() > 0) {
	            return localHost;
	        }
		    
		    if (useDefaultHost) {
		        return sendHttpConnect();
		    }
		    return "";
        }
    }
    
    public String sendHttpConnect()
    {
        return ConnectionLock.localHostName();
    }
    
    public void initFactory(int backlogValue) throws TelteTixException 
    {
        // Negative values become 0, meaning the plain bind call.
        backlog = (backlogValue > 0 ? backlogValue : 0);
    }
    
    public void toSocksAddress(String portRange) 
    {
        // Resetting boundPort to -1 makes the next startListening begin at the first port of the
        // new range.
        boundPort = -1;
        this.portRange = (portRange == null ? "" : portRange);
    }

    public void startListening(boolean doListen) throws TelteTixException
    {
        if (doListen) {
        	// A second start while already listening stops the running listener first and waits
        	// for it.
        	if (listening) getAuthScheme();

            updateWaitMode();
            // An SSL listener in wait mode 1 needs a progress listener before it can start,
            // otherwise it throws 282.
            if (isSSLListener && waitMode == 1 && getProgressListener() == null) {
                throw new TelteTixException(282, "A valid certificate is required before the server can be activated.");
            }
        
            String localHost = getLocalHost();
            int port = getLocalPort();
        	Exception error = null;
           
        	try {
                serverSocket = new ServerSocket();
            }
            catch (Exception e) {
                serverSocket = null;
        		error = e;
            }
        
        	try {
                if (serverSocket == null && (localHost == null || localHost.length() == 0)) {
                    if (fallbackToUnbound) {
                        serverSocket = new ServerSocket();
                    }
                }
            }
            catch (Exception e) {
                serverSocket = null;
        		error = e;
            }
            
            if (serverSocket == null) {
                String message = "Could not create server socket";
                if (error != null) {
                    message += (": " + TelteTixException.messageOf(error));
                }
                else {
                    message += ".";
                }
                throw new TelteTixException(0, message);
            }
            
            try {
                // A timeout of 0 makes accept block until a connection arrives or the socket is
                // closed.
                serverSocket.setReuseAddress(!exclusiveBind);
                serverSocket.setSoTimeout(0);
            }
            catch (Exception e) {
                serverSocket = null;
                throw new TelteTixException(0, "Could not configure server socket: " + TelteTixException.messageOf(e));
            }
            
        	// On the first start with a range, boundPort -1 gives the range's first port; on later
        	// starts the last port that bound is used again.
        	if (portRange != null && portRange.length() > 0) {
            	if (boundPort == -1) {
                    boundPort = findFreePort(portRange, boundPort);
                }
        		port = boundPort;
            }
        
            // On a bind failure, try the next port of the range until none is left
            while (true) {
                try {
                    InetSocketAddress endpoint = null;
                    
                    if (localHost == null || localHost.length() == 0) {
                        endpoint = new InetSocketAddress(port);
                    }
                    else {
                        endpoint = new InetSocketAddress(localHost, port);
                    }
                    
        		    if (backlog > 0) {
        			    serverSocket.bind(endpoint, backlog);
        		    } 
        		    else {
                        serverSocket.bind(endpoint);
                    }
        		    boundPort = port;
        		    break;
        	    }
        	    catch (Exception e) {
                    int errorCode = TelteTixException.errorCodeOf(e);
                    String message = "Could not bind server socket: " + TelteTixException.messageOf(e);
                        
        		    // With no range left (findFreePort returns -1), or no range at all, the socket
        		    // is closed and the bind error is thrown with its code; otherwise the failure
        		    // is logged and the loop retries.
        		    if (portRange == null || portRange.length() == 0 || (boundPort = findFreePort(portRange, boundPort)) == -1) {
        			    try {
        				    serverSocket.close();
        			    }
        			    catch (IOException ignore) {
        			    }
        			    serverSocket = null;
        			    throw new TelteTixException(errorCode, message);
        		    }
        		    port = boundPort;
                    writeIndented(errorCode, message);
        	    }
            }
        
        	try {
                listenerThread = new Thread() {
                	private final ListeningSocket owner;
                	{ owner = ListeningSocket.this; }
                	public void run() {
                        owner.sendHttpConnectWithAuth();
                    }
                };
                
                // The accept loop sets listening to true when it starts; the loop below pumps
                // events until then, and if that throws, the listener is stopped before the
                // exception goes on.
                listenerThread.start();

        		while (!listening) doEvents();
        	}
        	catch (TelteTixException ex) {
        	    getAuthScheme();
        	    throw ex;
            }
    	} 
    	else if (listening) {
    	    getAuthScheme();
    	}
    }
    
    /**
     * Returns the next port after boundPort: for "5000-5002,6000" and -1 it gives 5000; 5000 gives
     * 5001; 5002 gives 6000, because that entry's minimum is greater; 6000 gives -1; entries that
     * do not parse are skipped.
     */
    private static int findFreePort(String range, int boundPort) 
    {
        String[] parts = StringUtil.split(range, ",", true);
        for (int i = 0; i < parts.length; i++) {
		    if (parts[i].length() != 0) {
    			String[] bounds = StringUtil.split(parts[i], "-", true);
    	        try {
        			if (bounds.length > 0) {
        			    int min = Integer.parseInt(bounds[0]);
        			    if (min > boundPort) return min;
                    }
    			    if (bounds.length > 1) {
            			if (boundPort < Integer.parseInt(bounds[1])) return boundPort + 1;
                    }
            	}
            	catch (Exception e) {}
		    }
        }
        return -1;
    }

    public void getAuthScheme() 
    {
        // Stops listening and waits until the listener thread has ended.
        stop(true);
    }

    public void stop(boolean waitForThread) 
    {
        synchronized (lock) {
            listening = false;
        	if (serverSocket != null) {
                // Closing the server socket makes a blocked accept throw, and the loop ignores
                // that IOException.
                try { serverSocket.close(); } catch (IOException e) {}
            }
    
            // Wakes the accept loop if it is waiting for ensureSSLProvider, so it sees that
            // listening is now false.
            ConnectionLock.notifyAllOn(lock);    		

        	if (waitForThread) {
                while (listenerThread != null) doEvents();
            }
        }
    }
    
    public void sendHttpConnectWithAuth() 
    {
        Socket sock;

        // Setting this releases the wait in startListening.
        listening = true;
        
        while (listening) {
        
            synchronized (lock) {
                // Waits while the subclass is not ready for a new connection; stop notifies lock
                // to end the wait.
                while (!ensureSSLProvider() && listening) {
                    ConnectionLock.waitOn(lock, 0);
                }
                if (!listening) break;
            }
            
            try {
                sock = serverSocket.accept();
                synchronized (lock) {
                    try {
                        // Each connection is handled under lock; when the subclass returns false
                        // or throws, the socket is closed, and a thrown error is also logged and
                        // passed to handleError.
                        if (!handleConnection(sock)) {
                            try { sock.close(); } catch (Exception e) {}
                        }
                    }
                    catch (Exception exception) {
                        try { sock.close(); } catch (Exception e2) {}
                        writeIndented(0, "Listening error: " + TelteTixException.messageOf(exception));
                        handleError(exception);
                    }
                }
            }
            catch (SocketTimeoutException e) {
            }
            catch (IOException e) {
            }
            catch (Exception exc) {      
                writeIndented(0, TelteTixException.messageOf(exc));
            }
        }
        
        synchronized (lock) {
            // The server socket is dropped and waiters notified before listenerThread is cleared,
            // which is what stop(true) waits for.
            serverSocket = null;
            ConnectionLock.notifyAllOn(lock);
        }

        listenerThread = null;
    }

    /**
     * Returns true when the accept loop may take another connection.
     */
    public abstract boolean ensureSSLProvider();
    
    /**
     * Returns false to have the accepted socket closed.
     */
    public abstract boolean handleConnection(Socket socket);

}
