/*
 * Each method forwards to an SnppClient member. connect and send run actions 1 and 3, and
 * setCommand sends raw text through action 5. The port accessors use setTimeout2 and
 * sendSocks4aConnect, which set and read the remote port. getLastReply returns the last reply line
 * checked by the command loop, and the certificate accessors wrap inherited members.
 */
package EvnoTo;
/**
 * The SNPP engine of the SNPPS component: SnppClient under the names the component calls. Both
 * targets go straight to SnppClient's constructor.
 */
public class SnppPagerSession extends SnppClient
{
	public SnppPagerSession(Object eventTarget, Object target)
	{
		super(eventTarget, target);
	}

	public void connect() throws TelteTixException { startAction(1); }
	public void send() throws TelteTixException { startAction(3); }
	public void setCommand(String command) throws TelteTixException { sendData(command); }
	public void setServerName(String name) throws TelteTixException { setRemoteHost(name); }
	public String getServerName() { return remoteHost; }
	public void setServerPort(int port) throws TelteTixException { setTimeout2(port); }
	public int getServerPort() { return sendSocks4aConnect(); }
	public void handleException(Exception e) { reportError(e); }
	public String getLastReply() { return response; }
	public StoredCertificate getSSLCert() { return getProgressListener(); }
	public void setSSLCert(StoredCertificate cert) throws TelteTixException { setProgressListener(cert); }
	public StoredCertificate getSSLServerCert() { return getProviderCert(); }
}
