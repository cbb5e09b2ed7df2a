/*
 * Adds nothing and behaves exactly as AlgorithmIdentifier does.
 */
package MiteRex;

public class PageContext extends AlgorithmIdentifier {
}
