package EvnoTo;

/**
 * An asymmetric algorithm that signs.
 */
public abstract class SignerBase extends AsymmetricAlgorithm {
}
