/*
 * Maps each CiscoPollState constant's ordinal to a fixed case number, entityMibDiscovery as 1
 * through fru as 9. Switches on a switch poll step are therefore unaffected by the enum's
 * declaration order.
 */
package hds.hitrack.dfmon;

/**
* Case numbers of each CiscoPollState ordinal, used by switches on the step.
*/
class SwitchPollStepOrdinalMap{

    /**
     * Indexed by ordinal. A constant without an assignment below reads as 0, which matches no case
     * number.
     */
    static final int[] caseIndex = new int[CiscoPollState.values().length];

    static {
        // A constant absent at run time throws NoSuchFieldError. It is caught per entry, so the
        // other case numbers are still recorded.
        try {
            caseIndex[CiscoPollState.entityMibDiscovery.ordinal()] = 1;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[CiscoPollState.entityMib.ordinal()] = 2;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[CiscoPollState.sensor.ordinal()] = 3;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[CiscoPollState.sensorThresholdDiscovery.ordinal()] = 4;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[CiscoPollState.sensorThreshold.ordinal()] = 5;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[CiscoPollState.portDiscovery.ordinal()] = 6;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[CiscoPollState.port.ordinal()] = 7;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[CiscoPollState.fruStart.ordinal()] = 8;
        } catch( NoSuchFieldError e) {}
        try {
            caseIndex[CiscoPollState.fru.ordinal()] = 9;
        } catch( NoSuchFieldError e) {}
    }

}       //SwitchPollStepOrdinalMap
