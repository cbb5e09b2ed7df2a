/*
 * Enumerates five report states; ordinal comparisons follow declaration order, never to failed.
 */
package hds.hitrack.dfmon;

enum ReportState {
    never,
    pending,
    active,
    complete,
    failed

} // ReportState
