package EvnoTo;

/**
 * Digest algorithm identifier, a distinct type over AlgorithmIdentifier.
 */
public class DigestAlgorithm extends AlgorithmIdentifier{
}
