/*
 * Adds nothing to MimeMessage but a constructor passing both arguments.
 */
package EvnoTo;

public class MimeMessageSender extends MimeMessage {

    
    public MimeMessageSender(Object eventListener, Object target) 
    {
        super(eventListener, target);
    }

}
