package EvnoTo;

/**
 * The FTP engine of the FTPS component: the FTP client under the names the component calls.
 */
public class FtpEngine extends FtpClient {

  public FtpEngine(Object listener, Object context) {
    super(listener, context);
  }

  public void logon() throws TelteTixException { connect(); }
  public void logoff() throws TelteTixException { disconnect(); }
  public void setUser(String user) { setUserName(user); }
  public void setTransferMode(int mode) throws TelteTixException { setTransferType(mode); }
  public void setRemotePath(String path) throws TelteTixException { changeDirectory(path); }
  public String getRemotePath() { return getCurrentDirectory(); }
  public void setLocalFile(String file) { setOutputFilePath(file); }
  public String getLocalFile() { return localFile; }
  public void upload() throws TelteTixException { uploadFile(); }
  public void download() throws TelteTixException { downloadFile(); }
  public void append() throws TelteTixException { appendFile(); }
  public void setCommand(String command) throws TelteTixException { sendCustomCommand(command); }
  /** The names only (NLST); listDirectoryLong gives the full listing (LIST). */
  public void listDirectory() throws TelteTixException { listNames(); }
  public void listDirectoryLong() throws TelteTixException { super.listDirectory(); }
  public boolean isFileExists() throws TelteTixException { return exists(remoteFile); }
  public String getFileTime() throws TelteTixException { return getModificationTime(); }
  public String getLastReply() { return responseLine; }
  public StoredCertificate getSSLServerCert() { return getSslServerCert(); }
  public StoredCertificate getSSLCert() { return getProgressListener(); }
  public void setSSLCert(StoredCertificate cert) throws TelteTixException { setProgressListener(cert); }
}
