package MiteRex;

/** One resource listed by a PROPFIND: its URI and the properties WebDavClient.onDirList receives. */
public class DavResource implements Cloneable {
  public String resourceURI = "";
  public String displayName = "";
  public String contentLanguage = "";
  public String contentLength = "";
  public String contentType = "";
  public String lastModified = "";

  public DavResource() {
  }

  public DavResource(String resourceURI, String displayName, String contentLanguage, String contentLength,
      String contentType, String lastModified) {
    this.resourceURI = resourceURI;
    this.displayName = displayName;
    this.contentLanguage = contentLanguage;
    this.contentLength = contentLength;
    this.contentType = contentType;
    this.lastModified = lastModified;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
