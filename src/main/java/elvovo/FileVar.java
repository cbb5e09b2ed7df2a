package elvovo;

import EvnoTo.TelteTixException;
import EvnoTo.MimeFilePart;

import java.io.InputStream;

/**

  Describes a file variable.

*/
public class FileVar implements Cloneable {

  public MimeFilePart fileVar = null;

  /**
   Creates a new FileVar object.
   */

  public FileVar() {
    fileVar = new MimeFilePart();
  }

  /**
   Creates a new FileVar object.

   @param name The name of the variable.
   @param value The value of the variable. 
   */

  public FileVar(String name, String value) {
    // The value is stored as the file data of the MIME part.
    fileVar = new MimeFilePart(name, value);
  }

  /**
   Creates a new FileVar object.

   @param name The name of the variable.
   @param stream An InputStream with the data of the variable. 
   */

  public FileVar(String name, InputStream stream) {
    fileVar = new MimeFilePart(name, stream);
  }

  /**
   * Uses the given MimeFilePart as is, so changes through this FileVar reach it.
   */
  public FileVar(MimeFilePart value) {
    fileVar = value;
  }

  /**
   The file path or name.

  */

  public String getFile() {
    return fileVar.getDataValue();
  }

/**
 * The library's TelteTixException is rethrown as ElvoVoException, so callers handle one
 * exception type.
 */
public void setFile(String value) throws ElvoVoException {
    try {
      fileVar.setFilePath(value);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   The data source for this part.

  */

  public InputStream getInputStream() {
    return fileVar.getStream();
  }

/**
 * Rethrows the same way as setFile.
 */
public void setInputStream(InputStream value) throws ElvoVoException {
    try {
      fileVar.setStream(value);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   The name of the MIME part.

  */

  public String getName() {
    return fileVar.name;
  }

public void setName(String value) throws ElvoVoException {
    try {
      fileVar.setName(value);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Wraps fileVar.clone() in a new FileVar rather than sharing the same part.
   */
  public Object clone() throws CloneNotSupportedException { 

    FileVar result = new FileVar((MimeFilePart)fileVar.clone());
    return result;
  }
}
