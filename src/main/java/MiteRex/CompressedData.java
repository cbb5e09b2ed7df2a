package MiteRex;

/** The CMS compressed-data content (1.2.840.113549.1.9.16.1.9), kept as its undecoded SEQUENCE contents in value: no job reads inside it. */
public class CompressedData extends AsnElement {
  public CompressedData() {
    this.tag = 0x30;
  }
}
