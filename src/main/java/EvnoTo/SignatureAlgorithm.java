/*
 * Adds nothing to AlgorithmIdentifier and is coded exactly as one.
 */
package EvnoTo;

public class SignatureAlgorithm extends AlgorithmIdentifier {

}
