package EvnoTo;

/** Receives an XML stream (XMPP) from XmlStreamHandler: its opening tag, each top-level element, its end. */
public interface StreamListener {

  public void onStreamStart(String text);

  public void onStanza(String text);

  public void onStreamEnd(String text);
}
