package hds.hitrack.dfmon;

/**
 * Settings is another name for ConfigManager: its static calls are reached through this name.
 */
final class Settings extends ConfigManager
{
	private Settings()
	{
	}
}
