/*
 * Maps the integer followRedirects property to and from three names, so a bean tool can offer it
 * as a choice list. tags[i] and values[i] form one pair, so the arrays must keep the same length
 * and order.
 */
package elvovo;

import java.beans.PropertyEditorSupport;

public class AtomsFollowRedirectsPropertyEditor extends PropertyEditorSupport 
{
  public String[] getTags()
  {
     return tags;
  }

  public String getAsText()
  {
    int currentValue = ((Integer) getValue()).intValue();
    for (int i = 0; i < values.length; i++)
    {
      if (currentValue == values[i])
      {
        return tags[i];
      }
    }
    // An unpaired value such as 5 shows as an empty string, while an unset value throws in
    // intValue above.
    return "";
  }

  public void setAsText(String text)
    throws IllegalArgumentException
  {
    for (int i = 0; i < tags.length; i++)
    {
      if (text.equals(tags[i]))
      {
        setValue(new Integer(values[i]));
        return;
      }
    }
    // Unknown or differently-cased text, such as "FRNEVER", leaves the value unchanged and throws.
    throw new IllegalArgumentException("bad property value");
  }

  public String getJavaInitializationString()
  {
    // The initialization string is the bare integer, not the tag name.
    return getValue().toString();
  }

  private static String[] tags = 
  {
    "frNever",
    "frAlways",
    "frSameScheme"
  };
  private static int[] values = 
  {
    0,
    1,
    2
  };

}
