/*
 * Fills triStateIndexes at class load, mapping the TriState ordinals to case numbers 1, 2 and 3;
 * any other ordinal stays 0.
 */
package hds.hitrack.dfmon;

/** Switch map of the TriState values
 *
**/
class TriStateMap {
  static final int[] triStateIndexes = new int[TriState.values().length];
  static {
    try {
      triStateIndexes[TriState.notSet.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      triStateIndexes[TriState.setTrue.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      triStateIndexes[TriState.setFalse.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
