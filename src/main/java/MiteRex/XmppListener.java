package MiteRex;

/**
 * Receives the events of the XMPP component. Callbacks that take a boolean[] (subscription
 * requests and IQ stanzas) return the listener's decision through element 0 of that array.
 */
public interface XmppListener {

  // ----- Events -----
  
  /** 
  * This event fires during the connection process.
  * 
  * @param connectionEvent A short string indicating the type of event that occurred.
  * @param statusCode A numeric code associated with the event.
  * @param description Any additional information associated with the event.
  */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  
  /** 
  * This event is fired when the component connects.
  *
  * @param statusCode An indication as to whether the transaction was successful.
  * @param description A short description of this status.
  */
  public void fireConnected(int statusCode, String description);
   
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
  
  /** 
  * This event fires when protocol data is sent or received.
  * 
  * @param type The direction of the data.
  * @param packet The XML sent or received.
  */
  public void firePITrail(int type, String packet);
  
  /** 
  * Fired when a message is received.
  *
  * @param fromJID Source JID.
  * @param toJID Destination JID.
  * @param type The type of message.
  * @param subject The subject.
  * @param priority The priority of the message.
  * @param body The body.
  * @param thread Any threading information.
  * @param timestamp The timestamp of the message.
  * @param language The language of the message.
  * @param id The id of the message.
  */
  public void fireMessageIn(String fromJID, String toJID, String type, String subject, int priority, String body, String thread, String timestamp, String language, String id);
  
  /** 
  * Fired when presence information is received.
  * 
  * @param fromJID JID from which the presence originated.
  * @param type The type of presence.
  * @param show The availability of the contact.
  * @param priority The priority of the presence.
  * @param statusmsg The status message.
  */
  public void firePresence(String fromJID, String type, String show, int priority, String statusmsg);
  
  /** 
  * Fired when a subscription request is received.
  *
  * @param fromJID Who wants to subscribe.
  * @param type The type of subscription being requested.
  * @param deny Set the first element to true to deny the request.
  */
  public void fireSubscriptionRequest(String fromJID, String type, boolean[] deny);
  
  /** 
  * Fired when an IQ stanza is received.
  *
  * @param fromJID Who sent the query.
  * @param id The id of the stanza.
  * @param type The type of the stanza.
  * @param deny Set the first element to true to ignore the stanza.
  */
  public void fireIQ(String fromJID, String type, String id, boolean[] deny);
  
  /** 
  * This event is fired when the component finishes synchronizing.
  */
  public void fireSync();
  
  /** 
  * This event is fired when a contact in the buddy list changes.
  * 
  * @param index Zero-based index of the contact in the buddy list.
  */
  public void fireBuddyUpdate(int index);
  

}
