package EvdeRia;

/**
 * DSA, as named by the default crypto provider; the JDK's "DSA" signature does the work.
 */
public class DsaAlgorithm extends AsymmetricAlgorithm {
}
