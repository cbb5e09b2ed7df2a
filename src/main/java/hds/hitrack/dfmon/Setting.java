/*
 * Holds one named configuration item: its stored text and a flags word that mixes a 1-based
 * position with state and type bits. FLAG_NUMERIC decides whether the typed accessors treat the
 * object as a RangedInteger or a StringParameter, and FLAG_LIMITED turns on the range check in
 * setValue. setValue, setDefault, setText and setNumericValue move the checked, set and default
 * bits as values arrive, and the masked updates keep the word within 16 bits.
 */
package hds.hitrack.dfmon;

class Setting {

    static final int ERROR_BASE = 11000;

	  static final int FLAG_BIT1 = 0x0001;
    static final int FLAG_BIT2 = 0x0002;
    static final int FLAG_BIT4 = 0x0004;
    static final int FLAG_BIT8 = 0x0008;
    static final int FLAG_NUMERIC = 0x0010;
    static final int FLAG_LIMITED = 0x0020;
    static final int FLAG_BIT64 = 0x0040;
    static final int FLAG_BIT128 = 0x0080;
    static final int FLAG_BIT256 = 0x0100;
    static final int FLAG_BIT512 = 0x0200;
    static final int FLAG_CHECKED = 0x0400;
    static final int FLAG_SET = 0x0800;
    static final int FLAG_DEFAULT = 0x1000;
    static final int FLAG_BIT8192 = 0x2000;

    static final int FLAG_MASK_ALL = 0xFFFF;

    String label;
    String value;
    int flags;

    Setting(String name, int index) {
        label = name;
        // The low bits hold index + 1 and share positions with the flag constants. Index 2 gives
        // 0x403, while index 7 gives 8, which is FLAG_BIT8 and sends setNumericValue down its text
        // branch.
        flags = index + 1 + FLAG_CHECKED;
        value = null;
    }

    String getCheckedText() {
        String result;

        if ((flags & FLAG_CHECKED) != 0) {
            result = new String("checked");
        }else {
            result = new String("");
        }

        return (result);
    }

    String getValueText() {
        String result;

        if ((flags & FLAG_NUMERIC) != 0) {
            // The casts assume the object is a RangedInteger when FLAG_NUMERIC is set and a
            // StringParameter otherwise; a plain Setting fails with ClassCastException.
            result = Integer.toString(((RangedInteger)(this)).initialValue);
        }else {
            result = ((StringParameter)(this)).initialValue;
        }

        return(result);
    }

    String getStoredValue() {
        String result;

        if (value == null) {
            result = new String("");
        }else {
            result = value;
        }
        return(result);
    }

    /** The text stored for this item (its value in the configuration file). */
    String getText() {
        return getStoredValue();
    }

    void setText(String text) {
        value = text;
        flags |= FLAG_SET;
    }

    int getFlags() {
        return(flags);
    }

    String getSecondaryText() {
        String result;

        if ((flags & FLAG_NUMERIC) != 0) {
            result = Integer.toString(((RangedInteger)(this)).value8);
        }else {
            result = ((StringParameter)(this)).value7;
        }

        return(result);
    }

    String getName() {
        return(label);
    }

    String getNumericText() {
        String result;

        if ((flags & FLAG_NUMERIC) != 0) {
            result = Integer.toString(((RangedInteger)this).getValue());
        }else {
            result = ((StringParameter)this).getDisplayValue();
        }

        return(result);
    }

    String getLowerLimitText() {
        String result;

        // Either FLAG_NUMERIC or FLAG_LIMITED alone is enough to take the RangedInteger branch.
        if ((flags & (FLAG_NUMERIC | FLAG_LIMITED)) == 0) {
            result = new String("");
        }else {
            result = Integer.toString(((RangedInteger)this).getMax());
        }

        return(result);
    }

    String getUpperLimitText() {
        String result;

        if ((flags & (FLAG_NUMERIC | FLAG_LIMITED)) == 0) {
            result = new String("");
        }else {
            result = Integer.toString(((RangedInteger)this).getMin());
        }

        return(result);
    }

    void setDefault() {

        // A default leaves an empty value and raises FLAG_CHECKED and FLAG_DEFAULT but not
        // FLAG_SET.
        value = "";
        flags |= FLAG_CHECKED;
        flags |= FLAG_DEFAULT;
        Logger.log(ERROR_BASE + 401, "Set Default: " + label);
    }

    void setValue(String newValue) {
        int numericValue;
        int pos;

        if ((flags & FLAG_NUMERIC) != 0) {
            // An empty numeric value skips parsing and is stored as an empty string.
            if (newValue.length() > 0) {
                try {
                    // Accepts either a plain integer or a minutes:seconds value.
                    if ((pos = newValue.indexOf(':')) >= 0) {
                        // Minutes:seconds text is turned into seconds and the stored text is
                        // replaced, e.g. 2:30 gives 150 and value becomes "150".
                        numericValue = (Integer.parseInt(newValue.substring(0, pos)) * 60) + Integer.parseInt(newValue.substring(pos + 1));
                        newValue = String.valueOf(numericValue);
                    }else {
                        numericValue = Integer.parseInt(newValue);
                    }
                    if ((flags & FLAG_LIMITED) != 0) {
                        RangedInteger temp = (RangedInteger)(this);
                        if (numericValue < temp.getMin() || numericValue > temp.getMax()) {
                            Logger.log(ERROR_BASE + 502, "Value outside limits: " + temp.getMin() + " < " + numericValue + " > " + temp.getMax());
                            // An out-of-range value is logged and dropped, leaving value and flags
                            // unchanged, as a parse failure below does.
                            return;
                        }
                    }
                }catch (NumberFormatException e) {
                    Logger.log(ERROR_BASE + 603, "Number Format Error - " + newValue);
                    return;
                }
            }
        }

        value = newValue;

        // The mask is applied in the same step, so clearing FLAG_CHECKED also drops any bits above
        // 16.
        flags &= ~(FLAG_CHECKED) & FLAG_MASK_ALL;
        flags |= FLAG_SET;

        Logger.log(ERROR_BASE + 104, "Set Name: " + label + "  to Value: " + value);
    }

    // Sets the bits given in newFlags and clears those given in oldFlags.
    void updateFlags(int newFlags, int oldFlags) {
        flags |= newFlags;
        // Bits in oldFlags are cleared after newFlags are set, so a bit named in both ends up
        // clear; e.g. flags 0x403 with newFlags 0x800 and oldFlags 0x400 gives 0x803.
        flags &= FLAG_MASK_ALL ^ oldFlags;
    }

    void setNumericValue(String newValue) {

        // With FLAG_BIT8 set, the text goes to StringParameter.setValue2; otherwise it is parsed
        // like in setValue, including the minutes:seconds form, and passed to
        // RangedInteger.setValue.
        if ((flags & FLAG_BIT8) != 0) {
            ((StringParameter)this).setValue2(newValue);
        }else {
            RangedInteger target = (RangedInteger)this;
            int numericValue;
            int pos;

            try {
                // Accepts either a plain integer or a minutes:seconds value.
                if ((pos = newValue.indexOf(':')) >= 0) {
                    numericValue = (Integer.parseInt(newValue.substring(0, pos)) * 60) + Integer.parseInt(newValue.substring(pos + 1));
                }else {
                    numericValue = Integer.parseInt(newValue);
                }
                target.setValue(numericValue);
            }catch (Exception ex) {
                // Any failure, in parsing or in the setter, returns without touching the flags.
                return;
            }
        }
        // Unlike setValue, success here raises FLAG_DEFAULT rather than FLAG_SET.
        flags &= ~(FLAG_CHECKED) & FLAG_MASK_ALL;
        flags |= FLAG_DEFAULT;
    }

}
