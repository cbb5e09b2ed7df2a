package EvnoTo;

/**
 * Adds no behaviour and passes type and value straight to FormPoster.
 */
public class ObjectPair extends FormPoster
{
  /**
    Creates a new instance of ObjectPair.
   */
  public ObjectPair(Object type, Object value)
  {
    super(type, value);
  }

}
