/*
 * A node of the object identifier tree holding its arc number, parent and children along with MIB
 * metadata. addChild links a child to its parent and pushes the dotted qualifiedName down the
 * subtree through setQualifiedPrefix. getOidString walks up the parents to build the dotted arc
 * numbers, and readDescription returns normalized text taken from sourceText or from one token
 * scanned at fileOffset in the first source file.
 */
package EvdeRia;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Records the information for nodes in the object identifier tree.
 */
public class MibNode {

    public String displayName = "";
    public String name = "";
    public String qualifiedName = "";
    
    public String moduleName;
    public Vector sourceFiles = new Vector();
    public Vector moduleNames = new Vector();
    /**
     * Offset of the node's text within the first source file, or -1
     */
    public long fileOffset = -1;

    public int syntaxKind = 6;
    public String description = "";
    public String units = "";
    public int status = 0;
    public int access = 1;
    public int kind;
    public String syntaxText = "";
    public String indexes = "";
    public String objectList = "";
    public String defaultValue = "";
    public Node typeDef;
    
    public int arcNumber;
    public MibNode parent;
    public Vector children;
    
    public String sourceText;
    public boolean resolved = false;

    
	/* Constructors */

    private MibNode(MibLexer src, String objectName) {
        this.name = objectName;
        // When a lexer is supplied, its module name and full path are recorded as this node's
        // first module and source file.
        if (src != null) {
            this.moduleNames.addElement(src.moduleName);
            this.sourceFiles.addElement(src.getFullPath());
        }
    }
    
    public MibNode(MibLexer src, String objectName, String moduleName, int objectID) {
        this(src, objectName);
        this.moduleName = moduleName;
        this.arcNumber = objectID;
        // qualifiedName takes the bare name only when there is no module name; otherwise it stays
        // empty until a parent supplies a prefix.
        if (moduleName == null || moduleName.length() == 0) {
            this.qualifiedName = objectName;
        }
    }

    public MibNode(MibLexer lex, String objectName, int kind) {
        this(lex, objectName);
        this.kind = kind;
    }
    
    /**
     * Add a child only if not already in the list
     */
    public void addChild(MibNode child) {
        // The children list is created lazily; a later child whose arc number is already present
        // is ignored, and its parent is not set.
        if (children == null) {
            children = new Vector();
        }
        else {
            for (int i = 0; i < children.size(); i++) {
                MibNode existing = (MibNode) children.elementAt(i);
                if (existing.arcNumber == child.arcNumber)
                    return;
            }
        }
        children.addElement(child);
        child.parent = this;
        // The child's qualifiedName is rebuilt from this node's; if this node's qualifiedName is
        // empty the child's is left unchanged.
        child.setQualifiedPrefix(this.qualifiedName);
    }
    
    public MibNode findChildByName(String objectName) {
        if (children == null)
            return null;
        for (int i = 0; i < children.size(); i++) {
            MibNode child = (MibNode) children.elementAt(i);
            if (child.name.equals(objectName))
                return child;
        }
        return null;
    }
    
    /**
     * Retrieve the child object of this oid, with the specified arc.
     * If it does not exist, return null.
     */
    public MibNode findChildByArc(int objectID) {
        if (children == null)
            return null;
        for (int i = 0; i < children.size(); i++) {
            MibNode child = (MibNode) children.elementAt(i);
            if (child.arcNumber == objectID)
                return child;
        }
        return null;
    }
    
    public void setName(String value) {
        this.name = value;
        if (children == null)
            return;
        for (int i = 0; i < children.size(); i++) {
        	MibNode child = (MibNode) children.elementAt(i);
            // Only direct children get this node's new name as their moduleName, matching
            // getModuleName, which reports the parent's name.
            child.moduleName = value;
        }
    }
    
    /**
     * Update the qualifiedName if a parent is added after the children.
     */
    public void setQualifiedPrefix(String parentName) {
        if (parentName == null || parentName.length() <= 0) {
            return;
        }
        // A parent "iso.org" and name "dod" give "iso.org.dod", and the recursion below rewrites
        // every descendant in turn.
        this.qualifiedName = (parentName + '.') + name;
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            MibNode child = (MibNode) children.elementAt(i);
            child.setQualifiedPrefix(this.qualifiedName);
        }
    }
    
    /**
     * Returns the parent's name if there is a parent, otherwise the module name.
     */
    public String getModuleName() {
    	if (parent != null)
    		return parent.name;
    	return moduleName;
    }
    
    
    public String getOidString() {
        // A root that has a module name reports that name instead of arc numbers.
        if (parent == null && moduleName != null && moduleName.length() > 0) {
            return moduleName;
        }
        StringBuffer result = new StringBuffer();
        appendOid(result, this);
        return result.toString();
    }
    /**
     * Recursion reaches the root first, so arcs appear root-first; a node with an empty name adds
     * no arc, so a nameless root with children 1 and then 3 gives "1.3".
     */
    private void appendOid(StringBuffer result, MibNode object) {
        if (object.parent != null) {
            appendOid(result, object.parent);            
            if (result.length() > 0)
                result.append('.');
        }
        if (object.name.length() > 0) {
            result.append(object.arcNumber);
        }
    }
    
    public String readDescription() {
        // Text already held in sourceText takes precedence over reading the file.
        if (sourceText != null)
            return ByteUtils.normalizeLineEndings(sourceText);
        if (fileOffset == -1)
            return "";
        InputStream input = null;
        StringBuffer result = new StringBuffer();
        try {
            input = new FileInputStream((String) sourceFiles.elementAt(0));
            // The lexer is positioned at the stored offset and reads exactly one token, for
            // example a quoted string returned without its quotes; an I/O error leaves whatever
            // text was already gathered.
            input.skip(fileOffset);
            MibLexer scanner = new MibLexer(input);
            scanner.scanToken(result);
        }
        catch (IOException e) {}
        if (input != null) {
            try {
                input.close();
            }
            catch (IOException e) {}
        }
        return ByteUtils.normalizeLineEndings(result.toString());
    }
}
