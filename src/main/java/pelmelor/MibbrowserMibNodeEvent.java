/*
 * Event carrying the details of one MIB node as public fields. Type, syntax and access are integer
 * codes, with text forms beside type and syntax. Every field stays null or 0 until the source sets
 * it.
 */
package pelmelor;

import java.util.EventObject;

public class MibbrowserMibNodeEvent extends EventObject {

    public String nodeLabel = null;

    public String nodeOid = null;

    public int nodeType = 0;

    public String nodeTypeString = null;

    public int nodeSyntax = 0;

    public String nodeSyntaxString = null;

    public int nodeAccess = 0;

    public String nodeIndex = null;

    public String nodeParentName = null;

    public String nodeDescription = null;

    public String nodeModuleName = null;

    public String nodeFileName = null;

  
    //Constructors

    public MibbrowserMibNodeEvent(Object source) { super(source); }

}
