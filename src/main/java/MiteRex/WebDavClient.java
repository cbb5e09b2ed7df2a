/*
 * Implements a WebDAV client on top of HttpClient, covering LOCK, UNLOCK, MKCOL, COPY, MOVE,
 * DELETE, PROPFIND and PROPPATCH, plus file transfers through the base class's get, post and put.
 * Every request method calls prepareRequest first. It then builds extra headers from
 * newRequestBuffer plus its own headers, sets method, URL and body on the base class and runs it.
 * Most of them clear the method and body in a finally block. LOCK, PROPFIND and PROPPATCH bodies
 * are XML strings built from the namespaces and properties lists, using the prefix bound to DAV:.
 * While a PROPFIND or PROPPATCH runs, onData streams 2xx response data into the shared
 * PropfindParser, and onDirList collects DavResource entries up to maxResources.
 */
package MiteRex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * WebDAV client built on HttpClient. Events go to the observer only when it implements
 * ProtocolListener. Namespaces, properties and lock fields hold per-request state, and handleAuthRetry
 * resets them.
 */
public class WebDavClient
    extends HttpClient
{

    /**
     * Error codes carried by the ControlExceptions this class throws. The throw sites in lock,
     * getPropertyValue, buildPropPatchXml, makeCollection, deleteResource and buildDigest use the
     * matching literal numbers, while lock's non-200 case uses ERR_UNKNOWN_RESPONSE by name.
     */
    public static final int ERR_SERVER = 471;
    public static final int ERR_PROPERTY_NOT_FOUND = 472;
    public static final int ERR_LOCK_CONFLICT = 473;
    public static final int ERR_PRECONDITION = 474;
    public static final int ERR_FORBIDDEN = 475;
    public static final int ERR_NO_LOCK_TOKEN = 476;
    public static final int ERR_NO_PATCH_OPERATIONS = 477;
    public static final int ERR_UNKNOWN_RESPONSE = 9999;
    // PROPPATCH element names, indexed by a property's operation code
    private static final String PATCH_OPERATIONS[] = {
        "", "set", "remove"
    };
    /**
     * Caller-supplied extra headers, stored normalized by setExtraHeaders; newRequestBuffer copies
     * them into every request built here.
     */
    private String requestHeaders = "";
    /**
     * When non-empty, buildDigest sends this string as the COPY or MOVE request body.
     */
    private String requestBodyOverride = "";
    /**
     * Lock token from the last successful lock or from sendRequest. lock and buildDigest send it
     * in an If header, and unlock sends it in a Lock-Token header.
     */
    public String lockToken = "";
    public String lockScope = "";
    /**
     * Starts as "write", but the constructor's reset sets it to empty, so a lock sends no locktype
     * element unless one is set afterwards.
     */
    public String lockType = "write";
    public String lockOwner = "";
    /**
     * Holds a Timeout header value such as "Second-30" or "Infinite", set by setLockTimeout or
     * copied from a lock response.
     */
    private String lockTimeout = "";
    /**
     * True only while listResources is running its PROPFIND.
     */
    public boolean collectingResources = false;
    /**
     * Depth selector read by appendDepthHeader; 0 or any value outside 1 to 3 sends no Depth
     * header.
     */
    public int depth = 0;
    /**
     * Set to 1 by computeDigest for the length of its request so that onData feeds response bytes
     * to xmlParser; 0 otherwise.
     */
    private int parsingProperties = 0;
    private PropfindParser xmlParser = null;
    public Vector namespaces = new Vector();
    public Vector properties = new Vector();
    public Vector resources = new Vector();
    /**
     * Upper bound on the entries onDirList keeps in resources: -1 means no bound and 0 keeps none.
     * It is read and written through readHeader under the name MaxResources.
     */
    private int maxResources = -1;
    /**
     * When true, buildDigest adds an Overwrite: T header; when false no Overwrite header is sent
     * at all.
     */
    public boolean overwrite = false;
    /**
     * File path used by getFile as the download target and by postFile as the upload source;
     * setting a download or upload stream clears it.
     */
    public String submissionToken = "";
    private String username = "";
    private String password2 = "";
    private ProtocolListener listener2 = null;

    /**
     * The observer may be any object; listener2 stays null unless it implements ProtocolListener, so
     * every notify method becomes a no-op.
     */
    public WebDavClient(Object observer, Object security)
    {
        super(observer, security);
        if (observer instanceof ProtocolListener){
            listener2 = (ProtocolListener) observer;
        }
        // Runs the per-request reset once, so every field starts from its cleared value; the
        // ControlException that handleRedirect declares is ignored here.
        try
        {
            handleRedirect();
        }
        catch (ControlException ignored)
        {
        }
        setTransferredDataLimit(0L);
        // One parser is created and reused; computeDigest resets it before each PROPFIND or
        // PROPPATCH.
        xmlParser = new PropfindParser(this, security);
    }

    public void setExtraHeaders(String s)
    {
        // Stored after ByteUtil.normalizeHeaders; the base class receives these headers only when
        // a request method copies them in via newRequestBuffer.
        requestHeaders = ByteUtil.normalizeHeaders(s);
    }

    public String getExtraHeaders()
    {
        return requestHeaders;
    }

    // depth settings 1, 2 and 3 map to the Depth header values 0, 1 and infinity
    private void appendDepthHeader(StringBuffer sb)
    {
        switch (depth)
        {
        case 1:
            sb.append("Depth: 0\r\n");
            break;

        case 2:
            sb.append("Depth: 1\r\n");
            break;

        case 3:
            sb.append("Depth: infinity\r\n");
            break;

        default:

        }
    }

    public String getUserName()
    {
        return username;
    }

    public void setUserName(String s)
    {
        username = ByteUtil.nullToEmpty(s);
    }

    public String getPassword()
    {
        return password2;
    }

    public void setPassword(String s)
    {
        password2 = ByteUtil.nullToEmpty(s);
    }

    public String getOutputFile()
    {
        return submissionToken;
    }

    public void setOutputFile(String s)
    {
        synchronized (lock)
        {
            submissionToken = ByteUtil.nullToEmpty(s);
        }
    }

    public void setDownloadStream(OutputStream outputstream)
    {
        super.setDownloadStream(outputstream);
        // A non-null stream clears submissionToken, so a later getFile passes an empty file name
        // to the base class instead of an old path.
        if (outputstream != null)
        {
            submissionToken = "";
        }
    }

    public void setUploadStream(InputStream inputstream)
    {
        super.setUploadStream(inputstream);
        // Same rule for uploads: a non-null stream means postFile passes an empty input file name.
        if (inputstream != null)
        {
            submissionToken = "";
        }
    }

    public void sendRequest(String s)
    {
        // Stores the lock token used by lock, unlock and the COPY/MOVE If header; null becomes
        // empty.
        lockToken = s == null ? "" : s;
    }

    public void sendUpload(String s)
    {
        // Stores the lock scope. buildLockInfoXml prefixes the values exclusive and shared with
        // the DAV: prefix and writes any other value as given.
        lockScope = s == null ? "" : s;
    }

    public void parseAuthChallenge(String s)
    {
        // Stores the lock type; null becomes empty, which leaves the locktype element out of the
        // lock body.
        lockType = s == null ? "" : s;
    }

    public void setLockOwner(String s)
    {
        lockOwner = s == null ? "" : s;
    }

    public void setLockTimeout(int i)
    {
        // Encodes seconds as a Timeout header value: 0 gives empty (no header), -1 gives
        // "Infinite", and 600 gives "Second-600".
        lockTimeout =
            i != 0 ? i != -1 ? ("Second-" + i) : "Infinite" : "";
    }

    public int validateUrl()
    {
        // Reverses setLockTimeout, matching case-insensitively so server text copied in by lock
        // also parses. "Second-600" returns 600, "Infinite" returns -1, and anything else returns
        // 0.
        if (lockTimeout.toLowerCase().startsWith("second-"))
        {
            // The digits are parsed as a long and narrowed to int.
            return (int)Long.parseLong(lockTimeout.substring("second-".length()));
        }
        if (lockTimeout.toLowerCase().equals("infinite"))
        {
            return -1;
        } else
        {
            return 0;
        }
    }

    public int beginRequest()
    {
        // Number of namespace declarations currently held.
        return namespaces.size();
    }

    public void addNamespace(Namespace davnamespace)
    {
        namespaces.add(davnamespace);
    }

    public void removeNamespace(String s)
    {
        // After a removal i is decremented, so the element that shifts into slot i is checked too.
        // Removing prefix D from [D, x, D] leaves [x].
        for (int i = 0; i < namespaces.size(); i++)
        {
            if (((Namespace)namespaces.elementAt(i)).prefix.equals(s))
            {
                namespaces.removeElementAt(i);
                i--;
            }
        }

    }

    private void buildProxyAuth()
    {
        // Adds a default declaration for DAV: (prefix field xmlns) unless one with that URI is
        // already listed, so each body built through buildAuth declares the DAV: namespace.
        for (int i = 0; i < namespaces.size(); i++)
        {
            if ("DAV:".equals(((Namespace)namespaces.get(i)).uri))
            {
                return;
            }
        }

        namespaces.add(new Namespace("DAV:", "xmlns"));
    }

    private String buildAuth()
    {
        StringBuffer sb = new StringBuffer();
        // Produces the root element's attribute text: each namespace's toString, preceded by a
        // space. buildProxyAuth runs first and may add to the list.
        buildProxyAuth();
        try
        {
            // A ControlException from any toString stops the loop, and the attributes collected so
            // far are returned.
            for (int i = 0; i < namespaces.size(); i++)
            {
                sb.append(" " + ((Namespace)namespaces.elementAt(i)).toString());
            }

        }
        catch (ControlException e)
        {
        }
        return sb.toString();
    }

    public DavEntry getProperty(int i)
        throws ControlException
    {
        // Range-checks the index and fills a null slot before it is read.
        ensureProperty(i);
        return (DavEntry)properties.elementAt(i);
    }

    public void ensureProperty(int i)
        throws ControlException
    {
        // Out-of-range indexes, including any index on an empty list, throw error 202.
        if (i < 0 || i >= properties.size())
        {
            throw new ControlException(202,
                                    "Invalid DAVPropertyIndex.");
        }
        // A null slot, such as one left by addProperty(null), is replaced by an empty DavEntry on
        // first access.
        if (properties.elementAt(i) == null)
        {
            properties.setElementAt(new DavEntry(), i);
        }
    }

    public void finishResponse()
    {
        // Drops all properties; namespaces are left untouched.
        properties.clear();
    }

    public int checkStatus()
    {
        return properties.size();
    }

    /**
     * Shrinking truncates the list; growing pads it with new, empty DavEntry objects.
     */
    public void setPropertyCount(int i)
    {
        if (i <= properties.size())
        {
            // setSize to a shorter or equal length drops the entries at i and beyond.
            properties.setSize(i);
        } else
        {
            for (int j = properties.size(); j < i; j++)
            {
                properties.addElement(new DavEntry());
            }

        }
    }

    public void addProperty(DavEntry davproperty)
    {
        properties.add(davproperty);
    }

    public void removeProperty(int i)
    {
        properties.removeElementAt(i);
    }

    public DavResource getResource(int i)
        throws ControlException
    {
        ensureResource(i);
        return (DavResource)resources.elementAt(i);
    }

    private void ensureResource(int i)
        throws ControlException
    {
        // resetDefaults returns the resource count, so this is the same range check that
        // ensureProperty applies to properties.
        if (i < 0 || i >= resetDefaults())
        {
            throw new ControlException(202,
                                    "Invalid DAVResourceIndex.");
        }
        if (resources.elementAt(i) == null)
        {
            resources.setElementAt(new DavResource(), i);
        }
    }

    public int resetDefaults()
    {
        return resources.size();
    }

    public String readHeader(NameValuePair control)
        throws ControlException
    {
        // Without a value, MaxResources returns the current bound as text, e.g. "-1"; with a
        // value, it stores the integer and returns empty. Any other name goes to the base class.
        if (control.matchesName("MaxResources"))
        {
            if (control.valueless)
            {
                return "" + maxResources;
            } else
            {
                maxResources = control.asInt();
                return "";
            }
        } else
        {
            return super.readHeader(control);
        }
    }

    public int indexOfProperty(String lbl)
        throws ControlException
    {
        for (int i = 0; i < properties.size(); i++)
        {
            // The name match ignores case and stops at the first hit; getProperty also fills null
            // slots as a side effect.
            if (lbl.equalsIgnoreCase(getProperty(i).href))
            {
                return i;
            }
        }
        return -1;
    }

    // index of the first property without a name, or -1
    public int clearInflater()
        throws ControlException
    {
        for (int i = 0; i < properties.size(); i++)
        {
            if ("".equalsIgnoreCase(getProperty(i).href))
            {
                return i;
            }
        }
        return -1;
    }

    public void setProperty(String lbl, String value)
        throws ControlException
    {
        // Order of reuse: first an entry whose name matches ignoring case, then the first entry
        // with both an empty name and empty content, and otherwise a new entry is appended.
        int idx = indexOfProperty(lbl);
        if (idx == -1)
        {
            for (int i = 0; i < properties.size(); i++)
            {
                if (!"".equalsIgnoreCase(getProperty(i).href))
                {
                    continue;
                }
                // An unnamed entry that already holds content is passed over, so its content is
                // not overwritten.
                if (getProperty(i).content.equals(""))
                {
                    idx = i;
                    break;
                }
            }
        }
        if (idx == -1)
        {
            properties.addElement(new DavEntry("DAV:", lbl, 0, "", value, ""));
        } else
        {
            // Only name and content are overwritten; the entry's other fields, such as statusCode,
            // keep their values.
            getProperty(idx).href = lbl;
            getProperty(idx).content = value;
        }
    }

    public void addNamespaceDeclaration(String prefix, String uri)
        throws ControlException
    {
        // Namespace is built with the URI first and the prefix second, the reverse of this
        // method's parameter order.
        namespaces.add(new Namespace(uri, prefix));
    }

    public String getPropertyValue(String name)
        throws ControlException
    {
        for (int i = 0; i < properties.size(); i++)
        {
            // This is an exact, case-sensitive match, unlike indexOfProperty. The first match's
            // content is returned, and no match throws error 472.
            if (getProperty(i).href.equals(name))
            {
                return getProperty(i).content;
            }
        }

        throw new ControlException(472,
                                "No such property: " + name + ".");
    }


    public void handleRedirect()
        throws ControlException
    {
        // Shares the reset that the constructor uses.
        handleAuthRetry();
    }

    public void handleAuthRetry()
    {
        // Clears the base class first, then the lock settings, headers, body override, file path,
        // depth, overwrite, properties and namespaces. resources, maxResources and the stored user
        // name and password are kept.
        super.reset();
        lockTimeout = "";
        lockOwner = "";
        lockType = "";
        lockScope = "";
        lockToken = "";
        requestBodyOverride = "";
        requestHeaders = "";
        submissionToken = "";
        depth = 0;
        overwrite = false;
        properties.clear();
        namespaces.clear();
    }

    public void lock(String url)
        throws ControlException
    {
        StringBuffer sb = newRequestBuffer();
        appendDepthHeader(sb);
        if (lockTimeout.length() > 0)
        {
            sb.append("Timeout: ").append(lockTimeout).append("\r\n");
        }
        if (lockToken.length() > 0)
        {
            // An existing token is sent as an If header, e.g. token abc gives If: (<abc>).
            sb.append("If: (<").append(lockToken).append(">)\r\n");
        }
        // prepareRequest runs before the URL, method, headers and body are set on the base class,
        // the same order every request method here keeps.
        prepareRequest();
        setUrl(url);
        setMethod("LOCK");
        super.setExtraHeaders(sb.toString());
        // a lock refresh (existing token) is sent without a body
        if (lockToken.length() == 0)
        {
            setPostData(ByteUtil.toBytes(buildLockInfoXml()));
        }
        // The method and body are cleared in finally, so even a failed request leaves neither
        // behind for the next call.
        try
        {
            super.run(2);
        }
        finally
        {
            setMethod("");
            setPostData(Asn1Object.EMPTY_BYTES);
        }
        // Only a 200 status is parsed; any other status throws ERR_UNKNOWN_RESPONSE with the
        // status line.
        if (getStatusCode(statusLine).equals("200"))
        {
            XmlParser xmldocument = new XmlParser(null, lock);
            // The body is decoded with the base class's codec and parsed into a tree that the
            // calls below query by path.
            xmldocument.parse(codec.decode(getResponseBody()),
                                        true);
            // [1] selects the first child of locktype, so its element name, e.g. write, becomes
            // lockType.
            if (xmldocument.exists("/prop/lockdiscovery/activelock/locktype/[1]"))
            {
                xmldocument.select("/prop/lockdiscovery/activelock/locktype/[1]");
                lockType = xmldocument.getElementName();
            } else
            {
                lockType = "";
            }
            if (xmldocument.exists("/prop/lockdiscovery/activelock/lockscope/[1]"))
            {
                xmldocument.select("/prop/lockdiscovery/activelock/lockscope/[1]");
                lockScope = xmldocument.getElementName();
            } else
            {
                lockScope = "";
            }
            if (xmldocument.exists("/prop/lockdiscovery/activelock/owner/href"))
            {
                xmldocument.select("/prop/lockdiscovery/activelock/owner/href");
                lockOwner = xmldocument.getText();
            } else
            {
                lockOwner = "";
            }
            if (xmldocument.exists("/prop/lockdiscovery/activelock/timeout"))
            {
                xmldocument.select("/prop/lockdiscovery/activelock/timeout");
                // The server's Timeout text replaces lockTimeout, so validateUrl can read it back
                // as seconds.
                lockTimeout = xmldocument.getText();
            } else
            {
                lockTimeout = "";
            }
            // A 200 response without a lock token throws 476, and the fields already read above
            // stay updated.
            if (xmldocument.exists(
                "/prop/lockdiscovery/activelock/locktoken/href"))
            {
                xmldocument.select(
                    "/prop/lockdiscovery/activelock/locktoken/href");
                lockToken = xmldocument.getText();
            } else
            {
                throw new ControlException(476,
                                        "Server did not return a locktokens value.");
            }
            return;
        } else
        {
            throw new ControlException(ERR_UNKNOWN_RESPONSE,
                                    "Unknown server response: " + statusLine + ".");
        }
    }


    public void unlock(String url)
        throws ControlException
    {
        StringBuffer sb = newRequestBuffer();
        // Without a stored token no Lock-Token header is sent.
        if (lockToken.length() > 0)
        {
            sb.append("Lock-Token: <").append(lockToken).append(">\r\n");
        }
        prepareRequest();
        super.setExtraHeaders(sb.toString());
        setUrl(url);
        setMethod("UNLOCK");
        try
        {
            super.run(2);
        }
        finally
        {
            setMethod("");
        }
    }

    public void makeCollection(String url)
        throws ControlException
    {
        prepareRequest();
        super.setExtraHeaders(newRequestBuffer().toString());
        setUrl(url);
        setMethod("MKCOL");
        try
        {
            super.run(2);
        }
        finally
        {
            setMethod("");
        }
        // A 207 multistatus response is reported as error 471 with the status line; other statuses
        // return normally.
        if (getStatusCode(statusLine).equals("207"))
        {
            throw new ControlException(471,
                                    "Server error: " + statusLine);
        } else
        {
            return;
        }
    }

    public void getFile(String url)
        throws ControlException
    {
        try
        {
            prepareRequest();
            // submissionToken is the base class's output file only for this call; finally sets it
            // back to empty so later base-class requests do not write to it.
            super.setOutputFile(submissionToken);
            super.setExtraHeaders(newRequestBuffer().toString());
            super.get(url);
        }
        finally
        {
            super.setOutputFile("");
        }
    }

    public void putFile(String url, byte abyte0[])
        throws ControlException
    {
        prepareRequest();
        // The given bytes go out as the body through the base class's post, and the body is reset
        // to empty in finally.
        setPostData(abyte0);
        super.setExtraHeaders(newRequestBuffer().toString());
        try
        {
            super.post(url);
        }
        finally
        {
            setPostData(Asn1Object.EMPTY_BYTES);
        }
    }

    public void postFile(String url)
        throws ControlException
    {
        try
        {
            prepareRequest();
            // The file named by submissionToken is the input file for the base class's put, and it
            // is cleared afterwards.
            setInputFile(submissionToken);
            super.setExtraHeaders(newRequestBuffer().toString());
            super.put(url);
        }
        finally
        {
            setInputFile("");
        }
    }

    public void copyResource(String url, String destinationUri)
        throws ControlException
    {
        // COPY and MOVE share buildDigest and differ only in the method name.
        buildDigest("COPY", url, destinationUri);
    }

    public void moveResource(String url, String destinationUri)
        throws ControlException
    {
        buildDigest("MOVE", url, destinationUri);
    }

    public void deleteResource(String url)
        throws ControlException
    {
        prepareRequest();
        super.setExtraHeaders(newRequestBuffer().toString());
        setUrl(url);
        setMethod("DELETE");
        try
        {
            super.run(2);
        }
        finally
        {
            setMethod("");
        }
        // Same 207 rule as makeCollection.
        if (getStatusCode(statusLine).equals("207"))
        {
            throw new ControlException(471,
                                    "Server error: " + statusLine);
        } else
        {
            return;
        }
    }

    public void listPropertyNames(String s)
        throws ControlException
    {
        String s1 = getNamespacePrefix();
        // Asks for property names only; with prefix D: the body is <D:propfind
        // ...><D:propname/></D:propfind>.
        computeDigest(s,
                            "PROPFIND",
                            "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                            "<" + s1 + "propfind" +
                            buildAuth() + ">" +
                            "<" + s1 + "propname" +
                            "/>" +
                            "</" + s1 + "propfind" + ">");
    }

    public void findProperties(String s)
        throws ControlException
    {
        // The body is built from the current properties before computeDigest empties the list.
        computeDigest(s, "PROPFIND", buildPropfindXml());
    }

    public void patchProperties(String s)
        throws ControlException
    {
        // Same order as findProperties: the PROPPATCH body is built first, then the lists are
        // emptied for the response.
        computeDigest(s, "PROPPATCH", buildPropPatchXml());
    }

    public void listResources(String s)
        throws ControlException
    {
        // The flag brackets the request, and resources is emptied first so onDirList rebuilds it.
        // The PROPFIND is sent with an empty body.
        collectingResources = true;
        resources.clear();
        computeDigest(s, "PROPFIND", "");
        collectingResources = false;
    }

    /**
     * Every request starts from the user's extra headers. Cache-Control is added when
     * a Pragma is set.
     */
    private StringBuffer newRequestBuffer()
    {
        StringBuffer sb = new StringBuffer(requestHeaders);
        if (pragma.length() > 0)
        {
            sb.append("Cache-Control: no-cache\r\n");
        }
        return sb;
    }

    private void buildDigest(String method, String url, String destinationUri)
        throws ControlException
    {
        StringBuffer sb = newRequestBuffer();
        // Destination is written exactly as passed, followed by the Depth, Overwrite and If
        // headers.
        sb.append("Destination: ").append(destinationUri).append("\r\n");
        appendDepthHeader(sb);
        if (overwrite)
        {
            sb.append("Overwrite: ").append("T").append("\r\n");
        }
        if (lockToken.length() > 0)
        {
            sb.append("If: (<").append(lockToken).append(">)\r\n");
        }
        if (requestBodyOverride.length() > 0)
        {
            // Only a non-empty override is set as the body.
            setPostData(ByteUtil.toBytes(requestBodyOverride));
        }
        prepareRequest();
        setMethod(method);
        setUrl(url);
        super.setExtraHeaders(sb.toString());
        try
        {
            super.run(2);
        }
        finally
        {
            setMethod("");
        }
        if (getStatusCode(statusLine).equals("207"))
        {
            throw new ControlException(471,
                                    "Server error: " + statusLine);
        } else
        {
            return;
        }
    }

    private String buildLockInfoXml()
    {
        StringBuffer sb = new StringBuffer();
        String prefix = getNamespacePrefix();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<" +
            prefix + "lockinfo" + buildAuth() + ">");
        // With prefix D:, scope exclusive gives <D:lockscope><D:exclusive/></D:lockscope>; a value
        // other than exclusive or shared is written without a prefix.
        if (lockScope.length() > 0)
        {
            String tmp = lockScope;
            if (tmp.equals("exclusive") || tmp.equals("shared"))
            {
                tmp = prefix + tmp;
            }
            sb.append("<" + prefix + "lockscope" + ">").append("<" + tmp + "/>")
                .append("</" + prefix + "lockscope" +
                        ">");
        }
        if (lockType.length() > 0)
        {
            String tmp = lockType;
            // Only write gets the DAV: prefix; other lock types are written as given.
            if (tmp.equals("write"))
            {
                tmp = prefix + tmp;
            }
            sb.append("<" + prefix + "locktype" + ">").append("<" + tmp + "/>")
                .append("</" + prefix + "locktype" +
                        ">");
        }
        // The owner element is always written, with lockOwner as its href text, even when that is
        // empty.
        sb.append("<" + prefix + "owner" + ">").append("<" + prefix + "href" + ">")
            .append(lockOwner)
            .append("</" + prefix + "href" + ">").append("</" + prefix + "owner" +
            ">");
        sb.append("</" + prefix + "lockinfo" + ">");
        return sb.toString();
    }

    private String getNamespacePrefix()
    {
        String s1 = "";
        for (int i = 0; i < namespaces.size(); i++)
        {
            Namespace ns = (Namespace)namespaces.get(i);
            // The last DAV: entry with a real prefix wins, and the default xmlns entry from
            // buildProxyAuth yields no prefix. For example, [(DAV:, xmlns), (DAV:, D)] gives "D:",
            // and [(DAV:, xmlns)] gives "".
            if (ns.uri.equals("DAV:") && ns.prefix.length() > 0 && !ns.prefix.equals("xmlns"))
            {
                s1 = ((Namespace)namespaces.get(i)).prefix + ":";
            }
        }

        return s1;
    }

    private String buildPropfindXml()
        throws ControlException
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        String s1 = getNamespacePrefix();
        sb.append("<" + s1 + "propfind" +
                  buildAuth() + ">");
        // An empty property list means an allprop request; otherwise each property is listed as an
        // empty element inside prop.
        if (properties.size() == 0)
        {
            sb.append("<" + s1 +
                      "allprop" + "/>");
        } else
        {
            sb.append("<" + s1 + "prop" +
                      ">");
            for (int i = 0; i < properties.size(); i++)
            {
                DavEntry property = getProperty(i);
                // A property with a namespace takes the first non-default prefix declared for that
                // URI, or none if no such prefix exists. A property without one uses the DAV:
                // prefix; e.g. namespace urn:x declared as x gives <x:author/>.
                String s2 = property.namespace.length() > 0 ?
                    getPrefixForNamespace(property.namespace) : s1;
                sb.append("<" + s2 + property.href + "/>");
            }

            sb.append("</" + s1 + "prop" +
                      ">");
        }
        sb.append("</" + s1 + "propfind" + ">");
        return sb.toString();
    }

    private String getPrefixForNamespace(String uri)
    {   for (int i = 0; i < namespaces.size(); i++)
        {
            Namespace namespace = (Namespace)namespaces.get(i);
            // Default (xmlns) declarations are skipped because they bind no prefix.
            if (namespace.uri.equals(uri) &&
                !namespace.prefix.equals("xmlns"))
            {
                return namespace.prefix + ":";
            }
        }

        return "";
    }

    private String buildPropPatchXml()
        throws ControlException
    {
        StringBuffer sb = new StringBuffer();
        String prefix = getNamespacePrefix();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<" + prefix + "propertyupdate" +
                  buildAuth() + ">");
        boolean valid = false;
        for (int i = 0; i < properties.size(); i++)
        {
            // statusCode picks the operation through PATCH_OPERATIONS: 0 skips the entry, 1 writes
            // set and 2 writes remove.
            int statusCode = getProperty(i).statusCode;
            if (statusCode == 0)
            {
                continue;
            }
            valid = true;
            DavEntry property = getProperty(i);
            sb.append("<" + prefix + PATCH_OPERATIONS[statusCode] +
                      ">");
            sb.append("<" + prefix + "prop" +
                      ">");
            String s4 = property.namespace.length() > 0 ?
                getPrefixForNamespace(property.namespace) : prefix;
            sb.append("<" + s4 + property.href);
            // Content gives an element with text, e.g.
            // <D:set><D:prop><D:author>x</D:author></D:prop></D:set>; empty content gives
            // <D:author/>.
            if (property.content.length() > 0)
            {
                sb.append(">" + property.content + "</" +
                              (property.namespace.length() > 0 ? getPrefixForNamespace(property.namespace) :
                           prefix) + property.href + ">");
            } else
            {
                sb.append("/>");
            }
            sb.append("</" + prefix + "prop" + ">");
            sb.append("</" + prefix + PATCH_OPERATIONS[statusCode] +
                      ">");
        }

        // Throws 477 when there were no properties or every one had statusCode 0.
        if (!valid)
        {
            throw new ControlException(477,
                                    "PatchProperties cannot be performed when no property operations are specified.");
        }
        sb.append("</" + prefix + "propertyupdate" +
                  ">");
        return sb.toString();
    }

    private void computeDigest(String s, String method, String body)
        throws ControlException
    {
        prepareRequest();
        StringBuffer sb = newRequestBuffer();
        appendDepthHeader(sb);
        super.setExtraHeaders(sb.toString());
        setContentType("text/xml; charset=\"utf-8\"");
        setMethod(method);
        setUrl(s);
        setPostData(ByteUtil.toBytes(body));
        // parsingProperties gates onData's parsing for just this request; finally clears it again.
        parsingProperties = 1;
        // The lists used to build the body are emptied before sending, so after the call they hold
        // only what is added while the response is handled.
        properties.setSize(0);
        namespaces.clear();
        xmlParser.reset();
        try
        {
            super.run(2);
        }
        finally
        {
            setPostData(Asn1Object.EMPTY_BYTES);
            setMethod("");
            parsingProperties = 0;
        }
    }

    private void prepareRequest()
    {
        // Calls run(4) on the base class, then copies this class's user name and password into it.
        // Because that copy happens on every request, setUserName and setPassword take effect on
        // the next one.
        run(4);
        super.setUserName(username);
        super.setPassword(password2);
    }

    /**
     * Transfer events go to the listener only while one is attached; response data is parsed either way.
     */
    public void onData(int part, long offset, byte abyte0[])
    {
        if (listener2 != null)
        {
            // The progress value passed along is parts[part].percentOf(offset).
            listener2.fireTransfer(part, offset, parts[part].percentOf(offset), abyte0);
        }
        {
            // The outer catch drops a ControlException from the status check, so a bad status line
            // only skips parsing.
            try
            {
                // feed successful multistatus response data to the XML parser
                if (part == 1 && parsingProperties == 1 &&
                    getStatusCode(statusLine).startsWith("2"))
                {
                    // A parser error is recorded with setLastError rather than thrown out of the
                    // callback.
                    try
                    {
                        String s = ByteUtil.fromBytes(abyte0);
                        xmlParser.write(s);
                    }
                    catch (ControlException caught)
                    {
                        setLastError(caught);
                    }
                }
            }
            catch (ControlException e)
            {
            }
        }
    }

    public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String intermediaryAddr)
    {
        if (listener2 != null)
        {
            listener2.fireConnectionStatus(connectionEvent, statusCode, description);
        }
    }

    public void notifyConnected(int statusCode, String description)
    {
        if (listener2 != null)
        {
            listener2.fireConnected(statusCode, description);
        }
    }

    public void notifyDisconnected(int statusCode, String description)
    {
        // The base class handles the disconnect before the listener is told.
        super.notifyDisconnected(statusCode, description);
        if (listener2 != null)
        {
            listener2.fireDisconnected(statusCode, description);
        }
    }

    public void notifyHeader(String field, String value)
    {
        // Headers are not reported once an error is recorded (lastError); cookies below follow the same rule.
        if (listener2 != null && lastError == null)
        {
            listener2.fireHeader(field, value);
        }
    }

    public void notifyRedirect(String location, boolean accept[])
    {
        if (listener2 != null)
        {
            listener2.fireRedirect(location, accept);
        }
    }

    public void notifyStatus(String httpVersion, int statusCode, String description)
    {
        if (listener2 != null)
        {
            listener2.fireStatus(httpVersion, statusCode, description);
        }
    }

    public void onProgress(int direction)
    {
        if (listener2 != null)
        {
            listener2.fireStartTransfer(direction);
        }
    }

    public void onStateChanged(int direction)
    {
        if (listener2 != null)
        {
            listener2.fireEndTransfer(direction);
        }
    }

    public void fireError(int errorCode, String description)
    {
        if (listener2 != null)
        {
            listener2.fireError(errorCode, description);
        }
    }

    public void notifySetCookie(String name, String value, String expires, String domain, String path,
                                           boolean secure)
    {
        if (listener2 != null && lastError == null)
        {
            listener2.fireSetCookie(name, value, expires, domain, path, secure);
        }
    }

    public void onResourceProperties(String href, String status)
    {
        if (listener2 != null)
        {
            listener2.fireResourceProperties(href, status);
        }
    }

    public void onDirList(String href, String creationDate, String etag, String lastmodified,
                                     String contentType, String status)
    {
        // maxResources -1 keeps every entry, 2 keeps the first two and 0 keeps none; the listener
        // is told of each entry either way.
        if (maxResources == -1 || maxResources > 0 && resources.size() < maxResources)
        {
            DavResource davresource =
                new DavResource(href, creationDate, etag,
                                lastmodified, contentType, status);
            resources.addElement(davresource);
        }
        if (listener2 != null)
        {
            listener2.fireDirList(href, creationDate, etag, lastmodified, contentType,
                                                status);
        }
    }





}
