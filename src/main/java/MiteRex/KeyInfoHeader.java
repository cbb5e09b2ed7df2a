/*
 * An algorithm identifier subtype with no added state or behavior.
 */
package MiteRex;

public class KeyInfoHeader extends AlgorithmIdentifier
{
  public KeyInfoHeader()
  {
    super();
  }
}
