/*
 * Adds nothing to AttributeSet, so it encodes and decodes exactly as AttributeSet does.
 */
package EvnoTo;

public class AttributeList extends AttributeSet {

}
