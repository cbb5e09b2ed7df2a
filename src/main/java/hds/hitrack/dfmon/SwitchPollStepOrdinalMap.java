package hds.hitrack.dfmon;

/**
* Case numbers of each DiscoveryStep2 ordinal, used by switches on the step.
*/
class SwitchPollStepOrdinalMap{

    static final int[] caseIndex = new int[DiscoveryStep2.values().length];

    static {
        try {
            caseIndex[DiscoveryStep2.entityMibDiscovery.ordinal()] = 1;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[DiscoveryStep2.entityMib.ordinal()] = 2;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[DiscoveryStep2.sensor.ordinal()] = 3;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[DiscoveryStep2.sensorThresholdDiscovery.ordinal()] = 4;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[DiscoveryStep2.sensorThreshold.ordinal()] = 5;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[DiscoveryStep2.portDiscovery.ordinal()] = 6;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[DiscoveryStep2.port.ordinal()] = 7;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[DiscoveryStep2.fruStart.ordinal()] = 8;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[DiscoveryStep2.fru.ordinal()] = 9;
        } catch( NoSuchFieldError e) {}
    }

}       //SwitchPollStepOrdinalMap
