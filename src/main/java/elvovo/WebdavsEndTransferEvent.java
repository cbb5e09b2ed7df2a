package elvovo;

/* This is the Webdavs end transfer event class. */
public class WebdavsEndTransferEvent extends java.util.EventObject
{
	/**
	 * Stays 0 unless the code that fires the event sets it.
	 */
	public int direction = 0;

	public WebdavsEndTransferEvent(Object source)
	{
		super(source);
	}
}
