/*
 * Adds nothing to AttributeWithValues; its fields, encoding and decoding all come from there.
 */
package EvnoTo;

public class Attribute extends AttributeWithValues {
}
