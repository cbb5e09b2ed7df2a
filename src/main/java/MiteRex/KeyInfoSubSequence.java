/*
 * A subtype of the extended key-info sequence with no added state or behavior.
 */
package MiteRex;

public class KeyInfoSubSequence extends KeyInfoExtSequence
{
  public KeyInfoSubSequence()
  {
    super();
  }
}
