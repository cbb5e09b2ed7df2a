/*
 * Accepts incoming sockets on a listening socket, wraps each one in a connection object stored
 * under a string id, and relays each connection's callbacks to the owner. acceptConnection asks
 * the ClientListener owner whether to take a socket, with the capacity check already filled in as
 * the answer. It then picks an unused id, copies the listener's socket and SSL settings onto the
 * new connection, stores it in the connections table and starts it on its own thread. The on*
 * callbacks arrive with that id: they update connectionCount and the table, then forward to the
 * ClientListener or SecureDataListener owner. The send and close methods look the id up through
 * getConnection.
 */
package MiteRex;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

public class ConnectionManager extends ListeningSocket {
    /**
     * Code that getConnection throws when an id is not in the table.
     */
    public static final int ERROR_INVALID_CONNECTION_ID = 126;
    public static final int ERROR_CONNECTION_CLOSED = 105;
    public static final int ERROR_INVALID_STATE = 108;
    /**
     * Capacity bound used by canAccept and acceptConnection: a socket is offered as not accepted
     * once connections.size() reaches it.
     */
    public int maxConnections = 100000;
    /**
     * Goes up when onStatusChanged reports status 0, down in onDisconnected, and back to zero in
     * clearConnections. It can differ from connections.size(), because the table also holds
     * connections that have not yet reported.
     */
    public int connectionCount = 0;
    /**
     * Read only when a connection is accepted: a connection created while paused starts with
     * events disabled, and changing this later leaves existing connections alone.
     */
    public boolean paused = false;
    public SecureDataListener eventListener = null;
    /**
     * Maps the decimal-text id made in acceptConnection to its ConnectionBase.
     */
    public Hashtable connections = new Hashtable();
    /**
     * Handed to each new connection as its delimiter.
     */
    public byte[] defaultData = EMPTY_BYTES;
    public boolean autoRead = false;
    public int timeout = 0;
    /**
     * Read and written through the MaxLineLength or DefaultMaxLineLength option, and copied into
     * each new connection.
     */
    public int maxLineLength = 2048;
    /**
     * Set only when the owner implements ClientListener; without it every forward* method except
     * forwardExtendedResponse does nothing.
     */
    private ClientListener listener = null;

    /**
     * The owner is checked for two optional interfaces. As ClientListener it receives connection
     * requests, status, data, disconnect, ready-to-send and error events. As SecureDataListener it
     * receives onResult and forwardExtendedResponse, and sslClientMode is turned off.
     */
    public ConnectionManager(Object owner, Object internalLock) {
        super(owner, internalLock);
        if (owner instanceof ClientListener) {
            this.listener = (ClientListener)owner;
        }

        this.setTimeout(0);
        this.setReceiveBufferSize(16384);
        this.setSendBufferSize(16384);
        super.useDefaultLocalHost = false;
        super.allowAnyLocalAddress = true;
        if (owner instanceof SecureDataListener) {
            this.eventListener = (SecureDataListener)owner;
            super.sslClientMode = false;
        }

    }

    /**
     * Enabling from a stopped state first drops every stored connection, so listening restarts
     * with an empty table and a count of zero.
     */
    public void setEnabled(boolean enabled) {
        if (enabled && !super.listening) {
            this.clearConnections();
        }

        super.setListening(enabled);
    }

    /**
     * Text is turned into bytes with the base class's textEncoder before sending.
     */
    public void sendString(Object connectionId, String text) throws ControlException {
        ConnectionBase connection = this.getConnection(connectionId);
        connection.sendBytes(super.textEncoder.encode(text));
    }

    public void setOutputStream(Object connectionId, OutputStream stream) throws ControlException {
        this.getConnection(connectionId).outputStream = stream;
    }

    public void sendBytes(Object connectionId, byte[] data) throws ControlException {
        this.getConnection(connectionId).sendBytes(data);
    }

    public void sendStream(Object connectionId, InputStream stream) throws ControlException {
        this.getConnection(connectionId).sendStream(stream);
    }

    public void sendLine(Object connectionId, String line) throws ControlException {
        // The line is sent with CRLF appended. A null line is sent as the text "null", since
        // string concatenation is used.
        this.getConnection(connectionId).sendBytes(super.textEncoder.encode(line + "\r\n"));
    }

    /**
     * Only turns events off on the connection; it does not disconnect it.
     */
    public void finishSending(Object connectionId) throws ControlException {
        this.getConnection(connectionId).setEventsEnabled(false);
    }

    /**
     * No exception is declared here, yet getConnection throws ControlException 126 for an unknown
     * id, which therefore still propagates.
     */
    public void flushConnection(String connectionId) {
        this.getConnection(connectionId).interrupt();
    }

    public void disconnectAll() throws ControlException {
        this.clearConnections();
    }

    /**
     * Under the shared lock: stops listening and ignores any error from that, disconnects each
     * stored connection quietly, then empties the table and zeroes the count.
     */
    public void clearConnections() {
        synchronized(super.lock) {
            try {
                this.setListening(false);
            } catch (ControlException ignored) {
            }

            // iterate over a copy, since closing a connection may remove it from the table
            Cursor cursor = LockUtil.keyCursor((Hashtable)this.connections.clone());

            while(cursor.moveNext()) {
                Object key = cursor.current();
                // Skips keys that have left the live table since the copy was taken, for instance
                // through onDisconnected, so getConnection does not throw 126.
                if (this.connections.containsKey(key)) {
                    this.getConnection(key).disconnectQuietly();
                }
            }

            // Clearing afterwards also drops entries that a disconnect did not remove, so the
            // table and the zeroed count agree.
            this.connections.clear();
            this.connectionCount = 0;
        }
    }

    public void resetConnection(Object connectionId) throws ControlException {
        ConnectionBase connection = this.getConnection(connectionId);
        connection.abortAndClose();
    }

    public void closeConnection(Object connectionId) throws ControlException {
        this.getConnection(connectionId).disconnect();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Handles one configuration option. With no value it returns the current setting as text; with
     * a value it applies it and returns an empty string. For example, MaxConnections with no value
     * returns "100000" by default. Names not handled here go on to super.readHeader.
     */
    public String readHeader(NameValuePair option) throws ControlException {
        if (option.matchesName("MaxConnections")) {
            if (option.valueless) {
                return "" + this.getMaxConnections();
            }

            this.setMaxConnections(option.asInt());
        } else if (!option.matchesName("MaxLineLength") && !option.matchesName("DefaultMaxLineLength")) {
            // SSLProvider reads and writes the key store name.
            if (option.matchesName("SSLProvider")) {
                if (option.valueless) {
                    return "" + this.getSslKeyStoreName();
                }

                this.setSslKeyStore(option.value);
            } else if (option.matchesName("SSLCipherStrength")) {
                if (option.valueless) {
                    return "" + this.getSslCipherStrength();
                }

                super.setSslCipherStrength(option.asInt());
            } else if (option.matchesName("SSLEnabledProtocols")) {
                if (option.valueless) {
                    return "" + this.getSslEnabledProtocols();
                }

                super.setSslEnabledProtocols(option.asInt());
            } else if (option.matchesName("SSLEnabledCipherSuites")) {
                if (option.valueless) {
                    return this.getSslCipherSuites();
                }

                this.setSslCipherSuites(option.value);
            } else if (option.matchesName("SSLSecurityFlags")) {
                if (option.valueless) {
                    return "" + this.getSslSecurityFlags();
                }

                super.setSslSecurityFlags(option.asInt());
            } else {
                if (!option.matchesName("SSLClientMode")) {
                    return super.readHeader(option);
                }

                if (option.valueless) {
                    return "" + this.isSslClientMode();
                }

                // Changes only the manager's flag; acceptConnection still sets every new
                // connection's sslClientMode to false.
                super.sslClientMode = option.asBoolean();
            }
        } else {
            if (option.valueless) {
                return "" + this.maxLineLength;
            }

            this.maxLineLength = option.asInt();
        }

        return "";
    }

    /**
     * Strict comparison: with maxConnections 2 and two stored connections it returns false.
     */
    public boolean canAccept() {
        return this.connections.size() < this.maxConnections;
    }

    public boolean acceptConnection(Socket socket) throws ControlException {
        // A one-element array so the fireConnectionRequest handler can overwrite the capacity
        // answer either way. Without a ClientListener, capacity alone decides.
        boolean[] accepted = new boolean[]{this.connections.size() < this.maxConnections};
        this.forwardConnectionRequest(LockUtil.remoteHost(socket), LockUtil.remotePort(socket), accepted);
        if (accepted[0]) {
            // The id is the socket's hash code as decimal text, for example 12345 becomes "12345".
            // If that id is already in the table, the number is raised by one until it is unused.
            int idNumber = socket.hashCode();
            while (this.connections.containsKey("" + idNumber)) {
                ++idNumber;
            }
            String id = "" + idNumber;
            ConnectionBase connection = this.createConnection(socket, id);
            // Settings are copied from the listener at accept time, so later changes reach only
            // connections accepted afterwards.
            connection.setTimeout(this.timeout);
            connection.setDelimiter(this.defaultData);
            connection.setMaxLineLength(this.maxLineLength);
            connection.setSslCertificate(super.getSslCertificate());
            connection.setKeepAlive(super.isKeepAlive());
            connection.setGracefulClose(super.isGracefulClose());
            connection.setSendBufferSize(super.getSendBufferSize());
            connection.setReceiveBufferSize(super.getReceiveBufferSize());
            connection.setSslKeyStore(super.getSslKeyStoreName());
            connection.setSslCipherStrength(super.getSslCipherStrength());
            connection.setSslCipherSuites(super.getSslCipherSuites());
            connection.setSslEnabledProtocols(super.getSslEnabledProtocols());
            connection.setSslSecurityFlags(super.getSslSecurityFlags());
            connection.sslClientMode = false;
            connection.setTcpNoDelay(super.isTcpNoDelay());
            // Events start disabled when the manager is paused.
            connection.setEventsEnabled(!this.isPaused());
            // Stored before the thread starts, because onStatusChanged and onDisconnected ignore
            // ids that are not in the table.
            LockUtil.put(this.connections, id, connection);
            (new Thread() {
                private ConnectionBase target = connection;

                @Override
                public void run() {
                    ConnectionManager.this.startConnection(this.target);
                }
            }).start();
        }

        return accepted[0];
    }

    /**
     * Works only with XmppConnection objects (the accepted connections). A subclass that overrides createConnection must
     * keep that type or override this too.
     */
    public void startConnection(Object connection) {
        ((XmppConnection)connection).changeState(true, false);
    }

    public ConnectionBase createConnection(Socket socket, String id) {
        return new XmppConnection(this, socket, super.lock, id);
    }

    /**
     * Lowering the limit closes nothing; it only refuses new sockets while size is at or above it.
     */
    public void setMaxConnections(int max) throws ControlException {
        synchronized(super.lock) {
            this.maxConnections = max;
        }
    }

    public int getMaxConnections() {
        synchronized(super.lock) {
            return this.maxConnections;
        }
    }

    public int getConnectionCount() {
        synchronized(super.lock) {
            return this.connectionCount;
        }
    }

    /**
     * The lookup happens under the lock, but the throw and cast happen outside it. A missing id
     * gives ControlException 126 "Invalid connectionID.".
     */
    public ConnectionBase getConnection(Object connectionId) throws ControlException {
        Object found = null;
        synchronized(super.lock) {
            found = LockUtil.get(this.connections, connectionId);
        }

        if (found == null) {
            throw new ControlException(126, "Invalid connectionID.");
        } else {
            return (ConnectionBase)found;
        }
    }

    /**
     * With no ClientListener, accept[0] keeps its pre-filled value.
     */
    public void forwardConnectionRequest(String host, int port, boolean[] accept) {
        if (this.listener != null) {
            this.listener.fireConnectionRequest(host, port, accept);
        }

    }

    /**
     * Status 0 means the connection came up, so it is counted. Any other status is still reported
     * through fireConnected, after which the connection is dropped from the table without touching
     * the count. Ids not in the table are ignored.
     */
    public void onStatusChanged(Object connectionId, int statusCode, String description) {
        if (this.connections.containsKey(connectionId)) {
            if (statusCode == 0) {
                ++this.connectionCount;
            }

            this.forwardConnected((String)connectionId, statusCode, description);
            // Checked again because the fireConnected handler may already have changed the table.
            if (statusCode != 0 && this.connections.containsKey(connectionId)) {
                this.connections.remove(connectionId);
            }
        }

    }

    public void forwardConnected(String connectionId, int statusCode, String description) {
        if (this.listener != null) {
            this.listener.fireConnected(connectionId, statusCode, description);
        }

    }

    /**
     * Forwarded whether or not the id is still stored; the cast holds because ids are always
     * created as strings.
     */
    public void onDataIn(Object connectionId, byte[] data, boolean endOfLine) {
        this.forwardDataIn((String)connectionId, data, endOfLine);
    }

    public void forwardDataIn(String connectionId, byte[] data, boolean endOfLine) {
        if (this.listener != null) {
            this.listener.fireDataIn(connectionId, data, endOfLine);
        }

    }

    /**
     * Only ids still in the table are reported and decremented, so a repeated callback for the
     * same id, or one after clearConnections, has no effect.
     */
    public void onDisconnected(Object connectionId, int statusCode, String description) {
        if (this.connections.containsKey(connectionId)) {
            this.forwardDisconnected((String)connectionId, statusCode, description);
            --this.connectionCount;
            this.connections.remove(connectionId);
        }

    }

    public void forwardDisconnected(String connectionId, int statusCode, String description) {
        if (this.listener != null) {
            this.listener.fireDisconnected(connectionId, statusCode, description);
        }

    }

    public void onReadyToSend(Object connectionId) {
        this.forwardReadyToSend((String)connectionId);
    }

    public void forwardReadyToSend(String connectionId) {
        if (this.listener != null) {
            this.listener.fireReadyToSend(connectionId);
        }

    }

    public void onError(Object connectionId, int errorCode, String description) {
        this.forwardError((String)connectionId, errorCode, description);
    }

    public void forwardError(String connectionId, int errorCode, String description) {
        if (this.listener != null) {
            // The id prefixes the text, e.g. id "12345" and "timeout" become "12345: timeout".
            this.listener.fireError(errorCode, connectionId + ": " + description);
        }

    }

    /**
     * Goes to the SecureDataListener owner, not the ClientListener.
     */
    public void onResult(Object connectionId, String text) {
        if (this.eventListener != null) {
            this.eventListener.onEvent((String)connectionId, text);
        }

    }

    /**
     * The accept array is passed through, so the onSignedData handler can set the answer in it.
     */
    public void forwardExtendedResponse(Object connectionId, byte[] data, String first, String second, String third, boolean[] accept) {
        if (this.eventListener != null) {
            this.eventListener.onSignedData((String)connectionId, data, first, second, third, accept);
        }

    }
}
