package hds.hitrack.dfmon;

/**
 * Raised when a configuration item is missing or can't be used.
 */
class ConfigException extends CodedException {
    ConfigException(int code, String what) {
        super(code, what);
    }
}
