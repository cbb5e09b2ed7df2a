/*
 * MibNode built from a lexer and an OID, passing 4 as its third constructor argument.
 */
package EvdeRia;

public class TaggedValue extends MibNode {

  public TaggedValue(MibLexer lexer, String oid) {
    super(lexer, oid, 4);
  }
}
