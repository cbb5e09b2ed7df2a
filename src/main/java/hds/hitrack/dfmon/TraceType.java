package hds.hitrack.dfmon;

/**
 * The controller whose port a trace is fetched through: controller 0, controller 1, or any port.
 */
enum TraceType {
    any,
    controller0,
    controller1;
}
