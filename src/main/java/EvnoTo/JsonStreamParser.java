/*
 * Characters enter through feed or feedChar, which records each one when caching is on, counts it
 * and passes it to processChar. processChar is a state machine whose integer state says which
 * token comes next, while containerStack holds the kind of each open container: 2 for an object, 3
 * for an array. Each object field and each array item becomes its own XmlNode below a top node
 * named json, and start, text, whitespace and end events go to the ContentHandler as they are
 * recognised. After parsing, selectPath and findNode walk the tree and set currentNode, which the
 * getters read. reset7 must run between documents, because state, stack and tree otherwise carry
 * over.
 */
package EvnoTo;

import java.util.StringTokenizer;

/*
 * --------------------------------------------------------------------------------
 *
 * The JsonStreamParser class parses JSON input into a hierarchy of XmlNodes,
 * which is the same form as if the packet were xml.
 *
 * --------------------------------------------------------------------------------
 */
public class JsonStreamParser extends RecordingSession
{
  /**
   * Error codes are offsets from ERROR_BASE. Parse failures use ERROR_INVALID_JSON, and path
   * lookups use ERROR_INVALID_XPATH and ERROR_NO_DOM.
   */
  public static final int ERROR_BASE            = 10000;
  public static final int ERROR_NOT_READY       = ERROR_BASE + 231;
  public static final int ERROR_INVALID_JSON    = ERROR_BASE + 232;
  public static final int ERROR_INVALID_XPATH   = ERROR_BASE + 233;
  public static final int ERROR_NO_DOM          = ERROR_BASE + 234;

  /**
   * Counts characters fed since the last reset, counted before each one is processed, so a node's
   * startPos is the 1-based position of the character that opened it.
   */
  private int charCount = 0;

  /**
   * 0 is the start, 1 expects { or [, 4 a field name, 5 a value, 6 is inside a name, 7 inside a
   * string, 8 inside a number, 9 inside a literal, 10 expects a colon, 11 a comma or close, and 12
   * comes after the top container. 2 and 3 are never states; they are the container kinds pushed
   * on containerStack.
   */
  private int state = 0;
  private IntStack containerStack = new IntStack();

  /**
   * rootNode follows the node being built, with or without a DOM: pushContainer moves it down and
   * closeNode moves it back to the parent.
   */
  public XmlNode rootNode = null;
  /**
   * The node that the getters and relative paths work from. Parsing never sets it; only selectPath
   * does, and a reset clears it.
   */
  public XmlNode currentNode = null;
  /**
   * Holds a copy of every fed character while recording is on, and is null when it is off. getText
   * cuts node ranges out of it.
   */
  private StringBuffer contentBuffer = null;

  /**
   * Holds the token or whitespace run being read; flushToken reports and empties it.
   */
  private StringBuffer tokenBuffer = null;

  /**
   * When false, closeNode never links finished nodes to their parents, so only the top node is
   * reachable afterwards.
   */
  public boolean buildDom = false;
  private String extraWhitespace = ""; // no extra whitespace by default.
  public String currentXPath = "";

  /**
   * Used to tell an escaped quote from a closing one. It is set to 0 after an escaped backslash so
   * that the pair escapes nothing further.
   */
  private char lastChar = 0;

  private boolean inParens = false; // whether we're inside ( )

  private ContentHandler listener = null;

  /*
   * --------------------------------------------------------------------------------
   * [Construction]
   * --------------------------------------------------------------------------------
   */

  public JsonStreamParser(Object client, Object runtime)
  {
    super(runtime);

    // Only a ContentHandler client gets events; with any other client, listener stays null and
    // every notify method does nothing.
    if (client instanceof ContentHandler)
      listener = (ContentHandler)client;

    resetState();
  }

  /**
   * contentBuffer gets a new empty buffer here, so recording is on after every reset, whatever
   * setRecordContent chose before.
   */
  private void resetState()
  {
    lastChar = 0;
    charCount = 0;
    state = 0;
    inParens = false;
    containerStack.clear();
    rootNode = currentNode = null;
    contentBuffer = new StringBuffer();
    tokenBuffer = new StringBuffer();
    setEncoding("utf-8");
  }

  /**
   * Unlike resetState, this also forgets the selected path and the last exception.
   */
  public void reset7() throws TelteTixException
  {
    resetState();
    currentXPath = "";
    setLastException((Exception)null);
  }

  /*
   * --------------------------------------------------------------------------------
   * [properties]
   * --------------------------------------------------------------------------------
   */

  public String applyOption(ConfigProperty option) throws TelteTixException
  {
    // CacheContent reads or sets recording, and a set returns an empty string; every other option
    // goes to the superclass.
    if (option.matches("CacheContent"))
    {
      if (option.isGet)
        return String.valueOf(isRecordContent());
      else
        setRecordContent(option.booleanValue());
    }
    else
    {
      return super.applyOption(option);
    }

    return "";
  }

  public void setRecordContent(boolean b)
  {
    // Turning recording on replaces any recorded characters with an empty buffer of 64 KB
    // capacity.
    contentBuffer = b ? new StringBuffer(1024 * 64) : null;
  }

  public boolean isRecordContent()
  {
    return contentBuffer != null;
  }

  public java.util.Vector getChildNodes()
  {
    if (currentNode == null)
      return new java.util.Vector();
    else
      return currentNode.getChildNodes();
  }

  public String getName()
  {
    if (currentNode == null)
      return "";
    else
      return currentNode.name;
  }

  public String getParentName()
  {
    if (currentNode == null || currentNode.parent == null)
      return "";
    else
      return currentNode.parent.name;
  }

  /**
   * Unlike selectPath, this returns false instead of throwing when no tree exists, and it leaves
   * currentNode as it was.
   */
  public boolean hasPath(String path)
  {
    if (path == null || path.equals("") || path.equals("."))
      return false;

    if (rootNode == null)
      return false;

    XmlNode node = findNode(path);
    return (node != null);
  }

  public void setXPath(String path) throws TelteTixException
  {
    if (!selectPath(path))
      throw new TelteTixException(ERROR_INVALID_XPATH, "Invalid XPath.");
  }

  /**
   * On a miss, currentNode and currentXPath keep their earlier values.
   */
  public boolean selectPath(String path)
  {
    if (path == null || path.equals("") || path.equals("."))
      return false;

    if (rootNode == null)
      throw new TelteTixException(ERROR_NO_DOM, "DOM tree unavailable (set BuildDOM to true and reparse).");

    XmlNode node = findNode(path);
    if (node != null)
    {
      currentNode = node;
      currentXPath = path;
    }

    return (node != null);
  }

  public XmlNode findNode(String path)
  {
    StringTokenizer st = new StringTokenizer(path, "/");
    // A leading slash, or no current node, starts at the top node with sibling matching on, so the
    // first token may name the top node itself: "/json/a" matches json and then looks for its
    // child a. A relative "a" with currentNode set searches currentNode's children. "/" yields no
    // tokens and returns the top node.
    boolean fromRoot = path.startsWith("/") || currentNode == null;

    XmlNode node = fromRoot ? rootNode : currentNode;
    if (st.hasMoreTokens() && node != null)
      node = node.selectPath(st, fromRoot);

    return node;
  }

  /**
   * Returns the fed characters between the node's start and end positions, so it gives an empty
   * string whenever recording is off.
   */
  public String getText()
  {
    if (currentNode == null || contentBuffer == null)
      return "";
    else
      return getTextRange(currentNode.startPos, currentNode.endPos);
  }

  public String getTextRange(int start, int end)
  {
    return StringUtil.substring(contentBuffer, start, end);
  }

  /**
   * Holds the value text gathered for the node, with string quotes kept: for {"a":"x"}, node a
   * holds "x" including both quote marks.
   */
  public String getRawContent()
  {
    if (currentNode == null)
      return "";
    else
      return currentNode.text.toString();
  }

  public String getAttribute(String elementName)
  {
    // attributes are not supported for json.
    return "";
  }

  /*
   * --------------------------------------------------------------------------------
   * [parsing]
   * --------------------------------------------------------------------------------
   */

  public void feed(String fragment) throws TelteTixException
  {
    // A document may be split across calls at any character, since all parser state lives in
    // fields between calls.
    for (int i = 0, len = fragment.length(); i < len; ++i)
    {
      char c = fragment.charAt(i);
      feedChar(c);
    }
  }

  public void feedChar(char c) throws TelteTixException
  {
    // Recording and counting happen before processing, so a node created for this character starts
    // at this count.
    if (contentBuffer != null)
      contentBuffer.append(c);

    ++charCount;

    processChar(c);
  }

  /**
   * Several branches change state and call this again with the same character, so the character
   * that ends a value is also handled as a separator or close.
   */
  private void processChar(char c) throws TelteTixException
  {
    switch (state)
    {
      // Only the very first character may be an opening paren; anything else falls through to case
      // 1 with the state already set to 1.
      case 0:
        state = 1;
        if (c == '(')
        {
          inParens = true;
          break;
        }
        // fall through.
      case 1:
        // expecting { or [
        if (isWhitespace(c))
        {
          // Whitespace collects in tokenBuffer and is reported as one ignorable-whitespace event
          // when the next non-whitespace character arrives; states 4, 5, 10 and 11 do the same.
          appendToken(c);
        }
        else
        {
          // flush any pending whitespace.
          flushToken(1);

          switch (c)
          {
            case '{':
              // Either bracket creates the top json node and a first child; an object then expects
              // a field name and an array a value.
              pushContainer(true, 2);
              break;

            case '[':
              pushContainer(true, 3);
              break;

            default:
              throw new TelteTixException(ERROR_INVALID_JSON, "Invalid JSON markup.");
          }
        }
        break;

      case 4:
        // expecting field name.
        if (isWhitespace(c))
        {
          appendToken(c);
        }
        else
        {
          // flush any pending whitespace.
          flushToken(1);

          if (c == '"')
          {
            state = 6;
          }
          else if (c == '}')
          {
            // an empty object: the unnamed node made for its first field is left out of the tree.
            rootNode = rootNode.parent;
            // Handling '}' again in state 11 pops the object and closes the node that holds it, as
            // for a non-empty object.
            state = 11;
            processChar(c);
          }
          else
          {
            throw new TelteTixException(ERROR_INVALID_JSON, "Invalid JSON markup.");
          }
        }
        break;

      case 5:
        // expecting a value.
        if (isWhitespace(c))
        {
          appendToken(c);
        }
        else
        {
          // flush any pending whitespace.
          flushToken(1);

          if (c == '"')
          {
            // The opening quote is kept in the token, so the reported text and the node text
            // include both quotes.
            appendToken(c);
            state = 7;
          }
          else if (isNumberChar(c))
          {
            appendToken(c);
            state = 8;
          }
          else if (c == '{')
          {
            // a field that is an object.
            pushContainer(true, 2);
          }
          else if (c == '[')
          {
            // a field that is an array (collection of values).
            pushContainer(true, 3);
          }
          else if (c == ']' && containerStack.peek() == 3)
          {
            // an empty array: the element opened for it is ended and left out of the tree.
            notifyEndElementName("");
            rootNode = rootNode.parent;
            state = 11;
            processChar(c);
          }
          else
          {
            appendToken(c);
            // Any other character starts true, false or null; state 9 checks the word once it
            // ends.
            state = 9;
          }
        }
        break;

      case 6:
        // read field name.
        if (c == '"' && lastChar != '\\')
        {
          // The name goes onto the node pushContainer made for this field, and flushToken(2) then
          // reports it as an element start.
          if (rootNode != null)
            rootNode.name = tokenBuffer.toString();
          flushToken(2);
          state = 10;
        }
        else
        {
          appendToken(c);
          // an escaped backslash does not escape the character after it.
          if (c == '\\' && lastChar == '\\')
            c = 0;
        }
        break;

      case 7:
        // read string field value (quoted).
        appendToken(c);
        // A quote ends the string unless the character before it was an unescaped backslash, so in
        // "a\"b" the middle quote stays in the value.
        if (c == '"' && lastChar != '\\')
        {
          flushToken(0);
          closeNode();
          state = 11;
        }
        else if (c == '\\' && lastChar == '\\')
        {
          // an escaped backslash does not escape the character after it.
          c = 0;
        }
        break;

      case 8:
        // read numeric-type field value.
        if (isWhitespace(c) || isDelimiter(c))
        {
          // A number ends at whitespace or at a comma, } or ]; that character is then handled
          // again in state 11.
          flushToken(0);
          closeNode();
          state = 11;
          processChar(c);
        }
        else
        {
          if (isNumberChar(c))
          {
            appendToken(c);
          }
          else
          {
            throw new TelteTixException(ERROR_INVALID_JSON, "Invalid JSON markup.");
          }
        }
        break;

      case 9:
        // null or boolean value (unquoted).
        if (isWhitespace(c) || isDelimiter(c))
        {
          String tok = tokenBuffer.toString();
          // The check ignores case, so TRUE and Null are accepted.
          if (tok.equalsIgnoreCase("true") || tok.equalsIgnoreCase("false") || tok.equalsIgnoreCase("null"))
          {
            flushToken(0);
            closeNode();
            state = 11;
            processChar(c);
          }
          else
          {
            throw new TelteTixException(ERROR_INVALID_JSON, "Invalid JSON markup.");
          }
        }
        else
        {
          // The token may grow to 5 characters, the length of false; a sixth character throws
          // before the word is checked.
          if (tokenBuffer.length() < 5)
          {
            appendToken(c);
          }
          else
          {
            throw new TelteTixException(ERROR_INVALID_JSON, "Invalid JSON markup.");
          }
        }
        break;

      case 10:
        // expecting colon.
        if (isWhitespace(c))
        {
          appendToken(c);
        }
        else
        {
          // flush any pending whitespace.
          flushToken(1);

          if (c == ':')
          {
            state = 5;
          }
          else
          {
            throw new TelteTixException(ERROR_INVALID_JSON, "Invalid JSON markup.");
          }
        }
        break;

      case 11:
        // expecting field separator or container close.
        if (isWhitespace(c))
        {
          appendToken(c);
        }
        else
        {
          // flush any pending whitespace.
          flushToken(1);

          switch (c)
          {
            case ',':
              // let the field loop continue.
              pushContainer(false, containerStack.peek());
              break;

            case '}':
              // The popped kind must match the bracket, so {"a":1] throws here.
              if (containerStack.pop() != 2)
                throw new TelteTixException(ERROR_INVALID_JSON, "Invalid JSON markup.");

              // After the last value, rootNode is back on the node that holds this container. That
              // is a field or item node for a nested container, or the top json node for the
              // outermost one.
              closeNode();

              // Once the outermost container closes, only whitespace and one matching ')' are
              // accepted.
              if (containerStack.size() == 0)
                state = 12;
              break;

            case ']':
              if (containerStack.pop() != 3)
                throw new TelteTixException(ERROR_INVALID_JSON, "Invalid JSON markup.");

              closeNode();

              if (containerStack.size() == 0)
                state = 12;
              break;

            default:
              throw new TelteTixException(ERROR_INVALID_JSON, "Invalid JSON markup.");
          }
        }
        break;

      case 12:
        // expecting close paren, whitespace, OR END.
        if (inParens && c == ')')
          inParens = false;
        else if (!isWhitespace(c))
          throw new TelteTixException(ERROR_INVALID_JSON, "Invalid JSON markup.");
        break;
    }

    // Stored last so that the next character sees this one, or sees 0 after an escaped backslash.
    lastChar = c;
  }

  /**
   * An object gets an unnamed node whose name arrives in state 6 and is not yet reported. An array
   * gets an item node named "" that is reported at once, which is why an empty array reports an
   * end element and an empty object does not. makeNewNode is false for a comma, which stays in the
   * same container.
   */
  private void pushContainer(boolean makeNewNode, int nodeType)
  {
    if (makeNewNode)
    {
      containerStack.push(nodeType);
    }

    if (rootNode == null)
    {
      // The top json node has a null parent, so closeNode never moves above it.
      rootNode = new XmlNode(rootNode, "json", charCount);

      notifyStartElementName("json");
    }

    if (nodeType == 2)
    {
      // we are inside {.

      rootNode = new XmlNode(rootNode, charCount);

      state = 4;
    }
    else
    {
      // we are inside [.

      rootNode = new XmlNode(rootNode, "", charCount);

      notifyStartElementName("");

      state = 5;
    }
  }

  /**
   * Building moves up from the finished node, which only with buildDom is attached to its parent.
   * The top "json" node has no parent, so rootNode stays on it.
   */
  private void closeNode()
  {
    notifyEndElementName(rootNode==null?"":rootNode.name);

    // endPos counts the closing character: in {"a":1} the '}' is character 7, so node a spans 1 to
    // 7, and the json node also ends at 7.
    rootNode.endPos = charCount;

    if (rootNode.parent != null)
    {
      if (buildDom)
        rootNode.parent.appendChild(rootNode);
      rootNode = rootNode.parent;
    }
  }

  private void appendToken(char c)
  {
    tokenBuffer.append(c);
  }

  // kind: 0 = characters, 1 = ignorable whitespace, 2 = element name.
  private void flushToken(int kind)
  {
    // An empty buffer returns at once, so no empty events are sent.
    if (tokenBuffer.length() == 0)
      return;

    switch (kind)
    {
      case 0:
        // CDATA/Characters.
        if (tokenBuffer.length() > 0)
        {
          String tok = tokenBuffer.toString();

          notifyCharacters(tok);

          // The text goes to the node that is open, which is the field or item the value belongs
          // to.
          if (rootNode != null)
            rootNode.text.append(tok);
        }
        break;

      case 1:
        // ignorable whitespace.
        if (tokenBuffer.length() > 0)
        {
          notifyIgnorableWhitespace(tokenBuffer.toString());
        }
        break;

      case 2:
        if (tokenBuffer.length() > 0)
        {
          notifyStartElementName(tokenBuffer.toString());
        }
        break;
    }

    tokenBuffer.setLength(0);
  }

  private boolean isWhitespace(char c)
  {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f'
      || (extraWhitespace.indexOf(c) != -1);
  }

  private boolean isNumberChar(char c)
  {
    return
      (c >= '0' && c <= '9') ||
      (c == '-') || (c == '+') ||
      (c == '.') ||
      (c == 'e') || (c == 'E');
  }

  private boolean isDelimiter(char c)
  {
    return c == ',' || c == '}' || c == ']';
  }

  /*
   * --------------------------------------------------------------------------------
   * [event firing]
   * --------------------------------------------------------------------------------
   */

  public void notifyCharacters(String text)
  {
    // The text is turned into bytes by StringUtil.stringToBytes before the handler receives it.
    if (listener != null)
      listener.writeBytes(StringUtil.stringToBytes(text));
  }

  public void notifyEndElementName(String text)
  {
    if (listener != null)
      listener.onEndElementName(text);
  }

  public void notifyError(int errorCode, String description)
  {
    if (listener != null)
      listener.writeIndented(errorCode, description);
  }

  public void notifyIgnorableWhitespace(String text)
  {
    if (listener != null)
      listener.writeEntity(text);
  }

  public void notifyStartElementName(String text)
  {
    if (listener != null)
      listener.onStartElementName(text);
  }
}
