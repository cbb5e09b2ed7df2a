package hds.hitrack.dfmon;

/**
 * Maps each TriState ordinal to a 1-based case number. A constant that is missing leaves its
 * entry at 0.
 */
class TriStateOrdinalMap {
    static final int[] $SwitchMap$hds$hitrack$dfmon$TriState = new int[TriState.values().length];
    static {
        try {
            $SwitchMap$hds$hitrack$dfmon$TriState[TriState.notSet.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$hds$hitrack$dfmon$TriState[TriState.setTrue.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$hds$hitrack$dfmon$TriState[TriState.setFalse.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
