/*
 * Maps each HcpPollState constant's ordinal to a fixed case number from 1 to 9. Code that switches
 * on a cluster poll step therefore keeps the same case numbers even if the constants are
 * reordered.
 */
package hds.hitrack.dfmon;

/**
* Case numbers of each HcpPollState ordinal, used by switches on the step.
*/
class ClusterPollStepOrdinalMap{

    /**
     * Has one slot per enum constant, so any ordinal indexes in range. Slots for constants not
     * assigned below stay 0, which matches no case number.
     */
    static final int[] caseIndex = new int[HcpPollState.values().length];

    static {
        // Each assignment sits in its own try. A constant missing at run time then raises
        // NoSuchFieldError only for that entry, and the rest still load.
        try {
            caseIndex[HcpPollState.nodeDiscovery.ordinal()] = 1;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[HcpPollState.node.ordinal()] = 2;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[HcpPollState.storageDiscovery.ordinal()] = 3;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[HcpPollState.storage.ordinal()] = 4;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[HcpPollState.tenantDiscovery.ordinal()] = 5;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[HcpPollState.tenant.ordinal()] = 6;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[HcpPollState.replicationDiscovery.ordinal()] = 7;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[HcpPollState.replication.ordinal()] = 8;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[HcpPollState.system.ordinal()] = 9;
        } catch( NoSuchFieldError e) {}
    }

}       //ClusterPollStepOrdinalMap
