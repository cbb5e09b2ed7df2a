package MiteRex;

/**
 * Adds nothing to ObjectIdentifier. ContentInfo2 uses it for its content-type field.
 */
public class ObjectId extends ObjectIdentifier {
}
