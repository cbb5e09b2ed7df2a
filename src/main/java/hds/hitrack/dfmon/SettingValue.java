package hds.hitrack.dfmon;

/**
A setting object.
*/
final class SettingValue
{
	/** The value for boolean settings. */
	boolean boolValue;

	/** Indicates that the object is boolean type */
	boolean isBoolean;

	/** The value of the object if not boolean */
	String textValue;

	/**
	Create a boolean setting value.
	@param value the boolean
	*/
	SettingValue(boolean value)
	{
		boolValue = value;
		isBoolean = true;
		textValue = null;
	}

	/**
	Create a setting with a text value.
	@param value the text
	*/
	SettingValue(String value)
	{
		// A text setting always reports false as its boolean value.
		boolValue = false;
		isBoolean = false;
		textValue = value;
	}
}
