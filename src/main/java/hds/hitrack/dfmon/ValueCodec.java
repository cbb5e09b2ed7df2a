/*
 * Encodes a value to bytes, reports its size, matches typed bytes.
 */
package hds.hitrack.dfmon;

interface ValueCodec
{
   static final byte TYPE_ONE = 1;
   static final byte TYPE_THIRTEEN = 13;

   byte[] encode();

   int getSize();

   boolean matches(byte[] value, byte typeCode);
}
