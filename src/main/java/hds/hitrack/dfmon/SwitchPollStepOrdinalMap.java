package hds.hitrack.dfmon;

/**
* Case numbers of each SwitchPollStep ordinal, used by switches on the step.
*/
class SwitchPollStepOrdinalMap{

    static final int[] caseIndex = new int[SwitchPollStep.values().length];

    static {
        try {
            caseIndex[SwitchPollStep.entityMibDiscovery.ordinal()] = 1;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[SwitchPollStep.entityMib.ordinal()] = 2;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[SwitchPollStep.sensor.ordinal()] = 3;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[SwitchPollStep.sensorThresholdDiscovery.ordinal()] = 4;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[SwitchPollStep.sensorThreshold.ordinal()] = 5;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[SwitchPollStep.portDiscovery.ordinal()] = 6;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[SwitchPollStep.port.ordinal()] = 7;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[SwitchPollStep.fruStart.ordinal()] = 8;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[SwitchPollStep.fru.ordinal()] = 9;
        } catch( NoSuchFieldError e) {}
    }

}       //SwitchPollStepOrdinalMap
