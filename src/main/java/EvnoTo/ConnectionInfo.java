/*
 * Holds one named value together with an enabled flag, a timestamp and a description. The
 * no-argument constructor starts from empty strings, false and 0, and clone hands off to the
 * superclass clone.
 */
package EvnoTo;

public class ConnectionInfo extends RecordBase {

  public String name;
  public String value;
  public boolean enabled;
  public long timestamp;
  public String description;

  public ConnectionInfo(String name, String value, boolean enabled,long timestamp,String description) {
    this.name = name;
    this.value = value;
    this.enabled = enabled;
    this.timestamp = timestamp;
    this.description = description;
  }

  public ConnectionInfo() {
    this.name = "";
    this.value = "";
    this.enabled = false;
    this.timestamp = 0;
    this.description = "";
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

}
