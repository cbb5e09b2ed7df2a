package EvnoTo;

/**
 * Adds no members to BigIntegerValue.
 */
public class SerialNumber extends BigIntegerValue {
}
