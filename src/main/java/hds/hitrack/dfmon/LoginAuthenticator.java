package hds.hitrack.dfmon;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;

/**
 * Supplies credentials whenever the JDK asks; every request gets the same fixed name and password,
 * whatever host is asking.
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
        return new PasswordAuthentication("myusername", "mypassword".toCharArray());
    }
}
