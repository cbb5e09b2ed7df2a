package teltetix;

/**
 * The MessagePart details the properties of a part of an email message.
 *
 */

public class MessagePart
	  implements Cloneable
{
  /**
   * The getters read the fields of this object directly, so they reflect any later change to it.
   */
  public MiteRex.MessagePart part = null;

  public MessagePart()
  {
	  part = new MiteRex.MessagePart();
  }

  /**
   * This wraps the given part without copying it.
   */
  public MessagePart(MiteRex.MessagePart part)
  {
	  this.part = part;
  }

  /**
   * The Content-Encoding used on the part (if applicable).
   */
  public String getContentEncoding()
  {
    return part.contentEncoding;
  }

  /**
   * The Content-Type used on the part.
   */
  public String getContentType()
  {
    return part.contentType;
  }

  /**
   * The name of the file associated with this part, if any.
   */
  public String getFileName()
  {
    return part.fileName;
  }

  /**
   * The Content-ID used on the part.
   */
  public String getId()
  {
    return part.id;
  }

  public String getMultipartMode()
  {
    return part.multipartMode;
  }

  /**
   * The additional Content-Type parameters (such as character set).
   */
  public String getParameters()
  {
    return part.parameters;
  }

  /**
   * The size, in bytes, of the part.
   */
  public int getSize()
  {
    return part.size;
  }

  /**
   * The copy wraps a clone of the inner part rather than the same instance.
   */
  public Object clone() throws CloneNotSupportedException
  {
    return new MessagePart((MiteRex.MessagePart)part.clone());
  }
}
