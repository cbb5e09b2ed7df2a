package elvovo;

import java.util.EventObject;

/**
 * Event for a start tag; element excludes the prefix, QName includes it, isEmpty defaults false.
 */
public class RestsStartElementEvent extends EventObject {

  /**
   * The namespace associated with the element.
   */
  public String namespace = null;

  /**
   * The local name of the element (without prefix).
   */
  public String element = null;

  /**
   * The qualified name of the element (with prefix).
   */
  public String QName = null;

  /**
   * Whether the element is empty.
   */
  public boolean isEmpty = false;

  public RestsStartElementEvent(Object source) {
    super(source);
  }
}
