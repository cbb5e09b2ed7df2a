/*
 * Wraps an ImageData record, created empty, from an id, or around an existing record, and forwards
 * reads and writes of file, id and image type to it. clone copies the record into a new wrapper.
 */
package teltetix;

import MiteRex.ControlException;
import MiteRex.ImageData;

public class HTMLImage
  implements Cloneable {
  public ImageData image = null;

  public HTMLImage() {
    image = new ImageData();

  }

  /**
   * The id goes to the ImageData constructor, and getId reads it back from the record's id field.
   */
  public HTMLImage(String id) {
    image = new ImageData(id);

  }

  /**
   * The given record is held by reference, not copied, so the setters below change the caller's
   * ImageData as well.
   */
  public HTMLImage(ImageData image) {
    this.image = image;

  }



  public String getFile() {
    return image.getFile();
  }

  /**
   * ControlException from the image data is rewrapped as TelteTixException; setId and setImageType
   * do the same.
   */
  public void setFile(String file) throws TelteTixException {
    try {
      image.setFile(file);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getId() {
    return image.id;
  }

  public void setId(String id) throws TelteTixException {
    try {
      image.id = id;
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getImageType() {
    return image.getImageType();
  }

  public void setImageType(String imageType) throws TelteTixException {
    try {
      image.setImageType(imageType);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    return new HTMLImage( (ImageData) image.clone());
  }

}
