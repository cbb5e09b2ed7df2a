/*
 * Computes an MD4 digest. update copies input into a 64-byte buffer and compresses each full block
 * into the four-word state; digest pads the tail, appends the bit length and emits the state as 16
 * little-endian bytes. digest zeroes the state afterward, so reset must run before the object
 * hashes another message.
 */
package MiteRex;

//
// MD4 message digest.
//
public class Md4Digest extends HashAlgorithm {

    /**
     * Chaining values a to d, loaded by reset and added to after each block.
     */
    private int[] state = new int[4];
    private byte[] buffer = new byte[64];
    private int[] words = new int[16];
    private int bufferLength = 0;
    /**
     * Total input bytes; digest multiplies it by 8 for the bit length it stores.
     */
    private long byteCount = 0;

    //
    // Constructor
    //
    public Md4Digest() {
        // hashSize is in bits: 128 bits is the 16 bytes digest returns.
        super.hashSize = 128;
        this.reset();
    }

    //
    // Reset the digest engine.
    //
    public void reset() {
        this.bufferLength = 0;
        this.byteCount = 0;
        // The standard MD4 initial chaining values.
        this.state[0] = 1732584193;
        this.state[1] = -271733879;
        this.state[2] = -1732584194;
        this.state[3] = 271733878;
    }

    //
    // Update the digest with data bytes.
    //
    public void update(byte[] data, int offset, int length) {
        // Processes the buffer each time it reaches 64 bytes. Example: with 60 bytes buffered, 10
        // new bytes fill the buffer with 4, process it, then leave 6 buffered. A length of 0 or
        // less does nothing.
        while (length > 0) {
            
            // Put as much data as will fit into the buffer.
            int copyCount = Math.min(length, 64 - this.bufferLength);
            System.arraycopy(data, offset, this.buffer, this.bufferLength, copyCount);
            length -= copyCount;
            offset += copyCount;
            this.byteCount += copyCount;
            this.bufferLength += copyCount;
            if (this.bufferLength == 64) {
                this.processBlock();
            }
        }
    }

    //
    // Get the hashed digest.
    //
    public byte[] digest() {
        
        // Set the high bit of the first unused byte.
        this.buffer[this.bufferLength++] = -128;
        // If the 0x80 byte leaves fewer than 8 bytes for the length, this block is zero-filled and
        // processed and the length goes in a fresh block. Example: 60 input bytes make
        // bufferLength 61 and two blocks are processed, while 55 bytes make exactly 56 and need
        // one.
        if (this.bufferLength > 56) {
            while (this.bufferLength < 64) {
                this.buffer[this.bufferLength++] = 0;
            }
            this.processBlock();
        }
        while (this.bufferLength < 56) {
            this.buffer[this.bufferLength++] = 0;
        }

        // Store the bit count at the end.
        this.byteCount = this.byteCount * 8L;
        // Two passes write the 64-bit bit count low byte first. Example: 3 input bytes give 24,
        // stored as 24 then seven zero bytes.
        while (this.bufferLength < 64) {
            this.buffer[this.bufferLength++] = (byte) (this.byteCount & 255L);
            this.buffer[this.bufferLength++] = (byte) (this.byteCount >>> 8 & 255L);
            this.buffer[this.bufferLength++] = (byte) (this.byteCount >>> 16 & 255L);
            this.buffer[this.bufferLength++] = (byte) (this.byteCount >>> 24 & 255L);
            this.byteCount >>>= 32;
        }
        this.processBlock();
        // State words come out little-endian, first word first, and each word is cleared after it
        // is written.
        this.hashValue = new byte[16];
        int destOff = 0;
        for (int i = 0; i < 4; ++i) {
            this.hashValue[destOff++] = (byte) (this.state[i] & 255);
            this.hashValue[destOff++] = (byte) (this.state[i] >>> 8);
            this.hashValue[destOff++] = (byte) (this.state[i] >>> 16);
            this.hashValue[destOff++] = (byte) (this.state[i] >>> 24);
            this.state[i] = 0;
        }
        return this.hashValue;
    }

    //
    // Process a 64-byte block.
    //
    private void processBlock() {
        // Works on copies a to d through three rounds of sixteen steps, then adds them into state
        // and empties the buffer.
        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        for (int i = 0, j = 0; i < 16; ++i) {
            // Java bytes are signed, so each shifted byte is masked to its own 8-bit lane; without
            // the mask a byte such as 0x80 would set all higher bits. This yields sixteen
            // little-endian words.
            words[i] = buffer[j++] << 0 & 255 | buffer[j++] << 8 & '\uff00' | buffer[j++] << 16 & 16711680
                    | buffer[j++] << 24 & -16777216;
        }
        // Round one uses the selection function (c where b is set, d elsewhere) with no constant,
        // rotates left by 3, 7, 11 and 19, and takes words 0 to 15 in order.
        a += (b & c | ~b & d) + words[0];
        a = a << 3 | a >>> 29;
        d += (a & b | ~a & c) + words[1];
        d = d << 7 | d >>> 25;
        c += (d & a | ~d & b) + words[2];
        c = c << 11 | c >>> 21;
        b += (c & d | ~c & a) + words[3];
        b = b << 19 | b >>> 13;
        a += (b & c | ~b & d) + words[4];
        a = a << 3 | a >>> 29;
        d += (a & b | ~a & c) + words[5];
        d = d << 7 | d >>> 25;
        c += (d & a | ~d & b) + words[6];
        c = c << 11 | c >>> 21;
        b += (c & d | ~c & a) + words[7];
        b = b << 19 | b >>> 13;
        a += (b & c | ~b & d) + words[8];
        a = a << 3 | a >>> 29;
        d += (a & b | ~a & c) + words[9];
        d = d << 7 | d >>> 25;
        c += (d & a | ~d & b) + words[10];
        c = c << 11 | c >>> 21;
        b += (c & d | ~c & a) + words[11];
        b = b << 19 | b >>> 13;
        a += (b & c | ~b & d) + words[12];
        a = a << 3 | a >>> 29;
        d += (a & b | ~a & c) + words[13];
        d = d << 7 | d >>> 25;
        c += (d & a | ~d & b) + words[14];
        c = c << 11 | c >>> 21;
        b += (c & d | ~c & a) + words[15];
        b = b << 19 | b >>> 13;
        // Round two uses the majority function and constant 1518500249, rotates by 3, 5, 9 and 13,
        // and takes words down columns: 0, 4, 8, 12, then 1, 5, 9, 13, and so on.
        a += (b & c | b & d | c & d) + words[0] + 1518500249;
        a = a << 3 | a >>> 29;
        d += (a & b | a & c | b & c) + words[4] + 1518500249;
        d = d << 5 | d >>> 27;
        c += (d & a | d & b | a & b) + words[8] + 1518500249;
        c = c << 9 | c >>> 23;
        b += (c & d | c & a | d & a) + words[12] + 1518500249;
        b = b << 13 | b >>> 19;
        a += (b & c | b & d | c & d) + words[1] + 1518500249;
        a = a << 3 | a >>> 29;
        d += (a & b | a & c | b & c) + words[5] + 1518500249;
        d = d << 5 | d >>> 27;
        c += (d & a | d & b | a & b) + words[9] + 1518500249;
        c = c << 9 | c >>> 23;
        b += (c & d | c & a | d & a) + words[13] + 1518500249;
        b = b << 13 | b >>> 19;
        a += (b & c | b & d | c & d) + words[2] + 1518500249;
        a = a << 3 | a >>> 29;
        d += (a & b | a & c | b & c) + words[6] + 1518500249;
        d = d << 5 | d >>> 27;
        c += (d & a | d & b | a & b) + words[10] + 1518500249;
        c = c << 9 | c >>> 23;
        b += (c & d | c & a | d & a) + words[14] + 1518500249;
        b = b << 13 | b >>> 19;
        a += (b & c | b & d | c & d) + words[3] + 1518500249;
        a = a << 3 | a >>> 29;
        d += (a & b | a & c | b & c) + words[7] + 1518500249;
        d = d << 5 | d >>> 27;
        c += (d & a | d & b | a & b) + words[11] + 1518500249;
        c = c << 9 | c >>> 23;
        b += (c & d | c & a | d & a) + words[15] + 1518500249;
        b = b << 13 | b >>> 19;
        // Round three uses the XOR of three registers and constant 1859775393, rotates by 3, 9, 11
        // and 15, and takes words in the order 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7,
        // 15.
        a += (b ^ c ^ d) + words[0] + 1859775393;
        a = a << 3 | a >>> 29;
        d += (a ^ b ^ c) + words[8] + 1859775393;
        d = d << 9 | d >>> 23;
        c += (d ^ a ^ b) + words[4] + 1859775393;
        c = c << 11 | c >>> 21;
        b += (c ^ d ^ a) + words[12] + 1859775393;
        b = b << 15 | b >>> 17;
        a += (b ^ c ^ d) + words[2] + 1859775393;
        a = a << 3 | a >>> 29;
        d += (a ^ b ^ c) + words[10] + 1859775393;
        d = d << 9 | d >>> 23;
        c += (d ^ a ^ b) + words[6] + 1859775393;
        c = c << 11 | c >>> 21;
        b += (c ^ d ^ a) + words[14] + 1859775393;
        b = b << 15 | b >>> 17;
        a += (b ^ c ^ d) + words[1] + 1859775393;
        a = a << 3 | a >>> 29;
        d += (a ^ b ^ c) + words[9] + 1859775393;
        d = d << 9 | d >>> 23;
        c += (d ^ a ^ b) + words[5] + 1859775393;
        c = c << 11 | c >>> 21;
        b += (c ^ d ^ a) + words[13] + 1859775393;
        b = b << 15 | b >>> 17;
        a += (b ^ c ^ d) + words[3] + 1859775393;
        a = a << 3 | a >>> 29;
        d += (a ^ b ^ c) + words[11] + 1859775393;
        d = d << 9 | d >>> 23;
        c += (d ^ a ^ b) + words[7] + 1859775393;
        c = c << 11 | c >>> 21;
        b += (c ^ d ^ a) + words[15] + 1859775393;
        b = b << 15 | b >>> 17;
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        // Resetting bufferLength lets update and digest refill the buffer from its start.
        bufferLength = 0;
    }

}
