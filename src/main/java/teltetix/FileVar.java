package teltetix;

import MiteRex.ControlException;
import MiteRex.FileUpload;

import java.io.InputStream;

/**
 * A file post form variable.
 */
public class FileVar implements Cloneable {

/* <IsTypeHidden name="clone" /> */

  public FileUpload file = null;

/* <DefaultMember/> */
  public FileVar() {
    // Every constructor delegates to the matching FileUpload constructor.
    file = new FileUpload();
  }

  public FileVar(String name, String fileName) {
    file = new FileUpload(name, fileName);
  }

  public FileVar(String name, InputStream inputStream) {
    file = new FileUpload(name, inputStream);
  }

/* <Hidden/> */
  public FileVar(FileUpload file) {
    // Keeps the given part without copying it, so changes made here reach the caller's
    // FileUpload.
    this.file = file;
  }

  /**
  * The local name of the file to upload.
  */
  public String getFile() {
    return file.getValue();
  }

  /**
  * The local name of the file to upload.
  */
  public void setFile(String fileName) throws TelteTixException {
    try {
      // Setters rethrow ControlException as TelteTixException.
      file.setFilePath2(fileName);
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
    return new FileVar((FileUpload)file.clone());
  }

}
