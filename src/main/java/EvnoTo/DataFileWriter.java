/*
 * Serializes a parsed XML element tree to a binary file: a two-byte magic header, then one record
 * per element, written depth-first. saveToFile opens the file and drives writeHeader and the
 * recursive writeRecord. Each record holds the name, namespace URI, content, an attribute count
 * with each attribute, then the child count followed by each child's record in turn. Every string
 * is a writeInt length prefix followed by its bytes, with null and empty both stored as length 0.
 */
package EvnoTo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DataFileWriter
{
  public static final byte MAGIC_FIRST = 7;
  public static final byte MAGIC_SECOND = 2;

  /**
   * Any failure is wrapped in TelteTixException and the stream is always closed. A partly written
   * file can remain.
   */
  public void saveToFile(XmlParser parser, String filename)
    throws TelteTixException
  {
    OutputStream os = null;
    try
    {
      os = new FileOutputStream(new File(filename));
      writeHeader(os);
      writeRecord(os, parser.root);
    }
    catch (Exception ex)
    {
      throw new TelteTixException(ex);
    }
    finally
    {
      // os is still null if the FileOutputStream constructor failed, so there is nothing to close;
      // a close error is dropped so it cannot replace the exception already thrown from the try
      // block.
      if (os != null)
      {
        try
        {
          os.close();
        }
        catch (IOException ex)
        {
        }
      }
    }
  }

  private void writeHeader(OutputStream os)
    throws IOException
  {
    byte  s[] = new byte[] {MAGIC_FIRST, MAGIC_SECOND};
    os.write(s, 0, s.length);
  }

  private void writeRecord(OutputStream os, ElementData td)
    throws IOException
  {
    writeString(os, td.getName());
    writeString(os, td.getNamespaceUri());
    writeString(os, td.content.toString());
    writeInt(os, td.attributes.size());
    for (int i = 0; i < td.attributes.size(); i++)
    {
      XmlAttribute a = (XmlAttribute) td.attributes.get(i);
      writeAttribute(os, a);
    }
    // The child count tells the reader (BinaryFileReader) how many of the records that follow are
    // this element's children, in sibling order.
    writeInt(os, td.childCount);
    ElementData ele = td.firstChild;
    while (ele != null)
    {
      writeRecord(os, ele);
      ele = ele.nextSibling;
    }
  }

  private void writeAttribute(OutputStream os, XmlAttribute xa)
    throws IOException
  {
    String ns = xa.prefix;
    if (ns != null && ns.length() > 0)
    {
      // A prefixed attribute is stored as one qualified string, prefix:name, rather than as a
      // separate prefix field.
      writeString(os, ns
                                                    + ':' + xa.name);
    }
    else
    {
      writeString(os, xa.name);
    }
    writeString(os, xa.namespaceUri);
    writeString(os, xa.value);
  }

  private void writeString(OutputStream os, String data)
    throws IOException
  {
    if (data != null && data.length() != 0)
    {
      writeInt(os, data.length());
      byte dat[] = StringUtil.toBytes(data);
      os.write(dat, 0, dat.length);
    }
    else
    {
      writeInt(os, 0);
    }
  }

  private void writeInt(OutputStream os, int p) throws IOException
  {
    byte s[] = StringUtil.intToBytes(p);
    os.write(s, 0, s.length);
  }

}
