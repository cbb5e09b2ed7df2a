package elvovo;

import EvnoTo.Attachment;
import EvnoTo.TelteTixException;

import java.io.InputStream;

/**

  Describes a file that needs to be attached to a MIME body part.

*/
public class FileAttachment implements Cloneable {

  public Attachment attachment = null;

  /**
   Creates a new FileAttachment object.
   */

  public FileAttachment() {
    attachment = new Attachment();
  }

  /**
   * Builds the Attachment from the path alone; no name is given.
   */
  public FileAttachment(String file) {

    attachment = new Attachment(file);
  }

  /**
   Creates a new FileAttachment object.
   @param file The path to the file.
 @param name The name of the attached file. 
   */

  public FileAttachment(String file, String name) {
    attachment = new Attachment(file, name);
  }

  /**
   Construct a new FileAttachment object with a specified InputStream and file path.

   @param path The path name of the file being attached.
   @param inputStream An InputStream with the contents of the file.
*/

  public FileAttachment(String path, InputStream inputStream) {
    attachment = new Attachment(path, inputStream);
  }

  /**
   Construct a new FileAttachment object with a specified InputStream, file path, and name.

   @param path The path name of the file being attached.
   @param inputStream An InputStream with the contents of the file.
   @param name The name of the file being attached.
*/

  public FileAttachment(String path, InputStream inputStream, String name) {
    attachment = new Attachment(path, inputStream, name);
  }

  /**
   * Uses the given Attachment as is, so changes made through this object reach it.
   */
  public FileAttachment(Attachment value) {
    attachment = value;
  }

  /**
   The path to the file.

  */

  public String getFile() {
    return attachment.getDataValue();
  }

/**
 * The library's TelteTixException is rethrown as ElvoVoException, so callers handle a single
 * exception type.
 */
public void setFile(String value) throws ElvoVoException {
    try {
      attachment.setFilePath(value);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   The InputStream of the attached file.

  */

  public InputStream getInputStream() {
    return attachment.getStream();
  }

/**
 * Rethrows the same way as setFile.
 */
public void setInputStream(InputStream value) throws ElvoVoException {
    try {
      attachment.setStream(value);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   The name of the attached file.

  */

  public String getName() {
    // Reads the name field directly, while setName goes through Attachment.setName and may throw.
    return attachment.name;
  }

public void setName(String value) throws ElvoVoException {
    try {
      attachment.setName(value);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Wraps attachment.clone() in a new FileAttachment instead of sharing this one's Attachment
   * reference.
   */
  public Object clone() throws CloneNotSupportedException { 

    FileAttachment result = new FileAttachment((Attachment)attachment.clone());
    return result;
  }
}
