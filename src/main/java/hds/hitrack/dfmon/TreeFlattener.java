/*
 * Walks a VersionNode tree depth first from the start node, using the current field as its cursor,
 * and links each number node it reaches into a chain through setParent in visiting order; getFirst
 * returns the head of that chain. Node-type nodes descend to their single child and list nodes
 * visit each child in turn, with each visited node's prefix set to the node that encloses it.
 */
package hds.hitrack.dfmon;

import java.util.Iterator;
import java.util.List;

class TreeFlattener {

	private VersionNode	first = null;
	private VersionNode last = null;	
	private VersionNode current;

	
	TreeFlattener(VersionNode start) {
		current = start;
		visit(null);
	}
	
	private void visitChildren(List children, VersionNode parent) {
		Iterator i = children.iterator();
		while (i.hasNext()) {
			current = (VersionNode) i.next();
			current.setPrefix(parent);
			visit(parent);
		}
	}
	
	private void visit(VersionNode caller) {
		if (current.isNode()) {
			VersionNode next = current;
			current = current.getChild();
			current.setPrefix(next);
			visit(next);
		}
		else if (current.isList()) {
			visitChildren(current.getList(), current);
		}
		else if (current.isNumber()) {
			// Chain number nodes in visiting order.
			if (last == null) {
				first = current;
			} else {
				// Following setParent from getFirst gives the number nodes in order; first stays
				// null if none is found.
				last.setParent(current);
			}
			last = current;			
		}
	}
	
	public VersionNode getFirst() {
		return first;
	}
}
