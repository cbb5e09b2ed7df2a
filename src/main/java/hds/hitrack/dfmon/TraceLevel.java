/*
 * Enumerates three trace levels, ordered from simple trace to detailed.
 */
package hds.hitrack.dfmon;

enum TraceLevel {
    simpleTrace,
    normalNNC,
    detailNNC;
}
