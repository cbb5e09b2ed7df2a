package hds.hitrack.dfmon;

/** Stages of a poll cycle.
 */
enum PollStage
{
	/**
	 * Each discovery stage comes just before its matching poll stage.
	 */
	pollSystem, tempSensorDiscovery, pollTempSensor, fruDiscovery, pollFru,
	boardDiscovery, pollBoard, portDiscovery, pollPort, stateNotDefined
}
