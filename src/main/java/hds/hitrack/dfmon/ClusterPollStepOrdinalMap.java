package hds.hitrack.dfmon;

/**
* Case numbers of each ClusterPollStep ordinal, used by switches on the step.
*/
class ClusterPollStepOrdinalMap{

    static final int[] caseIndex = new int[ClusterPollStep.values().length];

    static {
        try {
            caseIndex[ClusterPollStep.nodeDiscovery.ordinal()] = 1;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[ClusterPollStep.node.ordinal()] = 2;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[ClusterPollStep.storageDiscovery.ordinal()] = 3;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[ClusterPollStep.storage.ordinal()] = 4;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[ClusterPollStep.tenantDiscovery.ordinal()] = 5;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[ClusterPollStep.tenant.ordinal()] = 6;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[ClusterPollStep.replicationDiscovery.ordinal()] = 7;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[ClusterPollStep.replication.ordinal()] = 8;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[ClusterPollStep.system.ordinal()] = 9;
        } catch( NoSuchFieldError e) {}
    }

}       //ClusterPollStepOrdinalMap
