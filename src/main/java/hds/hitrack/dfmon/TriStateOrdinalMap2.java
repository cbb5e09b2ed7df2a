/*
 * Maps each TriState4 constant's ordinal to 1, 2 or 3. Each assignment has its own try, so a
 * NoSuchFieldError for an absent constant skips only that entry and leaves its slot at 0.
 */
package hds.hitrack.dfmon;

class TriStateOrdinalMap2
{
   static final int[] ordinalMap = new int[TriState4.values().length];

   static
   {
      try
      {
         ordinalMap[TriState4.notSet.ordinal()] = 1;
      }
      catch( NoSuchFieldError e )
      {
      }

      try
      {
         ordinalMap[TriState4.setTrue.ordinal()] = 2;
      }
      catch( NoSuchFieldError e )
      {
      }

      try
      {
         ordinalMap[TriState4.setFalse.ordinal()] = 3;
      }
      catch( NoSuchFieldError e )
      {
      }
   }
}
