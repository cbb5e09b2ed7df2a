package MiteRex;

import java.nio.charset.Charset;

/**
 * The text codec of an engine: strings to bytes and back in the engine's charset. With no charset
 * the text is taken byte for byte (ISO-8859-1), as StringUtil.toBytes/toText do.
 */
public class TextCodec {
   /** The charset name; "" for byte for byte. */
   public String charset = "";

   public void setCharset(String charset) {
      this.charset = (charset == null) ? "" : charset.trim();
   }

   private Charset charsetOf() {
      try {
         return (charset.length() == 0) ? null : Charset.forName(charset);
      } catch (Exception ex) {
         throw new ControlException(202, "Unsupported charset: '" + charset + "'.");
      }
   }

   public byte[] encode(String text) {
      if (text == null) {
         return ProtocolBase.EMPTY_BYTES;
      }
      Charset cs = charsetOf();
      return (cs == null) ? StringUtil.toBytes(text) : text.getBytes(cs);
   }

   public byte[] getBytes(String text) {
      return encode(text);
   }

   public byte[] toBytes(String text) {
      return encode(text);
   }

   public String decodeRange(byte[] data, int offset, int length) {
      if (data == null) {
         return "";
      }
      Charset cs = charsetOf();
      return (cs == null) ? StringUtil.toTextRange(data, offset, length) : new String(data, offset, length, cs);
   }

   public String decode(byte[] data) {
      return (data == null) ? "" : decodeRange(data, 0, data.length);
   }
}
