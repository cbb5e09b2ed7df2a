package hds.hitrack.dfmon;

//  Indicates if a value has been set to something;
enum TriState6
{
   /**
    * Ordinals follow this declaration order.
    */
   notSet, setTrue, setFalse;
}
