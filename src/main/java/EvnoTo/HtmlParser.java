package EvnoTo;

import java.util.Vector;

/**
 * A forgiving HTML reader: characters are handed in piece by piece (write), and each complete
 * tag, run of text, comment, declaration or marked section goes to the owner (HtmlSink) as it is
 * read. Unclosed elements and bare attributes are taken as they stand; finish ends the document.
 */
public class HtmlParser {

    // the attributes (XmlAttribute) of the last start tag
    public Vector attributes = new Vector();
    private HtmlSink owner;
    private boolean comments = false;
    private String charset = "";
    private StringBuffer pending = new StringBuffer();

    public HtmlParser(HtmlSink owner, Object context) {
        this.owner = owner;
    }

    public String config(String setting) throws TelteTixException {
        return applyOption(new ConfigProperty(setting));
    }

    /**
     * HTMLComments: whether comments are handed to the owner.
     */
    public String applyOption(ConfigProperty config) throws TelteTixException {
        if (config.matches("HTMLComments")) {
            if (config.query) {
                return String.valueOf(comments);
            }
            comments = config.booleanValue();
        }
        return "";
    }

    public void reset() {
        pending.setLength(0);
        attributes = new Vector();
    }

    public void setCharset(String charset) {
        this.charset = charset == null ? "" : charset;
    }

    public void write(char[] buffer, int offset, int length) throws TelteTixException {
        pending.append(buffer, offset, length);
        parse(false);
    }

    /**
     * Hands on what is still pending as text.
     */
    public void finish(boolean strict) throws TelteTixException {
        parse(true);
        if (pending.length() > 0) {
            text(pending.toString());
        }
        pending.setLength(0);
    }

    private void parse(boolean last) {
        while (pending.length() > 0) {
            int lt = pending.indexOf("<");
            if (lt < 0) {
                // text is handed on up to a possibly incomplete entity
                int amp = last ? -1 : pending.lastIndexOf("&");
                int end = amp >= 0 && pending.indexOf(";", amp) < 0 ? amp : pending.length();
                text(pending.substring(0, end));
                pending.delete(0, end);
                return;
            }
            if (!last && lt == 0 && pending.length() < 4) {
                // too short yet to tell a comment or marked section from a tag
                return;
            }
            if (lt > 0) {
                text(pending.substring(0, lt));
                pending.delete(0, lt);
                continue;
            }
            String close = pending.indexOf("<!--") == 0 ? "-->" : pending.indexOf("<![") == 0 ? "]]>" : ">";
            int gt = close.equals(">") ? tagEnd() : pending.indexOf(close);
            if (gt < 0) {
                return;
            }
            String tag = pending.substring(1, gt);
            pending.delete(0, gt + close.length());
            if (close.equals("-->")) {
                if (comments) owner.onComment(tag.substring(3));
            } else if (close.equals("]]>")) {
                int open = tag.indexOf('[', 2);
                owner.onMarkedSection(tag.substring(2, open < 0 ? tag.length() : open).trim(), open < 0 ? "" : tag.substring(open + 1));
            } else if (tag.startsWith("?")) {
                owner.onProcessingInstruction(tag.substring(1, tag.endsWith("?") ? tag.length() - 1 : tag.length()));
            } else if (tag.startsWith("!")) {
                owner.onDeclaration(tag.substring(1));
            } else if (tag.startsWith("/")) {
                owner.onEndTag("", "", tag.substring(1).trim(), false);
            } else {
                startTag(tag);
            }
        }
    }

    // the index of the '>' that ends the tag at the start of pending (quoted values may hold '>')
    private int tagEnd() {
        char quote = 0;
        for (int i = 1; i < pending.length(); i++) {
            char c = pending.charAt(i);
            if (quote != 0) {
                if (c == quote) quote = 0;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '>') {
                return i;
            }
        }
        return -1;
    }

    private void startTag(String tag) {
        boolean empty = tag.endsWith("/");
        if (empty) tag = tag.substring(0, tag.length() - 1);
        int nameEnd = 0;
        while (nameEnd < tag.length() && !Character.isWhitespace(tag.charAt(nameEnd))) nameEnd++;
        Vector atts = new Vector();
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("([^\\s=]+)(\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+)))?").matcher(tag.substring(nameEnd));
        while (matcher.find()) {
            String value = matcher.group(4) != null ? matcher.group(4) : matcher.group(5) != null ? matcher.group(5) : matcher.group(6) != null ? matcher.group(6) : "";
            atts.add(new XmlAttribute(matcher.group(1), "", "", entities(value)));
        }
        attributes = atts;
        owner.onStartTag("", "", tag.substring(0, nameEnd), empty);
        if (empty) owner.onEndTag("", "", tag.substring(0, nameEnd), true);
    }

    private void text(String text) {
        if (text.length() > 0) {
            owner.onText(StringUtil.getBytes(entities(text), charset));
        }
    }

    // each &name; goes to the owner to resolve; &#n; and &#xh; are the characters they name
    private String entities(String text) {
        StringBuffer out = new StringBuffer();
        int from = 0;
        for (int amp = text.indexOf('&'); amp >= 0; amp = text.indexOf('&', from)) {
            int semi = text.indexOf(';', amp);
            out.append(text, from, amp);
            from = amp + 1;
            String name = semi < 0 ? "" : text.substring(amp + 1, semi);
            if (!name.matches("#?[A-Za-z0-9]+")) {
                // a bare '&' stays as it is
                out.append('&');
                continue;
            }
            String[] replacement = { "&" + name + ";" };
            try {
                if (name.startsWith("#x") || name.startsWith("#X")) replacement[0] = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
                else if (name.startsWith("#")) replacement[0] = new String(Character.toChars(Integer.parseInt(name.substring(1))));
                else owner.resolveEntity(name, replacement);
            } catch (IllegalArgumentException e) {
            }
            out.append(replacement[0]);
            from = semi + 1;
        }
        return out.append(text.substring(from)).toString();
    }
}
