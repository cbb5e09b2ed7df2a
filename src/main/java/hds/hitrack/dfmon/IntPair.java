package hds.hitrack.dfmon;

/**
 * Pure data structure that holds a pair of int values.
 *
 */
final class IntPair
{
	/**
	 * These are public mutable fields. No equals is defined, so pairs compare by identity.
	 */
	public int first;
	public int second;

	/**
	 * Construct an IntPair from the two supplied values.
	 * 
	 * @param first The value for the first part of this pair
	 * @param second The value for the second part of this pair
	 */
	IntPair (int first, int second)
	{
		super ();

		this.first = first;
		this.second = second;
	}

}
