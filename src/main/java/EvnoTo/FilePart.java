package EvnoTo;

/**
 * A file that a message part is made from: its path (fileName), the content id it is referred to
 * by (contentId) and its content type (contentType).
 */
public class FilePart implements Cloneable {

    public String fileName;
    public String contentId;
    public String contentType;

    public FilePart(String fileName, String contentId, String contentType) {
        this.fileName = fileName;
        this.contentId = contentId;
        this.contentType = contentType;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
