package teltetix;

import MiteRex.AttachmentPart;
import MiteRex.ControlException;

import java.io.InputStream;

/**
 * A file email attachment.
 * This class may be used to specify an attached file or attachment.
 * The contents of the entity may be specified either using a local
 * file via File, or via an InputStream using
 * SetInputStream.
 */
public class FileAttachment implements Cloneable {

/* <IsTypeHidden name="clone" /> */

  public AttachmentPart attachment = null;

/* <DefaultMember/> */
  public FileAttachment() {
    // Every constructor delegates to the matching AttachmentPart constructor.
    attachment = new AttachmentPart();
  }

  public FileAttachment(String file) {
    attachment = new AttachmentPart(file);
  }

  public FileAttachment(String file, String name) {
    attachment = new AttachmentPart(file, name);
  }

  public FileAttachment(String file, InputStream inputStream) {
    attachment = new AttachmentPart(file, inputStream);
  }

  public FileAttachment(String file, InputStream inputStream, String name) {
    attachment = new AttachmentPart(file, inputStream, name);
  }

/* <Hidden/> */
  public FileAttachment(AttachmentPart attachment) {
    // Keeps the given part without copying it, so changes made here reach the part that a
    // FileAttachmentList stores.
    this.attachment = attachment;
  }

  /**
  * The name of the file.
  */
  public String getFile() {
    return attachment.getFileName();
  }
  
  /**
  * The name of the file.
  */
  public void setFile(String file) throws TelteTixException {
    try {
      // Setters rethrow ControlException as TelteTixException.
      attachment.setFileName(file);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * The input stream.
  */
  public InputStream getInputStream() {
    return attachment.getStream();
  }
  
  /**
  * The input stream.
  */
  public void setInputStream(InputStream inputStream) throws TelteTixException {
    try {
      attachment.setStream(inputStream);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Name to be used in MIME message.
  */
  public String getName() {
    // Reads the name field directly, while the setter goes through setName.
    return attachment.name;
  }
  
  /**
  * Name to be used in MIME message.
  */
  public void setName(String name) throws TelteTixException {
    try {
      attachment.setName(name);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public Object clone() throws CloneNotSupportedException
  {
    // The copy wraps a clone of the part, not the same part object.
    return new FileAttachment((AttachmentPart)attachment.clone());
  }

}
