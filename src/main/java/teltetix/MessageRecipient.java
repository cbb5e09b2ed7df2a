package teltetix;

import MiteRex.ControlException;
import MiteRex.EmailAddress;

/**
 * MessageRecipient describes a recipient of a mail message.
 */
public class MessageRecipient implements Cloneable
{
  /**
     * An address of type 'to' (primary recipient).
     */
  public static final int rtTo = 0;
  /**
     * An address of type 'cc' (carbon copy, secondary recipient).
     */
  public static final int rtCc = 1;
  /**
     * An address of type 'bcc' (blind carbon copy).
     */
  public static final int rtBCc = 2;

  public EmailAddress recipient = null;

  public MessageRecipient()
  {
    this.recipient = new EmailAddress();
  }

  public MessageRecipient(String address)
  {
    this.recipient = new EmailAddress(address);
  }

  /**
   * The type is stored as given, with no range check here. rtTo, rtCc and rtBCc are the defined
   * values.
   */
  public MessageRecipient(String address, int type)
  {
    this.recipient = new EmailAddress(address, type);
  }

  /**
   * This wraps the given address without copying it, so changes made through either object show in
   * both.
   */
  public MessageRecipient(EmailAddress recipient)
  {
    this.recipient = recipient;
  }

  /**
     * The plain text portion of the email address, not a display name or full address.
     */
  public String getAddress()
  {
    return recipient.address;
  }
  public void setAddress(String value) throws TelteTixException
  {
    try
    {
      recipient.address = value;
    }
    catch (ControlException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
     * The display name of the email address.
     */
  public String getName()
  {
    // Name maps to the displayName field of the wrapped address.
    return recipient.displayName;
  }
  public void setName(String value) throws TelteTixException
  {
    try
    {
      recipient.displayName = value;
    }
    catch (ControlException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
     * Additional comments associated with the address.
     */
  public String getOptions()
  {
    // Options maps to the comment field of the wrapped address.
    return recipient.comment;
  }
  public void setOptions(String value) throws TelteTixException
  {
    try
    {
      recipient.comment = value;
    }
    catch (ControlException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
     * The type of address ('to', 'cc', 'bcc', etc).
     */
  public int getRecipientType()
  {
    // RecipientType maps to the type field and is compared against rtTo, rtCc and rtBCc.
    return recipient.type;
  }
  public void setRecipientType(int value) throws TelteTixException
  {
    try
    {
      recipient.type = value;
    }
    catch (ControlException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The copy wraps a clone of the EmailAddress rather than the same instance.
   */
  public Object clone() throws CloneNotSupportedException
  {
    return new MessageRecipient((EmailAddress)recipient.clone());
  }
}
