/*
 * Holds one MIME body part as separate header fields (content type, disposition, transfer
 * encoding, ID, name, filename, boundary) plus two header lists, with the body coming from a byte
 * array, a file path or an input stream. Incoming headers flow through parseHeaders and
 * sortHeaders into those fields, while headers with no field go to otherHeaders; getHeaders and
 * buildHeaders regenerate the list from the fields and append otherHeaders. A part created
 * unloaded with a MimeEncoder gets its bytes only when getData or getFilePath first calls load,
 * and until then getSize estimates from rawSize. Several setters guess content type and encoding,
 * but only while both are still empty.
 */
package MiteRex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class MimePart extends MimeBase implements Cloneable {

    /**
     * Positions in this array are the values of encodingIndex: setEncoding maps a name to its
     * position and setEncodingIndex maps back. Index 2 is the default chosen for files, streams
     * and binary data, and the one getSize treats as needing a three-quarter size estimate.
     */
    private static final String[] TRANSFER_ENCODINGS = {"7bit", "quoted-printable", "base64", "8bit", "binary"};

    /**
     * Maps a lowercase file extension to a pair of content type and transfer encoding; only
     * setFilename reads it.
     */
    private static final Hashtable mimeTypes;

    /**
     * After sortHeaders this holds every header received, after buildHeaders the regenerated list;
     * getHeaders rebuilds it only when it is empty.
     */
    public Vector headers;

    /**
     * Headers that have no field of their own, appended unchanged at the end by buildHeaders.
     */
    public Vector otherHeaders;

    public String contentType;

    public String contentTypeParams;

    public String contentId;

    public String disposition;

    public String dispositionParams;

    public String encoding;

    public String filename;

    public String name;

    public String filePath;

    public String boundary;

    public InputStream inputStream;

    public OutputStream outputStream;

    public byte[] data;

    /**
     * -1 when encoding names none of TRANSFER_ENCODINGS.
     */
    public int encodingIndex;

    /**
     * False only while the bytes still sit in dataSource; load and setData set it to true.
     */
    private boolean loaded;

    private MimeEncoder dataSource;

    /**
     * -1 until known. Before loading, rawSize is the encoded size getSize works from; load sets
     * offset to 0 and rawSize to the loaded data length.
     */
    public long offset;

    public long rawSize;

    static {
        mimeTypes = new Hashtable();

        MapUtil.put(mimeTypes, "htm", new String[] { "text/html", TRANSFER_ENCODINGS[1] });

        MapUtil.put(mimeTypes, "txt", new String[] { "text/plain", TRANSFER_ENCODINGS[1] });

        MapUtil.put(mimeTypes, "jpg", new String[] { "image/jpg", TRANSFER_ENCODINGS[2] });

        MapUtil.put(mimeTypes, "gif", new String[] { "image/gif", TRANSFER_ENCODINGS[2] });

        MapUtil.put(mimeTypes, "bmp", new String[] { "image/bmp", TRANSFER_ENCODINGS[2] });

        MapUtil.put(mimeTypes, "pdf", new String[] { "application/pdf", TRANSFER_ENCODINGS[2] });

        MapUtil.put(mimeTypes, "exe", new String[] { "application/stream", TRANSFER_ENCODINGS[2] });
    }

    /**
     * Fields are reset before setFilePath so that its defaults, which need empty encoding and
     * content type, apply to the new part.
     */
    public MimePart(String filePath) {
        this.headers = new Vector();
        this.otherHeaders = new Vector();
        this.contentType = "";
        this.contentTypeParams = "";
        this.contentId = "";
        this.disposition = "";
        this.dispositionParams = "";
        this.encoding = "";
        this.filename = "";
        this.name = "";
        this.filePath = "";
        this.boundary = "";
        this.inputStream = null;
        this.outputStream = null;
        this.data = MimeBase.EMPTY_BYTES;
        this.encodingIndex = -1;
        this.loaded = true;
        this.dataSource = null;
        this.offset = -1;
        this.rawSize = -1;
        setFilePath(filePath);
    }

    public MimePart(InputStream inputStream) {
        this.headers = new Vector();
        this.otherHeaders = new Vector();
        this.contentType = "";
        this.contentTypeParams = "";
        this.contentId = "";
        this.disposition = "";
        this.dispositionParams = "";
        this.encoding = "";
        this.filename = "";
        this.name = "";
        this.filePath = "";
        this.boundary = "";
        this.inputStream = null;
        this.outputStream = null;
        this.data = MimeBase.EMPTY_BYTES;
        this.encodingIndex = -1;
        this.loaded = true;
        this.dataSource = null;
        this.offset = -1;
        this.rawSize = -1;
        setInputStream(inputStream);
    }

    /**
     * A nonempty encoding is set before setInputStream, so the stream keeps it instead of getting
     * the base64 default.
     */
    public MimePart(InputStream inputStream, String contentTransferEncoding) {
        this.headers = new Vector();
        this.otherHeaders = new Vector();
        this.contentType = "";
        this.contentTypeParams = "";
        this.contentId = "";
        this.disposition = "";
        this.dispositionParams = "";
        this.encoding = "";
        this.filename = "";
        this.name = "";
        this.filePath = "";
        this.boundary = "";
        this.inputStream = null;
        this.outputStream = null;
        this.data = MimeBase.EMPTY_BYTES;
        this.encodingIndex = -1;
        this.loaded = true;
        this.dataSource = null;
        this.offset = -1;
        this.rawSize = -1;
        if (contentTransferEncoding.length() > 0) {
            setEncoding(contentTransferEncoding);
        }
        setInputStream(inputStream);
    }

    public MimePart(byte[] data) {
        this("", -1, data);
    }

    public MimePart(String headers, byte[] data) {
        this(headers, -1, data);
    }

    /**
     * text/plain is set first so a Content-Type header in headers overrides it, and setData's
     * guessing is skipped unless a header leaves the type empty. setEncodingIndex runs after
     * parseHeaders, so the index argument decides the encoding and -1 leaves it empty.
     */
    public MimePart(String headers, int encodingIndex, byte[] data) {
        this.headers = new Vector();
        this.otherHeaders = new Vector();
        this.contentType = "";
        this.contentTypeParams = "";
        this.contentId = "";
        this.disposition = "";
        this.dispositionParams = "";
        this.encoding = "";
        this.filename = "";
        this.name = "";
        this.filePath = "";
        this.boundary = "";
        this.inputStream = null;
        this.outputStream = null;
        this.data = MimeBase.EMPTY_BYTES;
        this.encodingIndex = -1;
        this.loaded = true;
        this.dataSource = null;
        this.offset = -1;
        this.rawSize = -1;
        setContentType("text/plain");
        parseHeaders(headers);
        setEncodingIndex(encodingIndex);
        setData(data);
    }

    public MimePart() {
        this(true, null);
    }

    /**
     * With bool false and an encoder, the body is fetched later by load; the no-argument form is
     * already loaded and has no source.
     */
    public MimePart(boolean bool, MimeEncoder mimeEncoder) {
        this.headers = new Vector();
        this.otherHeaders = new Vector();
        this.contentType = "";
        this.contentTypeParams = "";
        this.contentId = "";
        this.disposition = "";
        this.dispositionParams = "";
        this.encoding = "";
        this.filename = "";
        this.name = "";
        this.filePath = "";
        this.boundary = "";
        this.inputStream = null;
        this.outputStream = null;
        this.data = MimeBase.EMPTY_BYTES;
        this.encodingIndex = -1;
        this.loaded = true;
        this.dataSource = null;
        this.offset = -1;
        this.rawSize = -1;
        this.loaded = bool;
        this.dataSource = mimeEncoder;
    }

    public void setBoundary(String boundary) {
        this.boundary = (boundary != null) ? boundary : "";
    }

    /**
     * The text is split at the first ';' only when one exists past index 0; the part after it goes
     * to parseDispositionParams, which may also set filename and name.
     */
    public void setContentDisposition(String contentDisposition) {
        int index = contentDisposition.indexOf(";");
        if (index > 0) {
            this.disposition = contentDisposition.substring(0, index);
            parseDispositionParams(contentDisposition.substring(index + 1));
        }
        else {
            this.disposition = contentDisposition;
        }
    }

    /**
     * filename and name go to their fields and every other parameter is rejoined with "; " into
     * dispositionParams, which is reset first so repeated calls don't pile up. For
     * "filename=a.pdf; size=10" that gives filename "a.pdf" and dispositionParams holding only the
     * size parameter.
     */
    public void parseDispositionParams(String dispositionParams) {
        this.dispositionParams = "";
        Vector parse = MimeParameter.parse(dispositionParams);
        for (int i = 0; i < parse.size(); ++i) {
            final MimeParameter mimeParameter = (MimeParameter) parse.elementAt(i);
            if (mimeParameter.matchesName("filename")) {
                this.filename = mimeParameter.value;
            }
            else if (mimeParameter.matchesName("name")) {
                this.name = mimeParameter.value;
            }
            else {
                if (this.dispositionParams.length() > 0) {
                    this.dispositionParams = this.dispositionParams + "; ";
                }
                this.dispositionParams = this.dispositionParams + mimeParameter.toString();
            }
        }
    }

    public String getDispositionValue() {
        return buildDispositionParams();
    }

    public void setContentType(String contentType) {
        int index = contentType.indexOf(";");
        if (index > 0) {
            this.contentType = contentType.substring(0, index);
            parseContentTypeParams(contentType.substring(index + 1));
        }
        else {
            this.contentType = contentType;
        }
    }

    public String getContentTypeValue() {
        return buildContentTypeParams();
    }

    /**
     * Works like parseDispositionParams, but name and boundary are the parameters lifted into
     * fields.
     */
    public void parseContentTypeParams(String params) {
        this.contentTypeParams = "";
        final Vector parse = MimeParameter.parse(params);
        for (int i = 0; i < parse.size(); ++i) {
            final MimeParameter mimeParameter = (MimeParameter) parse.elementAt(i);
            if (mimeParameter.matchesName("name")) {
                this.name = mimeParameter.value;
            }
            else if (mimeParameter.matchesName("boundary")) {
                this.boundary = mimeParameter.value;
            }
            else {
                if (this.contentTypeParams.length() > 0) {
                    this.contentTypeParams = this.contentTypeParams + "; ";
                }
                this.contentTypeParams = this.contentTypeParams + mimeParameter.toString();
            }
        }
    }

    /**
     * The index is kept even when out of range and only the name falls back to empty, so
     * setEncodingIndex(7) leaves encodingIndex 7 and encoding empty.
     */
    public void setEncodingIndex(int encodingIndex) {
        this.encodingIndex = encodingIndex;
        this.encoding = (((encodingIndex >= 0) && (encodingIndex < MimePart.TRANSFER_ENCODINGS.length)) ? MimePart.TRANSFER_ENCODINGS[encodingIndex] : "");
    }

    /**
     * Matching ignores case, so "BASE64" gets index 2; unknown names are kept as given with index
     * -1.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
        this.encodingIndex = -1;
        for (int i = 0; i < MimePart.TRANSFER_ENCODINGS.length; ++i) {
            if (StringUtil.equalsIgnoreCase(MimePart.TRANSFER_ENCODINGS[i], encoding)) {
                this.encodingIndex = i;
                break;
            }
        }
    }

    /**
     * Content type is inferred only while none is set and the name has a dot. "Report.PDF" gives
     * application/pdf with base64; "data.xyz" or "file." give application/octet-stream and leave
     * the encoding as it was. Stored disposition parameters are cleared in every case.
     */
    public void setFilename(String filename) {
        this.filename = filename;
        final int lastIndex = filename.lastIndexOf('.');
        if ((this.contentType.length() == 0) && (lastIndex > -1)) {
            try {
                final String substring = filename.substring(lastIndex + 1);
                final String[] array = (String[]) MapUtil.get(MimePart.mimeTypes, substring.toLowerCase());
                if (array != null) {
                    setContentType(array[0]);
                    setEncoding(array[1]);
                }
                else {
                    setContentType("application/octet-stream");
                }
            }
            catch (Exception ex) {}
        }
        this.dispositionParams = "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeaders(final Vector vector) {
        setHeaders(vector, true);
    }

    public void setHeaders(Vector vector, boolean b) {
        sortHeaders(vector, b, false);
    }

    /**
     * b decides whether Content-Type, Content-ID, Content-Disposition and
     * Content-Transfer-Encoding update the fields; those four never go to otherHeaders either way.
     * MIME-Version goes to otherHeaders only when b2 is true, and every other header always does.
     */
    public void sortHeaders(final Vector headers, final boolean b, final boolean b2) {
        this.otherHeaders.clear();
        this.headers.clear();
        for (int i = 0; i < headers.size(); ++i) {
            final NameValue nameValue = (NameValue) headers.elementAt(i);
            boolean b3 = true;
            if (nameValue.isName("Content-Type")) {
                if (b) {
                    setContentType(nameValue.value);
                }
            }
            else if (nameValue.isName("Content-ID")) {
                if (b) {
                    this.contentId = nameValue.value;
                }
            }
            else if (nameValue.isName("Content-Disposition")) {
                if (b) {
                    setContentDisposition(nameValue.value);
                }
            }
            else if (nameValue.isName("Content-Transfer-Encoding")) {
                if (b) {
                    setEncoding(nameValue.value);
                }
            }
            else if (!nameValue.isName("MIME-Version") || b2) {
                b3 = false;
            }
            // Every header stays listed; the others are also kept apart so buildHeaders adds them
            // back.
            this.headers.add(nameValue);
            if (!b3) {
                this.otherHeaders.addElement(nameValue);
            }
        }
    }

    /**
     * Builds from the fields only when the list is empty, so field changes made after it was
     * filled show only after buildHeaders is called again.
     */
    public Vector getHeaders() {
        if (this.headers.size() == 0) {
            buildHeaders();
        }
        return this.headers;
    }

    public void parseHeaders(final String s) {
        final Vector<NameValue> vector = new Vector<NameValue>();
        MimeHeaders.parseInto(vector, s);
        setHeaders(vector);
    }

    public String getHeaderText() {
        return MimeHeaders.toHeaderString(getHeaders());
    }

    /**
     * Defaults apply only while encoding and content type are both empty: base64, the file's last
     * path element as name and filename, and an attachment disposition. setFilename runs last, so
     * for "notes.txt" it replaces base64 with text/plain and quoted-printable, while an unknown
     * extension keeps base64.
     */
    public void setFilePath(String filePath) {
        if (filePath == null) {
            this.filePath = "";
            return;
        }
        this.filePath = filePath;
        if ((this.encoding.length() == 0) && (this.contentType.length() == 0)) {
            final String name = new File(filePath).getName();
            setEncodingIndex(2);
            setName(name);
            setContentDisposition("attachment");
            setFilename(name);
        }
    }

    public String getFilePath() {
        // Passes true to load, where getData passes false; the flag reaches the data source
        // unchanged.
        load(true);
        return this.filePath;
    }

    public void setData(byte[] data, int off, int len) {
        setData(StringUtil.copyRange(data, off, len));
    }

    public void setData(byte[] data) {
        this.data = (data != null) ? data : MimeBase.EMPTY_BYTES;
        // Bytes are scanned from the end: any control byte other than CR, LF or TAB means binary,
        // giving application/octet-stream with base64. Otherwise the type is text/plain, with
        // quoted-printable if any byte is above '~' (a negative byte cast to char also counts) and
        // base64 if not, so "héllo" in UTF-8 gets quoted-printable.
        if ((this.encoding.length() == 0) && (this.contentType.length() == 0)) {
            boolean b = false;
            boolean b2 = false;
            int n = this.data.length - 1;
            while (n >= 0) {
                final char c = (char) this.data[n];
                if (c < ' ' && c != '\r' && c != '\n' && c != '\t') {
                    b2 = false;
                    b = true;
                    break;
                }
                if (c > '~') {
                    b2 = true;
                }
                --n;
            }
            setEncodingIndex(b2 ? 1 : 2);
            contentType = (b ? "application/octet-stream" : "text/plain");
        }
        // Marking the part loaded means a pending data source is no longer consulted by load.
        this.loaded = true;
    }

    public byte[] getData() {
        load(false);
        return this.data;
    }

    /**
     * Runs at most once: the source fills the part, is then dropped, and offset and rawSize are
     * reset to describe the loaded bytes.
     */
    private void load(boolean b) {
        if (!this.loaded && this.dataSource != null) {
            this.dataSource.loadPart(this, b);
            this.loaded = true;
            this.dataSource = null;
            this.offset = 0;
            this.rawSize = data.length;
        }
    }

    /**
     * Before loading, base64 parts report three quarters of the encoded size, so rawSize 4000
     * gives 3000, and others the raw size. Once loaded, an attached stream's available count wins
     * (0 if that call fails), then the file length, then rawSize if positive, else the data
     * length.
     */
    public int getSize() {
        if (!this.loaded) {
            switch (this.encodingIndex) {
                case 2: {
                    return (int) (this.rawSize * 3L / 4L);
                }
                default: {
                    return (int) this.rawSize;
                }
            }
        }
        else {
            if (this.inputStream != null) {
                try {
                    return this.inputStream.available();
                }
                catch (Exception ex) {
                    return 0;
                }
            }
            if (this.filePath.length() > 0) {
                return (int) new File(this.filePath).length();
            }
            return (int) ((this.rawSize > 0) ? this.rawSize : this.data.length);
        }
    }

    /**
     * Only an empty encoding is replaced, by base64 (index 2).
     */
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;

        if (this.encoding.length() == 0) {
            setEncodingIndex(2);
        }

    }

    /**
     * Keeps the target in outputStream and writes getData, which may first load the body; an
     * IOException becomes error 304.
     */
    public void writeTo(final OutputStream outputStream) throws ControlException {
        this.outputStream = outputStream;
        try {
            outputStream.write(getData());
        }
        catch (IOException ex) {
            throw new ControlException(304, "Cannot write to file: " + ControlException.messageOf(ex));
        }
    }

    /**
     * Order is boundary, name, then the remaining parameters, with boundary and name quoted;
     * boundary "b1" and name "x.txt" give boundary="b1"; name="x.txt".
     */
    public String buildContentTypeParams() {
        final StringBuffer sb = new StringBuffer();
        if (this.boundary.length() > 0) {
            sb.append("boundary=\"" + this.boundary + "\"");
        }
        if (this.name.length() > 0) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append("name=\"" + this.name + "\"");
        }
        if (this.contentTypeParams.length() > 0) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(this.contentTypeParams);
        }
        return sb.toString();
    }

    /**
     * Order is name, filename, then the remaining parameters; empty values are left out together
     * with their separators.
     */
    public String buildDispositionParams() {
        final String name = this.name;
        final String filename = this.filename;
        final StringBuffer sb = new StringBuffer();
        if (name.length() > 0) {
            sb.append("name=\"" + name + "\"");
        }
        if (filename.length() > 0) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append("filename=\"" + filename + "\"");
        }
        if (this.dispositionParams.length() > 0) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(this.dispositionParams);
        }
        return sb.toString();
    }

    /**
     * Headers come out as Content-Id, Content-Disposition, Content-Type and
     * Content-Transfer-Encoding, each only when its field is nonempty, followed by otherHeaders. A
     * disposition "attachment" with filename "a.pdf" and no name becomes attachment;
     * filename="a.pdf".
     */
    public void buildHeaders() {
        this.headers.clear();
        final String contentId = this.contentId;
        if (contentId.length() > 0) {
            this.headers.addElement(new NameValue("Content-Id", contentId));
        }
        String s = this.disposition;
        if (s.length() > 0) {
            final String dispositionValue = getDispositionValue();
            if (dispositionValue.length() > 0) {
                s = s + "; " + dispositionValue;
            }
            this.headers.addElement(new NameValue("Content-Disposition", s));
        }
        String s2 = this.contentType;
        if (s2.length() > 0) {
            final String contentTypeValue = getContentTypeValue();
            if (contentTypeValue.length() > 0) {
                s2 = s2 + "; " + contentTypeValue;
            }
            this.headers.addElement(new NameValue("Content-Type", s2));
        }
        final String encoding = this.encoding;
        if (encoding.length() > 0) {
            this.headers.addElement(new NameValue("Content-Transfer-Encoding", encoding));
        }
        for (int i = 0; i < this.otherHeaders.size(); ++i) {
            this.headers.addElement((NameValue) this.otherHeaders.elementAt(i));
        }
    }

    /**
     * The two header vectors are cloned so each copy can add or remove headers on its own;
     * Vector.clone is shallow, so the NameValue objects themselves stay shared.
     */
    public Object clone() throws CloneNotSupportedException {
        final MimePart part = (MimePart) super.clone();
        part.headers = (Vector) this.headers.clone();
        part.otherHeaders = (Vector) this.otherHeaders.clone();
        return part;
    }
}
