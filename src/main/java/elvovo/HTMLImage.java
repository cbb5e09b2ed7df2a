package elvovo;

import EvnoTo.TelteTixException;
import EvnoTo.MimeImage;

/**
 * Public view of a MimeImage record. Errors from the core are rethrown as ElvoVoException.
 */
public class HTMLImage implements Cloneable {
  public MimeImage imageData = null;

  public HTMLImage() {
    imageData = new MimeImage();
  }

  public HTMLImage(String file) {
    imageData = new MimeImage(file);
  }

  /**
   * Keeps the given record by reference, so changes made through either one are visible in both.
   */
  public HTMLImage(MimeImage m) {
    imageData = m;
  }

  public String getFile() {
    return imageData.getPath();
  }
  /**
   * A core TelteTixException from setPath is wrapped in ElvoVoException before it reaches the
   * caller.
   */
  public void setFile(String file) throws ElvoVoException {
    try { imageData.setPath(file); } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public String getId() {
    return imageData.id;
  }
  public void setId(String id) throws ElvoVoException {
    try { imageData.id = id; } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public String getImageType() {
    return imageData.getContentType();
  }
  public void setImageType(String contentType) throws ElvoVoException {
    try { imageData.setContentType(contentType); } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  /**
   * Clones the MimeImage, so the copy does not share state with this image.
   */
  public Object clone() throws CloneNotSupportedException
  {
    return new HTMLImage((MimeImage)imageData.clone());
  }
}
