package hds.hitrack.dfmon;

/**
 * DataStore is another name for DataStoreRegistry: its static members are reached through this name.
 */
final class DataStore extends DataStoreRegistry
{
	private DataStore()
	{
	}
}
