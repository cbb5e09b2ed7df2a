package MiteRex;

/** The PKCS#7 signed-data content (1.2.840.113549.1.7.2), kept as its undecoded SEQUENCE contents in value: no job reads inside it. */
public class TextField extends AsnElement {
  public TextField() {
    this.tag = 0x30;
  }
}
