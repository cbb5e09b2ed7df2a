package MiteRex;

/** PKCS#12 class */
public class CertBagType extends ObjectIdentifier {
}
