/*
 * Presents a numbered series of files as one input stream. A run of '?' characters in the path is
 * a placeholder, replaced by fileIndex padded with zeros to the width of the run. Whenever the
 * current file reports no bytes available, openFile is called again with the original pattern and
 * moves to the next number. When a later file cannot be opened, the stream becomes null and reads
 * return -1. A path with no '?' is read as a single file.
 */
package EvdeRia;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RotatingFileInputStream extends InputStream {

	private FileInputStream stream;
	private String path = "";
	private boolean rotating = false;
	/**
	 * Number substituted into the next file name. It starts at 0 and goes up by one after each
	 * formatted name.
	 */
	public int fileIndex = 0;

	public RotatingFileInputStream(String fileNameWithPlaceholders) throws SnmpException {
		path = fileNameWithPlaceholders;
		openFile(fileNameWithPlaceholders);
	}

	private void openFile(String file) throws SnmpException {
		try {
			if (stream != null) stream.close();
		} catch (IOException e) {
			throw new SnmpException(304, 
					"Error closing file \"" + file + "\".");
		}
		// Only the first file is required. A failure on it throws error 4, while a failure on a
		// later file is taken as the end of the series.
		boolean firstFile = (fileIndex == 0);
		if (file.indexOf("?") >= 0) {
			rotating = true;
			// Only the first run of '?' is replaced. For example, "log???.txt" with fileIndex 7
			// becomes "log007.txt", and fileIndex 1234 gives "log1234.txt", because padding never
			// truncates.
			int first = file.indexOf("?");
			int count = 0;
			for (int i = first; i < file.length(); i++) {
				if (file.charAt(i) == '?')
					count++;
				else
					break;
			}

			String fileNumber = "" + fileIndex;
			while (count > fileNumber.length()) {
				fileNumber = "0" + fileNumber;
			}
			file = file
					.substring(0, first) + fileNumber
					+ file.substring(first + count);

			// Incremented after the name is built, so the next call opens the following number.
			fileIndex += 1;
		}

		boolean exists = (new File(file)).exists();
		if (firstFile && !exists) {
			throw new SnmpException(4, "File \"" + file + "\" does not exist.");
		}

		// Attempt to open the file.
		try {
			stream = new FileInputStream(file);
		} catch (IOException e) {
			if (!firstFile) {
				// If the file cannot be opened, assume we're at the end of the
				// input files.
				stream = null;
				rotating = false;
				// The earlier increment is undone, leaving fileIndex at the number that failed to
				// open. With rotating now false, no further opens are attempted.
				fileIndex -= 1;
			} else {
				throw new SnmpException(4, "Cannot open file \""
						+ file + "\" for reading.");
			}
		}
	}

	public int read() throws IOException {
		// available() may already have rotated. If the newly opened file is empty, this opens yet
		// another, so one empty file in the series is skipped.
		if (rotating && available() == 0) {
			openFile(path);
		}

		return (stream == null) ? -1 : stream.read();
	}

	public int read(byte[] b) throws IOException {
		return this.read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (b == null)
			throw new java.lang.NullPointerException();
		if ((off < 0) || (off > b.length) || (len < 0)
				|| ((off + len) > b.length) || ((off + len) < 0))
			throw new java.lang.IndexOutOfBoundsException();
		if (len == 0)
			return 0;

		// The first byte is read on its own so that end of input at the start reports -1 rather
		// than 0.
		int c = this.read();
		if (c == -1)
			return -1;
		b[off] = (byte) c;

		int i = 1;
		try {
			// Reading goes one byte at a time through read(), so rotation can happen in the middle
			// of a buffer fill.
			for (; i < len; i++) {
				c = this.read();
				if (c == -1)
					break;
				if (b != null)
					b[off + i] = (byte) c;
			}
		} catch (IOException ee) {
		}
		// An IOException after the first byte is swallowed, and the count read so far is returned.
		return i;
	}

	public long skip(long n) throws IOException {
		// Skips only within the current file and never crosses into the next one.
		return (stream == null) ? 0 : stream.skip(n);
	}

	public int available() throws IOException {
		if (rotating && stream.available() == 0) {
			openFile(path);
		}
		return (stream == null) ? 0 : stream.available();
	}

	public void close() throws IOException {
		if (stream != null)
			stream.close();
	}

	public void mark(int readAheadLimit) {
		// Mark and reset act on the current file's stream, and a rotation replaces that stream.
		stream.mark(readAheadLimit);
	}

	public void reset() throws IOException {
		stream.reset();
	}

	public boolean markSupported() {
		return stream.markSupported();
	}

}
