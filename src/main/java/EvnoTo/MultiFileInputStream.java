package EvnoTo;

import java.io.File;

/**
 * An InputStream that allows wildcard filenames. It is a wrapper for FileInputStream.  Specify a filename with any
 * number of consecutive ? characters. As the stream is read, the filename will be incremented
 * and reopened.  For example, a file pattern of file??.txt, will have the following files opened: file00.txt,
 * file01.txt...  This will continue until the next file cannot be opened or there is no more data to read.
 */

public class MultiFileInputStream extends java.io.InputStream {

	private String path = "";
	private java.io.FileInputStream stream;

	private boolean numbered = false;

	public int index = 0;

	public MultiFileInputStream(String path) throws TelteTixException {
		this.path = path;
		openFile(path);
	}

	private void openFile(String path) throws TelteTixException {
		//close any previously open file
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (java.io.IOException e) {
			TelteTixException ex = new TelteTixException(304, "Error closing file \"" + path + "\".");
			throw ex;
		}

		boolean first = (index == 0);
		// Only the first run of '?' is replaced, by the zero-padded index: file??.txt with index 3
		// gives file03.txt, and index 100 gives file100.txt.
		if (path.indexOf("?") >= 0) {
			numbered = true;
			int qpos = path.indexOf("?");
			int qcount = 0;
			for (int i = qpos; i < path.length(); i++) {
				if (path.charAt(i) == '?') {
					qcount++;
				} else {
					break;
				}
			}
			String index2 = index + "";
			while (qcount > index2.length()) {
				index2 = "0" + index2;
			}
			path = path.substring(0, qpos) + index2 + path.substring(qpos + qcount);
			index++;
		}

		File file = new File(path);
		boolean exists = file.exists();

		// A missing first file is an error, numbered or not.
		if (first && !exists) {
			TelteTixException ex = new TelteTixException(4, "File \"" + path + "\" does not exist.");
			throw ex;
		}

		try {
			stream = new java.io.FileInputStream(path);
		} catch (java.io.IOException e) {
			// A later file that cannot be opened ends the sequence: the stream becomes null and
			// numbering stops.
			if (!first) {
				stream = null;
				numbered = false;
				index--;
			} else {
				TelteTixException ex = new TelteTixException(4, "Cannot open file \"" + path + "\" for reading.");
				throw ex;
			}
		}
	}

	public int read() throws java.io.IOException {
		// available() may itself switch to the next file before this check.
		if (numbered && available() == 0) {
			//if current file is exhausted, open the next file
			openFile(path);
		}
		return stream == null ? -1 : stream.read();
	}

	public int read(byte[] b) throws java.io.IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Reads byte by byte across file boundaries. An IOException after the first byte is swallowed
	 * and the count so far returned.
	 */
	public int read(byte[] b, int off, int len) throws java.io.IOException {
		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return 0;
		}
		int c = read();
		if (c == -1) {
			return -1;
		}
		b[off] = (byte) c;

		int i = 1;
		try {
			for (; i < len; i++) {
				c = read();
				if (c == -1) {
					break;
				}
				if (b != null) {
					b[off + i] = (byte) c;
				}
			}
		} catch (java.io.IOException ee) {
		}
		return i;
	}

	/**
	 * Skip, mark and reset act on the current file only.
	 */
	public long skip(long n) throws java.io.IOException {
		return stream == null ? 0 : stream.skip(n);
	}

	public int available() throws java.io.IOException {
		if (numbered && stream.available() == 0) {
			//if current file is exhausted, open the next file
			openFile(path);
		}
		return stream == null ? 0 : stream.available();
	}

	public void close() throws java.io.IOException {
		if (stream != null) {
			stream.close();
		}
	}

	public void mark(int readLimit) {
		if (stream != null) {
			stream.mark(readLimit);
		}
	}

	public void reset() throws java.io.IOException {
		if (stream == null) {
			throw new java.io.IOException("mark/reset not supported");
		}
		stream.reset();
	}

	public boolean markSupported() {
		return stream != null && stream.markSupported();
	}
}
