package EvnoTo;

/** A subtype of BigIntegerValue. */
public class BigIntegerElement extends BigIntegerValue {
	
}
