/*
 * Writes a parser's node tree to a binary file in the layout DocumentReader expects: two signature
 * bytes, then each node depth-first as qualified name, namespace, text, attribute count and
 * attributes, then child count and the children walked through the firstChild/nextSibling chain.
 * Each string is a 4-byte length from writeInt followed by its bytes.
 */
package MiteRex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writer class for binary xml document files. */
public class DocumentWriter {
  
  /** File signature bytes. */
  public static final byte SIGNATURE_1 = 7;
  public static final byte SIGNATURE_2 = 2;
    
  public void save(XmlParser parser, String fileName) throws ControlException {
    OutputStream outFile = null;
    try {
      outFile = new FileOutputStream(new File(fileName));
      writeSignature(outFile);
      writeNode(outFile, parser.root);
    } catch (Exception e) {
      throw new ControlException(e);
    } finally {
      if (outFile != null) {
        try {outFile.close();} catch (IOException e) {}
      }
    }
  }

  private void writeSignature(OutputStream out) throws IOException {
    byte[] signature = new byte[2];
    signature[0] = SIGNATURE_1;
    signature[1] = SIGNATURE_2;
    out.write(signature, 0, signature.length);
  }

  private void writeNode(OutputStream out, XmlNode node) throws IOException {
    writeString(out, node.getQualifiedName());             
    writeString(out, node.getNamespace()); 
    writeString(out, node.text.toString());
    writeInt(out, node.attributes.size());
    for (int i = 0; i < node.attributes.size(); i++) {
      writeAttribute(out, (XmlAttribute) node.attributes.get(i));
    }
    // This count must equal the number of siblings the loop below writes, or the reader misaligns
    // every following field.
    writeInt(out, node.childCount);
    for (XmlNode curNode = node.firstChild; curNode != null; curNode = curNode.nextSibling) {
      writeNode(out, curNode);
    }
  }
  
  private void writeAttribute(OutputStream out, XmlAttribute attribute) throws IOException {
    String prefix = attribute.prefix;
    // A prefixed attribute is stored as one "prefix:name" string, which the reader's parseName
    // splits back at the first colon.
    if (prefix != null && prefix.length() > 0) {
      writeString(out, prefix + ':' + attribute.name);             
    } else {
      writeString(out, attribute.name);
    }
    writeString(out, attribute.namespace); 
    writeString(out, attribute.value);
  }
  
  private void writeString(OutputStream out, String value) throws IOException {
    // Null and empty both become length 0, so both read back as "".
    if (value == null || value.length() == 0) {
      writeInt(out, 0);
    } else {
      writeInt(out, value.length());
      byte[] data = StringUtil.toBytes(value);
      out.write(data, 0, data.length);
    }
  }
  
  private void writeInt(OutputStream out, int value) throws IOException {
    byte[] data = StringUtil.intToBytes(value);
    out.write(data, 0, data.length);  
  }
}
