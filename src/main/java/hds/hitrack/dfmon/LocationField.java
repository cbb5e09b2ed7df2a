package hds.hitrack.dfmon;

/**
 * A field holding the name of a location (such as the node that owns a device): a text field of
 * 30 characters.
 */
final class LocationField extends TextField {

	LocationField(String name) {
		super(name, 30);
	}
}
