package MiteRex;

/**
 * Base of the address records the mail engines keep in their recipient lists: a public clone.
 */
public class AddressBase implements Cloneable {
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
