/*
 * Joins the form and SSL event callbacks into one interface and declares no members of its own.
 */
package EvnoTo;

public interface FormEventSource extends FormEventListener, SslEventListener {
}
