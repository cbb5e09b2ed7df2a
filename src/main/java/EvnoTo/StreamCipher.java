/*
 * HashBase fixed to SHA1; the no-argument constructor passes a null key.
 */
package EvnoTo;

public class StreamCipher extends HashBase {
	public StreamCipher() throws CryptoException {
		this(null);
	}

    public StreamCipher(byte[] key) throws CryptoException {
    	super("SHA1", key);
    }
}
