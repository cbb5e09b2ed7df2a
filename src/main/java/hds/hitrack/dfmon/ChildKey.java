package hds.hitrack.dfmon;

/**
 * ChildKey is another name for ChildNodeMap, a node of the OID tree with many children.
 */
final class ChildKey extends ChildNodeMap {

  ChildKey( OidNode parent, int id ){
    super( parent, id );
  }
}
