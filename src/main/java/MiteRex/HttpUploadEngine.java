/*
 * Builds and sends a multipart/form-data HTTP request from two lists, formVars of FormPart fields
 * and fileVars of FileUpload files. It relays the base client's events to an optional
 * HttpUploadListener. Every public action goes through run to performAction. That method marks the
 * engine busy under lock, encodes the parts through the MimeEncoder into a temporary file that
 * becomes the request body, and hands off to the base client. It then deletes the file, rethrows
 * any pending error and clears the busy state.
 */
package MiteRex;

import java.io.File;
import java.util.Vector;

/**
* Uploads form fields and files as a multipart/form-data request.
*/
public class HttpUploadEngine extends HttpClient {

  // ----- Constants and Fields -----

  // Public constants and variables.

  public static final int
    BUSY_ERROR_CODE = 532;
    
  public MimeEncoder request;
  public Vector formVars;
  public Vector fileVars;

  // Private constants and variables.

  private HttpUploadListener listener8;
  /**
   * Action in progress: 0 idle, 1 upload, 2 validate; any nonzero value means busy.
   */
  private int action2;
  
  // ----- Base Class Overrides -----
  
  public HttpUploadEngine(Object listener, Object parent) {
    super(listener, parent);
    action2 = 0;
    formVars = new Vector();
    fileVars = new Vector();
    if (listener instanceof HttpUploadListener) {
      listener8 = (HttpUploadListener) listener;
    }
    // Built once and reused by every upload; performAction appends each part to its parts list.
    request = new MimeEncoder(null, parent);
    request.useCrLf = false;
    request.setMaxParts(-1);
  }
  
  /**
   * Only the DontFoldHeaders setting is answered by the encoder; every other name goes to the base
   * client.
   */
  public String readHeader(NameValuePair config) throws ControlException {
    if (config.matchesName("DontFoldHeaders")) {
      return request.readHeader(config);
    }  
    return super.readHeader(config);
  }
      
  // ----- Public Methods -----
  
  public void addFileVar(String fieldName, String filePath) throws ControlException {
    fileVars.add(new FileUpload(fieldName, filePath, null));
  }

  public void addFormVar(String fieldName, String fieldValue) throws ControlException {
    formVars.add(new FormPart(fieldName, fieldValue));
  }

  /**
   * Action 0 skips the busy check, so it is accepted even while another action is running.
   */
  public void reset9() throws ControlException {
    run(0);
  }

  public void validateUrl() throws ControlException {
    run(2);
  }

  public void upload() throws ControlException {
    run(1);
  }

  public void uploadTo(String formUrl) throws ControlException {
    setUrl(formUrl);
    run(1);
  }

  // ----- Public Interface -----

  public FormPart getFormVar(int index) throws ControlException {
    ensureFormVar(index);
    return (FormPart)formVars.elementAt(index);
  }

  /**
   * Fills slots left null when setFormVarCount grows the list through setSize. For example, with 2
   * fields, growing to 4 and then reading index 3 stores and returns a new empty FormPart.
   */
  public void ensureFormVar(int index) throws ControlException {
    if ((index < 0) || (index >= formVars.size())) { 
      throw new ControlException(202, "Invalid FormVarIndex.");}
    if (formVars.elementAt(index) == null) {
      formVars.setElementAt(new FormPart(), index);
    }
  }

  /**
   * Returns the form field count, which performAction uses as its loop bound; checkStatus plays
   * the same role for files.
   */
  public int finishResponse() {
    return formVars.size();
  }

  private void setFormVarCount(int newSize) throws ControlException {
    if (newSize < 0) {throw new ControlException(202, "Invalid FormVarCount.");}
    formVars.setSize(newSize);
  }

  public void addFormVar(FormPart formField) {
    formVars.add(formField);
  }

  public void removeFormVar(int index) {
    formVars.removeElementAt(index);
  }

  public FileUpload getFileVar(int index) throws ControlException {
    ensureFileVar(index);
    return (FileUpload)fileVars.elementAt(index);
  }

  public void ensureFileVar(int index) throws ControlException {
    if ((index < 0) || (index >= fileVars.size())) { 
      throw new ControlException(202, "Invalid FileVarIndex.");
    }
    if (fileVars.elementAt(index) == null) {
      fileVars.setElementAt(new FileUpload(), index);
    }
  }

  public int checkStatus() {
    return fileVars.size();
  }

  /**
   * Only grows the list, filling new slots with empty FileUpload parts; a size at or below the
   * current one leaves the list unchanged.
   */
  private void setFileVarCount(int newSize) throws ControlException {
    if (newSize < 0) {
      throw new ControlException(202, "Invalid FileVarCount.");
    }
    if (newSize > fileVars.size()) {
      for (int i = fileVars.size(); i < newSize; i++) {
        fileVars.add(new FileUpload());
      }
    }
  }

  public void addFileVar(FileUpload fileField) {
    fileVars.add(fileField);
  }

  public void removeFileVar(int index) {
    fileVars.removeElementAt(index);
  }

  // ----- Protected Interface  -----

  public int getAction() {
    return action2;
  }

  public void run(int actCode) throws ControlException {
    performAction(actCode);
  }  

  // ----- Private Methods -----

  private void performAction(int action) throws ControlException {
    File tempFile = null;
    if (action == 0) {abortAndClose(); return;}
    // Update action.
    synchronized(lock) {
      if (action2 != 0) { 
        throw new ControlException(BUSY_ERROR_CODE, "Busy performing current action.");
      }
      reset();
      action2 = action;
    }
    // Perform action.
    try {
      switch (action) {
        case 1: {	// Perform the actual request
          // Collect the MimeParts that will compose the request.
          request.perform(5);
          int formCount = finishResponse();
          int fileCount = checkStatus();
          Vector parts = request.parts;
          // Add completed form fields to the MimeEncoder.
          for (int i = 0; i < formCount; i++) {
            FormPart formField = getFormVar(i);
            // Add the encoded form field to the MimeEncoder vector.
            formField.setData(StringUtil.toBytes(formField.value));
            formField.setEncodingIndex(0);
            formField.setEncoding("");
            formField.setContentType("");
            parts.add(formField);
          }
          // Add selected files to the MimeEncoder.
          for (int i = 0; i < fileCount; i++) {
            MimePart file = getFileVar(i);
            file.setContentType("application/octet-stream");
            // Files are sent as octet-stream with encoding index 4, unlike form fields.
            file.setEncodingIndex(4);
            file.setEncoding("");
            parts.add(file);
          }
          // Encode the parts into a temporary file and send that file
          // as the request body.
          if (formCount + fileCount > 0) {
            tempFile = ParserBase.tempFiles.createTempFile();
            request.setMessageBytes(StringUtil.toBytes(tempFile.toString()));
            request.perform(3);
            // The boundary must be the one the encoder just wrote into the file, or the parts
            // cannot be split apart.
            setContentType("multipart/form-data; boundary=\"" + request.getBoundary() + "\"");
            setInputFile(tempFile.toString());
          }
          // Send the request.
          super.run(2);
        } break;
        case 2: {
          // Empties the form field list before the base client's action 4.
          setFormVarCount(0);
          setFileVarCount(0);
          super.run(4); 
        } break;
        default:
          break;
      }
    } finally {
      // Delete the temporary file.
      if (tempFile != null) {
        // A delete failure is reported through reportError with code 304 rather than thrown, so it
        // does not replace the request's own outcome.
        try {tempFile.delete();} catch (Exception e) {
          reportError(new ControlException(304, "Could not delete temporary file \"" + tempFile.getName() + "\".")); }
      }
      // Update state.
      synchronized(lock) {
        try {
          if (lastError != null) {
            // Error 201 also drops the connection before the pending error is rethrown.
            if ((lastError.errorCode) == 201) {
              disconnectQuietly();
            }
            throwPendingError();
          }
        } finally {
          // In an inner finally, so the busy flag is cleared and endAction runs even when
          // throwPendingError throws.
          action2 = 0;
          endAction();
        }
      }
    }      
  }

  // ----- Event Firers -----
    
  public void notifyConnected(int statusCode, String description) {
    if (listener8 != null) {listener8.fireConnected(statusCode, description);}   
  }

  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String eventData) {
    if (listener8 != null) {listener8.fireConnectionStatus(connectionEvent, statusCode, description);}
  }

  public void notifyRedirect(String location, boolean[] cancel) {
    if (listener8 != null) {listener8.fireRedirect(location, cancel);} 
  }

  public void notifyDisconnected(int statusCode, String description) {
    super.notifyDisconnected(statusCode, description);
    if (listener8 != null) {listener8.fireDisconnected(statusCode, description);}  
  }

  public void fireError(int errorCode, String description) {
    if (listener8 != null) {listener8.fireError(errorCode, description);}  
  }

  public void notifyHeader(String field, String value) {
    // Header and cookie events are withheld once an error is pending.
    if ((listener8 != null) && (lastError == null)) {listener8.fireHeader(field, value);}
  }

  public void notifyStatus(String httpVersion, int statusCode, String description) {
    if (listener8 != null) {listener8.fireStatus(httpVersion, statusCode, description);}
  }

  public void notifySetCookie(String name, String value, String domain, String path, String expires, boolean secure) {
    if ((listener8 != null) && (lastError == null)) {listener8.fireSetCookie(
        name, value, domain, path, expires, secure);
    }
  }

  public void onProgress(int actCode) {
    if (listener8 != null) {
      // Act code 0 is the request upload, reported as a percentage that starts at 0 and ends at
      // 100 in onStateChanged; other codes get their own start, transfer and end events.
      if (actCode == 0) {listener8.fireUploadProgress(0);}
      else {listener8.fireStartTransfer(actCode);}
    }
  }

  public void onData(int actCode, long bytesSoFar, byte[] chunk) {
    if (listener8 != null) {
      // percentOf on the part for this act code turns the byte count into the percentage sent to
      // the listener.
      int percent = parts[actCode].percentOf(bytesSoFar);
      if (actCode == 0) {listener8.fireUploadProgress(percent);} 
      else {listener8.fireTransfer(actCode, bytesSoFar, percent, chunk);}
    }
  }

  public void onStateChanged(int actCode) {
    if (listener8 != null) {
      if (actCode == 0) {listener8.fireUploadProgress(100);}
      else {listener8.fireEndTransfer(actCode);}
    }
  }


}
