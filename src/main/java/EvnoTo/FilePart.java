package EvnoTo;

/**
 * A file that a message part is made from: its path (a), the content id it is referred to by (b)
 * and its content type (c).
 */
public class FilePart implements Cloneable {

    public String a;
    public String b;
    public String c;

    public FilePart(String fileName, String contentId, String type) {
        a = fileName;
        b = contentId;
        c = type;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
