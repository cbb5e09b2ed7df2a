package EvnoTo;

/**
 * This adds nothing beyond XmlJsonReader; both arguments pass straight through.
 */
public class PopConnection extends XmlJsonReader {
	/*
	* Creates an instance of PopConnection.
	*/
	
	public PopConnection(Object clientReference, Object clientValue) {
		super(clientReference,clientValue);
	}
}
