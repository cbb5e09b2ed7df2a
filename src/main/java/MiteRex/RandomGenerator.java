package MiteRex;

public abstract class RandomGenerator {
	
	//
	// Create the default generator.
	//
	public static RandomGenerator getInstance() throws DigestException {
		return getInstance("RNG");
	}
	
	//
	// Create a named generator.
	//
	public static RandomGenerator getInstance(String algorithm) throws DigestException {
		if (DigestHelper.sameAlgorithm(algorithm, "RNG")) {
			return new SecureRandomBytes();
		} else {
			throw new DigestException("Random number generator " + algorithm + " is not supported.");
		}
	}
	
	//
	// Set the seed of a random generator.
	//
	public abstract void setSeed(byte data[]);
	
	//
	// Generate a number of random bytes.
	//
	public abstract void nextBytes(byte data[]);

}
