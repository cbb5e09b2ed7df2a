package MiteRex;

/** PKCS#12 class */
public class SafeBagId extends ObjectIdentifier {
}
