package hds.hitrack.dfmon;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class MessageEncoder implements ValueCodec
{
   private static final int TYPE_OFFSET = 22;
   private static final int SIZE_OFFSET = 26;
   private static final int VALUE_OFFSET = 30;
   private static final int FLAG_OFFSET = 38;
   private static final int AUTH_MODE_OFFSET = 39;
   private static final int LEVEL_OFFSET = 40;
   private static final int STATE_OFFSET = 41;
   private static final int TAG_OFFSET = 42;
   private static final int HASH_OFFSET = 298;
   private static final int SERVER_NAME_LENGTH_OFFSET = 554;
   private static final int SERVER_NAME_OFFSET = 558;
   private static final int SERVER_NAME_END_OFFSET = 686;
   private static final int DATA_OFFSET = 790;

   private static final int SOURCE_NONE = 0;
   private static final int SOURCE_ONE = 1;
   private static final int SOURCE_TWO = 2;

   private static final int MODE_OFF = 0;
   private static final int MODE_ON = 1;
   private static final int MODE_AUTO = 2;

   private static final byte[] headerTemplate =
   {
      0x14, 0x00, 0x00, 0x10, (byte) 0xe1, 0x00, 0x3e, (byte) 0xb7, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
      0x10, 0x00, 0x00, 0x00
   };

   private static final byte[] footerTemplate =
   {
      0x14, 0x00, 0x00, 0x0a, (byte) 0xe0, 0x00, 0x3e, (byte) 0xb7
   };

   private static String authSetting = null;
   private static byte authMode = -1;

   private int value;
   private byte[] buffer;

   MessageEncoder()
   {
   }

   MessageEncoder(int size)
   {
      if(size < 10) size = 1016;
      buffer = new byte[size + 30];                                                                                   // set buffer size, using overhead of DFarm messages
      buffer[0] = 0x29;
      writeInt(buffer, 2, buffer.length - 6);                                                                    // header length, total minus first 6 bytes

      if(authMode < 0)                                                                                                // init and fetch setting only once
      {
         authSetting = Settings.getStringOrDefault("DFAuth", "false");
         if(authSetting.equalsIgnoreCase("true")) authMode = MODE_ON;
         else
         {
            if(authSetting.equalsIgnoreCase("false")) authMode = MODE_OFF;
            else authMode = MODE_AUTO;
         }
      }

      buffer[AUTH_MODE_OFFSET] = authMode;                                                                            // uses one of MODE_ values
      if(authMode == MODE_AUTO)
         writeServerName(authSetting);

      buffer[13] = 8;
      buffer[TYPE_OFFSET] = 62;                                                                                       // message type
      buffer[25] = (byte) 0xb7;

      writeInt(buffer, SIZE_OFFSET, size);                                                                            // payload length
   }

   void writeServerName(String name)
   {
      buffer[AUTH_MODE_OFFSET] = MODE_AUTO;

      for(int i = 0; i < name.length() && i < 128; i++)
         buffer[SERVER_NAME_OFFSET + i] = (byte) name.charAt(i);
   }

   void setFlag(boolean on)
   {
      buffer[FLAG_OFFSET] = (byte) (on ? 0 : 1);
   }

   public byte[] encode()
   {
      if(buffer == null)
      {
         byte[] copy = new byte[headerTemplate.length];
         for(int i = 0; i < headerTemplate.length; i++)
            copy[i] = headerTemplate[i];
         return copy;
      }

      byte[] encoded = new byte[52];
      int index = 0;

      for(int i = 0; i < footerTemplate.length; i++)
         encoded[index++] = footerTemplate[i];

      writeInt(encoded, 14, buffer.length - 6);                                                                  // buffer length minus first 6 bytes

      return encoded;
   }

   public int getSize()
   {
      return 0x3EB7;
   }

   int getValue()
   {
      return value;
   }

   /**
    * Writes the text and a block derived from it by fixed paddings to the header.
    * 
    * @param hashtext the texted to hash
    */
   void encodeBlock(String hashtext)
   {
      byte[] text = new byte[256];
      byte[] padding = new byte[256];
      byte[] resultant = new byte[256];
      byte[] firstPadding = new byte[]
      {
         0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
      };
      byte[] secondPadding = new byte[]
      {
         0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
      };
      byte[] firstTripletPadding = new byte[]
      {
         0x00, 0x00, 0x00, 0x00, 0x00, 0x00
      };

      for(int i = 0; i < hashtext.length(); i++) {
         text[i] = (byte) hashtext.charAt(i);
      }

      for(int i = 0; i < text.length; i++) {
         buffer[DATA_OFFSET + i] = text[i];
      }

      for(int i = 0; i < firstPadding.length; i++) {
         padding[i] = firstPadding[i];
      }

      for(int i = 10; i < padding.length; i += secondPadding.length) {
         for(int j = 0; j<secondPadding.length && j+i < padding.length ; j++)
            padding[j + i] = secondPadding[j];
      }

      int i;
      for(i = 0; i < firstTripletPadding.length; i++) {
         resultant[i] = firstTripletPadding[i];
      }

      for(; i < resultant.length; i++) {
         resultant[i] = 0x11;
      }

      for(int j = 0; j < text.length; j+=4)     {
         long tripE = 0;
         long tripF = 0;
         long tripTwo = 0;

         for(int k = 0; k < 4; k++) {
            tripE = (tripE << 8) | (text[j+k]  & 0x00ff);
            tripF = (tripF << 8) | (padding[j+k]  & 0x00ff);
            tripTwo = (tripTwo << 8) | (resultant[j+k]  & 0x00ff);
         }

         long tripThree =  ~(tripE + tripF) + tripTwo ;

         for(int k = 3; k >=0 ; k--){
            text[j+k] = (byte) (tripThree & 0x00ff);
            tripThree = tripThree >> 8;
         }
      }

      for(int j = 0; j < text.length; j++) {
         buffer[HASH_OFFSET + j] = text[j];
      }
   }

   /**
    * Writes the text and an MD5 digest of each of its 16 columns to the header.
    * 
    * @param hashtext the text to hash
    */
   void computeMd5(String hashtext)
   {
      byte[] text = new byte[256];
      byte[] resultant = new byte[16];
      byte[] hashed = null;

      for(int i = 0; i < hashtext.length(); i++)
         text[i] = (byte) hashtext.charAt(i);

      for(int i = 0; i < text.length; i++)
         buffer[DATA_OFFSET + i] = text[i];

      MessageDigest mdA = null;

      try
      {
         mdA = MessageDigest.getInstance("MD5");
      }
      catch(NoSuchAlgorithmException cause)
      {
         Log.log(90600, "UNABLE TO LOCATE MD5 !  " + cause);
         return;
      }

      for(int column = 0; column < 16; column++)
      {
         for(int i = 0; i < 16; i++)
            resultant[i] = text[column + i * 16];

         hashed = mdA.digest(resultant);

         for(int i = 0; i<16; i++)
            buffer[i + HASH_OFFSET + column * 16] = hashed[i];
      }
   }


   private void computeDigest(String hashtext, String algorithm, int subsize)
   {
      byte[] text = new byte[256];
      byte[] resultant = new byte[subsize];
      byte[] hashed = null;

      for(int i = 0; i < hashtext.length(); i++)
         text[i] = (byte) hashtext.charAt(i);

      for(int i = 0; i < text.length; i++)
         buffer[DATA_OFFSET + i] = text[i];

      MessageDigest mdA = null;

      try
      {
         mdA = MessageDigest.getInstance(algorithm);
      }
      catch(NoSuchAlgorithmException cause)
      {
         Log.log(90600, "UNABLE TO LOCATE" + algorithm + "!  " + cause);
         return;
      }

      int cols = 256/resultant.length;

      for(int column = 0; column < cols; column++)
      {
         for(int i = 0; i < resultant.length; i++)
            resultant[i] = text[column + i * cols];

         hashed = mdA.digest(resultant);

         for(int i = 0; i < resultant.length; i++)
            buffer[i + HASH_OFFSET + column * cols] = hashed[i];
      }
   }


   public boolean matches(byte[] data, byte command)
   {
      value = 0;

      for(int i = 0; i < 4; i++)
      {
         value *= 256;
         if(data[SIZE_OFFSET + i] < 0) value += data[SIZE_OFFSET + i] + 256;
         else value += data[SIZE_OFFSET + i];
      }

      return true;
   }

   byte[] getBuffer()
   {
      return buffer;
   }

   /**
    * Writes an integer directly into a master byte[], in big-endian order.
    * 
    * @param master the buffer
    * @param offset the offset to write to
    * @param number the number to write
    */
   private void writeInt(byte[] master, int offset, int number)
   {
      for(int i = 3; i >= 0; i--)
      {
         master[offset + i] = (byte) (number & 0xFF);
         number >>= 8;
      }
   }

   void writeTag(String many)
   {
      for(int i = 0; i < many.length(); i++)
         buffer[TAG_OFFSET + i] = (byte) many.charAt(i);
   }
}
