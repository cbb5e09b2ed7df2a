/*
 * Holds one entry's namespace, href, status, content and attribute text as public fields; the
 * shorter constructors default the namespace to "DAV:", the status code to 0 and other strings to
 * empty.
 */
package MiteRex;

public class DavEntry implements Cloneable {

  public String namespace;

  public String href;

  public int statusCode;

  public String statusMessage;

  public String content;

  public String attributeText;

  public DavEntry() {
    this("DAV:", "", 0, "", "", "");
  }

  public DavEntry(String aHref) {
    this("DAV:", aHref, 0, "", "", "");
  }

  public DavEntry(String aNameSpace, String aHref) {
    this(aNameSpace, aHref, 0, "", "", "");
  }

  public DavEntry(String aNameSpace, String aHref, int aStatusCode,
                  String aStatusMessage, String aContent,
                  String aAttributeText) {
    super();
    namespace = aNameSpace;
    href = aHref;
    statusCode = aStatusCode;
    statusMessage = aStatusMessage;
    content = aContent;
    attributeText = aAttributeText;
  }

  public Object clone() throws CloneNotSupportedException {
    // Object.clone copies each field; all are strings or an int, so the copy shares no mutable
    // state.
    return super.clone();
  }
}
