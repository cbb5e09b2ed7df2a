package MiteRex;

import java.util.Set;

/**
 * Passes both arguments to TransformedCollection and adds only the Set type.
 */
public abstract class SetWrapper extends TransformedCollection implements Set {
   public SetWrapper(Set var1, boolean var2) {
      super(var1, var2);
   }
}
