package hds.hitrack.dfmon;

import java.util.HashMap;

class ChildNodeMap
  extends FieldPath {

  /**
   * Keyed by Integer child id.
   */
  HashMap children;


  ChildNodeMap( OidNode parent, int id ){
    super( parent, id );
    children = new HashMap( 5, (float)0.75 );
  }


  // Store a child, unless one is already held under that id
  @Override
  void addChild( OidNode fp, int childId ){
    // The first child stored under an id is kept; a later one with the same id is logged and
    // dropped, not replaced.
    if( getChild( childId ) != null ){
      Logger.log( 800, " *** DUPLICATE CHILD "+childId+" TO "+getOid());
    } else {
      children.put( Integer.valueOf( childId ), fp );
    }
  }


  // Get a child from the hash map
  @Override
  OidNode getChild( int childId ){
    return (OidNode) children.get( Integer.valueOf( childId ));
  }

}
