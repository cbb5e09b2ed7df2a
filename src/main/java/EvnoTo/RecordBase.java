package EvnoTo;

/**
 * Base of the engines' value records (certificates, cookies, headers, XML nodes, ...): records
 * are copied with clone().
 */
public class RecordBase implements Cloneable, java.io.Serializable {

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
