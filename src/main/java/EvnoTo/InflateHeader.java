/*
 * Reads the header of a dynamic Huffman block as a resumable state machine. States 0 to 2 read the
 * literal, distance and code-length counts, and state 3 reads the code-length code. After that,
 * decodeLengths expands all literal and distance lengths with that code. index, phase and symbol
 * persist between calls, so a call that throws "Out of input" can be repeated with more bits and
 * continues where it stopped.
 */
package EvnoTo;

public class InflateHeader {
	/**
	 * Static, so all instances share it; every constructor replaces it with an identical array
	 * mapping read position to code-length symbol.
	 */
	private static int[] codeOrder = new int[19];
	private int hlit;
	private int hdist;
	private byte[] literalLengths;
	private byte[] distanceLengths;
	private byte[] allLengths;
	private byte[] codeLengthLengths;
	private HuffmanDecoder codeLengthDecoder;
	public int index;
	public int symbol;
	public byte flags = 0;
	public int state;
	public int phase;
	public int hclen;

	public int[] codeFunx()
	{
		int[] ret = new int[19];
		ret[0] = 16;
		ret[1] = 17;
		ret[2] = 18;
		ret[3] = 0;
		ret[4] = 8;
		ret[5] = 7;
		ret[6] = 9;
		ret[7] = 6;
		ret[8] = 10;
		ret[9] = 5;
		ret[10] = 11;
		ret[11] = 4;
		ret[12] = 12;
		ret[13] = 3;
		ret[14] = 13;
		ret[15] = 2;
		ret[16] = 14;
		ret[17] = 1;
		ret[18] = 15;
		return ret;
	}

	public InflateHeader()
	{
		codeOrder = codeFunx();
		state = 0;
	}

	/**
	 * Decodes a bunch of lengths.
	 * @param input The input array
	 * @param lengthArray an array to write the decoded lengths to
	 */
	public boolean decodeLengths(BitInput input, byte[] lengthArray, HuffmanDecoder decoder) throws ArrayIndexOutOfBoundsException
	{
		while (index < lengthArray.length) {
			// Phase 6 means a new symbol is needed. Phase 7 means the symbol is already decoded
			// but its extra bits are still unread.
			if (phase == 6) {
				symbol = decoder.decodeSymbol(input);
				if (symbol == -1) {
					return false;
				}
				phase = 7;
			}

			switch (symbol) {
			case 18:
			{
				int repeat = input.tryReadBits(7) + 11;
				// tryReadBits returns -1 when bits are short, so repeat becomes 10. Phase stays 7,
				// and the next call rereads only the extra bits. Example: extra value 5 gives 16
				// zeros.
				if (repeat == 10) {
					return false;
				}
				phase = 6;
				for (int i = 0; i < repeat; i++) {
					lengthArray[index++] = 0;
				}
			}
			break;

			case 17:
			{
				int repeat = input.tryReadBits(3) + 3;
				if (repeat == 2) {
					return false;
				}
				phase = 6;
				for (int i = 0; i < repeat; i++) {
					lengthArray[index++] = 0;
				}
			}
			break;
			case 16:
			{
				// At index 0 this reads index -1 and throws ArrayIndexOutOfBoundsException, as
				// does a repeat running past the array. readHeader reports either as error 101.
				byte last = lengthArray[index - 1];
				int repeat = input.tryReadBits(2) + 3;
				if (repeat == 2) {
					return false;
				}
				phase = 6;
				for (int i = 0; i < repeat; i++) {
					lengthArray[index++] = last;
				}
			}
			break;
			default:
				lengthArray[index++] = (byte)symbol;
				phase = 6;
			}
		}
		return true;
	}

	
	public void readHeader(BitInput input) throws TelteTixException
	{
		try {
			switch (state) {
			case 0:
				// Example: a 5-bit value of 29 gives 286 literal lengths.
				hlit = input.readBits(5) + 257;
				state = 1;
			/* FALLTHRU */
			case 1:
				hdist = input.readBits(5) + 1;
				state = 2;
				allLengths = new byte[hlit + hdist];
			/* FALLTHRU */
			case 2:
				hclen = input.readBits(4) + 4;
				codeLengthLengths = new byte[19];
				index = 0;
				state = 3;
			/* FALLTHRU */
			case 3:
				while (index < hclen) {
					int numCodeLength = input.tryReadBits(3);
					if (numCodeLength == -1) {
						throw new TelteTixException(130, "Out of input");
					}
					// Slots not reached before hclen stay 0, so those code-length symbols are
					// unused.
					codeLengthLengths[codeOrder[index++]] = (byte) numCodeLength;
				}
				codeLengthDecoder = new HuffmanDecoder(codeLengthLengths);
				index = 0;
				state = 4;
				phase = 6;
				break;
			case 4:
				break;
			default:
				return;
			}
			// On failure the state is already 4, so the next call skips straight back here.
			if (!decodeLengths(input, allLengths, codeLengthDecoder)) {
				throw new TelteTixException(130, "Out of input");
			}
			literalLengths = new byte[hlit];
			distanceLengths = new byte[hdist];
			System.arraycopy(allLengths, 0,	literalLengths, 0, literalLengths.length);
			System.arraycopy(allLengths, literalLengths.length, distanceLengths, 0,	distanceLengths.length);
		} catch (Exception p) {
			if (p instanceof TelteTixException) throw ((TelteTixException)p);
			else throw new TelteTixException(101, "Error in file header");
		}
	}

	/**
	 * Valid only after readHeader has returned normally, since literalLengths and distanceLengths
	 * are created at its end.
	 */
	public HuffmanDecoder literalDecoder() throws TelteTixException {
		return new HuffmanDecoder(literalLengths);
	}

	public HuffmanDecoder distanceDecoder() throws TelteTixException {
		return new HuffmanDecoder(distanceLengths);
	}

}
