package hds.hitrack.dfmon;

/**
 * Maps TaskState ordinals to the case indexes used in switch statements.
 */
class StateOrdinalMap
{
    /**
     * The array is sized from TaskState, so any state not assigned below maps to 0. A missing
     * constant is skipped through NoSuchFieldError.
     */
    static final int[] STATE_INDEX = new int[TaskState.values().length];
    static {
        try { STATE_INDEX[TaskState.pending.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { STATE_INDEX[TaskState.active.ordinal()] = 2; } catch (NoSuchFieldError e) {}
    }
}
