package hds.hitrack.dfmon;

/**
 * Declaration order fixes ordinal values; reordering changes ordinal() and compareTo results.
 */
enum TaskState {never,pending,active,complete,failed};
// never=never run, pending=scheduled but not run,active=running,complete=completed,failed=failed
