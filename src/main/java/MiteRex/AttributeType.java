/*
 * An object identifier subtype with no added state or behavior of its own.
 */
package MiteRex;

public class AttributeType extends ObjectIdentifier
{
  public AttributeType()
  {
    super();
  }
}
