/*
 * Declares the callbacks that SnmpCacheEventForwarder calls on its listener path, each under a
 * different name from the event that feeds it, for example onAuthenticationResult to
 * fireCacheEntry and onAccessCheck to fireCheckEngine. fireDiscoveryRequest receives both
 * onAuthorize and onTimeliness.
 */
package EvdeRia;

public interface SnmpFullListener {

    void fireCacheEntry(byte[] request, int requestLength, int type, String user, String oid, String community, String remoteHost, String value);

    void firePacketTrace(byte[] trace, int bytesReceived, String description, int type);

    void fireGetUserSecurityLevel(String password, byte[] hash, int[] level);

    /**
     * password, hash and maxLevel come unchanged from supplyUserCredentials, so a listener can
     * fill them to answer the caller.
     */
    void fireGetUserPassword(int value, String user, byte[] password, String[] hash, int[] maxLevel);

    void fireCheckEngine(byte[] request, int requestLength, int type, String user, int securityLevel, String remoteHost, int remotePort, boolean access, boolean[] accepted);

    void fireDiscoveryRequest(byte[] request, int requestLength, int type, String user, int securityLevel, String remoteHost, int remotePort, boolean[] accepted);

    void fireTrap(int trapNum, int status, String description, String iniTimeticks, int varBindCount, String remoteHost, int remotePort, String version, String community, int type);

    void fireInformRequest(int trapNum, int status, String trapType, String iniTimeticks, int varBindCount, String remoteHost, int remotePort, int[] types, int[] statuses, String errorMessage, boolean[] accepted);

    void fireBadPacket(byte[] request, String description, int type, int level, String remoteHost, boolean[] accepted);

    void fireError(int val, String message);

    void fireHashPassword(String message, int count, String[] proposedPassword) ;

}
