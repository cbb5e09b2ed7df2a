package EvnoTo;

import java.util.Set;

/**
 * Decorator for Sets.
 * 
 */

public abstract class SetDecorator extends CollectionDecorator implements Set {

  /**
   * Abstract Set wrapper passing the wrapped set and strict flag upward.
   */
  public SetDecorator(Set c, boolean strict){

    super(c, strict);
  }
}
