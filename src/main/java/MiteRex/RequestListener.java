package MiteRex;

/**
   ***********************************************************
    A listener for errors and for the completion of queued
    requests.
   ***********************************************************
*/
public interface RequestListener {

   /**
      ********************************************************
       An error condition occurred.
   
       @param errorCode The error code
       @param message The error message
       
      ********************************************************
   */
   void fireError(int errorCode, String message);

   /**
      ********************************************************
       An enqueued request was completed.
   
       @param internalID The ID of the completed request
       @param errorCode Zero on success, otherwise the error code
       @param message The result message
      ********************************************************
   */
   void fireRequestComplete(int internalID, int errorCode, String message);
}
