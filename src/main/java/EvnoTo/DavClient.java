/*
 * Acts as a WebDAV client on top of an HTTP connection, building headers and XML bodies for LOCK,
 * UNLOCK, MKCOL, COPY, MOVE, DELETE, PROPFIND and PROPPATCH and sending them through the base
 * class's execute(2). Public fields such as the lock token, scope, type, owner, depth and
 * overwrite, together with the namespaces and properties vectors, feed request building and are
 * overwritten by replies. lock parses its reply directly. PROPFIND-style requests instead clear
 * properties and namespaces and reset a PropFindParser that onData feeds with 2xx response bytes.
 * Each request applies the stored credentials and custom headers first, and resets the HTTP
 * method, and usually the post data, in a finally block. Connection events are forwarded to an
 * HttpEvents listener only when the constructor received one.
 */
package EvnoTo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class DavClient extends HttpConnection {
  /**
   * Error codes carried by TelteTixException from this class; SERVER_ERROR is thrown by
   * makeCollection, delete, copy and move when the reply status is 207.
   */
  public static final int SERVER_ERROR = 471;
  public static final int NO_SUCH_PROPERTY_ERROR = 472;
  public static final int ERROR_CODE_473 = 473;
  public static final int ERROR_CODE_474 = 474;
  public static final int ERROR_CODE_475 = 475;
  /**
   * Thrown by lock when a 200 or 201 reply has no locktoken href.
   */
  public static final int NO_LOCK_TOKEN_ERROR = 476;
  public static final int PATCH_WITHOUT_OPERATIONS_ERROR = 477;

  /**
   * Thrown by lock for any status other than 200 or 201.
   */
  public static final int UNKNOWN_RESPONSE_ERROR = 9999;

  /**
   * Normalized custom headers; newRequestBuffer starts every request's header block with them.
   */
  private String headers = "";
  /**
   * Sent as post data by copy and move when non-empty; buildAuthorization empties it.
   */
  private String requestBody = "";
  /**
   * Set by writeText and replaced by a successful lock. It is sent as an If header by lock, copy
   * and move, and as Lock-Token by unlock. When non-empty, lock sends no lockinfo body.
   */
  public String lockToken = "";
  public String lockScope = "";
  public String lockType = "write";
  public String lockOwner = "";
  /**
   * Holds "", "Infinite" or "Second-N" as set by setTimeout3, and is sent as the Timeout header of
   * lock. A successful lock replaces it with the server's timeout text.
   */
  private String timeout2 = "";
  /**
   * True only while listResources runs its PROPFIND.
   */
  public boolean listingResources = false;
  /**
   * Header code read by appendDepth, offset by one from the header value: 1 sends "Depth: 0", 2
   * sends "Depth: 1", 3 sends "Depth: infinity".
   */
  public int depth = 0;

  /**
   * Set to 1 only while performRequest executes; onData feeds the parser only in that state.
   */
  private int parsingResponse = 0;
  private PropFindParser responseParser = null;

  public Vector namespaces = new Vector();
  public Vector properties = new Vector();
  public Vector resources = new Vector();
  /**
   * Limit on stored resources, set through applyOption("MaxResources"); -1 stores every entry, and
   * 0 or other negative values store none.
   */
  private int maxResources = -1;

  public boolean overwrite = false;
  /**
   * Holds the local file path returned by getOutputFilePath. getText downloads into it and getRaw
   * uploads from it; setting a download or upload stream empties it.
   */
  public String charset = "";

  private String username = "";
  private String password3 = "";

  /**
   * Stays null unless the constructor's listener is an HttpEvents; every notify method skips the
   * call when it is null.
   */
  private HttpEvents listener = null;

  /**
   * Indexed by DavProperty.position in buildPropertyUpdate: 1 gives "set" and 2 gives "remove".
   * Position 0 is skipped, so the empty entry is never written.
   */
  private static final String[] PROPERTY_OPERATIONS = {
    "",
    "set",
    "remove"
  };

  /**
   * Starts from the reset state of buildProxyAuthorization, whose declared exception is ignored.
   * The PropFindParser is created last and receives this client.
   */
  public DavClient(Object listener, Object secureSocket) {
    super(listener, secureSocket);
    if (listener instanceof HttpEvents) {
      this.listener = (HttpEvents) listener;
    }
    try {
      buildProxyAuthorization();
    }
    catch (TelteTixException ex) {}
    setMaxTransferredData(0L);
    responseParser = new PropFindParser(this,secureSocket);
    
  }

  public void setCustomHeaders(String customHeaders) {
    headers = StringUtil.normalizeHeaders(customHeaders);
  }

  public String getHeaders() {
    return headers;
  }

  // Depth 0 sends no Depth header.
  private void appendDepth(StringBuffer actionHeaders) {
    // Example: depth 2 appends "Depth: 1"; values outside 1 to 3 append nothing.
    switch (depth) {
      case 1:
        actionHeaders.append("Depth: 0\r\n");
        break;
      case 2:
        actionHeaders.append("Depth: 1\r\n");
        break;
      case 3:
        actionHeaders.append("Depth: infinity\r\n");
        break;
    }
  }

  public String getUserName() {
    return username;
  }
  public void setUserName(String userName) {
    username = StringUtil.nullToEmpty(userName);
  }

  public String getPassword() {
    return password3;
  }
  public void setPassword(String password) {
    password3 = StringUtil.nullToEmpty(password);
  }

  /**
   * The path of the local file used by getText and getRaw.
   */
  
  public String getOutputFilePath() {
    return charset;
  }

  /**
   * Sets the path of the local file used by getText and getRaw.
   */
  
  public void setOutputFilePath(String outputFileName) {
    synchronized(lock) {
      charset = StringUtil.nullToEmpty(outputFileName);
    }
  }

  public void setDownloadStream(OutputStream downloadStream) {
    // A non-null download stream empties the file path, so getText then passes an empty local
    // file.
    super.setDownloadStream(downloadStream);
    if (downloadStream != null) {
      charset = "";
    }
  }

  public void setUploadStream(InputStream uploadStream) {
    super.setUploadStream(uploadStream);
    // Tests the inherited inputStream after the base call rather than the argument, and empties
    // the file path once a stream is set.
    if (inputStream != null) {
      charset = "";
    }
  }

  public void writeText(String inText) {
    // Stores the lock token; null becomes "".
    lockToken = (inText != null) ? inText : "";
  }
  public void writeComment(String inComment) {
    // Stores the lock scope; null becomes "".
    lockScope = (inComment != null) ? inComment : "";
  }
  public void setLockType(String lType) {
    lockType = (lType != null) ? lType : "";
  }
  public void setLockOwner(String lOwner) {
    lockOwner = (lOwner != null) ? lOwner : "";
  }
  public void setTimeout3(int value) {
    // Examples: 300 gives "Second-300", -1 gives "Infinite", and 0 gives "", so no Timeout header
    // is sent.
    timeout2 = value == 0 ? "" : value == -1 ? "Infinite" : "Second-" + value;
  }
  /**
   * Reverses setTimeout3 without regard to case: "Second-300" returns 300, "Infinite" returns -1,
   * anything else returns 0. A non-numeric suffix makes Long.parseLong throw
   * NumberFormatException.
   */
  public int ensureSSLProvider() {
    if (timeout2.toLowerCase().startsWith("second-")) {
      return (int) Long.parseLong(timeout2.substring("second-".length()));
    }
    else if (timeout2.toLowerCase().equals("infinite")) {
      return -1;
    }
    return 0;
  }

  public int sendHttpConnect() {
    return namespaces.size();
  }
  public void addNamespaceEntry(NameEntry nsEntry) {
    namespaces.add(nsEntry);
  }
  public void removeNamespace(String prefix) {
    // Removes every entry with the prefix; ns-- makes the element that shifts into the freed slot
    // get checked too.
    for (int ns = 0; ns < namespaces.size(); ns++) {
      NameEntry nsVal = (NameEntry) namespaces.elementAt(ns);
      if (nsVal.prefix.equals(prefix)) {
        namespaces.removeElementAt(ns);
        ns--;
      }
    }
  }
  /**
   * Adds the DAV: namespace with prefix "xmlns" only when no entry already has the DAV: URI.
   * getNamespacePrefix and getPrefixFor give "" for that prefix.
   */
  private void addDavNamespace() {
    for (int ns = 0; ns < namespaces.size(); ns++) {
      if ("DAV:".equals(((NameEntry) namespaces.get(ns)).uri)) {
        return;
      }
    }
    namespaces.add(new NameEntry("DAV:", "xmlns"));
  }

  private String buildNamespaceDeclarations() {
    StringBuffer sb = new StringBuffer();

    // Side effect: the namespaces vector may gain a DAV: entry here.
    addDavNamespace();

    try {
      for (int ns = 0; ns < namespaces.size(); ns++) {
        sb.append(" " + ((NameEntry) namespaces.elementAt(ns)).toString());
      }
    }
    catch (TelteTixException ex) {}
    return sb.toString();
  }

  public DavProperty getProperty(int index) throws TelteTixException {
    ensureProperty(index);
    return (DavProperty) properties.elementAt(index);
  }

  public void ensureProperty(int index) throws TelteTixException {
    // Valid indexes run from 0 to size-1; others throw code 202. A null slot is replaced with an
    // empty DavProperty on first access.
    if (index < 0 || index >= properties.size()) {
      throw new TelteTixException(202, "Invalid DAVPropertyIndex.");
    }
    else {
      if (properties.elementAt(index) == null) {
        properties.setElementAt(new DavProperty(), index);
      }
    }
  }

  public void clearProperties() {
    properties.clear();
  }
  public int sendSocks4Connect() {
    return properties.size();
  }

  public int getPropertyCount() {
    return properties.size();
  }

  /** The status code of a status line: "207" of "HTTP/1.1 207 Multi-Status". */
  private static String getStatusCode(String statusLine) {
    // Splits on single spaces; a line with no space yields "".
    String[] parts = statusLine.split(" ");
    return parts.length > 1 ? parts[1] : "";
  }
  public void setPropertyCount(int propertyCount) {
    // Shrinking truncates the vector. Growing appends fresh DavProperty objects, so size 2 with a
    // count of 5 adds three.
    if (propertyCount <= properties.size()) {
      properties.setSize(propertyCount);
    }
    else {
      for (int i = properties.size(); i < propertyCount; i++) {
        properties.addElement(new DavProperty());
      }
    }
  }
  public void addProperty(DavProperty aproperty) {
    properties.add(aproperty);
  }
  public void removeProperty(int index) {
    properties.removeElementAt(index);
  }

  public DavResourceInfo getResource(int index) throws TelteTixException {
    ensureResource(index);
    return (DavResourceInfo) resources.elementAt(index);
  }

  private void ensureResource(int index) throws TelteTixException {
    // The upper bound comes from resetDecompression, which returns resources.size().
    if (index < 0 || index >= resetDecompression()) {
      throw new TelteTixException(202, "Invalid DAVResourceIndex.");
    }
    else {
      if (resources.elementAt(index) == null) {
        resources.setElementAt(new DavResourceInfo(), index);
      }
    }
  }

  public int resetDecompression() {
    return resources.size();
  }

  public String applyOption(ConfigProperty prop) throws TelteTixException {
    // For "MaxResources", a writable option stores the new limit and returns "", and a read-only
    // one returns the current limit as text. Other options go to the base class.
    if (prop.matches("MaxResources")) {
      if (!prop.readOnly) {
        maxResources = prop.intValue();
        return "";
      }
      return "" + maxResources;
    }
    return super.applyOption(prop);
  }

  public int findPropertyIndex(String name) throws TelteTixException {
    for (int i = 0; i < properties.size(); i++) {
      // Matches local names ignoring case and returns the first hit, or -1. getPropertyValue, by
      // contrast, matches case-sensitively.
      if (name.equalsIgnoreCase(getProperty(i).localName)) {
        return i;
      }
    }
    return -1;
  }
  
  public int findUnnamedPropertyIndex() throws TelteTixException{
    for (int i = 0; i < properties.size(); i++) {
      // Finds the first property whose local name is empty.
      if("".equalsIgnoreCase(getProperty(i).localName)){
        return i;
      }
    }
    return -1;
  }

  public void setAttribute(String name, String value) throws TelteTixException {
    // Reuse order: a property with the same name first. Otherwise the loop body runs at most once
    // and takes the first unnamed property, but only if its innerXml is empty. Example: for
    // [getetag, unnamed with empty innerXml], setAttribute("x","v") fills slot 1.
    int index = findPropertyIndex(name);
    if (index == -1) {
      for (int i=0;i < properties.size(); i++) {
         i = findUnnamedPropertyIndex();
         if(i != -1 && getProperty(i).innerXml.equals("")){
            index = i;
         }
         break;
      }
    }
    if (index == -1) {
      // this is a new property, create it and add it
      properties.addElement(new DavProperty("DAV:", name, 0, "", value, ""));
    }
    else {
      // update the property
      getProperty(index).localName = name;
      getProperty(index).innerXml = value;
    }
  }

  /**
   * Adds a namespace with the given prefix.
   */
  public void addNamespace(String prefix, String uri) throws TelteTixException {
    // NameEntry takes the URI first and the prefix second.
    namespaces.add(new NameEntry(uri, prefix));
  }

  /**
   * Returns the value of the property with the given name.
   *
   * Throws an exception if no such property exists.
   */
  public String getPropertyValue(String aname) throws TelteTixException {
    // Exact, case-sensitive match; the first property found wins.
    for (int i = 0; i < properties.size(); i++) {
      if (getProperty(i).localName.equals(aname)) {
        return getProperty(i).innerXml;
      }
    }
    throw new TelteTixException(NO_SUCH_PROPERTY_ERROR, "No such property: " + aname + ".");
  }

  public void buildProxyAuthorization() throws TelteTixException {
    // Only delegates to buildAuthorization.
    buildAuthorization();
  }

  public void buildAuthorization() {
    // After the base call with 4, clears lock fields, request body, headers, file path, depth,
    // overwrite, properties and namespaces. Because the constructor runs this, lockType starts as
    // "" rather than its initializer "write".
    super.execute(4);
    timeout2 = "";
    lockOwner = "";
    lockType = "";
    lockScope = "";
    lockToken = "";

    requestBody = "";

    headers = "";
    charset = "";
    depth = 0;
    overwrite = false;
    properties.clear();
    namespaces.clear();
  }

  /**
   * Locks a resource on the DAV server.
   *
   * On a 200 or 201 response the lock type, scope, owner, timeout and lock token
   * are read from the response body.
   */
  
  public void lock(String location) throws TelteTixException {
    StringBuffer actionHeaders = newRequestBuffer();

    // Headers are built before credentials are applied and before the URL and method are set.
    appendDepth(actionHeaders);
    // Does timeout have any value?
    if (timeout2.length() > 0) {
      actionHeaders.append("Timeout: ").append(timeout2).append("\r\n");
    }
    // Do we have a locktoken?
    if (lockToken.length() > 0) {
      actionHeaders.append("If: (<").append(lockToken).append(">)\r\n");
    }


    applyCredentials();

    // Send the request.
    setUrl(location);
    setHTTPMethod("LOCK");
    super.setCustomHeaders(actionHeaders.toString());
    // Only a request without a token carries a lockinfo body; with a token it sends just the If
    // header.
    if (lockToken.length() == 0) {
      setPostData(StringUtil.toBytes(buildLockInfo()));
    }

    try {
      super.execute(2);
    }
    finally {
      // Runs even if execute throws, so the method and post data never carry over into the next
      // request.
      setHTTPMethod("");
      // Remove the PostData.
      setPostData(ByteConstants.EMPTY_DATA);
    }

    // Only 200 and 201 are accepted; any other status throws.
    String lockStatus = getStatusCode(statusLine);
    if (lockStatus.equals("200") || lockStatus.equals("201")) {
      // Parse the return body.
      XmlParser prsLockResponse = new XmlParser(null, lock);

      // Decodes the whole response body with textCodec before parsing. The [1] path steps read the
      // name of the first child element, such as the write element under locktype.
      prsLockResponse.parse(textCodec.decode(getResponseBody()), true);
      if (prsLockResponse.hasPath("/prop/lockdiscovery/activelock/locktype/[1]")) {
        prsLockResponse.navigate("/prop/lockdiscovery/activelock/locktype/[1]");
        lockType = prsLockResponse.getElementName();
      }
      else {
        lockType = "";
      }
      if (prsLockResponse.hasPath("/prop/lockdiscovery/activelock/lockscope/[1]")) {
        prsLockResponse.navigate("/prop/lockdiscovery/activelock/lockscope/[1]");
        lockScope = prsLockResponse.getElementName();
      }
      else {
        lockScope = "";
      }
      // The owner comes from the href text; without it, the owner becomes "".
      if (prsLockResponse.hasPath("/prop/lockdiscovery/activelock/owner/href")) {
        prsLockResponse.navigate("/prop/lockdiscovery/activelock/owner/href");
        lockOwner = prsLockResponse.getText();
      }
      else {
        lockOwner = "";
      }
      if (prsLockResponse.hasPath("/prop/lockdiscovery/activelock/timeout")) {
        prsLockResponse.navigate("/prop/lockdiscovery/activelock/timeout");
        timeout2 = prsLockResponse.getText();
      }
      else {
        timeout2 = "";
      }
      // The type, scope, owner and timeout are already replaced when a missing token makes this
      // throw.
      if (prsLockResponse.hasPath("/prop/lockdiscovery/activelock/locktoken/href")) {
        prsLockResponse.navigate("/prop/lockdiscovery/activelock/locktoken/href");
        lockToken = prsLockResponse.getText();
      }
      else {
        throw new TelteTixException(NO_LOCK_TOKEN_ERROR, "Server did not return a locktokens value.");
      }
    }
    else {
      throw new TelteTixException(UNKNOWN_RESPONSE_ERROR, "Unknown server response: " + statusLine + ".");

    }
  }

  /**
   * Unlocks a resource on the DAV server, sending the current lock token.
   */
  
  public void unlock(String location) throws TelteTixException {
    StringBuffer actionHeaders = newRequestBuffer();

    if (lockToken.length() > 0) { // Apply the locktoken.
      // An empty token sends no Lock-Token header.
      actionHeaders.append("Lock-Token: <").append(lockToken).append(">\r\n");
    }
    applyCredentials();
    // Send the request.
    super.setCustomHeaders(actionHeaders.toString());
    setUrl(location);
    setHTTPMethod("UNLOCK");
    try {
      super.execute(2);
    }
    finally {
      setHTTPMethod("");
    }
  }

  /**
   * Creates a DAV resource collection with a MKCOL request.
   */
  
  public void makeCollection(String posturl) throws TelteTixException {
    applyCredentials();
    super.setCustomHeaders(newRequestBuffer().toString());
    setUrl(posturl);
    setHTTPMethod("MKCOL");
    try {
      super.execute(2);
    }
    finally {
      setHTTPMethod("");
    }
    // Only 207 raises an error here; other statuses are not examined by this method.
    if (getStatusCode(statusLine).equals("207")) {
      throw new TelteTixException(SERVER_ERROR, "Server error: " + statusLine);
    }
  }

  /**
   * Retrieves a resource, using the output file path as the local file.
   */
  
  public void getText(String getURL) throws TelteTixException {
    try {
      // The local file is the stored path for this download only; the finally block clears it
      // again.
      applyCredentials();
      super.setLocalFile(charset);
      super.setCustomHeaders(newRequestBuffer().toString());
      super.getResource(getURL);
    }
    finally {
      super.setLocalFile("");
    }
  }

  /**
   * Sends the given data to the URL.
   */
  
  public void putResource(String postURL, byte[] postData) throws TelteTixException {
    applyCredentials();
    // The data is set as post data for this call and is emptied afterwards even on failure.
    setPostData(postData);
    super.setCustomHeaders(newRequestBuffer().toString());
    try {
      super.postResource(postURL);
    }
    finally {
      setPostData(ByteConstants.EMPTY_DATA);
    }
  }

  /**
   * Sends a request to the URL, using the output file path as the upload file.
   */
  
  public void getRaw(String getURL) throws TelteTixException {
    try {
      // Uses the stored path as the upload file for the base putResource, then clears it.
      applyCredentials();
      setInputFilePath(charset);
      super.setCustomHeaders(newRequestBuffer().toString());
      super.putResource(getURL);
    }
    finally {
      setInputFilePath("");
    }
  }

  public void copy(String locationURL, String destinationURL) throws TelteTixException {
    // Copy and move share writeRequest, which adds the Destination, Depth, Overwrite and If
    // headers.
    writeRequest("COPY", locationURL, destinationURL);
  }

  public void move(String locationURL, String destinationURL) throws TelteTixException {
    writeRequest("MOVE", locationURL, destinationURL);
  }

  /**
   * Deletes a resource on the DAV server.
   */
  
  public void delete(String location) throws TelteTixException {
    applyCredentials();
    super.setCustomHeaders(newRequestBuffer().toString());
    setUrl(location);
    setHTTPMethod("DELETE");
    try {
      super.execute(2);
    }
    finally {
      setHTTPMethod("");
    }
    // As with makeCollection, a 207 status is treated as a failure.
    if (getStatusCode(statusLine).equals("207")) {
      throw new TelteTixException(SERVER_ERROR, "Server error: " + statusLine);
    }
  }

  public void propfindNames(String location) throws TelteTixException {
    // Example: with a DAV: entry prefixed "D", this sends <D:propfind
    // ...><D:propname/></D:propfind>. The prefix is read before buildNamespaceDeclarations may add
    // the default DAV: entry, which leaves it unchanged.
    String version = getNamespacePrefix();
    performRequest(
        location,
        "PROPFIND",
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
        "<" + version + "propfind" + buildNamespaceDeclarations() + ">" +
        "<" + version + "propname" + "/>" +
        "</" + version + "propfind" + ">");
  }

  /**
   * Retrieves the listed properties of a resource, or all of them if none are listed.
   */
  
  public void propfind(String location) throws TelteTixException {
    // The body is built from the current properties before performRequest clears them.
    performRequest(location, "PROPFIND", buildPropfindBody());
  }

  /**
   * Sets or removes the properties that have a patch operation.
   */
  
  public void proppatch(String location) throws TelteTixException {
    // buildPropertyUpdate throws before sending when no property has an operation.
    performRequest(location, "PROPPATCH", buildPropertyUpdate());
  }

  /**
   * Lists the resources at a location into the resources collection.
   */
  
  public void listResources(String params) throws TelteTixException {
    listingResources = true;
    // Entries arrive through onDirList, so earlier results are dropped first; the request body is
    // empty.
    resources.clear();
    performRequest(params, "PROPFIND", "");
    listingResources = false;
  }

  private StringBuffer newRequestBuffer() {
    StringBuffer requestHeaders = new StringBuffer(headers);
    if (pragma.length() > 0) {
      requestHeaders.append("Cache-Control: no-cache\r\n");
    }
    return requestHeaders;
  }

  private void writeRequest(String arg, String locationURL, String destinationURL) throws TelteTixException {
    StringBuffer actionHeaders = newRequestBuffer();

    // arg is the HTTP method. Destination comes first, followed by Depth, "Overwrite: T" only when
    // overwrite is true, and If when a token is held.
    actionHeaders.append("Destination: ").append(destinationURL).append("\r\n");
    appendDepth(actionHeaders);
    if (overwrite) {
      actionHeaders.append("Overwrite: ").append("T").append("\r\n");
    }
    // Do we have a locktoken?
    if (lockToken.length() > 0) {
      actionHeaders.append("If: (<").append(lockToken).append(">)\r\n");
    }
    if (requestBody.length() > 0) {
      setPostData(StringUtil.toBytes(requestBody));
    }

    applyCredentials();

    // Send the request.
    setHTTPMethod(arg);

    setUrl(locationURL);
    super.setCustomHeaders(actionHeaders.toString());

    try {
      super.execute(2);
    }
    finally {
      setHTTPMethod("");
    }

    // A 207 multi-status reply for COPY or MOVE is reported as SERVER_ERROR.
    if (getStatusCode(statusLine).equals("207")) {
      throw new TelteTixException(SERVER_ERROR, "Server error: " + statusLine);
    }
  }

  /**
   * Example with prefix "D:" and scope "exclusive": <D:lockscope><D:exclusive/></D:lockscope>.
   * Scopes other than exclusive or shared, and types other than write, are used unprefixed as the
   * element name. The owner block is written even when the owner is empty.
   */
  private String buildLockInfo() {
    StringBuffer bodyBuffer = new StringBuffer();
    String version = getNamespacePrefix();

    bodyBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<" + version + "lockinfo" +
                                                                           buildNamespaceDeclarations() + ">");
    if (this.lockScope.length() > 0) {
      String lscope = this.lockScope;
      if ((lscope.equals("exclusive")) ||
          (lscope.equals("shared"))) {
        lscope = version + lscope;
      }
      bodyBuffer.append("<" + version + "lockscope" + ">")
          .append("<" + lscope + "/>")
          .append("</" + version + "lockscope" + ">");
    }
    if (this.lockType.length() > 0) {
      String ltyp = this.lockType;
      if (ltyp.equals("write")) {
        ltyp = version + ltyp;
      }
      bodyBuffer.append("<" + version + "locktype" + ">")
          .append("<" + ltyp + "/>")
          .append("</" + version + "locktype" + ">");
    }
    bodyBuffer.append("<" + version + "owner" + ">")
        .append("<" + version + "href" + ">")
        .append(escapeXml(lockOwner))
        .append("</" + version + "href" + ">")
        .append("</" + version + "owner" + ">");
    bodyBuffer.append("</" + version + "lockinfo" + ">");

    return bodyBuffer.toString();
  }

  /**
   * Escapes only &, < and >, so "a<b" becomes "a&lt;b"; quotes pass unchanged.
   */
  private static String escapeXml(String text) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '&') sb.append("&amp;");
      else if (c == '<') sb.append("&lt;");
      else if (c == '>') sb.append("&gt;");
      else sb.append(c);
    }
    return sb.toString();
  }

  /**
   * The last DAV: entry whose prefix is neither empty nor "xmlns" wins, so NameEntry("DAV:", "D")
   * gives "D:". The default entry gives "".
   */
  private String getNamespacePrefix() {
    String version = "";
    // attempt to determine the namespace prefix used for the dav namespace
    for (int ns = 0; ns < namespaces.size(); ns++) {
      NameEntry nsEntry = (NameEntry) namespaces.get(ns);
      if (nsEntry.uri.equals("DAV:")) {
        if (nsEntry.prefix.length() > 0 &&
            !nsEntry.prefix.equals("xmlns")) {
          version = ((NameEntry) namespaces.get(ns)).prefix + ":";
        }
      }
    }
    return version;
  }

  private String buildPropfindBody() throws TelteTixException {
    StringBuffer body = new StringBuffer();
    body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

    String version = getNamespacePrefix();

    body.append("<" + version + "propfind" + buildNamespaceDeclarations() + ">");
    // With no properties, the body asks for allprop; otherwise it lists each property as an empty
    // element.
    if (properties.size() == 0) {
      body.append("<" + version + "allprop" + "/>");
    }
    else {
      body.append("<" + version + "prop" + ">");
      for (int n = 0; n < properties.size(); n++) {
        DavProperty eProp = getProperty(n);
        // namespacePrefix holds a namespace URI that is looked up in namespaces. Example: URI
        // "urn:x" registered with prefix "x" and local name "color" gives <x:color/>. An
        // unregistered URI gives an unprefixed element.
        String prefix = eProp.namespacePrefix.length() > 0 ? getPrefixFor(eProp.namespacePrefix) : version;
        String propertyName = prefix + eProp.localName + "/>";
        body.append("<" + propertyName);
      }
      body.append("</" + version + "prop" + ">");
    }
    body.append("</" + version + "propfind" + ">");
    return body.toString();
  }

  private String getPrefixFor(String url) {
    // Returns the first entry for the URI whose prefix is not "xmlns"; a default-namespace entry
    // is skipped and the search continues.
    for (int ns = 0; ns < namespaces.size(); ns++) {
      NameEntry nsx = (NameEntry) namespaces.get(ns);
      if (nsx.uri.equals(url)) {
        if (!nsx.prefix.equals("xmlns")) {
          return nsx.prefix + ":";
        }
      }
    }
    return "";
  }

  private String buildPropertyUpdate() throws TelteTixException {
    StringBuffer body = new StringBuffer();
    String version = getNamespacePrefix();
    body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

    body.append("<" + version + "propertyupdate" + buildNamespaceDeclarations() + ">");

    boolean updatePropsExist = false;
    for (int n = 0; n < properties.size(); n++) {
      // position must be 0, 1 or 2, since it indexes PROPERTY_OPERATIONS.
      int poType = getProperty(n).position;
      // operation 0 leaves the property untouched
      if (poType != 0) {
        updatePropsExist = true;
        DavProperty eProp = getProperty(n);
        body.append("<" + version + PROPERTY_OPERATIONS[poType] + ">");
        body.append("<" + version + "prop" + ">");
        // Example: position 1, prefix "D:", local name "author", innerXml "Ann" gives
        // <D:set><D:prop><D:author>Ann</D:author></D:prop></D:set>. innerXml is inserted unescaped
        // as raw XML, and an empty value yields a self-closing element.
        body.append("<" + (eProp.namespacePrefix.length() > 0 ? getPrefixFor(eProp.namespacePrefix) : version) + eProp.localName);
        if (eProp.innerXml.length() > 0) {
          body.append(">" + eProp.innerXml + "</" + (eProp.namespacePrefix.length() > 0 ? getPrefixFor(eProp.namespacePrefix) : version) + eProp.localName + ">");
        }
        else {
          body.append("/>");
        }

        body.append("</" + version + "prop" + ">");
        body.append("</" + version + PROPERTY_OPERATIONS[poType] + ">");
      }
    }
    // Nothing is sent when every position is 0.
    if (!updatePropsExist)
      throw new TelteTixException(PATCH_WITHOUT_OPERATIONS_ERROR, "PatchProperties cannot be performed when no property operations are specified.");

    body.append("</" + version + "propertyupdate" + ">");

    return body.toString();
  }

  private void performRequest(String locationURL,
                              String action, String bodyContent) throws TelteTixException {
    // Credentials are applied first; the Depth header, XML content type, method, URL and body
    // follow.
    applyCredentials();

    StringBuffer actionHeaders = newRequestBuffer();

    appendDepth(actionHeaders);
    super.setCustomHeaders(actionHeaders.toString());
    setContentType("text/xml; charset=\"utf-8\"");

    setHTTPMethod(action);

    setUrl(locationURL);
    // Add the body.
    setPostData(StringUtil.toBytes(bodyContent));

    // Clearing happens after callers have built the body from these vectors, leaving them empty
    // for the reply that onData parses.
    parsingResponse = 1;
    properties.setSize(0);
    namespaces.clear();
    responseParser.reset();
    
    try {
      super.execute(2);
    }
    finally {
      // Remove the PostData.
      setPostData(ByteConstants.EMPTY_DATA);
      setHTTPMethod("");
      // Stops onData from feeding the parser once the request ends, even after a failure.
      parsingResponse = 0;
    }
  }


  private void applyCredentials() {
    // The base execute(4) runs before the username and password are pushed to the connection.
    execute(4);
    super.setUser(username);
    super.setPassword(password3);
  }

  public void onData(int direction, long total, byte[] bytes) {

    // Response parsing happens whether or not an HttpEvents listener is set.
    if (listener != null) {
      // The percentage comes from the block tracker for this direction.
      listener.fireTransfer(
          direction, total, blocks[direction].percentDone(total), bytes);
    }
      try {
        // incoming data of a successful response is fed to the parser
        if (direction == 1 &&
            parsingResponse == 1) {
          if (getStatusCode(statusLine).startsWith("2")) {
            try {
              String llStr = StringUtil.fromBytes(bytes);
              responseParser.parse(llStr);            
            }
            catch (TelteTixException e) {
              // Parser errors go to reportError; the outer catch swallows any TelteTixException
              // that escapes, so onData does not throw it.
              reportError(e);
            }
          }
        }
      }
      catch (TelteTixException e) {}
  }

  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String parameters) {
    if (listener != null) {
      // The parameters argument is not forwarded.
      listener.fireConnectionStatus(connectionEvent, statusCode, description);

    }
  }

  public void notifyConnected(int statusCode, String description) {
    if (listener != null) {
      listener.fireConnected(statusCode, description);
    }
  }

  public void notifyDisconnected(int statusCode, String description) {
    // The base class is notified before the listener.
    super.notifyDisconnected(statusCode, description);
    if (listener != null) {
      listener.fireDisconnected(statusCode, description);
    }
  }

  public void notifyHeader(String field, String value) {
    if (listener != null) {
      listener.fireHeader(field, value);
 
    }
  }



  public void notifyRedirect(String location, boolean[] accept) {
    if (listener != null) {
      listener.fireRedirect(location, accept);
   
    }
  }

  public void notifyStatus(String statusLine, int deleteOrRenameResponse, String extraData) {
    if (listener != null) {
      listener.fireStatus(statusLine, deleteOrRenameResponse, extraData);
      
    }
  }



  public void isJdkAtLeast(int direction) {
    if (listener != null) {
    
      // Forwards to the listener's start-transfer event.
      listener.fireStartTransfer(direction);
      
    }
  }

  public void initFactory(int direction) {
    if (listener != null) {
      // Forwards to the listener's end-transfer event.
      listener.fireEndTransfer(direction);
     
    }
  }

  public void writeIndented(int errorCode, String description) {
    if (listener != null) {
      // Forwards to the listener's error event.
      listener.fireError(errorCode, description);
    
    }
  }
  public void notifySetCookie(String name, String value, String expire, String path, String domain, boolean secure) {
    if (listener != null) {
      listener.fireSetCookie(name, value, expire, path, domain, secure);

    }
  }
  public void onResourceProperties(String location, String resource) {
    if (listener != null) {
      listener.fireResourceProperties(location, resource);
    }
  }

  public void onDirList(String name, String namespace, String creationDate, String lastModified, String contentType, String ContentLength) {
    // Example: with maxResources 2, a third entry is not stored, yet the listener still receives
    // it along with every other entry.
    if (maxResources == -1 ||
        (maxResources > 0) && (resources.size() < maxResources)) {
      DavResourceInfo eachDR = new DavResourceInfo(name, namespace, creationDate,
                                                   lastModified, contentType,
                                                   ContentLength);
      resources.addElement(eachDR);
    }

    if (listener != null) {
      listener.fireDirList(name, namespace, creationDate,
                           lastModified, contentType, ContentLength);
    }
  }
}
