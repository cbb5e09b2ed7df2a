package hds.hitrack.dfmon;

/** Switch map of the TriState2 values
 *
**/
class TriStateMap {
  /**
   * The array is indexed by ordinal. A constant missing at run time is skipped by its catch and
   * its slot stays 0, so real cases start at 1.
   */
  static final int[] triStateIndexes = new int[TriState2.values().length];
  static {
    try {
      triStateIndexes[TriState2.notSet.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      triStateIndexes[TriState2.setTrue.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      triStateIndexes[TriState2.setFalse.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
