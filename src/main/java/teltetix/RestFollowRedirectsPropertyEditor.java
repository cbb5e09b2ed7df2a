/*
 * Property editor that shows an int setting as one of three tag names. tags[i] and values[i] form
 * one pair, so both arrays must keep the same length and order.
 */
package teltetix;

import java.beans.PropertyEditorSupport;

public class RestFollowRedirectsPropertyEditor extends PropertyEditorSupport 
{

  private static String[] tags = {"frNever",
                                  "frAlways",
                                  "frSameScheme"};

  private static int[] values = {0, 1, 2};

  public String[] getTags() 
  {
    return tags;
  }

  public String getJavaInitializationString() 
  {
    return getValue().toString();
  }

  /**
   * Finds the index of the value, so 2 gives frSameScheme; a value with no pair gives an empty
   * string.
   */
  public String getAsText() 
  {
    int v = ((Integer)getValue()).intValue();
    String s = "";
    for (int i = 0; i < values.length; i++)
    {
      if (v == values[i]) 
      {
        s = tags[i];
        break;
      }
    }
    return s;
  }

  /**
   * Matching is exact and case-sensitive: frAlways stores 1, while frnever throws.
   */
  public void setAsText(String s) throws IllegalArgumentException 
  {
    boolean match = false;
    for (int i = 0; i < tags.length; i++)
    {
      if (s.equals(tags[i]))
      {
        match = true;
        setValue(new Integer(values[i]));
        break;
      }
    }
    if (!match) 
    {
      throw new IllegalArgumentException("bad property value");
    }
  }
}
