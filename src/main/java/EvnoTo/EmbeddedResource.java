package EvnoTo;

/**
 * An embedded resource (image or linked file) of an HTML message.
 */
public class EmbeddedResource
        extends FilePart {

    /**
     * All three fields start out as empty strings.
     */
    public EmbeddedResource() {
        this("", "", "");
    }

    public EmbeddedResource(String fileName) {
        this(fileName, "", "");
    }

    /**
     * The content id and type are passed on to FilePart unchanged.
     */
    public EmbeddedResource(String fileName, String contentId, String contentType) {
        super(fileName, contentId, contentType);
    }

    /**
     * Returns the path of the file.
     * @return A string containing the path of the file.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the path of the file.
     * @param value A string containing the path of the file.
     */
    public void setFileName(String value) {
        this.fileName = value;
    }

    /**
     * Returns the content type of the file.
     * @return A string containing the content type of the file.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Sets the content type of the file.
     * @param value A string containing the content type of the file.
     */
    public void setContentType(String value) {
        this.contentType = value;
    }

    /**
     * Returns the result of FilePart's clone unchanged.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
