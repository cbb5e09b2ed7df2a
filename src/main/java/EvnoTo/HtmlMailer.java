package EvnoTo;

/**
 * Adds nothing to HtmlMailClient and only passes owner and context through.
 */
public class HtmlMailer extends HtmlMailClient {

    public HtmlMailer(Object owner, Object context) {
        super(owner, context);
    }
}
