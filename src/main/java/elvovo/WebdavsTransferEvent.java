package elvovo;

/* This is the Webdavs transfer event class. */
public class WebdavsTransferEvent extends java.util.EventObject
{
	/**
	 * Fields start at 0 or null until the code that fires the event fills them in.
	 */
	public int direction = 0;
	public long bytesTransferred = (long) 0;
	public int percentDone = 0;
	public byte[] text = null;

	public WebdavsTransferEvent(Object source)
	{
		super(source);
	}
}
