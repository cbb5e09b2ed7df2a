package MiteRex;

/**
 * Used internally for miscellaneous functions.
 * 
 */

public class MailUtils {
	
	/**
	 * Generates an identifier from the object's hash code and the current time.
	 * 
	 * @param source The object whose hash code is used.
	 * @return The generated identifier
	 */
	public static String generateMessageId(Object source) {
    	String base = "";

    	base += source.hashCode();
    	
    	long stamp = System.currentTimeMillis();
    	stamp += base.hashCode();
    	
    	// Built from a hash code and the current time, so two calls in the same millisecond on the
    	// same object give the same result.
    	return ByteUtil.encode(8, ByteUtil.encode(6, base + stamp));
	}
	
	/**
	 * Appends the domain (including the '@') component of fromAddress
	 * to addressList if addressList contains no '@' and does not
	 * already contain that domain.
	 * 
	 * @param addressList The list of addresses.
	 * @param fromAddress The address containing the domain part to use.
	 * @return The address list, with the domain added if needed.
	 */
	public static String addDomain(String addressList, String fromAddress) {
		// The address is taken from between '<' and '>', or to the end if there is no '>'. This
		// only happens when the address contains '<'.
		if(fromAddress.indexOf("<") >= 0) {
			int i = fromAddress.indexOf("<") + 1;
			if(i > 0) {
				int j = fromAddress.indexOf(">", i);
				if(j > i) fromAddress = fromAddress.substring(i, j);
				else fromAddress = fromAddress.substring(i);
			}
		}
		
		if(addressList.indexOf("@") < 0) {
			String domain = "";
			int i = fromAddress.indexOf("@");
			if(i > 0) domain = fromAddress.substring(i);
			else domain = "@" + fromAddress;

			if(addressList.indexOf(domain) < 0) addressList += domain;
		}
		
		return addressList;
	}
}
