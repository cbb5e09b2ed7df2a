package hds.hitrack.dfmon;

/**
 * Outcome of handing one SNMP response to a polled record: keep polling, the poll is complete, or
 * the poll failed.
 */
enum PollResult
{
   carryOn,
   allDone,
   error
}
