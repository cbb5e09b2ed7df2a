package MiteRex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The FTP "DirEntryFormat" setting: a regular expression for listing lines that the built-in
 * parser does not read. Its named groups name, size, date and (optional) dir give an entry's fields;
 * dir marks a directory when it matched anything. A line that does not match becomes an entry whose
 * name is the whole line.
 */
public class DirEntryFormat {
   public String format;
   private final Pattern pattern;

   public DirEntryFormat(String format) throws ControlException {
      this.format = (format == null) ? "" : format;
      try {
         pattern = Pattern.compile(this.format);
      } catch (Exception e) {
         throw new ControlException(202, "Invalid DirEntryFormat: " + e.getMessage());
      }
   }

   private static String group(Matcher m, String name) {
      try {
         String value = m.group(name);
         return (value == null) ? "" : value;
      } catch (IllegalArgumentException e) {
         return "";
      }
   }

   /** Parses one listing line and fires it as a directory entry to the listener. */
   public void parse(String line, TransferEventListener listener) {
      Matcher m = pattern.matcher(line);
      String name = line;
      long size = 0;
      String date = "";
      boolean dir = false;
      if (m.matches()) {
         name = group(m, "name");
         date = group(m, "date");
         dir = group(m, "dir").length() > 0;
         try {
            size = Long.parseLong(group(m, "size"));
         } catch (NumberFormatException e) {
            size = 0;
         }
      }
      if (listener != null) {
         listener.fireDirList(line, name, dir, size, date);
      }
   }
}
