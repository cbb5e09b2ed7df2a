/*
 * Parses SNMP MIB module text into a tree of MibNode objects and reports the results through an
 * optional SnmpEventSink. The tree starts as an unnamed root whose only child is "iso" at arc 1.
 * parseMib drives a MibLexer through each DEFINITIONS ... END module: parseModuleHeader records
 * and optionally loads imports, and each macro keyword goes to its own parse method, which
 * collects clauses up to "::=" and then calls parseValueBody to link the braced OID value under
 * its parent. Nodes whose parent is not yet known wait in the parallel unresolvedNodes and
 * unresolvedModules lists, and every parseMib call retries them, because all loads share
 * nodesByName, macros and the tree. After loading, selectNode moves currentNode, which the
 * getCurrent* getters and the report methods read.
 */
package EvdeRia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>Internal component used to load and parse MIB files.  <METHOD /> </p>
 */
public class MibLoader extends TimedOperation {

  /**
   * Error codes carried by SnmpException and passed to onError. ERROR_SYNTAX through ERROR_IMPORT
   * run from 1000 to 1005; import lookup failures and the busy check use 700 instead.
   */
  public static final int ERROR_SYNTAX = 1000;

  public static final int ERROR_UNEXPECTED_TOKEN = 1001;

  public static final int ERROR_UNEXPECTED_EOF = 1002;

  public static final int ERROR_INVALID_MIB = 1003;

  public static final int ERROR_NESTED_MIB = 1004;

  public static final int ERROR_IMPORT = 1005;

  /**
   * Maps keyword text to the token type numbers that every parse method switches on. Several
   * keywords share a number, so the parser treats them alike: ACCESS and MAX-ACCESS are both 90,
   * Counter and Counter32 both 65, Gauge, Gauge32 and Unsigned32 all 66. parseMib's default case
   * also checks raw token text against these keys. The table is static and public, so every loader
   * instance shares it.
   */
  public static Hashtable KEYWORD_TOKENS = new Hashtable();

  /**
   * Values that parseObjectType stores in MibNode.access after mapping the access tokens 91 to 96.
   */
  public static final int ACCESS_NOT_ACCESSIBLE = 1;

  public static final int ACCESS_READ_ONLY = 2;

  public static final int ACCESS_READ_CREATE = 3;

  public static final int ACCESS_READ_WRITE = 4;

  public static final int ACCESS_WRITE_ONLY = 5;

  public static final int ACCESS_ACCESSIBLE_FOR_NOTIFY = 6;

  /**
   * Values stored in MibNode.kind; typeName turns them into text, and busyState is compared
   * against them in notifyNode.
   */
  public static final int NODE_KIND_OBJECT_TYPE = 0;

  public static final int NODE_KIND_OBJECT_IDENTITY = 1;

  public static final int NODE_KIND_MODULE_IDENTITY = 2;

  public static final int NODE_KIND_NOTIFICATION_TYPE = 3;

  public static final int NODE_KIND_TRAP_TYPE = 4;

  public static final int NODE_KIND_OBJECT_GROUP = 5;

  public static final int NODE_KIND_NOTIFICATION_GROUP = 6;

  public static final int NODE_KIND_MODULE_COMPLIANCE = 7;

  public static final int NODE_KIND_CAPABILITIES = 8;

  /**
   * TRAP-TYPE nodes collected by registerNodeOnce. These are kept out of nodesByName, and
   * reportAllNodes casts each one to TaggedValue.
   */
  public Vector parsedNodes = new Vector();

  /**
   * Type definitions by name. Each value is the first Node of a chain linked through Node.parent;
   * addMacro appends redefinitions at the tail, and findMacro walks the chain from the head.
   */
  public Hashtable macros = new Hashtable();

  /**
   * Name lookup for tree nodes. A value is a single MibNode, or a Vector once addNode sees a
   * second node with that name; the constructor and reset seed the keys "" and "iso".
   */
  public Hashtable nodesByName = new Hashtable();

  /**
   * Nodes waiting for their parent to appear. Entry i pairs with entry i of unresolvedModules, so
   * both vectors must always be added to and removed from together.
   */
  public Vector unresolvedNodes = new Vector();

  /**
   * For each unresolved node, the module its parent name was imported from, or "" when the parent
   * name was not imported.
   */
  public Vector unresolvedModules = new Vector();

  /**
   * Paths already passed to loadMibFile. A null list disables caching and with it the skip of
   * repeated paths.
   */
  public Vector loadedFiles = new Vector();

  /**
   * Directory searched first for imported modules; getMibFolder adds the trailing separator.
   */
  public String mibFolder = "";

  /**
   * When true, every FROM clause in an IMPORTS section loads the named module before parsing
   * continues.
   */
  public boolean autoLoadMibs = true;

  /**
   * When true, DESCRIPTION strings are kept in sourceText; otherwise only the character offset is
   * stored in fileOffset.
   */
  public boolean cacheDescriptions = false;

  /**
   * When false, selectNode accepts an OID whose tail is unknown and returns a detached node
   * instead of throwing.
   */
  public boolean exactMatch = true;

  /**
   * When true, a parse that leaves nodes without any known root throws instead of only reporting
   * through onError.
   */
  public boolean strictRootCheck = false;

  /**
   * Unnamed top of the tree, rebuilt by reset.
   */
  public MibNode rootNode;

  /**
   * Node selected by selectNode. Every getCurrent* method, reportChildren and reportSubtree read
   * it; it starts at "iso".
   */
  public MibNode currentNode;

  /**
   * When true, findNode checks module ownership even when a name maps to a single node, except for
   * "iso" and "".
   */
  public boolean strictImportMatching = true;

  /**
   * -1 when idle. reportAllNodes sets it to NODE_KIND_NOTIFICATION_TYPE for its tree walk so that
   * notifyNode reports nodes of that kind as trap nodes; the report methods refuse to start unless
   * it is -1.
   */
  public int busyState = -1;

  /**
   * Null when the constructor argument is not an SnmpEventSink, in which case every notify method
   * and onError do nothing.
   */
  public SnmpEventSink listener;

  static {
    // One-time fill of the shared keyword table; parse code compares token types against these
    // numbers directly, so changing a number here changes how that keyword is parsed everywhere.
    KEYWORD_TOKENS.put("DEFINITIONS", new Integer(51));
    KEYWORD_TOKENS.put("BEGIN", new Integer(53));
    KEYWORD_TOKENS.put("END", new Integer(57));
    KEYWORD_TOKENS.put("IMPORTS", new Integer(54));
    KEYWORD_TOKENS.put("FROM", new Integer(159));
    KEYWORD_TOKENS.put("EXPORTS", new Integer(55));
    KEYWORD_TOKENS.put("::=", new Integer(52));
    KEYWORD_TOKENS.put("{", new Integer(80));
    KEYWORD_TOKENS.put("}", new Integer(81));
    KEYWORD_TOKENS.put("(", new Integer(82));
    KEYWORD_TOKENS.put(")", new Integer(83));
    KEYWORD_TOKENS.put(",", new Integer(84));
    KEYWORD_TOKENS.put(";", new Integer(85));
    KEYWORD_TOKENS.put("SYNTAX", new Integer(71));
    KEYWORD_TOKENS.put("INTEGER", new Integer(2));
    KEYWORD_TOKENS.put("OCTETSTRING", new Integer(4));
    KEYWORD_TOKENS.put("OCTET", new Integer(60));
    KEYWORD_TOKENS.put("BITS", new Integer(4));
    KEYWORD_TOKENS.put("OBJECTIDENTIFIER", new Integer(6));
    KEYWORD_TOKENS.put("OBJECT", new Integer(60));
    KEYWORD_TOKENS.put("BIT", new Integer(60));
    KEYWORD_TOKENS.put("BITSTRING", new Integer(3));
    KEYWORD_TOKENS.put("NULL", new Integer(5));
    KEYWORD_TOKENS.put("SEQUENCE", new Integer(16));
    KEYWORD_TOKENS.put("OF", new Integer(15));
    KEYWORD_TOKENS.put("Integer32", new Integer(2));
    KEYWORD_TOKENS.put("IpAddress", new Integer(64));
    KEYWORD_TOKENS.put("NetworkAddress", new Integer(21));
    KEYWORD_TOKENS.put("Counter", new Integer(65));
    KEYWORD_TOKENS.put("Counter32", new Integer(65));
    KEYWORD_TOKENS.put("Gauge", new Integer(66));
    KEYWORD_TOKENS.put("Gauge32", new Integer(66));
    KEYWORD_TOKENS.put("TimeTicks", new Integer(67));
    KEYWORD_TOKENS.put("Opaque", new Integer(68));
    KEYWORD_TOKENS.put("NsapAddress", new Integer(69));
    KEYWORD_TOKENS.put("Counter64", new Integer(70));
    KEYWORD_TOKENS.put("Unsigned32", new Integer(66));
    KEYWORD_TOKENS.put("CHOICE", new Integer(18));
    KEYWORD_TOKENS.put("ACCESS", new Integer(90));
    KEYWORD_TOKENS.put("read-only", new Integer(91));
    KEYWORD_TOKENS.put("read-write", new Integer(92));
    KEYWORD_TOKENS.put("read-create", new Integer(93));
    KEYWORD_TOKENS.put("write-only", new Integer(94));
    KEYWORD_TOKENS.put("accessible-for-notify", new Integer(95));
    KEYWORD_TOKENS.put("not-accessible", new Integer(96));
    KEYWORD_TOKENS.put("STATUS", new Integer(100));
    KEYWORD_TOKENS.put("mandatory", new Integer(101));
    KEYWORD_TOKENS.put("optional", new Integer(102));
    KEYWORD_TOKENS.put("obsolete", new Integer(103));
    KEYWORD_TOKENS.put("current", new Integer(104));
    KEYWORD_TOKENS.put("deprecated", new Integer(105));
    KEYWORD_TOKENS.put("recommended", new Integer(106));
    KEYWORD_TOKENS.put("DESCRIPTION", new Integer(135));
    KEYWORD_TOKENS.put("OBJECT-GROUP", new Integer(110));
    KEYWORD_TOKENS.put("OBJECTS", new Integer(111));
    KEYWORD_TOKENS.put("OBJECT-TYPE", new Integer(186));
    KEYWORD_TOKENS.put("OBJECT-IDENTITY", new Integer(112));
    KEYWORD_TOKENS.put("MODULE-COMPLIANCE", new Integer(120));
    KEYWORD_TOKENS.put("REFERENCE", new Integer(121));
    KEYWORD_TOKENS.put("MODULE-IDENTITY", new Integer(130));
    KEYWORD_TOKENS.put("LAST-UPDATED", new Integer(153));
    KEYWORD_TOKENS.put("ORGANIZATION", new Integer(154));
    KEYWORD_TOKENS.put("CONTACT-INFO", new Integer(155));
    KEYWORD_TOKENS.put("NOTIFICATION-TYPE", new Integer(156));
    KEYWORD_TOKENS.put("NOTIFICATION-GROUP", new Integer(157));
    KEYWORD_TOKENS.put("NOTIFICATIONS", new Integer(188));
    KEYWORD_TOKENS.put("TRAP-TYPE", new Integer(158));
    KEYWORD_TOKENS.put("AGENT-CAPABILITIES", new Integer(169));
    KEYWORD_TOKENS.put("TEXTUAL-CONVENTION", new Integer(160));
    KEYWORD_TOKENS.put("DISPLAY-HINT", new Integer(161));
    KEYWORD_TOKENS.put("ENTERPRISE", new Integer(162));
    KEYWORD_TOKENS.put("AUGMENTS", new Integer(146));
    KEYWORD_TOKENS.put("UNITS", new Integer(149));
    KEYWORD_TOKENS.put("NUM-ENTRIES", new Integer(151));
    KEYWORD_TOKENS.put("INDEX", new Integer(137));
    KEYWORD_TOKENS.put("IMPLIED", new Integer(139));
    KEYWORD_TOKENS.put("DEFVAL", new Integer(138));
    KEYWORD_TOKENS.put("SIZE", new Integer(140));
    KEYWORD_TOKENS.put("MAX-ACCESS", new Integer(90));
    KEYWORD_TOKENS.put("MACRO", new Integer(200));
    KEYWORD_TOKENS.put("VARIABLES", new Integer(201));
  }

  /**
   * <p>Creates the loader.  Parse events are sent to <var>listener</var> when it is an
   * {@link SnmpEventSink}.</p>
   */
  public MibLoader(Object listener, Object owner) {
    super(owner);
    if (listener instanceof SnmpEventSink) {
      this.listener = (SnmpEventSink) listener;
    }
    // Builds the fixed start of the tree and registers both nodes by name, so OID values that
    // begin with iso and lookups of "" succeed before any MIB is loaded; reset repeats the same
    // steps.
    rootNode = new MibNode(new MibLexer(), "", null, 0);
    currentNode = new MibNode(new MibLexer(), "iso", null, 1);
    rootNode.addChild(currentNode);
    SystemUtils.mapPut(nodesByName, "", rootNode);
    SystemUtils.mapPut(nodesByName, "iso", currentNode);
  }

  /**
   * <p>This resets the parser.  Resetting the component will clear all of the mib
   * information gathered by this component.  </p>
   */
  public void reset() {
    // Clears every collection the loaders share. Afterwards the next parseMib retries nothing, and
    // previously loaded paths can be loaded again.
    parsedNodes.clear();
    macros.clear();
    nodesByName.clear();
    unresolvedNodes.clear();
    unresolvedModules.clear();
    // loadedFiles is null while caching is off, so it is only cleared when present.
    if (loadedFiles != null) {
      loadedFiles.clear();
    }
    rootNode = new MibNode(new MibLexer(), "", null, 0);
    currentNode = new MibNode(new MibLexer(), "iso", null, 1);
    rootNode.addChild(currentNode);
    SystemUtils.mapPut(nodesByName, "", rootNode);
    SystemUtils.mapPut(nodesByName, "iso", currentNode);
  }

  /**
   * Prefixes the message with the lexer's path and character count, e.g. "x.mib 120: Missing
   * quotes". It also stops any recording parseObjectType started, so an error cannot leave
   * recording running.
   */
  private String formatError(String error, MibLexer lexer) {
    String message = lexer.getFullPath() + " " + lexer.charCount + ": " + error;
    lexer.stopRecording();
    return message;
  }

  /**
   * Reads a module header after DEFINITIONS; token arrives holding the module name. The method
   * requires "::=" then BEGIN, skips an EXPORTS list up to ";", processes IMPORTS, and returns the
   * type of the first body token, or -1 at end of input. Because token is reused, it holds that
   * body token's text on return.
   */
  private int parseModuleHeader(MibLexer lexer, StringBuffer token) throws SnmpException {
    lexer.moduleName = token.toString();
    if (lexer.scanToken(token) != 52) {
      throw new SnmpException(ERROR_SYNTAX, formatError("Missing \"::=\"", lexer));
    }
    if (lexer.scanToken(token) != 53) {
      throw new SnmpException(ERROR_SYNTAX, formatError("Missing \"BEGIN\"", lexer));
    }
    // The first token after BEGIN decides whether EXPORTS and IMPORTS sections follow, and in that
    // order only; end of input inside EXPORTS returns -1 to the caller.
    int type = lexer.scanToken(token);
    // EXPORTS ... ;
    if (type == 55) {
      int next;
      while ((next = lexer.scanToken(token)) != 85) {
        if (next == -1) {
          return -1;
        }
      }
      type = lexer.scanToken(token);
    }
    // IMPORTS ... ;
    if (type == 54) {
      // Symbol names listed before a FROM collect here, and fullExport holds the same names joined
      // by ", " for the listener.
      Vector exports = new Vector();
      StringBuffer fullExport = new StringBuffer();
      int next;
      while ((next = lexer.scanToken(token)) != 85) {
        if (next == -1) {
          return -1;
        }
        //Keyword tokens are also allowed to be import symbol names
        switch (next) {
          case 2:
          case 21:
          case 59:
          case 64:
          case 65:
          case 66:
          case 67:
          case 68:
          case 70:
          case 110:
          case 112:
          case 120:
          case 130:
          case 156:
          case 157:
          case 158:
          case 160:
          case 186:
            // Only the token types listed above are recorded, so commas and any other type fall to
            // the default case and are dropped.
            exports.addElement(token.toString());
            if (fullExport.length() != 0) {
              fullExport.append(", ");
            }
            fullExport.append(token);
            break;
          case 159: {
            // FROM <module>
            if (lexer.scanToken(token) != 59) {
              throw new SnmpException(ERROR_IMPORT, formatError("Missing Import Module Name", lexer));
            }
            // Pairs each pending symbol with the module after FROM in the parallel includedFiles
            // and moduleImports vectors, which findNode and findMacro use to tell where a symbol
            // comes from. For example, "IMPORTS a, b FROM M1 c FROM M2;" gives [a, b, c] and [M1,
            // M1, M2].
            for (int i = 0; i < exports.size(); i++) {
              lexer.includedFiles.addElement(exports.elementAt(i));
              lexer.moduleImports.addElement(token.toString());
            }
            String moduleName = token.toString();
            notifyImportSymbols(fullExport.toString(), moduleName);
            // The imported module is loaded right away through loadMibFile, with this parse
            // suspended. Its nodes and macros land in the same shared collections.
            if (autoLoadMibs) {
              resolveImportModule(lexer.directory, moduleName);
            }
            exports = new Vector();
            fullExport = new StringBuffer();
            break;
          }
          default:
            break;
        }
        // Calls the inherited checkTimeout once per import token.
        checkTimeout();
      }
      // After the ";" that closes IMPORTS, the next token becomes the method's result.
      type = lexer.scanToken(token);
    }
    return type;
  }

  /**
   * Tries six paths in order: the mib folder, the importing file's directory, and the bare name,
   * each first as given and then with ".mib". For example, folder "mibs/" and module IF-MIB tries
   * "mibs/IF-MIB" before "mibs/IF-MIB.mib". Only the first existing path is loaded. Failures go to
   * onError rather than being thrown, so the importing module keeps parsing.
   */
  private void resolveImportModule(String directory, String moduleName) {
    try {
      String[] possiblePaths = new String[] {getMibFolder() + moduleName, getMibFolder() + moduleName + ".mib",
          directory + moduleName, directory + moduleName + ".mib", moduleName, moduleName + ".mib"};
      for (int i = 0; i < possiblePaths.length; i++) {
        if (new File(possiblePaths[i]).exists()) {
          loadMibFile(possiblePaths[i]);
          return;
        }
      }
      // Reached only when none of the six paths exists.
      onError(700, "Could not find module \"" + moduleName + "\".");
    }
    catch (IOException e) {
      onError(700, "Could not load module \"" + moduleName + "\": " + SnmpException.messageOf(e));
    }
    catch (SnmpException e) {
      onError(e.errorCode, e.getMessage());
    }
  }

  /**
   * Handles "name ::= ..." where token holds the name. It returns a kind: a base type token
   * unchanged, 16 or 18 for a skipped SEQUENCE or CHOICE body, a copied macro's kind for an alias,
   * or a textual convention's result. parseMib stores a macro only for base kinds, so the return
   * value decides what gets recorded.
   */
  private int parseTypeDefinition(MibLexer lexer, StringBuffer token) throws SnmpException {
    StringBuffer stype = new StringBuffer();
    String name = token.toString();
    int type = lexer.scanToken(token);
    switch (type) {
      // Base types return their token type so that parseMib records a macro under the definition
      // name.
      case 2:
      case 3:
      case 4:
      case 6:
      case 64:
      case 65:
      case 66:
      case 67:
      case 68:
      case 69:
      case 70:
        break;
      case 16:
      case 18: {
        // SEQUENCE / CHOICE: skip to the closing brace
        int next;
        // The braced member list is skipped to the first "}", and end of input inside it is an
        // error.
        while ((next = lexer.scanToken(token)) != 81) {
          if (next == -1) {
            throw new SnmpException(ERROR_SYNTAX, formatError("Missing \"}\"", lexer));
          }
        }
        break;
      }
      case 160: {
        // TEXTUAL-CONVENTION
        String displayHint = "";
        int keyword;
        // Scans textual convention clauses until SYNTAX or DISPLAY-HINT. STATUS must be current,
        // obsolete or deprecated, and DESCRIPTION must be followed by a quoted string; any other
        // clause is skipped. End of input here returns 0 rather than throwing.
        while ((keyword = lexer.scanToken(token)) != 71 && keyword != 161) {
          switch (keyword) {
            case -1:
              return 0;
            case 100: {
              int status = lexer.scanToken(token);
              if (status != 104 && status != 103 && status != 105) {
                throw new SnmpException(ERROR_SYNTAX, formatError("Missing appropriate token", lexer));
              }
              continue;
            }
            case 135: {
              if (lexer.scanToken(token) != 136) {
                throw new SnmpException(ERROR_SYNTAX, formatError("Missing quotes", lexer));
              }
              continue;
            }
            default:
              continue;
          }
        }
        int next = lexer.scanToken(token);
        // SYNTAX followed by a label makes this convention an alias of another named type. The
        // found macro's kind, description and enum list are copied under the new name. 0 is
        // returned when no such macro is visible.
        if (keyword == 71 && next == 59) {
          Node n = findMacro(lexer, token.toString());
          if (n != null) {
            addMacro(lexer, name, n.kind, n.description, n.child);
            return n.kind;
          }
          return 0;
        }
        if (keyword == 161) {
          // After DISPLAY-HINT the token just read is the hint string. The loop then skips to
          // SYNTAX, and the base type after it may not be a label.
          displayHint = token.toString();
          int skipped;
          while ((skipped = lexer.scanToken(token)) != 71) {
            if (skipped == -1) {
              throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
            }
          }
          if ((next = lexer.scanToken(token)) == 59) {
            throw new SnmpException(ERROR_UNEXPECTED_TOKEN, formatError("Unexpected label " + token.toString(), lexer));
          }
        }

        token.toString();
        // The base type following SYNTAX becomes the kind of the convention's macro.
        int tc_type = next;
        // Skips a parenthesised constraint by counting depth. For "(SIZE (0..255))" the count goes
        // 1, 2, 1, 0.
        if (lexer.peekToken(token) == 82) {
          lexer.scanToken(token);
          int tc_par_count = 1;
          while (tc_par_count != 0) {
            int inner = lexer.scanToken(token);
            if (inner == -1) {
              throw new SnmpException(ERROR_UNEXPECTED_TOKEN, formatError("Unbalanced parentheses", lexer));
            }
            if (inner == 82) {
              tc_par_count++;
            }
            if (inner == 83) {
              tc_par_count--;
            }
          }
        }
        // An enumeration such as "{ up(1), down(2) }" is flattened into stype as "D up 1 down 2".
        // type takes collectDefinitionText's last token, which becomes this method's result.
        if (lexer.peekToken(token) == 80) {
          lexer.scanToken(token);
          type = collectDefinitionText(lexer, stype);
        }
        String dh = "";
        if (displayHint != null && displayHint.length() > 0) {
          dh = displayHint;
        }
        // The display hint is stored as the macro's description and the parsed enum list as its
        // child; stype is emptied afterwards.
        addMacro(lexer, name, tc_type, dh, parseOidText(stype.toString()));
        stype.setLength(0);
        break;
      }
      default: {
        // Any other token is treated as the name of an existing type. When that type is visible,
        // this definition copies it and returns its kind; otherwise the token type itself is
        // returned.
        Node n = findMacro(lexer, token.toString());
        if (n != null) {
          addMacro(lexer, name, n.kind, n.description, n.child);
          type = n.kind;
        }
        break;
      }
    }
    return type;
  }

  /**
   * Resolves a name with module scoping. An empty moduleName accepts any node. Otherwise the node
   * must list moduleName in its moduleNames, or exports and imports, the lexer's parallel symbol
   * and module lists, must show lookupName imported from a module the node lists. Returns null
   * when no node fits.
   */
  private MibNode findNode(String lookupName, String moduleName, Vector exports, Vector imports) {
    Object node = nodesByName.get(lookupName);
    if (!(node instanceof MibNode)) {
      // For several nodes with one name, the first match in insertion order wins.
      if (node instanceof Vector) {
        Vector v = (Vector) node;
        for (int i = 0; i < v.size(); i++) {
          MibNode n = (MibNode) v.elementAt(i);
          Vector moduleNames = n.moduleNames;
          if (moduleName.length() == 0 || moduleNames.contains(moduleName)) {
            return n;
          }
          else if (exports != null) {
            for (int k = 0; k < exports.size(); k++) {
              if (exports.elementAt(k).equals(lookupName) &&
                  moduleNames.contains(imports.elementAt(k))) {
                return n;
              }
            }
          }
        }
        return null;
      }
      return null;
    }
    else {
      // "iso" and "" are returned without a module check, as is any single node when
      // strictImportMatching is false.
      if (strictImportMatching &&
          !"iso".equals(lookupName) && !"".equals(lookupName)) {
        MibNode n = (MibNode) node;
        Vector moduleNames = n.moduleNames;
        if (moduleName.length() == 0 || moduleNames.contains(moduleName)) {
          return n;
        }
        else if (exports != null) {
          for (int k = 0; k < exports.size(); k++) {
            if (exports.elementAt(k).equals(lookupName) &&
                moduleNames.contains(imports.elementAt(k))) {
              return n;
            }
          }
        }
        return null;
      }
      else {
        return (MibNode) node;
      }
    }
  }

  /**
   * Places newNode under prevNode. A child with the same arc number is treated as the same OID
   * position: newNode's modules, source files and children are merged into it, and newNode leaves
   * the name lookup. A newNode with no matching arc is appended as a new child.
   */
  private void mergeNode(MibNode prevNode, MibNode newNode, MibLexer lexer) throws SnmpException {
    if (prevNode.children == null) {
      prevNode.addChild(newNode);
      return;
    }
    for (int i = 0; i < prevNode.children.size(); i++) {
      MibNode n = (MibNode) prevNode.children.elementAt(i);
      // Differing names at one arc trigger three cases, keyed on the resolved flag, which
      // parseValueBody sets for nodes whose label it generated from a bare number.
      if (n.arcNumber == newNode.arcNumber) {
        if (!n.name.equals(newNode.name)) {
          // An existing generated placeholder takes the real name, is registered under it, and
          // loses its placeholder flag.
          if (n.resolved) {
            n.setName(newNode.name);
            addNode(n);
            n.resolved = false;
          }
          else if (newNode.resolved && newNode.children == null) {
            unresolvedNodes.addElement(newNode);
            unresolvedModules.addElement(newNode.moduleNames.get(0));
            return;
          }
          else if (!newNode.resolved) {
            onError(ERROR_INVALID_MIB,
                formatError("Attempt to redefine the existing MibNode [" + n.name + "].", lexer));
            continue;
          }
        }
        // moduleNames and sourceFiles are parallel, so the two are copied index by index.
        for (int k = 0; k < newNode.moduleNames.size(); k++) {
          n.moduleNames.addElement(newNode.moduleNames.elementAt(k));
          n.sourceFiles.addElement(newNode.sourceFiles.elementAt(k));
        }
        // Removing newNode from nodesByName leaves only the surviving node findable; the recursive
        // merge then folds its subtree in arc by arc.
        removeNode(newNode);
        if (newNode.children != null) {
          for (int k = 0; k < newNode.children.size(); k++) {
            mergeNode(n, (MibNode) newNode.children.elementAt(k), lexer);
          }
        }
        return;
      }
    }
    prevNode.addChild(newNode);
  }

  /**
   * Removes only this exact node. A Vector entry loses just this element, and the key disappears
   * once it is empty.
   */
  private void removeNode(MibNode n) {
    Object node = SystemUtils.mapGet(nodesByName, n.name);
    if (node == n) {
      nodesByName.remove(n.name);
    }
    else if (node instanceof Vector) {
      Vector v = (Vector) node;
      v.removeElement(n);
      if (v.size() == 0) {
        nodesByName.remove(n.name);
      }
    }
  }

  /**
   * The first node for a name is stored directly, the second turns the entry into a Vector, and
   * later ones are appended. No identity check is made, which is why parseMib checks membership
   * before re-adding.
   */
  private void addNode(MibNode n) {
    Object node = nodesByName.get(n.name);
    if (node == null) {
      nodesByName.put(n.name, n);
      return;
    }
    else if (node instanceof MibNode) {
      Vector v = new Vector();
      v.addElement(node);
      v.addElement(n);
      nodesByName.put(n.name, v);
    }
    else if (node instanceof Vector) {
      Vector v = (Vector) node;
      v.addElement(n);
    }
  }

  /**
   * Creates an intermediate OID component node from an OID value, unless a node with that label is
   * already visible from the current module. forwardDeclaration goes into the node's resolved
   * flag.
   */
  private void defineNodeEntry(MibLexer lexer, String label, String moduleName,
      int number, boolean forwardDeclaration) throws SnmpException {
    MibNode existingDeclaration = findNode(label, lexer.moduleName, lexer.includedFiles, lexer.moduleImports);
    if (existingDeclaration != null) {
      return;
    }
    MibNode n = new MibNode(lexer, label, moduleName, number);
    n.resolved = forwardDeclaration;
    attachNode(lexer, moduleName, n);
  }

  /**
   * Same as defineNodeEntry, but for the node a definition itself produces. The parent name is
   * taken from the node.
   */
  private void registerNodeByName(MibLexer lexer, MibNode node) throws SnmpException {
    MibNode existingDeclaration = findNode(node.name, lexer.moduleName, lexer.includedFiles, lexer.moduleImports);
    if (existingDeclaration != null) {
      return;
    }
    attachNode(lexer, node.getModuleName(), node);
  }

  /**
   * Registers node by name, then places it under the node named parentModuleName if that is
   * visible. Otherwise node is queued in the unresolved lists. A null parent name does nothing.
   */
  private void attachNode(MibLexer lexer, String parentModuleName,
      MibNode node) throws SnmpException {
    if (parentModuleName == null) {
      return;
    }
    MibNode parent = findNode(parentModuleName, lexer.moduleName, lexer.includedFiles, lexer.moduleImports);
    // Registration comes before placement, so mergeNode can remove the node again when it merges
    // into an existing one.
    addNode(node);
    if (parent != null) {
      mergeNode(parent, node, lexer);
    }
    else {
      unresolvedNodes.addElement(node);
      // The queued module is the one the parent name was imported from, looked up in the lexer's
      // import lists, or "" if it was not imported.
      int idx = lexer.includedFiles.indexOf(node.getModuleName());
      unresolvedModules.addElement((idx == -1) ? "" :
          lexer.moduleImports.elementAt(idx));
    }
    // Dotted name path built from the parent's. For example, parent "iso.org" and node "dod" give
    // "iso.org.dod". A node queued as unresolved gets "" here.
    node.qualifiedName = (parent == null) ? "" : parent.qualifiedName + "." + node.name;
  }

  /**
   * Skips MODULE-IDENTITY clauses up to "::=", keeping only the DESCRIPTION position and, if
   * cacheDescriptions is set, its text. parseValueBody then places the node.
   */
  private void parseModuleIdentity(MibLexer lexer, String moduleName) throws SnmpException {
    MibNode mi = new MibNode(lexer, moduleName, NODE_KIND_MODULE_IDENTITY);
    StringBuffer token = new StringBuffer();
    int type;
    while ((type = lexer.scanToken(token)) != 52) {
      switch (type) {
        case -1:
          throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
        case 135: {
          // The offset is taken before the string is read, so it points at the description's start
          // in the source.
          mi.fileOffset = lexer.charCount;
          if (lexer.scanToken(token) != 136) {
            throw new SnmpException(ERROR_SYNTAX, formatError("Missing quotes", lexer));
          }
          if (cacheDescriptions) {
            mi.sourceText = token.toString();
          }
          continue;
        }
        default:
          continue;
      }
    }
    parseValueBody(lexer, mi);
  }

  /**
   * Parses a braced OID value into Binding entries, one per component, each holding a label, a
   * parent name in moduleName, and an arc number. For "{ iso org(3) dod(6) }" the first binding
   * only names the parent iso, then come org at 3 under iso and dod at 6 under org.
   */
  private Vector parseOidComponents(MibLexer lexer) throws SnmpException {
    String name = null;
    StringBuffer tok = new StringBuffer();
    boolean isLabeled = false;
    Binding current = new Binding();
    current.moduleName = "";
    Vector binding = new Vector();
    binding.addElement(current);
    if (lexer.scanToken(tok) != 80) {
      throw new SnmpException(ERROR_SYNTAX, formatError("Missing \"{\"", lexer));
    }
    int type;
    while ((type = lexer.scanToken(tok)) != 81) {
      switch (type) {
        case -1:
          throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
        // The first label names the parent; each later label opens a new binding whose parent is
        // the previous binding's label.
        case 59:
          if (isLabeled) {
            Binding old = current;
            current = new Binding();
            current.label = tok.toString();
            current.moduleName = old.label;
            binding.addElement(current);
            continue;
          }
          current.moduleName = tok.toString();
          isLabeled = true;
          continue;
        case 82: {
          if (lexer.scanToken(tok) != 129) {
            throw new SnmpException(ERROR_SYNTAX, formatError("Missing <number>", lexer));
          }
          current.number = Integer.parseInt(tok.toString());
          if (lexer.scanToken(tok) != 83) {
            throw new SnmpException(ERROR_SYNTAX, formatError("Missing \")\"", lexer));
          }
          continue;
        }
        // A second bare number opens a new binding. name is never assigned in this method, so that
        // binding's parent stays null and parseValueBody fills it in.
        case 129:
          //If there is more than one number
          if (current.number != -1) {
            current = new Binding();
            current.moduleName = name;
            binding.addElement(current);
          }
          current.number = Integer.parseInt(tok.toString());
          continue;
        default:
          throw new SnmpException(ERROR_SYNTAX, formatError("Unrecognized token " +
              tok.toString(), lexer));
      }
    }
    return binding;
  }

  /**
   * Handles a value assignment after the type that KEYWORD_TOKENS gives "OBJECTIDENTIFIER". "::="
   * must follow, and the braced value becomes an OBJECT-IDENTITY node.
   */
  private void parseValueAssignment(MibLexer lexer, String name) throws SnmpException {
    if (lexer.scanToken(new StringBuffer()) != 52) {
      throw new SnmpException(ERROR_SYNTAX, formatError("Missing token \"::=\"", lexer));
    }
    parseValueBody(lexer, new MibNode(lexer, name, NODE_KIND_OBJECT_IDENTITY));
  }

  /**
   * Called just after "{", it reads "name ( number )" items separated by commas and appends "D
   * name number ..." to text. For example, "{ up(1), down(2) }" gives "D up 1 down 2". It returns
   * the last token type: "}" for a well-formed list, otherwise the token that broke the pattern.
   */
  private int collectDefinitionText(MibLexer lexer, StringBuffer text) {
    int type = 0;
    StringBuffer from = new StringBuffer();
    StringBuffer to = new StringBuffer();
    StringBuffer name = new StringBuffer();
    StringBuffer subdefinition = new StringBuffer();
    subdefinition.append("D");
    boolean isFailed = false;
    do {
      name = new StringBuffer();
      from = new StringBuffer();
      to = new StringBuffer();
      lexer.scanToken(name);
      type = lexer.scanToken(to);
      // On the first item that breaks the pattern the loop stops, but what was collected so far is
      // still appended.
      if (type != 82) {
        isFailed = true;
        break;
      }
      type = lexer.scanToken(from);
      if (type != 129) {
        isFailed = true;
        break;
      }
      subdefinition.append(" ").append(name).append(" ").append(from);
      type = lexer.scanToken(to);
      if (type == 83) {
        type = lexer.scanToken(to);
      }
      else {
        isFailed = true;
        break;
      }
    }
    while (type == 84);
    text.append(subdefinition);
    return type;
  }

  /**
   * Fills syntaxText from the text recorded since SYNTAX by trimming the final word and the
   * whitespace before it. For example, "INTEGER\n  MAX-ACCESS" becomes "INTEGER". A node that
   * already has syntax text is left alone.
   */
  private void readNodeLabel(MibNode node, MibLexer lexer) {
    int pos = 0;
    if (node.syntaxText.length() > 0) {
      return;
    }
    String v = lexer.stopRecording();
    pos = v.length() - 2;
    while (!MibLexer.isWhitespace(v.charAt(pos))) {
      if (pos == 0) {
        node.syntaxText = ByteUtils.normalizeLineEndings(v.substring(0, v.length() - 1));
        return;
      }
      else {
        pos--;
      }
    }
    int startAt = pos;
    while (MibLexer.isWhitespace(v.charAt(pos))) {
      if (pos == 0) {
        node.syntaxText = ByteUtils.normalizeLineEndings(v.substring(startAt + 1, v.length() - startAt - 1));
        return;
      }
      else {
        pos--;
      }
    }
    node.syntaxText = ByteUtils.normalizeLineEndings(v.substring(0, pos + 1));
  }

  /**
   * Parses an OBJECT-TYPE body, where moduleName is the descriptor that preceded the keyword. It
   * reads SYNTAX, then the access value, STATUS and the remaining clauses up to "::=", then places
   * the node through parseValueBody. A missing SYNTAX is reported and returns an unplaced node.
   */
  private MibNode parseObjectType(MibLexer lexer, String moduleName) throws SnmpException {
    MibNode o = new MibNode(lexer, moduleName, NODE_KIND_OBJECT_TYPE);
    StringBuffer token = new StringBuffer();
    StringBuffer inside = new StringBuffer();
    if (lexer.scanToken(token) != 71) {
      onError(ERROR_SYNTAX, formatError("Could not find expected SYNTAX token", lexer));
      return o;
    }
    // Recording starts here and stops in readNodeLabel or formatError, so the raw syntax text can
    // be kept.
    lexer.startRecording();
    int type = lexer.scanToken(token);
    if (type == 90) {
      throw new SnmpException(ERROR_SYNTAX, formatError("Unexpected ACCESS token", lexer));
    }
    o.syntaxKind = type;
    // A named syntax looks up its type definition and takes that type's kind when the type is
    // found. Everything up to ACCESS is then skipped.
    if (type == 59) {
      o.typeDef = findMacro(lexer, token.toString());
      if (o.typeDef != null) {
        o.syntaxKind = o.typeDef.kind;
      }
      int next;
      while ((next = lexer.scanToken(token)) != 90) {
        if (next == -1) {
          throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF while looking for ACCESS token", lexer));
        }
      }
    }
    //Skip the text in the enumeration values if there is one
    else if (type == 2) {
      // An INTEGER syntax may carry an enumeration list or a range in parentheses before ACCESS;
      // the enumeration text is collected.
      StringBuffer enumValues = new StringBuffer();
      int next = lexer.scanToken(token);
      if (next == 80) {
        collectDefinitionText(lexer, enumValues);
        while ((next = lexer.scanToken(token)) != 90) {
          if (next == -1) {
            throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
          }
        }
      }
      else if (next == 82) {
        int option = 1;
        while ((next = lexer.scanToken(token)) != 83 && option > 0) {
          if (next == -1) {
            throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
          }
          if (next == 83) {
            option--;
          }
        }
      }
      while (next != 90) {
        next = lexer.scanToken(token);
        if (next == -1) {
          throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
        }
      }
      // Enumeration values become an anonymous macro registered under the object's own name, and
      // typeDef points at it so that getCurrentEnumValues can return them.
      if (enumValues.length() > 0) {
        o.typeDef = addMacro(lexer, moduleName, 2, "", parseOidText(enumValues.toString()));
      }
    }
    // SEQUENCE [OF]: skip to the ACCESS token
    else if (type == 16) {
      // "SEQUENCE OF" records the OF token as the syntax kind.
      int next;
      if ((next = lexer.scanToken(token)) == 15) {
        o.syntaxKind = next;
      }
      while (next != 90) {
        next = lexer.scanToken(token);
        if (next == -1) {
          throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
        }
      }
    }
    else {
      int next;
      while ((next = lexer.scanToken(token)) != 90) {
        if (next == -1) {
          throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
        }
      }
    }
    // The ACCESS keyword has just been read, so the recorded text now ends with it and gets
    // trimmed.
    readNodeLabel(o, lexer);
    type = lexer.scanToken(token);
    // Maps read-only through not-accessible onto the ACCESS_* constants; any token outside 91 to
    // 96 is rejected below.
    if (type >= 91 && type <= 96) {
      switch (type) {
        case 91:
          o.access = ACCESS_READ_ONLY;
          break;
        case 92:
          o.access = ACCESS_READ_WRITE;
          break;
        case 93:
          o.access = ACCESS_READ_CREATE;
          break;
        case 94:
          o.access = ACCESS_WRITE_ONLY;
          break;
        case 95:
          o.access = ACCESS_ACCESSIBLE_FOR_NOTIFY;
          break;
        default:
          o.access = ACCESS_NOT_ACCESSIBLE;
          break;
      }
      // STATUS must follow the access value directly.
      if (lexer.scanToken(token) != 100) {
        throw new SnmpException(ERROR_SYNTAX,
            formatError("Missing token STATUS" + token.toString(), lexer));
      }
      //Check for a valid status.. We accept the RFC1213 Status
      int status = lexer.scanToken(token);
      // Accepts mandatory, optional, obsolete, current and deprecated; recommended and any other
      // token are rejected.
      if (status >= 101 && status <= 105) {
        int clause;
        while ((clause = lexer.scanToken(token)) != 52) {
          switch (clause) {
            case -1:
              throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
            case 135: {
              o.fileOffset = lexer.charCount;
              if (lexer.scanToken(token) != 136) {
                throw new SnmpException(ERROR_SYNTAX, formatError("Missing quotes", lexer));
              }
              if (cacheDescriptions) {
                o.sourceText = token.toString();
              }
              continue;
            }
            case 137:
            case 146: {
              // INDEX / AUGMENTS { ... }
              inside.setLength(0);
              // INDEX and AUGMENTS keep their labels joined by commas, with IMPLIED dropped, e.g.
              // "{ ifIndex, IMPLIED name }" gives "ifIndex,name".
              if (lexer.scanToken(token) != 80) {
                throw new SnmpException(ERROR_SYNTAX, formatError("Missing token (", lexer));
              }
              int item;
              while ((item = lexer.scanToken(token)) != 81) {
                switch (item) {
                  case 59:
                    inside.append(token);
                    continue;
                  case 84:
                    inside.append(',');
                    continue;
                  case 139:
                    continue;
                  default:
                    // Any other token inside the braces ends the method with null, and the object
                    // is not placed.
                    return null;
                }
              }
              o.indexes = inside.toString();
              continue;
            }
            case 138: {
              // DEFVAL { ... }
              if (lexer.scanToken(token) != 80) {
                throw new SnmpException(ERROR_SYNTAX, formatError("Missing token (", lexer));
              }
              // DEFVAL contents are read through the closing brace and not stored.
              String symbol = "";
              int item;
              while ((item = lexer.scanToken(token)) != 81) {
                if (item == -1) {
                  throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
                }
                symbol += token.toString();
              }
              continue;
            }
            default:
              continue;
          }
        }
        // The "::=" value is parsed only after all clauses, so the node is complete when it is
        // placed.
        parseValueBody(lexer, o);
        return o;
      }
      throw new SnmpException(ERROR_UNEXPECTED_TOKEN,
          formatError("Unexpected token " + token.toString(), lexer));
    }
    throw new SnmpException(ERROR_UNEXPECTED_TOKEN, formatError("Unexpected token " + token.toString(), lexer));
  }

  /**
   * Turns "D label number ..." text from collectDefinitionText into a linked OidSegment list in
   * source order, e.g. "D up 1 down 2" gives up=1 then down=2. Text that is empty or lacks the "D
   * " prefix gives null.
   */
  private OidSegment parseOidText(String value) {
    OidSegment pv = null;
    OidSegment savePV = null;
    if (value.length() == 0) {
      return null;
    }
    if (value.indexOf("D ") != 0) {
      return null;
    }
    int count = value.length();
    // Each pass reads one label word and one number word. A trailing label without a number ends
    // the loop and is dropped.
    for (int i = 2; i < count; i++) {
      int line_start = i;
      while (i < count && MibLexer.isWhitespace(value.charAt(i))) {
        i++;
      }
      while (i < count && !MibLexer.isWhitespace(value.charAt(i))) {
        i++;
      }
      if (i == count) {
        break;
      }
      int mid = i;
      while (i < count && MibLexer.isWhitespace(value.charAt(i))) {
        i++;
      }
      int line_end = i;
      while (i < count && !MibLexer.isWhitespace(value.charAt(i))) {
        i++;
      }
      OidSegment v = new OidSegment();
      try {
        // A number word that does not parse leaves the segment's arc at its default.
        v.arc = Integer.parseInt(value.substring(line_end, i));
      }
      catch (Exception e) {
        // a non-numeric value leaves the arc unset
      }
      v.label = value.substring(line_start, mid);
      if (pv == null) {
        pv = v;
        savePV = pv;
      }
      else {
        pv.next = v;
        pv = v;
      }
    }
    return savePV;
  }

  /**
   * Records a type definition with its source path, defining module, kind, description and enum
   * list. A repeated name is appended to the tail of the existing chain, so definitions stay in
   * load order for findMacro.
   */
  private Node addMacro(MibLexer lexer, String lookupName, int type, String s, OidSegment ls) {
    Node n = new Node();
    n.name = lookupName;
    n.value = lexer.getFullPath();
    n.typeName = lexer.moduleName;
    n.kind = type;
    n.description = s;
    n.child = ls;
    // Walks to the end of the chain before linking the new definition.
    Node v = (Node) macros.get(lookupName);
    if (v != null) {
      while (v.parent != null) {
        v = v.parent;
      }
      v.parent = n;
    }
    else {
      macros.put(lookupName, n);
    }
    return n;
  }

  /**
   * Returns the first definition in the chain that is visible from the lexer's module: defined in
   * that module, or defined in the module the name is imported from. Returns null when none
   * qualifies.
   */
  private Node findMacro(MibLexer lexer, String lookupName) {
    Node v = (Node) macros.get(lookupName);
    while (v != null) {
      if (v.typeName.equals(lexer.moduleName)) {
        return v;
      }
      else {
        // Looks the type's own name up among imported symbols. For example, "IMPORTS DisplayString
        // FROM SNMPv2-TC" accepts the definition whose module is SNMPv2-TC.
        int idx = lexer.includedFiles.indexOf(lookupName);
        if (idx != -1 &&
            v.typeName.equals(lexer.moduleImports.elementAt(idx))) {
          return v;
        }
      }
      v = v.parent;
    }
    return v;
  }

  /**
   * Walks the bindings of a braced value, creating intermediate nodes and then placing mi under
   * the last parent. For "{ enterprises 9 1 }" it defines "enterprises-9" at arc 9 under
   * enterprises as a placeholder, then gives mi parent "enterprises-9" and arc 1.
   */
  private void parseValueBody(MibLexer lexer, MibNode mi) throws SnmpException {
    Vector binding = parseOidComponents(lexer);
    String parentModuleName = null;
    for (int i = 0; i < binding.size(); i++) {
      Binding n = (Binding) binding.elementAt(i);
      if (parentModuleName == null) {
        parentModuleName = n.moduleName;
      }
      boolean forward = false;
      // A binding whose number is still -1, such as the leading parent-only one, is skipped.
      if (n.number != -1) {
        if (n.moduleName == null || n.moduleName.length() == 0) {
          n.moduleName = parentModuleName;
        }
        // A bare number gets a generated label of parent name, dash and number, and is marked as a
        // placeholder that a later named definition at that arc can take over.
        if (n.label == null || n.label.length() == 0) {
          if (parentModuleName != null && parentModuleName.length() > 0) {
            n.label = parentModuleName + "-" + n.number;
          }
          else {
            n.label = "" + n.number;
          }
          forward = true;
        }
        parentModuleName = n.label;
        // The last binding supplies mi's own parent and arc instead of creating a node.
        if (i == binding.size() - 1) {
          mi.moduleName = n.moduleName;
          mi.arcNumber = n.number;
        }
        else {
          defineNodeEntry(lexer, n.label, n.moduleName, n.number, forward);
        }
      }
    }
    // mi is placed even when an earlier component only went into the unresolved lists.
    registerNodeByName(lexer, mi);
  }

  /**
   * Parses NOTIFICATION-TYPE clauses up to "::=". STATUS must be current, obsolete or deprecated,
   * OBJECTS is kept as text, and DESCRIPTION is recorded.
   */
  private void parseNotificationType(MibLexer lexer, String moduleName) throws SnmpException {
    MibNode mi = new MibNode(lexer, moduleName, NODE_KIND_NOTIFICATION_TYPE);
    StringBuffer token = new StringBuffer();
    int type;
    while ((type = lexer.scanToken(token)) != 52) {
      switch (type) {
        case -1:
          throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
        case 100: {
          int status = lexer.scanToken(token);
          if (status != 104 && status != 103 && status != 105) {
            throw new SnmpException(ERROR_UNEXPECTED_TOKEN,
                formatError("Unexpected token " + token.toString(), lexer));
          }
          continue;
        }
        // Concatenates token texts through the closing brace without spaces, e.g. "{ a, b }"
        // becomes "{a,b}".
        case 111: {
          String symbol = "";
          int next;
          while ((next = lexer.scanToken(token)) != 81) {
            if (next == -1) {
              throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
            }
            symbol += token.toString();
          }
          mi.objectList = symbol + token.toString();
          continue;
        }
        case 135: {
          mi.fileOffset = lexer.charCount;
          if (lexer.scanToken(token) != 136) {
            throw new SnmpException(ERROR_SYNTAX,
                formatError("Token " + token.toString() + " instead of \" was found", lexer));
          }
          if (cacheDescriptions) {
            mi.sourceText = token.toString();
          }
          continue;
        }
        default:
          continue;
      }
    }
    parseValueBody(lexer, mi);
  }

  /**
   * OBJECT-GROUP requires OBJECTS first; otherwise the error is reported and nothing is placed.
   * The object list itself is skipped with the other clauses.
   */
  private void parseObjectGroup(MibLexer lexer, String moduleName) throws SnmpException {
    MibNode mi = new MibNode(lexer, moduleName, NODE_KIND_OBJECT_GROUP);
    StringBuffer token = new StringBuffer();
    if (lexer.scanToken(token) != 111) {
      onError(ERROR_SYNTAX, formatError("Token " + token + " instead of OBJECTS was found", lexer));
      return;
    }
    int type;
    while ((type = lexer.scanToken(token)) != 52) {
      switch (type) {
        case -1:
          throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
        case 100: {
          int status = lexer.scanToken(token);
          if (status != 104 && status != 103 && status != 105) {
            throw new SnmpException(ERROR_UNEXPECTED_TOKEN, formatError("Unexpected token " + token + " was found", lexer));
          }
          continue;
        }
        case 135: {
          mi.fileOffset = lexer.charCount;
          if (lexer.scanToken(token) != 136) {
            throw new SnmpException(ERROR_SYNTAX, formatError("Missing quotes", lexer));
          }
          if (cacheDescriptions) {
            mi.sourceText = token.toString();
          }
          continue;
        }
        default:
          continue;
      }
    }
    parseValueBody(lexer, mi);
  }

  /**
   * OBJECT-IDENTITY only checks STATUS and records DESCRIPTION before placing the node.
   */
  private void parseObjectIdentity(MibLexer lexer, String moduleName) throws SnmpException {
    MibNode mi = new MibNode(lexer, moduleName, NODE_KIND_OBJECT_IDENTITY);
    StringBuffer token = new StringBuffer();
    int type;
    while ((type = lexer.scanToken(token)) != 52) {
      switch (type) {
        case -1:
          throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
        case 100: {
          int status = lexer.scanToken(token);
          if (status != 104 && status != 103 && status != 105) {
            throw new SnmpException(ERROR_UNEXPECTED_TOKEN, formatError("Unexpected token " + token + " was found", lexer));
          }
          continue;
        }
        case 135: {
          mi.fileOffset = lexer.charCount;
          if (lexer.scanToken(token) != 136) {
            throw new SnmpException(ERROR_SYNTAX, formatError("Missing quotes", lexer));
          }
          if (cacheDescriptions) {
            mi.sourceText = token.toString();
          }
          continue;
        }
        default:
          continue;
      }
    }
    parseValueBody(lexer, mi);
  }

  /**
   * NOTIFICATIONS must follow NOTIFICATION-GROUP directly; otherwise the error is reported and the
   * group is not placed.
   */
  private void parseNotificationGroup(MibLexer lexer, String moduleName) throws SnmpException {
    MibNode mi = new MibNode(lexer, moduleName, NODE_KIND_NOTIFICATION_GROUP);
    StringBuffer token = new StringBuffer();
    if (lexer.scanToken(token) != 188) {
      onError(ERROR_UNEXPECTED_TOKEN, formatError("Unexpected token " + token + " was found", lexer));
      return;
    }
    int type;
    while ((type = lexer.scanToken(token)) != 52) {
      switch (type) {
        case -1:
          throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
        case 100: {
          int status = lexer.scanToken(token);
          if (status != 104 && status != 103 && status != 105) {
            throw new SnmpException(ERROR_UNEXPECTED_TOKEN, formatError("Unexpected token " + token + " was found", lexer));
          }
          continue;
        }
        case 135: {
          mi.fileOffset = lexer.charCount;
          if (lexer.scanToken(token) != 136) {
            throw new SnmpException(ERROR_SYNTAX, formatError("Missing quotes", lexer));
          }
          if (cacheDescriptions) {
            mi.sourceText = token.toString();
          }
          continue;
        }
        default:
          continue;
      }
    }
    parseValueBody(lexer, mi);
  }

  /**
   * AGENT-CAPABILITIES bodies are skipped except for DESCRIPTION, and end of input there throws.
   */
  private void parseAgentCapabilities(MibLexer lexer, String moduleName) throws SnmpException {
    MibNode mi = new MibNode(lexer, moduleName, NODE_KIND_CAPABILITIES);
    StringBuffer token = new StringBuffer();
    int type;
    while ((type = lexer.scanToken(token)) != 52) {
      switch (type) {
        case -1:
          throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
        case 135: {
          mi.fileOffset = lexer.charCount;
          if (lexer.scanToken(token) != 136) {
            throw new SnmpException(ERROR_SYNTAX, formatError("Missing quotes", lexer));
          }
          if (cacheDescriptions) {
            mi.sourceText = token.toString();
          }
          continue;
        }
        default:
          continue;
      }
    }
    parseValueBody(lexer, mi);
  }

  /**
   * In a MODULE-COMPLIANCE body, end of input is reported and returned from rather than thrown, so
   * a truncated compliance section leaves the module's earlier definitions in place.
   */
  private void parseModuleCompliance(MibLexer lexer, String moduleName) throws SnmpException {
    MibNode mi = new MibNode(lexer, moduleName, NODE_KIND_MODULE_COMPLIANCE);
    StringBuffer token = new StringBuffer();
    int type;
    while ((type = lexer.scanToken(token)) != 52) {
      switch (type) {
        case -1:
          onError(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
          return;
        case 135: {
          mi.fileOffset = lexer.charCount;
          if (lexer.scanToken(token) != 136) {
            throw new SnmpException(ERROR_SYNTAX, formatError("Missing quotes", lexer));
          }
          if (cacheDescriptions) {
            mi.sourceText = token.toString();
          }
          continue;
        }
        default:
          continue;
      }
    }
    parseValueBody(lexer, mi);
  }

  /**
   * Places a trap node under the node named by its ENTERPRISE. These nodes live in parsedNodes
   * rather than nodesByName.
   */
  private void registerNodeOnce(MibLexer lexer, MibNode node) throws SnmpException {
    node.parent = findNode(node.getModuleName(), lexer.moduleName, lexer.includedFiles, lexer.moduleImports);
    for (int i = 0; i < parsedNodes.size(); i++) {
      MibNode n = (MibNode) parsedNodes.elementAt(i);
      // A trap with the same name and parent only gains the new source path and module, once per
      // path.
      if (n.name.equals(node.name) && n.parent == node.parent) {
        String sourcePath = lexer.getFullPath();
        if (!n.sourceFiles.contains(sourcePath)) {
          n.sourceFiles.addElement(sourcePath);
          n.moduleNames.addElement(lexer.moduleName);
        }
        return;
      }
    }
    parsedNodes.addElement(node);
    // With no visible parent the trap waits in the unresolved lists like any other node.
    if (node.parent == null) {
      unresolvedNodes.addElement(node);
      int idx = lexer.includedFiles.indexOf(node.getModuleName());
      unresolvedModules.addElement((idx == -1) ? "" :
          lexer.moduleImports.elementAt(idx));
      return;
    }
    mergeNode(node.parent, node, lexer);
  }

  /**
   * TRAP-TYPE nodes use TaggedValue. ENTERPRISE supplies the parent name, VARIABLES supplies the
   * object list, and the value after "::=" is a single number rather than a braced OID.
   */
  private void parseTrapType(MibLexer lexer, String moduleName) throws SnmpException {
    MibNode mi = new TaggedValue(lexer, moduleName);
    StringBuffer token = new StringBuffer();
    int type;
    while ((type = lexer.scanToken(token)) != 52) {
      switch (type) {
        case -1:
          onError(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
          return;
        case 135: {
          mi.fileOffset = lexer.charCount;
          if (lexer.scanToken(token) != 136) {
            throw new SnmpException(ERROR_SYNTAX, formatError("Missing quotes", lexer));
          }
          if (cacheDescriptions) {
            mi.sourceText = token.toString();
          }
          continue;
        }
        case 162: {
          // ENTERPRISE <label>
          if (lexer.scanToken(token) != 59) {
            throw new SnmpException(ERROR_SYNTAX, formatError("Missing label", lexer));
          }
          mi.moduleName = token.toString();
          continue;
        }
        // Concatenates the variable tokens through the closing brace.
        case 201: {
          // VARIABLES { ... }
          StringBuffer sub = new StringBuffer();
          int next;
          while ((next = lexer.scanToken(token)) != 81) {
            if (next == -1) {
              onError(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
              return;
            }
            sub.append(token);
          }
          sub.append(token);
          mi.objectList = sub.toString();
          continue;
        }
        default:
          continue;
      }
    }
    // Both an ENTERPRISE and a numeric value are required. For example, "ENTERPRISE acme ... ::=
    // 3" places the trap at arc 3 under acme.
    if (lexer.scanToken(token) == 129 && mi.moduleName != null) {
      mi.arcNumber = Integer.parseInt(token.toString());
      registerNodeOnce(lexer, mi);
      return;
    }
    throw new SnmpException(ERROR_UNEXPECTED_TOKEN,
        formatError("Unexpected token " + token + " was found", lexer));
  }

  /**
   * Keyword text for a node kind, and "" for any kind outside the NODE_KIND_* range.
   */
  private String typeName(MibNode node) {
    String s;
    switch (node.kind) {
      case NODE_KIND_OBJECT_TYPE:
        s = "OBJECT-TYPE";
        break;
      case NODE_KIND_OBJECT_IDENTITY:
        s = "OBJECT-IDENTITY";
        break;
      case NODE_KIND_MODULE_IDENTITY:
        s = "MODULE-IDENTITY";
        break;
      case NODE_KIND_NOTIFICATION_TYPE:
        s = "NOTIFICATION-TYPE";
        break;
      case NODE_KIND_TRAP_TYPE:
        s = "TRAP-TYPE";
        break;
      case NODE_KIND_OBJECT_GROUP:
        s = "OBJECT-GROUP";
        break;
      case NODE_KIND_NOTIFICATION_GROUP:
        s = "NOTIFICATION-GROUP";
        break;
      case NODE_KIND_MODULE_COMPLIANCE:
        s = "MODULE-COMPLIANCE";
        break;
      case NODE_KIND_CAPABILITIES:
        s = "CAPABILITIES";
        break;
      default:
        s = "";
        break;
    }
    return s;
  }

  /**
   * A single value is returned bare; otherwise Vector formatting applies, e.g. "[A-MIB, B-MIB]".
   */
  private String joinValues(Vector v) {
    return (v.size() == 1) ? v.elementAt(0).toString() : v.toString();
  }

  /**
   * Depth-first walk building dotted OIDs from arc numbers, e.g. oid "1.3" and child arc 6 give
   * "1.3.6". A node matching busyState is reported as a trap; otherwise, while enumerating, every
   * named node is reported, which leaves out the unnamed root.
   */
  private void notifyNode(MibNode n, String oid, boolean isEnumerating) {
    if (busyState == n.kind) {
      notifyTrapNode(n.name, n.arcNumber, n.getModuleName(),
          n.objectList, n.readDescription(), null,
          joinValues(n.moduleNames), joinValues(n.sourceFiles));
    }
    else if (isEnumerating && n.name.length() > 0) {
      notifyMibNode(n.name, oid, n.kind, typeName(n),
          n.syntaxKind, n.syntaxText, n.access, n.indexes,
          n.getModuleName(), n.readDescription(),
          joinValues(n.moduleNames), joinValues(n.sourceFiles));
    }
    if (n.children == null) {
      return;
    }
    for (int i = 0; i < n.children.size(); i++) {
      MibNode n2 = (MibNode) n.children.elementAt(i);
      // Only a non-empty parent OID gets a dot, so a walk started with "" yields "1" rather than
      // ".1".
      String oid2 = oid;
      if (oid2.length() > 0) {
        oid2 += ".";
      }
      oid2 += n2.arcNumber;
      notifyNode(n2, oid2, isEnumerating);
    }
  }

  /**
   * Accepts "MODULE!name". For example, "IF-MIB!ifTable" looks up ifTable within IF-MIB; without
   * "!" the empty module accepts any node.
   */
  private MibNode lookupNodeSpec(String name) throws SnmpException {
    int idx = name.indexOf('!');
    String parentName = "";
    if (idx != -1) {
      parentName = name.substring(0, idx);
      name = name.substring(idx + 1);
    }
    return findNode(name, parentName, null, null);
  }

  /**
   * Enabling keeps an existing list of loaded paths; disabling discards it, so later loads read
   * files again.
   */
  private void setCacheEnabled(boolean enable) {
    if (enable && loadedFiles != null) {
      return;
    }
    loadedFiles = (enable) ? new Vector() : null;
  }

  private boolean isCacheEnabled() {
    return loadedFiles != null;
  }

  /**
   * Turning auto-loading on also turns caching on, so a module imported many times loads once per
   * path and two modules importing each other do not reload without end.
   */
  private void setAutoLoad(boolean autoLoad) {
    if (autoLoad) {
      setCacheEnabled(true);
    }
    autoLoadMibs = autoLoad;
  }

  /**
   * Handles named settings. A valueless pair is a query that returns the current value as text,
   * and a pair with a value sets it and returns "". UndefinedSymbols and ReturnEnumValues can only
   * be queried, and unknown names go to the superclass.
   */
  public String applyConfig(NameValuePair pair) throws SnmpException {
    if (pair.matchesName("UndefinedSymbols")) {
      return (pair.valueless) ? collectUndefinedSymbols() : "";
    }
    else if (pair.matchesName("CacheMibs")) {
      if (!pair.valueless) {
        setCacheEnabled(pair.asBoolean());
        return "";
      }
      return "" + isCacheEnabled();
    }
    else if (pair.matchesName("AutoLoadMibs")) {
      if (!pair.valueless) {
        setAutoLoad(pair.asBoolean());
        return "";
      }
      return "" + autoLoadMibs;
    }
    else if (pair.matchesName("MibFolder")) {
      if (!pair.valueless) {
        mibFolder = pair.value;
        return "";
      }
      return "" + mibFolder;
    }
    else if (pair.matchesName("CacheDescriptions")) {
      if (!pair.valueless) {
        cacheDescriptions = pair.asBoolean();
        return "";
      }
      return "" + cacheDescriptions;
    }
    else if (pair.matchesName("ReturnEnumValues")) {
      if (pair.valueless) {
        return getCurrentEnumValues();
      }
      return "";
    }
    else if (pair.matchesName("CheckNoKnownRoots")) {
      if (!pair.valueless) {
        strictRootCheck = pair.asBoolean();
        return "";
      }
      return "" + strictRootCheck;
    }
    return super.applyConfig(pair);
  }

  /**
   * <p>Loads an mib specified by name.  This parameter will be interpreted either as a path
   * to a specific file containing mib information or as the mib content itself.  </p>
   */
  public void loadMib(String value) throws SnmpException {
    // Same as loadMibNamed: a file path first, raw content otherwise.
    loadMibNamed(value);
  }

  /**
   * <p>Reports each child of the current MibNode through the MibNode event.  </p>
   */
  public void reportChildren() throws SnmpException {
    MibNode child;

    if (currentNode.children == null) {
      return;
    }

    // Children's OIDs are built from the current OID plus each child's arc, one level only.
    String oid = getCurrentOid();

    for (int i = 0; i < currentNode.children.size(); i++) {
      child = (MibNode) currentNode.children.elementAt(i);
      notifyMibNode(child.name, oid + '.' + child.arcNumber, child.kind,
          typeName(child), child.syntaxKind, child.syntaxText,
          child.access, child.indexes, child.getModuleName(),
          child.readDescription(), joinValues(child.moduleNames), joinValues(child.sourceFiles));
    }
  }

  /**
   * <p>Triggers the reporting of the subtree through the MibNode event.  If the
   * current node is set to the root, this call will enumerate the entire Mib tree.  <METHOD /> </p>
   */
  public void reportSubtree() throws SnmpException {
    // Refuses to run while reportAllNodes holds busyState.
    if (busyState != -1) {
      throw new SnmpException(700, "Busy performing current action.");
    }

    notifyNode(currentNode, getCurrentOid(), true);
  }

  /**
   * <p>Reports every parsed trap and then every notification type of the tree through the
   * TrapNode event.  <METHOD /> </p>
   */
  public void reportAllNodes() throws SnmpException {
    if (busyState != -1) {
      throw new SnmpException(700, "Busy performing current action.");
    }

    // First reports every trap node from parsedNodes, then walks the tree with busyState set so
    // that only NOTIFICATION-TYPE nodes are reported.
    for (int i = 0; i < parsedNodes.size(); i++) {
      MibNode n = (TaggedValue) parsedNodes.elementAt(i);
      this.notifyTrapNode(n.name, n.arcNumber, n.getModuleName(),
          n.objectList, n.readDescription(), null,
          joinValues(n.moduleNames), joinValues(n.sourceFiles));
    }

    try {
      // The finally block restores busyState so a failing listener cannot leave the loader
      // refusing later reports.
      busyState = NODE_KIND_NOTIFICATION_TYPE;
      notifyNode(rootNode, "1", false);
    }
    finally {
      busyState = -1;
    }
  }

  public void selectNode(String oid) throws SnmpException {
    // Walks the OID component by component from the root. Components are split on "." or ":", and
    // a number is matched by arc while anything else is matched by name. For example, "1.3.6" goes
    // root, iso, 3, 6, and "IF-MIB!ifTable.1" finds ifTable by module then arc 1. An empty string
    // selects the root.
    MibNode last_found_node = null;
    StringBuffer buffer = new StringBuffer();
    boolean hex = false;

    if (oid.length() == 0) {
      currentNode = rootNode;
      return;
    }

    // Characters accumulate until a separator; at the last character i is advanced past the end so
    // that the final component is processed in the same pass.
    for (int i = 0; i < oid.length(); i++) {
      char c = oid.charAt(i);
      if (c != '.' && c != ':') {
        buffer.append(c);
        if (i < oid.length() - 1) {
          continue;
        }
        i++;
      }
      // A separator at position 0 is skipped, so a leading "." is allowed.
      if (i == 0) {
        continue;
      }

      String name = buffer.toString();

      // "0x" marks a hex component, as does a component that follows ":".
      if (name.startsWith("0x") || name.startsWith("0X")) {
        hex = true;
        name = name.substring(2);
      }

      int arc = -1;

      // A component that does not parse stays at -1 and is looked up by name.
      try {
        arc = (hex) ? (int) ByteUtils.parseHexLong(name) : ByteUtils.parseInteger(name);
      }
      catch (Exception e) {
      }

      MibNode found_node;
      // Only the first component may use the "module!name" lookup; later names must be direct
      // children.
      if (last_found_node == null) {
        if (arc == -1) {
          found_node = lookupNodeSpec(name);
        }
        else {
          found_node = rootNode.findChildByArc(arc);
        }
      }
      else {
        if (arc != -1) {
          found_node = last_found_node.findChildByArc(arc);
        }
        else {
          found_node = last_found_node.findChildByName(name);
        }
      }

      if (found_node == null) {
        if (!exactMatch && last_found_node != null) {
          // keep the unknown remainder on a detached node below the last match
          int idx = i - buffer.length() - 1;
          // In inexact mode the unmatched rest is kept on a node outside the tree. For "1.3.99"
          // with 99 unknown, idx is 3 and ".99" is appended to the last match's name and OID.
          currentNode = new MibNode(null, last_found_node.name + oid.substring(idx), last_found_node.getOidString() + oid.substring(idx), 0);
          return;
        }
        throw new SnmpException(ERROR_INVALID_MIB, "Mibnode \"" + oid + "\" could not be located.");
      }
      last_found_node = found_node;
      // A ":" before the next component makes that component hex.
      hex = c == ':';
      buffer = new StringBuffer();
    }

    currentNode = last_found_node;
  }

  /**
   * <p>Loads a mib specified through the <var>path</var> parameter.  The path can be specified
   * as either a filename or directly as the raw mib content.  </p>
   */
  public void loadMibNamed(String path) throws SnmpException {
    // Tries the string as a file path first. Only an IOException, such as a missing file, makes it
    // retry the string as MIB content; parse errors from a real file propagate unchanged.
    try {
      loadMibFile(path);
    }
    catch (IOException e) {
      try {
        // If the content parse also fails, its error code is kept but the message explains that
        // both interpretations failed.
        loadMibBytes(ByteUtils.stringToLatin1Bytes(path));
      }
      catch (SnmpException e2) {
        path = "Could not load mib. Either the file could not be found or the content was not a valid mib. [" + e2.getMessage() + "].";
        throw new SnmpException(e2.errorCode, path);
      }
    }
  }

  /**
   * <p>Loads a mib assuming the <var>data</var> parameter to be the mib content in binary
   * form.  </p>
   */
  public void loadMibBytes(byte[] data) throws SnmpException {
    InputStream in = null;
    try {
      in = new ByteArrayInputStream(data);
      // Content loaded this way is never recorded in loadedFiles, so loading it twice parses it
      // twice.
      parseMib(new MibLexer(in));
    }
    finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException ignore) {
        }
      }
    }
  }

  /**
   * <p>Loads a mib assuming the <var>filePath</var> parameter is a valid file and contains valid
   * mib information.  </p>
   */
  public void loadMibFile(String filePath) throws IOException, SnmpException {
    // With caching on, a path already loaded returns at once, which also stops recursive imports
    // of the same path.
    if (loadedFiles != null && loadedFiles.contains(filePath)) {
      return;
    }
    // Calls the inherited waitRemaining before opening the file.
    waitRemaining();
    InputStream in = null;
    MibLexer lexer;
    try {
      in = new FileInputStream(filePath);
      if (loadedFiles != null) {
        // The path is recorded before parsing, so an import of this same path during the parse is
        // skipped.
        loadedFiles.addElement(filePath);
      }
      lexer = new MibLexer(in);
      lexer.setFile(filePath);
      parseMib(lexer);
    }
    finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException ignore) {
        }
      }
    }
  }

  public void parseMib(MibLexer lexer) throws SnmpException {
    // 2 while outside a module, 1 inside a DEFINITIONS ... END body
    int state = 2;
    // subModuleName holds the last label seen, which names the next macro body, and subDefinition
    // holds the name used for type definitions. o is the most recent OBJECT-TYPE and lastTypeDef
    // the most recent base type macro.
    StringBuffer sub = new StringBuffer();
    StringBuffer subModuleName = new StringBuffer();
    StringBuffer subDefinition = new StringBuffer();
    StringBuffer token = new StringBuffer();
    MibNode o = null;
    Node lastTypeDef = null;

    int type = lexer.scanToken(token);
    while (type != -1) {
      // Outside a module only a module name label, DEFINITIONS, or a braced block, which is
      // skipped, may appear.
      if (state == 2) {
        switch (type) {
          case -2:
            throw new SnmpException(ERROR_INVALID_MIB, formatError("Error in mib \"" + token.toString() + "\"", lexer));
          case 51: {
            // DEFINITIONS
            state = 1;
            // The header consumes everything up to the first body token, whose type is returned
            // here.
            type = parseModuleHeader(lexer, subModuleName);
            if (type == -1) {
              throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
            }
            // A non-label first body token is handled by the body switch through continue without
            // a new scan; a label is kept as the first definition name.
            if (type != 59) {
              continue;
            }
            subDefinition.append(subModuleName);
            break;
          }
          case 57:
            throw new SnmpException(ERROR_UNEXPECTED_TOKEN, formatError("Unexpected token \"" + token.toString() + "\"", lexer));
          case 59:
            subModuleName = new StringBuffer().append(token.toString());
            break;
          // The braced block is skipped by counting nesting depth.
          case 80: {
            int depth = 1;
            while (depth > 0) {
              int next = lexer.scanToken(new StringBuffer());
              if (next == -1) {
                throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
              }
              if (next == 80) {
                depth++;
                continue;
              }
              if (next == 81) {
                depth--;
              }
            }
            break;
          }
          default:
            throw new SnmpException(ERROR_INVALID_MIB, formatError("Invalid file format. Use of reserved word \"" + token.toString() + "\"", lexer));
        }
      }
      else {
        // A keyword followed by MACRO is a macro declaration, skip it up to END
        switch (type) {
          case 110:
          case 112:
          case 120:
          case 130:
          case 156:
          case 157:
          case 158:
          case 160:
          case 169:
          case 186:
            // A keyword followed by MACRO is a macro declaration, skipped through its END so that
            // its body is not parsed as definitions.
            if (lexer.peekToken(token) == 200) {
              lexer.scanToken(token);
              if (lexer.scanToken(token) != 52) {
                throw new SnmpException(ERROR_SYNTAX, formatError("Missing ::= keyword", lexer));
              }
              if (lexer.scanToken(token) != 53) {
                throw new SnmpException(ERROR_SYNTAX, formatError("Missing BEGIN keyword", lexer));
              }
              int next;
              while ((next = lexer.scanToken(token)) != 57) {
                if (next == -1) {
                  throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
                }
              }
              type = lexer.scanToken(token);
              continue;
            }
            break;
          default:
            break;
        }
        switch (type) {
          case -2:
            throw new SnmpException(ERROR_INVALID_MIB, formatError("Error in mib \"" + token.toString() + "\"", lexer));
          // The value assignment uses the last label as the node name.
          case 6:
            parseValueAssignment(lexer, subModuleName.toString());
            break;
          case 51:
            throw new SnmpException(ERROR_NESTED_MIB, formatError("Nested mib \"" + token.toString() + "\"", lexer));
          case 52: {
            // subModuleName is passed as the token buffer, and its text is the name being defined.
            // A result of END (57) closes the module.
            int kind = parseTypeDefinition(lexer, subModuleName);
            if (kind == 57) {
              state = 2;
            }
            if (kind != 2 && kind != 4 && kind != 6 && kind != 3 && kind != 64 && kind != 65 && kind != 66 && kind != 67
                && kind != 68 && kind != 69 && kind != 70) {
              // When the last OBJECT-TYPE had a named syntax and a SEQUENCE type is now defined,
              // that object's syntax kind becomes SEQUENCE. For example, ifEntry with "SYNTAX
              // IfEntry" is followed by "IfEntry ::= SEQUENCE".
              if (kind == 16 && o != null && o.syntaxKind == 59) {
                o.syntaxKind = kind;
              }
              break;
            }
            // Only base kinds are recorded, and remembered so that a following enumeration list
            // can be attached.
            lastTypeDef = addMacro(lexer, subDefinition.toString(), kind, "", null);
            break;
          }
          case 57:
            state = 2;
            break;
          case 59:
            // A label names the next definition both for macro bodies and for type assignments.
            subModuleName = new StringBuffer().append(token.toString());
            subDefinition = new StringBuffer().append(token.toString());
            break;
          case 80:
            // "Status ::= INTEGER { up(1), down(2) }" reaches here at "{", and the list becomes
            // the enum values of the last base type. The list must end with "}".
            sub.setLength(0);
            if (collectDefinitionText(lexer, sub) != 81) {
              throw new SnmpException(ERROR_INVALID_MIB, formatError("Bad mib", lexer));
            }
            if (lastTypeDef != null) {
              lastTypeDef.child = parseOidText(sub.toString());
            }
            break;
          case 82: {
            // A parenthesised constraint after a type is skipped by depth.
            int depth = 1;
            while (depth > 0) {
              int next = lexer.scanToken(sub);
              if (next == -1) {
                throw new SnmpException(ERROR_UNEXPECTED_EOF, formatError("Unexpected EOF", lexer));
              }
              if (next == 82) {
                depth++;
                continue;
              }
              if (next == 83) {
                depth--;
              }
            }
            break;
          }
          case 110:
            parseObjectGroup(lexer, subModuleName.toString());
            break;
          case 112:
            parseObjectIdentity(lexer, subModuleName.toString());
            break;
          case 120:
            parseModuleCompliance(lexer, subModuleName.toString());
            break;
          case 130:
            parseModuleIdentity(lexer, subModuleName.toString());
            break;
          case 156:
            parseNotificationType(lexer, subModuleName.toString());
            break;
          case 157:
            parseNotificationGroup(lexer, subModuleName.toString());
            break;
          case 158:
            parseTrapType(lexer, subModuleName.toString());
            break;
          case 169:
            parseAgentCapabilities(lexer, subModuleName.toString());
            break;
          case 186:
            o = parseObjectType(lexer, subModuleName.toString());
            break;
          default:
            // Unlisted token types pass only when their text is a known keyword, e.g. SIZE or
            // UNITS.
            if (KEYWORD_TOKENS.get(token.toString()) == null) {
              throw new SnmpException(ERROR_INVALID_MIB, formatError("Bad mib", lexer));
            }
            break;
        }
      }
      type = lexer.scanToken(token);
    }
    // Retries every queued node, including ones queued by earlier loads or nested imports. The
    // parent is sought first under the module it was imported from, then in the current module.
    for (int idx = 0; idx < unresolvedNodes.size(); idx++) {
      MibNode n = (MibNode) unresolvedNodes.elementAt(idx);
      String parentModule = (String) unresolvedModules.elementAt(idx);

      //Search by module names first
      MibNode parent = this.findNode(n.getModuleName(), parentModule, null, null);

      //Then in the current module
      if (parent == null) {
        parent = this.findNode(n.getModuleName(), lexer.moduleName, null, null);
      }

      if (parent != null) {
        // A node dropped from the name lookup by an earlier load is registered again before it is
        // placed. Trap nodes (parsedNodes) are never registered by name.
        Object entry = nodesByName.get(n.name);
        if (!parsedNodes.contains(n) && entry != n && !(entry instanceof Vector && ((Vector) entry).contains(n))) {
          addNode(n);
        }
        mergeNode(parent, n, lexer);
        // Placed nodes leave both parallel lists, and idx steps back so the element shifted into
        // this slot is not skipped.
        unresolvedNodes.removeElementAt(idx);
        unresolvedModules.removeElementAt(idx);
        idx--;
      }
      else {
        // Still unplaced: this node is dropped from its name's lookup entry, but stays listed for
        // the UndefinedSymbols query.
        this.removeNode(n);
      }
    }

    // Checks whether any top-level node, normally iso, has children. The check covers the whole
    // shared tree, so once a loaded module reaches the tree, later files never trigger these
    // messages.
    int totalFound = rootNode.children.size();
    boolean hasChildren = false;

    for (int i = 0; i < rootNode.children.size(); i++) {
      MibNode c = (MibNode) rootNode.children.get(i);
      if (c.children != null && c.children.size() > 0) {
        hasChildren = true;
        break;
      }
    }

    // No placed nodes plus unresolved ones points to missing imports; no nodes at all with the
    // root holding at most iso is reported as an empty file.
    if (!hasChildren) {
      if (unresolvedNodes.size() > 0) {
        String errorMessage = "MIB was parsed but nodes have no known root. Have you checked there are no missing imports?";
        if (strictRootCheck) {
          throw new SnmpException(ERROR_IMPORT, errorMessage);
        }
        onError(ERROR_IMPORT, errorMessage);
      }
      else if (totalFound <= 1) {
        onError(ERROR_UNEXPECTED_EOF, "File is empty");
      }
    }
  }

  /**
   * <p>Returns the mib folder, ending in a single file separator, where the mibloader looks
   * first for mibs when they are imported.  </p>
   */
  public String getMibFolder() {
    // Strips every trailing separator and adds exactly one, e.g. "mibs//" becomes "mibs/". An
    // empty folder stays empty, so candidate paths fall back to the bare module name.
    if (mibFolder.length() == 0) {
      return mibFolder;
    }
    String s = mibFolder;
    while (s.endsWith(EngineBase.FILE_SEPARATOR)) {
      s = s.substring(0, s.length() - 1);
    }
    s = s + EngineBase.FILE_SEPARATOR;
    return s;
  }

  /**
   * <p>Returns the name of the current Mib Node.  </p>
   */
  public String getCurrentName() {
    return currentNode.name;
  }

  /**
   * <p>Returns the dotted name path of the current Mib Node.  </p>
   */
  public String getCurrentQualifiedName() {
    // qualifiedName is set when a node is attached; a node that was first queued as unresolved
    // keeps "".
    return currentNode.qualifiedName;
  }

  /**
   * <p>Returns the numeric OID of the current Mib Node.  </p>
   */
  public String getCurrentOid() {
    return currentNode.getOidString();
  }

  /**
   * <p>Returns the OID segment of the current Mib Node.  </p>
   */
  public int getCurrentSubId() {
    return currentNode.arcNumber;
  }

  /**
   * <p>Returns the module names of the current Mib Node.  </p>
   */
  public String getCurrentModuleList() {
    return joinValues(currentNode.moduleNames);
  }

  /**
   * <p>Returns the source files of the current Mib Node.  </p>
   */
  public String getCurrentSourceFiles() {
    return joinValues(currentNode.sourceFiles);
  }

  /**
   * <p>Returns the syntax type of the current MibNode.  </p>
   */
  public int getCurrentSyntax() {
    return currentNode.syntaxKind;
  }

  /**
   * <p>Returns the syntax text of the current MibNode.  </p>
   */
  public String getCurrentSyntaxText() {
    return currentNode.syntaxText;
  }

  /**
   * <p>Returns the value of the current enumeration values.  </p>
   */
  public String getCurrentEnumValues() {
    // Only objects whose syntax had an enumeration, or whose type definition carries one, return
    // values here.
    if (currentNode.typeDef != null && currentNode.typeDef.child != null) {
      return currentNode.typeDef.child.toEnumString();
    }
    return "";
  }

  /**
   * <p>Returns the access-rights of the current object.  </p>
   */
  public int getCurrentAccess() {
    return currentNode.access;
  }

  /**
   * <p>Returns the indexes of the current MibNode.  </p>
   */
  public String getCurrentIndexes() {
    return currentNode.indexes;
  }

  /**
   * <p>Returns the node kind of the current MibNode.  </p>
   */
  public int getCurrentKind() {
    return currentNode.kind;
  }

  /**
   * <p>Returns the short name of the type specified in the mib file.  This will either be
   * OBJECT-TYPE, NOTIFICATION-TYPE, etc.  </p>
   */
  public String getCurrentKindName() {
    return typeName(currentNode);
  }

  /**
   * <p>Returns the description of the current MibNode.  </p>
   */
  public String getCurrentDescription() {
    return currentNode.readDescription();
  }

  /**
   * <p>Returns the units field of the current MibNode if one is specified.  </p>
   */
  public String getCurrentUnits() {
    return currentNode.units;
  }

  private String collectUndefinedSymbols() {
    // Builds one "parentName module" line per distinct pair among unresolved nodes, joined by
    // CRLF. The Hashtable removes duplicates, and enumeration order does not follow queue order.
    Hashtable importMap = new Hashtable();
    for (int i = 0; i < unresolvedNodes.size(); i++) {
      MibNode n = (MibNode) unresolvedNodes.elementAt(i);
      importMap.put(n.getModuleName() + ' ' + unresolvedModules.elementAt(i), "");
    }

    StringBuffer sb = new StringBuffer();
    Enumeration e = importMap.keys();

    while (e.hasMoreElements()) {
      sb.append(e.nextElement());
      sb.append("\r\n");
    }

    return sb.toString();
  }

  /**
   * <p>Reports the symbols imported from another module to the listener.  </p>
   */
  public void notifyImportSymbols(String symbols, String moduleName) {
    // Called for each FROM clause with the symbols it names.
    if (listener != null) {
      listener.fireImportSymbols(symbols, moduleName);
    }
  }

  /**
   * <p>Reports a parsed mib node to the listener.  </p>
   */
  public void notifyMibNode(String name, String oid, int kind, String kindName, int syntaxKind, String syntaxText, int access, String indexes, String moduleName, String description, String moduleNames, String sourceFiles) {
    if (listener != null) {
      listener.fireMibNode(name, oid, kind, kindName, syntaxKind, syntaxText, access, indexes, moduleName, description, moduleNames, sourceFiles);
    }
  }

  /**
   * <p>Reports a trap or notification node to the listener.</p>
   */
  public void notifyTrapNode(String name, int arc, String moduleName, String objectList, String description, String extra, String moduleNames, String sourceFiles) {
    if (listener != null) {
      listener.fireTrapNode(name, arc, moduleName, objectList, description, extra, moduleNames, sourceFiles);
    }
  }

  /**
   * <p>Fires whenever an error occurs during the parsing of a mib.  </p>
   */
  public void onError(int errorCode, String msg) {
    // Errors reported this way do not stop parsing; thrown SnmpExceptions do.
    if (listener != null) {
      listener.fireError(errorCode, msg);
    }
  }

}
