package teltetix;

import MiteRex.MimePart;
import MiteRex.ControlException;

/**
 * Wrapper over a MimePart. Each setter converts ControlException into TelteTixException, so callers
 * see only the teltetix exception type.
 */
public class MIMEPart implements Cloneable {

  /// Supported encoding/decoding types
  public static final int pe7Bit = 0;
  /**
   * Index values accepted by setEncoding and returned by getEncoding.
   */
  public static final int peQuotedPrintable = 1;
  public static final int peBase64 = 2;
  public static final int pe8Bit = 3;
  public static final int peBinary = 4;

  /// Underlying part data
  public MimePart part = null;

  public MIMEPart() {
    part = new MimePart();
  }

  public MIMEPart(String path) {
    part = new MimePart(path);
  }

  public MIMEPart(byte[] data) {
    // The array is copied, so later edits by the caller do not reach the part. A null array is
    // passed through as null.
    part = new MimePart(data != null ? data.clone() : null);
  }

  public MIMEPart(java.io.InputStream inStream) {
    part = new MimePart(inStream);
  }

  public MIMEPart(java.io.InputStream inStream, String filename) {
    part = new MimePart(inStream, filename);
  }

  public MIMEPart(MimePart aPart) {
    // The given part is wrapped without copying.
    part = aPart;
  }

  /**
   * The content-disposition header of the part.
   */
  public String getContentDisposition() { return part.disposition; }
  public void setContentDisposition(String value) throws TelteTixException {
    try {
      part.setContentDisposition(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The value of the content-disposition header of the part.
   */
  public String getContentDispositionAttr() { return part.getDispositionValue(); }
  public void setContentDispositionAttr(String value) throws TelteTixException {
    try {
      part.parseDispositionParams(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The content-id header of the part.
   */
  public String getContentId() { return part.contentId; }
  public void setContentId(String contentId) throws TelteTixException {
    try {
      part.contentId = contentId;
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The content-type header of the part.
   */
  public String getContentType() { return part.contentType; }
  public void setContentType(String value) throws TelteTixException {
    try {
      part.setContentType(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The value of the content-type header of the part.
   */
  public String getContentTypeAttr() { return part.getContentTypeValue(); }
  public void setContentTypeAttr(String value) throws TelteTixException {
    try {
      part.parseContentTypeParams(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The path to the file holding the decoded data of the part.
  */
  public String getDecodedFile() { return part.getFilePath(); }
  public void setDecodedFile(String value) throws TelteTixException {
    try {
      part.setFilePath(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

 /**
   * Decoded data of the part.
  */
  public byte[] getDecodedString() { return part.getData(); }
  public void setDecodedString(byte[] data) throws TelteTixException {
    try {
      // A copy is stored, as in the byte-array constructor. Null is passed through.
      part.setData(data != null ? data.clone() : null);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  public void setDecodedString(byte[] aData, int off, int len) throws TelteTixException{
    try {
      // Unlike the single-array overload, no copy is made here before passing the array on.
      part.setData(aData, off, len);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  public void setDecodedString(String data) throws TelteTixException
  {
    try {
      // getBytes uses the platform default charset, so the same text can give different bytes on
      // different JVMs. A null string throws NullPointerException.
      part.setData((data.getBytes()));
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }


  /**
   * The part's encoding.
   */
  public int getEncoding() { return part.encodingIndex; }
  public void setEncoding(int encoding) throws TelteTixException {
    try {
      part.setEncodingIndex(encoding);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The filename associated with the MIME part.
   */
  public String getFilename() { return part.filename; }
  public void setFilename(String value) throws TelteTixException {
    try {
      part.setFilename(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The headers for the part.
  */
  public String getHeaders() { return part.getHeaderText(); }
  public void setHeaders(String value) throws TelteTixException {
    try {
      part.parseHeaders(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The name of the MIME part.
   */
  public String getName() { return part.name; }
  public void setName(String value) throws TelteTixException {
    try {
      part.setName(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The stream from which data of the part is read.
  */
  public java.io.InputStream getPartInputStream() { return part.inputStream; }
  public void setPartInputStream(java.io.InputStream inStream) throws TelteTixException {
    try {
      part.setInputStream(inStream);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The stream to which data of the part is written.
  */
  public java.io.OutputStream getPartOutputStream() { return part.outputStream; }
  public void setPartOutputStream(java.io.OutputStream outStream) throws TelteTixException {
    try {
      part.writeTo(outStream);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The size in bytes of the part.
  */
  public int getSize() { return part.getSize(); }

  /**
   * Clone this MIME part object.
   */
  public Object clone() throws CloneNotSupportedException {
    // The new wrapper holds a clone of the part rather than sharing this one.
    return new MIMEPart((MimePart)(part.clone()));
  }

}
