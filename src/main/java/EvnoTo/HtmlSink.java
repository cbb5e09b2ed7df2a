package EvnoTo;

/**
 * The events HtmlParser hands to its owner while it reads HTML: text (as bytes in the parser's charset),
 * entities to resolve, start and end tags (the attributes of a start tag are in HtmlParser.ag), comments,
 * processing instructions, declarations and marked sections.
 */
public interface HtmlSink {

    public void a(byte[] data);

    public void a(String entity, String[] replacement);

    public void b(String uri, String prefix, String tagName, boolean isEmpty);

    public void a(String uri, String prefix, String tagName, boolean isEmpty);

    public void c(String text);

    public void g(String text);

    public void f(String text);

    public void a(String keyword, String content);
}
