/*
 * Adds nothing to AsnVersion and serves as the version integer in MappedChoiceField.
 */
package MiteRex;

public class RsaAlgorithm extends AsnVersion {
}
