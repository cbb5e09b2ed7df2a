package MiteRex;

import static org.junit.Assert.*;

import org.junit.Test;

public class PropfindParserTest {

  private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
      + "<D:multistatus xmlns:D=\"DAV:\" xmlns:Z=\"urn:z\">";
  private static final String RESPONSE_A = "<D:response><D:href>/dav/a.txt</D:href>"
      + "<D:propstat><D:prop><D:displayname>a.txt</D:displayname><D:getcontentlength>12</D:getcontentlength>"
      + "<Z:color>red &amp; blue</Z:color></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat>"
      + "<D:propstat><D:prop><Z:missing/></D:prop><D:status>HTTP/1.1 404 Not Found</D:status>"
      + "<D:responsedescription>gone</D:responsedescription></D:propstat></D:response>";
  private static final String MULTISTATUS = HEAD + RESPONSE_A + "<D:response><D:href>/dav/b/</D:href><D:propstat><D:prop><D:displayname>b</D:displayname></D:prop>"
      + "<D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response></D:multistatus>";

  /** The reply is fed as WebDavClient.onData does, in pieces that split tags and entities. */
  private static void feed(PropfindParser p, String text) {
    for (int i = 0; i < text.length(); i += 37) {
      p.write(text.substring(i, Math.min(text.length(), i + 37)));
    }
  }

  @Test
  public void listsResourcesFromAReplyThatComesInPieces() {
    WebDavClient client = new WebDavClient(null, null);
    client.collectingResources = true;
    feed(new PropfindParser(client, null), MULTISTATUS);
    // one entry per propstat: a.txt twice (its two propstats), then b
    assertEquals(3, client.resources.size());
    DavResource a = (DavResource) client.resources.get(0);
    assertEquals("/dav/a.txt", a.resourceURI);
    assertEquals("a.txt", a.displayName);
    assertEquals("12", a.contentLength);
    assertEquals("b", ((DavResource) client.resources.get(2)).displayName);
  }

  /** Each response starts a new property list (and fires its own ResourceProperties event). */
  @Test
  public void readsPropertiesWithTheirStatusAndNamespace() {
    WebDavClient client = new WebDavClient(null, null);
    feed(new PropfindParser(client, null), HEAD + RESPONSE_A + "</D:multistatus>");
    assertEquals(4, client.properties.size());
    DavEntry color = client.getProperty(2);
    assertEquals("color", color.href);
    assertEquals("urn:z", color.namespace);
    assertEquals("red &amp; blue", color.content);
    assertEquals("OK", color.statusMessage);
    DavEntry missing = client.getProperty(3);
    assertEquals("missing", missing.href);
    assertEquals("Not Found: gone", missing.statusMessage);
  }

  /** Indenting between the tags is no part of the href or of a property's text. */
  @Test
  public void listsResourcesFromAnIndentedReply() {
    WebDavClient client = new WebDavClient(null, null);
    client.collectingResources = true;
    feed(new PropfindParser(client, null), HEAD + "\n <D:response>\n  <D:href>/dav/a.txt</D:href>\n  <D:propstat>\n"
        + "   <D:prop>\n    <D:displayname>a.txt</D:displayname>\n   </D:prop>\n"
        + "   <D:status>HTTP/1.1 200 OK</D:status>\n  </D:propstat>\n </D:response>\n</D:multistatus>");
    DavResource a = (DavResource) client.resources.get(0);
    assertEquals("/dav/a.txt", a.resourceURI);
    assertEquals("a.txt", a.displayName);
  }
}
