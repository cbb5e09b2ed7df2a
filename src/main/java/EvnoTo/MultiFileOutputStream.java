package EvnoTo;

import java.io.File;

/**
 * An OutputStream that allows wildcard filenames. It is a wrapper for FileOutputStream.  Specify a filename with any
 * number of consecutive ? characters and a maximum file size. When writing, the ? 's will
 * be incremented starting with 00 and will be padded with zeros.  For example a file pattern of file??.txt will create
 * the following files: file00.txt, file01.txt, file02.txt...
 */

public class MultiFileOutputStream extends java.io.OutputStream {

	public java.io.FileOutputStream out = null;
	private boolean overwrite = false;
	private String path = "";
	private long maxBytes = 0;
	private long bytesWritten = 0;

	public int fileIndex = 0;

	public MultiFileOutputStream(String path, long maxBytes, boolean overwrite) throws TelteTixException {
		this.maxBytes = maxBytes;
		this.path = path;
		this.overwrite = overwrite;

		openFile(path);
	}

	private void openFile(String path) throws TelteTixException {
		//close any previously open file
		try {
			if (out != null) {
				out.close();
			}
		} catch (java.io.IOException e) {
			TelteTixException ex = new TelteTixException(304, "Error closing file \"" + path + "\".");
			throw ex;
		}

		bytesWritten = 0;

		// Numbering needs maxBytes > 0 and a '?'. With maxBytes > 0 but no '?', each rollover
		// reopens the same path, truncating it or throwing 8 when overwrite is false.
		if (maxBytes > 0 && path.indexOf("?") >= 0) {
			//we are in multi file sequence mode and have wildcard characters
			int qpos = path.indexOf("?");
			int qcount = 0;
			for (int i = qpos; i < path.length(); i++) {
				if (path.charAt(i) == '?') {
					qcount++;
				} else {
					break;
				}
			}
			String index = fileIndex + "";
			while (qcount > index.length()) {
				index = "0" + index;
			}
			path = path.substring(0, qpos) + index + path.substring(qpos + qcount);
			fileIndex++;
		}

		File file = new File(path);
		boolean exists = file.exists();

		// This check also applies to every rolled-over file.
		if (!overwrite && exists) {
			TelteTixException ex = new TelteTixException(8, "File \"" + path + "\" exists and Overwrite is set to false.");
			throw ex;
		}

		try {
			out = new java.io.FileOutputStream(path);
		} catch (java.io.IOException e) {
			TelteTixException ex = new TelteTixException(3, "Cannot create file \"" + path + "\".");
			throw ex;
		}
	}

	public void write(byte[] b) throws java.io.IOException {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) throws java.io.IOException {
		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return;
		}
		// Splits the data across files, for example maxBytes 100, 30 already written and len 250
		// give chunks of 70, 100 and 80.
		while (len > 0) {
			int l = len;
			if (maxBytes > 0) {
				l = (int) Math.min(len, maxBytes - bytesWritten);
			}
			out.write(b, off, l);
			off += l;
			len -= l;
			bytesWritten += l;
			// A new file is opened as soon as one fills, even if no more data follows.
			if (maxBytes > 0 && bytesWritten >= maxBytes) {
				openFile(path);
			}
		}
	}

	public void flush() throws java.io.IOException {
		out.flush();
	}

	public void close() throws java.io.IOException {
		out.close();
	}

	public void write(int b) throws TelteTixException {
		// Unlike the array form, this rolls over before writing, and an IOException is reported as
		// code 3.
		if (maxBytes > 0 && bytesWritten >= maxBytes) {
			openFile(path);
		}
		try {
			out.write(b);
		} catch (java.io.IOException e) {
			TelteTixException ex = new TelteTixException(3, "Cannot create file \"" + path + "\".");
			throw ex;
		}
		bytesWritten++;
	}
}
