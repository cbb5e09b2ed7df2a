/*
 * Renders a NetApp device page as HTML tables with one label and status cell per row. writeDetails
 * calls the section builders in a fixed order, and each passes matching arrays of row labels and
 * field numbers to addTable, which looks each number up in entries and writes its units with its
 * size as the status level.
 */
package hds.hitrack.dfmon;

final class NetAppDisplay extends FibreDevicePage
{

   private static final int LOG_BASE_CODE = 90000;

   NetAppDisplay(HtmlService request)
   {
      super(request, 80);
      title = "NetApp Device Display";
      showSystemSection = false;
   }

   NetAppDisplay(StringBuffer results, FibreDevice context)
   {
      super(results, context, 80);
      title = "NetApp Device Display";
      showSystemSection = false;
   }

   private void addAutoSupport()
   {
      String[] autoSupportRows = { "Status", "Detail", "Successful Count", "Failed Count", };
      // Labels and field numbers pair by position, so Status shows field 1 and Failed Count field
      // 0; the label array must be at least as long as the number array.
      int[] fieldIndexes = { 1, 3, 2, 0, };

      addTable("Auto Support", autoSupportRows, fieldIndexes);
   }

   private void addClusteredFailover()
   {
      String[] cfTableRow = { "Setting", "State", "Cannot Takeover?", "Partner Status",
            "Partner Name", "Partner Sys ID.", "Interconnect Status", "Last Update", };
      int[] fieldIndexes = { 5, 7, 6, 22, 23, 24, 4, 17, };
      int[] reducedIndexes =
         { 5, };

      // When field 5's size is 1 only the Setting row appears, since reducedIndexes has one entry
      // and addTable uses the first label for it.
      if (entries.getFieldSize(5) == 1L)
      {
         addTable("Clustered Failover", cfTableRow, reducedIndexes);
      }
      else
      {
         addTable("Clustered Failover", cfTableRow, fieldIndexes);
      }
   }

   @Override
   protected void writeDetails()
   {
      addProduct();
      addMiscellaneous();
      addClusteredFailover();
      addEnvironment();
      addAutoSupport();
   }

   private void addEnvironment()
   {
      String[] environmentRows = { "Over Temperature?", "Failed Fans Count", "Failed Fans Detail",
            "Failed Power Supply Count", "Failed Power Supply Detail", };
      int[] fieldIndexes = { 21, 11, 13, 12, 25, };

      addTable("Environment", environmentRows, fieldIndexes);
   }

   private void addMiscellaneous()
   {
      String[] miscRows = { "Global Status", "Global Detail", "NVRAM Status", };
      int[] fieldIndexes = { 15, 16, 20, };

      addTable("Miscellaneous", miscRows, fieldIndexes);
   }

   private void addTable(String tableHeading, String[] tableRowTags, int[] fieldIndexes)
   {
      FieldDescriptor fieldEntry;

      writeCaptionedTable(tableHeading, new String[]
      { "Field Name", "Value" });
      for (int index = 0; index < fieldIndexes.length; index++)
      {
         write("<tr><td>" + tableRowTags[index] + "</td>");
         fieldEntry = entries.getField(fieldIndexes[index]);
         // Sets the page's statusLevel from this field's size just before writeStatusCell writes
         // its units.
         statusLevel = fieldEntry.size;
         writeStatusCell(fieldEntry.units);
         write("</tr>");
      }
      write("</table></p>\n");
   }

   private void addProduct()
   {
      String[] productTags = { "Version", "System ID.", "Vendor", "Model", "Firmware", };
      int[] fieldIndexes = { 29, 26, 28, 19, 14, };

      addTable("Product", productTags, fieldIndexes);
   }
}
