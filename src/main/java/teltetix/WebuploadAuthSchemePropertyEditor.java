/*
 * Converts the integer authorization-scheme property to and from its constant names for bean
 * editing. tags and values are parallel arrays, so index i pairs a name with its number, and
 * getAsText and setAsText search them in a linear scan.
 */
package teltetix;

import java.beans.PropertyEditorSupport;

public class WebuploadAuthSchemePropertyEditor extends PropertyEditorSupport
{

  private static String []tags = { "authBasic",
                                   "authDigest",
                                   "authProprietary",
                                   "authNone",
                                   "authNtlm"
                                   };

  private static int []values = { 0,1,2,3,4 };

  public String[] getTags()
  {
    return tags;
  }

  public String getJavaInitializationString()
  {
    Object value = this.getValue();
    return value.toString();
  }

  public String getAsText()
  {
    int value = ((Integer)this.getValue()).intValue();
    for (int i = 0; i < values.length; ++i)
    {
      if (value == values[i]) return tags[i];
    }
    // A value outside 0 to 4, such as 7, matches no entry and shows as empty text.
    return "";
  }

  public void setAsText(String tag) throws IllegalArgumentException
  {
    for (int i = 0; i < tags.length; ++i)
    {
      if (tag.equals(tags[i]))
      {
        setValue(new Integer(values[i]));
        return;
      }
    }
    // Matching uses equals, so case counts: "authbasic" is rejected.
    throw new IllegalArgumentException("bad property value");
  }
}
