package MiteRex;

import java.util.ArrayList;
import java.util.List;

/**
 * Asn1Stream as the PKCS#7/#12 classes use it: contents are gathered in a buffer, then toBytes()
 * gives the whole element (tag, length, contents) and write(...) appends such an element to the
 * enclosing buffer.
 */
public class AsnBuffer extends Asn1Stream {
    /** true when the element should be written with indefinite length (BER) */
    public boolean indefinite = false;
    private boolean sortSet = false;

    public AsnBuffer() {
        super();
    }

    public AsnBuffer(byte[] encoded) {
        super(encoded);
    }

    /** asks for DER SET OF ordering of the contents when the tag is a SET (0x31) */
    public void sortSet() {
        this.sortSet = true;
    }

    /** the element: tag, length and the contents written so far */
    public byte[] toBytes() throws ControlException {
        byte[] content = toByteArray();
        if (sortSet && (tag & 0x1F) == 0x11) {
            content = sortElements(content);
        }
        Asn1Stream wrapped = new Asn1Stream();
        if (indefinite) {
            wrapped.out.write(tag | 0x20);
            wrapped.out.write(0x80);
            wrapped.append(content);
            wrapped.out.write(0);
            wrapped.out.write(0);
        } else {
            wrapped.writeElement(content, tag);
        }
        return wrapped.toByteArray();
    }

    // DER: the members of a SET OF in ascending order of their encodings
    private static byte[] sortElements(byte[] content) throws ControlException {
        Asn1Stream in = new Asn1Stream(content);
        List<byte[]> items = new ArrayList<>();
        while (!in.atEnd()) {
            int start = in.offset;
            in.readValue();
            byte[] item = new byte[in.offset - start];
            System.arraycopy(content, start, item, 0, item.length);
            items.add(item);
        }
        items.sort((a, b) -> {
            for (int i = 0; i < Math.min(a.length, b.length); i++) {
                int d = (a[i] & 0xFF) - (b[i] & 0xFF);
                if (d != 0) {
                    return d;
                }
            }
            return a.length - b.length;
        });
        Asn1Stream outSorted = new Asn1Stream();
        for (byte[] item : items) {
            outSorted.append(item);
        }
        return outSorted.toByteArray();
    }

    /** appends an element made by toBytes(); the flags are already in its encoding */
    public void write(byte[] element, boolean constructed, int tagClass, boolean indefinite) {
        append(element);
    }

    public AsnBuffer enterConstructed() throws ControlException {
        byte[] v = readValue();
        AsnBuffer inner = new AsnBuffer(v);
        inner.setTag(lastTag);
        inner.tag = lastTag;
        return inner;
    }

    /** enters an explicitly tagged ([n]) element */
    public AsnBuffer enterTagged() throws ControlException {
        return enterConstructed();
    }

    /** true when no (optional) element is left to read */
    public boolean isNull() {
        return atEnd();
    }

    public void close() {
    }
}
