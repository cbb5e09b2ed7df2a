package teltetix;

import MiteRex.ControlException;
import MiteRex.FileVarPart;

import java.io.InputStream;

/**
 * A file post form variable.
 */
public class FileVar implements Cloneable {

/* <IsTypeHidden name="clone" /> */

  public FileVarPart file = null;

/* <DefaultMember/> */
  public FileVar() {
    // Every constructor delegates to the matching FileVarPart constructor.
    file = new FileVarPart();
  }

  public FileVar(String name, String fileName) {
    file = new FileVarPart(name, fileName);
  }

  public FileVar(String name, InputStream inputStream) {
    file = new FileVarPart(name, inputStream);
  }

/* <Hidden/> */
  public FileVar(FileVarPart file) {
    // Keeps the given part without copying it, so changes made here reach the caller's
    // FileVarPart.
    this.file = file;
  }

  /**
  * The local name of the file to upload.
  */
  public String getFile() {
    return file.getFileName();
  }

  /**
  * The local name of the file to upload.
  */
  public void setFile(String fileName) throws TelteTixException {
    try {
      // Setters rethrow ControlException as TelteTixException.
      file.setFileName(fileName);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  /**
  * The input stream for use with File .
  */
  public InputStream getInputStream() {
    return file.getStream();
  }

  /**
  * The input stream for use with File .
  */
  public void setInputStream(InputStream inputStream) throws TelteTixException {
    try {
      file.setStream(inputStream);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  /**
  * The name of the form variable corresponding to the file.
  */
  public String getName() {
    // Reads the name field directly, while the setter goes through setName.
    return file.name;
  }

  /**
  * The name of the form variable corresponding to the file.
  */
  public void setName(String name) throws TelteTixException {
    try {
      file.setName(name);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public Object clone() throws CloneNotSupportedException
  {
    // The copy wraps a clone of the part, not the same part object.
    return new FileVar((FileVarPart)file.clone());
  }

}
