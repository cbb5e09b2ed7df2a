/*
 * Holds one SOAP parameter as a name, a value and an attribute string, all public and empty by
 * default; clone returns the shallow copy made by Object.clone.
 */
package MiteRex;

public class ReportPage implements Cloneable
{
  public String attributes = "";

  public String name = "";

  public String value = "";

  public ReportPage()
  {
    this("", "");
  }

  public ReportPage(String name, String value)
  {
    this(name, value, "");
  }

  public ReportPage(String name, String value, String pAttributes)
  {
    super();
    this.name       = name;
    this.value      = value;
    attributes = pAttributes;
  }

  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
