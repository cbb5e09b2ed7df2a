/*
 * Parses MIME multipart messages into a list of MimePart entries, and writes those parts back out
 * as a multipart message. A message can be loaded from a file name, a byte array or a markable
 * stream, and saved to bytes, a file or a stream. Every load, save and clear goes through perform,
 * which runs executeAction and records the action in lastAction. Parsing records only each part's
 * offset and length in the source. Part bodies are decoded later by encodeToStorage, which reopens
 * the source that lastAction points to. Writing builds a header block per part and encodes each
 * body through the shared coder, whose input and output fields are set and cleared around each
 * use.
 */
package EvnoTo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

/*
 		MimeMultipart control is used to parse and create MIME Multipart messages.
	*/
public class MimeMultipart extends RecordingSession {

	// -------------
	// * Constants *
	// -------------

	public static final int ACTION_SAVE_FILE = 3;
	/**
	 * Action ids 1 (load from file), 2 (load from bytes) and 7 (save to stream) appear as bare
	 * literals in executeAction, while these constants name the others; all share the
	 * currentAction/lastAction space in which 0 means idle.
	 */
	public static final int ACTION_SAVE_BYTES = 4;
	public static final int ACTION_CLEAR = 5;
	public static final int ACTION_LOAD_STREAM = 6;
	/**
	 * These codes are thrown inside TelteTixException; other codes used below (202, 303, 304, 306,
	 * 4) are written as literals at the throw sites.
	 */
	public static final int ERR_INVALID_PART_INDEX = 280;
	public static final int ERR_UNKNOWN_MIME_VERSION = 281;
	public static final int ERR_NO_BOUNDARY = 282;
	public static final int ERR_INVALID_HEADER = 283;
	public static final int ERR_BUSY = 284;
	public static final int ERR_INVALID_PART = 286;
	public static final int ERR_INVALID_ENCODING = 287;
	public static final int ERR_INVALID_DATA = 289;
	public static final int ERR_INPUT_NOT_SEEKABLE = 290;

	// ----------
	// * Fields *
	// ----------
	
	private AuthRequest coder = new AuthRequest(null, new Object());
	/**
	 * Claimed under lock at the start of executeAction and set back to 0 in its finally block;
	 * isIdle reads it.
	 */
	public int currentAction = 0; // 0 means no action is running.
	/**
	 * Recorded in executeAction's finally block, so it is set even when an action fails. It
	 * decides how encodeToStorage reopens a part's source: 1 reopens the file named by sourceData,
	 * 2 rereads sourceData, and 6 reuses inputStream.
	 */
	private int lastAction = 0;
	private String boundaryPrefix = "boundary"; // The first part of the boundary that appears.
	/**
	 * A value of -1 means no limit, in isJdkAtLeast, setPartCount and parse alike.
	 */
	public int maxParts = 100; // The maximum number of parts that should be in the message.
	private boolean includeHeaders = false; // Whether or not to include the message headers with the message data.
	/**
	 * executeAction seeds this from the root header text before a load, and parse then replaces it
	 * with each part's header lines before calling parseHeaders.
	 */
	private byte[] preamble = ByteConstants.EMPTY; // The header bytes that are parsed next.
	/**
	 * Captured from rootPart.data before reset6 wipes the root part; for a file load it holds the
	 * file name as bytes, not the file content.
	 */
	private byte[] sourceData = ByteConstants.EMPTY; // The source data from the last action.
	/**
	 * Starts at 1 in writeMessage, so the progress division in writePartBody never divides by
	 * zero, even when every part is empty.
	 */
	private long totalSize = 0; // The total size of the parts in bytes, plus one.
	private int bytesDone = 0; // The progress already reported, in percent.
	public boolean dontFoldHeaders = false; // Set this to have all headers in one line instead of folded.
	public boolean newlineBeforeBoundary = true; // Whether to write a line break before the first boundary.
	public String tempFilePath = ""; // The path to a folder to store temporary files during processing.

	/**
	 * Holds MimePart objects in message order; a part's position here is the index passed to the
	 * listener and to the part accessors.
	 */
	public Vector parts = new Vector(); // The parts of the message.
	private MimePart rootPart = null; // The root part of the message.
	private InputStream inputStream = null; // The message input stream data.
	private OutputStream outputStream = null; // The output stream for storing the message.
	private MimeListener listener = null; // MimeListener object
	private boolean requireVersionHeader = false; // Require the parsed MIME message to have a MIME-Version header.

	private static Random random = new Random(); // The random number generator for boundaries.

	// -----------------
	// * Constructors *
	// -----------------

	public MimeMultipart (Object listener_, Object listener2) {
		super (listener2);

		// The listener is kept only when it implements MimeListener; otherwise notifyPart and
		// notifyProgress do nothing.
		if (listener_ instanceof MimeListener)
			this.listener = (MimeListener) listener_;

		// Created eagerly, so the root property getters and setters never see a null root part.
		this.rootPart = this.createRootPart();
	}

	// -----------------
	// * Configurator *
	// -----------------

	public String applyOption (ConfigProperty config) throws TelteTixException {
		// For each option, a query returns the current value as a string, and a set stores the new
		// value and returns an empty string. Unknown names go to the superclass.
		if (config.matches ("TempFilePath")) {
			if (config.query)
				return tempFilePath;

			setTempFilePath (config.value);
		}
		else if (config.matches ("MaxParts")) {
			if (config.query)
				return "" + maxParts;

			// Goes through isJdkAtLeast rather than setting the field directly, so parts already
			// loaded are truncated to the new limit.
			isJdkAtLeast (config.intValue());
		}
		else if (config.matches ("IncludeHeaders")) {
			if (config.query)
				return "" + includeHeaders;

			includeHeaders = config.booleanValue();
		}
		else if (config.matches ("RequireVersionHeader")) {
			if (config.query)
				return "" + requireVersionHeader;

			requireVersionHeader = config.booleanValue();
		}
		else if (config.matches ("DontFoldHeaders")) {
			if (config.query)
				return "" + dontFoldHeaders;

			dontFoldHeaders = config.booleanValue();
		}
		else
			return super.applyOption (config);

		return "";
	}

	// ---------------------
	// * Property Setters *
	// ---------------------

	public void isJdkAtLeast (int maxParts_) {
		this.maxParts = maxParts_;

		// Truncates only when a real limit is below the current count. For example, 5 parts with a
		// new limit of 3 drops the last two; a limit of -1 keeps all of them.
		if (parts.size() > maxParts_ && maxParts_ != -1)
			parts.setSize (maxParts_);
	}

	/**
	 * Replacing the root part discards its boundary, content type, headers and data. The load
	 * actions therefore save rootPart.data into sourceData before calling this and restore it
	 * afterwards.
	 */
	public void reset6 () {
		parts.clear();
		this.rootPart = this.createRootPart();
	}

	// --------------
	// * Actions *
	// --------------

	public void loadFromFile () throws TelteTixException {
		// Expects rootPart.data to hold the file name as bytes, set beforehand through setData.
		perform (1);
	}

	public void loadFromBytes () throws TelteTixException {
		perform (2);
	}

	public void loadFromStream (InputStream inputStream_) throws TelteTixException {
	   // Mark support is required because the stream is rewound after parsing and again after each
	   // lazy decode in encodeToStorage.
	   if (!inputStream_.markSupported())
           throw new TelteTixException (ERR_INPUT_NOT_SEEKABLE, "InputStream must have seeking enabled.");

        // Kept after the call, since later getPartData calls read part bodies from this same
        // stream; neither executeAction nor encodeToStorage closes it.
        inputStream = inputStream_;

	   perform (ACTION_LOAD_STREAM);
	}

	public void saveToFile () throws TelteTixException {
		// The target file name is taken from rootPart.data as bytes.
		perform (ACTION_SAVE_FILE);
	}

	public void saveToBytes () throws TelteTixException {
		// When the action finishes, rootPart.data is replaced by the written message bytes, so
		// getData returns them.
		perform (ACTION_SAVE_BYTES);
	}

	public void saveToStream (OutputStream outputStream_) throws TelteTixException {
	    // executeAction closes this caller's stream when the save ends.
	    outputStream = outputStream_;

	    perform (7);
	}

	public void clear () throws TelteTixException {
		perform (ACTION_CLEAR);
	}

 	// -----------------
	// * Root property *
	// -----------------

	public void setTempFilePath(String path) {
     	this.tempFilePath = StringUtil.normalizePath (path);
     }

	public String getBoundary () {
	   return rootPart.boundary;
	}

	public void setBoundary (String newValue) throws TelteTixException {
	   rootPart.setBoundary (newValue);
	}

	public String getContentType () {
	   return rootPart.contentType;
	}

	public void setContentType (String newValue) throws TelteTixException {
	   // Equal values return early, so the root part's setter runs only on a real change.
	   if (newValue.equals (rootPart.contentType))
	       return;
       else
       	   rootPart.setContentType (newValue);
	}

	public String getEncoding () {
	    return rootPart.getEncoding();
	}

	public void setEncoding (String newValue) throws TelteTixException {
	    if (newValue.equals (rootPart.getEncoding()))
	        return;
        else
            rootPart.setEncoding (newValue);
	}

 	public byte[] getData () {
		// Only after a load from bytes or a load from file is the root span decoded into
		// rootPart.data before it is returned; any decode failure yields an empty array instead of
		// an exception.
		if (lastAction == 2 || lastAction == 1) {
	   		try {
	   			encodeToStorage (rootPart, false);
	   		}
	   		catch (TelteTixException e) {
	   			return ByteConstants.EMPTY;
	   		}
		}

		return rootPart.data;
	}

	public void setDataSlice (byte[] newValue, int arrayOffset, int arrayLength) throws TelteTixException {
	   setData (StringUtil.subArray (newValue, arrayOffset, arrayLength));
	}

	public void setData  (byte[] newValue) throws TelteTixException {
	   // A null argument is stored as the empty array, so readers of rootPart.data never get null.
	   rootPart.data = newValue != null ? newValue : ByteConstants.EMPTY;
	}

	public void setPartDataSlice (int partIdx, byte[] newValue, int arrayOffset, int arrayLength) throws TelteTixException {
	   setPartData (partIdx, StringUtil.subArray (newValue, arrayOffset, arrayLength));
	}

	public Vector getHeaders () {
	   return rootPart.getHeaders();
	}

	public void setHeaders(Vector newValue) {
	   rootPart.setHeaders (newValue);
	}

	public String getDisposition () {
	   // Returns the root part's header text, which executeAction turns into the preamble before a
	   // load.
	   return rootPart.getHeaderText();
	}

	public void setDisposition (String newValue) {
	   rootPart.setHeaderText (newValue);
	}

	// ---------------------
	// * Part properties	*
	// ---------------------

	public MimePart initFactory (int index) throws TelteTixException {
		// Every part accessor resolves its index here, so an out-of-range index raises code 202
		// before any part field is touched.
		if (index < 0 || index >= parts.size())
			throw new TelteTixException (202, "MIMEPart index was outside the bounds of the array.");

		return (MimePart) parts.get (index);
	}

	public String getPartName (int index) {
	   return initFactory (index).name;
	}

	public void setPartName (int index, String newValue) throws TelteTixException {
	   initFactory (index).name = newValue;
	}

	public String getPartContentType (int index) {
	   return initFactory (index).contentType;
	}

	public void setPartContentType (int index, String newValue) throws TelteTixException {
	   initFactory (index).setContentType (newValue);
	}

	public String getPartEncoding (int index) {
	   return initFactory (index).getEncoding();
	}

	public void setPartEncoding(int index, String newValue) throws TelteTixException {
	   initFactory (index).setEncoding (newValue);
	}

	public String getPartLocation (int index) {
	   return initFactory (index).location;
	}

	public void setPartLocation (int index, String newValue) throws TelteTixException {
	   initFactory (index).setLocation (newValue);
	}

	public String getPartDisposition (int index) {
	   return initFactory (index).getDisposition();
	}

	public void setPartDisposition (int index, String newValue) throws TelteTixException {
	   initFactory (index).setDisposition (newValue);
	}

	public int getPartEncodingMode (int index) {
	   return initFactory (index).encodingMode;
	}

	public void setPartEncodingMode (int index, int newValue) throws TelteTixException {
	   initFactory (index).setEncodingMode (newValue);
	}

	/**
	 * Reopens the source named by lastAction and limits it to the part's offset and length with
	 * PartInputStream. It then decodes by encodingMode (1 Base64, 2 quoted-printable, otherwise a
	 * raw copy) into a temp file or memory. The result is stored as the part's file name or its
	 * data.
	 */
	public void encodeToStorage (MimePart mPart, boolean useFile) throws TelteTixException {
		File tempFile = null;
		InputStream iStream = null;
		int pos = 0;

		// Cleared for stream loads, so the caller's stream survives the decode.
		boolean closeInputStream = true;

		try {
			switch (lastAction) {
				case 1:
					// In a file load, sourceData holds the file name rather than content.
					try { iStream = new FileInputStream (StringUtil.bytesToString (sourceData)); }
					catch (IOException ex) {
						throw new TelteTixException (303, "Could not open file \"" + StringUtil.bytesToString (rootPart.data) + "\".");
					}
	               break;
	            case 2:
	                iStream = new ByteArrayInputStream (sourceData);
	                break;
	            case ACTION_LOAD_STREAM:
	                iStream = inputStream;
	                try {
	                	// Marks the current position so the finally block can return the stream
	                	// there; the read limit is the number of bytes available now.
	                	if (inputStream.markSupported())
	                		inputStream.mark (inputStream.available());
	                	else
	                		pos = inputStream.available();
	                }
	                catch (IOException ex) {}
	                closeInputStream = false;
	                break;
	            default:
	               break;
			}

			coder.input = new PartInputStream (iStream, mPart.offset, mPart.length, closeInputStream);
			if (useFile) {
				try {
					// The temp file is created under tempFilePath, and its path becomes the part's
					// file name on success.
					tempFile = RecordingSession.factory.createTempFile (tempFilePath);
					coder.output = new FileOutputStream (tempFile);
				}
				catch (IOException ex) {
					throw new TelteTixException (306, "Could not create temporary file.");
				}
			} else
				coder.output = new ByteArrayOutputStream();

			try {
				switch (mPart.encodingMode) {
				case 1:
					coder.decodeBase64();
					break;
				case 2:
					coder.decodeQuotedPrintable();
					break;
				default:
					byte[] data = new byte [65536];
					int bytesRead = 0;

					// Copies in 64 KiB chunks until read returns zero or -1.
					while ((bytesRead = coder.input.read (data)) > 0)
						coder.output.write (data, 0, bytesRead);
					break;
				}
			}
			catch (IOException ex) {
				throw new TelteTixException (304, "Could not write to file.");
			}

	       if (useFile)
	          mPart.setFileName (tempFile.getAbsolutePath());
	       else
	          mPart.data = ((ByteArrayOutputStream) coder.output).toByteArray();
		}
		finally {
			// The caller's stream from a stream load is left open; all other inputs are closed
			// here.
			if (coder.input != null && ACTION_LOAD_STREAM != lastAction) {
				try { coder.input.close(); }
				catch (IOException e) { }
			}

			if (coder.output != null) {
				try { coder.output.close(); }
				catch (IOException e) { }
			}

			// Rewinds the caller's stream, so the next lazy decode can read from the same starting
			// point.
			if (ACTION_LOAD_STREAM == lastAction && inputStream != null) {
				try {
					if (inputStream.markSupported())
						inputStream.reset();
					else
						inputStream.skip (inputStream.available() - pos);
				}
				catch (IOException e) {}
			}

			// coder is shared with writePartBody, so both fields are cleared after every use.
			coder.input = null;
			coder.output = null;
		}
	}

	public String getPartContentString (int index) throws TelteTixException {
	   return initFactory (index).getFileName();
	}

	public void setPartContentString (int index, String newValue) throws TelteTixException {
	   initFactory (index).setFileName (newValue);
	}

	public byte[] getPartData (int index) throws TelteTixException {
		MimePart mPart = initFactory (index);
		
	   // After any load action, the part is decoded again from the source on each call; after a
	   // save or clear, the stored data is returned as it is.
	   if (lastAction == 2 || lastAction == 1 || lastAction == ACTION_LOAD_STREAM)
	      encodeToStorage (mPart, false);

	   return mPart.data;
	}

	public byte[] getPartRawData (int index) throws TelteTixException {
	   return initFactory (index).readContent();
	}

	public void setPartData (int index, byte[] newValue) throws TelteTixException {
	   initFactory (index).setData (newValue);
	}

	public String getPartContentId (int index) {
	   return initFactory (index).contentId;
	}

	public void setPartContentId (int index, String newValue) throws TelteTixException {
	   initFactory (index).setContentId (newValue);
	}

	public String getPartMd5 (int index) {
	   return initFactory (index).md5;
	}

	public void setPartMd5 (int index, String newValue) throws TelteTixException {
	   initFactory (index).setMd5 (newValue);
	}

	public String getPartHeaderText (int index) {
	   return initFactory (index).getHeaderText();
	}

	public void setPartHeaderText (int index, String newValue) throws TelteTixException {
	   initFactory (index).setHeaderText (newValue);
	}

	public int getPartSize (int index) {
	   return initFactory (index).getSize();
	}

	public int getPartCount () {
	   return parts.size();
	}

	public void setPartCount(int newValue) throws TelteTixException {
		// Allowed range is 0 up to maxParts inclusive; for example, with maxParts 100 a count of
		// 101 raises code 280, while -1 lifts the upper bound.
		if (newValue < 0 || (maxParts != -1 && newValue > maxParts))
			throw new TelteTixException (ERR_INVALID_PART_INDEX, "Invalid PartIdx index.");

		parts.setSize (newValue);
	}

	// ---------------
	// * PP_PARSING *
	// ---------------

	public void parse (InputStream inputStream_, long length_) throws TelteTixException {
		// Wraps the input in a ProgressStream spanning 0 to 100 percent, read line-wise by a
		// LineReader that uses HEADER_END as its delimiter.
		ProgressStream ps = new ProgressStream (inputStream_, length_, 0, 100, this, lock);
		LineReader lreader = new LineReader (ps, ByteConstants.HEADER_END);
		
		if (inputStream_.markSupported()) {
			// Marks the start, so the stream can be reset at the end of parsing.
			try { inputStream_.mark (inputStream_.available()); }
			catch (IOException ex) {
				throw new TelteTixException (ex);
			}
		}

		// Parse the preamble.
		if (preamble.length == 0) {
			ByteBuilder preambleBuilder = new ByteBuilder();
			preambleBuilder.add (lreader.lastLine());
			preambleBuilder.append (ByteConstants.NEW_LINE);
			preamble = preambleBuilder.toArray();
		}
		
		// Parse the headers.
		parseHeaders (rootPart);
		
		if (requireVersionHeader) {
			Vector rootHeaders = rootPart.getHeaders();
			String rootVersion = "";
			for (int i = 0; i < rootHeaders.size(); i++) {
				Header header = (Header) rootHeaders.elementAt (i);
				
				if (header.hasName ("MIME-Version")) {
					// Parenthesised comments are removed and the value is trimmed. For example,
					// "1.0 (note)" becomes "1.0" and passes; a missing header leaves "" and raises
					// code 281.
					rootVersion = RegexPattern.replaceAll (header.value, "(\\([^\\)]*\\))", "");
					rootVersion = rootVersion.trim();
					break;
				}
			}
			
			if (!rootVersion.equals ("1.0"))
				throw new TelteTixException (ERR_UNKNOWN_MIME_VERSION, "Unknown MIME Version.");
		}
		// The root body begins where the reader stands after the root headers.
		rootPart.offset = lreader.position();
		
		if (getBoundary().length() != 0) {
			lreader.readUntil (StringUtil.transcode ("--" + getBoundary()));
			lreader.skipLine (textCodec); // Skip first line.
			// Subtracts the length of "--" plus the boundary; for a boundary "abc" that is 5
			// bytes.
			rootPart.length = (lreader.position() - rootPart.offset) - (getBoundary().length() + 2);
			
			String boundary = "--" + getBoundary();
			// The marker length plus two extra bytes; for a boundary "abc", "--abc" is 5, so 7
			// bytes are cut from each part's length.
			int boundaryLen = boundary.length() + 2;
			
			for (; true;) {
				// Parsing stops quietly at maxParts, leaving any later parts unread.
				if (maxParts != -1 && parts.size() >= maxParts)
					break;

				lreader.readUntil (ByteConstants.HEADER_END);
				byte[] bb = lreader.lastLine();
				
				// A line that starts with "--" right after a boundary marks the closing boundary.
				if (ByteBuilder.startsWith (bb, StringUtil.transcode ("--")))
					break; // Terminating boundary.
				
				MimePart part = createPart();
				
				// Set the preamble.
				if (ByteBuilder.startsWith (bb, ByteConstants.NEW_LINE)) {
					ByteBuilder pbuilder = new ByteBuilder();
					pbuilder.addRange (bb, 2, bb.length - 2);
					pbuilder.append (ByteConstants.NEW_LINE);
					preamble = pbuilder.toArray();
				}
				else
					preamble = ByteConstants.EMPTY;
				
				// Parse the headers.
				parseHeaders (part);
				
				part.offset = lreader.position();
	
				lreader.readUntil (StringUtil.toOutputBytes (boundary));
				// A part with no following boundary raises code 282, so an unterminated message
				// yields no final part.
				if (!lreader.found())
					throw new TelteTixException (ERR_NO_BOUNDARY, "No MIME-boundary found.");
				// Body length runs from the end of the headers to the boundary, with the boundary
				// bytes excluded.
				part.length = (lreader.position() - part.offset) - boundaryLen;
	
				addPart (part);
			}
		}
		else {
			// Without a boundary, the whole rest of the input is one part. The root headers are
			// parsed again from the seeded header text, and the root itself becomes part 0.
			rootPart.length = length_ - rootPart.offset;
			preamble = StringUtil.transcode (getDisposition());
			parseHeaders (rootPart);
			
			parts.add (rootPart);
		}
		
		try {
			// A markable stream is reset to the start mark; otherwise skip is called with the
			// negated count of bytes the reader still holds.
			if (inputStream_.markSupported())
				inputStream_.reset();
			else
				inputStream_.skip (-lreader.pending());
		}
		catch (IOException ex) {
			throw new TelteTixException (ex);
		}
	}

	public MimePart createRootPart () {
		// The root and child factories build identical parts; a subclass can override either one
		// separately.
		return new MimePart (false, this);
	}

	public MimePart createPart () {
		return new MimePart (false, this);
	}

	private String buildHeaderBlock (MimePart mPart) throws TelteTixException {
		// If they didn't assign a boundary auto-generate one.
		if (mPart == rootPart && getBoundary().length() == 0)
			setBoundary (boundaryPrefix + StringUtil.transcode (StringUtil.encode (1, StringUtil.intToBytes (random.nextInt()))));
		
		// If they didn't assign a content type set a default one.
		if (mPart == rootPart && mPart.contentType.equals (""))
			mPart.setContentType ("multipart/mixed");
		
		StringBuffer sb = new StringBuffer();
		
		Vector headers = mPart.getHeaders();
		
		// Make sure the MIME version is there.
		if (mPart == rootPart) {
			Vector rootHeaders = mPart.getHeaders();
			if (!HeaderParser.containsHeader (rootHeaders, "MIME-Version"))
				rootHeaders.insertElementAt (new Header ("MIME-Version", "1.0"), 0);
		}
		
		// Add mimepart headers.
		for (int i = 0; i < headers.size(); i++) {
			Header header = (Header) headers.elementAt (i);
			String buildString = header.name + ": ";
			
			// Unless dontFoldHeaders is set, each "Name: value" line is folded at 70 columns by
			// textCodec; every header line ends with CRLF.
			if (!dontFoldHeaders)
				sb.append (textCodec.foldHeader (buildString, header.value, 70));
			else
				sb.append (buildString + header.value);
			sb.append ("\r\n");
		}
		
		return sb.toString();
	}

	private void parseHeaders (MimePart part) {
		// Headers come from the current preamble, so callers must set preamble to this part's
		// header text before calling.
		String preambleString = textCodec.decode (preamble);
		
		Vector headers = new Vector();
		HeaderParser.parseInto (headers, preambleString);
		
		// Uses parts.size() because addPart runs after this call, so the listener gets the index
		// the part is about to take; the root reports -1.
		int index = parts.size();
		if (part == rootPart) index = -1;
		
		for (int i = 0; i < headers.size(); i++) {
			Header header = (Header) headers.elementAt (i);
			
			notifyPart (index, header.name, StringUtil.transcode (header.value));
		}
		part.applyHeaders (headers, true, part == rootPart);
	}

	private void writePart(OutputStream s, int index) throws TelteTixException {
	   MimePart oPart = initFactory (index);
	   writePartBody (s, oPart);
	}

	private void writePartBody (OutputStream os, MimePart mPart) throws TelteTixException {
		InputStream is = null;
		try {
			// Body source precedence: an open stream first, then a named file, then in-memory
			// data.
			if (mPart.stream != null)
				is = mPart.stream;
			else {
				if (mPart.getFileName().length() > 0) {
					try { is = new FileInputStream (mPart.getFileName()); }
					catch (IOException ex) {
						throw new TelteTixException (4, "Could not open file \"" + mPart.getFileName() + "\" for read.");
					}
				} else
					is = new ByteArrayInputStream (mPart.data);
			}
		
			int partSize = mPart.getSize();
			
			// Splits the percent range by size. For example, parts of 600 and 400 bytes give
			// totalSize 1001, so the shares are 59 and 39, and bytesDone moves to 59 and then 98.
			int partProgress = (int) ((long) partSize * 100 / totalSize);
			
			coder.input = new ProgressStream (is, partSize, bytesDone, bytesDone + partProgress, this, lock);
			coder.output = os;
			
			bytesDone += partProgress;
			
			try {
				switch (mPart.encodingMode) {
				case 1:
					coder.encodeBase64();
					break;
				case 2:
					coder.encodeQuotedPrintable();
					break;
				default:
					byte[] data = new byte[20000];
					int bytesRead = 0;
					
					while ((bytesRead = coder.input.read (data)) > 0)
						coder.output.write (data, 0, bytesRead);
					break;
				}
			}
			catch (IOException ex) {
				throw new TelteTixException (304, "Could not write to file.");
			}
		} finally {
			// The body input, including a part's own stream, is closed, but the output belongs to
			// the caller and stays open.
			if (coder.input != null) {
				try { coder.input.close(); }
				catch (IOException e) { }
			}

			coder.input = null;
			coder.output = null;
		}
	}

	static private void writeBytes (OutputStream os, byte[] data) throws TelteTixException {
		writeBytesRange (os, data, 0, data.length);
	}

	static private void writeBytesRange (OutputStream os, byte[] data, int offset, int arrayLength) throws TelteTixException {
		try {
			os.write (data, offset, arrayLength);
		}
		catch (Exception ex) {
			throw new TelteTixException (ex, 304, "Could not write to file.");
		}
	}

	private void writeMessage (OutputStream os) throws TelteTixException {
		// Called even when includeHeaders is false, because it is what creates a missing boundary
		// before the boundary line is written.
		String headerBlock = buildHeaderBlock (rootPart);
		
		if (includeHeaders)
			writeBytes (os, StringUtil.toOutputBytes (headerBlock));
		
		// Assume writing a root part with content (not just a header).
		if (parts.size() > 0) {
			if (newlineBeforeBoundary)
				writeBytes (os, ByteConstants.NEW_LINE);
			
			byte[] boundaryLine = StringUtil.toOutputBytes ("--" + getBoundary());
			writeBytes (os, boundaryLine);
			bytesDone = 0;
			
			totalSize = 1;
			for (int i = 0; i < parts.size(); i++)
				totalSize += getPartSize (i);
			
			// Each part is written as a newline, its header block, a blank-line newline, its body,
			// a newline and the boundary line again.
			for (int i = 0; i < parts.size(); i++) {
				MimePart oPart = initFactory (i);
				
				writeBytes (os, ByteConstants.NEW_LINE);
				writeBytes (os, StringUtil.toOutputBytes (buildHeaderBlock (oPart)));
				writeBytes (os, ByteConstants.NEW_LINE);
			   
				writePart (os, i);

				writeBytes (os, ByteConstants.NEW_LINE);
				writeBytes (os, boundaryLine);
			}
			
			// Appending "--" to the last boundary line turns it into the closing boundary.
			writeBytes (os, StringUtil.toOutputBytes ("--\r\n"));
		}
	}

	// ------------------------------
	// * Abstract class overrides *
	// ------------------------------

	@Override
	public boolean isIdle () {
		return currentAction == 0;
	}

	@Override
	public void perform (int value) throws TelteTixException {
		executeAction (value);
	}

	private void executeAction (int actionId) throws TelteTixException {
		InputStream fi = null;
		OutputStream fo = null;
		
		// Only the busy check and the claim are synchronized; a second call while an action runs
		// raises code 284.
		synchronized (lock) {
			if (currentAction != 0)
				throw new TelteTixException (ERR_BUSY, "Busy performing current action.");
		
			currentAction = actionId;
		}
		
		try {
			switch (actionId) {
			case ACTION_CLEAR:
				reset6();
				break;
			case 2: // Load from bytes.
				// Each load follows the same order: save the root data, seed the preamble from the
				// root header text (in the codec's charset when one is set), reset, restore the
				// data, then parse.
				sourceData = rootPart.data;
				
				if (textCodec.getCharset().length() > 0)
					preamble = StringUtil.charsetBytes (getDisposition(), textCodec.getCharset());
				else
					preamble = StringUtil.transcode (getDisposition());
				
				fi = new ByteArrayInputStream (rootPart.data);
				reset6();
				rootPart.data = sourceData;
				
				parse (fi, sourceData.length);
				break;
			case 1: // Load from file.
				try {
					sourceData = rootPart.data;
					
					if (textCodec.getCharset().length() > 0)
						preamble = StringUtil.charsetBytes (getDisposition(), textCodec.getCharset());
					else
						preamble = StringUtil.transcode (getDisposition());
					
					String fileName = StringUtil.bytesToString (sourceData);
					
					fi = new FileInputStream (fileName);
					
					reset6();
					rootPart.data = sourceData;
					
					parse (fi, new File (fileName).length());
				}
				catch (IOException ex) {
					throw new TelteTixException (303, "Could not open file.");
				}
				break;
			case ACTION_SAVE_BYTES:
				fo = new ByteArrayOutputStream();
				writeMessage (fo);
				rootPart.data = ((ByteArrayOutputStream) fo).toByteArray();
				break;
			case ACTION_SAVE_FILE:
				// A failure to open this file is reported by the outer catch as code 303.
				fo = new FileOutputStream (StringUtil.bytesToString (rootPart.data));
				writeMessage (fo);
				break;
			case 7: // Save to stream.
				fo = outputStream;
				writeMessage (fo);
				break;
			case ACTION_LOAD_STREAM:
				sourceData = rootPart.data;
				
				if (textCodec.getCharset().length() > 0)
					preamble = StringUtil.charsetBytes (getDisposition(), textCodec.getCharset());
				else
					preamble = StringUtil.transcode (getDisposition());
				
				fi = inputStream;
				reset6();
				rootPart.data = sourceData;
				
				// For a stream load, the stream's available() count is used as the message length.
				parse (fi, fi.available());
				break;
			default:
				break;
			}
		}
		catch (IOException ex) {
			throw new TelteTixException (303, "Could not open file.");
		} 
		finally {
			// The caller's input stream from a stream load stays open for later decoding; every
			// output, including a caller's stream, is closed.
			if (fi != null && ACTION_LOAD_STREAM != actionId) {
				try { fi.close(); }
				catch (IOException e) { }
			}
			if (fo != null) {
				try { fo.close(); }
				catch (IOException e) { }
			}

			fi = null;
			fo = null;
			
			// The action is recorded even when it threw, and the busy flag is cleared so the next
			// action can run.
			lastAction = actionId;
			currentAction = 0;
		}
	}

	// ------------------
	// * Event Methods *
	// ------------------

	public void notifyPart ( int partIdx, String name, byte[] value) {
		// Each header is reported as name plus value bytes, with the value transcoded from the
		// parsed string.
		if ( listener != null)
			listener.onPartHeader ( partIdx, name, value);
	}

	public void notifyProgress (int percentdone) {
		if (listener != null)
			listener.onProgress (percentdone);
	}

	public void addPart (MimePart part) {
		// Appends without checking maxParts; parse checks the limit before each call.
		parts.add (part);
	}

}
