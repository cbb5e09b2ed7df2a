/*
 * States of a controller log fetch; writeTransferForm matches device status text against these
 * names ignoring case.
 */
package hds.hitrack.dfmon;

enum LogFetchStatus
    {
    never,
    pending,
    active,
    complete,
    failed
    };
