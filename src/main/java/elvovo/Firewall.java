package elvovo;

import EvnoTo.FirewallSettings;
import EvnoTo.TelteTixException;

/**
		Represents firewall settings.
*/
public class Firewall implements Cloneable {

	/**
	 * Every accessor reads or writes this delegate. Getters read its fields directly without any
	 * check.
	 */
	public FirewallSettings delegate = null;

	public Firewall() {
		delegate = new FirewallSettings();
	}

	/**
	 * Wraps the given settings without copying, so a change made through either object shows in
	 * both.
	 */
	public Firewall(FirewallSettings delegate) {
		this.delegate = delegate;
	}

	/** No firewall is used. */
	public static final int fwNone = 0;
	/** A Tunneling firewall type. */
	public static final int fwTunnel = 1;
	/** A SOCKS 4 firewall type. */
	public static final int fwSOCKS4 = 2;
	/** A SOCKS 5 firewall type. */
	public static final int fwSOCKS5 = 3;

	/**
		The type of firewall that is installed, if any.
	*/
	public int getFirewallType() {
		return delegate.type;
	}
	/**
		The type of firewall that is installed, if any.
	*/
	public void setFirewallType(int type) throws ElvoVoException {
		// Rejections from the delegate surface as ElvoVoException. The same wrapping is used
		// by every setter below.
		try {
			 delegate.setFirewallType(type);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
		The host name or IP address of a firewall.
	*/
	public String getHost() {
		return delegate.host;
	}
	/**
		The host name or IP address of a firewall.
	*/
	public void setHost(String host) throws ElvoVoException {
		try {
			 delegate.setHost(host);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
		A password to be used in authentication if the firewall requires it.
	*/
	public String getPassword() {
		return delegate.password;
	}
	/**
		A password to be used in authentication if the firewall requires it.
	*/
	public void setPassword(String password) throws ElvoVoException {
		try {
			 delegate.setPassword(password);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
		A port number for the given firewall.
	*/
	public int getPort() {
		return delegate.port;
	}
	/**
		A port number for the given firewall.
	*/
	public void setPort(int port) throws ElvoVoException {
		try {
			 delegate.setPort(port);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
		A user name if the firewall requires it.
	*/
	public String getUser() {
		return delegate.user;
	}
	/**
		A user name if the firewall requires it.
	*/
	public void setUser(String user) throws ElvoVoException {
		try {
			 delegate.setUser(user);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Clones the delegate instead of sharing it, so the clone does not track later changes to this
	 * object.
	 */
	public Object clone() throws CloneNotSupportedException {
		return new Firewall((FirewallSettings) delegate.clone());
	}
}
