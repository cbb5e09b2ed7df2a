package EvnoTo;

/**
 * The events HtmlParser hands to its owner while it reads HTML: text (as bytes in the parser's
 * charset), entities to resolve, start and end tags (the attributes of a start tag are in
 * HtmlParser.attributes), comments, processing instructions, declarations and marked sections.
 */
public interface HtmlSink {

    public void onText(byte[] data);

    public void resolveEntity(String entity, String[] replacement);

    public void onStartTag(String uri, String prefix, String tagName, boolean isEmpty);

    public void onEndTag(String uri, String prefix, String tagName, boolean isEmpty);

    public void onComment(String text);

    public void onProcessingInstruction(String text);

    public void onDeclaration(String text);

    public void onMarkedSection(String keyword, String content);
}
