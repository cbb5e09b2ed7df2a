/*
 * Holds one WebDAV resource property value with its name, namespace, status, language and
 * attribute text; the no-argument constructor sets all six to empty strings.
 */
package EvnoTo;

public class DavResourceInfo extends RecordBase
{
  public String namespace;
  public String value;
  public String status;
  public String name;
  public String lang;
  public String attributes;

  /**
   * Argument order differs from field order: attributes comes first and namespace fourth.
   */
  public DavResourceInfo(String p_attributes, String p_value, String p_name,
                         String p_namespace, String p_status,
                         String p_lang)
  {
    name = p_name;
    namespace = p_namespace;
    status = p_status;
    value = p_value;
    lang = p_lang;
    attributes = p_attributes;
  }

  public DavResourceInfo()
  {
    this.name = "";
    this.namespace = "";
    this.status = "";
    this.value = "";
    this.lang = "";
    this.attributes = "";
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
