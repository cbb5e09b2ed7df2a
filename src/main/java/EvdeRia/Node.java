/*
 * Mutable record for a named, typed entry with a parent link and an OidSegment child.
 */
package EvdeRia;

public class Node {

  public String name;
  public String value;
  public String typeName;
  public int kind;
  public String description;
  public OidSegment child;
  public Node parent;
}
