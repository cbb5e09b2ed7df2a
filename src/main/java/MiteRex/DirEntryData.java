package MiteRex;

/**
 * One entry of an FTP directory listing (FtpClient.dirEntries; teltetix.DirEntry wraps it).
 */
public class DirEntryData implements Cloneable {
   /** The listing line as the server sent it. */
   public String entry = "";
   public String fileName = "";
   public boolean isDir = false;
   public long fileSize = 0;
   public String fileTime = "";

   public DirEntryData() {
   }

   public DirEntryData(String entry, String fileName, boolean isDir, long fileSize, String fileTime) {
      this.entry = entry;
      this.fileName = fileName;
      this.isDir = isDir;
      this.fileSize = fileSize;
      this.fileTime = fileTime;
   }

   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new ControlException(0, e.getMessage());
      }
   }
}
