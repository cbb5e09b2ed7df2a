package EvnoTo;

/** This class represents an ASN.1 subtype for the DIGEST ALGORITHM IDENTIFIER. */
public class DigestAlgorithmIdentifier extends AlgorithmIdentifier {
	
}
