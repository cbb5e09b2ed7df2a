/*
 * Adds nothing to AlgorithmIdentifier; encoding and decoding are inherited unchanged.
 */
package EvnoTo;

public class RandomField extends AlgorithmIdentifier
{
}
