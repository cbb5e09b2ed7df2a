package MiteRex;

/**
 * An image embedded in an HTML message: its content id, the file that holds it and its content type
 * ("" to take it from the file name).
 */
public class ImageData implements Cloneable {
  public String id = "";
  public String file = "";
  public String imageType = "";

  public ImageData() {
  }

  public ImageData(String id) {
    this.id = (id == null) ? "" : id;
  }

  public String getFile() {
    return file;
  }

  public void setFile(String file) {
    this.file = (file == null) ? "" : file;
  }

  public String getImageType() {
    return imageType;
  }

  public void setImageType(String imageType) {
    this.imageType = (imageType == null) ? "" : imageType;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
