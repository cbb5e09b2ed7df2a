package hds.hitrack.dfmon;

/**
 * Initializer is another name for SecretStore: its static members are reached through this name.
 */
final class Initializer extends SecretStore
{
    private Initializer()
    {
    }
}
