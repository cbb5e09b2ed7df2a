/*
 * Rebuilds an XmlParser's element tree from a binary file. load checks a two-byte signature,
 * clears the parser, then readNode reads each element recursively as full name, namespace URI,
 * content, an attribute list and a child count, followed by that many child elements. Each string
 * is a four-byte length from readInt followed by that many bytes decoded by StringUtil. Each
 * distinct prefix and URI pair is recorded in names, which every ElementData receives and which
 * persists across load calls on one reader. Errors reach the caller wrapped in TelteTixException.
 */
package EvnoTo;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class BinaryFileReader
{
  private byte[] intBuffer = new byte[4];
  private Vector names = new Vector();

  public void load(XmlParser d, String snFile) throws TelteTixException
  {
    InputStream in = null;
    try
    {
      in = new FileInputStream(new File(snFile));
      // The signature is checked before clear, so a file with a wrong signature leaves the
      // parser's existing tree as it was.
      checkSignature(in);
      d.clear();
      d.setLoaded(true);
      d.root = readNode(in, d, null);
    }
    catch (Exception e)
    {
      throw new TelteTixException(e);
    }
    finally
    {
      if (in != null)
      {
        try { in.close(); } catch (IOException e) { }
      }
    }
  }

  private void checkSignature(InputStream in) throws IOException
  {
    byte[] buffer = new byte[2];
    boolean bRetVal = (in.read(buffer, 0, buffer.length) == buffer.length);
    // Both bytes must arrive in one read and equal 0x07 then 0x02; a short read counts as an
    // invalid signature.
    if (bRetVal) bRetVal = (buffer[0] == 0x07 && buffer[1] == 0x02);

    if (!bRetVal)
      throw new TelteTixException(204, "Invalid signature found in file");
  }

  private ElementData readNode(InputStream in, XmlParser d, ElementData parent) throws IOException
  {
    String snFull = readString(in);
    String snUri = readString(in);

    ParsedName parsedName = parseName(d, snFull, snUri);

    String content = readString(in);
    Vector atts = readEntries(in, d);

    // Attributes are read before the element is built and children after, each with this element
    // as parent, so nesting depth in the file sets recursion depth here.
    ElementData result = new ElementData(parent, parsedName, atts, names, 0, 0);

    result.content.append(content);

    int count = readInt(in);

    for (int i = 0; i < count; i++)
    {
      result.addChild(readNode(in, d, result));
    }

    return result;
  }

  private Vector readEntries(InputStream in, XmlParser d) throws IOException
  {
    int count = readInt(in);
    if (count < 0)
      throw new IOException("Invalid entry count found in file");
    Vector result = new Vector();

    for (int i = 0; i < count; i++)
    {
      result.add(readEntry(in, d));
    }

    return result;
  }

  private XmlAttribute readEntry(InputStream in, XmlParser d) throws IOException
  {
    String snFull = readString(in);
    String snUri = readString(in);

    ParsedName parsedName = parseName(d, snFull, snUri);
    
    String value = readString(in);

    return new XmlAttribute(parsedName.prefix, parsedName.namespaceUri, parsedName.localName, value);
  }

  private String readString(InputStream in) throws IOException
  {
    int len = readInt(in);

    // A zero length returns the empty string without reading; a negative length is rejected by
    // readBytes.
    if (len == 0)
      return "";

    byte[] buffer = readBytes(in, len);

    return StringUtil.decodeString(buffer, 0, buffer.length);
  }

  private byte[] readBytes(InputStream in, int len) throws IOException
  {
    if (len < 0)
      throw new IOException("Invalid length found in file");

    // Capacity and chunk are capped at 8192 bytes, so a large declared length allocates only as
    // data arrives: for len 20000 the loop reads chunks of 8192, 8192 and then 3616 bytes, and end
    // of stream before that throws EOFException.
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
    byte[] chunk = new byte[Math.min(len, 8192)];
    while (out.size() < len)
    {
      int n = in.read(chunk, 0, Math.min(chunk.length, len - out.size()));
      if (n < 0)
        throw new EOFException();
      out.write(chunk, 0, n);
    }
    return out.toByteArray();
  }

  private ParsedName parseName(XmlParser d, String snFull, String snUri) throws IOException
  {
    String snLocal = snFull;
    String snPrefix = "";

    int colon = snFull.indexOf(':');

    // Only a colon after the first character splits the name: "xs:item" gives prefix "xs" and
    // local name "item", while ":item" or "item" keep the whole text as the local name with an
    // empty prefix.
    if (colon > 0)
    {
      snPrefix = snFull.substring(0, colon);
      snLocal = snFull.substring(colon+1);
    }

    registerName(snPrefix, snUri);
    ParsedName parsedName = d.createName(snFull, snPrefix, snLocal, snUri);

    return parsedName;
  }

  private void registerName(String snPrefix, String snUri)
  {
    for (int i = 0; i < names.size(); i++)
    {
      NameEntry e = (NameEntry)(names.get(i));

      if (snPrefix.equals(e.prefix) && snUri.equals(e.uri))
        return;
    }

    names.add(new NameEntry(snUri, snPrefix));
  }

  private int readInt(InputStream in) throws IOException
  {
    int pos = 0;
    // read may return fewer than four bytes, so the loop resumes at pos until all four are filled;
    // end of stream throws EOFException.
    while (pos < 4)
    {
      int n = in.read(intBuffer, pos, 4 - pos);
      if (n < 0)
        throw new EOFException();
      pos += n;
    }

    return StringUtil.bytesToInt(intBuffer, 0, 4);
  }
}
