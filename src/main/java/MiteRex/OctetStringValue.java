package MiteRex;

/** PKCS#7 class */
public class OctetStringValue extends OctetString {
}
