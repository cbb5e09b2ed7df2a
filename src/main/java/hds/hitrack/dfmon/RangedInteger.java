/*
 * Holds an integer setting with its current value, starting value and optional limits. setValue
 * rejects out-of-range values only when flag bit 0x20 is set, and otherwise stores the value and
 * updates the flag bits.
 */
package hds.hitrack.dfmon;

/**
 * <h1>Integer dfmon Setting with Range</h1>
 * <p>
 */
final class RangedInteger extends IntSetting {

    int value8;
    int initialValue;
    int min;
    int max;

    /**
     * Leaves min and max at 0.
     */
    RangedInteger( String label, int initial ) {
        super( label, 16 );
        this.value8 = initial;
        initialValue = initial;
    }

    RangedInteger( String label, int initial, int min, int max ) {
        super( label, 48 );
        this.value8 = initial;
        initialValue = initial;
        this.min = min;
        this.max = max;
    }

    int getMax() {
        return max;
    }

    int getMin() {
        return min;
    }

    int getValue() {
        return value8;
    }

    void setValue(int value) {
        try {
            // With the limit bit set and limits 0 to 10, setValue(11) throws and keeps the old
            // value; without the bit any value is stored.
            if( ( flags & 0x20 ) != 0 && (value < min || value > max )) {
                throw new Exception("new value outside limits ("+ min + "," + max + ")" );
            }
            value8 = value;
            // Clears bit 0 and every bit above 15, then sets bit 1.
            flags &= 0xfffe;
            flags |= 2;
        } catch( Throwable thrown ) {
            // Rethrows the checked Exception unchecked, so callers need no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /** rethrows any throwable without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
