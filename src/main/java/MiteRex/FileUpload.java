package MiteRex;

import java.io.File;
import java.io.InputStream;

/**
* The FileUpload class is a MimePart descendant that represents a single file
* upload part in a HTTP multipart/form-data request.
*/
public class FileUpload extends MimePart {

  // ----- Base Class Overrides -----
  
  public FileUpload() {
    this("", "", null);
  }
  
  public FileUpload(String fieldName, String filePath) {
    this(fieldName, filePath, null);
  }

  public FileUpload(String fieldName, InputStream inStream) {
    this(fieldName, "", inStream);
  }     

  /**
   * An empty path, an empty name or a null stream counts as "not set", and that setter is skipped.
   * The disposition is always form-data.
   */
  public FileUpload(String fieldName, String filePath, InputStream inStream) {
    super();
    if (filePath.length() > 0) {setFilePath2(filePath);}
    if (fieldName.length() > 0) {setName(fieldName);}
    if (inStream != null) {setStream(inStream);}
    setContentDisposition("form-data");
  }
  
  /**
   * File parts add no parameters to their Content-Type.
   */
  public String buildContentTypeParams() {
    return "";
  }

  // ----- Public Override -----
  
  public String getValue() {
    return getFilePath();
  }

  public InputStream getStream() {
    return inputStream;
  }
  
  // ----- Package Methods Override -----
  
  public void setFilePath2(String value) {
    // The filename is the last path component, e.g. "/tmp/a.txt" gives "a.txt".
    setFilePath(value);
    setFilename(new File(value).getName());
  }  

  public void setStream(InputStream value) {
    setInputStream(value);
  }

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
