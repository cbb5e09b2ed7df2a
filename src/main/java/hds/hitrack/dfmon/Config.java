package hds.hitrack.dfmon;

/**
 * Config is another name for ConfigManager: its static calls are reached through this name.
 */
final class Config extends ConfigManager
{
	private Config()
	{
	}
}
