package EvnoTo;

/**
 * Marker interface.
 */
public interface SslEventMarker {

}
