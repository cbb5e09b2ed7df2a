/*
 * Holds proxy connection settings and keeps authorization in step with the credentials. Under
 * scheme 0, setting user or password rebuilds a Basic header when both are non-empty and clears it
 * when either is empty. setAuthScheme wipes all credentials, and setAuthorization installs an
 * explicit header and moves the scheme to 2.
 */
package EvnoTo;

public class ProxySettings extends RecordBase {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_HTTP = 1;
    public static final int TYPE_SOCKS4 = 2;
    public static final int TYPE_SOCKS5 = 3;
    public static final int TYPE_TUNNEL = 4;
    public static final int TYPE_SOCKS4A = 5;
    public static final int TYPE_SOCKS5H = 6;

    public String authorization = "";
    public String password = "";

    public int port = 80;
    public String server = "";

    public int timeout = 0;

    public String user = "";

  	public int authScheme = 0;
	public boolean autoDetect = false;

	public ProxySettings() { super(); }

    public ProxySettings(String server, int port) {
        this(server, port, "", "", 0, false);
    }

    public ProxySettings(String server, int port, String user, String password) {
        this(server, port, user, password, 0, false);
    }

    /**
     * Password is set before user, so setUser builds the header once both are known; passing
     * autoDetect as true makes construction throw 702.
     */
    public ProxySettings(String server, int port, String user, String password, int timeout, boolean autoDetect) {
        setServer(server);
        setPassword(password);
        this.port = port;
        this.timeout = timeout;
        setUser(user);
        setAutoDetect(autoDetect);
    }

    /**
     * Clears user, password and header, so call it before setting credentials.
     */
    public void setAuthScheme(int authScheme) {
        this.authScheme = authScheme;
        this.authorization = "";
        this.password = "";
        this.user = "";
    }

    public void setAuthorization(String authorization) {
        this.authorization = (authorization == null) ? "" : authorization;
        // Scheme 2 is left alone by buildAuthorization, but a later setUser or setPassword with
        // either value empty still clears this header.
        this.authScheme = 2;
    }

    public void setPassword(String password) {
        this.password = StringUtil.orEmpty(password);
        buildAuthorization();
    }

    public void setServer(String server) {
        this.server = (server == null) ? "" : server;
    }

    public void setUser(String user) {
        this.user = StringUtil.orEmpty(user);
        buildAuthorization();
    }

    public void setAutoDetect(boolean auto) {
        // True always throws 702 with the OS name, so only false is ever stored.
        if (auto) {
            throw new TelteTixException(702,
				"Automatic proxy detection functionality is not available in " + System.getProperty("os.name") + ".");
        }
		this.autoDetect = auto;
    }

    /// process methods/helpers

	private void buildAuthorization() {
        // Runs for every scheme, so empty credentials always clear the header.
        if (user.length() == 0 || password.length() == 0) {
            authorization = "";
            return;
        }

        switch (authScheme) {
            case 0:
                // User "a" with password "b" gives "Basic " followed by the base64 of "a:b".
                authorization = "Basic " + StringUtil.encodeBase64(
                        1,
                        user + ":" + password);
                break;
        }
	}

	public Object clone() throws CloneNotSupportedException {
	    	return super.clone();
	}
}
