package hds.hitrack.dfmon;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;

/**
 * Logs each request the JDK makes for credentials; it hands no credentials, so a host that asks for
 * them gets its refusal, as it would with no authenticator.
 */
public class LoginAuthenticator extends Authenticator 
{
	@Override
	protected PasswordAuthentication getPasswordAuthentication() 
	{
        String promptString = getRequestingPrompt();
        String hostname = getRequestingHost();
        InetAddress ipaddr = getRequestingSite();
        int port = getRequestingPort();
        Logger.log(90600, "Authenticator!" + hostname + '/' + ipaddr);
        return null;
    }
}
