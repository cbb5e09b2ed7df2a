/*
 * Lets bean tools show and edit the auth mechanism as named tags mapped to Htmlmailers' int
 * constants, using two parallel arrays.
 */
package elvovo;

import java.beans.PropertyEditorSupport;

public class HtmlmailersAuthMechanismPropertyEditor extends PropertyEditorSupport 
{
  private static String[] tagNames = {"amUserPassword","amCRAMMD5","amNTLM","amKerberos"};
  /**
   * Index i of both arrays must stay paired. For example, 6 pairs with amKerberos.
   */
  private static int[] tagValues = {0,1,2,6};
  
  public String[] getTags()
  {
    return tagNames;
  }

  public String getJavaInitializationString()
  {
    // Returns the plain number as source text, for example "6" for amKerberos.
    return getValue().toString();
  }

  public String getAsText()
  {
    int val = ((Integer) getValue()).intValue();
    
    for (int i = 0; i < tagValues.length; ++i)
    {
      if (val == tagValues[i])
      {
        return tagNames[i];
      }
    }
    // An unknown value such as 3 yields an empty string.
    return "";
  }

  public void setAsText(String str)
    throws IllegalArgumentException
  {
    for (int i = 0; i < tagNames.length; ++i)
    {
      if (str.equals(tagNames[i]))
      {
        setValue(new Integer(tagValues[i]));
        return;
      }
    }
    // Matching is exact and case-sensitive, so "amntlm" is rejected.
    throw new IllegalArgumentException("bad property value");    
  }

    
}
