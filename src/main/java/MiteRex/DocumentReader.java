/*
 * Rebuilds a parser's node tree from a binary file. load checks a two-byte signature, resets the
 * parser, then readNode recurses depth-first: each node is its qualified name, namespace, text, an
 * attribute list, and a child count followed by that many children. Every string and count starts
 * with a 4-byte integer from readInt, and readLength rejects any that is negative or larger than
 * the bytes still available. Prefix/namespace pairs from all names collect in one namespaces list
 * that every node is given.
 */
package MiteRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/** Reader class for binary xml document files. */
public class DocumentReader {
        
  private byte[] intBuffer = new byte[4];
  /**
   * Grows for this reader's lifetime; addNamespace adds each prefix/URI pair only once.
   */
  private Vector namespaces = new Vector();
    
  public void load(XmlParser parser, String fileName) throws ControlException {
    InputStream inFile = null;
    try {
      inFile = new FileInputStream(new File(fileName));
      checkSignature(inFile);
      parser.reset();
      parser.setDirty(true);
      parser.root = readNode(inFile, parser,  null);
    } catch (Exception e) {
      throw new ControlException(e);
    } catch (StackOverflowError e) {
      throw new ControlException(204, "Invalid node structure found in file");
    } finally {
      if (inFile != null) {
        try {inFile.close();} catch (IOException e) {}
      }
    }
  }

  private void checkSignature(InputStream in) throws IOException {
    byte[] signature = new byte[2];
    boolean signatureFound = in.read(signature, 0, signature.length) == signature.length;
    // Both bytes must match what DocumentWriter writes (7, then 2); a file shorter than two bytes
    // fails too.
    if (signatureFound) {signatureFound = (signature[0] == 7) && (signature[1] == 2);}  
    if (!signatureFound) {
      throw new ControlException(204, "Invalid signature found in file");
    }
  }
  
  private XmlNode readNode(InputStream in, XmlParser parser, XmlNode parent) throws IOException { 
    QualifiedName qname = parseName(parser, readString(in), readString(in)); 
    String value = readString(in);
    Vector attributes = readAttributes(in, parser);
    XmlNode node = new XmlNode(parent, qname, attributes, namespaces, 0, 0);
    node.text.append(value);
    // Read after the attributes because the writer emits the child count after them; the field
    // order here must match DocumentWriter.writeNode.
    int children = readLength(in);
    for (int i = 0; i < children; i++) {
      node.appendChild(readNode(in, parser, node));
    }
    return node;
  }

  private Vector readAttributes(InputStream in, XmlParser parser) throws IOException {
    int count = readLength(in);
    Vector result = new Vector(count);
    for (int i = 0; i < count; i++) {
      result.add(readAttribute(in, parser));
    }
    return result;    
  }

  private XmlAttribute readAttribute(InputStream in, XmlParser parser) throws IOException {
    QualifiedName qname = parseName(parser, readString(in), readString(in));
    String value = readString(in);
    return new XmlAttribute(qname.localName, qname.prefix, qname.namespace, value);
  }

  private String readString(InputStream in) throws IOException {
    int len = readLength(in);
    String result = "";
    // A zero length yields "" without reading, which is also how the writer stores a null string.
    if (len != 0) {
      byte[] buf = new byte[len];
      result = StringUtil.fromBytes(buf, 0, in.read(buf, 0, len));
    }
    return result;
  }
  
  private QualifiedName parseName(XmlParser parser, String qname, String namespace) throws IOException {
    String ns = ""; 
    String localName = qname;
    int loc = qname.indexOf(':');
    // Only a colon after at least one character splits: "x:item" gives prefix "x" and local name
    // "item", while ":item" keeps prefix "" and local name ":item".
    if (loc > 0) {
      ns = qname.substring(0, loc);
      localName = qname.substring(loc + 1);
    }
    addNamespace(ns, namespace);
    return parser.createName(qname, ns, localName, namespace);
  }

  private void addNamespace(String prefix, String ns) {
    for (int i = 0; i < namespaces.size(); i++) {
      Namespace target = (Namespace) namespaces.get(i);
      if (prefix.equals(target.prefix) && ns.equals(target.uri)) {
        return;
      }
    }
    namespaces.add(new Namespace(ns, prefix));  
  }

  private int readInt(InputStream in) throws IOException {
    int read = 0;
    // Loops because a stream read may return fewer than 4 bytes; -1 before all 4 arrive means the
    // file ended mid-value.
    while (read < 4) {
      int n = in.read(intBuffer, read, 4 - read);
      if (n < 0) {
        throw new ControlException(204, "Unexpected end of file");
      }
      read += n;
    }
    return StringUtil.bytesToInt(intBuffer, 0, 4);
  }

  private int readLength(InputStream in) throws IOException {
    int len = readInt(in);
    // For example, a count of 1000 with 12 bytes left is rejected before any buffer is allocated.
    if (len < 0 || len > in.available()) {
      throw new ControlException(204, "Invalid length found in file");
    }
    return len;
  }
}
