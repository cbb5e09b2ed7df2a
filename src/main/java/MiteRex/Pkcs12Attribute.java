package MiteRex;

/** PKCS#12 class */
public class Pkcs12Attribute extends Attribute {
}
