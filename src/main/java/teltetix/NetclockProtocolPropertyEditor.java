/*
 * Edits Netclock's protocol integer by name. tagNames and tagValues are parallel arrays, so 1
 * shows as tpSNTP and setAsText("tpSNTP") stores Integer 1.
 */
package teltetix;

public class NetclockProtocolPropertyEditor extends java.beans.PropertyEditorSupport
{
   
   private static String tagNames[] =
   {
      "tpTime","tpSNTP"
   };
   private static int[] tagValues =
   {
      0,1
   };

   public String[] getTags()
   {
      return tagNames;
   }
   
   public String getJavaInitializationString()
   {
      // Generated code gets the bare number, for example "1" for tpSNTP.
      return getValue().toString();
   }


   public String getAsText()
   {	
      int value = ((Integer)getValue()).intValue();
      
      for (int x = 0; x < tagValues.length; x++)
         if (value == tagValues[x])
            return tagNames[x];
      // Values outside the table show as empty text.
      return "";
   }

   public void setAsText(String tag) throws IllegalArgumentException
   {
      for (int x = 0; x < tagNames.length; x++)
         if (tag.equals(tagNames[x]))
         {
            setValue(new Integer(tagValues[x]));
            return;
         }
      // Any text other than the two tag names is rejected.
      throw new IllegalArgumentException("bad property value");
   }




}
