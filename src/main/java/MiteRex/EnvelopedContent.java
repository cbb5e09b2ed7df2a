package MiteRex;

/** The PKCS#7 enveloped-data content (1.2.840.113549.1.7.3), kept as its undecoded SEQUENCE contents in value: no job reads inside it. */
public class EnvelopedContent extends AsnElement {
  public EnvelopedContent() {
    this.tag = 0x30;
  }
}
