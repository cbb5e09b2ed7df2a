/*
 * Five task states, declared in the order never, pending, active, complete, failed.
 */
package hds.hitrack.dfmon;

enum TaskState2 {
    never, pending, active, complete, failed
}
