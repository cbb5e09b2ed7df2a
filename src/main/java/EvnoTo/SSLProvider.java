package EvnoTo;

import java.io.IOException;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

/**
 * <p>Implements the SSL protocol.</p>
 **/
public class SSLProvider extends RecordingSession {

    public static final String[] PROTOCOLS = {"TLSv1", "SSLv3", "SSLv2Hello", ""};
    public static final int[] CIPHER_KEY_BITS = {192, 48, 12, 3};

    public String protocol = "TLS";
    public String keyStore = "";
    public String keyManagerAlgorithm = "SunX509";
    /**
     * Copies the key manager value at construction; later changes to keyManagerAlgorithm do not
     * carry over.
     */
    public String trustManagerAlgorithm = keyManagerAlgorithm;
    public String keyStorePassword = "";

    public TelteTixException pendingError;

    /**
     * Zero turns off strength filtering in enabledCipherSuites.
     */
    public int minStrength;
    public int maxStrength = 0xFF;

    public String[] cipherSuiteFilter = {"*"};

    public StoredCertificate keyManager = null;
    public StoredCertificate trustManager = null;

    public RecordingSession parent;
    public Socket socket;
    public SSLSocket sslSocket;

    public StoredCertificate clientCertificate = null;

    /** The host name the server certificate is checked for (and sent as SNI). */
    public String providerName = "*";
    public int cipherStrength = 0;
    public int enabledProtocols = 0;
    /** The server certificate to trust whatever else is said of it; the server certificate seen. */
    public StoredCertificate trustedCert = null;
    public StoredCertificate serverCert = null;

    /** Constructs a new SSLProvider with the given parent and lock object. */
    public SSLProvider(RecordingSession parent, Object lock) {
        super(lock);
        this.parent = parent;
    }

    public SSLProvider() throws Exception {
        super((Object) null);
        parent = null;
    }

    /**
     * Find the key length of the given cipher suite.
     */
    private int cipherKeyBits(String algorithm) {
        // Names are matched upper-case. A name without "_WITH_" gives 0.
        algorithm = algorithm.toUpperCase();

        int result = 0;
        String prefix = "_WITH_";
        int index = algorithm.indexOf(prefix);
        if (index != -1) {
            index += prefix.length();
            String suffix = algorithm.substring(index);

            if (suffix.startsWith("FORTEZZA_CBC")) {
                result = 96;
                index += "FORTEZZA_CBC".length();

            } else if (suffix.startsWith("IDEA_CBC")) {
                result = 128;
                index += "IDEA_CBC".length();

            } else if (suffix.startsWith("RC2_CBC")) {
                index += "RC2_CBC".length();

            } else if (suffix.startsWith("RC4")) {
                index += "RC4".length();

            } else if (suffix.startsWith("DES40_CBC")) {
                result = 40;
                index += "DES40_CBC".length();

            } else if (suffix.startsWith("DES_CBC")) {
                result = 56;
                index += "DES_CBC".length();

            } else if (suffix.startsWith("3DES_EDE_CBC")) {
                result = 168;
                index += "3DES_EDE_CBC".length();

            } else {
                // An unlisted cipher makes the scan below start at position 0, so every numeric
                // token of the whole name counts. For example, "TLS_RSA_WITH_AES_128_CBC_SHA"
                // gives 128.
                index = -1;
            }

            // The last numeric part of the remaining name, if any, gives the key length
            String numbers = algorithm.substring(index + 1);
            // The +1 skips the underscore after the cipher name. "SSL_RSA_WITH_RC4_128_MD5" leaves
            // "128_MD5", giving 128; "SSL_RSA_WITH_3DES_EDE_CBC_SHA" leaves "SHA", so the preset
            // 168 stands.
            StringTokenizer tokens = new StringTokenizer(numbers, "_");

            while (tokens.hasMoreTokens()) {
                try {
                    // Non-numeric tokens are skipped, and a later number overwrites an earlier
                    // one.
                    result = Integer.parseInt(tokens.nextToken());
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    /**
     * Select the cipher suites according to the current configuration.
     */
    private String[] enabledCipherSuites() {

        // If this filter is empty, no suites are selected.
        if (cipherSuiteFilter.length == 0) {
            // Returns the filter array itself, not a copy.
            return cipherSuiteFilter;
        }

        // If this filter starts with "*", the suites the socket enables by default are selected,
        // which leave out anonymous, null and export suites.
        String[] selectedSuites = cipherSuiteFilter[0].equals("*") ?
            sslSocket.getEnabledCipherSuites() : cipherSuiteFilter;

        // If there's no strength condition, the selected suites are used
        if (minStrength == 0) {
            return selectedSuites;
        }

        // Filter the selected suites based on the strength condition
        Vector result = new Vector();

        for (int i = 0; i < selectedSuites.length; i++) {
            String suite = selectedSuites[i];
            // Suites scored 0 (unknown key length) are dropped whenever minStrength is positive.
            if (cipherKeyBits(suite) >= minStrength) {
                result.addElement(suite);
            }
        }

        return (String[]) result.toArray(new String[result.size()]);
    }

    public void init() {
    }

    public void validate() throws TelteTixException {
    }

    public void setupSocket(Socket socket, boolean serverMode)
            throws TelteTixException {
    }

    /**
     * Requires sslSocket to be set; the suite list comes from enabledCipherSuites.
     */
    public void configureSocket(boolean serverMode) {

        // Select the appropriate cipher suites
        String[] suites = enabledCipherSuites();

        StringBuffer suffix = new StringBuffer();

        for (int i = 0; i < suites.length; i++) {
            suffix.append(suites[i]);

            if (i < suites.length - 1) {
                suffix.append("; ");
            }
        }

        log("Enabling requested cipher suites [" + suffix + "]");

        // JSSE rejects any name the socket does not support with IllegalArgumentException, so
        // unknown suites in the filter fail here instead of being skipped.
        sslSocket.setEnabledCipherSuites(suites);

        sslSocket.setUseClientMode(serverMode);
    }

    public void throwPendingError() throws TelteTixException {
        if (pendingError != null) {
            log(pendingError.getMessage());

            // Cleared before throwing so the same error is raised only once.
            TelteTixException ex = pendingError;
            pendingError = null;

            throw ex;
        }
    }

    /** Sets the SSL protocol; "*" selects TLS. */
    public void setProtocol(String protocol) {
        this.protocol = StringUtil.normalize(protocol);
        // Only an exact "*" after normalizing becomes "TLS"; other values are kept as given.
        if (this.protocol.equals("*")) {
            this.protocol = "TLS";
        }
    }

    /**
     * <p>Path to the key store containing the certificate.</p>
     *
     * @param keyStore : Path to a key store file
     * @throws TelteTixException
     */
    public void setKeyStore(String keyStore) throws TelteTixException {
        this.keyStore = StringUtil.normalize(keyStore);
        // Every change reruns init, then validate, in that order.
        init();
        validate();
    }

    /**
     * <p>Sets the client certificate directly.</p>
     *
     * @param certificate : A client certificate
     * @throws TelteTixException
     */
    public void setClientCertificate(StoredCertificate certificate) throws TelteTixException {
        clientCertificate = certificate;
        init();
        validate();
    }

    /**
     * <p>List of the cipher suites accepted by the algorithm.</p>
     *
     * <p>"*" as the first entry selects all suites supported by the
     * socket.</p>
     *
     * @param cipherSuites : A list of cipher suite names, separated by
     * semicolons.
     */
    public void setCipherSuites(String cipherSuites) {
        Vector suites = new Vector();
        // Consecutive semicolons give no entry, but blanks between separators become an empty
        // string. Empty input leaves an empty filter, which enables no suites.
        StringTokenizer tokens = new StringTokenizer(StringUtil.normalize(cipherSuites), ";");
        while (tokens.hasMoreTokens()) {
            suites.addElement(tokens.nextToken().trim());
        }
        cipherSuiteFilter = (String[]) suites.toArray(new String[suites.size()]);
    }

    /** List of the cipher suites accepted by the algorithm. */
    public String getCipherSuites() {
        StringBuffer value = new StringBuffer();

        // Uses the "; " separator that setCipherSuites splits and trims, so the result parses back
        // to the same list.
        for (int i = 0; i < cipherSuiteFilter.length; i++) {
            value.append(cipherSuiteFilter[i]);

            if (i < cipherSuiteFilter.length - 1) {
                value.append("; ");
            }
        }

        return value.toString();
    }

    /**
     * Returns the SSL socket, not the one passed in. requireClientAuth becomes the wait flag of
     * performHandshake, so it decides whether this call blocks until the handshake ends.
     */
    public Socket connect(Socket socket, boolean serverMode,
            boolean requireClientAuth, boolean needClientAuth,
            boolean configureSocket) throws TelteTixException {
        this.socket = socket;

        setupSocket(socket, configureSocket);

        configureSocket(serverMode);
        if (!serverMode) {
            sslSocket.setNeedClientAuth(needClientAuth);
        }

        performHandshake(requireClientAuth);

        return sslSocket;
    }

    private void onHandshakeDone(HandshakeCompletedEvent event,
            TelteTixException error, boolean[] completed) {
        // Both the completion listener and the failure path can report; only the first report is
        // acted on.
        if (completed[0]) {
            return;
        }

        completed[0] = true;
        if (error == null) {
            log("Ending handshake sequence. Negotiated SSL parameters: "
                + event.getCipherSuite());
        } else {
            log("Handshake failed. " + error.getMessage());
            handleError(error);
        }

        // Also called on success, then with a null error.
        onError(error, socket, sslSocket);
        // The caller must hold lock, or notifyAll throws IllegalMonitorStateException. It wakes
        // the wait loop in performHandshake.
        lock.notifyAll();
    }

    /** Starts the handshake; if mutual is set, waits until it completes. */
    public void performHandshake(boolean mutual) throws TelteTixException {
        // One-element array so the anonymous listener and thread can set the flag that the wait
        // loop below reads.
        final boolean[] completed = new boolean[]{false};
        // Registered before the handshake starts, so a completion cannot be missed.
        sslSocket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
            public void handshakeCompleted(HandshakeCompletedEvent event) {
                synchronized (lock) {
                    onHandshakeDone(event, null, completed);
                }
            }
        });

        log("Starting handshake sequence.");
        // The reader's short poll timeout would cut a slow peer's handshake short; the caller's wait
        // for the handshake has its own timeout.
        try {
            sslSocket.setSoTimeout(30000);
        } catch (IOException ignored) {
            // the socket is closed: the handshake below reports it
        }
        // With a parent, the handshake runs on its own thread and this method goes on at once.
        // Without one, startHandshake blocks here.
        if (parent != null) {
            new Thread() {
                public void run() {
                    try {
                        sslSocket.startHandshake();
                    } catch (IOException ex) {
                        synchronized (lock) {
                            String message = "Cannot conclude ssl handshake. Cause: "
                                + ex.getMessage() + ".";
                            TelteTixException error = new TelteTixException(13003, message);
                            onHandshakeDone(null, error, completed);
                        }
                    }
                }
            }.start();
        } else {
            try {
                sslSocket.startHandshake();
            } catch (IOException ex) {
                synchronized (lock) {
                    String message = "Cannot conclude ssl handshake. Cause: "
                        + ex.getMessage() + ".";
                    onHandshakeDone(null, new TelteTixException(13003, message), completed);
                }
            }
        }

        // Reports only an error already recorded. An error from the background thread may arrive
        // later.
        throwPendingError();

        // Without waiting, a later failure shows up only through the callbacks.
        if (!mutual) {
            return;
        }

        synchronized (lock) {
            do {
                throwPendingError();

                if (completed[0]) {
                    break;
                }

                if (parent != null) {
                    parent.waitRemaining();
                } else {
                    try {
                        // Interrupts are ignored; polling continues every 100 ms until completion
                        // or a pending error.
                        lock.wait(100L);
                    } catch (InterruptedException ex) {
                    }
                }
            } while (true);
        }

        log("Finishing handshake sequence.");
    }

    // The names the engines call the above by.
    public void setCertificate(StoredCertificate certificate) throws TelteTixException {
        setClientCertificate(certificate);
    }

    public void setProviderName(String name) {
        providerName = StringUtil.normalize(name);
    }

    public boolean isSecured(Socket socket) {
        return isSslSocket(socket);
    }

    public Socket startHandshake(Socket socket, boolean clientMode, boolean wait, boolean needClientAuth, boolean reuseSession) throws TelteTixException {
        return connect(socket, clientMode, wait, needClientAuth, reuseSession);
    }

    /** A handshake error is kept for throwPendingError. */
    public void handleError(TelteTixException error) {
        pendingError = error;
    }

    public boolean isSslSocket(Socket socket) {
        return socket instanceof SSLSocket;
    }

    public void onSend(byte[] buffer, String remoteHost, String remoteAddress, String protocol, boolean[] close) {
    }

    public void onReceive(byte buffer[], String remoteHost, String remoteAddress, String protocol, boolean[] ignoring) {
    }

    public void log(String message) {
    }

    public void onError(TelteTixException error, Object target, Object source) {
    }

    public static void notifyHandshake(SSLProvider provider, HandshakeCompletedEvent event,
            TelteTixException error, boolean[] completed) {
        // The caller must hold the provider's lock, because onHandshakeDone calls notifyAll.
        provider.onHandshakeDone(event, error, completed);
    }
}
