package hds.hitrack.dfmon;

/**
 * IntSetting is another name for RangedInteger, an integer item of the configuration.
 */
abstract class IntSetting extends Setting {
    IntSetting(String label, int index) {
        super(label, index);
    }

    abstract int getValue();

    abstract void setValue(int value);
}
