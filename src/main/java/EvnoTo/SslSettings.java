/*
 * Extends SmppClient with SSL certificate accessors and handles the SSLStartMode option, passing
 * every other option to the base applyOption.
 */
package EvnoTo;

public class SslSettings extends SmppClient {

	public SslSettings(Object eventTarget, Object target) {
		super(eventTarget, target);
	}
	
	/**
	 * The certificate accessors map onto getProgressListener, setProgressListener and
	 * getProviderCert of the base class.
	 */
	public StoredCertificate getSSLCert() { return getProgressListener(); }
	public void setSSLCert(StoredCertificate cert) throws TelteTixException { setProgressListener(cert); }
	public StoredCertificate getSSLServerCert() { return getProviderCert(); }

	public String applyOption(ConfigProperty option)
		throws TelteTixException
	{
		if (option.matches("SSLStartMode"))
		{
			// With isSet true the call returns smeAckReceipt as a string; otherwise it applies
			// asInt through setSslStartMode and returns "".
			if (option.isSet) {
				return smeAckReceipt+"";
			} else {
				setSslStartMode(option.asInt());
				return "";
			}
		}
		return super.applyOption(option);
	}
}
