/*
 * Thrown for a null argument, with a message that names the parameter.
 */
package MiteRex;

public class NullArgumentException extends IllegalArgumentException 
{
	public NullArgumentException (String parameterName) 
	{
		super ("Parameter " + parameterName + " cannot be null.");
	}
}
