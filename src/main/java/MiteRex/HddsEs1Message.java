package MiteRex;

/**
 * One recipient of an SMPP submit: its address and its type (0 an SME address, 1 a distribution list).
 */
public class HddsEs1Message implements Cloneable {
  public String address = "";
  public int recipientType = 0;

  public HddsEs1Message() {
  }

  public HddsEs1Message(String address, int recipientType) {
    this.address = address;
    this.recipientType = recipientType;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
