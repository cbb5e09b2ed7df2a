/*
 * Builds a table from each DiscoveryLevel constant's ordinal to a fixed number from 1 to 5, filled
 * once when the class loads; any ordinal without an entry stays 0.
 */
package hds.hitrack.dfmon;

class EnumOrdinalMap2 {
   static final int[] ordinalMap = new int[DiscoveryLevel.values().length];

   static {
      try {
         // Each store has its own try, so a constant that is absent from DiscoveryLevel at run
         // time raises NoSuchFieldError and skips only that one entry.
         ordinalMap[DiscoveryLevel.driveDiscovery.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         ordinalMap[DiscoveryLevel.drive.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         ordinalMap[DiscoveryLevel.partitionDiscovery.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         ordinalMap[DiscoveryLevel.partition.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         ordinalMap[DiscoveryLevel.system.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
         ;
      }

   }
}
