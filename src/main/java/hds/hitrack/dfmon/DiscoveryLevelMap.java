/*
 * Fills levelIndexes at class load, mapping the three DiscoveryLevel ordinals to case numbers 1 to
 * 3; any other ordinal stays 0.
 */
package hds.hitrack.dfmon;

/** Switch map of the DiscoveryLevel values
 *
**/
class DiscoveryLevelMap {
  static final int[] levelIndexes = new int[DiscoveryLevel.values().length];
  static {
    try {
      levelIndexes[DiscoveryLevel.componentDiscovery.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      levelIndexes[DiscoveryLevel.component.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      levelIndexes[DiscoveryLevel.system.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
