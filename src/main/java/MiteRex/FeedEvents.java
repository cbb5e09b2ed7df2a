package MiteRex;

/** Receives what OpmlParser reads: each head child, and each outline with its depth and attributes. */
public interface FeedEvents {
  void fireOPMLHeader(String name, String value);

  void fireOPMLOutline(int level, String text, String type, String title, String url, String xmlUrl, String htmlUrl,
      String created, String description, String otherAttributes);
}
