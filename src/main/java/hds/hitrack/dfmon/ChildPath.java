package hds.hitrack.dfmon;

/**
 * ChildPath is another name for ChildNodeMap, a node of the OID tree with many children.
 */
final class ChildPath extends ChildNodeMap {

  ChildPath( OidNode parent, int id ){
    super( parent, id );
  }
}
