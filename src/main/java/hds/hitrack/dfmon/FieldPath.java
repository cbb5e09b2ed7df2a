package hds.hitrack.dfmon;

/**
 * A node of the OID tree as the DataStore records name it: FieldPath is OidNode under the records'
 * name, with their names for its members (addChild, getOid, find).
 */
class FieldPath extends OidNode {

    FieldPath( OidNode parent, int index ) {
        super( parent, index );
    }

    /** Every child attached to this node is stored through addChild. */
    @Override
    void attachChild( OidNode child, int childIndex ) {
        addChild( child, childIndex );
    }

    void addChild( OidNode child, int childIndex ) {
        super.attachChild( child, childIndex );
    }

    /** The field index a leaf names (getValue). */
    int getFieldIndex() {
        return getValue();
    }

    /** The dotted OID of this node. */
    String getOid() {
        return getPathString();
    }

    /** The node of the tree at the oid, when it is a FieldPath. */
    static FieldPath find( int[] oid, int[] oidStart ) {
        OidNode node = OidNode.find( oid, oidStart );
        return node instanceof FieldPath ? (FieldPath) node : null;
    }

    static FieldPath find( int[] oid ) {
        return find( oid, null );
    }
}
