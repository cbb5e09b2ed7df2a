package EvnoTo;

/**
 * Holds the file name, size and time fields parsed from a status line.
 *  
 */

public class FileEntry{

  private String [] tokens = null;

  public String line = null; //String containing the actual line.
  public boolean modified = false;
  public long fileSize = 0; //long int containing the fileSize field.
  public String fileTime = ""; //String containing the fileTime field.
  public String fileName = ""; //String containing the fileName field.
  public boolean isDirectory = false; // no column of the format tells it, so entries read as files

  // constructs a FileEntry and assigns the line String.
  public FileEntry(String s) {
    setLine(s);
  }

  // splits a line into tokens and assign Class fields.
  public void setLine(String s) {

    java.util.Vector tks = new java.util.Vector();
    // Spaces and semicolons both split, and a run of them counts as one separator.
    java.util.StringTokenizer st = new java.util.StringTokenizer(s, " ;");
    while (st.hasMoreTokens())
      tks.add(st.nextToken().trim());
    tokens = (String[]) (tks.toArray(new String[0]));
    line = s;
  }

  // parses out a single status line into its elements: filename, filesize, fileTime.
  public void parseFields(String entry){
    java.util.StringTokenizer st = new java.util.StringTokenizer(entry, " ;");

    // Entry tokens map to header names by position, and extra entry tokens are ignored. For
    // example, header "filename filesize" with entry "a.txt 120" gives fileName "a.txt" and
    // fileSize 120.
    for(int i = 0; i < tokens.length; i++){
      if(!st.hasMoreTokens()){  //NOT VALID ENTRY. expected fields missing.
        break;
      }
      String token = st.nextToken();
      String field = tokens[i];

      if(field.equalsIgnoreCase("filename"))
        fileName = token;
      else if(field.equalsIgnoreCase("filetime")){
        // Several filetime columns join with one space, e.g. "12:30" and "PM" become "12:30 PM".
        // fileTime is never reset, so a second parse appends to it.
        if(fileTime.length() > 0 )
          fileTime += " ";
        fileTime += token;
      }
      else if(field.equalsIgnoreCase("filesize"))
        fileSize = Long.parseLong(token);
    }
  }
}
