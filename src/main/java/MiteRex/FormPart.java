/*
 * A form-data MIME part that holds a field name and a text value and adds no content-type
 * parameters of its own.
 */
package MiteRex;

public class FormPart extends MimePart {
    public String value;

    public FormPart() {
        this("", "");
    }

    public FormPart(String name, String value) {
        setName(name);
        this.value = value;
        setContentDisposition("form-data");
    }

    public String buildContentTypeParams() {
        return "";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
