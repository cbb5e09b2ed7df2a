/*
 * A tree node with a parent link, a doubly linked list of children kept through firstChild,
 * lastChild and childCount, a text buffer and start and end positions. selectPath walks a
 * slash-separated path one token at a time, recursing into the matched node for each remaining
 * token. appendChild, the insert methods and removeNode keep the sibling links and the count in
 * step. The JSON parser sets parent when it creates a node but links the node into its parent only
 * through appendChild.
 */
package EvnoTo;

import java.util.StringTokenizer;

public class XmlNode extends RecordBase
{
  /*
   * --------------------------------------------------------------------------------
   * [fields]
   * --------------------------------------------------------------------------------
   */
  
  public XmlNode parent;
  public XmlNode previousSibling;
  public XmlNode nextSibling;
  public XmlNode firstChild;
  public XmlNode lastChild;
  
  public StringBuffer text = new StringBuffer();
  
  /**
   * These are character positions given by the code that builds the tree; the JSON parser uses its
   * running character count.
   */
  public int startPos;
  public int endPos;
  
  public int childCount = 0;
  public String name = "";

  /*
   * --------------------------------------------------------------------------------
   * [constructor]
   * --------------------------------------------------------------------------------
   */
  
  public XmlNode()
  {
    
  }
  
  public XmlNode(XmlNode parent, int startPosition)
  {
    this(parent, "", startPosition);
  }
  
  public XmlNode(XmlNode parent, String name, int startPosition)
  {
    this.name = name;
    this.parent = parent;
    this.startPos = startPosition;
  }

  /*
   * --------------------------------------------------------------------------------
   * [properties]
   * --------------------------------------------------------------------------------
   */
  
  public String getPath()
  {
    // Built by recursion up the parents, so child a of the top node json gives "/json/a".
    String prefix = "";
    if (parent != null)
      prefix = parent.getPath();
    
    return prefix + "/" + name;
  }
  
  public java.util.Vector getChildNodes()
  {
    // Builds one ElementData per child, in list order, from the child's name, start position and
    // text.
    java.util.Vector v = new java.util.Vector(childCount);
    for (XmlNode node = firstChild; node != null; node = node.nextSibling)
    {
      ElementData ei = new ElementData(null, "", node.name, "", "", null, null, node.startPos, -1);
      ei.setText(node.getText());
      v.add(ei);
    }
    return v;
  }
  
  public int getSiblingCount(String name)
  {
    // Counts every child of the parent, this node included, and gives 0 for a node without a
    // parent.
    if (parent != null)
      return parent.childCount;
    else
      return 0;
  }
  
  /**
   * Allows selection of an XmlNode using XPath-like notation.
   * This method should be given a line of XPath, such as "foo/bar".
   * 
   * @param pattern Path to walk.
   * @return XmlNode, or null if no child node exists at the given path spec.
   */
  public XmlNode select(String pattern)
  {
    return select(new StringTokenizer(pattern, "/"));
  }
  
  /**
   * Allows selection of an XmlNode using XPath-like notation.
   * This method should be given a StringTokenizer containing XPath packet path tokens.
   * 
   * @param st Tokenizer containing path to walk.
   * @return XmlNode, or null if no child node exists at the given path spec.
   */
  public XmlNode select(StringTokenizer st)
  {
    return selectPath(st, false);
  }

  /**
   * With searchSibs, this node itself may match the first token and a numeric predicate must be
   * [1]. Later tokens always search children. For example, "a[2]" on json counts children named a
   * and stops at the second.
   */
  public XmlNode selectPath(StringTokenizer st, boolean searchSibs)
  {
    XmlNode n = null;
    String currentTok = st.nextToken();
    
    if (currentTok.equals("."))
    {
      // self:: axis; select current node.
      n = this;
    }
    else if (currentTok.equals(".."))
    {
      // parent:: axis; select parent of current node.
      n = parent;
    }
    else
    {
      int predSpecStart = 0, predSpecEnd = 0;
      String predSpec = "";

      // A '[' with no later ']' makes substring throw StringIndexOutOfBoundsException.
      if ((predSpecStart = currentTok.indexOf("[")) > -1)
      {
        predSpecEnd = currentTok.indexOf("]", predSpecStart);
        predSpec = currentTok.substring(predSpecStart + 1, predSpecEnd).trim();
        currentTok = currentTok.substring(0, predSpecStart).trim();
      }

      if (predSpec.length() > 0 && firstChild != null)
      {
        if (isAllDigits(predSpec))
        {
          int predIndex = parseInt(predSpec);

          // The index is checked against all children, not only those with the matching name; if
          // fewer match, the loop ends with n null.
          if (predIndex < 1 || predIndex > childCount)
            return null;

          if (!searchSibs)
          {
            for (n = firstChild; n != null; n = n.nextSibling)
            {
              if (n.matchesName(currentTok))
                predIndex--;

              if (predIndex == 0)
                break;
            }
          }
          else
          {
            // searching siblings, the predicate must always be [1].
            if (predIndex == 1)
              ;
            else
              return null;
          }
        }
        else if (predSpec.startsWith("last()"))
        {
          int skipNodes = 0;
          int minusPos = 0;

          // "last()" picks the last matching child, and "last()-1" skips one match walking back
          // from lastChild, so it picks the one before that. A bare "last()-" gives an empty digit
          // string, which counts as all digits and skips 0.
          if ((minusPos = predSpec.indexOf("-")) > -1)
          {
            String digitStr = predSpec.substring(minusPos + 1).trim();
            if (isAllDigits(digitStr))
              skipNodes = parseInt(digitStr);
            else
              return null;
          }

          for (n = lastChild; n != null; n = n.previousSibling)
          {
            if (n.matchesName(currentTok))
            {
              if (skipNodes == 0)
              {
                break;
              }
              else
              {
                skipNodes--;
              }
            }
          }
        }
        else
        {
          // unsupported predicate.
          return null;
        }
      }
      else if (!searchSibs)
      {
        // no predicate supplied, and the user simply wants the first instance of the child element.
        for (n = firstChild; n != null; n = n.nextSibling)
        {
          if (n.matchesName(currentTok))
            break;
        }
      }
    }

    // when searching siblings, the current node itself may match the token.
    if (searchSibs && matchesName(currentTok))
      n = this;

    if (st.hasMoreTokens() && n != null)
      return n.selectPath(st, false);
    else
      return n;
  }
  
  public boolean matchesName(String name)
  {
    if (name.length() == 0 || name.equals("*"))
    {
      return true;
    }
    else
    {
      return this.name.equalsIgnoreCase(name);
    }
  }
  
  private static boolean isAllDigits(String str)
  {
    for (int i = 0; i < str.length(); ++i)
    {
      char c = str.charAt(i);
      if (!Character.isDigit(c))
        return false;
    }
    
    return true;
  }
  
  private static int parseInt(String intStr)
  {
    // Very long digit strings overflow int silently and wrap.
    int tmp = 0;
    for (int i = 0; i < intStr.length(); ++i)
    {
      tmp *= 10;
      tmp += intStr.charAt(i) - '0';
    }
    return tmp;
  }

  /*
   * --------------------------------------------------------------------------------
   * [methods]
   * --------------------------------------------------------------------------------
   */

  public void appendChild(XmlNode child)
  {
    child.parent = this;
    insertAfter(lastChild, child);
  }
  
  private void insertAfter(XmlNode target, XmlNode newNode)
  {
    // When the list is empty or target is null, appendNode puts the node at the front; otherwise
    // it is linked right after target and becomes lastChild if target was last.
    ++childCount;
    if (firstChild == null || lastChild == null || target == null)
    {
      appendNode(newNode);
    }
    else
    {
      XmlNode oldNext = target.nextSibling;
      
      target.nextSibling = newNode;
      newNode.previousSibling = target;
      newNode.nextSibling = oldNext;
      
      if (oldNext == null)
        lastChild = newNode;
      else
        oldNext.previousSibling = newNode;
    }
  }

  private void appendNode(XmlNode newNode)
  {
    if (firstChild == null)
    {
      lastChild = newNode;
      firstChild = newNode;
      newNode.nextSibling = null;
      newNode.previousSibling = null;
    }
    else
    {
      // put it in front.
      newNode.nextSibling = firstChild;
      firstChild.previousSibling = newNode;
      firstChild = newNode;
    }
  }
  
  public void removeByName(String name)
  {
    XmlNode child = select(name);
    if (child != null)
      removeNode(child);
  }
  
  public void removeNode(XmlNode child)
  {
    // A node belonging to another parent is ignored. The removed node keeps its own parent and
    // sibling fields.
    if (child.parent != this)
      return;

    --childCount;
    
    XmlNode prev = child.previousSibling;
    XmlNode next = child.nextSibling;
    
    if (prev == null)
    {
      firstChild = next;
    }
    else
    {
      prev.nextSibling = next;
    }
    
    if (next == null)
    {
      lastChild = prev;
    }
    else
    {
      next.previousSibling = prev;
    }
  }
  
  public void removeAt(int index)
  {
    XmlNode child = getChildAt(index);
    if (child != null)
      removeNode(child);
  }
  
  public XmlNode findChildByName(String name)
  {
    for (XmlNode node = firstChild; node != null; node = node.nextSibling)
    {
      if (node.matchesName(name))
        return node;
    }
    
    return null;
  }
  
  public XmlNode getChildAt(int index)
  {
    XmlNode node = firstChild;
    // A negative index skips the loop and returns firstChild; an index at or past the end returns
    // null.
    while (index-- > 0 && node != null)
      node = node.nextSibling;
    
    return node;
  }
  
  public void insertAt(XmlNode newNode, int index)
  {
    insertAfter(getChildAt(index), newNode);
  }
  
  public void insertChildAt(XmlNode newNode, int index)
  {
    insertAt(newNode, index);
  }

  public String getText()
  {
    return text.toString();
  }

  public void setText(String text)
  {
    this.text.setLength(0);
    this.text.append(text);
  }
  
  public Object clone() throws CloneNotSupportedException
  {
    XmlNode newNode = (XmlNode)super.clone();
    // The copy gets a separate text buffer holding the same characters, so a later setText on
    // either node leaves the other alone.
    newNode.text = new StringBuffer(text.toString());
    return newNode;
  }
}
