package EvnoTo;

/**
 * HuffmanDecoder uses a very compact table-driven huffman decoding scheme.
 * Any Huffman tree can be described with a list of code lengths.
 *
 * The decoder looks up the first 9 bits of input in the table to get a symbol and a code length.
 * For codes longer than 9 bits, the entry holds the negated start of a sub-table stored after
 * the first 512 entries, and its low four bits give how many bits to look up.
 */
public class HuffmanDecoder {

	private short[] table;

	/**
	 * The DEFLATE fixed literal/length lengths. They form a complete code (144/256 + 112/512 +
	 * 24/128 + 8/256 = 1), so the null return for error 101 isn't reached with them.
	 */
	public static HuffmanDecoder fixedLiteralDecoder()
	{
		try {
			int litlen = 288;
			byte[] llLengths = new byte[litlen];

			for (int i = 0  ; i < 144; i++) {
				llLengths[i] = 8;
			}
			for (int i = 144; i < 256; i++) {
				llLengths[i] = 9;
			}
			for (int i = 256; i < 280; i++) {
				llLengths[i] = 7;
			}
			for (int i = 280; i < 288; i++) {
				llLengths[i] = 8;
			}
			return new HuffmanDecoder(llLengths);
		} catch (TelteTixException x) {
			if (x.errorCode == 101) return null;
			throw x;
		}
	}

	public static HuffmanDecoder fixedDistanceDecoder()
	{
		try {
			byte[] distLengths = new byte[32];
			for (int i = 0; i < 32; i++) {
				distLengths[i] = 5;
			}
			return new HuffmanDecoder(distLengths);
		} catch (TelteTixException x) {
			if (x.errorCode == 101) return null;
			throw x;
		}
	}

	public static final int MAX_BITS = 15;


	public HuffmanDecoder(byte[] lengths) throws TelteTixException
	{
		buildTable(lengths);
	}

	/**
	 * Builds the decoding table from a list of code lengths.
	 */
	private void buildTable(byte[] lengths) throws TelteTixException
	{
		int[] bl_count = new int[MAX_BITS+1];
		for (int i = 0; i < MAX_BITS+1; i++) {
			bl_count[i] = 0;
		}
		int[] next_code = new int[MAX_BITS+1];
		for (int i = 0; i < MAX_BITS+1; i++) {
			next_code[i] = 0;
		}

		for (int i = 0; i < lengths.length; i++) {
			if (lengths[i] > 0) {
				bl_count[lengths[i]]++;
			}
		}

		int code = 0 ;
		int maxLong = 512;

		for (int bits = 1; bits <= MAX_BITS; bits++) {
			next_code[bits] = code;
			// Codes are kept left-aligned in 16 bits, so a code of length b takes 1 << (16 - b) of
			// the space; a complete code totals 0x10000.
			code += bl_count[bits] << (16 - bits);
			if (bits >= 10) {
				/* Count the sub-table entries needed for long codes */
				maxLong += ((code & 0x1ff80) - (next_code[bits] & 0x1ff80)) >> (16 - bits);
			}
		}
		// The total must be exactly 0x10000 (complete), 0x8000 (a single one-bit code) or 0
		// (no codes).
		if (code != 0x10000 && code != 0 && !(code == 0x8000 && bl_count[1] == 1)) {
			throw new TelteTixException(101, "Code lengths don't add up ");
		}

		table = new short[maxLong];

		// Point each long-code prefix at its sub-table.
		int subTableStart = 512;
		// Lengths are walked longest first, and each pass stops below the prefix where the
		// previous, longer range began, so a prefix shared by several lengths gets a sub-table
		// sized for the longest.
		for (int max_length = MAX_BITS; max_length >= 10; max_length--) {
			int prefixEnd = code & 0x1ff80;
			code -= bl_count[max_length] << (16 - max_length);
			for (int prefixCode = code & 0x1ff80; prefixCode < prefixEnd; prefixCode += 128) {
				// The entry holds -start << 4 | peek length: start 512, length 10 gives -8182,
				// which decodes back to 512 and 10. start must stay at or below 2048 for this to
				// fit in a short.
				table[HuffmanBuilder.reverseBits(prefixCode)] =
					 (short) (-subTableStart << 4 | max_length);
				subTableStart += 1 << (max_length - 9);
			}
		}

		for (int i = 0; i < lengths.length; i++) {
			byte length = lengths[i];
			if (length == 0) {
				continue;
			}
			int nextCode = next_code[length];
			// Input bits arrive least significant first, so the table is indexed by the reversed
			// code.
			int prefix = HuffmanBuilder.reverseBits(nextCode);
			if (length <= 9) {
				do {
					// A short code fills every 9-bit index that ends in its bits: a 7-bit code
					// fills 4 entries.
					table[prefix] = (short) ((i << 4) | length);
					prefix += 1 << length;
				} while (prefix < 512);
			} else {
				short target = table[prefix & 0x1ff];
				// The low 9 bits pick the prefix entry; prefix >> 9 is the position inside its
				// sub-table.
				int n = 1 << (target & 0xf);
				int offset = -(target >> 4);
				do {
					table[offset | (prefix >> 9)] = (short) ((i << 4) | length);
					prefix += 1 << length;
				} while (prefix < n);
			}

			next_code[length] = nextCode + (1 << (16 - length));
		}
	}

	/**
	 * Reads the next symbol from input. The symbol is encoded using the Huffman table.
	 * input the input source.
	 * @return the next symbol, or -1 if not enough input is available.
	 */
	public int decodeSymbol(BitInput input)
	{
		int popped = input.peekBits(9);
		int part;
		int symbol;

		// Fewer than 9 bits remain: the missing high bits read as zero, so the entry counts only
		// if it is a symbol whose length fits. On -1 nothing is dropped, so the call can be
		// repeated after more input.
		if (popped < 0) {
			popped = input.availableBits;
			part = input.peekBits(popped);
			symbol = table[part];
			if (symbol < 0 || (symbol & 0xf) > popped) {
				return -1;
			} else {
				input.dropBits(symbol & 0xf);
				return symbol >> 4;
			}
		}
		symbol = table[popped];
		if (symbol >= 0) {
			input.dropBits(symbol & 0xf);
			return symbol >> 4;
		}
		int offset = -(symbol >> 4);
		popped = input.peekBits(symbol & 0xf);
		if (popped < 0) {
			popped = input.availableBits;
			part = input.peekBits(popped);
			symbol = table[offset | (part>>9)];
			// Sub-table entries are always symbols, so only the length needs checking.
			if ((symbol & 0xf) > popped) {
				return -1;
			} else {
				input.dropBits(symbol & 0xf);
				return symbol >> 4;
			}
		} else {
			symbol = table[offset | (popped >> 9)];
			input.dropBits(symbol & 0xf);
			return symbol >> 4;
		}
	}
}
