package MiteRex;

/** Marks a listener (component) that talks over SSL: LdapSession then starts on the LDAPS port, 636. */
public interface SslComponent {
}
