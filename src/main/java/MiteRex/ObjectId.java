package MiteRex;

/**
 * Adds nothing to ObjectIdentifier. Pkcs7ContentInfo uses it for its content-type field.
 */
public class ObjectId extends ObjectIdentifier {
}
