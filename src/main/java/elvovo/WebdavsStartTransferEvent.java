package elvovo;

/* This is the Webdavs start transfer event class. */
public class WebdavsStartTransferEvent extends java.util.EventObject
{
	/**
	 * Stays 0 unless the code that fires the event sets it.
	 */
	public int direction = 0;

	public WebdavsStartTransferEvent(Object source)
	{
		super(source);
	}
}
