/*
 * Abstract base for DSA signers. create returns a DefaultDsaSignature for the name "DSA" and
 * throws DigestException for any other name, and createDefault calls it with "DSA".
 */
package MiteRex;

public abstract class DsaSignature extends SignerBase
{
	public static SignerBase createDefault() throws Exception
	{
		return create("DSA");
	}

	public static SignerBase create(String algorithm) throws DigestException
	{
		if (algorithm.equals("DSA"))
		{
			return new DefaultDsaSignature();
		}
		else
		{
			throw new DigestException("DSA implementation " + algorithm + " is not supported.");
		}
	}

	public abstract byte[] sign(byte[] rgbHash) throws DigestException;

	public abstract DsaKeyParts getParameters(boolean getPrivate) throws DigestException;

	public abstract void setParameters(DsaKeyParts parameters) throws DigestException;

	public abstract boolean verifyRaw(byte[] rgbHash, byte[] signature) throws DigestException;
}
