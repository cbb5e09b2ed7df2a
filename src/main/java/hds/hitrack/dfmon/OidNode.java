/*
 * Builds a static tree of OID arcs, where each node holds its parent, its own arc, its depth and
 * at most one child. The tree is built at class load from the static nodes below, each constructor
 * registering itself with its parent. find walks from ROOT one arc at a time and stops at the
 * first missing child. findValue then checks the node it reaches against a caller's table by
 * identity and returns that node's getValue.
 */
package hds.hitrack.dfmon;

/**
 * <h1>Trie of OIDs serving as a lookup from OID (part) to node value</h1>
 * NOT multi-thread safe!!!
 * <p>
 */
class OidNode {

    /**
     * Static nodes must be declared after their parents, because each constructor attaches itself
     * to a parent that already exists.
     */
    static final OidNode ROOT = new OidNode();
    static final OidNode chassis = new OidNode(ROOT, 1);
    static final OidNode module = new OidNode(chassis, 3);
    static final OidNode board = new OidNode(module, 6);
    static final OidNode card = new ChildNodeMap(board, 1);

    static final OidNode port = new OidNode(card, 2);
    static final OidNode portGroup = new ChildNodeMap(card,3);
    static final OidNode sensor = new OidNode(card, 4);
    static final OidNode portInfo = new ChildNodeMap(port, 1 );
    static final OidNode portEntry = new OidNode(portGroup, 42);

    static final OidNode ef6000 = new ChildNodeMap(sensor, 1);
    /**
     * Arc 1356 - 1240, which is 116.
     */
    static final OidNode benning = new ChildNodeMap( ef6000, 1356-1240);
    static final OidNode mcData = new ChildNodeMap( benning, 5);

    /** The enterprises subtree (1.3.6.1.4.1), where the device trees hang. */
    static final OidNode ENTERPRISES = ef6000;
    static final OidNode BASE_NODE = ef6000;
    static final OidNode BASE_PATH = ef6000;
    /** The MIB-2 subtree (1.3.6.1.2.1). */
    static final OidNode mibRoot = portInfo;
    /** The experimental subtree (1.3.6.1.3). */
    static final OidNode rootNode = portGroup;
    static final OidNode root = ROOT;

    private static OidNode cachedRoot = null;
    static final int maxPathLength = 40;
    static Object lock = new Object();

    protected OidNode parent;
    private OidNode child;
    private int childIndex;
    protected int index;
    protected int depth;

    private OidNode() {
        parent = null;
        child = null;
        childIndex = 0;
        index = 0;
        depth = 0;
    }

    /**
     * Depth is the parent's depth plus one, so ROOT is depth 0.
     */
    OidNode( OidNode parent, int index ) {
        this.parent = parent;
        child = null;
        depth = parent.depth + 1;
        this.index = index;
        parent.attachChild(this, index );
    }

    void attachChild( OidNode child, int childIndex ) {
        // A node holds only one child: a second attach is logged and dropped, while the rejected
        // node still points at this parent.
        if( this.child != null ) {
            Logger.log(800, " *** CANNOT ASSIGN CHILD " + childIndex + " TO " + getPathString());
        } else {
            this.child = child;
            this.childIndex = childIndex;
        }
    }

    OidNode getChild( int index ) {
        // Returns null for every arc except the one stored with the child.
        return index == childIndex ? child : null;
    }

    static OidNode find( int[] oid, int[] oidStart ) {
        OidNode node = null;
        if( oid != null ) {
            node = ROOT;
            int i = 0;
            int count;
            // Trailing zero arcs are ignored; for 1.3.6.0.0 the walk covers only 1.3.6.
            for( count = oid.length; oid[count-1] == 0; count-- ) {
                ;   // skip trailing 0s
            }
            // If there are fewer trailing zeros than oidStart has arcs, the last oidStart.length
            // arcs are dropped instead. For example, a six-arc OID with no zeros and a two-arc
            // oidStart walks four arcs.
            if( oidStart != null ) {
                int diff = oid.length - count;
                if( diff < oidStart.length ) count = oid.length - oidStart.length;
            }
            while( i < count && node != null ) {
                node = node.getChild(oid[i++]);
            }
            if( node == null ) {
                if( ConfigManager.isFlagSet( 64 )) {
                    i -= 1;
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < oid.length; j += 1) {
                        if( j > 0 ) sb.append('.');
                        if (j == i) sb.append('[');
                        sb.append(oid[j]);
                        if (j == i) sb.append(']');
                    }
                }
            }
        }
        return node;
    }

    static OidNode find( int[] oid ) {
        return find( oid, null );
    }

    int getValue() {
        // Base nodes carry no value.
        return -1;
    }

    String getPathString() {
        StringBuilder sb = new StringBuilder();
        appendPath(sb);
        // Drops the trailing dot that appendPath leaves, so "1.3." becomes "1.3".
        sb.setLength(sb.length()-1);
        return sb.toString();
    }

    protected void appendPath( StringBuilder sb ) {
        if( parent != null ) {
            parent.appendPath(sb);
            sb.append(index);
            sb.append('.');
        }
    }

    int getDepth() {
        return depth;
    }

    /** check for presence of given oid segment in Tree and return Value associated with node */
    static int findValue( int[] oid, OidNode[] nodes, int[] oidStart ) {
        // Returns -1 when the OID is not in the tree, -2 when it is but the node is not in nodes,
        // and otherwise that node's getValue; matching is by identity.
        int value = -1;
        int i;
        OidNode found = find( oid, oidStart );
        if( found != null ) {
            value = -2;
            for (i = 0; i < nodes.length; i++) {
                if (nodes[i] == found) {
                    value = nodes[i].getValue();
                    break;
                }
            }
        }
        return value;
    }

    static int findValue( int[] oid, OidNode[] nodes ) {
        return findValue( oid, nodes, null );
    }

    boolean isAncestor( int[] oid ) {
        int i;
        OidNode node;
        boolean success = false;
        i = 0;
        node = ROOT;
        // True as soon as any prefix of oid reaches this node.
        while( i < oid.length && node != null ) {
            node = node.getChild(oid[i++]);
            if (node == this) {
                success = true;
                break;
            }
        }
        return success;
    }

}
