/*
 * Property editor that shows an int property as one of six named tags and parses those tags back.
 * tags and values are parallel arrays matched by index, so tag i stands for values[i]; authNone,
 * for example, is 3.
 */
package elvovo;

public class RestsAuthSchemePropertyEditor extends java.beans.PropertyEditorSupport
{

  private static String[] tags =
  {
          "authBasic",
          "authDigest",
          "authProprietary",
          "authNone",
          "authNtlm",
          "authNegotiate"
  };

  private static int[] values =
  {
          0,
          1,
          2,
          3,
          4,
          5
  };

  public String[] getTags()
  {
    return tags;
  }

  public String getJavaInitializationString()
  {
    return getValue().toString();
  }

  public String getAsText()
  {
    // getValue must hold an Integer. A value outside 0 to 5, such as 9, matches no entry and falls
    // through to the empty string.
    int value = ((Integer)getValue()).intValue();

    for (int i=0; i < values.length; i++)
    {
      if (value == values[i]) 
        return tags[i];
    }

    return "";
  }

  public void setAsText(String str) throws IllegalArgumentException
  {
    for (int i=0; i < tags.length; i++)
    {
      // Matching is exact and case-sensitive, so authbasic ends in IllegalArgumentException.
      if (str.equals(tags[i]))
      {
        setValue(new Integer(values[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
