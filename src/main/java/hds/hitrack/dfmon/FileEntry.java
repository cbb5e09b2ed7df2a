/*
 * Holds a file name together with its modification date, with no behaviour of its own.
 */
package hds.hitrack.dfmon;

import java.util.Date;

final class FileEntry {
		String fileName;
		Date modified;
}
