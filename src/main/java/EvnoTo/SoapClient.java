/*
 * Builds a SOAP envelope from a method name, method namespace and parameter list, sends it through
 * the inherited HTTP connection, and parses the XML reply back into the same parameter list or
 * into fault fields. Each public step method passes a code to execute, and executeOperation runs
 * that one step under the shared lock: build, send, parse, or reset. The parameters vector and the
 * XmlParser are shared by request building and response parsing, so parsing a reply replaces the
 * request parameters with the response ones. Element and fault getters read the parser's current
 * selection, which selectPath and the fault getters move.
 */
package EvnoTo;

import java.util.Vector;

public class SoapClient extends HttpConnection { 

  /**
   * Busy error.
   * 
   */
  public static final int BUSY_ERROR = 168;

  public static final int NO_RESPONSE_ERROR = 169;

  public static final int INVALID_ARGUMENT_ERROR = 170;

  /**
   * No method name error.
   * 
   */
  public static final int NO_METHOD_NAME_ERROR = 171;

  /**
   * No method URI error.
   * 
   */
  public static final int NO_METHOD_URI_ERROR = 172;

  /**
   * SOAP fault.
   * 
   */
  public static final int FAULT_ERROR = 173;

  /**
   * Parameter not found.
   * 
   */
  public static final int PARAM_NOT_FOUND_ERROR = 174;

  /**
   * escaped mode.
   * 
   */
  public static final int MODE_ESCAPED = 0;

  /**
   * raw mode.
   * 
   */
  public static final int MODE_RAW = 1;

  /**
   * element mode.
   * 
   */
  public static final int MODE_ELEMENT = 2;

 
  /**
   * Code of the step executeOperation is running; 0 means idle, and any other value makes a new
   * non-interrupt call fail with BUSY_ERROR.
   */
  private int operationState = 0;
  /**
   * Chooses how getResult returns the selected text and whether buildRequest escapes parameter
   * values.
   */
  public int valueMode = MODE_ESCAPED;
  public String encodingNamespace = "http://schemas.xmlsoap.org/soap/encoding/";
  /**
   * Inserted unescaped inside the envelope Header element; an empty string means no Header element
   * is written.
   */
  public String headerXml = "";
  public String methodName = "";
  public String methodNamespace = "";
  /**
   * Sent as the SOAPAction header value; setMethodName and setMethodUri overwrite it, so a value
   * from writeComment survives only if it is set after them.
   */
  public String soapAction = "";
  /**
   * Holds the last envelope buildRequest produced; the RequestPacket option query returns it.
   */
  public String requestXml = "";
  /**
   * Holds the request parameters before a call and the response parameters after parseResponse;
   * entries may be null, and the loops here skip them.
   */
  public Vector parameters = new Vector();
  /**
   * Prefix for the method element and its xmlns declaration; when it is empty, a default namespace
   * declaration is written instead.
   */
  private String methodPrefix = "";
  private String encodingStyleName = "encodingStyle";
  private XmlParser xmlDocument = null;
  private SoapEventListener listener = null;

  public SoapClient(Object listener, Object lock) {
    super(listener, lock);

    // Only a SoapEventListener is kept; with any other listener object, the notify methods here
    // fire nothing.
    if (listener instanceof SoapEventListener) {
      this.listener = (SoapEventListener)listener;
    }    setMaxTransferredData(0L);
    toSocksAddress("text/xml");
    xmlDocument = new XmlParser(null, lock);
    try{
        xmlDocument.strict = true;
        xmlDocument.setNamespaceAware(true);
        // Empties the parameter vector; a count of 0 passes the negative-count check.
        setParameterCount(0);
    }
    catch (TelteTixException e) { } 
    asyncEnabled = false;
  }

  
  /**
   * Handles the options this class owns and forwards the rest to the superclass. The two prefix
   * options return their current value on a query; otherwise they store prop.value and return an
   * empty string. XSubTree and RequestPacket are read-only here: only a query is answered, and
   * setting them falls through to the superclass.
   */
  public String applyOption(ConfigProperty prop) throws TelteTixException {
    String value = "";

    if (prop.isNamed("IgnoreBadAttributePrefixes")) {
      value = xmlDocument.getOption(prop);
    }
    else if (prop.isNamed("IgnoreBadElementPrefixes")) {
      value = xmlDocument.getOption(prop);
    }
    else if (prop.isNamed("CacheContent")) {
      value = xmlDocument.getOption(prop);
    }
    else if(prop.isNamed("MethodNamespacePrefix")) {
      if (prop.query) {
        return methodPrefix;
      }
      methodPrefix = prop.value;
    }
    else if(prop.isNamed("EncodingStyleNamespacePrefix")) {
      if (prop.query) {
        return encodingStyleName;
      }
      encodingStyleName = prop.value;
    }
    else if (prop.isNamed("XSubTree") && prop.query) {
      return handleRedirect();
    }
    else if (prop.isNamed("RequestPacket") && prop.query) {
      return requestXml;
    }
    else {
      value = super.applyOption(prop);
    }

    return value;
  }

 
  /**
   * Runs step 3, which only builds the envelope into requestXml and the post data, without sending
   * it.
   */
  public void ensureSSLProvider() throws TelteTixException {
    execute(3);
  }

   
  /**
   * Runs step 5, which parses the current response into parameters without sending anything.
   */
  public void sendHttpConnect() throws TelteTixException {
    execute(5);
  }

   
  /**
   * Code 0 interrupts the running step and skips the busy check.
   */
  public void interruptOp() throws TelteTixException {
    execute(0);
  }


   
  /**
   * Runs step 2: clears the post data, the parser and the parameters, runs the superclass step 4,
   * then repeats the constructor's toSocksAddress call.
   */
  public void resetAction() throws TelteTixException {
    execute(2);
  }


   
  /**
   * Runs step 4: the superclass step 2 with no request built and no reply parsed, then clears the
   * post data.
   */
  public void sendSocks4Connect() throws TelteTixException {
    execute(4);
  }


   
  /**
   * Runs step 1, the full call: build the envelope, run the superclass step 2, then parse the
   * reply into parameters.
   */
  public void resetDecompression() throws TelteTixException {
    execute(1);
  }


   
  /**
   * Returns the value of the first non-null parameter whose name matches exactly, case included; a
   * missing name throws PARAM_NOT_FOUND_ERROR instead of returning an empty string.
   */
  public String writeText(String name) throws TelteTixException {
    String result = "";
    for (int i=0; i<parameters.size(); i++) {
      SoapParameter curParam = (SoapParameter)parameters.elementAt(i);
      if (curParam != null && curParam.name.equals(name)) {
        result = curParam.value;
        return result;
      }
    }
    throw new TelteTixException(PARAM_NOT_FOUND_ERROR, "The requested parameter was not found.");
}


   
  /**
   * Adds a prefix-to-URI pair to the parser's namespace list, which buildRequest declares on the
   * envelope and getEnvelopePrefix searches; duplicates are not checked.
   */
  public void setAttribute(String index, String namespaceURI) throws TelteTixException {
    xmlDocument.namespaces.add(new NameEntry(namespaceURI, index));
  }


   
  public void addParameter(String name, String value) throws TelteTixException {
    parameters.add(new SoapParameter(name, value));
  }

   
  public int sendSocks5Command() {
    return operationState;
  }


   
  public void writeComment(String value) throws TelteTixException {
    soapAction = value != null ? value : "";
  }


   
  /**
   * Whenever either part is non-empty, soapAction becomes namespace#name; for example, namespace
   * urn:calc and name Add give urn:calc#Add.
   */
  public void setMethodName(String value) throws TelteTixException {
    methodName = value != null ? value : "";
    if (methodNamespace.length()>0 || methodName.length()>0) {
      soapAction = methodNamespace + "#" + methodName;
    }
  }


   
  /**
   * Uses the same soapAction rule as setMethodName, so the two setters give the same result in
   * either order.
   */
  public void setMethodUri(String value) throws TelteTixException {
    methodNamespace = value != null ? value : "";
    if (methodNamespace.length()>0 || methodName.length()>0) {
      soapAction = methodNamespace + "#" + methodName;
    }
  }


   
  public NameEntry getNamespaceAt(int index) throws TelteTixException {
    return xmlDocument.getNamespaceAt(index);
  }


   
  public String handleRedirect() {
    return xmlDocument.getPath();
  }

  
  /**
   * Returns the parser's own namespace vector rather than a separate list, so changes made through
   * it reach buildRequest.
   */
  @SuppressWarnings("unchecked")
  public Vector buildProxyAuthorization() {
    return xmlDocument.namespaces;
  }


 
  public int buildAuthorization() {
    return xmlDocument.getNamespaceCount();
  }


   
  public int getParameterCount() {
    return parameters.size();
  }


  /**
   * Vector.setSize truncates the vector or pads it with nulls; the calls here pass only 0.
   */
  private void setParameterCount(int count) throws TelteTixException {
    if (count < 0) {
      throw new TelteTixException(202, "SOAPParamCount must be greater than or equal to 0.");
    }
    parameters.setSize(count);
  }


  public void addParameter(SoapParameter param) {
    parameters.add(param);
  }


  /** The current element's attribute (Soaps.attr). */
  public String getAttribute(String name) {
    return xmlDocument.getAttribute(name);
  }


  public String getDocumentString(String key) {
    return xmlDocument.getDocumentString(key);
  }


  /**
   * Vector.removeElementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to size-1.
   */
  public void removeParameter(int index) {
    parameters.removeElementAt(index);
  }


   
  /**
   * Returns an empty string both when the list is empty and when its first entry is null.
   */
  public String getFirstParameterValue() {
    if (parameters.size() == 0) {
      return "";
    }
    SoapParameter param = (SoapParameter)parameters.elementAt(0);
    if (param != null) {
      return param.value;
    }
    return "";
  }


   
  public void setEncodingNamespace(String value) throws TelteTixException {
    encodingNamespace = value != null ? value : "";
  }


   
  public void setHeaderXml(String value) throws TelteTixException {
    headerXml = value != null ? value : "";
  }


   
  /**
   * When the response body is empty, the post data is decoded instead.
   */
  public String getResponseString() {
    byte[] content = getResponseBody();
    if (content.length == 0){
      content = postData;
    }
    return StringUtil.fromBytes(content);
  }


   
  /**
   * First resets through step 2, which clears the parameters and the parser, then stores the text
   * as the post data; null gives an empty body.
   */
  public void setRequestXml(String value) throws TelteTixException {
    resetAction();
    setPostData(value != null ? StringUtil.toBytes(value) : ByteConstants.EMPTY_BYTES);
  }


   
  public int getMaxAttempts() {
    return xmlDocument.maxAttempts;
  }


   
  public void setMaxAttempts(int maxAttempts) {
    xmlDocument.maxAttempts = maxAttempts;
  }


   
  @SuppressWarnings("unchecked")
  public Vector getAttributes() {
    return xmlDocument.getAttributeList();
  }


   
  public int getElementCount() {
    return xmlDocument.getElements().size();
  }


   
  public String getElementName() {
    return xmlDocument.getElementName();
  }


   
  public String getElementPrefix() {
    return xmlDocument.getElementPrefix();
  }


   
  public String getElementNamespace() {
    return xmlDocument.getElementNamespace();
  }


  
  public boolean hasElement(String path) {
    return xmlDocument.hasPath(path);
  }


   
  public String getLastError() {
    return xmlDocument.lastError;
  }


   
  public void selectElement(String path) throws TelteTixException {
    xmlDocument.selectPath(path);
  }


   
  public String getCurrentPath() {
    return xmlDocument.getCurrentPath();
  }


   
  /**
   * MODE_RAW returns the selected element's text as it is. MODE_ESCAPED escapes &, < and > but
   * keeps quotes. MODE_ELEMENT wraps the text in its element tags. Any other mode returns an empty
   * string.
   */
  public String getResult() {
    String result = "";
    switch (valueMode) {
    case MODE_RAW:
      result = xmlDocument.getText();
      break;
    case MODE_ESCAPED:
      result = sendRequest(xmlDocument.getText(), false);
      break;
    case MODE_ELEMENT:
      result = getElementXml();
      break;
    }
    return result;
  }


   
  public String getNamespaceUri(String prefix) {
    return xmlDocument.getNamespaceUri(prefix);
  }


   
  public int getCurrentIndex() {
    return xmlDocument.getCurrentIndex();
  }


  
  public String getElementNameAt(int index) {
    return xmlDocument.getElementNameAt(index);
  }


   
  public String getElementValueAt(int index) {
    return xmlDocument.getElementValueAt(index);
  }


   
  /**
   * Wraps the selected text in tags built from getElementName; for example, name a and text x give
   * <a>x</a>, and empty text gives <a/>.
   */
  public String getElementXml() {
    if (xmlDocument.getText().length() > 0) {
      return ("<" + xmlDocument.getElementName()) + ">" + 
        xmlDocument.getText() + "</" + xmlDocument.getElementName() + ">";
    }
    else {
      return ("<" + xmlDocument.getElementName()) + "/>";
    }
  }

  public void execute(int resetFlag) throws TelteTixException {
      executeOperation(resetFlag);
    }
  
  // Escapes XML markup characters; quotes only when forAttribute is set.
  private static String sendRequest(String value, boolean forAttribute) {
    // Whitespace cases append the character unchanged, as the default does; for example, a<b & "c"
    // becomes a&lt;b &amp; "c" when forAttribute is false.
    StringBuffer sb = new StringBuffer();
    int i = 0;
    while (i < value.length()) {
      char curChar = value.charAt(i);
      switch (curChar) {
      case ' ':
      case '\t':
      case '\n':
      case '\r':
        sb.append(curChar);
        break;
      case '&':
        sb.append("&amp;");        break;
      case '<':
        sb.append("&lt;");
        break;
      case '>':
        sb.append("&gt;");
        break;
      case '\"':
        if (forAttribute) {
          sb.append("&quot;");
        }
        else {
          sb.append(curChar);
        }
        break;
      default:
        sb.append(curChar);
        break;
      }
      i++;
    }
    return sb.toString();
  }

  /**
   * Code 0 calls interrupt outside the lock so that it can stop a running step; every other code
   * claims operationState under the lock, so two callers cannot run steps at once.
   */
  private void executeOperation(int resetFlag) throws TelteTixException {
    if (resetFlag == 0) {
      interrupt();
      return;
    }

    synchronized (lock) {
      if (operationState != 0) {
        throw new TelteTixException(BUSY_ERROR, "Busy performing current operation.");
      }
      // The inherited reset runs before the step starts, while the lock is still held.
      reset();
      operationState = resetFlag;
    }

    try {
      switch (operationState) {
      case 1:
        buildRequest();
        super.execute(2);
        parseResponse();
        break;
      case 2:
        setPostData(ByteConstants.EMPTY_BYTES);
        xmlDocument.reset();
        setParameterCount(0);
        super.execute(4);
        toSocksAddress("text/xml");
        break;
      case 4:
        super.execute(2);
        setPostData(ByteConstants.EMPTY_BYTES);
        break;
      case 3:
        buildRequest();
        break;
      case 5:
        parseResponse();
        break;
      // Unknown codes do nothing, but they still pass through the finally block that returns the
      // state to 0.
      default:
        break;
      }
    }
    catch (TelteTixException e) {
      // On failure the post data is dropped; if the reply's content type contains xml, the reply
      // is still parsed so the fault getters can read it, and then the exception is reported.
      setPostData(ByteConstants.EMPTY_BYTES);
      if(returnedContentType.indexOf("xml") > -1) {
        parseResponse();
      }
      reportException((Exception) e);
    }
    finally {
      // The state returns to 0 even after a failure, so the next call is not rejected as busy.
      synchronized (lock) {
        operationState = 0;
        if (lastError != null) {
          // An error with code 201 also closes the connection quietly before the operation is
          // released.
          if (lastError.errorCode == 201) {
            disconnectQuietly();
          }

          releaseOperation();
        }
      }
    }
  }

  
  /**
   * Adds the SOAPAction header line ending in CRLF; an empty soapAction still sends the header
   * with an empty value.
   */
  public void appendCustomHeaders(StringBuffer requestHeaderSection) {
    requestHeaderSection.append(("SOAPAction: " + soapAction) + "\r\n");
  }


  /**
   * Returns the prefix bound to the envelope namespace URI, compared ignoring case, or SOAP-ENV
   * when no such entry exists.
   */
  private String getEnvelopePrefix() {
    for (int i = 0; i<buildProxyAuthorization().size(); i++){
      NameEntry entry  = (NameEntry)buildProxyAuthorization().get(i);
      if ("http://schemas.xmlsoap.org/soap/envelope/".equalsIgnoreCase(entry.uri)) {
        return entry.prefix;
      }
    }
    return "SOAP-ENV";
  }

  
  /**
   * Requires both a method name and a method namespace. It writes the XML declaration, then the
   * envelope with its namespace, the optional encoding style and the other registered namespaces,
   * then an optional Header, then a Body holding the method element with one child per non-null
   * parameter. With prefix m, method Add, namespace urn:calc and parameter a=1, the body content
   * is <m:Add xmlns:m="urn:calc"><a>1</a></m:Add>.
   */
  public void buildRequest() throws TelteTixException {

    if (methodName.length() == 0) {
      throw new TelteTixException(NO_METHOD_NAME_ERROR,
      "No method name. Please specify a valid MethodName.");
    }

    if (methodNamespace.length() == 0) {
      throw new TelteTixException(NO_METHOD_URI_ERROR,
      "No method URI. Please specify a valid MethodURI.");
    }

    String envelopePrefix = getEnvelopePrefix();
    String envelopeNamespace = "http://schemas.xmlsoap.org/soap/envelope/";

    StringBuffer sb = new StringBuffer();
    sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    sb.append(( "<" + envelopePrefix + ":Envelope xmlns:" + 
        envelopePrefix + "=\"" + envelopeNamespace + "\""));

    if(encodingNamespace.length()  > 0) {
      sb.append((( " " + envelopePrefix + ":" + encodingStyleName) + "=\"" + 
      encodingNamespace + "\""));
    }

    // Starts at index 1, so the namespace entry at index 0 is not declared here; empty URIs and
    // the envelope URI, which is already declared above, are skipped as well.
    for (int i = 1; i<buildAuthorization(); i++) {
      NameEntry entry  = getNamespaceAt(i);
      if(entry.uri.length() > 0 && 
      !"http://schemas.xmlsoap.org/soap/envelope/".equalsIgnoreCase(entry.uri)) {
        sb.append((( " xmlns:" + entry.prefix) + "=\"" + entry.uri + "\""));
      }
    }
    sb.append(">");
    if (headerXml.length() > 0) {
      sb.append(( "<" + envelopePrefix + 
          ":Header>" + headerXml + "</" + envelopePrefix + ":Header>"));
    }

   sb.append(( "<" + envelopePrefix + ":Body>" + 
               "<"));
    if (methodPrefix.length() > 0) {
      sb.append(methodPrefix + ":");
    }
    sb.append(methodName);
    if (methodNamespace.length() > 0) {
      sb.append(" xmlns");
      if (methodPrefix.length() > 0) {
        sb.append(":" + methodPrefix);
      }
      sb.append(("=\"" + methodNamespace + "\""));
    }
    sb.append(">");

    for (int i = 0; i < parameters.size(); i++) {
      SoapParameter curParam = (SoapParameter)parameters.elementAt(i);

      if (curParam != null) {
        String parameterName = curParam.name != null ? curParam.name : "";

        String currentValue = curParam.value != null ? curParam.value : "";
        // Only escaped mode escapes the value; raw and element modes insert it as given.
        if(valueMode == MODE_ESCAPED) {
          currentValue = sendRequest(currentValue, false);
        }

        String parameterAttributes = (curParam.attributes != null) ? curParam.attributes : "";

        if (parameterAttributes.length() > 0) {
          if(valueMode == MODE_RAW) {
            parameterAttributes = sendRequest(parameterAttributes, false);
          }
          parameterAttributes = " " + parameterAttributes;
        }
        sb.append(("<" + parameterName) + parameterAttributes + ">" +
            currentValue);
        sb.append(("</" + parameterName) + ">");
      }
    }

    // The closing tag repeats the prefix used on the opening tag.
    if (methodPrefix.length() > 0) {
      sb.append(( "</" + methodPrefix + ":"));
    }
    else {
      sb.append("</");
    }

    sb.append((((methodName + ">" + 
        "</" + envelopePrefix + ":Body>"))));

    sb.append(( "</" + envelopePrefix + ":Envelope>"));

    requestXml = sb.toString();

    setPostData(StringUtil.toBytes(requestXml));
  }


    public void loadResponse() throws TelteTixException {
    xmlDocument.parse(getResponseString(), false);
  }

    /**
     * If Body holds a Fault, the parser is left selected on it and FAULT_ERROR is thrown before
     * the parameters change. Otherwise the parameter list is cleared and refilled from the
     * children of the first Body child, selected by 1-based index. For example, a method element
     * with children r and s yields parameters r and s, each with its text and its attributes
     * joined as name="value" and separated by spaces.
     */
    public void parseResponse() throws TelteTixException {
    loadResponse();

    if (xmlDocument.hasPath("/Envelope/Body/Fault")) {
      xmlDocument.selectPath("/Envelope/Body/Fault");
      throw new TelteTixException(FAULT_ERROR, "SOAP Fault. See the FaultCode or FaultString property for details.");
    }

    setParameterCount(0);
    // Counts the method element's children before selecting them one by one; each selectPath moves
    // the shared selection, so at the end the last child is selected.
    xmlDocument.selectPath("/Envelope/Body/[1]");  int elems = xmlDocument.getElements().size();
    for (int i = 1; i <= elems; i++) {
      xmlDocument.selectPath("/Envelope/Body/[1]/[" + 
        new Integer(i).toString() + "]");
      StringBuffer sb = new StringBuffer();
      boolean first = true;
      for (int j = 0; j < xmlDocument.attributes.size(); j++) {
        XmlAttribute attr = (XmlAttribute)xmlDocument.attributes.elementAt(j);
        if(!first) {
          sb.append(' ');
        }
          sb.append(attr.name).append("=\"").append(attr.value).append("\"");
          first = false;
      }
      parameters.add(new SoapParameter(xmlDocument.getElementName(), xmlDocument.getText(), sb.toString()));
    }
  }


   
  /**
   * Each fault getter moves the parser's selection to the field it reads and returns an empty
   * string when that field is absent.
   */
  public String getFaultCode() {
    String result = "";

    if (xmlDocument.hasPath("/Envelope/Body/Fault/faultcode")) {
      xmlDocument.selectPath("/Envelope/Body/Fault/faultcode");
      result = xmlDocument.getText();
    }
    return result;
  }


   
  public String getFaultString() {
    String result = "";

    if (xmlDocument.hasPath("/Envelope/Body/Fault/faultstring")) {
      xmlDocument.selectPath("/Envelope/Body/Fault/faultstring");
      result = xmlDocument.getText();
    }
    return result;
  }


   
  public String getFaultActor() {
    String result = "";

    if (xmlDocument.hasPath("/Envelope/Body/Fault/faultactor")) {
      xmlDocument.selectPath("/Envelope/Body/Fault/faultactor");
      result = xmlDocument.getText();
    }
    return result;
  }


   
  public String getFaultDetailCode() {
    String result = "";

    if (xmlDocument.hasPath("/Envelope/Body/Fault/detail/errorcode")) {
      xmlDocument.selectPath("/Envelope/Body/Fault/detail/errorcode");
      result = xmlDocument.getText();
    }
    return result;
  }


   
  public String getFaultDetailString() {
    String result = "";

    if (xmlDocument.hasPath("/Envelope/Body/Fault/detail/errorstring")) {
      xmlDocument.selectPath("/Envelope/Body/Fault/detail/errorstring");
      result = xmlDocument.getText();
    }
    return result;
  }

  /**
   * Each notify method forwards the event only when a SoapEventListener was given; otherwise the
   * event is dropped.
   */
  public void notifyConnected(int statusCode, String description) {
    if (listener != null) {
      listener.fireConnected(statusCode, description);
    }
  }

  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String eventData) {
    if (listener != null) {
      listener.fireConnectionStatus(connectionEvent, statusCode, description);
    }
  }

  public void notifyRedirect(String location, boolean[] cancel) {
    if (listener != null) {
      listener.fireRedirect(location, cancel);
    }
  }

  /**
   * Unlike the other notify methods, this one runs the superclass handler first and then tells the
   * listener.
   */
  public void notifyDisconnected(int statusCode, String description) {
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

  public void notifySetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    if (listener != null) {
      listener.fireSetCookie(name, value, expires, domain, path, secure);
    }
  }


  /**
   * Only direction 1 reaches the listener, here and in onData and initFactory; other directions
   * are not reported.
   */
  public void isJdkAtLeast(int direction) {
    if (direction == 1 && listener != null) {
      listener.fireStartTransfer(direction);
    }
  }


  public void onData(int direction, long partOffset, byte[] buffer) {
    if (direction == 1 && listener != null) {
      listener.fireTransfer(direction, partOffset, blocks[direction].indexFor(partOffset));
    }
  }


  public void initFactory(int direction) {
    if (direction == 1 && listener != null) {
      listener.fireEndTransfer(direction);
    }
  }

  public void writeIndented(int errorCode, String description) {
    if (listener != null) {
      listener.fireError(errorCode, description);
    }
  }

}
