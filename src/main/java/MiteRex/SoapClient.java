/*
 * Builds a SOAP envelope from a method name, a namespace, optional header XML and a list of
 * ReportPage parameters, posts it through the inherited HTTP client with a SOAPAction header, and
 * parses the reply back into that same list. Operations go through run and executeOperation, which
 * allow one operation at a time under actionLock, record a thrown ControlException and raise it at
 * the end, and return the client to idle. The owned XmlParser holds the parsed reply and a current
 * selection that the getXml accessors read and that parseEnvelope and the fault getters move.
 */
package MiteRex;

import java.util.Vector;

public class SoapClient extends HttpClient
{

  //Errors
  public static final int ERR_BUSY = 168;
  public static final int ERR_BAD_RESPONSE = 169;
  public static final int ERR_BAD_ARG = 170;
  public static final int ERR_NO_METHOD_NAME = 171;
  public static final int ERR_NO_METHOD_URI = 172;
  public static final int ERR_SOAP_FAULT = 173;
  public static final int ERR_PARAM_NOT_FOUND = 174;

  //constants used to indicate the current action
  private static final int opNone = 0;
  private static final int opReset = 1;
  private static final int opBuild = 2;
  private static final int opBuildRequest = 3;
  private static final int opSend = 4;
  private static final int opParse = 5;

  /**
   * Mode 0 escapes parameter values when building and escapes response content in
   * getResponseValue; mode 1 escapes parameter attributes instead and returns content raw; mode 2
   * makes getResponseValue return the whole element; any other value escapes nothing and gives an
   * empty response value.
   */
  public int encodingMode = 0;
  /**
   * Written as the encodingStyle attribute of the Envelope element; an empty string leaves the
   * attribute out.
   */
  public String encodingUri = "http://schemas.xmlsoap.org/soap/encoding/";
  public String headerXml = "";
  public String methodName = "";
  public String methodNamespace = "";
  /**
   * Sent as the SOAPAction header, and overwritten by setMethodName and setMethodNamespace.
   */
  public String soapAction = "";

  /**
   * Id of the running operation, opNone when idle; it is checked and set under actionLock in
   * executeOperation.
   */
  private int operation = opNone;
  /**
   * Last envelope built by buildEnvelope, returned by the RequestPacket property.
   */
  private String requestXml = "";
  /**
   * Holds the request parameters before a call and the response parameters after parseEnvelope,
   * both as ReportPage entries.
   */
  public Vector parameters = new Vector();
  private String methodPrefix = "m";
  private String encodingStyleAttr = "encodingStyle";

  /**
   * Owns the parsed response, its namespace list and the current element selection.
   */
  private XmlParser xmlParser = null;
  private DeviceMetrics metrics = null;

  /**
   * The observer goes to the base class, and it is also kept as metrics when it implements
   * DeviceMetrics. The XmlParser gets no observer but shares the context. A ControlException from
   * the parser setup is swallowed, so construction does not fail on it.
   */
  public SoapClient(Object observer, Object context)
  {
    //forward the params to our base class
    super(observer, context);
    //keep a reference to the listener interface for callbacks
    if (observer instanceof DeviceMetrics)
    {
      metrics = (DeviceMetrics)observer;
    }
    setTransferredDataLimit(0L);
    setContentType("text/xml");
    xmlParser = new XmlParser(null, context);
    try
    {
      xmlParser.buildDom = true;
      xmlParser.setValidate(true);
      setParameterCount(0);
    }
    catch (ControlException ce)
    {
    }
  }

  /**
   * Retrieves or sets the value of a property.
   */
  public String readHeader(NameValuePair pr) throws ControlException
  {
    //prefix handling properties are forwarded to the XML parser
    if (pr.matchesName("IgnoreBadAttributePrefixes") ||
        pr.matchesName("IgnoreBadElementPrefixes"))
      return xmlParser.readHeader(pr);
    else if (pr.matchesName("MethodNamespacePrefix"))
    {
      // Read when pr carries no value and written otherwise; a write ends at the empty return at
      // the end of the method. buildEnvelope uses this prefix on the method element and its xmlns
      // declaration, and an empty prefix gives an unprefixed element with a default namespace.
      if (pr.valueless)
        return methodPrefix;
      else
        methodPrefix = pr.value;
    }
    else if (pr.matchesName("EncodingStyleNamespacePrefix"))
    {
      // The stored text is the local name of the encodingStyle attribute, written on the Envelope
      // under the envelope prefix.
      if (pr.valueless)
        return encodingStyleAttr;
      else
        encodingStyleAttr = pr.value;
    }
    else if (pr.matchesName("XSubTree") && pr.valueless)
      return getXmlTree();
    else if (pr.matchesName("RequestPacket") && pr.valueless)
      return requestXml;
    //otherwise, forward to the base class
    else return super.readHeader(pr);
    // Only the two prefix setters reach this line; XSubTree and RequestPacket are read-only here,
    // so giving either a value passes the pair on to the base class.
    return "";
  }

  /**
   * Builds the XML request.
   */
  public void buildRequest() throws ControlException
  {
    // Only fills requestXml and the post data; nothing is sent.
    run(opBuildRequest);
  }

  /**
   * Parses the XML response packet.
   */
  public void parseResponse() throws ControlException
  {
    run(opParse);
  }

  /**
   * Runs operation 0, which only processes pending events.
   */
  public void resetCall() throws ControlException
  {
    run(opNone);
  }

  /**
   * Resets the state.
   */
  public void resetState() throws ControlException
  {
    // Runs opBuild, which discards the post data, the parser contents and all parameters, and then
    // restores the text/xml content type.
    run(opBuild);
  }

  /**
   * Sends the data to the server.
   */
  public void send() throws ControlException
  {
    run(opSend);
  }

  /**
   * Builds the request, sends it and parses the response.
   */
  public void resetDefaults() throws ControlException
  {
    // Runs opReset, the full build, send and parse cycle, so methodName and methodNamespace must
    // be set first.
    run(opReset);
  }

  /**
   * Linear, case-sensitive search by name: with duplicate names the first entry wins, and no match
   * throws ERR_PARAM_NOT_FOUND rather than returning an empty value.
   */
  public String getParameter(String name) throws ControlException
  {
    for (int i = 0; i < parameters.size(); i++)
    {
      ReportPage p = (ReportPage)parameters.elementAt(i);
      if (p.name.equals(name))
        return p.value;
    }
    throw new ControlException(ERR_PARAM_NOT_FOUND, "The requested parameter was not found.");
  }

  /**
   * The Namespace constructor takes the URI first. Entries added here are later read by
   * buildEnvelope for xmlns declarations and by getEnvelopePrefix.
   */
  public void addNamespace(String prefix, String uri) throws ControlException
  {
    xmlParser.namespaces.add(new Namespace(uri, prefix));
  }

  /**
   * Appends without replacing an entry of the same name, so parameters are written into the
   * envelope in insertion order.
   */
  public void addParameter(String name, String value) throws ControlException
  {
    parameters.add(new ReportPage(name, value));
  }

  public int getCurrentOperation()
  {
    return operation;
  }

  public void setSoapAction(String pSoapAction) throws ControlException
  {
    soapAction = pSoapAction != null ? pSoapAction : "";
  }

  /**
   * Whenever the name or the namespace is non-empty, soapAction is rebuilt as namespace#name,
   * replacing any value set by setSoapAction; e.g. urn:calc and Add give urn:calc#Add. Call
   * setSoapAction after both setters to use another value.
   */
  public void setMethodName(String pMethodName) throws ControlException
  {
    methodName = pMethodName != null ? pMethodName : "";
    if (methodNamespace.length() > 0 || methodName.length() > 0)
      soapAction = new StringBuffer(methodNamespace).append('#').append(methodName).toString();
  }

  /**
   * Same derivation as setMethodName; with only the namespace set so far, urn:calc gives urn:calc#
   * until the name follows.
   */
  public void setMethodNamespace(String pMethodNamespace) throws ControlException
  {
    methodNamespace = pMethodNamespace != null ? pMethodNamespace : "";
    if (methodNamespace.length() > 0 || methodName.length() > 0)
      soapAction = new StringBuffer(methodNamespace).append('#').append(methodName).toString();
  }

  public Namespace getNamespace(int index) throws ControlException
  {
    return xmlParser.getNamespace(index);
  }

  public String getXmlTree()
  {
    return xmlParser.getSubTree();
  }

  /**
   * Returns the parser's own list, so changing it changes what buildEnvelope and getEnvelopePrefix
   * see.
   */
  public Vector getNamespaces()
  {
    return xmlParser.namespaces;
  }

  /**
   * Returns the parser's namespace count, which buildEnvelope uses as the bound of its namespace
   * loop.
   */
  public int getXmlDepth()
  {
    return xmlParser.getNamespaceCount();
  }

  public int getParameterCount()
  {
    return parameters.size();
  }

  /**
   * Vector.setSize truncates the list or pads it with null entries; only 0 is passed here, which
   * empties the list, and a negative count is rejected with error 202.
   */
  private void setParameterCount(int pParameterCount) throws ControlException
  {
    if (pParameterCount >= 0)
      parameters.setSize(pParameterCount);
    else
      throw new ControlException(202, "SOAPParamCount must be greater than or equal to 0.");
  }

  public void addParameter(ReportPage param)
  {
    parameters.add(param);
  }

  public String getXmlValue(String pPath)
  {
    return xmlParser.getPathValue(pPath);
  }

  /**
   * Later entries shift down by one; an index outside 0..size-1 makes Vector throw
   * ArrayIndexOutOfBoundsException.
   */
  public void removeParameter(int index)
  {
    parameters.removeElementAt(index);
  }

  public String getFirstParameterValue()
  {
    if (parameters.size() != 0)
    {
      // A null first entry gives the empty string, as an empty list does.
      ReportPage rp = (ReportPage)parameters.elementAt(0);
      return rp != null ? rp.value : "";
    }
    else
      return "";
  }

  public void setEncodingUri(String pEncodingUri) throws ControlException
  {
    encodingUri = pEncodingUri != null ? pEncodingUri : "";
  }

  public void setHeaderXml(String pHeaderXml) throws ControlException
  {
    headerXml = pHeaderXml != null ? pHeaderXml : "";
  }

  public String getResponseString()
  {
    byte[] packet = getResponseBody();
    // Falls back to the captured response when the response body is empty.
    packet = packet.length != 0 || responseCapture == null ? packet : responseCapture.toByteArray();
    return StringUtil.fromBytes(packet);
  }

  /**
   * resetState must come first: it runs opBuild, which sets empty post data, so text set before it
   * would be lost. It also empties the parameters and the parser. A null text posts an empty body.
   */
  public void setPostText(String pText) throws ControlException
  {
    resetState();
    setPostData((pText != null) ? StringUtil.toBytes(pText) : ProtocolBase.emptyBytes);
  }

  public int getXmlIndex()
  {
    return xmlParser.currentIndex;
  }

  public void setXmlIndex(int pIndex)
  {
    xmlParser.currentIndex = pIndex;
  }

  public Vector getXmlNodes()
  {
    return xmlParser.getNodes();
  }

  /**
   * Counts the children of the element currently selected in the parser.
   */
  public int getXmlChildCount()
  {
    return xmlParser.getChildren().size();
  }

  public String getXmlName()
  {
    return xmlParser.getElementName();
  }

  public String getXmlText()
  {
    return xmlParser.getText();
  }

  public String getXmlNamespace()
  {
    return xmlParser.getNamespaceUri();
  }

  public String getXmlPrefix()
  {
    return xmlParser.prefix;
  }

  /**
   * Moves the parser selection that the getXml accessors, getXAttributes, getXParent, getXPath and
   * attr read.
   */
  public void selectXmlPath(String path) throws ControlException
  {
    xmlParser.selectPath(path);
  }

  public String getXmlAttributes()
  {
    return xmlParser.getAttributeText();
  }

  /** The attributes (XmlAttribute) of the element selected in the response. */
  public Vector getXAttributes()
  {
    return xmlParser.attributes;
  }

  /** The name of the selected element's parent ("" for the document element). */
  public String getXParent()
  {
    return xmlParser.getParent();
  }

  /** The path of the selected element, e.g. "/Envelope/Body/AddResponse". */
  public String getXPath()
  {
    return xmlParser.getPath();
  }

  /** The value of the selected element's attribute ("" when it has none by that name). */
  public String attr(String name)
  {
    return xmlParser.getAttribute(name);
  }

  /**
   * Works on the element currently selected in the parser; e.g. content a<b gives a&lt;b in mode
   * 0, a<b in mode 1 and <name>a<b</name> in mode 2.
   */
  public String getResponseValue()
  {
    String s = "";
    switch (encodingMode)
    {
      case 0:
        s = escapeXml(xmlParser.getContent(), false);
        break;
      case 1:
        s = xmlParser.getContent();
        break;
      case 2:
        s = buildXmlElement();
        break;
      default:
        break;
    }
    return s;
  }

  /**
   * Wraps the selected element's content in tags named by getElementName, without escaping; e.g.
   * sum with 5 gives <sum>5</sum>, and empty content gives <sum/>.
   */
  public String buildXmlElement()
  {
    String s = "";
    if (xmlParser.getContent().length() > 0)
      s = "<" + xmlParser.getElementName() + ">" + xmlParser.getContent() + "</" + xmlParser.getElementName() + ">";
    else
      s = "<" + xmlParser.getElementName() + "/>";
    return s;
  }

  /**
   * Runs the operation specified by the <code>operation</code> parameter.
   */
  public void run(int operation) throws ControlException
  {
    // Any id is accepted; an id outside the known operations still marks the client busy and
    // clears pending state, and then does nothing.
    executeOperation(operation);
  }

  /**
   * Escapes <, > and &, and the double quote only when pEscapeQuotes is set. Every other character
   * is copied unchanged, e.g. a<b & "c" gives a&lt;b &amp; "c" without quote escaping.
   */
  private static String escapeXml(String pText, boolean pEscapeQuotes)
  {
    StringBuffer sb = new StringBuffer();
    for (int index = 0; index < pText.length(); index++)
    {
      char c = pText.charAt(index);
      switch (c)
      {
        case ' ':
        case '\r':
        case '\n':
        case '\t':
          sb.append(c);
          break;
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '"':
          if (!pEscapeQuotes)
            sb.append(c);
          else
            sb.append("&quot;");
          break;

        case '&':
          sb.append("&amp;");
          break;
        default:
          sb.append(c);
          break;
      }
    }
    return sb.toString();
  }

  //start an action
  private void executeOperation(int operationId) throws ControlException
  {
    //operation 0 only processes pending events
    if (operationId == opNone)
    {
      // opNone skips the busy check, so it can run while another operation is in progress.
      processEvents();
      return;
    }
    // Checking and claiming operation under one lock lets only one caller start; a second caller
    // gets ERR_BUSY. Pending state is cleared before the new id is stored.
    synchronized(((ProtocolBase) this).actionLock)
    {
      if (operation != opNone)
        throw new ControlException(ERR_BUSY, "Busy performing current operation.");
      clearPending();
      operation = operationId;
    }
    try
    {
      //perform the action that was passed in
      switch (operationId)
      {
        // Full cycle: build the envelope into the post data, call the same base run(2) that opSend
        // uses, then parse the reply into parameters.
        case opReset:
          buildEnvelope();
          super.run(2);
          parseEnvelope();
          break;
        // Clears the post data, the parser and the parameters, calls base run(4), and then sets
        // text/xml again, so the content type is text/xml whatever run(4) left.
        case opBuild:
          setPostData(ProtocolBase.emptyBytes);
          xmlParser.reset();
          setParameterCount(0);
          super.run(4);
          setContentType("text/xml");
          break;
        case opBuildRequest:
          buildEnvelope();
          break;
        // Post data is cleared after a successful send so the next request does not reuse the
        // body; on failure the catch block clears it too.
        case opSend:
          super.run(2);
          setPostData(ProtocolBase.emptyBytes);
          break;
        case opParse:
          parseEnvelope();
          break;
        default:
          break;

      }
    }
    catch (ControlException ce)
    {
      // On failure the post data is cleared, and a reply whose content type contains xml is still
      // parsed so its details become readable. A ControlException thrown by that parse, such as
      // ERR_SOAP_FAULT, leaves this block in place of ce and skips setLastError; the finally block
      // still runs.
      setPostData(ProtocolBase.emptyBytes);
      //can only parse xml...
      if (returnedContentType.indexOf("xml") > -1)
        parseEnvelope();
      setLastError(ce);
    }
    finally
    {
      //whether an exception occurred or not,
      //when the action ends make sure we clean up
      synchronized (((ProtocolBase) this).actionLock)
      {
        // Cleared before the error is raised, so the client is idle again even when
        // throwPendingError throws. Error 201 resets the connection first.
        operation = opNone;
        //if an error was recorded
        if (((ProtocolBase) this).lastError != null)
        {
          //on error 201, reset the connection first
          if (((ProtocolBase) this).lastError.errorCode == 201)
            abortAndClose();
          // Raises the recorded error; operation is already opNone by then, so a new operation can
          // start after the caller catches it.
          throwPendingError();
        }
      }
    }
  }

  /**
   * Appends the header line to the buffer passed in; an empty soapAction still writes a SOAPAction
   * header with an empty value.
   */
  public void addHeaders(StringBuffer pHeader)
   {
     pHeader.append("SOAPAction: ").append(soapAction).append("\r\n");
   }

   private String getEnvelopePrefix()
   {
     //try and get the envelope prefix
     for (int i = 0; i < getNamespaces().size(); i++)
     {
       // Scans the list from the start and returns the prefix of the first entry whose URI equals
       // the SOAP envelope URI, ignoring case; SOAP-ENV is used when no entry matches or the list
       // is empty.
       Namespace ns = (Namespace)getNamespaces().get(i);
       //use the prefix of the first matching namespace
       if ("http://schemas.xmlsoap.org/soap/envelope/".equalsIgnoreCase(ns.uri))
       {
         return ns.prefix;
       }
     }
     return "SOAP-ENV";
   }

   /**
    * methodName and methodNamespace must both be set. With the default prefixes, method Add in
    * urn:calc with one parameter a=1 gives <SOAP-ENV:Body><m:Add
    * xmlns:m="urn:calc"><a>1</a></m:Add></SOAP-ENV:Body> inside the Envelope. The text is kept in
    * requestXml and set as post data; nothing is sent.
    */
   public void buildEnvelope() throws ControlException
   {
     //methodname
     if (methodName.length() == 0)
       throw new ControlException(ERR_NO_METHOD_NAME, "No method name. Please specify a valid MethodName.");
     //namespace
     if (methodNamespace.length() == 0)
       throw new ControlException(ERR_NO_METHOD_URI, "No method URI. Please specify a valid MethodURI.");
     //the envelope prefix defaults to SOAP-ENV
     String prefix = getEnvelopePrefix();
     String envUri = "http://schemas.xmlsoap.org/soap/envelope/";
     StringBuffer sb = new StringBuffer();
     sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
     //build the soap envelope
     sb.append("<" + prefix + ":Envelope xmlns:" + prefix + "=\"" + envUri + "\"");
     // With the default prefix and attribute name this writes SOAP-ENV:encodingStyle carrying
     // encodingUri.
     if (encodingUri.length() > 0)
     {
       sb.append(" " + prefix + ":" + encodingStyleAttr + "=\"" + encodingUri + "\"");
     }
     //namespaces and prefixes
     for (int i = 1; i < getXmlDepth(); i++)
     {
       // The loop starts at index 1; entries with an empty URI, and any with the envelope URI,
       // already declared on the element, are skipped.
       Namespace ns = getNamespace(i);
       if (ns.uri.length() > 0)
       {
         //skip the envelope namespace since it was added already
         if (!envUri.equalsIgnoreCase(ns.uri))
         {
           sb.append(" xmlns:" + ns.prefix + "=\"" + ns.uri + "\"");
         }
       }
     }
     //end envelope element
     sb.append(">");
     //add the headers
     if (headerXml.length() > 0)
     {
       sb.append("<" + prefix + ":Header>" + headerXml + "</" + prefix + ":Header>");
     }
     //start the body
     sb.append("<" + prefix + ":Body>" + "<");
     //add the method prefix
     if (methodPrefix.length() > 0)
     {
       sb.append(new StringBuffer(methodPrefix).append(":").toString());
     }
     //add the method
     sb.append(methodName);
     //declare the method namespace
     if (methodNamespace.length() > 0)
     {
       sb.append(" xmlns");
       if (methodPrefix.length() > 0)
       {
         sb.append(":" + methodPrefix);
       }
       sb.append("=\"" + methodNamespace + "\"");
     }
     sb.append(">");
     //params
     for (int i = 0; i < parameters.size(); i++)
     {
       ReportPage param = (ReportPage)parameters.elementAt(i);
       // Null entries, such as padding from Vector.setSize, are skipped; a null name, value or
       // attribute string is written as empty, and element names are written as given.
       if (param != null)
       {
         //valid start tag
         String elem = param.name;
         elem = elem == null ? "" : elem;
         String value = param.value;
         value = value == null ? "" : value;
         //escape the value if we're using string parsing
         if (encodingMode == 0)
           value = escapeXml(value, false);
         String attrs = param.attributes;
         attrs = attrs == null ? "" : attrs;
         // Values are escaped only in mode 0, and attributes only in mode 1, where their quotes are
         // kept.
         if (attrs.length() > 0)
         {
           //escape the attributes if the element is written as xml
           if (encodingMode == 1)
             attrs = escapeXml(attrs, false);
           attrs = " " + attrs;
         }
         // E.g. name a, attributes x="1" and value 1 give <a x="1">1</a>.
         sb.append("<" + elem + attrs + ">" + value);
         sb.append("</" + elem + ">");
       }
     }
     //close the tag we started for the method
     if (methodPrefix.length() > 0)
       sb.append("</" + methodPrefix + ":");
     else
       sb.append("</");
     // Closes the method element with the prefix it was opened with, then Body and Envelope.
     sb.append(methodName + ">" + "</"
                     + prefix + ":Body>");
     sb.append("</" + prefix + ":Envelope>");
     //set the request string to be sent
     requestXml = sb.toString();
     setPostData(StringUtil.toBytes(requestXml));
   }

   public void loadResponse() throws ControlException
   {
     // Parses the text from getResponseString, which uses the captured response when the body is
     // empty.
     xmlParser.parse(getResponseString(), false);
   }

   public void parseEnvelope() throws ControlException
   {
     //load the response into the parser
     loadResponse();
     // The Fault check comes first: the parser is left selected on the Fault element, the
     // parameters keep their old contents, and ERR_SOAP_FAULT is thrown so the fault getters can
     // read the details.
     if (xmlParser.hasPath("/Envelope/Body/Fault"))
     {
       xmlParser.selectPath("/Envelope/Body/Fault");
       throw new ControlException(ERR_SOAP_FAULT, "SOAP Fault. See the FaultCode or FaultString property for details.");
     }
     // The response replaces the request parameters: each child of the first element under Body
     // becomes one ReportPage, e.g. <AddResponse><sum>5</sum></AddResponse> gives name sum, value
     // 5 and no attributes.
     setParameterCount(0);
     xmlParser.selectPath("/Envelope/Body/[1]");
     int size = xmlParser.getChildren().size();
     // Paths are 1-based and absolute, so each child is selected afresh rather than relative to
     // the last selection; when the loop ends the parser stays on the last child.
     for (int i = 1; i <= size; i++)
     {
       xmlParser.selectPath("/Envelope/Body/[1]/[" + i + "]");
       //build the attribute string
       StringBuffer attr = new StringBuffer();
       boolean first = true;
       // Attributes are joined as name="value" pairs separated by single spaces, with values not
       // escaped, e.g. x="1" y="2".
       for (int n = 0; n < xmlParser.attributes.size(); n++)
       {
         XmlAttribute a = (XmlAttribute)xmlParser.attributes.elementAt(n);
         if (!first)
           attr.append(' ');
         attr.append(a.name);
         attr.append("=\"");
         attr.append(a.value);
         attr.append("\"");
         first = false;
       }
       parameters.add(new ReportPage(xmlParser.getElementName(), xmlParser.getContent(), attr.toString()));
     }
   }

   /**
    * Like the other two fault getters, this moves the parser selection to the element it reads, so
    * later getXml calls see that element; a missing element gives the empty string.
    */
   public String getFaultCode()
   {
     if (xmlParser.hasPath("/Envelope/Body/Fault/faultcode"))
     {
       xmlParser.selectPath("/Envelope/Body/Fault/faultcode");
       return xmlParser.getContent();
     }
     else
       return "";
   }

   public String getFaultString()
   {
     if (xmlParser.hasPath("/Envelope/Body/Fault/faultstring"))
     {
       xmlParser.selectPath("/Envelope/Body/Fault/faultstring");
       return xmlParser.getContent();
     }
     else
       return "";
   }

   public String getFaultActor()
   {
     if (xmlParser.hasPath("/Envelope/Body/Fault/faultactor"))
     {
       xmlParser.selectPath("/Envelope/Body/Fault/faultactor");
       return xmlParser.getContent();
     }
     else
       return "";
   }

  public void notifyConnected(int statusCode, String description)
  {
    if (metrics != null)
      metrics.fireConnected(statusCode, description);
  }

  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String intermediaryAddr)
  {
    if (metrics != null)
      metrics.fireConnectionStatus(connectionEvent, statusCode, description);
  }

  public void notifyRedirect(String location, boolean[] accept)
  {
    // The same array reaches the observer as its cancel parameter, so a value the observer writes
    // into it is visible to the caller after this returns.
    if (metrics != null)
      metrics.fireRedirect(location, accept);
  }

  public void notifyDisconnected(int statusCode, String description)
  {
    // The base class handles the disconnect before the observer hears of it.
    super.notifyDisconnected(statusCode, description);
    if (metrics != null)
      metrics.fireDisconnected(statusCode, description);
  }

  public void notifyHeader(String field, String value)
  {
    if (metrics != null)
      metrics.fireHeader(field, value);
  }

  public void notifyStatus(String httpVersion, int statusCode, String description)
  {
    if (metrics != null)
      metrics.fireStatus(httpVersion, statusCode, description);
  }

  public void notifySetCookie(String name, String value, String expires, String domain, String path, boolean secure)
  {
    if (metrics != null)
      metrics.fireSetCookie(name, value, expires, domain, path, secure);
  }

  public void onProgress(int direction)
  {
    // Only direction 1 transfers reach metrics; onData and onStateChanged apply the same filter.
    if (direction == 1 && metrics != null)
      metrics.fireStartTransfer(direction);
  }

  public void onData(int direction, long bytesReceived, byte[] data)
  {
    if (direction == 1 && metrics != null)
      metrics.fireTransfer(direction, bytesReceived, parts[direction].percentOf(bytesReceived));
  }

  public void onStateChanged(int direction)
  {
    if (direction == 1 && metrics != null)
      metrics.fireEndTransfer(direction);
  }

  public void fireError(int errorCode, String description)
  {
    if (metrics != null)
      metrics.fireError(errorCode, description);
  }
}
