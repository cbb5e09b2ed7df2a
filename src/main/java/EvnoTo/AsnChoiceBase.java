/*
 * Empty common base for ASN.1 choice types, adding nothing to Asn1Object.
 */
package EvnoTo;

public class AsnChoiceBase extends Asn1Object
{

  public AsnChoiceBase()
  {
  }
}
