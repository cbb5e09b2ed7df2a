/*
 * Implements an HTTP and HTTPS client on top of SecureChannel's line-oriented connection. A verb
 * method such as get or post stores the URL and calls run, which drives doAction. doAction loops
 * over attempts: it resets per-attempt state, rebuilds authorization headers, sends the request
 * through sendRequest or sendUpload, and then waits in finishResponse while the channel feeds
 * received lines and blocks to processReceived. processReceived is a state machine over status
 * line, headers, body and done; it records headers, cookies, authentication challenges and
 * redirect targets, and decodes Content-Length, chunked and gzip or deflate bodies into memory or
 * an output target. Errors raised while receiving are stored as the last error, and doAction uses
 * that error to follow up to 20 redirects or retry authentication before throwing it.
 */
package MiteRex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.Inflater;

/**
 * Relies on state inherited from SecureChannel. responseLine holds the last reply line read,
 * parts[0] and parts[1] hold the upload and download totals, and maxLines selects the server
 * authentication scheme, since getAuthScheme returns it. From the branches below, maxLines 0 means
 * Basic, 1 Digest, 2 a header set by hand, 3 none, 4 NTLM or Negotiate, and 5 any challenge.
 */
public class HttpClient extends SecureChannel {
    /**
     * Codes carried by ControlException. ERR_TRANSFER (151) is also the code that makes doAction
     * try a redirect or an authentication retry.
     */
    public static final int ERR_TRANSFER = 151;
    public static final int ERR_NO_SERVER = 152;
    public static final int ERR_BAD_SCHEME = 153;
    public static final int ERR_BUSY = 143;
    public static final int ERR_RANGE_UNSUPPORTED = 155;
    public static final int ERR_BAD_COOKIE_INDEX = 156;
    public static final int ERR_AUTH_REQUIRED = 160;
    /**
     * Only three action values are named. run also receives 3 for HEAD, 4 to reset headers, 5 for
     * PUT and 6 for DELETE, and 0 interrupts the current connection.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_GET = 1;
    public static final int ACTION_POST = 2;
    /**
     * Nonzero while an action runs. doAction rejects a second action with ERR_BUSY and sets this
     * back to 0 in its finally block.
     */
    private int action = 0;
    /**
     * Receive state used by processReceived: 0 waits for a status line, 1 reads headers, 2 reads
     * the body, and 3 marks the reply complete, which is what finishResponse waits for.
     */
    public int state = 0;
    /**
     * Body framing: 0 not yet known, 1 Content-Length, 2 waiting for a chunk-size line, 3 inside a
     * chunk, 4 reading chunked trailer lines.
     */
    private int bodyMode = 0;
    /**
     * Where body bytes go: 1 into responseBody, 2 to the output file or stream, 0 nowhere after a
     * write to the output target has failed.
     */
    public int transferPhase = 0;
    /**
     * Bytes still expected in the Content-Length body or in the current chunk. It decides both the
     * read size and when the body or chunk ends.
     */
    private int contentRemaining = 0;
    /**
     * Body bytes delivered so far in this attempt, after decompression. It is compared against
     * transferredDataLimit and reported through onData.
     */
    private long bytesTransferred = 0L;
    private boolean keepAlive = false;
    private boolean authPending = false;
    /**
     * Set when a proxy answers Proxy-Connection: close during a retry. Once set, handleAuthRetry
     * no longer clears the error, so the authentication handshake stops.
     */
    private boolean closeAfterProxy = false;
    public boolean allowCompression = true;
    public boolean chunked = false;
    public String url = "";
    public String scheme = "";
    public String host = "";
    public String path = "";
    /**
     * Percent-encoder shared by path and query encoding. The constructor marks '&' as safe, and
     * encodeUrlPart switches '/' and '=' for each part it encodes.
     */
    private BerWriter urlEncoder = null;
    private boolean encodeUrl = false;
    private boolean encodeRedirect = false;
    private boolean getOn302 = false;
    /**
     * 0 disables redirects. 2 refuses an absolute Location with a different scheme. 1 keeps the
     * current credentials on a redirect to the same host (see setUrlInternal).
     */
    public int redirectMode = 0;
    /**
     * Location of a 3xx reply that will be followed. While it is nonempty, headers are not stored,
     * the body is discarded, and output closing and end-of-transfer events are skipped.
     */
    private String redirectLocation = "";
    private String userName = "";
    private String password = "";
    private String authHeader = "";
    public String accept = "";
    private String acceptEncoding = "gzip, deflate";
    public String from = "";
    public String ifModifiedSince = "";
    public String referer = "";
    public String pragma = "";
    private String extraHeaders = "";
    public String statusLine = "";
    public String httpVersion = "1.1";
    public String userAgent = "/n software TelteTix HTTP/S Component - www.nsoftware.com";
    /**
     * Authentication retries in the current action. It is zeroed by run, by setUrlInternal and
     * after every followed redirect, and handleAuthRetry allows a Digest retry only when it is 0.
     */
    private int retryCount = 0;
    /**
     * Challenge from the last reply that matched the configured server scheme. doAction turns it
     * into ERR_AUTH_REQUIRED when no Authorization value could be built from it.
     */
    private String wwwAuthHeader = "";
    private String proxyAuthHeader = "";
    /**
     * Scheme word taken from the last NTLM or Negotiate challenge. It is used as the prefix of the
     * signed Authorization or Proxy-Authorization value.
     */
    private String authScheme = "NTLM";
    private String authToken = "";
    /**
     * When true, scheme 4 sends no Authorization header until the server has sent a challenge.
     */
    private boolean authenticateAfterHeader = false;
    private String digestRealm = "";
    private String digestQop = "";
    private String digestNonce = "";
    private String digestOpaque = "";
    private String digestAlgorithm = "";
    /**
     * A leading '*' marks a fixed client nonce that parseAuthChallenge does not regenerate.
     * buildDigest removes the star before sending it.
     */
    private String digestCnonce = "";
    /**
     * Digest request counter. buildDigest increments it before each header, so the first request
     * after a challenge sends 1.
     */
    private int nonceCount = 0;
    public int port = 80;
    private int defaultPort = 80;
    private String defaultScheme = "http";
    public byte[] postData = ProtocolBase.EMPTY_BYTES;
    public String rangeHeader = "";
    private String contentType = "";
    public String returnedContentType = "";
    private String reserved = "";
    public String method = "";
    private String requestLine = "";
    /**
     * Cap on body bytes kept in responseBody when the body is held in memory. 0 means no cap.
     */
    public long transferredDataLimit = 65536L;
    public byte[] requestBytes = null;
    /**
     * When non-null, trackReceived appends every raw received block to it, so it holds the status
     * line, headers and body as they arrived.
     */
    public ByteBuffer responseCapture = null;
    public Vector cookies = new Vector();
    private ByteBuffer responseHeaders = new ByteBuffer();
    private ByteBuffer responseBody = new ByteBuffer();
    public ProxySettings proxy = new ProxySettings();
    private HttpClientListener listener = null;
    /**
     * -1 means no limit on stored cookies. A cookie equal to a stored one still replaces it at the
     * limit.
     */
    private int maxCookies = -1;
    /**
     * -1 means no limit on stored headers. Headers past the limit are dropped but still reported
     * to the listener.
     */
    private int maxHeaders = -1;
    public Vector headers = new Vector();
    /**
     * Decompression state for the current reply. It is created when a Content-Encoding header is
     * seen and cleared by clearInflater before and after each attempt.
     */
    private Inflater inflater = null;
    private int contentEncoding = -1;
    private ByteArrayOutputStream gzipBuffer = null;
    private byte[] inflateBuffer = ProtocolBase.EMPTY_BYTES;
    /**
     * True once the gzip member header has been skipped, so later blocks go straight to the
     * inflater.
     */
    private boolean gzipHeaderDone = false;
    /**
     * When true, buildRequest sends the full stored url as the request target and adds no Host
     * header.
     */
    private boolean absoluteUri = false;

    /**
     * Keeps the listener only if it implements HttpClientListener; otherwise every notify and on*
     * method does nothing. resetDefaults at the end gives every request field its empty starting
     * value.
     */
    public HttpClient(Object ipwEventListener, Object ipwEventLog) {
        super(ipwEventListener, ipwEventLog);
        if (ipwEventListener instanceof HttpClientListener) {
            this.listener = (HttpClientListener) ipwEventListener;
        }
        this.urlEncoder = new BerWriter(null, ipwEventLog);
        this.urlEncoder.format = 3;
        this.urlEncoder.setSafeChar('&', true);
        super.expectedStatus = 80;
        resetDefaults();
    }

    /**
     * Turning keep-alive off while connected closes the open connection at once, so the next
     * request connects afresh.
     */
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        if (!keepAlive && isConnected()) {
            abortAndClose();
        }
    }

    public boolean isKeepAlive() {
        return this.keepAlive;
    }

    /**
     * The value goes after 'bytes=' in the Range header, for example '0-99'. It is only sent for
     * HTTP/1.1, and checkStatus then treats any reply other than 206 as ERR_RANGE_UNSUPPORTED.
     */
    public void setRange(String rangeSpec) {
        this.rangeHeader = rangeSpec != null ? rangeSpec : "";
    }

    /**
     * Each verb method sets the URL and runs the matching action code. run clears retryCount
     * whether the action succeeds or throws.
     */
    public void delete(String url) throws ControlException {
        setUrl(url);
        run(6);
    }

    public void get(String url) throws ControlException {
        setUrl(url);
        run(1);
    }

    public void head(String url) throws ControlException {
        setUrl(url);
        run(3);
    }

    public void post(String url) throws ControlException {
        setUrl(url);
        run(2);
    }

    public void put(String url) throws ControlException {
        setUrl(url);
        run(5);
    }

    /**
     * Action 0 aborts and closes the connection instead of starting a request.
     */
    public void interrupt() throws ControlException {
        run(0);
    }

    /**
     * Linear search using Cookie.equals. Returns the first matching index, or -1 when there is
     * none or the list is empty.
     */
    public int findCookie(Cookie cookie) throws ControlException {
        int i = 0;
        while (true) {
            if (i >= this.cookies.size()) {
                break;
            } else if (!cookie.equals(this.cookies.elementAt(i))) {
                i++;
            } else {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces an equal cookie in place or appends a new one. Unlike storeCookie it ignores
     * maxCookies and fires no event.
     */
    public void setCookie(String name, String value) throws ControlException {
        Cookie cookie = new Cookie(name, value, "", "", "", false);
        int index = findCookie(cookie);
        if (index == -1) {
            this.cookies.addElement(cookie);
        } else {
            this.cookies.setElementAt(cookie, index);
        }
    }

    /**
     * A non-null stream clears inputFile, so sendUpload reads only from the stream. A null stream
     * leaves inputFile unchanged.
     */
    public void setUploadStream(InputStream uploadStream) throws ControlException {
        super.inputStream = uploadStream;
        if (uploadStream != null) {
            super.inputFile = "";
        }
    }

    /**
     * A non-null stream clears outputFile, so the body is written to the stream rather than to a
     * file.
     */
    public void setDownloadStream(OutputStream downloadStream) throws ControlException {
        super.outputStream = downloadStream;
        if (downloadStream != null) {
            super.outputFile = "";
        }
    }

    /**
     * Chooses the remote end and the TLS mode. The target host is used directly unless a proxy
     * server is set with sslMode other than 3, in which case the proxy is the remote end. For
     * sslMode 3 the real host stays the remote end and the firewall settings are filled with the
     * proxy's address and credentials. Plain http selects wait mode 3 and https mode 1, and proxy
     * sslMode 1 or 2 overrides that choice.
     */
    private void validateUrl() throws ControlException {
        if (this.host.length() == 0) {
            throw new ControlException(ERR_NO_SERVER, "No server specified in URL.");
        } else if (!isSslPresent() && !this.scheme.equalsIgnoreCase("http")) {
            throw new ControlException(ERR_BAD_SCHEME, "Specified URLScheme is invalid.");
        } else {
            if (this.proxy.server.length() <= 0 || this.proxy.sslMode == 3) {
                setRemoteHost(this.host);
                setRemotePort(this.port);
            } else {
                setRemoteHost(this.proxy.server);
                setRemotePort(this.proxy.port);
            }
            if (this.scheme.equalsIgnoreCase("http")) {
                setSslWaitMode(3);
            } else if (!isSslPresent() || !this.scheme.equalsIgnoreCase("https")) {
                throw new ControlException(ERR_BAD_SCHEME, "Specified URLScheme is invalid.");
            } else {
                setSslWaitMode(1);
            }
            if (this.proxy.server.length() > 0) {
                switch (this.proxy.sslMode) {
                    case 1:
                        setSslWaitMode(1);
                        break;
                    case 2:
                        setSslWaitMode(3);
                        break;
                    case 3:
                        firewall.setFirewallType(1);
                        firewall.setHost(this.proxy.server);
                        firewall.setPort(this.proxy.port);
                        firewall.setUser(this.proxy.user);
                        firewall.setPassword(this.proxy.password);
                        return;
                }
            }
        }
    }

    /**
     * Clears responseLine so finishResponse waits for a new status line. It connects only when no
     * connection is open, so a kept-alive connection is reused.
     */
    private void beginRequest() throws ControlException {
        this.responseLine = null;
        if (!isConnected()) {
            validateUrl();
            openConnection();
        }
    }

    /**
     * Builds the request line and headers as one string ending with a blank line, then encodes it
     * with the channel codec. requestLine keeps the method so computeDigest can hash it.
     */
    public byte[] buildRequest(String methodVal) throws ControlException {
        this.requestLine = methodVal;
        StringBuffer request = new StringBuffer(methodVal + " ");
        // The default port depends on the TLS mode: 80 for plain (mode 3) and 443 otherwise. For
        // example https on port 8443 sends 'Host: h:8443', while https on 443 sends 'Host: h'.
        boolean isDefaultPort = sslWaitMode == 3 ? this.port == 80 : this.port == 443;
        if (this.proxy.server.length() > 0) {
            request.append(this.scheme + "://" + this.host);
            if (!isDefaultPort) {
                request.append(":" + this.port);
            }
        }
        // The Host header is skipped when extraHeaders itself starts with 'host:', compared
        // without regard to case. A Host line later in extraHeaders is not detected.
        String prefix = this.extraHeaders.length() > 4 ? this.extraHeaders.substring(0, 5) : "";
        boolean hostProvided = prefix.equalsIgnoreCase("host:");
        request.append((this.absoluteUri ? this.url : this.path) + " HTTP/" + this.httpVersion + "\r\n");
        if (!hostProvided && !this.absoluteUri) {
            request.append("Host: " + this.host + (isDefaultPort ? "" : ":" + this.port) + "\r\n");
        }
        if (this.authHeader.length() > 0) {
            request.append("Authorization: " + this.authHeader + "\r\n");
        }
        if (this.proxy.authorization.length() > 0) {
            request.append("Proxy-Authorization: " + this.proxy.authorization + "\r\n");
        }
        if (this.accept.length() > 0) {
            request.append("Accept: " + this.accept + "\r\n");
        }
        if (this.allowCompression && this.acceptEncoding.length() > 0) {
            request.append("Accept-Encoding: " + this.acceptEncoding + "\r\n");
        }
        if (this.from.length() > 0) {
            request.append("From: " + this.from + "\r\n");
        }
        if (this.userAgent.length() > 0) {
            request.append("User-Agent: " + this.userAgent + "\r\n");
        }
        if (this.ifModifiedSince.length() > 0) {
            request.append("If-Modified-Since: " + this.ifModifiedSince + "\r\n");
        }
        if (this.referer.length() > 0) {
            request.append("Referer: " + this.referer + "\r\n");
        }
        if (this.pragma.length() > 0) {
            request.append("Pragma: " + this.pragma + "\r\n");
        }
        // Range and 'Connection: close' are only sent for HTTP/1.1. Close is left out while
        // keepAlive or authPending is set, or when a proxy is in use.
        if (this.httpVersion.equals("1.1")) {
            if (this.rangeHeader.length() > 0) {
                request.append("Range: bytes=" + this.rangeHeader + "\r\n");
            }
            if (!this.keepAlive && !this.authPending && this.proxy.server.length() == 0) {
                request.append("Connection: close\r\n");
            }
        }
        // All stored cookies go into one Cookie header joined by '; ', whatever their domain or
        // path.
        if (this.cookies.size() > 0) {
            request.append("Cookie: " + getCookie(0).toString());
            int count = this.cookies.size();
            for (int i = 1; i < count; i++) {
                request.append("; " + getCookie(i).toString());
            }
            request.append("\r\n");
        }
        // Body headers are sent when there is post data or an upload stream, or when the action is
        // POST (2) or PUT (5), even with an empty body. Content-Length is postData length plus
        // getInputSize, for example 10 + 0 = 10. In chunked mode Transfer-Encoding is sent
        // instead.
        if ((this.postData != null && this.postData.length > 0) || super.inputStream != null || this.action == 2 || this.action == 5) {
            if (this.contentType.length() > 0) {
                request.append("Content-Type: " + this.contentType + "\r\n");
            }
            if (this.chunked) {
                request.append("Transfer-Encoding: chunked\r\n");
            } else {
                long contentLength = this.postData.length + getInputSize();
                request.append("Content-Length: " + contentLength + "\r\n");
            }
        }
        addHeaders(request);
        if (this.extraHeaders.length() > 0) {
            request.append(this.extraHeaders);
        }
        request.append("\r\n");
        return codec.encode(request.toString());
    }

    /**
     * Hook for subclasses to add headers. Each line appended must end in CRLF, because
     * extraHeaders or the final blank line follows directly.
     */
    public void addHeaders(StringBuffer request) {
    }

    /**
     * Sends only the header block. finishResponse runs from finally, so the reply is collected and
     * the output closed even when sending throws.
     */
    private void sendRequest(String methodVal) throws ControlException {
        beginRequest();
        this.requestBytes = buildRequest(methodVal);
        try {
            sendBytesMode(this.requestBytes, 1);
        } finally {
            finishResponse();
        }
    }

    /**
     * Sends the headers, then postData, then the upload stream or, if there is none, the input
     * file. In chunked mode the body ends with the zero-size chunk. Progress and end events are
     * suppressed while a redirect is being followed.
     */
    private void sendUpload(String methodVal) throws ControlException {
        beginRequest();
        this.requestBytes = buildRequest(methodVal);
        try {
            sendBytesMode(this.requestBytes, 1);
            // With nothing to upload the method returns here, and finishResponse still runs from
            // finally.
            long tot = getInputSize() + this.postData.length;
            if (tot == 0) {
                return;
            }
            // The upload total feeds the percentage that onData reports for direction 0.
            this.parts[0].total = tot;
            super.bytesReceived = 0L;
            if (this.redirectLocation.length() == 0) {
                onProgress(0);
            }
            if (this.postData.length != 0) {
                ByteArrayInputStream bis = null;
                try {
                    bis = new ByteArrayInputStream(this.postData);
                    writeStream(bis);
                } catch (IOException e2) {
                    throw new ControlException(e2, 151, "Cannot upload PostData: " + ControlException.messageOf(e2));
                } finally {
                    try {
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (IOException e3) {
                    }
                }
            }
            // The stream takes precedence over inputFile. The file stream is opened and closed
            // here, while the caller's stream is left open.
            if (super.inputStream != null) {
                try {
                    writeStream(super.inputStream);
                } catch (IOException e4) {
                    throw new ControlException(e4, 151, "Cannot upload UploadStream: " + ControlException.messageOf(e4));
                }
            } else if (super.inputFile != null && super.inputFile.length() > 0) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(super.inputFile);
                    writeStream(fis);
                } catch (IOException e5) {
                    throw new ControlException(e5, 151, "Cannot upload AttachedFile: " + ControlException.messageOf(e5));
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e6) {
                    }
                }
            }
            // The zero-size chunk followed by an empty trailer ends a chunked body.
            if (this.chunked) {
                sendTextMode("0\r\n\r\n", 1);
            }
            if (this.redirectLocation.length() == 0) {
                onStateChanged(0);
            }
        } finally {
            finishResponse();
        }
    }

    /**
     * Copies the stream in reads of up to 8192 bytes until read returns 0 or -1. In chunked mode
     * each read becomes one chunk: its size in hex plus CRLF, the data, then CRLF. A full read of
     * 8192 bytes is announced as 2000.
     */
    private void writeStream(InputStream stream) throws IOException {
        int total = 0;
        byte[] data = new byte[8192];
        while (true) {
            total = stream.read(data, 0, data.length);
            if (total > 0) {
                if (this.chunked) {
                    sendTextMode(ByteUtil.toHex(total) + "\r\n", 1);
                }
                sendBytesWithMode(data, 0, total, 2);
                if (this.chunked) {
                    sendBytesMode(ProtocolBase.CRLF, 1);
                }
            } else {
                return;
            }
        }
    }

    /**
     * Returns the second whitespace-separated token, for example '404' from 'HTTP/1.1 404 Not
     * Found'. A null line or a line with one token throws ERR_TRANSFER (151) with the line quoted.
     */
    public String getStatusCode(String response) throws ControlException {
        try {
            StringTokenizer toks = new StringTokenizer(response);
            toks.nextToken();
            String code = toks.nextToken();
            return code;
        } catch (Exception e) {
            String msg = "Http protocol error. Cannot parse status line";
            if (response != null) {
                msg = msg + " \"" + response + "\"";
            }
            throw new ControlException(151, msg + ".");
        }
    }

    /**
     * Returns the text after the first occurrence of the code and one separator, for example 'Not
     * Found'. Any failure, including a null line, yields an empty string.
     */
    public String getStatusText(String response) throws ControlException {
        try {
            StringTokenizer toks = new StringTokenizer(response);
            toks.nextToken();
            String value = toks.nextToken();
            return response.substring(response.indexOf(value) + value.length() + 1);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Waits for the first status line that is not 1xx, then handles events until the reply is done
     * (state 3), the connection closes, or a HEAD reply has reached its body state (2). The status
     * is then checked. The output is closed and the end event fired only when no redirect is
     * pending, so a followed redirect keeps the same output open.
     */
    private void finishResponse() throws ControlException {
        try {
            this.headers.clear();
            // Interim 1xx replies such as 100 Continue are skipped, because processReceived
            // returns to state 0 after their headers.
            while (this.responseLine == null || getStatusCode(this.responseLine).startsWith("1")) {
                waitForResponse();
            }
            while (isConnected() && this.state != 3 && (this.state != 2 || this.action != 3)) {
                doEvents();
            }
            doEvents();
            checkStatus();
        } finally {
            if (this.redirectLocation.length() == 0) {
                closeOutput();
            }
        }
        if (this.redirectLocation.length() == 0) {
            onStateChanged(1);
        }
    }

    /**
     * Turns a completed reply into an error where needed: a challenge while the scheme is 3
     * (none), a Range request not answered with 206, and any code that is not 2xx. Every non-2xx
     * code throws ERR_TRANSFER, and whether redirectLocation survives decides if doAction follows
     * it.
     */
    private void checkStatus() throws ControlException {
        String code = getStatusCode(this.statusLine);
        if (this.wwwAuthHeader.length() > 0 && this.maxLines == 3) {
            throw new ControlException(ERR_AUTH_REQUIRED, "Server requires authentication and AuthScheme was set to authNone.");
        }
        if (this.proxyAuthHeader.length() > 0 && this.proxy.authScheme == 3) {
            throw new ControlException(ERR_AUTH_REQUIRED, "Server requires proxy authentication and proxy AuthScheme was set to authNone.");
        }
        if (this.rangeHeader.length() > 0 && !code.equals("206")) {
            throw new ControlException(ERR_RANGE_UNSUPPORTED, "Range operation is not supported by server. Set range to empty to retrieve the entire page.");
        }
        if (!code.startsWith("2")) {
            // For GET or HEAD, a 304 or 305 is never followed.
            if ((this.action == 1 || this.action == 3) && (code.equals("304") || code.equals("305"))) {
                this.redirectLocation = "";
            } else if (this.redirectMode == 0 || (this.redirectMode == 2 && this.redirectLocation.indexOf("://") != -1 && !this.redirectLocation.startsWith(this.scheme + ":"))) {
                this.redirectLocation = "";
            }
            // A 303, or a 302 when getOn302 is set, turns the next attempt into a GET with no
            // body. The upload stream is closed if closeStreams is set, and is dropped in either
            // case.
            if (code.equals("303") || (code.equals("302") && this.getOn302)) {
                this.action = 1;
                this.postData = ProtocolBase.EMPTY_BYTES;
                if (closeStreams && super.inputStream != null) {
                    try {
                        super.inputStream.close();
                    } catch (IOException e) {
                    }
                }
                super.inputStream = null;
            }
            // The message uses the status line after its first space (32 is the space character),
            // so 'HTTP/1.1 404 Not Found' gives 'HTTP protocol error. 404 Not Found.'.
            throw new ControlException(ERR_TRANSFER, "HTTP protocol error. " + this.statusLine.substring(this.statusLine.indexOf(32) + 1) + ".");
        }
    }

    /**
     * Parses in the given radix, 10 for Content-Length and 16 for chunk sizes, and rejects
     * negative or malformed text with ERR_TRANSFER. For example '1a' in base 16 is 26, while
     * '1a;x' is rejected.
     */
    private int parseHeaderInt(String value, int base) throws ControlException {
        try {
            int result = Integer.parseInt(value, base);
            if (result >= 0) {
                return result;
            }
        } catch (Exception e) {
        }
        throw new ControlException(ERR_TRANSFER, "HTTP protocol error. Value " + value + " not valid.");
    }

    /**
     * Extracts name=value from a challenge. The value ends at the first comma outside quotes or at
     * the end of the header, and surrounding double quotes are removed. For example, from 'Digest
     * realm="a,b", nonce=x' with name realm the result is a,b. Returns an empty string when
     * 'name=' does not occur.
     */
    public static String getHeaderParam(String header, String value) {
        int start = -1;
        int end = -1;
        int quoteIndex = 0;
        int index = header.indexOf(value + "=");
        if (index == -1) {
            return "";
        }
        int index2 = index + (value.length() + 1);
        if (header.charAt(index2) == '\"') {
            start = index2 + 1;
            quoteIndex = 0 + 1;
        } else {
            start = index2;
        }
        int index3 = start;
        // quoteIndex counts open quotes, so a comma only ends the value when it is 0.
        while (end == -1 && index3 < header.length()) {
            switch (header.charAt(index3)) {
                case ',':
                    if (quoteIndex == 0) {
                        end = index3;
                    }
                    if (end > 0 && header.charAt(end - 1) == '\"') {
                        end--;
                        break;
                    } else {
                        break;
                    }
                case '\"':
                    quoteIndex--;
                    break;
            }
            index3++;
        }
        if (end == -1) {
            end = header.length();
            // Drop the closing quote of a quoted last parameter.
            if (end > start && header.charAt(end - 1) == '\"') {
                end--;
            }
        }
        String rst = header.substring(start, end);
        return rst;
    }

    /**
     * Records a challenge and sets authPending. NTLM and Negotiate challenges store the scheme
     * word and the optional token after it. Any other challenge is parsed as Digest, keeping qop,
     * algorithm (MD5 when absent), realm, nonce and opaque.
     */
    private void parseAuthChallenge(String value) {
        if (value.length() == 0) {
            return;
        }
        this.authPending = true;
        String header = value.toLowerCase();
        if (header.startsWith("ntlm") || header.startsWith("negotiate")) {
            StringTokenizer toks = new StringTokenizer(value);
            this.authScheme = toks.nextToken();
            if (toks.hasMoreTokens()) {
                this.authToken = toks.nextToken();
                return;
            } else {
                this.authToken = "";
                return;
            }
        }
        this.digestQop = getHeaderParam(value, "qop");
        this.digestAlgorithm = getHeaderParam(value, "algorithm");
        if (this.digestAlgorithm.length() == 0) {
            this.digestAlgorithm = "MD5";
        }
        this.digestRealm = getHeaderParam(value, "realm");
        this.digestNonce = getHeaderParam(value, "nonce");
        this.digestOpaque = getHeaderParam(value, "opaque");
        // From a qop list such as 'auth,auth-int', the first supported value is kept. When none is
        // supported, qop becomes empty and no client nonce is made.
        if (this.digestQop.length() > 0) {
            String[] qopValues = ByteUtil.split(this.digestQop, ",", true);
            this.digestQop = "";
            for (int i = 0; i < qopValues.length; i++) {
                if (qopValues[i].equals("auth") || qopValues[i].equals("auth-int")) {
                    this.digestQop = qopValues[i];
                    break;
                }
            }
        }
        // A new client nonce is made only when qop is present and no fixed '*' value is set. It is
        // the MD5 hex of the challenge fields plus the current time, and nonceCount restarts at 0.
        if (this.digestQop.length() <= 0 || this.digestCnonce.startsWith("*")) {
            return;
        }
        this.digestCnonce = this.digestQop + this.digestAlgorithm + this.digestRealm + this.digestNonce + this.digestOpaque + System.currentTimeMillis();
        this.digestCnonce = md5Hex(6, this.digestCnonce);
        this.nonceCount = 0;
    }

    /**
     * Called by the channel for each received line (delimiter CRLF) or block (empty delimiter with
     * a length set by setReceiveParams); eol says whether data is a whole line. Header and
     * chunk-size parse errors are reported through reportError and setLastError instead of being
     * thrown. Gzip header and inflate errors are thrown.
     */
    public void processReceived(byte[] data, boolean eol) {
        switch (this.state) {
            case 0:
                // A new reply starts here. The download total and any challenges from the previous
                // reply are cleared.
                this.parts[1].total = 0L;
                this.wwwAuthHeader = "";
                this.proxyAuthHeader = "";
                super.processReceived(data, eol);
                this.state = 1;
                // statusLine is copied from responseLine once the base class has handled the line.
                this.statusLine = this.responseLine;
                this.responseHeaders.clear();
                try {
                    notifyStatus(this.httpVersion, Integer.parseInt(getStatusCode(this.statusLine)), getStatusText(this.statusLine));
                } catch (NumberFormatException e) {
                    // A non-numeric code is stored as the error, but the headers are still read.
                    setLastError((Exception) new ControlException(151, "Http protocol error. Cannot parse reponse code in \"" + this.statusLine + "\"."));
                } catch (ControlException ce) {
                    setLastError((Exception) ce);
                }
                if (((ProtocolBase) this).lastError != null) {
                    reportError(((ProtocolBase) this).lastError);
                }
                // The status line paused the reader (a line engine takes one reply line a wait):
                // the headers and body are read on.
                setEventsEnabled(true);
                return;
            case 1:
                if (data.length > 0) {
                    // Each header line is kept raw in responseHeaders. Unless a redirect is
                    // pending it is also added to headers, and certain names then update client
                    // state.
                    this.responseHeaders.append(data).append(ProtocolBase.CRLF);
                    String responseString = ByteUtil.lineToString(data);
                    String name = MimeHeaders.getFieldName(responseString);
                    String value = MimeHeaders.getFieldValue(responseString);
                    if (this.redirectLocation.length() == 0) {
                        addHeader(name, value);
                    }
                    String lcName = name.toLowerCase();
                    // Location is only kept for 3xx replies and only when redirects are enabled.
                    if (lcName.startsWith("location") && this.redirectMode != 0) {
                        try {
                            if (getStatusCode(this.statusLine).startsWith("3")) {
                                this.redirectLocation = value;
                                return;
                            }
                            return;
                        } catch (ControlException e2) {
                            return;
                        }
                    } else if (lcName.startsWith("proxy-connection")) {
                        if (value.equalsIgnoreCase("close") && this.retryCount > 0) {
                            this.closeAfterProxy = true;
                            return;
                        }
                        return;
                    } else if (lcName.startsWith("www-authenticate")) {
                        String lcValue = value.toLowerCase();
                        // A challenge is accepted according to the configured scheme: basic needs
                        // scheme 0, digest 1, and ntlm or negotiate 4, while scheme 5 accepts each
                        // of them. Basic is tested first, so a header naming several kinds is
                        // parsed by the first one that is accepted.
                        if ((this.maxLines != 5 && this.maxLines != 0) || lcValue.indexOf("basic") <= -1) {
                            if ((this.maxLines != 5 && this.maxLines != 1) || lcValue.indexOf("digest") <= -1) {
                                if ((this.maxLines != 5 && this.maxLines != 4) || (lcValue.indexOf("ntlm") <= -1 && lcValue.indexOf("negotiate") <= -1)) {
                                    return;
                                }
                                this.wwwAuthHeader = value;
                                parseAuthChallenge(this.wwwAuthHeader);
                                return;
                            }
                            this.wwwAuthHeader = value;
                            parseAuthChallenge(this.wwwAuthHeader);
                            return;
                        }
                        this.wwwAuthHeader = value;
                        parseAuthChallenge(this.wwwAuthHeader);
                        return;
                    } else if (lcName.startsWith("proxy-authenticate")) {
                        // Proxy challenges follow the same acceptance rules, using the proxy's own
                        // scheme.
                        int scheme = this.proxy.authScheme;
                        String lcValue = value.toLowerCase();
                        if ((scheme != 5 && scheme != 0) || lcValue.indexOf("basic") <= -1) {
                            if ((scheme != 5 && scheme != 1) || lcValue.indexOf("digest") <= -1) {
                                if ((scheme != 5 && scheme != 4) || (lcValue.indexOf("ntlm") <= -1 && lcValue.indexOf("negotiate") <= -1)) {
                                    return;
                                }
                                this.proxyAuthHeader = value;
                                parseAuthChallenge(this.proxyAuthHeader);
                                return;
                            }
                            this.proxyAuthHeader = value;
                            parseAuthChallenge(this.proxyAuthHeader);
                            return;
                        }
                        this.proxyAuthHeader = value;
                        parseAuthChallenge(this.proxyAuthHeader);
                        return;
                    } else if (this.allowCompression && lcName.startsWith("content-encoding")) {
                        // gzip is tested before deflate. Any other coding leaves contentEncoding
                        // at -1, and the body is passed on undecoded.
                        if (value.indexOf("gzip") > -1) {
                            this.contentEncoding = CompressionFormat.GZIP;
                        } else if (value.indexOf("deflate") > -1) {
                            this.contentEncoding = CompressionFormat.DEFLATE;
                        }
                        if (this.contentEncoding != -1) {
                            // gzip's own header is skipped below, so its deflate data is raw (nowrap).
                            this.inflater = new Inflater(this.contentEncoding == CompressionFormat.GZIP);
                            this.gzipBuffer = new ByteArrayOutputStream();
                            // Output buffer of 64 KB for each inflate call.
                            this.inflateBuffer = new byte[65536];
                            this.gzipHeaderDone = false;
                            return;
                        }
                        return;
                    } else if (lcName.startsWith("content-length") && this.bodyMode == 0) {
                        try {
                            this.contentRemaining = parseHeaderInt(value, 10);
                            this.parts[1].total = this.contentRemaining;
                            this.bodyMode = 1;
                            return;
                        } catch (ControlException ce2) {
                            // An invalid length is reported and the connection is dropped.
                            reportError(ce2);
                            try {
                                disconnectQuietly();
                                return;
                            } catch (ControlException e3) {
                                return;
                            }
                        }
                    } else if (lcName.startsWith("transfer-encoding")) {
                        this.bodyMode = 2;
                        return;
                    } else if (this.allowCompression && lcName.startsWith("content-type")) {
                        this.returnedContentType = value;
                        return;
                    } else if (lcName.startsWith("set-cookie")) {
                        // A Set-Cookie that Cookie.parse cannot read is ignored.
                        Cookie newCookie = Cookie.parse(value);
                        if (newCookie != null) {
                            storeCookie(newCookie);
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                } else {
                    try {
                        // A blank line ends the headers. After a 1xx reply the parser returns to
                        // state 0 to read the real status line.
                        if (this.responseLine == null || getStatusCode(this.responseLine).startsWith("1")) {
                            this.state = 0;
                            this.bodyMode = 0;
                            return;
                        }
                    } catch (ControlException ce3) {
                        reportError(ce3);
                    }
                    // A zero Content-Length completes the reply at once, with no body reads.
                    if (this.bodyMode == 1 && this.contentRemaining == 0) {
                        this.state = 3;
                        setReceiveParams(ProtocolBase.EMPTY_BYTES, 0);
                        return;
                    }
                    this.state = 2;
                    if (this.redirectLocation.length() == 0) {
                        // The body goes to the output target only for 200 or 206, or for any code
                        // when a Range was requested. Otherwise it is held in memory, so a 404
                        // page lands in responseBody.
                        boolean doStream = hasOutputTarget();
                        int statCode = Integer.parseInt(getStatusCode(this.statusLine));
                        if (statCode != 200 && statCode != 206 && this.rangeHeader.length() == 0) {
                            doStream = false;
                        }
                        if (doStream) {
                            this.transferPhase = 2;
                            if (super.outputFile.length() != 0) {
                                try {
                                    openOutputFile(0L);
                                } catch (ControlException ce4) {
                                    setLastError((Exception) ce4);
                                    reportError(ce4);
                                }
                            }
                        } else {
                            this.transferPhase = 1;
                        }
                        onProgress(1);
                    }
                    // Bodies that are not chunked switch to raw blocks of at most the buffer size,
                    // or of the remaining length if that is smaller. For example, with 300 bytes
                    // left and a larger buffer, the next block is 300 bytes.
                    if (this.bodyMode != 2) {
                        int maxSize = getBufferSize();
                        if (this.bodyMode == 1 && this.contentRemaining < maxSize) {
                            maxSize = this.contentRemaining;
                        }
                        setReceiveParams(ProtocolBase.EMPTY_BYTES, maxSize);
                        return;
                    }
                    return;
                }
            case 2:
                if (this.bodyMode == 2 && eol) {
                    // A size line such as '1f4' sets 500 bytes and switches to block reads, and
                    // size 0 moves to trailer reading. The empty line after each chunk's data
                    // falls to the branch that does nothing.
                    if (data.length > 0) {
                        try {
                            this.contentRemaining = parseHeaderInt(ByteUtil.lineToString(data).trim(), 16);
                            if (this.contentRemaining == 0) {
                                this.bodyMode = 4;
                                return;
                            }
                            this.bodyMode = 3;
                            setReceiveParams(ProtocolBase.EMPTY_BYTES, this.contentRemaining);
                            return;
                        } catch (ControlException ce5) {
                            reportError(ce5);
                            try {
                                disconnectQuietly();
                                return;
                            } catch (ControlException e4) {
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                } else if (this.bodyMode == 4) {
                    // Trailer lines are stored like headers, and the blank line after them
                    // completes the reply.
                    if (data.length > 0) {
                        this.responseHeaders.append(data).append(ProtocolBase.CRLF);
                        String responseString2 = ByteUtil.lineToString(data);
                        String name2 = MimeHeaders.getFieldName(responseString2);
                        String value2 = MimeHeaders.getFieldValue(responseString2);
                        if (this.redirectLocation.length() == 0) {
                            addHeader(name2, value2);
                            return;
                        }
                        return;
                    }
                    this.state = 3;
                    return;
                } else {
                    // Body data is discarded while a redirect is pending.
                    if (this.redirectLocation.length() == 0) {
                        int dataLen = data.length;
                        // For framed bodies the block is clipped to the bytes still expected.
                        if (this.bodyMode == 3 || this.bodyMode == 1) {
                            dataLen = Math.min(dataLen, this.contentRemaining);
                            this.contentRemaining -= data.length;
                        }
                        if (this.inflater != null) {
                            int pos = 0;
                            // Skip the gzip member header before inflating the first block.
                            if (this.contentEncoding == CompressionFormat.GZIP && !this.gzipHeaderDone) {
                                // Skips the gzip member header: magic bytes 1f 8b and method 8, a
                                // flags byte, then mtime, extra flags and OS. Flag bits 4, 8, 16
                                // and 2 add an extra field, a zero-ended name, a zero-ended
                                // comment and a header CRC. The whole header must lie within this
                                // first block.
                                requireGzipBytes(pos, 10, dataLen);
                                if (data[pos++] != 31 || data[pos++] != -117 || data[pos++] != 8) {
                                    throw new ControlException(102, "The GZIP header is invalid.");
                                }
                                byte flags = data[pos++];
                                // The three high flag bits are reserved and must be zero.
                                if ((flags & 0xe0) != 0) {
                                    throw new ControlException(102, "The GZIP header is invalid.");
                                }
                                pos += 4;
                                pos++;
                                pos++;
                                if ((flags & 4) != 0) {
                                    requireGzipBytes(pos, 2, dataLen);
                                    byte lowByte = data[pos++];
                                    byte highByte = data[pos++];
                                    // The extra field length is little-endian, so bytes 05 00 give
                                    // 5.
                                    int extraLen = (lowByte & 0xff) | ((highByte & 0xff) << 8);
                                    requireGzipBytes(pos, extraLen, dataLen);
                                    pos += extraLen;
                                }
                                if ((flags & 8) != 0) {
                                    do {
                                        requireGzipBytes(pos, 1, dataLen);
                                    } while (data[pos++] != 0);
                                }
                                if ((flags & 0x10) != 0) {
                                    do {
                                        requireGzipBytes(pos, 1, dataLen);
                                    } while (data[pos++] != 0);
                                }
                                if ((flags & 2) != 0) {
                                    requireGzipBytes(pos, 2, dataLen);
                                    pos++;
                                    pos++;
                                }
                                this.gzipHeaderDone = true;
                            }
                            this.inflater.setInput(data, pos, dataLen - pos);
                            try {
                                // Inflates until the input is used up or the stream ends,
                                // collecting each output buffer in gzipBuffer. The inflated bytes
                                // then replace data for the rest of the method.
                                do {
                                    int l = this.inflater.inflate(this.inflateBuffer, 0, this.inflateBuffer.length);
                                    this.gzipBuffer.write(this.inflateBuffer, 0, l);
                                } while (this.inflater.getRemaining() > 0 && !this.inflater.finished());
                            } catch (java.util.zip.DataFormatException e) {
                                throw new ControlException(102, "The compressed data is invalid.");
                            }
                            data = this.gzipBuffer.toByteArray();
                            dataLen = data.length;
                            this.gzipBuffer.reset();
                        }
                        // In memory the body is capped by transferredDataLimit. For example, with
                        // limit 65536, 65000 bytes kept and a 1000-byte block, 536 bytes are kept.
                        // onData still receives the whole block.
                        if (this.transferPhase == 1) {
                            if (this.transferredDataLimit > 0) {
                                dataLen = Math.min(dataLen, (int) (this.transferredDataLimit - this.bytesTransferred));
                            }
                            if (dataLen > 0) {
                                this.bytesTransferred += (long) dataLen;
                                this.responseBody.append(data, 0, dataLen);
                            }
                            onData(1, this.bytesTransferred, data);
                        } else if (this.transferPhase == 2) {
                            try {
                                writeDataRange(data, 0, dataLen, ProtocolBase.EMPTY_BYTES);
                                this.bytesTransferred += (long) dataLen;
                                onData(1, this.bytesTransferred, ProtocolBase.EMPTY_BYTES);
                            } catch (ControlException ce6) {
                                // After a write failure nothing more is written, but the body is
                                // still read to its end.
                                this.transferPhase = 0;
                                setLastError((Exception) ce6);
                                reportError(ce6);
                            }
                        }
                    }
                    // After each block, reads shrink to the remainder as it gets smaller. When a
                    // chunk is used up, the reader returns to line reads for the next size line.
                    switch (this.bodyMode) {
                        case 1:
                            if (this.contentRemaining == 0) {
                                this.state = 3;
                                setReceiveParams(ProtocolBase.CRLF, 0);
                            } else if (this.contentRemaining < getBufferSize()) {
                                setReceiveParams(ProtocolBase.EMPTY_BYTES, this.contentRemaining);
                            }
                            if (this.redirectLocation.length() > 0 && this.bytesTransferred + data.length >= this.contentRemaining) {
                                this.state = 3;
                            }
                            break;
                        case 3:
                            if (this.contentRemaining == 0) {
                                this.bodyMode = 2;
                                setReceiveParams(ProtocolBase.CRLF, 0);
                                break;
                            }
                            if (this.contentRemaining < getBufferSize()) {
                                setReceiveParams(ProtocolBase.EMPTY_BYTES, this.contentRemaining);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Throws unless count bytes starting at pos lie within limit. It compares count > limit - pos,
     * so a large count cannot overflow the sum. For example pos 8, count 2, limit 10 passes, and
     * count 3 fails.
     */
    private static void requireGzipBytes(int pos, int count, int limit) {
        if (count < 0 || pos < 0 || count > limit - pos) {
            throw new ControlException(102, "The GZIP header is invalid.");
        }
    }

    private void setReceiveParams(byte[] pattern, int count) {
        // With an empty pattern the body comes in chunks of at most count bytes; with CRLF, as lines.
        setDelimiter(pattern);
        setMaxLineLength(count);
    }

    /**
     * Action 4 comes here. It clears every request field, the credentials, the cookies and the
     * headers, not only the headers.
     */
    public void resetHeaders() {
        resetDefaults();
    }

    /**
     * Forgets the Digest challenge, the client nonce and the counter, so the next Digest header
     * needs a new challenge.
     */
    public void resetAuth() {
        this.digestRealm = "";
        this.digestQop = "";
        this.digestAlgorithm = "md5";
        this.digestNonce = "";
        this.digestCnonce = "";
        this.nonceCount = 0;
        this.digestOpaque = "";
    }

    /**
     * Returns the client to its starting configuration. Connection state and options such as
     * keepAlive, proxy server and port, or redirectMode are not touched.
     */
    private void resetDefaults() {
        this.port = this.defaultPort;
        this.scheme = this.defaultScheme;
        this.postData = ProtocolBase.EMPTY_BYTES;
        this.requestLine = "";
        this.rangeHeader = "";
        this.redirectLocation = "";
        this.method = "";
        super.outputFile = "";
        super.inputFile = "";
        this.statusLine = "";
        this.extraHeaders = "";
        this.pragma = "";
        this.referer = "";
        this.ifModifiedSince = "";
        this.from = "";
        this.accept = "";
        this.returnedContentType = "";
        this.contentType = "";
        this.path = "";
        this.host = "";
        this.url = "";
        resetAuth();
        // authPending starts true for scheme 4, so the first request leaves out 'Connection:
        // close'.
        this.authPending = this.maxLines == 4;
        this.proxyAuthHeader = "";
        this.wwwAuthHeader = "";
        this.authToken = "";
        this.retryCount = 0;
        this.proxy.setUser("");
        this.proxy.setPassword("");
        this.proxy.authorization = "";
        this.authHeader = "";
        this.password = "";
        this.userName = "";
        this.cookies.clear();
        this.headers.clear();
        clearInflater();
    }

    private void clearInflater() {
        this.inflater = null;
        this.contentEncoding = -1;
        this.gzipBuffer = null;
        this.inflateBuffer = ProtocolBase.EMPTY_BYTES;
        this.gzipHeaderDone = false;
    }

    public int getAction() {
        return this.action;
    }

    /**
     * Per-attempt receive reset: back to CRLF-delimited reads, counters and framing zeroed, and
     * any captured bytes emptied.
     */
    public void reset() {
        super.reset();
        setDelimiter(ProtocolBase.CRLF);
        setMaxLineLength(0);
        this.contentRemaining = 0;
        this.bytesTransferred = 0L;
        this.bodyMode = 0;
        this.transferPhase = 0;
        if (this.responseCapture != null) {
            this.responseCapture.clear();
        }
    }

    public boolean isIdle() {
        return this.action == 0;
    }

    /**
     * When a Location was kept, the listener may veto it through the boolean array. When it is
     * allowed, the error is cleared and the URL is replaced, with a relative path resolved against
     * the current one. Returns true only when no error remains, which tells doAction to send
     * again.
     */
    private boolean handleRedirect() throws ControlException {
        if (this.redirectLocation.length() != 0) {
            boolean[] b = {true};
            notifyRedirect(this.redirectLocation, b);
            if (b[0]) {
                setLastError((Exception) null);
                setUrlInternal(this.redirectLocation, true);
            }
        }
        if (((ProtocolBase) this).lastError == null) {
            return true;
        }
        return false;
    }

    /**
     * Clears the error so doAction retries, when a challenge matching the configured scheme
     * arrived and the proxy did not ask to close. Digest (1) retries only while retryCount is 0.
     * NTLM or Negotiate (4) retries while no header was sent yet or the server returned a token
     * for the next step. A server challenge takes precedence over a proxy one.
     */
    private boolean handleAuthRetry() throws ControlException {
        if ((this.wwwAuthHeader.length() != 0 || this.proxyAuthHeader.length() != 0) && !this.closeAfterProxy) {
            boolean proxyFlag = this.wwwAuthHeader.length() == 0;
            String hdr = proxyFlag ? this.proxyAuthHeader.toLowerCase() : this.wwwAuthHeader.toLowerCase();
            switch (proxyFlag ? this.proxy.authScheme : this.maxLines) {
                case 1:
                    if (hdr.startsWith("digest") && this.retryCount == 0) {
                        setLastError((Exception) null);
                        break;
                    }
                    break;
                case 4:
                    if (hdr.startsWith("ntlm") || hdr.startsWith("negotiate")) {
                        if (proxyFlag) {
                            if (this.proxy.authorization.length() == 0 || this.authToken.length() != 0) {
                                setLastError((Exception) null);
                                break;
                            }
                        } else if (this.authHeader.length() == 0 || this.authToken.length() != 0) {
                            setLastError((Exception) null);
                            break;
                        }
                    }
                    break;
            }
        }
        if (((ProtocolBase) this).lastError == null) {
            return true;
        }
        return false;
    }

    /**
     * Wraps doAction so retryCount starts at 0 for the next action, even after an exception.
     */
    public void run(int newAction) throws ControlException {
        try {
            doAction(newAction);
        } finally {
            this.retryCount = 0;
        }
    }

    /**
     * Runs one action as a loop of attempts, with redirects and authentication retries each
     * starting a new pass. The finally block returns the client to idle, and the last error is
     * thrown after endAction.
     */
    public void doAction(int newAction) throws ControlException {
        if (newAction == 0) {
            abortAndClose();
            return;
        }
        if (this.action != 0) {
            throw new ControlException(ERR_BUSY, "Busy performing other action.");
        }
        this.action = newAction;
        int redirects = 0;
        try {
            while (true) {
                // Each attempt starts with empty response state, so the buffers hold only the
                // final reply.
                reset();
                clearInflater();
                this.statusLine = "";
                this.redirectLocation = "";
                this.returnedContentType = "";
                this.state = 0;
                this.responseHeaders.clear();
                this.responseBody.clear();
                // Recorded before sending, so a reused connection that dies without a reply can be
                // told apart from a new one.
                boolean talkedToServer = isConnected();
                try {
                    // Authorization values are rebuilt from the challenge the previous attempt
                    // recorded. A challenge left with no usable credentials ends with
                    // ERR_AUTH_REQUIRED.
                    buildAuth();
                    buildProxyAuth();
                    if (this.wwwAuthHeader.length() > 0 && this.authHeader.length() == 0) {
                        throw new ControlException(ERR_AUTH_REQUIRED, "Server requires authentication but valid authorization credentials could not be found.");
                    }
                    if (this.proxyAuthHeader.length() > 0 && this.proxy.authorization.length() == 0) {
                        throw new ControlException(ERR_AUTH_REQUIRED, "Server requires proxy authentication but valid proxy authorization credentials could not be found.");
                    }
                    switch (this.action) {
                        case 1:
                            sendRequest(this.method.length() > 0 ? this.method : "GET");
                            break;
                        case 2:
                            sendUpload(this.method.length() > 0 ? this.method : "POST");
                            break;
                        case 3:
                            sendRequest(this.method.length() > 0 ? this.method : "HEAD");
                            break;
                        case 4:
                            resetHeaders();
                            break;
                        case 5:
                            sendUpload(this.method.length() > 0 ? this.method : "PUT");
                            break;
                        case 6:
                            sendRequest(this.method.length() > 0 ? this.method : "DELETE");
                            break;
                    }
                } catch (ControlException ce) {
                    // Errors are caught here so the code after the try can decide whether to
                    // retry.
                    setLastError((Exception) ce);
                }
                // A kept-alive connection closed before any response: retry on a fresh one.
                if (this.statusLine.length() == 0 && talkedToServer && this.responseLine == null) {
                    continue;
                }
                if (((ProtocolBase) this).lastError == null) {
                    break;
                }
                // Only codes 151 (ERR_TRANSFER) and 32000 lead to a redirect or an authentication
                // retry. Code 201 drops the connection, and every other code ends the loop.
                switch (((ProtocolBase) this).lastError.errorCode) {
                    case 151:
                    case 32000:
                        // A redirect past the 20th is not followed, so a redirect loop ends with its 3xx error.
                        if (redirects < 20 && handleRedirect()) {
                            redirects++;
                            this.retryCount = 0;
                            continue;
                        }
                        // An authentication retry counts toward retryCount, which limits Digest to
                        // one retry.
                        if (handleAuthRetry()) {
                            this.retryCount++;
                            continue;
                        }
                        break;
                    case 201:
                        disconnectQuietly();
                        break;
                    default:
                        break;
                }
                break;
            }
        } finally {
            // Whatever happened, the client becomes idle, and the output, redirect, challenge and
            // decompression state are cleared.
            this.action = 0;
            closeOutput();
            this.redirectLocation = "";
            this.wwwAuthHeader = "";
            this.proxyAuthHeader = "";
            clearInflater();
        }
        // Ends the action, then throws the error it left (a status >= 300 not followed, ...).
        endAction();
        throwPendingError();
    }

    public void setUrl(String url) {
        setUrlInternal(url, false);
    }

    /**
     * Parses url into scheme, host, port, path and credentials. For a redirect the current parts
     * seed the parse, so a relative Location keeps them; for a new URL the defaults do. A change
     * of scheme, host or port drops the connection. Digest state is always reset, and the
     * authorization header is rebuilt.
     */
    private void setUrlInternal(String url, boolean forRedirect) {
        int[] portO = {0};
        String[] schemeO = {""};
        String[] hostO = {""};
        String[] pathO = {""};
        String[] userO = {""};
        String[] passO = {""};
        // An empty URL resets target and credentials to the defaults without disconnecting.
        if (url.length() == 0) {
            this.url = "";
            this.scheme = this.defaultScheme;
            this.host = "";
            this.port = this.defaultPort;
            this.path = "";
            this.userName = "";
            this.password = "";
            return;
        }
        if (forRedirect) {
            schemeO[0] = this.scheme;
            hostO[0] = this.host;
            portO[0] = this.port;
            pathO[0] = this.path;
            // Redirecting to the same URL, compared without regard to case, disconnects and
            // throws.
            if (url.equalsIgnoreCase(this.url)) {
                disconnectQuietly();
                throw new ControlException(151, "Attempting to redirect to identical URL.  Aborting connection.");
            }
        } else {
            String schemeCheck = url.toUpperCase();
            if (schemeCheck.startsWith("HTTP:")) {
                this.defaultPort = 80;
            } else if (schemeCheck.startsWith("HTTPS:")) {
                this.defaultPort = 443;
            }
            portO[0] = this.defaultPort;
            schemeO[0] = this.defaultScheme;
        }
        this.url = url;
        splitUrl(url, schemeO, hostO, pathO, userO, passO, portO, forRedirect);
        // Compared before the fields are overwritten, so a change from http to https on the same
        // host still disconnects.
        boolean hostChanged = !this.host.equalsIgnoreCase(hostO[0]);
        boolean serverChanged = !this.scheme.equalsIgnoreCase(schemeO[0]) || hostChanged || this.port != portO[0];
        this.path = pathO[0];
        if (schemeO[0].length() > 0) {
            this.scheme = schemeO[0];
        }
        if (hostO[0].length() > 0) {
            this.host = hostO[0];
        }
        if (portO[0] != 0) {
            this.port = portO[0];
        }
        if (serverChanged) {
            disconnectQuietly();
        }
        resetAuth();
        this.scheme = schemeO[0];
        this.host = hostO[0];
        this.port = portO[0];
        // Credentials are replaced when the URL carries any. On a redirect they are also replaced,
        // except in redirectMode 1 to the same host. For example, in mode 2 a redirect without
        // user info clears them.
        if ((forRedirect && (this.redirectMode != 1 || hostChanged)) || userO[0].length() > 0 || passO[0].length() > 0) {
            this.userName = userO[0];
            this.password = passO[0];
        }
        buildAuth();
        this.retryCount = 0;
    }

    private void splitUrl(String url, String[] schemeO, String[] hostO, String[] pathO, String[] userO, String[] passO, int[] portO, boolean forRedirect) {
        String prefix;
        String frag = "";
        // The bracketed part, such as [::1], is removed so its colons are not read as a port, and
        // becomes the host at the end with its brackets.
        int ind = url.indexOf("[");
        if (ind > -1) {
            int ind2 = url.indexOf("]", ind);
            prefix = url.substring(ind, ind2 + 1);
            url = url.substring(0, ind) + url.substring(ind2 + 1);
        } else {
            prefix = null;
        }
        int fragIndex = url.indexOf("?");
        if (fragIndex > -1) {
            frag = url.substring(fragIndex + 1);
            url = url.substring(0, fragIndex);
        }
        int ind3 = url.indexOf("://");
        if (ind3 > -1) {
            schemeO[0] = url.substring(0, ind3);
            if (schemeO[0].equalsIgnoreCase("http")) {
                portO[0] = 80;
            } else if (schemeO[0].equalsIgnoreCase("https")) {
                portO[0] = 443;
            }
            url = url.substring(ind3 + 3);
        }
        // Relative Location without a scheme. An absolute path replaces the current path;
        // otherwise a leading './' is dropped and the name is joined to the directory of the
        // current path. For example '/a/b.html' with 'c.html' gives '/a/c.html'.
        if (ind3 < 0 && forRedirect) {
            if (url.charAt(0) == '/') {
                pathO[0] = url;
            } else {
                if (url.charAt(0) == '.' && url.charAt(1) == '/') {
                    url = url.substring(2);
                }
                int len = pathO[0].length();
                while (len > 0 && pathO[0].charAt(len - 1) != '/') {
                    len--;
                }
                if (len == 0) {
                    pathO[0] = "/" + url;
                } else {
                    pathO[0] = pathO[0].substring(0, len) + url;
                }
            }
        } else {
            int portInd = url.indexOf("/");
            if (portInd > -1) {
                pathO[0] = url.substring(portInd);
                url = url.substring(0, portInd);
            }
            int portInd2 = url.indexOf(":");
            // A colon followed later by '@' belongs to user:pass, so the port colon is searched
            // for after it.
            if (portInd2 > -1 && url.indexOf("@", portInd2) > -1) {
                portInd2 = url.indexOf(":", portInd2 + 1);
            }
            if (portInd2 > -1) {
                portO[0] = Integer.parseInt(url.substring(portInd2 + 1));
                url = url.substring(0, portInd2);
            }
            hostO[0] = url;
            int hostInd = url.indexOf("@");
            if (hostInd > -1) {
                hostO[0] = url.substring(hostInd + 1);
                url = url.substring(0, hostInd);
                int passInd = url.indexOf(":");
                if (passInd > -1) {
                    passO[0] = url.substring(passInd + 1);
                    url = url.substring(0, passInd);
                }
                userO[0] = url;
            }
        }
        if (prefix != null) {
            hostO[0] = prefix;
        }
        // An empty path becomes '/'. When only a query was given the path stays empty, so the
        // target is '?q'.
        if (pathO[0].length() == 0 && frag.length() == 0) {
            pathO[0] = "/";
        }
        // Encoding is chosen separately for user-set URLs and redirect Locations.
        boolean canEncode = forRedirect ? this.encodeRedirect : this.encodeUrl;
        if (pathO[0].length() > 0 && canEncode) {
            pathO[0] = encodeUrlPart(pathO[0], false);
        }
        if (frag.length() > 0 && canEncode) {
            frag = encodeUrlPart(frag, true);
        }
        if (frag.length() > 0) {
            pathO[0] = pathO[0] + "?" + frag;
        }
    }

    /**
     * In paths '/' stays literal and '=' is encoded; in query strings it is the reverse. '&'
     * always stays literal.
     */
    private String encodeUrlPart(String urlPart, boolean isQs) {
        this.urlEncoder.setSafeChar('/', !isQs);
        this.urlEncoder.setSafeChar('=', isQs);
        this.urlEncoder.setDecodedData(ByteUtil.stringToBytes(urlPart));
        this.urlEncoder.encode();
        return ByteUtil.bytesToString(this.urlEncoder.encodedData);
    }

    public void setScheme(String scheme) {
        this.scheme = ByteUtil.nonNull(scheme);
    }

    public void setHost(String host) {
        this.host = host != null ? host : "";
    }

    public void setPath(String path) {
        this.path = ByteUtil.nonNull(path);
    }

    /**
     * Stores a copy made by ByteUtil.copy, so later changes to the caller's array do not reach the
     * request.
     */
    public void setPostData(byte[] postData) {
        this.postData = ByteUtil.copy(postData);
    }

    public void setPostDataRange(byte[] postData, int startIndex, int count) {
        this.postData = ByteUtil.copyRange(postData, startIndex, count);
    }

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType != null ? contentType : "";
    }

    public boolean hasResponseCapture() {
        return this.responseCapture != null;
    }

    /**
     * Turning capture on starts a new empty buffer and discards anything captured before.
     */
    public void setCaptureResponse(boolean newValue) {
        if (newValue) {
            this.responseCapture = new ByteBuffer();
        } else {
            this.responseCapture = null;
        }
    }

    public String getResponseCaptured() {
        if (this.responseCapture == null) {
            return "";
        }
        return ByteUtil.bytesToString(this.responseCapture.toByteArray());
    }

    /**
     * Rebuilds the header first, so the value returned reflects the current credentials and
     * challenge.
     */
    public String getAuthHeader() {
        buildAuth();
        return this.authHeader;
    }

    /**
     * Proxy scheme 0 sends Basic with the encoded user:password when either is set. 1 sends Digest
     * only after a nonce was received, using the Digest fields shared with the server. 4 signs
     * with the NTLM or Negotiate token only after a proxy challenge. Any other scheme leaves
     * proxy.authorization as it was set.
     */
    private void buildProxyAuth() {
        switch (this.proxy.authScheme) {
            case 0:
                this.proxy.authorization = "";
                if (this.proxy.user.length() != 0 || this.proxy.password.length() != 0) {
                    this.proxy.authorization = "Basic " + ByteUtil.encodeString(1, this.proxy.user + ":" + this.proxy.password);
                    return;
                }
                return;
            case 1:
                this.proxy.authorization = "";
                if ((this.proxy.user.length() != 0 || this.proxy.password.length() != 0) && this.digestNonce.length() > 0) {
                    this.proxy.authorization = buildDigest(this.proxy.user, this.proxy.password, this.proxyAuthHeader);
                    return;
                }
                return;
            case 4:
                this.proxy.authorization = "";
                if (this.proxyAuthHeader.length() != 0) {
                    this.proxy.authorization = this.authScheme + " " + signText(this.authScheme, this.proxy.user, this.proxy.password, this.host, this.authToken);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Server scheme 0 builds Basic when a user name or password is set. 1 builds Digest only after
     * a challenge with a nonce. 4 signs an NTLM or Negotiate message even before any challenge
     * unless authenticateAfterHeader is set. Other schemes, such as 2 after setAuthorization, keep
     * authHeader as given.
     */
    private void buildAuth() {
        switch (this.maxLines) {
            case 0:
                this.authHeader = "";
                if (this.userName.length() != 0 || this.password.length() != 0) {
                    this.authHeader = "Basic " + ByteUtil.encodeString(1, this.userName + ":" + this.password);
                    return;
                }
                return;
            case 1:
                this.authHeader = "";
                if ((this.userName.length() != 0 || this.password.length() != 0) && this.wwwAuthHeader.length() > 0 && this.digestNonce.length() > 0) {
                    this.authHeader = buildDigest(this.userName, this.password, this.wwwAuthHeader);
                    return;
                }
                return;
            case 4:
                this.authHeader = "";
                if (this.authenticateAfterHeader && this.wwwAuthHeader.length() <= 0) {
                    return;
                }
                this.authHeader = this.authScheme + " " + signText(this.authScheme, this.userName, this.password, this.host, this.authToken);
                return;
            default:
                return;
        }
    }

    /**
     * Assembles the Digest header from the stored challenge. Each call increments nonceCount, so
     * every request carries a new nc, encoded from 4 bytes with the same encoding md5Hex applies
     * to hashes.
     */
    private String buildDigest(String userName, String password, String serverVal) {
        if (serverVal.length() == 0) {
            return "";
        }
        StringBuffer req = new StringBuffer("Digest username=\"" + userName + "\"");
        req.append(", realm=\"" + this.digestRealm + "\"");
        if (this.digestQop.length() > 0) {
            req.append(", qop=\"" + this.digestQop + "\"");
        }
        req.append(", algorithm=\"" + this.digestAlgorithm + "\"");
        req.append(", uri=\"" + this.path + "\"");
        req.append(", nonce=\"" + this.digestNonce + "\"");
        req.append(", nc=" + ByteUtil.bytesToString(ByteUtil.encode(8, ByteUtil.intToBytes(++this.nonceCount, 4))));
        String clnonce = this.digestCnonce;
        // A fixed client nonce is sent and hashed without its '*' marker.
        if (clnonce.startsWith("*")) {
            clnonce = clnonce.substring(1);
        }
        req.append(", cnonce=\"" + clnonce + "\"");
        req.append(", response=\"" + computeDigest(userName, password, clnonce) + "\"");
        if (this.digestOpaque.length() > 0) {
            req.append(", opaque=\"" + this.digestOpaque + "\"");
        }
        return req.toString();
    }

    /**
     * Computes H(H(A1):nonce:[nc:cnonce:qop:]H(A2)). A1 is user:realm:password, or
     * H(A1):nonce:cnonce for MD5-sess. A2 is method:uri, with :H(body) added for auth-int. The nc
     * read here is the value buildDigest has just incremented, so the header and the hash agree.
     */
    private String computeDigest(String user, String password, String cnonce) {
        int alg = -1;
        String a1 = "";
        if (this.digestAlgorithm.startsWith("MD5")) {
            alg = 6;
            a1 = user + ":" + this.digestRealm + ":" + password;
            if (this.digestAlgorithm.equals("MD5-sess")) {
                a1 = md5Hex(alg, a1) + ":" + this.digestNonce + ":" + cnonce;
            }
        }
        String a2 = this.requestLine + ":" + this.path;
        if (this.digestQop.equalsIgnoreCase("auth-int")) {
            a2 = a2 + (":" + md5Hex(alg, ByteUtil.bytesToString(this.postData)));
        }
        String right = this.digestNonce + ":";
        if (this.digestQop.length() > 0) {
            String nonceCount = ByteUtil.bytesToString(ByteUtil.encode(8, ByteUtil.intToBytes(this.nonceCount, 4)));
            right = right + (nonceCount + ":" + cnonce + ":" + this.digestQop + ":");
        }
        String rightHex = right + md5Hex(alg, a2);
        return digestHash(alg, md5Hex(alg, a1), rightHex);
    }

    /**
     * Hashes the string with ByteUtil algorithm alg, where computeDigest uses 6 for MD5, and
     * encodes the hash bytes as text.
     */
    private static String md5Hex(int alg, String val) {
        return ByteUtil.bytesToString(ByteUtil.encode(8, ByteUtil.encode(alg, ByteUtil.stringToBytes(val))));
    }

    private static String digestHash(int alg, String left, String right) {
        return md5Hex(alg, left + ":" + right);
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = ByteUtil.nonNull(userName);
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = ByteUtil.nonNull(password);
    }

    /**
     * A header set by hand switches the scheme to 2, which buildAuth leaves untouched.
     */
    public void setAuthorization(String authorization) {
        this.authHeader = ByteUtil.nonNull(authorization);
        this.maxLines = 2;
    }

    public int getAuthScheme() {
        return this.maxLines;
    }

    /**
     * Changing the scheme clears the credentials and the header, and scheme 4 marks authentication
     * as pending.
     */
    public void setAuthScheme(int authScheme) throws ControlException {
        if (this.maxLines != authScheme) {
            this.maxLines = authScheme;
            this.authHeader = "";
            this.password = "";
            this.userName = "";
        }
        this.authPending = this.maxLines == 4;
    }

    public void setAccept(String accept) {
        this.accept = accept != null ? accept : "";
    }

    public void setFrom(String from) {
        this.from = from != null ? from : "";
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent != null ? userAgent : "";
    }

    public void setIfModifiedSince(String ifModifiedSince) {
        this.ifModifiedSince = ifModifiedSince != null ? ifModifiedSince : "";
    }

    public void setReferer(String referer) {
        this.referer = referer != null ? referer : "";
    }

    public void setPragma(String pragma) {
        this.pragma = pragma != null ? pragma : "";
    }

    public String getExtraHeaders() {
        return this.extraHeaders;
    }

    public void setExtraHeaders(String extraHeaders) {
        this.extraHeaders = SecureChannel.extractHeaders(extraHeaders);
    }

    public void setHttpVersion(String httpVersion) {
        this.httpVersion = httpVersion != null ? httpVersion : "";
    }

    /**
     * A negative limit becomes 0, which means no cap.
     */
    public void setTransferredDataLimit(long newValue) {
        this.transferredDataLimit = newValue >= 0 ? newValue : 0L;
    }

    public int getCookieCount() {
        return this.cookies.size();
    }

    /**
     * A null slot is replaced by an empty Cookie before it is returned. An index out of range
     * throws ERR_BAD_COOKIE_INDEX.
     */
    public Cookie getCookie(int cookieIndex) throws ControlException {
        ensureCookie(cookieIndex);
        return (Cookie) this.cookies.elementAt(cookieIndex);
    }

    public void ensureCookie(int cookieIndex) throws ControlException {
        if (cookieIndex >= 0 && cookieIndex < this.cookies.size()) {
            if (this.cookies.elementAt(cookieIndex) == null) {
                this.cookies.setElementAt(new Cookie(), cookieIndex);
                return;
            }
            return;
        }
        throw new ControlException(ERR_BAD_COOKIE_INDEX, "Invalid cookie index.");
    }

    /**
     * Appends without checking for duplicates or for maxCookies.
     */
    public void addCookie(Cookie cookie) {
        this.cookies.add(cookie);
    }

    public void removeCookie(int cookieIndex) {
        this.cookies.removeElementAt(cookieIndex);
    }

    public int getHeaderCount() {
        return this.headers.size();
    }

    public void setMethod(String method) {
        this.method = ByteUtil.nonNull(method);
    }

    public byte[] getResponseBody() {
        return this.responseBody.toByteArray();
    }

    /**
     * Raw header and trailer lines of the last reply, each ending in CRLF, without the status
     * line.
     */
    public String getResponseText() {
        return this.responseHeaders.toString();
    }

    /**
     * Gets or sets a named option. A valueless pair returns the current value as text; otherwise
     * the value is applied and an empty string returned. Names not handled here, and ProxySSL
     * without TLS support, go to the base class.
     */
    public String readHeader(NameValuePair nv) throws ControlException {
        if (nv.matchesName("HttpVersion")) {
            if (nv.valueless) {
                return this.httpVersion;
            }
            setHttpVersion(nv.value);
        } else if (nv.matchesName("UseChunkedEncoding")) {
            if (nv.valueless) {
                return "" + this.chunked;
            }
            this.chunked = nv.asBoolean();
        } else if (nv.matchesName("AllowHTTPCompression")) {
            if (nv.valueless) {
                return "" + this.allowCompression;
            }
            this.allowCompression = nv.asBoolean();
        } else if (nv.matchesName("UserAgent")) {
            if (nv.valueless) {
                return this.userAgent;
            }
            setUserAgent(nv.value);
        } else if (nv.matchesName("Authorization")) {
            if (nv.valueless) {
                return getAuthHeader();
            }
            setAuthorization(nv.value);
        } else if (nv.matchesName("TransferredDataLimit") || nv.matchesName("MaxTransferredData")) {
            if (nv.valueless) {
                return "" + this.transferredDataLimit;
            }
            this.transferredDataLimit = nv.asLong();
        } else if (nv.matchesName("TransferredData") && nv.valueless) {
            return ByteUtil.bytesToString(getResponseBody());
        } else {
            if (nv.matchesName("TransferredRequest")) {
                if (nv.valueless) {
                    return "" + getResponseCaptured();
                }
                setCaptureResponse(ByteUtil.matches(nv.value, "On"));
            } else if (nv.matchesName("ReturnedContentType") && nv.valueless) {
                return this.returnedContentType;
            } else {
                if (nv.matchesName("KeepAlive")) {
                    if (nv.valueless) {
                        return "" + isKeepAlive();
                    }
                    setKeepAlive(nv.asBoolean());
                } else if (nv.matchesName("ProxyAuthScheme")) {
                    if (nv.valueless) {
                        return "" + this.proxy.authScheme;
                    }
                    this.proxy.setAuthScheme(nv.asInt());
                } else if (nv.matchesName("ProxyAuthorization")) {
                    if (nv.valueless) {
                        return this.proxy.authorization;
                    }
                    this.proxy.setAuthorization(nv.value);
                } else if (nv.matchesName("ProxyPassword")) {
                    if (nv.valueless) {
                        return this.proxy.password;
                    }
                    this.proxy.setPassword(nv.value);
                } else if (nv.matchesName("ProxyUser")) {
                    if (nv.valueless) {
                        return this.proxy.user;
                    }
                    this.proxy.setUser(nv.value);
                } else if (nv.matchesName("ProxyServer")) {
                    if (nv.valueless) {
                        return this.proxy.server;
                    }
                    this.proxy.setServer(nv.value);
                } else if (nv.matchesName("ProxyPort")) {
                    if (nv.valueless) {
                        return "" + this.proxy.port;
                    }
                    this.proxy.port = nv.asInt();
                } else if (nv.matchesName("ProxySSL")) {
                    if (!isSslPresent()) {
                        return super.readHeader(nv);
                    }
                    if (nv.valueless) {
                        return "" + this.proxy.sslMode;
                    }
                    this.proxy.sslMode = nv.asInt();
                } else if (nv.matchesName("IfModifiedSince")) {
                    if (nv.valueless) {
                        return this.ifModifiedSince;
                    }
                    setIfModifiedSince(nv.value);
                } else if (nv.matchesName("LocalFile")) {
                    if (nv.valueless) {
                        return getOutputFile();
                    }
                    setOutputFile(nv.value);
                } else if (nv.matchesName("MaxHTTPCookies")) {
                    if (nv.valueless) {
                        return "" + this.maxCookies;
                    }
                    this.maxCookies = nv.asInt();
                } else if (nv.matchesName("MaxHeaders")) {
                    if (nv.valueless) {
                        return "" + this.maxHeaders;
                    }
                    this.maxHeaders = nv.asInt();
                } else if (nv.matchesName("AcceptEncoding")) {
                    if (nv.valueless) {
                        return "" + this.acceptEncoding;
                    }
                    this.acceptEncoding = nv.value;
                } else if (nv.matchesName("EncodeURL")) {
                    if (nv.valueless) {
                        return "" + this.encodeUrl;
                    }
                    this.encodeUrl = nv.asBoolean();
                } else if (nv.matchesName("EncodeRedirectLocation")) {
                    if (nv.valueless) {
                        return "" + this.encodeRedirect;
                    }
                    this.encodeRedirect = nv.asBoolean();
                } else if (nv.matchesName("GetOn302Redirect")) {
                    if (nv.valueless) {
                        return "" + this.getOn302;
                    }
                    this.getOn302 = nv.asBoolean();
                } else if (nv.matchesName("AbsoluteURI")) {
                    if (nv.valueless) {
                        return "" + this.absoluteUri;
                    }
                    this.absoluteUri = nv.asBoolean();
                } else if (!nv.matchesName("AuthenticateAfterHeader")) {
                    return super.readHeader(nv);
                } else {
                    if (nv.valueless) {
                        return "" + this.authenticateAfterHeader;
                    }
                    this.authenticateAfterHeader = nv.asBoolean();
                }
            }
        }
        return "";
    }

    /**
     * The notify and on* methods forward to the listener given at construction, and do nothing
     * when there is none.
     */
    public void notifyConnected(int statusCode, String description) {
        if (this.listener != null) {
            this.listener.fireConnected(statusCode, description);
        }
    }

    public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String intermediaryAddr) {
        if (this.listener != null) {
            this.listener.fireConnectionStatus(connectionEvent, statusCode, description);
        }
    }

    public void notifyDisconnected(int statusCode, String description) {
        if (this.listener != null) {
            this.listener.fireDisconnected(statusCode, description);
        }
    }

    public void onProgress(int direction) {
        if (this.listener != null) {
            this.listener.fireStartTransfer(direction);
        }
    }

    /**
     * Passes the value from parts[direction].percentOf in the streamLength argument of
     * notifyTransferChunk.
     */
    public void onData(int direction, long bytesReceived, byte[] data) {
        notifyTransferChunk(direction, bytesReceived, this.parts[direction].percentOf(bytesReceived), data);
    }

    public void notifyTransferChunk(int direction, long streamPosition, int streamLength, byte[] buffer) {
        if (this.listener != null) {
            this.listener.fireTransfer(direction, streamPosition, streamLength, buffer);
        }
    }

    /**
     * When capture is on, the first index bytes of each received block are appended before the
     * base class handles them.
     */
    public void trackReceived(int index, byte[] data) {
        if (this.responseCapture != null) {
            this.responseCapture.append(data, 0, index);
        }
        super.trackReceived(index, data);
    }

    public void onStateChanged(int direction) {
        if (this.listener != null) {
            this.listener.fireEndTransfer(direction);
        }
    }

    public void fireError(int errorCode, String description) {
        if (this.listener != null) {
            this.listener.fireError(errorCode, description);
        }
    }

    /**
     * An empty field name marks a folded continuation line, which extends the value of the last
     * stored header. Otherwise a new header is stored while below maxHeaders (-1 means unlimited).
     * The listener is told about every header either way.
     */
    public void addHeader(String field, String value) {
        if (field.length() == 0 && (this.maxHeaders == -1 || this.headers.size() <= this.maxHeaders)) {
            NameValue lastHeader = (NameValue) this.headers.lastElement();
            lastHeader.appendValue(value);
        } else if (this.maxHeaders == -1 || this.headers.size() < this.maxHeaders) {
            this.headers.addElement(new NameValue(field, value));
        }
        notifyHeader(field, value);
    }

    /**
     * Header events are suppressed once an error is pending.
     */
    public void notifyHeader(String field, String value) {
        if (this.listener != null && ((ProtocolBase) this).lastError == null) {
            this.listener.fireHeader(field, value);
        }
    }

    public void notifyStatus(String httpVersion, int statusCode, String description) {
        if (this.listener != null) {
            this.listener.fireStatus(httpVersion, statusCode, description);
        }
    }

    /**
     * A cookie equal to a stored one replaces it even at the limit, and a new cookie is only added
     * below maxCookies. The listener is told in every case, including when a cookie is dropped.
     */
    public void storeCookie(Cookie newCookie) {
        int index = findCookie(newCookie);
        if (index != -1) {
            this.cookies.setElementAt(newCookie, index);
        } else if (this.maxCookies == -1 || this.cookies.size() < this.maxCookies) {
            this.cookies.addElement(newCookie);
        }
        notifySetCookie(newCookie.name, newCookie.value, newCookie.expires, newCookie.domain, newCookie.path, newCookie.secure);
    }

    public void notifySetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
        if (this.listener != null && ((ProtocolBase) this).lastError == null) {
            this.listener.fireSetCookie(name, value, expires, domain, path, secure);
        }
    }

    /**
     * doit[0] starts true, so without a listener every redirect is followed.
     */
    public void notifyRedirect(String location, boolean[] doit) {
        if (this.listener != null) {
            this.listener.fireRedirect(location, doit);
        }
    }
}
