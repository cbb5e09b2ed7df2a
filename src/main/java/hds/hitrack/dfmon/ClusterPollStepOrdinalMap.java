package hds.hitrack.dfmon;

/**
* Case numbers of each PollState2 ordinal, used by switches on the step.
*/
class ClusterPollStepOrdinalMap{

    static final int[] caseIndex = new int[PollState2.values().length];

    static {
        try {
            caseIndex[PollState2.nodeDiscovery.ordinal()] = 1;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[PollState2.node.ordinal()] = 2;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[PollState2.storageDiscovery.ordinal()] = 3;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[PollState2.storage.ordinal()] = 4;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[PollState2.tenantDiscovery.ordinal()] = 5;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[PollState2.tenant.ordinal()] = 6;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[PollState2.replicationDiscovery.ordinal()] = 7;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[PollState2.replication.ordinal()] = 8;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[PollState2.system.ordinal()] = 9;
        } catch( NoSuchFieldError e) {}
    }

}       //ClusterPollStepOrdinalMap
