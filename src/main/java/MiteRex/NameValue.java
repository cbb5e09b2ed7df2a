package MiteRex;

//
// NameValue is a name/value pair.
//
public class NameValue extends ListEntry {
    public String name = "";
    public String value = "";

    public NameValue() {
        this("", "");
    }

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

	//
	// Append a value (for multiple-value fields).
	//
    public void appendValue(String text) {
        if (value.length() > 0) {
            value += " ";
        }
        value += text;
    }

	//
	// Returns true if the field name matches a name (case-insensitive).
	//
    public boolean isName(String fieldName) {
        return fieldName.equalsIgnoreCase(name);
    }

}
