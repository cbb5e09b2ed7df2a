package EvnoTo;

/**
 * The base of dj. Its one caller only passes owner and context through this constructor.
 */
public class k {

    public k(Object owner, Object context) {
    }
}
