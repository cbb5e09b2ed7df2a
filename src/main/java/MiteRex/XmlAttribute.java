package MiteRex;

/**
 * One attribute of a parsed XML element: its local name, namespace prefix, namespace URI and value.
 */
public class XmlAttribute implements Cloneable {
   public String name = "";
   public String prefix = "";
   public String namespace = "";
   public String value = "";

   public XmlAttribute() {
   }

   public XmlAttribute(String name, String prefix, String namespace, String value) {
      this.name = name;
      this.prefix = prefix;
      this.namespace = namespace;
      this.value = value;
   }

   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new InternalError(e);
      }
   }
}
