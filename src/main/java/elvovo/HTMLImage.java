package elvovo;

import EvnoTo.TelteTixException;
import EvnoTo.EmbeddedResource;

/**
 * Public view of an EmbeddedResource record. Errors from the core are rethrown as ElvoVoException.
 */
public class HTMLImage implements Cloneable {
  public EmbeddedResource imageData = null;

  public HTMLImage() {
    imageData = new EmbeddedResource();
  }

  public HTMLImage(String file) {
    imageData = new EmbeddedResource(file);
  }

  /**
   * Keeps the given record by reference, so changes made through either one are visible in both.
   */
  public HTMLImage(EmbeddedResource m) {
    imageData = m;
  }

  public String getFile() {
    return imageData.getFileName();
  }
  /**
   * A core TelteTixException from setFileName is wrapped in ElvoVoException before it reaches the
   * caller.
   */
  public void setFile(String file) throws ElvoVoException {
    try { imageData.setFileName(file); } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public String getId() {
    return imageData.contentId;
  }
  public void setId(String id) throws ElvoVoException {
    try { imageData.contentId = id; } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public String getImageType() {
    return imageData.getContentType();
  }
  public void setImageType(String contentType) throws ElvoVoException {
    try { imageData.setContentType(contentType); } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  /**
   * Clones the EmbeddedResource, so the copy does not share state with this image.
   */
  public Object clone() throws CloneNotSupportedException
  {
    return new HTMLImage((EmbeddedResource)imageData.clone());
  }
}
