package EvnoTo;

/**
 * Adds nothing to df and only passes owner and context through.
 */
public class de extends df {

    public de(Object owner, Object context) {
        super(owner, context);
    }
}
