package EvdeRia;

/**
 * State of a worker attached to a TimedOperation. No member is called yet.
 */
public class WorkerState {
}
