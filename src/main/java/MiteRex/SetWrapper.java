/*
 * Types a TransformedCollection wrapper over a Set as a Set.
 */
package MiteRex;

import java.util.Set;

public abstract class SetWrapper extends TransformedCollection implements Set {
   public SetWrapper(Set set, boolean readOnlyView) {
      super(set, readOnlyView);
   }
}
