package EvnoTo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * HTTP/1.1 client over the connection engine: one request per connection (Connection: close),
 * http or https (TLS from the start), Basic authentication, cookies, redirects (followRedirects 0
 * never, 1 always, 2 same scheme; otherwise the Redirect event decides), gzip/deflate bodies when
 * allowCompression, bodies of Content-Length, chunked or up to the close. The response body goes to
 * the local file, the download stream, or transferredData (up to maxTransferredData bytes). A
 * status of 400 and up is the error 151.
 */
public class HttpConnection extends ProtocolClient {

  public static final int ERR_HTTP = 151;
  public static final int ERR_BAD_URL = 153;
  public static final int ERR_BUSY = 143;

  public String accept = "";
  public boolean allowCompression = true;
  public int followRedirects = 0;
  public String fullUrl = "";
  public String urlScheme = "http";
  public String host = "";
  public int port = 80;
  public String requestPath = "/";
  public String requestUrlOverride = "";
  public String referer = "";
  public String range = "";
  public String pragma = "";
  public String from = "";
  public String ifModifiedSince = "";
  public byte[] postData = ByteConstants.EMPTY;
  public long maxTransferredData = 65536;
  public Vector cookies = new Vector();
  public Vector responseHeaders = new Vector();
  public String statusLine = "";
  public ProxySettings proxy = null;
  public String httpVersion = "1.1";
  public String userAgent = "EvnoTo HTTP/S";
  /** The response's Content-Type. */
  public String returnedContentType = "";
  /** Set off by SoapClient; nothing reads it. */
  public boolean asyncEnabled = false;
  /** Transfer progress by direction (0 up, 1 down). */
  protected String user = "";
  protected String password = "";
  public int authScheme = 0;
  protected String contentType = "";
  protected String otherHeaders = "";
  public String httpMethod = "";
  protected String localFile = "";
  protected InputStream uploadStream = null;
  protected OutputStream downloadStream = null;
  protected String transferredHeaders = "";
  private ByteArrayOutputStream transferred = new ByteArrayOutputStream();
  private MailHandler listener = null;
  private boolean busy = false;
  // host the request was first made to; credentials and cookies go to it only
  private String authHost = "";

  // body of the response being read
  private final ByteArrayOutputStream body = new ByteArrayOutputStream();
  private boolean readingBody = false;

  public HttpConnection(Object listener, Object context) {
    super(listener, context);
    if (listener instanceof MailHandler) this.listener = (MailHandler) listener;
  }

  // ------------------------------------------------------------ properties

  public void setAccept(String v) { accept = StringUtil.nullToEmpty(v); }
  public void setReferer(String v) { referer = StringUtil.nullToEmpty(v); }
  public void setRange(String v) { range = StringUtil.nullToEmpty(v); }
  public void setPragma(String v) { pragma = StringUtil.nullToEmpty(v); }
  public void setFrom(String v) { from = StringUtil.nullToEmpty(v); }
  public void setIfModifiedSince(String v) { ifModifiedSince = StringUtil.nullToEmpty(v); }
  public void setPostData(byte[] v) { postData = v == null ? ByteConstants.EMPTY : v; }
  public void setTransferredDataLimit(long v) { maxTransferredData = v; }
  public void setUser(String v) { user = StringUtil.nullToEmpty(v); }
  public String getUser() { return user; }
  public void setPassword(String v) { password = StringUtil.nullToEmpty(v); }
  public String getPassword() { return password; }
  public void setAuthScheme(int v) { authScheme = v; }
  public int getAuthScheme() { return authScheme; }
  public void setContentType(String v) { contentType = StringUtil.nullToEmpty(v); }
  public String getContentType() { return contentType; }
  public void setOtherHeaders(String v) { otherHeaders = StringUtil.normalizeHeaders(v); }
  public String getOtherHeaders() { return otherHeaders; }
  public void setHTTPMethod(String v) { httpMethod = StringUtil.nullToEmpty(v); }
  public void setLocalFile(String v) { localFile = StringUtil.nullToEmpty(v); }
  public String getLocalFile() { return localFile; }
  public void setAttachedFile(String v) { inputFilePath = StringUtil.nullToEmpty(v); }
  public void setUploadStream(InputStream v) { uploadStream = v; }
  public void setDownloadStream(OutputStream v) { downloadStream = v; }
  public byte[] getTransferredData() { return transferred.toByteArray(); }
  public String getTransferredHeaders() { return transferredHeaders; }
  public boolean isIdle() { return !busy; }
  // The names the HTTP subclasses (FormPoster, SoapClient, RssFeed, ...) call these by.
  public void setUrl(String v) throws TelteTixException { setURL(v); }
  public void toSocksAddress(String v) { setContentType(v); }
  public void setCustomHeaders(String v) { setOtherHeaders(v); }
  public void setInputFilePath(String v) { setAttachedFile(v); }
  public void setMaxTransferredData(long v) { setTransferredDataLimit(v); }
  public byte[] getResponseBody() { return getTransferredData(); }
  public void stopAction() { interrupt(); }
  public void getResource(String url) throws TelteTixException { get(url); }
  public void postResource(String url) throws TelteTixException { post(url); }
  public void putResource(String url) throws TelteTixException { put(url); }

  /** The subclasses' base actions: 0 interrupt, 1 GET, 2 POST, 4 reset the request headers. */
  public void execute(int action) throws TelteTixException {
    switch (action) {
      case 0: interrupt(); break;
      case 1: get(fullUrl); break;
      case 2: post(fullUrl); break;
      case 4: resetHeaders(); break;
      default: break;
    }
  }
  public StoredCertificate getSSLServerCert() { return getProviderCert(); }
  public StoredCertificate getSSLCert() { return getProgressListener(); }
  public void setSSLCert(StoredCertificate cert) throws TelteTixException { setProgressListener(cert); }

  public void setURLScheme(String v) { urlScheme = StringUtil.nullToEmpty(v).toLowerCase(); rebuildUrl(); }
  public void setURLServer(String v) { host = StringUtil.nullToEmpty(v); rebuildUrl(); }
  public void setURLPath(String v) { requestPath = StringUtil.nullToEmpty(v); rebuildUrl(); }

  private void rebuildUrl() {
    boolean defaultPort = port == (urlScheme.equals("https") ? 443 : 80);
    fullUrl = urlScheme + "://" + host + (defaultPort ? "" : ":" + port) + (requestPath.startsWith("/") ? "" : "/") + requestPath;
  }

  /** Splits the URL into scheme, host, port and path. */
  public void setURL(String url) throws TelteTixException {
    url = StringUtil.nullToEmpty(url).trim();
    fullUrl = url;
    if (url.length() == 0) return;
    int s = url.indexOf("://");
    if (s < 0) throw new TelteTixException(ERR_BAD_URL, "Bad URL: " + url);
    urlScheme = url.substring(0, s).toLowerCase();
    if (!urlScheme.equals("http") && !urlScheme.equals("https")) throw new TelteTixException(ERR_BAD_URL, "Unsupported URL scheme: " + urlScheme);
    String rest = url.substring(s + 3);
    int slash = rest.indexOf('/');
    String hostPort = slash < 0 ? rest : rest.substring(0, slash);
    requestPath = slash < 0 ? "/" : rest.substring(slash);
    int at = hostPort.lastIndexOf('@');
    if (at >= 0) hostPort = hostPort.substring(at + 1);
    int colon = hostPort.lastIndexOf(':');
    if (colon > 0 && hostPort.indexOf(']') < colon) {
      host = hostPort.substring(0, colon);
      try {
        port = Integer.parseInt(hostPort.substring(colon + 1));
      } catch (NumberFormatException e) {
        throw new TelteTixException(ERR_BAD_URL, "Bad port in URL: " + url);
      }
    } else {
      host = hostPort;
      port = urlScheme.equals("https") ? 443 : 80;
    }
  }

  public void addCookie(String name, String value) {
    cookies.addElement(new Cookie(name, value));
  }

  public void resetHeaders() {
    accept = referer = range = pragma = from = ifModifiedSince = contentType = otherHeaders = "";
    requestUrlOverride = "";
    cookies.clear();
    postData = ByteConstants.EMPTY;
    inputFilePath = "";
    user = password = "";
  }

  // ------------------------------------------------------------ actions

  public void get(String url) throws TelteTixException { request("GET", url); }
  public void head(String url) throws TelteTixException { request("HEAD", url); }
  public void delete(String url) throws TelteTixException { request("DELETE", url); }
  public void post(String url) throws TelteTixException { request("POST", url); }
  public void put(String url) throws TelteTixException { request("PUT", url); }

  /** Runs a request, following redirects, and raises error 151 for a status of 400 and up. */
  public void request(String method, String url) throws TelteTixException {
    synchronized (lock) {
      if (busy) throw new TelteTixException(ERR_BUSY, "Busy performing current action.");
      busy = true;
    }
    try {
      if (httpMethod.length() > 0) method = httpMethod;
      setURL(url);
      authHost = host;
      for (int redirects = 0; ; redirects++) {
        int status = exchange(method);
        if (status >= 300 && status < 400 && status != 304) {
          String location = HeaderParser.getHeaderValue(responseHeaders, "Location");
          if (location.length() == 0 || redirects >= 20) break;
          if (location.startsWith("//")) {
            location = urlScheme + ":" + location;
          } else if (!location.startsWith("http://") && !location.startsWith("https://")) {
            String dir = requestPath.split("[?#]", 2)[0];
            dir = dir.substring(0, dir.lastIndexOf('/') + 1);
            location = urlScheme + "://" + host + (port == (urlScheme.equals("https") ? 443 : 80) ? "" : ":" + port)
                + (location.startsWith("/") ? location : (dir.startsWith("/") ? dir : "/" + dir) + location);
          }
          boolean sameScheme = location.toLowerCase().startsWith(urlScheme + ":");
          boolean[] accept = {followRedirects == 1 || (followRedirects == 2 && sameScheme)};
          notifyRedirect(location, accept);
          if (!accept[0]) break;
          setURL(location);
          if (status == 303 || ((status == 301 || status == 302) && method.equals("POST"))) method = "GET";
          continue;
        }
        if (status >= 400) throw new TelteTixException(ERR_HTTP, "HTTP protocol error. " + statusLine);
        break;
      }
    } finally {
      busy = false;
    }
  }

  private byte[] requestBody() throws TelteTixException {
    if (uploadStream != null) {
      try {
        return uploadStream.readAllBytes();
      } catch (IOException e) {
        throw new TelteTixException(e, 305, "Cannot read the upload stream: " + e.getMessage());
      }
    }
    if (inputFilePath.length() > 0) {
      try (FileInputStream in = new FileInputStream(inputFilePath)) {
        return in.readAllBytes();
      } catch (IOException e) {
        throw new TelteTixException(e, 303, "Could not open file (" + inputFilePath + ").");
      }
    }
    return postData;
  }

  /** One request and its response on a new connection; returns the status code. */
  private int exchange(String method) throws TelteTixException {
    StringBuffer req = new StringBuffer();
    String target = requestUrlOverride.length() > 0 ? requestUrlOverride : requestPath;
    // Through a proxy: plain HTTP asks the proxy for the absolute URL; HTTPS tunnels (CONNECT) to the server.
    boolean viaProxy = proxy != null && proxy.server.length() > 0;
    boolean proxyGet = viaProxy && !urlScheme.equals("https");
    if (proxyGet && target.startsWith("/")) {
      target = urlScheme + "://" + host + (port == 80 ? "" : ":" + port) + target;
    }
    req.append(method).append(' ').append(target).append(" HTTP/").append(httpVersion).append("\r\n");
    boolean defaultPort = port == (urlScheme.equals("https") ? 443 : 80);
    req.append("Host: ").append(host).append(defaultPort ? "" : ":" + port).append("\r\n");
    req.append("User-Agent: ").append(userAgent).append("\r\n");
    if (accept.length() > 0) req.append("Accept: ").append(accept).append("\r\n");
    if (allowCompression) req.append("Accept-Encoding: gzip, deflate\r\n");
    if (referer.length() > 0) req.append("Referer: ").append(referer).append("\r\n");
    if (range.length() > 0) req.append("Range: ").append(range.startsWith("bytes=") ? range : "bytes=" + range).append("\r\n");
    if (pragma.length() > 0) req.append("Pragma: ").append(pragma).append("\r\n");
    if (from.length() > 0) req.append("From: ").append(from).append("\r\n");
    if (ifModifiedSince.length() > 0) req.append("If-Modified-Since: ").append(ifModifiedSince).append("\r\n");
    boolean sameHost = host.equalsIgnoreCase(authHost);
    if (sameHost && user.length() > 0 && authScheme == 0) {
      req.append("Authorization: Basic ").append(StringUtil.toText(StringUtil.encodeBase64(StringUtil.getBytes(user + ":" + password, "UTF-8")))).append("\r\n");
    }
    if (sameHost && cookies.size() > 0) {
      req.append("Cookie: ");
      for (int i = 0; i < cookies.size(); i++) {
        Cookie c = (Cookie) cookies.elementAt(i);
        if (i > 0) req.append("; ");
        req.append(c.name).append('=').append(c.value);
      }
      req.append("\r\n");
    }
    byte[] content = method.equals("GET") || method.equals("HEAD") ? ByteConstants.EMPTY : requestBody();
    if (content.length > 0 || method.equals("POST") || method.equals("PUT")) {
      if (contentType.length() > 0) req.append("Content-Type: ").append(contentType).append("\r\n");
      req.append("Content-Length: ").append(content.length).append("\r\n");
    }
    if (proxyGet && proxy.user.length() > 0) req.append("Proxy-Authorization: ").append(proxy.authorization).append("\r\n");
    appendCustomHeaders(req);
    req.append(otherHeaders);
    req.append("Connection: close\r\n\r\n");

    reset();
    try {
      if (isConnected2()) open(false);
      waitClosed();
      setRemoteHost(proxyGet ? proxy.server : host);
      setRemotePort(proxyGet ? proxy.port : port);
      setSSLStartMode(urlScheme.equals("https") ? 1 : 3);
      autoRead = false;
      setEol(ByteConstants.LINE_END);
      FirewallSettings ownFirewall = firewall;
      if (viaProxy && !proxyGet && (firewall == null || firewall.type == FIREWALL_NONE)) {
        firewall = new FirewallSettings();
        firewall.type = 1;
        firewall.host = proxy.server;
        firewall.port = proxy.port;
        firewall.user = proxy.user;
        firewall.password = proxy.password;
      }
      try {
        open(true);
      } finally {
        firewall = ownFirewall;
      }
      transferredHeaders = returnedContentType = "";
      responseHeaders.clear();
      sendData(StringUtil.toBytes(req.toString()));
      if (content.length > 0) {
        blocks[0].total = content.length;
        notifyEndTransfer(0);
        sendData(content);
        onData(0, content.length, ByteConstants.EMPTY);
        initFactory(0);
      }
      // status line and headers
      statusLine = transactLine();
      String[] parts = StringUtil.split(statusLine, " ");
      int status;
      try {
        status = Integer.parseInt(parts[1]);
      } catch (RuntimeException e) {
        throw new TelteTixException(ERR_HTTP, "HTTP protocol error. Bad status line: " + statusLine);
      }
      String version = parts[0].startsWith("HTTP/") ? parts[0].substring(5) : parts[0];
      notifyStatus(version, status, statusLine.substring(Math.min(statusLine.length(), parts[0].length() + parts[1].length() + 2)));
      StringBuffer headerText = new StringBuffer();
      for (String line; (line = transactLine()).length() > 0; ) headerText.append(line).append("\r\n");
      transferredHeaders = headerText.toString();
      HeaderParser.parseInto(responseHeaders, transferredHeaders);
      for (int i = 0; i < responseHeaders.size(); i++) {
        Header h = (Header) responseHeaders.elementAt(i);
        notifyHeader(h.name, h.value);
        if (h.matchesName("Set-Cookie")) {
          Cookie c = Cookie.parseSetCookie(h.value);
          if (c != null) {
            for (int j = cookies.size() - 1; j >= 0; j--) {
              if (((Cookie) cookies.elementAt(j)).name.equals(c.name)) cookies.removeElementAt(j);
            }
            cookies.addElement(c);
            notifySetCookie(c.name, c.value, c.expires, c.domain, c.path, c.secure);
          }
        }
        if (h.matchesName("Content-Type")) returnedContentType = h.value;
      }
      byte[] data = method.equals("HEAD") || status == 204 || status == 304 || status < 200 ? ByteConstants.EMPTY : readBody();
      deliver(decode(data), status);
      return status;
    } finally {
      disconnectQuietly();
      waitClosed();
      endAction();
    }
  }

  /** Lets the events of the closing connection run, so none reaches the next one. */
  private void waitClosed() {
    for (int i = 0; i < 100 && !isClosed(); i++) {
      try {
        waitFor(20);
      } catch (TelteTixException e) {
        return;
      }
    }
  }

  /** Reads the body as Content-Length, chunked, or up to the close says. */
  private byte[] readBody() throws TelteTixException {
    String lengthText = HeaderParser.getHeaderValue(responseHeaders, "Content-Length").trim();
    boolean chunked = HeaderParser.getHeaderValue(responseHeaders, "Transfer-Encoding").toLowerCase().indexOf("chunked") >= 0;
    long length = -1;
    if (!chunked && lengthText.length() > 0) {
      try {
        length = Long.parseLong(lengthText);
      } catch (NumberFormatException e) {
        throw new TelteTixException(ERR_HTTP, "HTTP protocol error. Bad Content-Length: " + lengthText);
      }
    }
    synchronized (body) {
      body.reset();
    }
    responseLine = "";
    readingBody = true;
    try {
      setEol(ByteConstants.EMPTY);
      setAutoRead(true);
      while (true) {
        byte[] got;
        synchronized (body) {
          got = body.toByteArray();
        }
        if (length >= 0 && got.length >= length) return StringUtil.subArray(got, 0, (int) length);
        if (chunked) {
          byte[] whole = dechunk(got);
          if (whole != null) return whole;
        }
        if (!isConnected2()) {
          if (length >= 0 && got.length < length) throw new TelteTixException(ERR_HTTP, "HTTP protocol error. Connection closed before the end of the body.");
          if (chunked) {
            byte[] whole = dechunk(got);
            if (whole == null) throw new TelteTixException(ERR_HTTP, "HTTP protocol error. Connection closed in a chunked body.");
            return whole;
          }
          return got;
        }
        doEvents();
      }
    } finally {
      readingBody = false;
    }
  }

  /** The body of a complete chunked encoding, or null while it is not complete. */
  private static byte[] dechunk(byte[] data) throws TelteTixException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int pos = 0;
    while (true) {
      int eol = indexOfCrlf(data, pos);
      if (eol < 0) return null;
      String sizeText = StringUtil.decodeString(data, pos, eol - pos).trim();
      int semi = sizeText.indexOf(';');
      if (semi >= 0) sizeText = sizeText.substring(0, semi);
      int size;
      try {
        size = Integer.parseInt(sizeText, 16);
      } catch (NumberFormatException e) {
        throw new TelteTixException(ERR_HTTP, "HTTP protocol error. Bad chunk size: " + sizeText);
      }
      pos = eol + 2;
      if (size == 0) return out.toByteArray();
      if (pos + size + 2 > data.length) return null;
      out.write(data, pos, size);
      pos += size + 2;
    }
  }

  private static int indexOfCrlf(byte[] data, int from) {
    for (int i = from; i + 1 < data.length; i++) if (data[i] == 13 && data[i + 1] == 10) return i;
    return -1;
  }

  private byte[] decode(byte[] data) throws TelteTixException {
    String encoding = HeaderParser.getHeaderValue(responseHeaders, "Content-Encoding").trim().toLowerCase();
    if (data.length == 0 || encoding.length() == 0 || encoding.equals("identity")) return data;
    try (InputStream in = encoding.equals("gzip") || encoding.equals("x-gzip") ? new GZIPInputStream(new ByteArrayInputStream(data))
          : encoding.equals("deflate") ? new InflaterInputStream(new ByteArrayInputStream(data)) : null) {
      return in == null ? data : in.readAllBytes();
    } catch (IOException e) {
      throw new TelteTixException(e, ERR_HTTP, "HTTP protocol error. Cannot decode the " + encoding + " body: " + e.getMessage());
    }
  }

  /** Hands the body to the local file, the download stream or transferredData, firing the transfer events. */
  private void deliver(byte[] data, int status) throws TelteTixException {
    transferred.reset();
    blocks[1].total = data.length;
    notifyEndTransfer(1);
    if (status < 400 && localFile.length() > 0) {
      try (FileOutputStream out = new FileOutputStream(localFile)) {
        out.write(data);
      } catch (IOException e) {
        throw new TelteTixException(e, 304, "Can't write to LocalFile: " + e.getMessage());
      }
    } else if (status < 400 && downloadStream != null) {
      try {
        downloadStream.write(data);
        downloadStream.flush();
      } catch (IOException e) {
        throw new TelteTixException(e, 304, "Can't write to the download stream: " + e.getMessage());
      }
    }
    if (localFile.length() == 0 && downloadStream == null || status >= 400) {
      // A limit of 0 or less keeps the whole body (the subclasses set 0 and parse it).
      transferred.write(data, 0, maxTransferredData > 0 ? (int) Math.min(data.length, maxTransferredData) : data.length);
    }
    onData(1, data.length, data);
    initFactory(1);
  }

  /** Request headers a subclass adds (SoapClient: SOAPAction), a line each. */
  public void appendCustomHeaders(StringBuffer requestHeaders) {
  }

  // ------------------------------------------------------------ events (the subclasses relay them)

  public void notifyStatus(String httpVersion, int statusCode, String description) {
    if (listener != null) listener.fireStatus(httpVersion, statusCode, description);
  }

  public void notifyHeader(String field, String value) {
    if (listener != null) listener.fireHeader(field, value);
  }

  public void notifySetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    if (listener != null) listener.fireSetCookie(name, value, expires, domain, path, secure);
  }

  public void notifyRedirect(String location, boolean[] accept) {
    if (listener != null) listener.fireRedirect(location, accept);
  }

  /** A transfer starts (direction 0 up, 1 down). */
  public void notifyEndTransfer(int direction) {
    if (listener != null) listener.fireStartTransfer(direction);
  }

  /** Bytes transferred; blocks[direction] gives the percentage. */
  public void onData(int direction, long total, byte[] data) {
    if (listener != null) listener.fireTransfer(direction, total, blocks[direction].getPercent(total), data);
  }

  /** A transfer ends. */
  public void initFactory(int direction) {
    if (listener != null) listener.fireEndTransfer(direction);
  }

  /** Body bytes come in here while readBody waits for them. */
  public void notifyDataIn(byte[] text, boolean eol) {
    if (readingBody) {
      synchronized (body) {
        body.write(text, 0, text.length);
      }
      ConnectionLock.wake(lock);
    }
    super.notifyDataIn(text, eol);
  }
}
