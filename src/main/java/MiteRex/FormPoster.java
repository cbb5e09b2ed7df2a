/*
 * Collects form fields as FormPart objects and sends them through the inherited HTTP client in one
 * of three ways: a URL-encoded POST body, a multipart POST body built by a MimeEncoder, or a query
 * string appended to the URL for a plain download. Every action goes through perform, which
 * refuses to start while another action is marked busy and clears that mark when the action ends,
 * even on failure. Cancel bypasses the mark so it can stop a running request. Connection and
 * transfer callbacks go to the listener when it implements HttpListener.
 */
package MiteRex;

import java.net.URLEncoder;
import java.util.Vector;

public class FormPoster extends HttpClient {
  //Types for encodingType.
  private final static int ET_URL_ENCODED = 0;

  private final static int ET_MULTIPART = 1;

  private final static int ET_NONE = 2;

  // Actions handled by run(int).
  private final static int CANCEL = 0;

  private final static int DOWNLOAD_URL = 1;

  /**
   * Equal in value to POST. perform only compares against VALIDATE_URL, while POST is only handed
   * to super.run, so the two never meet.
   */
  private final static int VALIDATE_URL = 2;

  // Actions passed on to the base class.
  private final static int POST = 2;

  private final static int CHECK_URL = 4;

  // Actions of the multipart encoder.
  private final static int ENCODE_MESSAGE = 4;

  private final static int CLEAR_PARTS = 5;

  private final static int ENCODING_NONE = 0;

  private final static int RECEIVE = 1;

  private int busy = 0; // Action currently being performed, 0 when idle.

  /**
   * Assigning this field directly leaves the content type unchanged; setEncodingType updates both.
   */
  public int encodingType = ET_URL_ENCODED;

  // Vector to store the form information.
  public Vector fields = new Vector();

  // MimeEncoder used for encoding MultiPart fields.
  private MimeEncoder multipartBody = null;

  private HttpListener listener3 = null;

  public FormPoster(Object listener, Object app) {
    super(listener, app);
    if (listener instanceof HttpListener) {
      listener3 = (HttpListener) listener;
    }
    // The encoder gets no listener and -1 as its part maximum; its parts list is refilled on every
    // multipart send.
    multipartBody = new MimeEncoder(null, app);

    multipartBody.setMaxParts(-1);
  }

  public void addField(String lName, String value) throws ControlException {
    fields.add(new FormPart(lName, value));
  }


  public void cancel() throws ControlException {
    run(CANCEL);
  }



  public void validateUrl() throws ControlException {
    run(VALIDATE_URL);
  }

  public void beginRequest() throws ControlException {
    run(DOWNLOAD_URL);
  }

  public void sendRequest(String mUrl) throws ControlException {
    setUrl(mUrl);
    run(DOWNLOAD_URL);
  }

  /**
   * Builds name=value pairs joined by &, encoding each side with URLEncoder's single-argument form
   * (platform default charset, spaces as +). Fields (a, "1 2") and (b, "x&y") give a=1+2&b=x%26y;
   * with no fields the result is empty.
   */
  private String encodeFields() throws ControlException {
    StringBuffer aSb = new StringBuffer();
    for (int i = 0; i < fieldCount(); ++i) {
      // getField fills any null slot left by setFieldCount before it is read.
      FormPart ff = getField(i);

      // URLEncode each key and value pair.
      aSb.append (URLEncoder.encode(ff.name));
      aSb.append ('=');
      aSb.append (URLEncoder.encode(ff.value));
      if (i < fieldCount() - 1) {
        aSb.append ('&');
      }
    }

    return aSb.toString();
  }

  public void run(int action) throws ControlException {
    perform(action);
  }

  private void perform(int action) throws ControlException {
    // Cancel neither takes the lock nor checks busy, so it can interrupt an action that holds the
    // busy mark.
    if (action == CANCEL) {
      abortAndClose();
      return;
    }

    // Checking and setting busy in one synchronized block keeps two threads from both starting;
    // reset runs here, before the new action is marked.
    synchronized (lock) {
      if (busy != 0) {
        throw new ControlException(143, "Busy performing other action.");
      }
      reset();
      busy = action;
    }
    try {
      // Every action other than validation, including DOWNLOAD_URL, is sent according to
      // encodingType. URL-encoded and multipart data both go out as a POST, and only ET_NONE
      // performs a download. A value outside these three matches no case, and nothing is sent.
      if (action != VALIDATE_URL) {
        switch (encodingType) {
        case (ET_URL_ENCODED): {
          // Encode our values as the request body.
          setPostData(StringUtil.stringToBytes(encodeFields()));
          super.run(POST);
          break;
        }

        case (ET_MULTIPART): {
          // The encoder's parts list is emptied and then filled in place through the reference
          // taken below, so parts from an earlier send are not repeated.
          multipartBody.perform(CLEAR_PARTS);
          Vector parts = multipartBody.parts;
          FormPart f;
          for (int i = 0; i < fieldCount(); ++i) {
            f = getField(i);

            // Each field's value becomes the part body without transfer encoding, under a
            // form-data disposition header that names the field.
            f.setData(StringUtil.stringToBytes(f.value));
            f.setEncodingIndex(ENCODING_NONE);

            // Add the header to the part.
            f.parseHeaders("Content-Disposition: form-data; name=\"" + f.name + "\"" + "\r\n");
            parts.add(f);
          }

          // The content type is rebuilt with the encoder's boundary at send time, replacing the
          // value without a boundary that setEncodingType set.
          multipartBody.perform(ENCODE_MESSAGE);
          // Set the content-type to multipart.
          setContentType("multipart/form-data; boundary=\"" +
                         multipartBody.getBoundary() + "\"");

          setPostData(multipartBody.getMessageBytes());
          super.run(POST);
          break;
        }

        case (ET_NONE): {
          // Send the fields in the query string.
          String baseUrl = url;
          // For a url of /p and a field a=1 the download goes to /p?a=1; the finally restores the
          // bare url so repeated sends do not stack query strings.
          setUrl(url + "?" + encodeFields());
          try {
            super.run(DOWNLOAD_URL);
          }
          finally {
            setUrl(baseUrl);
          }
          break;
        }
      }
      }
      else {
        // Validation discards all fields, switches back to URL encoding (which also resets the
        // content type) and empties the encoder before the base class check.
        fields.clear();
        // Reset values for readability.
        setEncodingType(ET_URL_ENCODED);
        multipartBody.perform(CLEAR_PARTS);
        super.run(CHECK_URL);
      }
    }
    finally {
      synchronized (lock) {
        // Cleared in finally so that a failed action does not leave every later call refused with
        // error 143.
        busy = 0;
      }
    }
  }

  // Returns the action in progress, or 0 when idle.
  public int getAction() {
    return this.busy;
  }

  /**
   * Unknown values are stored but leave the content type as it was.
   */
  public void setEncodingType (int newValue) throws ControlException {
    encodingType = newValue;
    switch (encodingType) {
      case (ET_URL_ENCODED):
      {
        setContentType("application/x-www-form-urlencoded");
        break;
      }

      case (ET_MULTIPART):
      {
        setContentType("multipart/form-data");
        break;
      }

      case (ET_NONE):
      {
        setContentType("");
        break;
      }

      default:
        break;
    }
  }

  public FormPart getField(int index) throws ControlException {
    ensureField(index);

    return (FormPart) fields.elementAt(index);
  }
  /**
   * An index outside 0..size-1 fails with code 202; a valid index holding null is filled with an
   * empty FormPart, so getField never returns null.
   */
  public void ensureField(int index) throws ControlException {
    if ( (index < 0) || (index >= fields.size())) {
      throw new ControlException(202, "Invalid FormVarIndex.");
    }
    FormPart ff = (FormPart) fields.elementAt(index);
    if (ff == null) {
      // Add an empty field to fill the null element.
      fields.setElementAt(new FormPart(), index);
    }
  }

  public int fieldCount() {
    return fields.size();
  }

  public void setFieldCount (int newValue) throws ControlException {
    if (newValue < 0) {
      throw new ControlException(202, "Invalid FormVarCount.");
    }
    // Vector.setSize drops fields past the new count or pads with null slots, which ensureField
    // fills on first access.
    fields.setSize(newValue);
  }

  /****************************** callback methods **************************/
  public void notifyConnected(int statusCode, String description) {
    if (listener3 != null) listener3.fireConnected(statusCode, description);
  }

  public void notifyConnectionStatus(String connectionEvent, int statusCode,
                                      String description, String rawData) {
    if (listener3 != null)
      listener3.fireConnectionStatus(connectionEvent, statusCode, description);
  }
  
  public void notifyRedirect(String redirectURL, boolean[] canceled) {
    if (listener3 != null) listener3.fireRedirect(redirectURL, canceled);
  }

  public void notifyDisconnected(int statusCode, String description) {
    super.notifyDisconnected(statusCode, description);
    if (listener3 != null) listener3.fireDisconnected(statusCode, description);
  }

  public void notifyHeader(String field, String value) {
    if ( (listener3 != null) && (lastError == null))
      listener3.fireHeader(field, value);
  }

  public void notifyStatus(String httpVersion, int statusCode, String description) {
    if (listener3 != null) listener3.fireStatus(httpVersion, statusCode, description);
  }

  public void notifySetCookie(String name, String value, String expiration,
                    String domain, String path, boolean secure) {
    if ( (listener3 != null) && (lastError == null))
      listener3.fireSetCookie(name, value, expiration, domain, path, secure);
  }

  public void onProgress (int direction) {
    // Only the RECEIVE value is forwarded; other directions are ignored, as in onData and
    // onStateChanged.
    if (direction == RECEIVE) {
      if (listener3 != null) listener3.fireStartTransfer(direction);
    }
  }

  public void onData(int direction, long progress, byte[] text) {
    if (direction == RECEIVE) {
      if (listener3 != null) listener3.fireTransfer (direction, progress,
                             parts[direction].percentOf(progress), text);
    }
  }

  public void onStateChanged(int state) {
    if (state == RECEIVE) {
      if (listener3 != null) listener3.fireEndTransfer (state);
    }
  }

  public void fireError(int errorCode, String description) {
    if (listener3 != null) listener3.fireError(errorCode, description);
  }
}
