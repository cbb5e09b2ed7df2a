package EvnoTo;

/**
 * The base of dm. Its one caller only passes owner and context through this constructor.
 */
public class dn {

    public dn(Object owner, Object context) {
    }
}
