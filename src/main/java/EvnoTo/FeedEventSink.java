package EvnoTo;

/** Receives what OpmlReader reads from an OPML file (RssFeed relays it to its listener). */
public interface FeedEventSink {
  public void relayOPMLHeader(String field, String value);
  public void relayOPMLOutline(int depth, String text, String type, String isComment, String isBreakpoint,
      String xmlUrl, String htmlUrl, String language, String title, String description);
}
