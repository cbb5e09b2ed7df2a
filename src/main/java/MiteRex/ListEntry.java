package MiteRex;

/**
 * Base of the entries the engines keep in their lists (header fields): a public clone.
 */
public class ListEntry implements Cloneable {
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
