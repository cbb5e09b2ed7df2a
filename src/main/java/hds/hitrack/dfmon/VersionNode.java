package hds.hitrack.dfmon;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** A node of a version tree; it holds a number, a list or a child node. */

final class VersionNode
{
    private static final int LIMIT = 90000;
    public static final short FLAG_FIRST = 0x1;
    public static final short FLAG_SECOND = 0x2;
    public static final short FLAG_NUMBER = 0x10; // content is a number
    public static final short FLAG_NODE = 0x20; // content is a node of the tree
    public static final short FLAG_LIST = 0x40; // content is a list
    public static final short FLAG_TRAILING_ZERO = (short)0x80; // print ".0" after the value

    public static final int KIND_MISMATCH = 1; // mismatch goal
    public static final int KIND_NUMBER = 2; // goal is integer
    public static final int KIND_LIST = 3; // goal is List
    public static final int KIND_NODE = 4; // goal is tree node

    private int value; // this node's own number
    private int flags; // type of content
    private Object content; // value, integer #FLAG_NUMBER, LinkedList ...
    private VersionNode parent; // parent element, null if this is the root
    private VersionNode prefix; // node printed before this one, or null
    private static int instanceCounter = 1;

    VersionNode(int value, int number)
    {
        this.value = value;
        this.flags = FLAG_NUMBER | FLAG_TRAILING_ZERO;
        // Number nodes always carry FLAG_TRAILING_ZERO, so their version string ends in ".0".
        this.content = new Integer(number);
        prefix = null;
        parent = null;
    }

    VersionNode(int value, VersionNode node)
    {
        this.value = value;
        this.flags = FLAG_NODE;
        this.content = node;
        prefix = null;
        parent = null;
    }

    VersionNode(int value, List list)
    {
        this.value = value;
        this.flags = FLAG_LIST;
        this.content = list;
        prefix = null;
        parent = null;
    }

    public boolean isNumber(){ return (flags & FLAG_NUMBER) != 0;}

    public boolean isList(){ return (flags & FLAG_LIST) != 0;}

    public boolean isNode(){ return (flags & FLAG_NODE) != 0;}

    public int getValue(){ return value;}

    /**
     * This cast assumes the node was built with a LinkedList. Any other List type throws
     * ClassCastException here.
     */
    public LinkedList getList(){
        return (LinkedList)content;}

    public VersionNode getChild(){return (VersionNode)content;}

    public VersionNode getParent(){ return parent;}

    public String toVersionString()
    {
        StringBuffer buf = new StringBuffer();
        if (prefix != null) prefix.appendTo(buf);

        buf.append(value);
        if ((flags & FLAG_TRAILING_ZERO) != 0) buf.append(".0");
        return buf.toString();
    }

    private void appendTo(StringBuffer buf)
    {
        if (prefix != null) prefix.appendTo(buf);

        buf.append(value);
        buf.append('.');
    }

    /**
     * Valid only for number nodes. Other nodes throw ClassCastException.
     */
    public int getNumber(){ return ((Integer)content).intValue();}

    public void setPrefix(VersionNode node){ this.prefix = node;}

    public void setParent(VersionNode node){ this.parent = node;}

    public int classify(int matchValue)
    {
        // The value is compared before the content. A node with no content flag also counts as a
        // mismatch.
        if (this.value != matchValue) return KIND_MISMATCH;
        if (isNumber()) return KIND_NUMBER;
    	if (isList() ) return KIND_LIST;
        if (isNode() ) return KIND_NODE;
        return KIND_MISMATCH;
    }

    // splits the version after its first character into an array of numbers
    public static int[] parseVersion(String version)
    {
        int digits=0 ;
        List intList = new LinkedList();
        for (int i = 1; i < version.length(); i++)
        {
            char ch = version.charAt(i);
            if ((ch >= '0') && (ch <= '9'))
            {
                // 48 is the code of '0', so this adds the digit's numeric value.
                digits = (digits * 10) + ( ((int) ch) - 48);
            }
            else if (ch == '.')
            {
                intList.add(new Integer(digits));
                digits = 0;
            }
        }
        intList.add(new Integer(digits));

        int[] retVal = new int[intList.size()];
        Iterator iter = intList.iterator();
        int index = 0;
        while(iter.hasNext() && (index < retVal.length))
        {
            retVal[index++] = ((Integer)iter.next()).intValue();
        }
        return retVal;
    }


}
