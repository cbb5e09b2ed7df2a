package MiteRex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class AtomPublisher extends HttpClient   {

    /**
     * <p>Error code used when a property name is invalid.</p>
     */
    public static final int INVALID_PROPERTY_ERROR = 501;


    private static final byte[] UTF8_BOM = new byte[]
    {
        (byte)0xEF, (byte)0xBB, (byte)0xBF
    };

    private static String DEFAULT_NS_ATTR = "xmlns";
	

	/**
     * <p>Contains the list of namespaces that are or that will be declared as attributes of the feed node.
     * This collection is populated when a feed is parsed.</p>  <p>The user can modify this list to
     * specify the required namespaces before making requests with the <b>postMedia</b> or <b>putMedia</b> methods.</p>
     */
    public Vector namespaces = new Vector();

    /**
     * <p>A list of options to include as elements of the feed node.</p>
     */
    public XmlCodec options = new XmlCodec();

    /**
     * <p>A collection of entries in the feed.</p>  <p>Use this collection to access the entries that were
     * parsed from the XML document.</p>
     */
    public EntryList entries = null;

    /**
     * <p>The entry sent by <b>postMedia</b> or <b>putMedia</b> when no file name is set.</p>
     */
    public FeedEntry entry = new FeedEntry();

    private byte[] content = ProtocolBase.EMPTY;
    private XmlParser feedDocument = null;
    private XmlParser entryDocument = null;


    /**
     * <p>Use this property to specify a filename to read.</p>  <p>If this property is specified, only that
     * file will be posted or put to the server.</p>
     */
    public String fileName = "";

    /**
     * <p>Use this property to specify a slug for a Post or Put.</p>
     */
    public String slug = "";

    private String preamble = "";
    private String contentType2 = "";
    private int maxEntries = -1;
	private HttpClientListener listener5 = null;
	
	
	public AtomPublisher(Object eventListener, Object jaImpl) 		{
		super(eventListener, jaImpl);
		if(eventListener instanceof HttpClientListener) listener5 = (HttpClientListener)eventListener;
		
        setTransferredDataLimit(0L);	
        feedDocument = new XmlParser(this, jaImpl);
        entryDocument = new XmlParser(this, jaImpl);
        codec.setCharset("UTF-8");
        try {
	   	 	validateUrl();
        }
        catch (ControlException e) {   	
        }
    }

    /**
     * Resets the options, entries, namespaces and parsers.
     */
    public void validateUrl() throws ControlException
    {
        options = new XmlCodec();
        entries = new EntryList(options.root);
        entry = new FeedEntry();
    	content = ProtocolBase.EMPTY;
    	namespaces.clear();
    	feedDocument.reset();
    	feedDocument.setNamespaceAware(true);
    	entryDocument.reset();
    	entryDocument.setNamespaceAware(true);
    	
    	feedDocument.setDefaultNamespace("http://www.w3.org/2005/Atom");
    	entryDocument.setDefaultNamespace("http://www.w3.org/2005/Atom");
    	
    }
    
    /**
     * Returns the feed document, rebuilding it first when it was changed.
     */
    public byte[] getBody()
    {
        if (resetDefaults()) {
            try
            {
                buildProxyAuth();
            }
            catch (ControlException ex)
            {
            	content =codec.encode(ex.getMessage()) ;
            }
        }

        return content;
    }

    // True when the options or any entry were changed
    private boolean resetDefaults()
    {
        if (options.dirty) {
            return true;
        }

        for (int i = 0; i < entries.size(); i++) {
            if (((FeedEntry)entries.elementAt(i)).dirty) {
                return true;
            }
        }

        return false;
    }

    private void setDirty(boolean dirty)
    {
        options.dirty = dirty;
        for (int i = 0; i < entries.size(); i++) {
            ((FeedEntry)entries.elementAt(i)).dirty = dirty;
        }
    }

    public int finishResponse()
    {
        return namespaces.size();
    }

    /**
     * <p>Sets the XmlCodec holding the feed options and marks it as changed.</p>  
     */
    public void setOptions(XmlCodec options)
    {
        this.options = options;
        this.options.dirty = true;
    }

    /**
     * <p>Use this property to specify the ContentType to use when sending data.</p>
     */
    public void setContentType(String value)
    {
        contentType2 = value;
    }

    public String getContentType()
    {
        return contentType2;
    }

    /**
     * Returns the number of entries.
     */
    public int checkStatus()
    {
        return entries.size();
    }

    /**
     * <p>Use this property to specify extra headers to be sent with the request.</p>
     */
    public void setExtraHeaders(String value)
    {
        preamble = StringUtil.normalize(value);
    }

    public String getExtraHeaders()
    {
        return preamble;
    }

    /**
     * <p>Reads or sets the MaxEntries setting; other settings are passed to the base class.</p>
     */
    public String readHeader(NameValuePair pair) throws ControlException
    {
				
        if (pair.matchesName("MaxEntries")) {
            if (pair.valueless) {
                return "" + maxEntries;
            }
            else  {
                maxEntries = pair.asInt();
            }

            return "";
        }

        else {
        
        	return super.readHeader(pair);
        }

    
    }

    /**
     * <p>Use this method to add namespaces to the root feed node as declarations.</p>
     */
    public void addNamespace(String prefix, String uri)
    {
        namespaces.add(new Namespace(uri, prefix));
    }

    /**
     * <p>Use this method to make a delete request.</p>
     */
    public void sendRequest(String editUrl)
    {
        clearInflater();
        super.setContentType(contentType2);
        setPostData(ProtocolBase.EMPTY);
        delete(editUrl);
    }

    // Sets the extra headers, adding a Slug header when a slug is set
    private void clearInflater()
    {
        StringBuffer sb = new StringBuffer(preamble);
        if (slug.length() > 0) {
            sb.append("Slug: " + slug + "\r\n");
        }

        super.setExtraHeaders(sb.toString());
    }

    /**
     * <p>Returns the text of a feed property, or of its attribute when given as property@attribute.</p>
     */
    public String sendUpload(String propertyName)
    {
    	
        if (feedDocument.currentNode == null) {
        	feedDocument.currentNode = options.root;
        }

        if (propertyName.startsWith("/")) {
            if (!propertyName.startsWith("/feed/")) {
                throw new ControlException(INVALID_PROPERTY_ERROR,
                                "Invalid property name");
            }

            propertyName = propertyName.substring("/feed/".length());
        }

        String attributeName = "";
        if (propertyName.indexOf("@") > 0) {
            attributeName = propertyName.substring((propertyName.indexOf("@") + 1));
            propertyName = propertyName.substring(0, propertyName.indexOf("@"));
        }

        try
        {
            feedDocument.navigate(propertyName);
        }
        catch (Exception ex)
        {
            throw new ControlException(INVALID_PROPERTY_ERROR, "Invalid property name");
        }

        String val = "";

        if (attributeName.length() > 0) {
            XmlAttribute attr = findByName(feedDocument.attributes, attributeName);
            if (attr == null) {
                throw new ControlException(INVALID_PROPERTY_ERROR, "Invalid property name");
            }

            val = attr.value;
        }

        else {
            val = feedDocument.getText();
        }

        feedDocument.navigate("/feed");
        return val;
    }

    private XmlAttribute findByName(Vector attributes, String attributeName)
    {
        for (int i = 0; i < attributes.size(); i++) {
            if (((XmlAttribute)attributes.elementAt(i)).name.equals(attributeName)) {
                return (XmlAttribute)attributes.elementAt(i);
            }
        }

        return null;
    }

    /**
     * <p>Sends a GET request and parses the response as a feed when its content type is Atom.</p>
     */
    public void parseAuthChallenge(String url)
    {
        clearInflater();
        super.setContentType(contentType2);
        get(url);

        content = getResponseBody();
        for (int i = 0; i < headers.size(); i++)
        {
            NameValue v = (NameValue)(headers.elementAt(i));
            if (v != null && v.value != null && StringUtil.equalsIgnoreCase(v.name, "content-type") && StringUtil.equalsIgnoreCase((v.value.indexOf(';') >= 0 ? v.value.substring(0, v.value.indexOf(';')) : v.value).trim(), "application/atom+xml")) {
                parseFeedBytes(getResponseBody());
            }
        }

    }

	// Chooses the request content type from the setting, the file extension or the Atom default
	private void handleRedirect() {
        if (contentType2.length() > 0) {
            super.setContentType(contentType2);
        } else if ( (fileName.length()>0) && (new File(fileName).exists()) ) {
            String ext = fileName.substring(fileName.lastIndexOf('.')+1).toLowerCase();
            if (ext.equals("htm")) {
                super.setContentType("text/html");
            }
            else if (ext.equals("txt")) {
                super.setContentType("text/plain");
            }
            else if (ext.equals("jpg")) {
                super.setContentType("image/jpg");
            }
            else if (ext.equals("gif")) {
                super.setContentType("image/gif");
            }
            else if (ext.equals("bmp")) {
                super.setContentType("image/bmp");
            }
            else if (ext.equals("png")) {
                super.setContentType("image/png");
            }
            else if (ext.equals("exe")) {
                super.setContentType("application/stream");
            }
        } else if ((fileName.length() > 0)) {
            super.setContentType(contentType2);
        } else {
            super.setContentType("application/atom+xml");
        }
	}	

    /**
     * <p>Posts the file named by fileName or, when none is set, the entry, and parses the returned entry.</p>
     */
    public void postMedia(String path)
    {
        clearInflater();
        handleRedirect();

        if (fileName.length() > 0) {
            if (!(new File(fileName).exists())) {
                throw new ControlException(303,
                                "Cannot find file \"" + fileName + "\".");
            }

            setInputFile(fileName);
            setPostData(ProtocolBase.EMPTY);
            post(path);
            setInputFile("");
        }

        else {
            handleAuthRetry();
            entry.namespaces = (Vector)namespaces.clone();
            ByteBuffer bb = new ByteBuffer();
            entry.writeTo(bb);
            setPostData(bb.toByteArray());
            post(path);
            entryDocument.parseText(codec.decode(getResponseBody()));
            entry = new FeedEntry(entryDocument.currentNode, entryDocument.currentNode.parent, -1, entryDocument.getPath());
            entries.clear();
            entries.add(new FeedEntry(entryDocument.currentNode, entryDocument.currentNode.parent, -1, entryDocument.getPath()));
        }

        content = getResponseBody();
    }

    /**
     * <p>Puts the file named by fileName or, when none is set, the entry, and parses the returned entry.</p>
     */
    public void putMedia(String url)
    {
        clearInflater();
        handleRedirect();

        if (fileName.length() > 0) {
            if (!(new File(fileName).exists())) {
                throw new ControlException(303,
                                "Cannot find file \"" + fileName + "\".");
            }

            setInputFile(fileName);
            setPostData(ProtocolBase.EMPTY);
            put(url);
            //Set to clear input file property once upload is finished
            setInputFile("");
        }

        else {
            handleAuthRetry();
            entry.namespaces = (Vector)namespaces.clone();
            ByteBuffer bb = new ByteBuffer();
            entry.writeTo(bb);
            setPostData(bb.toByteArray());
            put(url);
            entryDocument.parseText(codec.decode(getResponseBody()));
            entry = new FeedEntry(entryDocument.currentNode, entryDocument.currentNode.parent, -1, entryDocument.getPath());
            entries.clear();
            entries.add(new FeedEntry(entryDocument.currentNode, entryDocument.currentNode.parent, -1, entryDocument.getPath()));
        }

        content = getResponseBody();
    }

    /**
     * <p>Sets a feed option; the name may be given as /feed/name.</p>
     */
    public void addProperty(String itemType, String value)
    {
        String propertyName = itemType;
        if (propertyName.startsWith("/")) {
            if (!propertyName.startsWith("/feed/")) {
                throw new ControlException(INVALID_PROPERTY_ERROR,
                                "Invalid property name");
            }

            propertyName = propertyName.substring("/feed/".length());
        }

        options.addProperty(propertyName, value);
    }

    /**
     * <p>This method saves the feed document to a file on disk.</p>
     * 
     */
    public void saveToFile(String fileName)
    {
        buildProxyAuth();
        try
        {
            FileOutputStream fos = new FileOutputStream(fileName);
            try
            {
                fos.write(getBody());
            }
            finally
            {
                fos.close();
            }
        }
        catch (IOException ex)
        {
            throw new ControlException(304,
                            "Can't write to file \"" + fileName + "\".");
        }
    }

    /**
     * <p>Parses a feed document from a string into the XML tree and the entries collection.</p>
     */
    public void parseFeed(String value)
    {
        validateUrl();
        setDirty(false);
        feedDocument.parseString(value);
        //Put into root
        feedDocument.navigate("/");
        //Parse namespaces
        namespaces = feedDocument.parsedNamespaces;
        feedDocument.navigate("/feed");
        options.root = feedDocument.currentNode;
        entries = new EntryList(feedDocument.currentNode);
        int i = 0;
        XmlNode node = feedDocument.currentNode.firstChild;
        while (node != null) {
            if ("entry".equalsIgnoreCase(node.getName())) {
                if ((maxEntries == -1) || (entries.size() < maxEntries)) {
                    entries.addEntry(new FeedEntry(node, feedDocument.currentNode, i, ""));
                }
            }

            i++;
            node = node.nextSibling;
        }

        setDirty(false);
    }

    /**
     * <p>Use this method to load a feed based on a URI.</p>  <p><b>loadFeed</b> will make a GET on the
     * URI specified and will parse the response into an XML tree.</p>
     */
    public void loadFeed(String url) throws ControlException
    {
        clearInflater();
        super.setContentType(contentType2);
        get(url);
        content = this.getResponseBody();
        parseFeedBytes(getResponseBody());
    }

    private void parseFeedBytes(byte[] data) throws ControlException
    {
        validateUrl();
        content = data;
        if (ByteBuffer.startsWith(data, UTF8_BOM)) {
            parseFeedText(codec.decodeRange(data, UTF8_BOM.length, data.length - UTF8_BOM.length));
        }

        else {
            parseFeedText(codec.decode(data));
        }
    }

    private void parseFeedText(String value) throws ControlException
    {
        setDirty(false);
        feedDocument.parseText(value);
        //Put into root
        feedDocument.navigate("/");
        //Parse namespaces
        namespaces = feedDocument.parsedNamespaces;
        feedDocument.navigate("/feed");
        options.root = feedDocument.currentNode;
        entries = new EntryList(feedDocument.currentNode);
        int i = 0;
        XmlNode node = feedDocument.currentNode.firstChild;
        while (node != null) {
            if ("entry".equalsIgnoreCase(node.getName()))  {
                if ((maxEntries == -1) || (entries.size() < maxEntries)) {
                    entries.addEntry(new FeedEntry(node, feedDocument.currentNode, i, ""));
                }
            }

            i++;
            node = node.nextSibling;
        }

        setDirty(false);
    }

    // Declares the Atom namespace as the default one unless it or a default namespace is already present
    private void handleAuthRetry ()
    {
     	for (int i = 0; i<namespaces.size(); i++) 
     	{
     		Namespace ns = (Namespace)(namespaces.get(i));
     		if ("http://www.w3.org/2005/Atom".equals(ns.uri)) return;
     		if (DEFAULT_NS_ATTR.equals(ns.prefix)) return;
     		
     	}
    	namespaces.add(new Namespace("http://www.w3.org/2005/Atom", DEFAULT_NS_ATTR));
    	
    }

    // Builds the feed document from the namespaces and options
    private void buildProxyAuth() throws ControlException
    {
        ByteBuffer ba = new ByteBuffer();
        ba.appendStart("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<feed");
        handleAuthRetry();
        
        for (int i = 0; i < namespaces.size(); i++) 
        {
            Namespace ns = (Namespace)(namespaces.get(i));
            ba.append(" xmlns");
            // The default namespace is kept under the prefix "xmlns" here and under "" by the parser.
            if (!ns.prefix.equals(DEFAULT_NS_ATTR) && ns.prefix.length() > 0) 
            {
                ba.append(":");
                ba.append(ns.prefix);
            }
            ba.append("=\"");
            ba.append(ns.uri);
            ba.append("\"");
        }
        ba.append(">");
        options.writeTo(ba);
        ba.append("\r\n</feed>");
        content = ba.toByteArray();
        setDirty(false);
    }
   
	public void notifyConnected(int statusCode, String description) {
    	if(listener5 != null) listener5.fireConnected(statusCode, description);
	}

	public void notifyConnectionStatus(String connectionEvent, int statusCode,
			String description, String intermediaryAddr) {
	    	if(listener5 != null) listener5.fireConnectionStatus(connectionEvent, statusCode, description);
	}

	public void notifyDisconnected(int statusCode, String description) {
    	super.notifyDisconnected(statusCode, description);
	    	if(listener5 != null) listener5.fireDisconnected(statusCode, description);
	}

	public void onProgress(int direction) {
	    	if(listener5 != null) listener5.fireStartTransfer(direction);
	}

	public void onData(int direction, long partNumber, byte[] text) {
    	if(listener5 != null) listener5.fireTransfer(direction, partNumber, parts[direction].percentOf(partNumber), text); 	
	}

	public void onStateChanged(int direction) {
	   	if(listener5 != null) listener5.fireEndTransfer(direction);
	}
	public void fireError(int errorCode, String description) {
	   	if(listener5 != null) listener5.fireError(errorCode, description);		
	}

	public void notifyHeader(String field, String value) {
	   	if(listener5 != null) listener5.fireHeader(field, value);
	}

	public void notifyRedirect(String url, boolean[] cancel)
	{
	    if(listener5 != null) listener5.fireRedirect(url, cancel);
	}

	public void notifySetCookie(String name, String value, String expires,
			String domain, String date, boolean secure) {
		  if(listener5 != null) listener5.fireSetCookie(name, value, expires, domain, date, secure);
	}

	public void notifyStatus(String httpVersion, int statusCode,
			String description) {
		if(listener5 != null) listener5.fireStatus(httpVersion, statusCode, description);
	}
} // end AtomPublisher class
