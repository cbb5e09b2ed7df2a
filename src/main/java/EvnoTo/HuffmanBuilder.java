/*
 * Builds a length-limited canonical Huffman code from per-symbol frequencies. build merges the two
 * smallest heap nodes until one tree remains, and the tree writes each symbol's depth into
 * lengths. Depths above maxBits are then clamped and the per-length counts rebalanced, after which
 * bit-reversed canonical codes go into codes. frequencies must be filled before build, and output
 * must be set before emit.
 */
package EvnoTo;

public class HuffmanBuilder {
	/** 
	 * Fields for encoding
	 */
	public short[] frequencies;
	public short[] codes;
	public byte[] lengths;
	/**
	 * Stays null until the caller assigns it; emit dereferences it.
	 */
	public BitBuffer output = null;
	public byte maxBits = 15;

	private static byte[] reverseTable = null;

	static {
		reverseTable = new byte[16];
		reverseTable[0x00] = 0x0;
		reverseTable[0x01] = 0x8;
		reverseTable[0x02] = 0x4;
		reverseTable[0x03] = 0xC;
		for (int i = 0; i < 4; i++) {
			reverseTable[0x00 + 0x4 + i] = (byte) ((reverseTable[0x00 + i] + 0x2) & 0xf);
			reverseTable[0x00 + 0x8 + i] = (byte) ((reverseTable[0x00 + i] + 0x1) & 0xf);
			reverseTable[0x00 + 0xC + i] = (byte) ((reverseTable[0x00 + i] + 0x3) & 0xf);
		}
	}

	// Reverses the bits of a 16-bit code.
	static public short reverseBits(int hc) throws RuntimeException
	{
		short x;
		
		try {
			// hc must fit in 16 bits, because hc >> 12 indexes the 16-entry table directly.
			int x3 = hc & 0xf;
			x = (short)((reverseTable[x3] << 12) |
			   (reverseTable[(hc >> 4) & 0xf] << 8) |
			   (reverseTable[(hc >> 8) & 0xf] << 4)|
			   (reverseTable[hc >> 12] & 0xf));
		} catch (RuntimeException ret) {
			throw ret;
		}
		return x;
	}

	public HuffmanBuilder(int freqsSize, int maxBits)
	{
		this.maxBits = (byte)maxBits;

		frequencies = new short[freqsSize];
		codes = new short[freqsSize];
		lengths = new byte[freqsSize];

		for (int i = 0; i < freqsSize; i++) {
			frequencies[i] = 0;
			codes[i] = 0;
			lengths[i] = 0;
		}
	}

	public void build() throws TelteTixException
	{
		try {
			// Order matters here: lengths must be final, including any clamping done by
			// countLengths, before assignCodes derives codes from them.
			buildTree(frequencies).assignCodeLengths(lengths, 0);
			short[] bl_count = countLengths(lengths);
			assignCodes(lengths, bl_count);
		} catch (TelteTixException p) {
			if (p.errorCode == 132) { // Trivial heap
				// In this path codes are never assigned, so the single used symbol keeps code 0
				// with length 1.
				fixSingleCode();
			} else {
				throw p;
			}
		}
	}

	/**
	 * Writes a symbol to the deflater.
	 */
	public void emit(int symbol)
	{
		output.writeBits(codes[symbol], lengths[symbol]);
	}

	public int usedLength()
	{
		// Scans back to the last nonzero length. Example: lengths {3,0,2,0,0} stops at index 2 and
		// returns 3. An all-zero array returns 1, because j stops at 0.
		int j = lengths.length - 1;
		while (lengths[j] == 0 && j > 0) {
			j--;
		}
		int usedLength = j + 1;
		return usedLength;
	}

	private HuffmanNode buildTree(short[] frequencies) throws TelteTixException
	{
		MinHeap heap = new MinHeap(frequencies, frequencies.length);
		HuffmanNode lb, rb;

		while (heap.size > 1) {
			lb = heap.extractMin();
			rb = heap.extractMin();
			heap.insert(new HuffmanNode(lb, rb));
		}
		return heap.extractMin();
	}

	/**
	 * Moves codes down to at most maxBits bits, then reassigns the lengths.
	 */
	private void limitLengths(byte[] lengths, short[] bl_count, int overflow) throws TelteTixException
	{
		int bits = maxBits;
		// Example with maxBits 15, overflow 2 and bl_count[14]=1: bits falls to 14, one code moves
		// from length 14 to 15, overflow drops by 1<<1 to 0, and the loop stops.
		while (true) {
			bits--;
			if (bl_count[bits] == 0) {
				continue;
			}
			do {
				bl_count[bits]--;
				bl_count[bits + 1]++;
				overflow -= 1 << (maxBits - bits);
				bits++;
			} while (overflow > 0 && bits < maxBits);

			if (overflow <= 0) {
				if (overflow < 0) {
					// A negative remainder is undone in halves. For example, overflow -2 moves one
					// code from length maxBits back to maxBits-1.
					bl_count[maxBits] += (short) (overflow / 2);
					bl_count[maxBits - 1] -= (short) (overflow / 2);
				}
				break;
			}
		}
		try {
			/* Now reassign bit lengths, assigning short codes to more
			 * frequent values.
			 */
			MinHeap heap = new MinHeap(frequencies, frequencies.length);

			// Least frequent symbols come off the heap first, so they receive the longest lengths.
			// This relies on the heap yielding symbols in rising frequency.
			for (int length = maxBits; length >= 1; length--) {
				for (int n = 0; n < bl_count[length]; n++) {
					lengths[heap.extractMin().symbol] = (byte) length;
				}
			}
		} catch (TelteTixException p) {
			if (p.errorCode == 132) { // Trivial heap
				throw new TelteTixException(199, "Unexpected trivial heap.");
			} else {
				throw p;
			}
		}
	}

	private int computeOverflow(byte[] bl_count) throws TelteTixException
	{
		int overflow = 0;
		int increment = 0;
		int lastOverflow = maxBits + 100;

		// Walks lengths from maxBits+99 down to maxBits+1. Example: overflow[17]=2 gives 2 at 17;
		// at 16 the increment halves to 1, and 3 is returned.
		while (--lastOverflow >= maxBits + 1) {
			if (increment % 2 != 0) {
				throw new TelteTixException(199, "Uneven overflow.");
			}
			increment >>= 1;
			overflow += bl_count[lastOverflow] + increment;
			increment += bl_count[lastOverflow];

		}
		return overflow;
	}

	private short[] countLengths(byte[] lengths) throws TelteTixException
	{
		byte[] overflow = new byte[maxBits + 100];
		for (int i = 0; i < maxBits + 100; i++) {
			overflow[i] = 0;
		}
		boolean hasOverflow = false;
		short[] bl_count = new short[maxBits + 1];
		for (int i = 0; i <= maxBits; i++) {
			bl_count[i] = 0;
		}

		/* Clamp lengths above maxBits and count each length */
		for (int i = 0; i < lengths.length; i++) {
			// The original length is tallied in overflow before being clamped, so computeOverflow
			// can see how far each length exceeded maxBits.
			if (lengths[i] > maxBits) {
				overflow[lengths[i]]++;
				lengths[i] = maxBits;
				hasOverflow = true;
			}
			bl_count[lengths[i]]++;
		}

		/* Adjust bit lengths, if needed */
		if (hasOverflow) {
			int totaloverflow = computeOverflow(overflow);
			limitLengths(lengths, bl_count, totaloverflow);
		}
		return bl_count;
	}

	/**
	 * Assigns bit-reversed codes from the code lengths.
	 */
	private void assignCodes(byte[] lengths, short[] bl_count) throws TelteTixException
	{
		int code = 0;
		bl_count[0] = 0;
		int[] next_code = new int[maxBits + 1];

		/* Find the first code for a given length.
		 */
		for (int bits = 1; bits <= maxBits; bits++) {
			// Each code is left-aligned in 16 bits. Example with lengths {1,2,2}: next_code[1]=0,
			// next_code[2]=0x8000, and the total reaches 0x10000. A total other than 1<<16 means
			// the lengths do not form a complete code.
			next_code[bits] = code;
			code += bl_count[bits] << (16 - bits);
		}
		if (code != 1 << 16) {
			throw new TelteTixException(199, "Codes do not add up");
		}

		/* Now assign values to all codes
		 */
		for (int i = 0; i < lengths.length; i++) {
			int bits = lengths[i];
			// Symbols with length 0 get no code, and bl_count[0] was zeroed so they add nothing to
			// the total.
			if (bits == 0) {
				continue;
			}
			codes[i] = reverseBits(next_code[bits]);
			next_code[bits] += 1 << (16 - bits);
		}
	}

	/**
	 * Gives the first used symbol a code length of 1.
	 */
	private void fixSingleCode()
	{
		int j = 0;
		while (j < frequencies.length && frequencies[j] == 0) {
			j++;
		}
		if (j == frequencies.length) {
			return;
		}

		lengths[j] = 1;
	}

}
