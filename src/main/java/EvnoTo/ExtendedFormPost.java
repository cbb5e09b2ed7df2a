/*
 * Adds nothing to HttpUploader; its one constructor passes the event target and provider straight
 * through.
 */
package EvnoTo;

public class ExtendedFormPost extends HttpUploader {

	public ExtendedFormPost(Object eventTarget, Object provider) {
		super(eventTarget, provider);
	}

}
