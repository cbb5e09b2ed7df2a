/*
 * Logs each hostname check, then returns whatever the platform's default HTTPS hostname verifier
 * decides for that hostname and session.
 */
package hds.hitrack.dfmon;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class AcceptAllHostnameVerifier implements HostnameVerifier
{
	public boolean verify(String hostname, SSLSession session)
	{
		Logger.log(108, "HostnameVerifier.verify( "
				+ hostname + ", " + session + " )");
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
