/*
 * Models one ASN.1 element as a tag plus raw value bytes and moves it to and from an Asn1Stream.
 * Encoding writes the value under the tag, while decoding reads a header and value and then, when
 * checkTag is set, compares the stream's tag with this.tag. BitString and ObjectIdentifier
 * override the stream forms, and the byte-array forms reach them through getEncoded and parse.
 */
package MiteRex;

public class AsnElement {
    public static final int TYPE_ERROR_CODE = 222;
    /**
     * 5 is the ASN.1 universal NULL tag, so with its empty value a plain element encodes as NULL.
     */
    public int tag = 5;
    public byte[] value = new byte[0];
    public boolean checkTag = true;
    public int length = 0;
    public boolean lengthKnown = true;

    public void encode(Asn1Stream stream) throws ControlException {
        stream.writeElement(this.value, this.tag);
    }

    public void parse(byte[] encodedValue) throws ControlException {
        decode(new Asn1Stream(encodedValue));
    }

    public void decode(Asn1Stream stream) throws ControlException {
        stream.readHeader();
        // The value is stored before the tag check, so on a mismatch this.value already holds the
        // bytes read.
        this.value = stream.readValue();
        if (this.checkTag) {
            checkTag(stream);
        }
    }

    /** decodes this element from its encoding */
    public void decode(byte[] encodedValue) throws ControlException {
        parse(encodedValue);
    }

    /** the encoding of this element */
    public byte[] encode() throws ControlException {
        return getEncoded();
    }

    public byte[] getEncoded() throws ControlException {
        Asn1Stream stream = new Asn1Stream();
        encode(stream);
        byte[] result = stream.toByteArray();
        this.length = stream.encodedLength;
        return result;
    }

    // compares tags ignoring the constructed bit (0x20)
    public void checkTag(Asn1Stream stream) throws ControlException {
        if ((stream.rawTag & (-33)) != (this.tag & (-33))) {
            throw new ControlException(TYPE_ERROR_CODE, "ASN type mismatch. Expected: " + this.tag + " Found: " + stream.typeTag);
        }
    }

    /**
     * Unlike checkTag, this compares typeTag exactly, with no mask.
     */
    public void checkType(Asn1Stream stream) throws ControlException {
        if (stream.typeTag != this.tag) {
            throw new ControlException(TYPE_ERROR_CODE, "ASN type mismatch. Expected: " + this.tag + " Found: " + stream.typeTag);
        }
    }

    public void readTag(Asn1Stream stream) {
        this.tag = stream.rawTag;
    }
}
