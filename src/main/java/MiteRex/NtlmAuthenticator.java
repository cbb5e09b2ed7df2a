/*
 * Builds the client side of an NTLM handshake. authenticate saves the credentials in fields,
 * answers an empty token with a type-1 message and parses any other token as the server's type-2
 * challenge, answering with a type-3 message. negotiatedFlags is set in type 1 and trimmed against
 * the server's flags in type 3, so type 3 relies on an earlier type-1 call on the same instance.
 */
package MiteRex;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Vector;

public class NtlmAuthenticator extends MimeBase {

	private static RandomGenerator secureRandom = new SecureRandomBytes();
	private static byte majorVersion = 0;
	private static byte minorVersion = 0;
	private static int buildNumber = 0;
	private static int revision = 15;
	private static final byte[] lmMagic = new byte[]{75, 71, 83, 33, 64, 35, 36, 37};
	private int negotiatedFlags = 0;
	private boolean skipAuthentication = false;
	private String charset = "ASCII";
	private String username = "";
	private String domain = "";
	private String password = "";
	private String workstation = "";
	private String localHostName = "";

	/**
	 * With skipAuthentication no NTLM message is built and the host name goes to localHostName;
	 * otherwise the upper-cased host name becomes the workstation sent in both messages.
	 */
	public NtlmAuthenticator(boolean skipAuthentication) {
		this.skipAuthentication = skipAuthentication;
		String hostName = "";
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		}
		catch (Exception exception) {
			// the host name stays empty when it cannot be resolved
		}
		if (skipAuthentication) {
			localHostName = hostName;
		}
		else {
			workstation = NtlmAuthenticator.toUpperCaseString(hostName);
		}
	}

	public byte[] authenticate(String target, String user, String userDomain, String userPassword, String hostName, byte[] token) {
		if (userDomain.length() == 0) {
			int separator = user.indexOf("\\");
			if (separator > -1) {
				userDomain = user.substring(0, separator);
				user = user.substring(separator + 1);
			}
		}
		if (!(user.equals(username) && userDomain.equals(domain) && userPassword.equals(password) && hostName.equals(localHostName))) {
			username = user;
			domain = userDomain;
			password = userPassword;
			localHostName = hostName;
		}
		if (!skipAuthentication)
			return token.length == 0 ? createType1Message() : createType3Message(token);
		return MimeBase.DEFAULT_TOKEN;
	}

	/**
	 * Appends the 8-byte version block: two single bytes, a 2-byte build number, three zero bytes
	 * and the revision byte.
	 */
	private static void writeDefaults(PacketBuffer packetBuffer) {
		packetBuffer.writeByte(majorVersion);
		packetBuffer.writeByte(minorVersion);
		packetBuffer.writeUnsignedShort(buildNumber);
		packetBuffer.writeBytes(new byte[3]);
		packetBuffer.writeByteInt(revision);
	}

	private static void writeFlaggedString(PacketBuffer packetBuffer, String text, String textCharset, int position, int[] flags, int flag) {
		byte[] data = NtlmAuthenticator.encodeString(text, textCharset);
		NtlmAuthenticator.writeFlaggedBuffer(packetBuffer, data, position, flags, flag);
	}

	/**
	 * The flag travels in a one-element array so the caller sees it ORed in; empty data writes
	 * nothing and leaves the flag clear.
	 */
	private static void writeFlaggedBuffer(PacketBuffer packetBuffer, byte[] data, int position, int[] flags, int flag) {
		if (data.length > 0) {
			NtlmAuthenticator.writeBuffer(packetBuffer, data, position);
			flags[0] |= flag;
		}
	}

	private static void writeStringBuffer(PacketBuffer packetBuffer, String text, String textCharset, int position) {
		byte[] data = NtlmAuthenticator.encodeString(text, textCharset);
		NtlmAuthenticator.writeBuffer(packetBuffer, data, position);
	}

	// writes the length, maximum length and offset of a security buffer, then appends its data
	private static void writeBuffer(PacketBuffer packetBuffer, byte[] data, int position) {
		// Empty data leaves the header zero. The offset written is the current packet length,
		// where the data goes next, so every header must be reserved before any payload.
		if (data.length > 0) {
			packetBuffer.writeShortAt(position + 0, data.length);
			packetBuffer.writeShortAt(position + 2, data.length);
			packetBuffer.writeIntAt(position + 4, packetBuffer.getLength());
			packetBuffer.writeBytes(data);
		}
	}

	private byte[] createType1Message() {
		PacketBuffer packetBuffer = new PacketBufferImpl();
		packetBuffer.writeNullTerminatedString("NTLMSSP");
		packetBuffer.writeInt(1);
		// Placeholder for the flags at offset 12, patched once the domain and workstation bits are
		// known.
		packetBuffer.writeInt(0);
		// Headers at offsets 16 and 24; with the version block the fixed part ends at 40, where
		// the first string's data starts.
		packetBuffer.writeLong(0L);
		packetBuffer.writeLong(0L);
		NtlmAuthenticator.writeDefaults(packetBuffer);
		int[] flags = new int[]{-1576500729};
		// negotiatedFlags takes the value before the domain and workstation bits are ORed in.
		negotiatedFlags = flags[0];
		NtlmAuthenticator.writeFlaggedString(packetBuffer, domain, charset, 16, flags, 4096);
		NtlmAuthenticator.writeFlaggedString(packetBuffer, workstation, charset, 24, flags, 8192);
		packetBuffer.writeIntAt(12, flags[0]);
		return packetBuffer.toByteArray();
	}

	private byte[] createType3Message(byte[] token) {
		PacketBuffer challengePacket = new PacketBufferImpl(token);
		String signature = challengePacket.readNullTerminatedString();
		if (!signature.equals("NTLMSSP"))
			throw new ControlException(0, "Could not process server's NTLM authentication token: invalid signature.");
		int messageType = challengePacket.readInt();
		if (messageType != 2)
			throw new ControlException(0, "Could not process server's NTLM authentication token: invalid message type.");
		short targetNameLength = challengePacket.readShort();
		challengePacket.readShort();
		int targetNameOffset = challengePacket.readInt();
		String targetName = "";
		int serverFlags = challengePacket.readInt();
		// Server bit 1 selects UTF-16LE for all later strings and clears bit 2 from the reply's
		// flags; without bit 1, bit 2 must be set or the token is rejected.
		if ((serverFlags & 1) == 1) {
			negotiatedFlags &= ~2;
			charset = "UTF-16LE";
		}
		else if ((serverFlags & 2) != 2) {
			throw new ControlException(0, "Could not process server's NTLM authentication token: no charset negotiated.");
		}
		// At least one of the 524288 and 512 bits is required; if 524288 is missing it is also
		// cleared from the reply, which selects the response branch below.
		if ((serverFlags & 524288) != 524288 && (serverFlags & 512) != 512)
			throw new ControlException(0, "Could not process server's NTLM authentication token: no NTLM version negotiated.");
		if ((serverFlags & 524288) != 524288)
			negotiatedFlags &= ~524288;
		if ((serverFlags & 4) == 4) {
			byte[] targetNameBytes = challengePacket.readBytesAt(targetNameOffset, targetNameLength);
			targetName = NtlmAuthenticator.decodeString(targetNameBytes, charset);
			negotiatedFlags |= 8388608;
		}
		byte[] challenge = challengePacket.readBytes(8);
		challengePacket.readBytes(8);
		short targetInfoLength = challengePacket.readShort();
		challengePacket.readShort();
		int targetInfoOffset = challengePacket.readInt();
		Vector<AvPair> avPairs = new Vector<AvPair>();
		// Target info, read only with server bit 8388608, is parsed as AvPair entries until one
		// with id 0.
		if ((serverFlags & 8388608) == 8388608) {
			PacketBufferImpl targetInfo = new PacketBufferImpl(challengePacket.readBytesAt(targetInfoOffset, targetInfoLength));
			AvPair avPair = new AvPair(targetInfo);
			while (avPair.id != 0) {
				avPairs.addElement(avPair);
				avPair = new AvPair(targetInfo);
			}
		}
		// Consumes the 8-byte version block; a token too short to contain it is rejected here.
		challengePacket.readByte();
		challengePacket.readByte();
		challengePacket.readShort();
		challengePacket.readBytes(3);
		challengePacket.readByte();
		PacketBuffer responsePacket = new PacketBufferImpl();
		responsePacket.writeNullTerminatedString("NTLMSSP");
		responsePacket.writeInt(3);
		// Six zeroed headers fill offsets 12 to 59, flags sit at 60 and the version block ends at
		// 72, where the payload starts.
		responsePacket.writeLong(0L);
		responsePacket.writeLong(0L);
		responsePacket.writeLong(0L);
		responsePacket.writeLong(0L);
		responsePacket.writeLong(0L);
		responsePacket.writeLong(0L);
		responsePacket.writeInt(negotiatedFlags);
		NtlmAuthenticator.writeDefaults(responsePacket);
		byte[] ntHash = ntResponse();
		byte[] lmResponse = null;
		byte[] ntChallengeResponse = null;
		byte[] sessionKey = MimeBase.DEFAULT_TOKEN;
		// With the 0x80000 bit still set, the NT response encrypts the first 8 bytes of MD5 over
		// challenge plus a random 8-byte client nonce, and the LM response is that nonce followed
		// by 16 zero bytes.
		if ((negotiatedFlags & 0x80000) == 524288) {
			byte[] clientNonce = new byte[8];
			secureRandom.nextBytes(clientNonce);
			PacketBuffer nonceBuffer = new PacketBufferImpl();
			nonceBuffer.writeBytes(challenge);
			nonceBuffer.writeBytes(clientNonce);
			byte[] sessionHash = NtlmAuthenticator.md5Hash(nonceBuffer.toByteArray());
			ntChallengeResponse = NtlmAuthenticator.desResponse(ntHash, sessionHash);
			lmResponse = new byte[24];
			System.arraycopy(clientNonce, 0, lmResponse, 0, 8);
			for (int i = 8; i < 24; ++i)
				lmResponse[i] = 0;
		}
		else {
			// Otherwise the challenge is encrypted directly; with bit 1024 the LM response repeats
			// the NT response, else it comes from the LM password hash.
			ntChallengeResponse = NtlmAuthenticator.desResponse(ntHash, challenge);
			if ((negotiatedFlags & 1024) == 1024) {
				lmResponse = ntChallengeResponse;
			}
			else {
				byte[] passwordLmHash = NtlmAuthenticator.lmHash(password);
				lmResponse = NtlmAuthenticator.desResponse(passwordLmHash, challenge);
			}
		}
		// Payload goes domain, user, workstation, LM, NT, session key while each header keeps its
		// fixed offset; e.g. a 2-byte ASCII domain lands at 72 and the user data at 74.
		NtlmAuthenticator.writeStringBuffer(responsePacket, domain, charset, 28);
		NtlmAuthenticator.writeStringBuffer(responsePacket, username, charset, 36);
		NtlmAuthenticator.writeStringBuffer(responsePacket, workstation, charset, 44);
		NtlmAuthenticator.writeBuffer(responsePacket, lmResponse, 12);
		NtlmAuthenticator.writeBuffer(responsePacket, ntChallengeResponse, 20);
		NtlmAuthenticator.writeBuffer(responsePacket, sessionKey, 52);
		return responsePacket.toByteArray();
	}

	private static byte[] encodeString(String string, String charsetName) {
		try {
			return string.getBytes(charsetName);
		}
		catch (UnsupportedEncodingException exception) {
			String message = "Could not get bytes for charset \"" + charsetName + "\".";
			throw new ControlException(exception, 0, message);
		}
	}

	private static String decodeString(byte[] data, String charsetName) {
		try {
			return new String(data, charsetName);
		}
		catch (UnsupportedEncodingException exception) {
			String message = "Could not get string for charset \"" + charsetName + "\".";
			throw new ControlException(exception, 0, message);
		}
	}

	private static byte[] md4Hash(byte[] data) {
		try {
			return new Md4Digest().digest(data);
		}
		catch (DigestException exception) {
			throw new ControlException(exception, 0, "Could not create MD4 hash.");
		}
	}

	private static byte[] md5Hash(byte[] data) {
		try {
			return new Md5Digest().digest(data);
		}
		catch (DigestException exception) {
			throw new ControlException(exception, 0, "Could not create MD5 hash.");
		}
	}

	/**
	 * Spreads the 56 bits of a 7-byte key over the top seven bits of eight bytes, then fixes
	 * parity: FF 00 00 00 00 00 00 becomes FE 80 01 01 01 01 01 01, the low bit of key[0] moving
	 * to the top of expanded[1].
	 */
	private static byte[] expandDesKey(byte[] key) {
		byte[] expanded = new byte[8];
		expanded[0] = (byte)(key[0] & 254);
		expanded[1] = (byte)((key[0] << 7 | (key[1] & 255) >> 1) & 254);
		expanded[2] = (byte)((key[1] << 6 | (key[2] & 255) >> 2) & 254);
		expanded[3] = (byte)((key[2] << 5 | (key[3] & 255) >> 3) & 254);
		expanded[4] = (byte)((key[3] << 4 | (key[4] & 255) >> 4) & 254);
		expanded[5] = (byte)((key[4] << 3 | (key[5] & 255) >> 5) & 254);
		expanded[6] = (byte)((key[5] << 2 | (key[6] & 255) >> 6) & 254);
		expanded[7] = (byte)(key[6] << 1 & 254);
		// set the low bit so that every key byte has odd parity
		for (int i = 0; i < expanded.length; ++i) {
			byte value = expanded[i];
			boolean evenParity = ((value >>> 7 ^ value >>> 6 ^ value >>> 5 ^ value >>> 4 ^ value >>> 3 ^ value >>> 2 ^ value >>> 1) & 1) == 0;
			if (!evenParity)
				continue;
			expanded[i] |= 1;
		}
		return expanded;
	}

	private static void desEncryptInto(byte[] key, byte[] input, byte[] output, int outputOffset) {
		// A key that KeyValidator reports as weak or semi-weak yields eight zero bytes; otherwise
		// the first 8 input bytes are DES-encrypted into output at outputOffset.
		if (KeyValidator.isWeakKey(key) || KeyValidator.isSemiWeakKey(key)) {
			for (int i = outputOffset; i < outputOffset + 8; ++i) {
				output[i] = 0;
			}
		}
		else {
			try {
				SymmetricCipher symmetricCipher = new DesCipher();
				DigestHelper.setBufferOffset(symmetricCipher, 1);
				DigestHelper.setBufferLength(symmetricCipher, 2);
				DigestHelper.setStateBytes(symmetricCipher, key);
				symmetricCipher.getEncryptor().encrypt(input, 0, 8, output, outputOffset);
			}
			catch (Exception exception) {
				throw new ControlException(exception, 0, "Could not DES-encrypt data.");
			}
		}
	}

	/**
	 * Splits a 16-byte hash into three 7-byte keys, the last being bytes 14 and 15 followed by
	 * five zeros, and fills the 24-byte response with one encryption of the challenge per key.
	 */
	private static byte[] desResponse(byte[] hash, byte[] challenge) {
		byte[] response = new byte[24];
		byte[] firstKey = StringUtil.subarray(hash, 0, 7);
		byte[] secondKey = StringUtil.subarray(hash, 7, 7);
		byte[] thirdKey = new byte[]{hash[14], hash[15], 0, 0, 0, 0, 0};
		NtlmAuthenticator.desEncryptInto(NtlmAuthenticator.expandDesKey(firstKey), challenge, response, 0);
		NtlmAuthenticator.desEncryptInto(NtlmAuthenticator.expandDesKey(secondKey), challenge, response, 8);
		NtlmAuthenticator.desEncryptInto(NtlmAuthenticator.expandDesKey(thirdKey), challenge, response, 16);
		return response;
	}

	private static String toUpperCaseString(String string) {
		return string.toUpperCase();
	}

	private byte[] ntResponse() {
		byte[] passwordBytes = NtlmAuthenticator.encodeString(password, "UTF-16LE");
		return NtlmAuthenticator.md4Hash(passwordBytes);
	}

	/**
	 * Upper-cases the password, takes its US-ASCII bytes, zero-pads or cuts them to 14 and uses
	 * each 7-byte half as a key over lmMagic, giving 16 bytes.
	 */
	private static byte[] lmHash(String string) {
		byte[] passwordBytes = NtlmAuthenticator.encodeString(string.toUpperCase(), "US-ASCII");
		byte[] firstHalf = new byte[7];
		byte[] secondHalf = new byte[7];
		int i = 0;
		int limit = Math.min(7, passwordBytes.length);
		while (i < limit) {
			firstHalf[i] = passwordBytes[i++];
		}
		while (i < 7) {
			firstHalf[i] = 0;
			++i;
		}
		limit = Math.min(14, passwordBytes.length);
		while (i < limit) {
			secondHalf[i - 7] = passwordBytes[i++];
		}
		while (i < 14) {
			secondHalf[i - 7] = 0;
			++i;
		}
		byte[] hash = new byte[16];
		NtlmAuthenticator.desEncryptInto(NtlmAuthenticator.expandDesKey(firstHalf), lmMagic, hash, 0);
		NtlmAuthenticator.desEncryptInto(NtlmAuthenticator.expandDesKey(secondHalf), lmMagic, hash, 8);
		return hash;
	}

}
