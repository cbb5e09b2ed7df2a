package MiteRex;

/** 
* Receives the events of the Whois component.
*/
public interface WhoisListener {

  // ----- Events -----
  
// --------------------
//	TCP Events
// --------------------
 
	/** 
 	* This event is fired when the component connects.
	* 
	* @param statusCode An indication as to whether the transaction was successful.
	* @param description A short description of this status. 
	*/
  public void fireConnected(int statusCode, String description);
 
	/** 
 	* This event fires during the connection process.
	* 
	* @param connectionEvent A short string indicating the type of event that occurred.
	* @param statusCode A numeric code associated with the event.
	* @param description Any additional information provided associated with the event.
	*/
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
 
	/** 
 	* This event is fired when the component disconnects.
	* 
	* @param statusCode An indication as to whether the transaction was successful.
	* @param description A short description of this status. 
	*/
  public void fireDisconnected(int statusCode, String description);
 
	/** 
 	* This event is fired when an error occurs.
	*
	* @param errorCode An error code.
	* @param description A text describing the error. 
	*/
  public void fireError(int errorCode, String description);
 

}
