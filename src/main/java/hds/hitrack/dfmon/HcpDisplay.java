/*
 * Renders an HCP device page as HTML tables through the base page's write helpers. writeDetails
 * emits the node, storage, tenant and replication tables in that order. Each comes from a fixed
 * list of field codes and a section index handed to writeEntryTable. writeSystemTable first writes
 * a one-row status table and records the field codes it used in rowWritten. It then lists every
 * other field as a name and value row, so no field appears in both tables.
 */
package hds.hitrack.dfmon;

final class HcpDisplay extends FibreDevicePage {

    private static final int DISPLAY_WIDTH = 90000;
    
    /**
     * Indexed by field code; true marks a field already shown in the status row. It is reallocated
     * on each writeSystemTable call, and writeStatus needs it allocated first.
     */
    private boolean[] rowWritten;
    
    HcpDisplay( final HtmlService req ){
        super( req, 624 );
        title = "HCP Display";    
    }
    
    HcpDisplay( final StringBuffer b, final FibreDevice fd ){
        super( b, fd, 624 );
        title = "HCP Display";
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see hds.hitrack.dfmon.FibreDevicePage#writeDetails()
     */
    @Override
    protected void  writeDetails(){
        writeNodeTable();
        writeStorageTable();
        writeTenantTable();
        writeReplicationTable();
    }
    
    /**--------------------------------------------------------------------------------------
     * Special Display for the Node Table
     */    
    private void writeNodeTable(){
        final String title    = "Node Table";
        // Field codes are passed in display order together with the section index; all four entry
        // tables use the long display.
        final int[]  fieldList = { 1, 2, 3, 4, 5, 6, 7, 8 };
        final int    sectionIndex = 0;
        final boolean displayLong = true;
    	writeEntryTable(title, fieldList, sectionIndex, displayLong );
    }

    /**--------------------------------------------------------------------------------------
     * Special Display for the Replication Table
     */    
    private void writeReplicationTable(){
        final String title    = "Replication Table";
        // Unlike the node, storage and tenant lists, this one starts at field code 2.
        final int[]  fieldList = { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };
        final int    sectionIndex = 2;
        final boolean displayLong = true;
    	writeEntryTable(title, fieldList, sectionIndex, displayLong );
    }

    /**--------------------------------------------------------------------------------------
     * Special Display for the Status Table
     */    
    private void writeStatus(){
    	
        // The order here sets the column order of the status row; each code must be below
        // entries.getFieldSize(-5), or the rowWritten access throws.
        int[]  fieldCodes = { 13, 3, 11, 5, 7, 9, 15 };
        
        //---------- Extract those fields we want ----------
        
       write("<p><p><table border><caption><strong>Status: </strong></caption>");
        
        //---------- write table's column names ----------
        
        write("<tr>");
        for( int i=0; i< fieldCodes.length; i++ ){
        	FieldDescriptor fd = entries.getField(fieldCodes[i]);
        	if( fd != null ){
        		// The header keeps only the text before the first space, so a name such as "Fan
        		// Speed" becomes "Fan"; a name without a space is used whole.
        		int endOfName = fd.name.indexOf(' ');
        		final String tag = (endOfName < 0)? fd.name : fd.name.substring(0, endOfName );
        		write("<th>" + tag + "</th>");
        	}
        }
        write("</tr>");
        
        write("<tr>");
        for( int i=0; i< fieldCodes.length; i++ ){
            
            // The code is marked even when no descriptor exists, so the system table skips it as
            // well.
            rowWritten[fieldCodes[i]] = true;
        	FieldDescriptor fd = entries.getField(fieldCodes[i]);
        	
        	if( fd != null ){
        		// writeStatusCell gets its level through the shared statusLevel field, so that
        		// field must be set from the descriptor's size before each call.
        		statusLevel = fd.size;
        		writeStatusCell( fd.units );
        		
        	}
        }
        
        write("</tr></table></p>\n</p>\r\n"); 
    }
    
    /**--------------------------------------------------------------------------------------
     * Special Display for the Storage Table
     */    
    private void writeStorageTable(){
        final String title		= "Storage Table";
        final int[]  fieldList	= { 1, 2, 3, 4, 5, 6, 7 };
        final int    sectionIndex = 1;
        final boolean displayLong = true;
    	writeEntryTable(title, fieldList, sectionIndex, displayLong );
    }
    
    /**--------------------------------------------------------------------------------------
     * Special Display for the System Table
     * (non-Javadoc)
     * @see hds.hitrack.dfmon.FibreDevicePage#writeSystemTable()
     */ 
    @Override
    protected void writeSystemTable(){
    	
    	// Must be allocated before writeStatus runs, since writeStatus marks entries in it; its
    	// length matches the loop bound below.
    	rowWritten = new boolean[ entries.getFieldSize(-5)];
    	
    	//---------- Extract those fields we want ----------
    	
    	writeStatus();
    	
       write("<p><table border><caption><strong>System</strong></caption>");
      
       write("<tr><th>Field Name</th><th>Value</th></tr>");
          
       for( int i=0; i< entries.getFieldSize(-5); i++ ){
    	   // Fields already in the status row are skipped, and codes with no descriptor produce no
    	   // row.
    	   if( rowWritten[i]) continue;
		   FieldDescriptor fd = entries.getField(i);
		   if( fd != null ) {
			   write("<tr><th>" + fd.name + "</th>");
       		   statusLevel = fd.size;
			   writeStatusCell( fd.units );
			   write("</tr>");
		   }
	   }
	  
       write("</table></p>\n");
    }

    
    /**--------------------------------------------------------------------------------------
     * Special Display for the Tenant Table
     */    
    private void writeTenantTable(){
        final String title		= "Tenant Table";
        final int[]  fieldList = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
        final int    sectionIndex = 3;
        final boolean displayLong = true;
    	writeEntryTable(title, fieldList, sectionIndex, displayLong );
    }
}
