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
    private int activeAction = 0;
    // write the built MIME message to a temporary file instead of memory
    public boolean useTempFile = true;
    // pass read HTML through the parser instead of storing it as is
    public boolean parseHtml = false;
    // inside a PRE element
    private boolean inPre = false;
    // message already prepared
    private boolean prepared = false;
    // embedded images
    public Vector images = new Vector();
    // linked files (style sheets, backgrounds)
    private Vector linkedFiles = new Vector();
    // attachments
    public Vector attachments = new Vector();
    /**
     * Temporary file the message is written to when useTempFile is true; each action run by
     * runAction deletes it and sets it back to null.
     */
    public File tempFile = null;
    // plain text body
    private StringBuffer plainText = null;
    // HTML body
    private StringBuffer htmlText = null;
    // MIME headers of the built message
    private String mimeHeaders = "";
    /**
     * Set by setHtmlFile from the name it is given, even when that name is empty.
     */
    public String htmlFile = "";
    // current directory for relative file names
    public String currentDirectory = "";
    /**
     * Set through setTempFilePath or the TempFilePath setting, and passed to createTempFile when the temporary
     * file is created.
     */
    public String tempFilePath = "";
    // outer MIME content type
    public String outerContentType = "";
    // HTML parser
    private HtmlParser parser = null;
    /**
     * Set only when the owner is an HtmlMailEvents; while it is null, the event methods below drop their
     * events.
     */
    private HtmlMailEvents ownerListener = null;

    public HtmlMailClient(Object owner, Object context) {
        super(owner, context);
        if (owner instanceof HtmlMailEvents) {
            ownerListener = (HtmlMailEvents) owner;
        }
        plainText = new StringBuffer();
        htmlText = new StringBuffer();
        parser = new HtmlParser(this, context);
        parser.config("HTMLComments=true");
    }

    /**
     * An owner that is not an HtmlMailEvents leaves the previous ownerListener in place.
     */
    public void attachEventTarget(Object owner) {
        if (owner instanceof HtmlMailEvents) {
            ownerListener = (HtmlMailEvents) owner;
        }
        super.attachEventTarget(owner);
    }

    public void ensureSSLProvider() throws TelteTixException {
        runAction(1);
    }

    public void interruptOp() throws TelteTixException {
        runAction(0);
    }

    public int getAuthScheme() {
        return activeAction;
    }

    public String sendSocks4aConnect() {
        // mimeHeaders stays empty until buildMessage builds a multipart or alternative message.
        return super.sendSocks4aConnect() + mimeHeaders;
    }

    public void setTempFilePath(String path) {
        tempFilePath = StringUtil.nullToEmpty(path);
    }

    /**
     * Part 0 holds the body, followed by the images, then the attachments, then the linked files.
     * For example, 2 images, 1 attachment and no linked files give 4 parts, with the images at 1
     * and 2 and the attachment at 3.
     */
    public void buildMessage() throws TelteTixException {
        OutputStream output;
        // With useTempFile set, the bytes go to a temporary file whose path is handed to
        // setMessageSourceFile. Otherwise they stay in memory and are appended to the body at the end.
        if (useTempFile) {
            tempFile = RecordingSession.factory.createTempFile(tempFilePath);
            try {
                output = new FileOutputStream(tempFile);
            } catch (IOException ioException) {
                throw new TelteTixException(306, "Error creating temporary file.");
            }
        } else {
            output = new ByteArrayOutputStream();
        }
        try {
        MimeMultipart message = new MimeMultipart(null, lock);
        int partCount = 1 + images.size() + attachments.size() + linkedFiles.size();
        // Plain text with no HTML and no parts needs no MIME structure, so the text becomes the
        // body as it is.
        if (partCount == 1 && htmlText.length() == 0) {
            super.setMessageFile(plainText.toString());
            setHeaders(sendSocks4aConnect());
        } else {
            message.applyOption(new ConfigProperty("MaxParts=" + partCount + 3));
            // Every slot is filled in advance so that the index-based setters and setElementAt
            // below have an element to address.
            message.parts.clear();
            for (int slot = 0; slot < partCount; slot++) {
                message.parts.add(new MimePart());
            }

            // In multipart/alternative the later part is the preferred one, so HTML goes after the
            // plain text.
            if (htmlText.length() > 0) {
                MimeMultipart alternative = new MimeMultipart(null, lock);
                alternative.parts.add(new MimePart());
                alternative.parts.add(new MimePart());
                alternative.setTempFilePath(tempFilePath);
                alternative.setContentType("multipart/alternative");
                alternative.setPartData(0, codec.encode(plainText.toString()));
                alternative.setPartContentType(0, "text/plain");
                alternative.setPartEncodingMode(0, 1);
                alternative.setPartData(1, codec.encode(htmlText.toString()));
                alternative.setPartEncodingMode(1, 1);
                alternative.setPartContentType(1, "text/html");
                String charset = codec.getCharset();
                if (charset.length() > 0) {
                    alternative.setPartEncoding(0, "charset=\"" + charset + "\"");
                    alternative.setPartEncoding(1, "charset=\"" + charset + "\"");
                }
                // With other parts, the alternative is nested as part 0. On its own it is written
                // out as the whole message, and its headers become mimeHeaders.
                if (partCount > 1) {
                    alternative.saveToBytes();
                    message.setPartData(0, alternative.getData());
                    message.setPartEncodingMode(0, 4);
                    message.setPartHeaderText(0, alternative.getDisposition());
                } else {
                    alternative.saveToStream(output);
                    mimeHeaders = alternative.getDisposition();
                    // The body turns into a short preamble, and the real content lives in output.
                    super.setMessageFile("\r\nThis is a message encoded in MIME format.\r\n\r\n");
                    if (useTempFile) {
                        setMessageSourceFile(tempFile.getAbsolutePath());
                    }
                }
            } else if (partCount > 1) {
                if (codec.getCharset().length() != 0) {
                    message.setPartEncodingMode(0, 0);
                    message.setPartEncoding(0, "charset=\"" + codec.getCharset() + "\"");
                } else {
                    message.setPartEncodingMode(0, 1);
                }
                message.setPartContentType(0, "text/plain");
                message.setPartData(0, plainText == null ? ByteConstants.EMPTY_BYTES : codec.encode(plainText.toString()));
            } else {
                super.setMessageFile(plainText.toString());
            }
            if (partCount > 1) {
                // OuterMimeContentType overrides the type. Otherwise images make the message
                // multipart/related, so that cid: references resolve.
                if (outerContentType.length() > 0) {
                    message.setContentType(outerContentType);
                } else if (images.size() > 0) {
                    message.setContentType("multipart/related");
                } else {
                    message.setContentType("multipart/mixed");
                }
                int part = 1;
                // Image paths are resolved against currentDirectory and must exist, or checkFileExists
                // throws 0x12f. The Content-ID in angle brackets matches the cid: value written by the
                // start-tag handler.
                for (int index = 0; index < images.size(); index++) {
                    String path = resolvePath(getImage(index).getFileName());
                    checkFileExists(path);
                    String contentId = getImage(index).contentId;
                    message.setPartContentString(part, path);
                    message.setPartContentId(part, "<" + contentId + ">");
                    message.setPartDisposition(part, "inline");
                    // The image goes Base64-encoded under the type its entry names.
                    message.setPartEncodingMode(part, 1);
                    message.setPartContentType(part, getImage(index).getContentType());
                    part++;
                }

                // Attachment objects are placed into their slots as they are.
                for (int index = 0; index < getAttachmentCount(); index++) {
                    message.parts.setElementAt(attachments.get(index), part);
                    part++;
                }

                // A linked file ending in .css is sent as text/css; any other file uses the type
                // stored in its entry.
                for (int index = 0; index < linkedFiles.size(); index++) {
                    String name = linkedFileName(index);
                    String contentId = findOrAddLinkedFile(index, name);
                    String path = resolvePath(name);
                    checkFileExists(path);
                    message.setPartContentString(part, path);
                    message.setPartContentId(part, "<" + contentId + ">");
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
                        message.setPartContentType(part, linkedFileType(index));
                    }
                    part++;
                }

                message.saveToStream(output);
                mimeHeaders = message.getDisposition();
                super.setMessageFile("\r\nThis is a message encoded in MIME format.\r\n\r\n");
                if (useTempFile) {
                    setMessageSourceFile(tempFile.getAbsolutePath());
                }
            }
        }
        // In memory, the built bytes are decoded with the charset and appended to the current body text.
        if (!useTempFile) {
            super.setMessageFile(super.getMessageString() + codec.decode(((ByteArrayOutputStream) output).toByteArray()));
        }
        } finally {
            try {
                output.close();
            } catch (IOException ioException) {
            }
        }
        // A later action uses this prepared message once instead of building it again. runAction clears
        // the flag afterwards.
        prepared = true;
    }

    /**
     * Action 0 calls interrupt without the busy check. Action 1 is guarded against overlapping runs. Any
     * other value does nothing.
     */
    private void runAction(int action) throws TelteTixException {
        if (action == 0) {
            interrupt();
            return;
        }
        if (action != 1) {
            return;
        }
        synchronized (lock) {
            // A second action started while one is running fails with ERROR_BUSY instead of waiting.
            if (activeAction != 0) {
                throw new TelteTixException(ERROR_BUSY, "Busy performing current action.");
            }
            reset();
            activeAction = action;
        }
        try {
            if (!prepared) {
                buildMessage();
            }
            super.performAction(3);
        } finally {
            prepared = false;
            if (tempFile != null) {
                try {
                    // Only an exception from delete is reported, and it is reported as an error
                    // event through reportError, not thrown.
                    tempFile.delete();
                } catch (Exception exception) {
                    reportError(new TelteTixException(0x130, "Could not delete temporary file \"" + tempFile.getName() + "\"."));
                }
                tempFile = null;
            }
            synchronized (lock) {
                activeAction = 0;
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
        mimeHeaders = "";
    }

    /**
     * When config.query is set, the current value is returned. Otherwise the setting is stored and ""
     * is returned. Names not handled here go to the parser or the superclass.
     */
    public String applyOption(ConfigProperty config) throws TelteTixException {
        if (config.matches("CurrentDirectory")) {
            if (config.query) {
                return currentDirectory;
            }
            setCurrentDirectory(config.value);
        } else if (config.matches("TempFilePath")) {
            if (config.query) {
                return tempFilePath;
            }
            setTempFilePath(config.value);
        } else if (config.matches("OuterMimeContentType")) {
            if (config.query) {
                return outerContentType;
            }
            outerContentType = config.value;
        } else if (config.matches("HTMLComments")) {
            return parser.applyOption(config);
        } else {
            return super.applyOption(config);
        }

        return "";
    }

    /**
     * InputStreamReader without a charset decodes with the platform default.
     */
    public void setHtml(InputStream input) {
        readHtml(new InputStreamReader(input));
    }

    private void checkFileExists(String path) throws TelteTixException {
        if (!(new File(path)).exists()) {
            throw new TelteTixException(0x12f, "File '" + path + "' does not exist.");
        } else {
            return;
        }
    }

    public Attachment getAttachment(int index) throws TelteTixException {
        ensureAttachment(index);
        return (Attachment) attachments.elementAt(index);
    }

    /**
     * Indexes run from 0 to size - 1; anything else fails with 0xca. A null slot gets an empty Attachment.
     */
    public void ensureAttachment(int index) throws TelteTixException {
        if (index < 0 || index >= attachments.size()) {
            throw new TelteTixException(0xca, "Inavlid AttachmentIndex.");
        }
        if (attachments.elementAt(index) == null) {
            attachments.setElementAt(new Attachment(), index);
        }
    }

    public int getAttachmentCount() {
        return attachments.size();
    }

    /**
     * A negative count is ignored. setSize pads with nulls or truncates the list.
     */
    private void setAttachmentCount(int count) throws TelteTixException {
        if (count < 0) {
            return;
        } else {
            attachments.setSize(count);
            return;
        }
    }

    /**
     * The new slot is null until getAttachment creates its Attachment.
     */
    public void addAttachment(String fileName) throws TelteTixException {
        setAttachmentCount(getAttachmentCount() + 1);
        getAttachment(getAttachmentCount() - 1).setFilePath(fileName);
    }

    /**
     * Attachments are kept; only entries found while reading HTML are cleared.
     */
    private void clearEmbedded() throws TelteTixException {
        images.clear();
        linkedFiles.clear();
    }

    /**
     * Each read replaces both bodies and the found parts. With parseHtml false, the raw HTML is kept as it
     * is and the plain text stays empty.
     */
    private void readHtml(Reader reader) throws TelteTixException {
        clearEmbedded();
        plainText.setLength(0);
        htmlText.setLength(0);
        inPre = false;
        parser.reset();
        parser.setCharset(codec.getCharset());
        try {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
                if (parseHtml) {
                    parser.write(buffer, 0, read);
                } else {
                    htmlText.append(buffer, 0, read);
                }
            }
        } catch (IOException ioException) {
            throw new TelteTixException(305, "Cannot read file.");
        }
        // This runs even when parseHtml is false and nothing was parsed.
        parser.finish(false);
    }

    public EmbeddedResource getImage(int index) throws TelteTixException {
        ensureImage(index);
        return (EmbeddedResource) images.elementAt(index);
    }

    public void ensureImage(int index) throws TelteTixException {
        if (index < 0 || index >= images.size()) {
            throw new TelteTixException(0xca, "Inavlid ImageIndex.");
        }
        if (images.elementAt(index) == null) {
            images.setElementAt(new EmbeddedResource(), index);
        }
    }

    public String getHtml() {
        return htmlText.toString();
    }

    public void setHtml(String html) throws TelteTixException {
        readHtml(new StringReader(html));
    }

    /**
     * An empty directory maps to ".", so relative names resolve against the working directory.
     */
    public void setCurrentDirectory(String directory) {
        if (directory.equals("")) {
            directory = ".";
        }
        currentDirectory = directory;
    }

    // keeps names below a file system root as they are, else resolves them against the current directory
    private String resolvePath(String path) {
        // The comparison ignores case. With a root of "/", every absolute path matches;
        // "img/a.gif" with currentDirectory "/srv/" becomes "/srv/img/a.gif".
        String lowerPath = path.toLowerCase();
        File[] roots = File.listRoots();
        for (int index = 0; index < roots.length; index++) {
            if (lowerPath.startsWith(roots[index].getAbsolutePath().toLowerCase())) {
                return path;
            }
        }

        return (new File(currentDirectory.length() > 0 ? currentDirectory : ".", path)).getAbsolutePath();
    }

    /**
     * currentDirectory is set to the file's folder, so that relative references resolve next to the file.
     * "/docs/mail.html" gives "/docs/", and a name with no separator gives "". Any failure,
     * including a parse error, is reported as 0x12f.
     */
    public void setHtmlFile(String fileName) throws TelteTixException {
        InputStream input = null;
        htmlFile = StringUtil.nullToEmpty(fileName);
        // An empty name only clears htmlFile and leaves both bodies as they are.
        if (htmlFile.length() > 0) {
            try {
                input = new FileInputStream(fileName);
                readHtml(new InputStreamReader(input));
                setCurrentDirectory(fileName.substring(0, fileName.lastIndexOf(File.separator) + 1));
            } catch (Exception exception) {
                throw new TelteTixException(0x12f, "Could not open/read file \"" + fileName + "\".");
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
    private String makeContentId(String name) {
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
    private int findPart(String name, Vector parts) {
        for (int index = 0; index < parts.size(); index++) {
            if (((FilePart) parts.elementAt(index)).fileName.equals(name)) {
                return index;
            }
        }

        return -1;
    }

    // finds or adds the part for the given file and returns its content id
    private String findOrAddPart(int index, Vector parts, String path) {
        path = StringUtil.toText(StringUtil.decode(StringUtil.CODEC_URL, StringUtil.toBytes(path)));
        if (index == -1 || index >= parts.size()) {
            index = findPart(path, parts);
        }
        if (index == -1) {
            String extension = "";
            if (path.lastIndexOf(".") >= 0) {
                extension = path.substring(path.lastIndexOf("."));
            }
            // The type comes from the text after the last dot and is compared ignoring case.
            if (extension.equalsIgnoreCase(".GIF")) {
                parts.add(new EmbeddedResource(path, makeContentId(path), "image/gif"));
            } else if (extension.equalsIgnoreCase(".JPG") || extension.equalsIgnoreCase(".JPEG")) {
                parts.add(new EmbeddedResource(path, makeContentId(path), "image/jpeg"));
            } else {
                parts.add(new EmbeddedResource(path, makeContentId(path), "application/binary"));
            }
            index = parts.size() - 1;
        }
        String contentId = ((EmbeddedResource) parts.elementAt(index)).contentId;
        if (contentId == null) {
            ((EmbeddedResource) parts.elementAt(index)).contentId = contentId = makeContentId(path);
        }
        return contentId;
    }

    private String findOrAddImage(int index, String path) {
        return findOrAddPart(index, images, path);
    }

    private String findOrAddLinkedFile(int index, String path) {
        return findOrAddPart(index, linkedFiles, path);
    }

    private String linkedFileName(int index) {
        return ((FilePart) linkedFiles.elementAt(index)).fileName;
    }

    private String linkedFileType(int index) {
        return ((FilePart) linkedFiles.elementAt(index)).contentType;
    }

    public String getMessageString() {
        return plainText.toString();
    }

    /**
     * null leaves the plain text empty.
     */
    public void setMessageFile(String text) {
        plainText.setLength(0);
        if (text != null) {
            plainText.append(text);
        }
    }

    /**
     * These callbacks forward parser and transfer events to the HtmlMailEvents owner and do nothing without
     * one.
     */
    public void notifyConnectionStatus(String event, int code, String description, String extra) {
        if (ownerListener != null) {
            ownerListener.fireConnectionStatus(event, code, description);
        }
    }

    public void onStatus(int kind, String text) {
        if (ownerListener != null) {
            ownerListener.firePITrail(kind, text);
        }
    }

    public void isJdkAtLeast(int direction) {
        if (ownerListener != null) {
            ownerListener.fireStartTransfer(direction);
        }
    }

    public void onData(int direction, long count, byte[] data) {
        if (ownerListener != null) {
            ownerListener.fireTransfer(direction, count, blocks[direction].percentDone(count));
        }
    }

    public void initFactory(int direction) {
        if (ownerListener != null) {
            ownerListener.fireEndTransfer(direction);
        }
    }

    public void writeIndented(int code, String description) {
        if (ownerListener != null) {
            ownerListener.fireError(code, description);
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
        if (plainText.length() > 0) {
            char last = plainText.charAt(plainText.length() - 1);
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
                    htmlText.append(current);
                    if (inPre) {
                        plainText.append(current);
                    } else if (!lastWasSpace) {
                        plainText.append(' ');
                    }
                    lastWasSpace = true;
                    break;

                default:
                    // A dot at the start of a line is doubled in both bodies, so ".end" becomes
                    // "..end".
                    if (current == '.') {
                        if (lastChar(plainText) == '\n' || plainText.length() == 0) {
                            plainText.append(current);
                        }
                        if (lastChar(htmlText) == '\n' || htmlText.length() == 0) {
                            htmlText.append(current);
                        }
                    }
                    plainText.append(current);
                    lastWasSpace = false;
                    htmlText.append(current);
                    break;

                case 1: // '\001'
                    plainText.append('<');
                    lastWasSpace = false;
                    htmlText.append("&lt;");
                    break;

                case 2: // '\002'
                    plainText.append('>');
                    lastWasSpace = false;
                    htmlText.append("&gt;");
                    break;

                case 3: // '\003'
                    plainText.append('&');
                    lastWasSpace = false;
                    htmlText.append("&amp;");
                    break;

                case 4: // '\004'
                    plainText.append(' ');
                    lastWasSpace = true;
                    htmlText.append("&nbsp;");
                    break;

                case 5: // '\005'
                    plainText.append('"');
                    lastWasSpace = false;
                    htmlText.append("&quot;");
                    break;
            }
        }

    }

    private static char lastChar(StringBuffer buffer) {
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
        if (plainText.length() > 0) {
            char last = plainText.charAt(plainText.length() - 1);
            if (last != ' ' && last != '\n') {
                plainText.append(' ');
            }
        }
        htmlText.append(text);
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
        htmlText.append("<").append(tagName);
        boolean isImage = tagName.equalsIgnoreCase("IMG");
        boolean isLink = tagName.equalsIgnoreCase("LINK");
        boolean isBody = tagName.equalsIgnoreCase("BODY");
        if (tagName.equalsIgnoreCase("PRE")) {
            inPre = true;
        }
        for (int index = 0; index < parser.attributes.size(); index++) {
            XmlAttribute attribute = (XmlAttribute) parser.attributes.elementAt(index);
            String attributeName = attribute.name;
            String attributeValue = attribute.value;
            htmlText.append(" " + attributeName);
            // An attribute with an empty value is written as a bare name.
            if (attributeValue.length() > 0) {
                boolean isUrl = attributeValue.indexOf("://") >= 0;
                // A single quote is used when the value has a double quote.
                char quote = attributeValue.indexOf("\"") < 0 ? '"' : '\'';
                htmlText.append("=" + quote);
                if (isImage && !isUrl && attributeName.equalsIgnoreCase("SRC")) {
                    htmlText.append("cid:" + findOrAddImage(-1, attributeValue));
                } else if (isLink && !isUrl && attributeName.equalsIgnoreCase("HREF") && attributeValue.charAt(0) != '/') {
                    htmlText.append("cid:" + findOrAddLinkedFile(-1, attributeValue));
                } else if (isBody && !isUrl && attributeName.equalsIgnoreCase("BACKGROUND")) {
                    htmlText.append("cid:" + findOrAddLinkedFile(-1, attributeValue));
                } else {
                    // Placeholder characters inside attribute values are escaped again.
                    char[] chars = attributeValue.toCharArray();
                    for (int position = 0; position < chars.length; position++) {
                        switch (chars[position]) {
                            case 1: // '\001'
                                htmlText.append("&lt;");
                                break;

                            case 2: // '\002'
                                htmlText.append("&gt;");
                                break;

                            case 3: // '\003'
                                htmlText.append("&amp;");
                                break;

                            case 4: // '\004'
                                htmlText.append("&nbsp;");
                                break;

                            case 5: // '\005'
                                htmlText.append("&quot;");
                                break;

                            default:
                                htmlText.append(chars[position]);
                                break;
                        }
                    }

                }
                htmlText.append(quote);
            }
        }

        htmlText.append(">");
        // P adds a blank line to the plain text, and the listed block tags add a line break.
        if (tagName.equalsIgnoreCase("P")) {
            plainText.append("\r\n\r\n");
        } else if (tagName.equalsIgnoreCase("BR") || tagName.equalsIgnoreCase("LI") || tagName.equalsIgnoreCase("DT") || tagName.equalsIgnoreCase("DD") || tagName.equalsIgnoreCase("UL")
                || tagName.equalsIgnoreCase("H1") || tagName.equalsIgnoreCase("H2") || tagName.equalsIgnoreCase("H3") || tagName.equalsIgnoreCase("H4") || tagName.equalsIgnoreCase("H5")
                || tagName.equalsIgnoreCase("H6") || tagName.equalsIgnoreCase("H7") || tagName.equalsIgnoreCase("H8") || tagName.equalsIgnoreCase("H9") || tagName.equalsIgnoreCase("DIV")) {
            plainText.append("\r\n");
        }
    }

    /**
     * Leaving PRE restores whitespace collapsing. An empty element gets no closing tag.
     */
    public void onEndTag(String uri, String prefix, String tagName, boolean isEmpty) {
        if (tagName.equalsIgnoreCase("PRE")) {
            inPre = false;
        }
        if (!isEmpty) {
            htmlText.append("</" + tagName + ">");
        }
    }

    public void onProcessingInstruction(String text) {
        htmlText.append("<?" + text + ">");
    }

    public void onComment(String text) {
        htmlText.append("<!--" + text + "-->");
    }

    public void onMarkedSection(String keyword, String content) {
        // Keywords starting with "if", and "endif", are written as conditional markers without
        // content.
        if (keyword.toLowerCase().startsWith("if") || keyword.equalsIgnoreCase("endif")) {
            htmlText.append("<![" + keyword + "]>");
        } else {
            htmlText.append("<![ " + keyword + " [" + content + "]]>");
        }
    }

    public void onDeclaration(String text) {
        htmlText.append("<!" + text + ">");
    }
}
