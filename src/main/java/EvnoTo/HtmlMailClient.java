package EvnoTo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

/**
 * Builds a MIME message from a plain text body, an HTML body, embedded images, linked files and
 * attachments. The parser is created with this instance, so the callback methods below fill both
 * bodies while HTML is read.
 */
public class HtmlMailClient extends SmtpClient implements HtmlSink {

    // non-zero while an action is in progress
    private int a = 0;
    // write the built MIME message to a temporary file instead of memory
    public boolean b = true;
    // pass read HTML through the parser instead of storing it as is
    public boolean c = false;
    // inside a PRE element
    private boolean d = false;
    // message already prepared
    private boolean e = false;
    // embedded images
    public Vector f = new Vector();
    // linked files (style sheets, backgrounds)
    private Vector g = new Vector();
    // attachments
    public Vector h = new Vector();
    /**
     * Temporary file the message is written to when b is true; each action run by ab deletes it
     * and sets it back to null.
     */
    public File i = null;
    // plain text body
    private StringBuffer j = null;
    // HTML body
    private StringBuffer k = null;
    // MIME headers of the built message
    private String l = "";
    /**
     * Set by ah from the name it is given, even when that name is empty.
     */
    public String m = "";
    // current directory for relative file names
    public String n = "";
    /**
     * Set through a(String) or the TempFilePath setting, and passed to createTempFile when the temporary
     * file is created.
     */
    public String o_6 = "";
    // outer MIME content type
    public String p_6 = "";
    // HTML parser
    private HtmlParser q = null;
    /**
     * Set only when the owner is an FtpEventListener2; while it is null, the event methods below drop their
     * events.
     */
    private FtpEventListener2 r_5 = null;

    public HtmlMailClient(Object owner, Object context) {
        super(owner, context);
        if (owner instanceof FtpEventListener2) {
            r_5 = (FtpEventListener2) owner;
        }
        j = new StringBuffer();
        k = new StringBuffer();
        q = new HtmlParser(this, context);
        q.config("HTMLComments=true");
    }

    /**
     * An owner that is not an FtpEventListener2 leaves the previous r_5 in place.
     */
    public void attachEventTarget(Object owner) {
        if (owner instanceof FtpEventListener2) {
            r_5 = (FtpEventListener2) owner;
        }
        super.attachEventTarget(owner);
    }

    public void ensureSSLProvider() throws TelteTixException {
        ab(1);
    }

    public void interruptOp() throws TelteTixException {
        ab(0);
    }

    public int getAuthScheme() {
        return a;
    }

    public String sendSocks4aConnect() {
        // l stays empty until d builds a multipart or alternative message.
        return String.valueOf(String.valueOf(super.sendSocks4aConnect())).concat(String.valueOf(String.valueOf(l)));
    }

    public void a(String s) {
        o_6 = StringUtil.nullToEmpty(s);
    }

    /**
     * Part 0 holds the body, followed by the images, then the attachments, then the linked files.
     * For example, 2 images, 1 attachment and no linked files give 4 parts, with the images at 1
     * and 2 and the attachment at 3.
     */
    public void d() throws TelteTixException {
        Object placeholder = null;
        OutputStream output;
        // With b set, the bytes go to a temporary file whose path is handed to aj. Otherwise they
        // stay in memory and are appended to the body at the end.
        if (b) {
            i = RecordingSession.factory.createTempFile(o_6);
            try {
                output = new FileOutputStream(i);
            } catch (IOException ioException) {
                throw new TelteTixException(306, "Error creating temporary file.");
            }
        } else {
            output = new ByteArrayOutputStream();
        }
        try {
        Object partPlaceholder = null;
        MimeMultipart message = new MimeMultipart(null, lock);
        int partCount = 1 + f.size() + h.size() + g.size();
        // Plain text with no HTML and no parts needs no MIME structure, so the text becomes the
        // body as it is.
        if (partCount == 1 && k.length() == 0) {
            super.setMessageFile(j.toString());
            setHeaders(sendSocks4aConnect());
        } else {
            message.applyOption(new ConfigProperty(String.valueOf(String.valueOf((new StringBuffer("MaxParts=")).append(partCount).append(3)))));
            // Every slot is filled in advance so that the index-based setters and setElementAt
            // below have an element to address.
            message.parts.clear();
            for (int slot = 0; slot < partCount; slot++) {
                message.parts.add(new MimePart());
            }

            // In multipart/alternative the later part is the preferred one, so HTML goes after the
            // plain text.
            if (k.length() > 0) {
                MimeMultipart alternative = new MimeMultipart(null, lock);
                alternative.parts.add(new MimePart());
                alternative.parts.add(new MimePart());
                alternative.setTempFilePath(o_6);
                alternative.setContentType("multipart/alternative");
                alternative.setPartData(0, codec.encode(j.toString()));
                alternative.setPartContentType(0, "text/plain");
                alternative.setPartEncodingMode(0, 1);
                alternative.setPartData(1, codec.encode(k.toString()));
                alternative.setPartEncodingMode(1, 1);
                alternative.setPartContentType(1, "text/html");
                String charset = codec.getCharset();
                if (charset.length() > 0) {
                    alternative.setPartEncoding(0, String.valueOf(String.valueOf((new StringBuffer("charset=\"")).append(charset).append("\""))));
                    alternative.setPartEncoding(1, String.valueOf(String.valueOf((new StringBuffer("charset=\"")).append(charset).append("\""))));
                }
                // With other parts, the alternative is nested as part 0. On its own it is written
                // out as the whole message, and its headers become l.
                if (partCount > 1) {
                    alternative.saveToBytes();
                    message.setPartData(0, alternative.getData());
                    message.setPartEncodingMode(0, 4);
                    message.setPartHeaderText(0, alternative.getDisposition());
                } else {
                    alternative.saveToStream(output);
                    l = alternative.getDisposition();
                    // The body turns into a short preamble, and the real content lives in output.
                    super.setMessageFile("\r\nThis is a message encoded in MIME format.\r\n\r\n");
                    if (b) {
                        setMessageSourceFile(i.getAbsolutePath());
                    }
                }
            } else if (partCount > 1) {
                if (codec.getCharset().length() != 0) {
                    message.setPartEncodingMode(0, 0);
                    message.setPartEncoding(0, String.valueOf(String.valueOf((new StringBuffer("charset=\"")).append(codec.getCharset()).append("\""))));
                } else {
                    message.setPartEncodingMode(0, 1);
                }
                message.setPartContentType(0, "text/plain");
                message.setPartData(0, j == null ? ByteConstants.EMPTY_BYTES : codec.encode(j.toString()));
            } else {
                super.setMessageFile(j.toString());
            }
            if (partCount > 1) {
                // OuterMimeContentType overrides the type. Otherwise images make the message
                // multipart/related, so that cid: references resolve.
                if (p_6.length() > 0) {
                    message.setContentType(p_6);
                } else if (f.size() > 0) {
                    message.setContentType("multipart/related");
                } else {
                    message.setContentType("multipart/mixed");
                }
                int part = 1;
                // Image paths are resolved against n and must exist, or a0 throws 0x12f. The
                // Content-ID in angle brackets matches the cid: value written by the start-tag
                // handler.
                for (int index = 0; index < f.size(); index++) {
                    String path = a1(e(index).getFileName());
                    a0(path);
                    String contentId = e(index).contentId;
                    message.setPartContentString(part, path);
                    message.setPartContentId(part, String.valueOf(String.valueOf((new StringBuffer("<")).append(contentId).append(">"))));
                    message.setPartDisposition(part, "inline");
                    // The image goes Base64-encoded under the type its entry names.
                    message.setPartEncodingMode(part, 1);
                    message.setPartContentType(part, e(index).getContentType());
                    part++;
                }

                // Attachment objects are placed into their slots as they are.
                for (int index = 0; index < e(); index++) {
                    message.parts.setElementAt(h.get(index), part);
                    part++;
                }

                // A linked file ending in .css is sent as text/css; any other file uses the type
                // stored in its entry.
                for (int index = 0; index < g.size(); index++) {
                    String name = ad(index);
                    String contentId = f(index, name);
                    String path = a1(name);
                    a0(path);
                    message.setPartContentString(part, path);
                    message.setPartContentId(part, String.valueOf(String.valueOf((new StringBuffer("<")).append(contentId).append(">"))));
                    message.setPartEncodingMode(part, 2);
                    String extension = "";
                    if (path.lastIndexOf(".") >= 0) {
                        extension = path.substring(path.lastIndexOf("."));
                    }
                    if (extension.equals(".css")) {
                        message.setPartEncodingMode(part, 1);
                        message.setPartContentType(part, "text/css");
                    } else {
                        message.setPartEncodingMode(part, 2);
                        message.setPartContentType(part, ae(index));
                    }
                    part++;
                }

                message.saveToStream(output);
                l = message.getDisposition();
                super.setMessageFile("\r\nThis is a message encoded in MIME format.\r\n\r\n");
                if (b) {
                    setMessageSourceFile(i.getAbsolutePath());
                }
            }
        }
        // In memory, the built bytes are decoded with the charset and appended to the current body text.
        if (!b) {
            super.setMessageFile(String.valueOf(String.valueOf(super.getMessageString())).concat(String.valueOf(String.valueOf(codec.decode(((ByteArrayOutputStream) output).toByteArray())))));
        }
        } finally {
            try {
                output.close();
            } catch (IOException ioException) {
            }
        }
        // A later action uses this prepared message once instead of building it again. ab clears
        // the flag afterwards.
        e = true;
    }

    /**
     * Action 0 calls interrupt without the busy check. Action 1 is guarded against overlapping runs. Any
     * other value does nothing.
     */
    private void ab(int action) throws TelteTixException {
        if (action == 0) {
            interrupt();
            return;
        }
        if (action != 1) {
            return;
        }
        synchronized (lock) {
            // A second action started while one is running fails with 0xa6 instead of waiting.
            if (a != 0) {
                throw new TelteTixException(0xa6, "Busy performing current action.");
            }
            reset();
            a = action;
        }
        try {
            if (!e) {
                d();
            }
            super.performAction(3);
        } finally {
            e = false;
            if (i != null) {
                try {
                    // Only an exception from delete is reported, and it is reported as an error
                    // event through reportError, not thrown.
                    i.delete();
                } catch (Exception exception) {
                    reportError(new TelteTixException(0x130, String.valueOf(String.valueOf((new StringBuffer("Could not delete temporary file \"")).append(i.getName()).append("\".")))));
                }
                i = null;
            }
            synchronized (lock) {
                a = 0;
                endAction();
                releaseOperation();
            }
        }
    }

    /**
     * Also drops the headers of the last build.
     */
    public void resetFields() {
        super.resetFields();
        l = "";
    }

    /**
     * When config.query is set, the current value is returned. Otherwise the setting is stored and ""
     * is returned. Names not handled here go to the parser or the superclass.
     */
    public String applyOption(ConfigProperty config) throws TelteTixException {
        if (config.matches("CurrentDirectory")) {
            if (config.query) {
                return n;
            }
            ag(config.value);
        } else if (config.matches("TempFilePath")) {
            if (config.query) {
                return o_6;
            }
            a(config.value);
        } else if (config.matches("OuterMimeContentType")) {
            if (config.query) {
                return p_6;
            }
            p_6 = config.value;
        } else if (config.matches("HTMLComments")) {
            return q.applyOption(config);
        } else {
            return super.applyOption(config);
        }

        return "";
    }

    /**
     * InputStreamReader without a charset decodes with the platform default.
     */
    public void c(InputStream input) {
        a(new InputStreamReader(input));
    }

    private void a0(String path) throws TelteTixException {
        if (!(new File(path)).exists()) {
            throw new TelteTixException(0x12f, String.valueOf(String.valueOf((new StringBuffer("File '")).append(path).append("' does not exist."))));
        } else {
            return;
        }
    }

    public Attachment c(int i) throws TelteTixException {
        d(i);
        return (Attachment) h.elementAt(i);
    }

    /**
     * Indexes run from 0 to size - 1; anything else fails with 0xca. A null slot gets an empty Attachment.
     */
    public void d(int i) throws TelteTixException {
        if (i < 0 || i >= h.size()) {
            throw new TelteTixException(0xca, "Inavlid AttachmentIndex.");
        }
        if (h.elementAt(i) == null) {
            h.setElementAt(new Attachment(), i);
        }
    }

    public int e() {
        return h.size();
    }

    /**
     * A negative count is ignored. setSize pads with nulls or truncates the list.
     */
    private void ac(int count) throws TelteTixException {
        if (count < 0) {
            return;
        } else {
            h.setSize(count);
            return;
        }
    }

    /**
     * The new slot is null until c(int) creates its Attachment.
     */
    public void b(String fileName) throws TelteTixException {
        ac(e() + 1);
        c(e() - 1).setFilePath(fileName);
    }

    /**
     * Attachments are kept; only entries found while reading HTML are cleared.
     */
    private void b0() throws TelteTixException {
        f.clear();
        g.clear();
    }

    /**
     * Each read replaces both bodies and the found parts. With c false, the raw HTML is kept as it
     * is and the plain text stays empty.
     */
    private void a(Reader reader) throws TelteTixException {
        b0();
        j.setLength(0);
        k.setLength(0);
        d = false;
        q.reset();
        q.setCharset(codec.getCharset());
        try {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
                if (c) {
                    q.write(buffer, 0, read);
                } else {
                    k.append(buffer, 0, read);
                }
            }
        } catch (IOException ioException) {
            throw new TelteTixException(305, "Cannot read file.");
        }
        // This runs even when c is false and nothing was parsed.
        q.finish(false);
    }

    public EmbeddedResource e(int i) throws TelteTixException {
        aa(i);
        return (EmbeddedResource) f.elementAt(i);
    }

    public void aa(int i) throws TelteTixException {
        if (i < 0 || i >= f.size()) {
            throw new TelteTixException(0xca, "Inavlid ImageIndex.");
        }
        if (f.elementAt(i) == null) {
            f.setElementAt(new EmbeddedResource(), i);
        }
    }

    public String h() {
        return k.toString();
    }

    public void af(String html) throws TelteTixException {
        a(new StringReader(html));
    }

    /**
     * An empty directory maps to ".", so relative names resolve against the working directory.
     */
    public void ag(String directory) {
        if (directory.equals("")) {
            directory = ".";
        }
        n = directory;
    }

    // keeps names below a file system root as they are, else resolves them against the current directory
    private String a1(String path) {
        // The comparison ignores case. With a root of "/", every absolute path matches;
        // "img/a.gif" with n "/srv/" becomes "/srv/img/a.gif".
        String lowerPath = path.toLowerCase();
        File[] roots = File.listRoots();
        for (int index = 0; index < roots.length; index++) {
            if (lowerPath.startsWith(roots[index].getAbsolutePath().toLowerCase())) {
                return path;
            }
        }

        return (new File(n.length() > 0 ? n : ".", path)).getAbsolutePath();
    }

    /**
     * n is set to the file's folder, so that relative references resolve next to the file.
     * "/docs/mail.html" gives "/docs/", and a name with no separator gives "". Any failure,
     * including a parse error, is reported as 0x12f.
     */
    public void ah(String fileName) throws TelteTixException {
        InputStream input = null;
        m = StringUtil.nullToEmpty(fileName);
        // An empty name only clears m and leaves both bodies as they are.
        if (m.length() > 0) {
            try {
                input = new FileInputStream(fileName);
                a(new InputStreamReader(input));
                ag(fileName.substring(0, fileName.lastIndexOf(File.separator) + 1));
            } catch (Exception exception) {
                throw new TelteTixException(0x12f, String.valueOf(String.valueOf((new StringBuffer("Could not open/read file \"")).append(fileName).append("\"."))));
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception closeException) {
                }
            }
        }
    }

    // builds a content id by replacing every non-alphanumeric character with its code
    private String a2(String name) {
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < name.length(); index++) {
            char character = name.charAt(index);
            if (Character.isLetterOrDigit(character)) {
                buffer.append(character);
            } else {
                buffer.append((int) character);
            }
        }

        return buffer.toString();
    }

    /**
     * Exact, case-sensitive match on the file name; returns -1 when there is none.
     */
    private int a(String name, Vector parts) {
        for (int index = 0; index < parts.size(); index++) {
            if (((FilePart) parts.elementAt(index)).fileName.equals(name)) {
                return index;
            }
        }

        return -1;
    }

    // finds or adds the part for the given file and returns its content id
    private String a(int index, Vector parts, String path) {
        path = StringUtil.toText(StringUtil.decode(StringUtil.CODEC_URL, StringUtil.toBytes(path)));
        if (index == -1 || index >= parts.size()) {
            index = a(path, parts);
        }
        if (index == -1) {
            String extension = "";
            if (path.lastIndexOf(".") >= 0) {
                extension = path.substring(path.lastIndexOf("."));
            }
            // The type comes from the text after the last dot and is compared ignoring case.
            if (extension.equalsIgnoreCase(".GIF")) {
                parts.add(new EmbeddedResource(path, a2(path), "image/gif"));
            } else if (extension.equalsIgnoreCase(".JPG") || extension.equalsIgnoreCase(".JPEG")) {
                parts.add(new EmbeddedResource(path, a2(path), "image/jpeg"));
            } else {
                parts.add(new EmbeddedResource(path, a2(path), "application/binary"));
            }
            index = parts.size() - 1;
        }
        String contentId = ((EmbeddedResource) parts.elementAt(index)).contentId;
        if (contentId == null) {
            ((EmbeddedResource) parts.elementAt(index)).contentId = contentId = a2(path);
        }
        return contentId;
    }

    private String e(int index, String path) {
        return a(index, f, path);
    }

    private String f(int index, String path) {
        return a(index, g, path);
    }

    private String ad(int index) {
        return ((FilePart) g.elementAt(index)).fileName;
    }

    private String ae(int index) {
        return ((FilePart) g.elementAt(index)).contentType;
    }

    public String getMessageString() {
        return j.toString();
    }

    /**
     * null leaves the plain text empty.
     */
    public void setMessageFile(String text) {
        j.setLength(0);
        if (text != null) {
            j.append(text);
        }
    }

    /**
     * These callbacks forward parser and transfer events to the FtpEventListener2 owner and do nothing without
     * one.
     */
    public void notifyConnectionStatus(String event, int code, String description, String extra) {
        if (r_5 != null) {
            r_5.fireConnectionStatus(event, code, description);
        }
    }

    public void onStatus(int kind, String text) {
        if (r_5 != null) {
            r_5.firePITrail(kind, text);
        }
    }

    public void isJdkAtLeast(int i) {
        if (r_5 != null) {
            r_5.fireStartTransfer(i);
        }
    }

    public void onData(int i, long count, byte[] data) {
        if (r_5 != null) {
            r_5.fireTransfer(i, count, blocks[i].percentDone(count));
        }
    }

    public void initFactory(int i) {
        if (r_5 != null) {
            r_5.fireEndTransfer(i);
        }
    }

    public void writeIndented(int code, String description) {
        if (r_5 != null) {
            r_5.fireError(code, description);
        }
    }

    /**
     * The HTML body keeps whitespace as it is. The plain text collapses each run to a single
     * space, except inside PRE. Characters 1 to 5 are entity placeholders: they are written
     * literally to the plain text and escaped again in the HTML.
     */
    public void onText(byte[] data) {
        boolean lastWasSpace = false;
        // The collapsing carries over from the previous chunk through the last character already
        // in the plain text.
        if (j.length() > 0) {
            char last = j.charAt(j.length() - 1);
            if (last == ' ' || last == '\n') {
                lastWasSpace = true;
            }
        }
        String text = StringUtil.decodeString(data, codec.getCharset());
        for (int index = 0; index < text.length(); index++) {
            char current = text.charAt(index);
            switch (current) {
                case 32: // ' '
                case 10: // '\n'
                case 13: // '\r'
                case 9: // '\t'
                    k.append(current);
                    if (d) {
                        j.append(current);
                    } else if (!lastWasSpace) {
                        j.append(' ');
                    }
                    lastWasSpace = true;
                    break;

                default:
                    // A dot at the start of a line is doubled in both bodies, so ".end" becomes
                    // "..end".
                    if (current == '.') {
                        if (a(j) == '\n' || j.length() == 0) {
                            j.append(current);
                        }
                        if (a(k) == '\n' || k.length() == 0) {
                            k.append(current);
                        }
                    }
                    j.append(current);
                    lastWasSpace = false;
                    k.append(current);
                    break;

                case 1: // '\001'
                    j.append('<');
                    lastWasSpace = false;
                    k.append("&lt;");
                    break;

                case 2: // '\002'
                    j.append('>');
                    lastWasSpace = false;
                    k.append("&gt;");
                    break;

                case 3: // '\003'
                    j.append('&');
                    lastWasSpace = false;
                    k.append("&amp;");
                    break;

                case 4: // '\004'
                    j.append(' ');
                    lastWasSpace = true;
                    k.append("&nbsp;");
                    break;

                case 5: // '\005'
                    j.append('"');
                    lastWasSpace = false;
                    k.append("&quot;");
                    break;
            }
        }

    }

    private static char a(StringBuffer buffer) {
        return buffer.length() != 0 ? buffer.charAt(buffer.length() - 1) : '\u00FF';
    }

    /**
     * Declarations and this text event are ignored.
     */
    public void b(String name, String value) {
    }

    public void d(String text) {
    }

    /**
     * The text goes only to the HTML body; the plain text receives at most a separating space.
     */
    public void e(String text) {
        if (j.length() > 0) {
            char last = j.charAt(j.length() - 1);
            if (last != ' ' && last != '\n') {
                j.append(' ');
            }
        }
        k.append(text);
    }

    // maps known entities to placeholder characters that are decoded again when text is written
    public void resolveEntity(String entity, String[] replacement) {
        // An unknown entity leaves replacement unchanged.
        if (entity.equalsIgnoreCase("lt")) {
            replacement[0] = "\001";
        } else if (entity.equalsIgnoreCase("gt")) {
            replacement[0] = "\002";
        } else if (entity.equalsIgnoreCase("amp")) {
            replacement[0] = "\003";
        } else if (entity.equalsIgnoreCase("nbsp")) {
            replacement[0] = "\004";
        } else if (entity.equalsIgnoreCase("quot")) {
            replacement[0] = "\005";
        }
    }

    /**
     * Local IMG SRC, LINK HREF not starting with '/', and BODY BACKGROUND values are rewritten to
     * cid: references and registered as parts. Values containing "://" are left unchanged.
     */
    public void onStartTag(String uri, String prefix, String tagName, boolean isEmpty) {
        k.append("<").append(tagName);
        boolean isImage = tagName.equalsIgnoreCase("IMG");
        boolean isLink = tagName.equalsIgnoreCase("LINK");
        boolean isBody = tagName.equalsIgnoreCase("BODY");
        if (tagName.equalsIgnoreCase("PRE")) {
            d = true;
        }
        for (int index = 0; index < q.attributes.size(); index++) {
            XmlAttribute attribute = (XmlAttribute) q.attributes.elementAt(index);
            String attributeName = attribute.name;
            String attributeValue = attribute.value;
            k.append(" ".concat(String.valueOf(String.valueOf(attributeName))));
            // An attribute with an empty value is written as a bare name.
            if (attributeValue.length() > 0) {
                boolean isUrl = attributeValue.indexOf("://") >= 0;
                // A single quote is used when the value has a double quote.
                char quote = attributeValue.indexOf("\"") < 0 ? '"' : '\'';
                k.append("=".concat(String.valueOf(String.valueOf(quote))));
                if (isImage && !isUrl && attributeName.equalsIgnoreCase("SRC")) {
                    k.append("cid:".concat(String.valueOf(String.valueOf(e(-1, attributeValue)))));
                } else if (isLink && !isUrl && attributeName.equalsIgnoreCase("HREF") && attributeValue.charAt(0) != '/') {
                    k.append("cid:".concat(String.valueOf(String.valueOf(f(-1, attributeValue)))));
                } else if (isBody && !isUrl && attributeName.equalsIgnoreCase("BACKGROUND")) {
                    k.append("cid:".concat(String.valueOf(String.valueOf(f(-1, attributeValue)))));
                } else {
                    // Placeholder characters inside attribute values are escaped again.
                    char[] chars = attributeValue.toCharArray();
                    for (int position = 0; position < chars.length; position++) {
                        switch (chars[position]) {
                            case 1: // '\001'
                                k.append("&lt;");
                                break;

                            case 2: // '\002'
                                k.append("&gt;");
                                break;

                            case 3: // '\003'
                                k.append("&amp;");
                                break;

                            case 4: // '\004'
                                k.append("&nbsp;");
                                break;

                            case 5: // '\005'
                                k.append("&quot;");
                                break;

                            default:
                                k.append(chars[position]);
                                break;
                        }
                    }

                }
                k.append(quote);
            }
        }

        k.append(">");
        // P adds a blank line to the plain text, and the listed block tags add a line break.
        if (tagName.equalsIgnoreCase("P")) {
            j.append("\r\n\r\n");
        } else if (tagName.equalsIgnoreCase("BR") || tagName.equalsIgnoreCase("LI") || tagName.equalsIgnoreCase("DT") || tagName.equalsIgnoreCase("DD") || tagName.equalsIgnoreCase("UL")
                || tagName.equalsIgnoreCase("H1") || tagName.equalsIgnoreCase("H2") || tagName.equalsIgnoreCase("H3") || tagName.equalsIgnoreCase("H4") || tagName.equalsIgnoreCase("H5")
                || tagName.equalsIgnoreCase("H6") || tagName.equalsIgnoreCase("H7") || tagName.equalsIgnoreCase("H8") || tagName.equalsIgnoreCase("H9") || tagName.equalsIgnoreCase("DIV")) {
            j.append("\r\n");
        }
    }

    /**
     * Leaving PRE restores whitespace collapsing. An empty element gets no closing tag.
     */
    public void onEndTag(String uri, String prefix, String tagName, boolean isEmpty) {
        if (tagName.equalsIgnoreCase("PRE")) {
            d = false;
        }
        if (!isEmpty) {
            k.append(String.valueOf(String.valueOf((new StringBuffer("</")).append(tagName).append(">"))));
        }
    }

    public void onProcessingInstruction(String text) {
        k.append(String.valueOf(String.valueOf((new StringBuffer("<?")).append(text).append(">"))));
    }

    public void onComment(String text) {
        k.append(String.valueOf(String.valueOf((new StringBuffer("<!--")).append(text).append("-->"))));
    }

    public void onMarkedSection(String keyword, String content) {
        // Keywords starting with "if", and "endif", are written as conditional markers without
        // content.
        if (keyword.toLowerCase().startsWith("if") || keyword.equalsIgnoreCase("endif")) {
            k.append(String.valueOf(String.valueOf((new StringBuffer("<![")).append(keyword).append("]>"))));
        } else {
            k.append(String.valueOf(String.valueOf((new StringBuffer("<![ ")).append(keyword).append(" [").append(content).append("]]>"))));
        }
    }

    public void onDeclaration(String text) {
        k.append(String.valueOf(String.valueOf((new StringBuffer("<!")).append(text).append(">"))));
    }
}
