/*
 * Drives a JSSE handshake over an SSLSocket and holds the settings for it: protocol, key store
 * name, certificate, cipher suite patterns and a minimum cipher strength. connect runs attach,
 * then applySuites, then handshake, so the suite list and the client or server mode are set on
 * sslSocket before the handshake starts. The handshake result arrives through a listener or a
 * caught IOException, and both go through onHandshakeDone under lock. A failure is stored in
 * handshakeError, and the calling thread throws it later. reset, init, attach, log and the on...
 * callbacks do nothing here and are meant to be overridden.
 */
package MiteRex;

import java.io.IOException;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

/**
 * A class which implements the necessary logic to drive an SSL
 * handshake using JSSE.  SSL parameters are also set and managed 
 * by this class.
 */
public class SslSession extends ParserBase {
	public static final String[] PROTOCOLS =  {  "TLSv1",	"SSLv3",	"SSLv2Hello",	"" };  
	public static final int[] SUITE_WEIGHTS = { 0xC0,					0x30,		0xC,			0x3};
	
    public String protocol = "TLS";
    public String keyStoreName = "";
    public String keyManagerAlgorithm = "SunX509";
    /**
     * This copies the value of keyManagerAlgorithm once, when the object is built, so later
     * changes to keyManagerAlgorithm do not reach trustAlgorithm.
     */
    public String trustAlgorithm = keyManagerAlgorithm;
    public String certAlias = "";
    public ControlException handshakeError;
    public int minStrength;
    public int sslFlags = 255;
    /**
     * A leading "*" means the suites the socket enables by default, which leave out anonymous,
     * null and export suites. An empty array enables no suites.
     */
    public String[] cipherSuitePatterns = {"*"};
    public CertificateInfo certificate = null;
    public CertificateInfo localCert = null;
    public CertificateInfo peerCert = null;
    public Socket socket;
    public SSLSocket sslSocket;

    public ParserBase parent;
    
    public SslSession(ParserBase parent, Object owner) {
        super(owner);
        this.parent = parent;
    }
    
    public SslSession() throws Exception{
        super(null);
        parent = null;
    }
    
    public void setProtocol(String protocol) {
        // A "*" protocol falls back to "TLS".
        this.protocol = StringUtil.normalize(protocol);
        if (this.protocol.equals("*"))
        	this.protocol = "TLS";
    }
    
    public void setKeyStoreName(String name) throws ControlException {
        keyStoreName = StringUtil.normalize(name);
        // reset then init runs on every change, so the store name takes effect straight away
        // instead of at the next connect.
        reset();
        init();        
    }    
    
    public void setCertificate(CertificateInfo certificate) throws ControlException {
        this.certificate = certificate;
        reset();
        init();   
    }    

    public void setCipherSuites(String suites) {
        Vector ret = new Vector();
        // Each ";"-separated token is trimmed and kept as a pattern. For example, "*; TLS_X" gives
        // {"*", "TLS_X"}. Only the first entry is checked for "*" later.
        StringTokenizer st = new StringTokenizer(StringUtil.normalize(suites), ";");
        while (st.hasMoreTokens())
            ret.addElement(st.nextToken().trim());
        cipherSuitePatterns = (String[])ret.toArray(new String[ret.size()]);
    }

    public String getCipherSuites() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < cipherSuitePatterns.length; i++) {
            buffer.append(cipherSuitePatterns[i]);
            if (i < cipherSuitePatterns.length - 1)
                buffer.append("; ");
        }
        return buffer.toString();
    }

    /**
     * Estimates the key strength of a cipher suite name; the last number found
     * in the name after the cipher wins.
     */
    private int cipherStrength(String suite) {
        String uppercase = suite.toUpperCase();
        int strength = 0;
        int pos = uppercase.indexOf("_WITH_");
        if (pos != -1) {
            int start = pos + "_WITH_".length();
            String remainder = uppercase.substring(start);
            if (remainder.startsWith("FORTEZZA_CBC")) {
                strength = 96;
                pos = start + "FORTEZZA_CBC".length();
            } else if (remainder.startsWith("IDEA_CBC")) {
                strength = 128;
                pos = start + "IDEA_CBC".length();
            } else if (remainder.startsWith("RC2_CBC")) {
                pos = start + "RC2_CBC".length();
            } else if (remainder.startsWith("RC4")) {
                pos = start + "RC4".length();
            } else if (remainder.startsWith("DES40_CBC")) {
                strength = 40;
                pos = start + "DES40_CBC".length();
            } else if (remainder.startsWith("DES_CBC")) {
                strength = 56;
                pos = start + "DES_CBC".length();
            } else if (remainder.startsWith("3DES_EDE_CBC")) {
                strength = 168;
                pos = start + "3DES_EDE_CBC".length();
            } else {
                pos = -1;
            }
            // The scan starts one character after pos, which skips the "_" after a known cipher.
            // When no cipher is known, pos is -1 and the whole name is scanned. Traces:
            // "SSL_RSA_WITH_RC4_128_MD5" scans "128_MD5" and gives 128.
            // "TLS_RSA_WITH_3DES_EDE_CBC_SHA" scans "SHA" and keeps 168.
            // "TLS_RSA_WITH_AES_256_CBC_SHA" scans every token and gives 256.
            remainder = uppercase.substring(pos + 1);
            StringTokenizer st = new StringTokenizer(remainder, "_");
            while (st.hasMoreTokens()) {
                try {
                    strength = Integer.parseInt(st.nextToken());
                } catch (Exception e) {
                    // do nothing, things like MD5 cause this
                }
            }
        }
        return strength;
    }

    private String[] enabledCipherSuites() {
        String[] suites;
        // An empty pattern list is returned as is, so no suites are enabled.
        if (cipherSuitePatterns.length == 0)
            return cipherSuitePatterns;
        else if (cipherSuitePatterns[0].equals("*"))
            suites = sslSocket.getEnabledCipherSuites();
        else
            suites = cipherSuitePatterns;
        // A minStrength of 0 turns filtering off. Otherwise any suite whose estimated strength is
        // below it is dropped, including those estimated at 0.
        if (minStrength != 0) {
            Vector list = new Vector();
            for (int i = 0; i < suites.length; i++) {
                String suite = suites[i];
                if (cipherStrength(suite) >= minStrength)
                    list.addElement(suite);
            }
            suites = (String[])list.toArray(new String[list.size()]);
        }
        return suites;
    }

    public void reset() {
    	// Empty by default.
    }
    
    public void init() throws ControlException {
    	// Empty by default.
    }
    
    public void attach(Socket socket, boolean client) throws ControlException {
    	// Empty by default.
    }    

    public void applySuites(boolean client) {
        String[] suites = enabledCipherSuites();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < suites.length; i++) {
            buffer.append(suites[i]);
            if (i < suites.length - 1)
                buffer.append("; ");
        }
        log("Enabling requested cipher suites [" + buffer + "]");
        // This needs sslSocket to be set already, which is why connect calls attach first.
        sslSocket.setEnabledCipherSuites(suites);
        sslSocket.setUseClientMode(client);
    }

    /**
     * Throws an exception representing the most recent handshake error.  If no
     * error is pending, this method returns normally.
     * 
     * @throws ControlException The most recent unresolved handshake error
     */
    public void throwPendingError() throws ControlException {
    	if (handshakeError != null) {
    		log(handshakeError.getMessage());
    		ControlException e = handshakeError;
    		// The field is cleared before the throw, so each stored error is thrown only once.
    		handshakeError = null;
    		throw e;
    	}
    }

    public boolean isSslSocket(Socket socket) {
        return socket instanceof SSLSocket;
    }

    public void onCertificate(byte[] certBytes, String serial, String name, String host, boolean[] cancel) {
        // do nothing by default
    }

    public void onCertificateCheck(byte[] certBytes, String serial, String name, String host, boolean[] cancel) {
        // do nothing by default
    }

    public void onError(ControlException exception, Object socket, Object sslSocket) {
        // do nothing by default
    }

    public void log(String str) {
        // do nothing by default
    }

    public Socket connect(Socket socket, boolean client, boolean clientAuthentication, boolean waitForHandshake, boolean isSsl) throws ControlException {
        this.socket = socket;
        attach(socket, isSsl);
        applySuites(client);
        if (!client) {
        	// The client-authentication demand only applies in server mode.
        	sslSocket.setNeedClientAuth(clientAuthentication);
        }
        handshake(waitForHandshake);
        return sslSocket;
    }

    public void handshake(boolean waitForHandshake) throws ControlException {
        final boolean[] done = { false };
        // The listener is registered before startHandshake, so a fast completion is not missed. It
        // takes lock because onHandshakeDone calls notifyAll, which needs that monitor.
        sslSocket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
            public void handshakeCompleted(final HandshakeCompletedEvent e) {
                synchronized(lock) {
                    onHandshakeDone(e, null, done);
                }
            }
        });
        log("Starting handshake sequence.");
        
        // With a parent the handshake runs on a worker thread.
        if (parent != null) {
            // With a parent, the caller's thread stays free to pump the parent's events while the
            // handshake runs.
            Thread worker = new Thread() {
                public void run() {
                    try {
                        sslSocket.startHandshake();
                    } catch (IOException e) {
                        synchronized(lock) {
                            ControlException ex = new ControlException(13003, "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".");
                            onHandshakeDone((HandshakeCompletedEvent)null, ex, done);
                        }
                    }
                }
            };
            worker.start();
        } else {
            try {
                sslSocket.startHandshake();
            } catch (IOException e) {
                synchronized(lock) {
                    ControlException ex = new ControlException(13003, "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".");
                    onHandshakeDone((HandshakeCompletedEvent)null, ex, done);
                }
            }
        }
    	// This surfaces a failure from the synchronous path straight away, even when
    	// waitForHandshake is false.
    	throwPendingError();
        if (!waitForHandshake)
            return;
        // Block until the handshake completes or fails.
        // The pending error is checked before done on each pass, because onHandshakeDone sets
        // done on failure too.
        for (;;) {
            synchronized(lock) {
            	throwPendingError();
                if (done[0]) {
                    break;
                } else if (parent == null) {
                    try {
                        // wait releases lock, so the listener thread can enter onHandshakeDone.
                        // The 100 ms timeout makes the loop check done again even if a notify is
                        // missed.
                        lock.wait(100);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }
            // This call sits outside the synchronized block, so a handshake callback can take lock
            // while the parent's events are pumped.
            if (parent != null)
                parent.doEvents();
        }
        log("Finishing handshake sequence.");
    }

    private void onHandshakeDone(HandshakeCompletedEvent e, ControlException ex, boolean[] done) {
        // Only the first outcome counts. A later completion or failure for the same handshake is
        // ignored.
        if (done[0])
            return;
        done[0] = true;
        if (ex == null)
            log("Ending handshake sequence. Negotiated SSL parameters: " + e.getCipherSuite());
        else {
            log("Handshake failed. " + ex.getMessage());
            handshakeError = ex;
        }
        // onError is called on success too, with a null exception.
        onError(ex, socket, sslSocket);
        lock.notifyAll();
    }
}
