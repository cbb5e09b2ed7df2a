package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *  Configuration Summary Page of a device.
 */
final class DeviceConfigPage extends PageCodeBase
{
   public static int PAGE_SIZE = 992 ;

   //  fields which will be reported when "TrueCopyReport" is "yes"
   private static int[]  FIELD_IDS_FULL = { 1, 2, 4, 5, 6, 7, 8, 10, 14, 13 } ;

   //  fields which will be reported otherwise
   private static int[]  FIELD_IDS_BASIC = { 1, 2, 4, 5, 6, 7, 8, 10 } ;
   
   private static String reportMode = null ;
   
   
   /**
    * Constructor for an empty page.
    */
   DeviceConfigPage ( )
   {
      super ( '\u0006' ) ;

      synchronized ( DataStoreRegistry.lock )
      {
         address = DataStoreRegistry.allocateAddress ( type ) ;
         headerLength = 0 ;
         dataLength = 0 ;
         
         expectedLength = 992 ;
         data  = new byte [ PAGE_SIZE ] ;
         header = new byte [ 32 ] ;

         DataStoreRegistry.writeRecord ( this ) ;
      }
   }


   /**
    * Constructor for a page read from the record store.
    */
   public DeviceConfigPage ( RandomAccessFile recordFile ) throws IOException
   {
      super ( '\u0006' ) ;

      headerLength = recordFile.readShort() ;
      dataLength = recordFile.readShort() ;
      data  = new byte [ PAGE_SIZE ] ;
      header = new byte [ 32 ] ;
      recordFile.readFully ( header ) ;                  //  32 
      recordFile.readFully ( data ) ;
      expectedLength = 992 ;

      for ( int i=0; i < pagePointers.length; i++ )
         pagePointers[ i ] = recordFile.readLong() ;
   }

   /**
    * Constuctor for a new DeviceConfigPage built from file bytes.
    */
   public DeviceConfigPage ( byte[] fileBytes )
   {
      super ( '\u0006' ) ;

      headerLength = 0 ;
      dataLength = 0 ;
      expectedLength = 992 ;
      data  = new byte [ PAGE_SIZE ] ;
      header = new byte [ 32 ] ;

      readHeader ( fileBytes ) ;
   }


   /***
    *   Return an integer which indicates how much data and/or header bytes to
    *   read for the given message code.
    *
    *   Return zero if code is not known.
    */
   @Override
   int fetchPageCodeSize ( int code )
   {
      int size = 0 ;
      
      switch ( code )
      {
      case 48 :
         size = 240 ;
         break ;

      case 58 :
         size = 736 ;
         break ;

      case 62 :
      case 15880 :
         size = 10816 ;
         break ;

      case 15896 :
         size = 12389 ;
         break ;

      default:
      }

      return size ;
   }

   private int lookupSpeedBit ( int bitIndex )
   {
      int flags ;
      
      int flagByte = data [ 28 +149 ] ;
      int flagBit  = ( flagByte >> ( bitIndex-1) ) & 0x01 ;

      flags = ( flagBit == 0 ) ? 33 : 34 ;
      
      return flags ;
   }
   
 
   private int lookupMode( int pairCode, int drivePairIndex , byte[] pairs2 )
   {
      pairCode -= 1 ;
      drivePairIndex -= 1 ;
      
      int flags = 1633 ;

      boolean good = true ;
      try
      {
         if ( pairs2 != null )
            good = (((short)pairs2 [ 8 + drivePairIndex * 15 + pairCode ] &0x80) != 0) ;
      }
      catch ( Exception e )
      {
      }

      int flagByte = data [ 16 +288  + (( drivePairIndex *  8 )+( pairCode /2 )) ] ;
      //  even entries are held in the high nibble
      int flagBit  = ( flagByte >> (  ( ( (pairCode &1) == 0 ) ? 4 : 0 ) ) ) & 0x0f ;

      switch ( flagBit )
      {
      case 9 :
         flags = 97 ;
         break ;

      case 13 :
         flags = 33 ;
         break ;

      case 1 :
         if ( good )
            flags = 1121 ;
         else
            flags = 18 ;
         break ;

      case 8 :
         flags = 610 ;
         break ;
         
      case 11:
         flags = 18 ;
         break ;

      default :
      }

      return flags ;
   }

   private int lookupBits3( int drivePairIndex, int pairCode, int byteAdrs )
   {
      int flags ;
      
      drivePairIndex -= 1 ;
      pairCode -= 1 ;
      
      int flagByte0 = data [ byteAdrs + drivePairIndex ] ;
      int flagBit0  = ( flagByte0 >> pairCode ) ;

      int flagByte1 = data [ byteAdrs + 16 + drivePairIndex ] ;
      int flagBit1  = ( flagByte1 >> pairCode ) ;

      if ( ( flagBit0 & 0x01 ) == 0 )
         flags =  545 ;
      else if ( ( flagBit1 & 0x01 ) == 0 )
         flags =  33 ;
      else
         flags =  34 ;

      return flags ;
   }
   
   
   private int lookupPairFlag ( int drivePairIndex, int pairCode )
   {
      int flags ;
      int bitIdx = ( ( drivePairIndex -1 ) * 2  ) + ( pairCode -1 ) ;

      boolean unit = ( ( data [ 288 ] >> bitIdx ) & 0x01 )== 0x01 ;
      boolean host = ( ( data [ 289 ] >> bitIdx ) & 0x01 )== 0x01 ;

      if ( unit == false )
         flags = 545 ;
      else if ( host  )
         flags = 34 ;
      else
         flags = 33 ;

      return flags ;
   }
   
   private int lookupPortBit ( int portIdx )
   {
      int flags ;

      int flagByte = data [ 928 ] ;
      int flagBit  = ( flagByte >> ( portIdx-1) ) & 0x01 ;
      
      flags = ( flagBit == 1 ) ? 34 : 33 ;

      return flags ;
   }

   @Override
   public int getFlags ( int fieldIdx, int pairCode, int drivePairIndex, byte[] pairs2 )
   {
      int flags = 0 ;
      
      switch ( fieldIdx )
      {
      case 1 :
         flags = getSizeAt ( 176 ) ;
         break ;

      case 2:
         flags = lookupSpeedBit ( drivePairIndex ) ;
         break ;

      case 4:
         flags =  lookupBits3 ( pairCode, drivePairIndex, 224 ) ;
         break ;
         
      case 5:
         flags = lookupBits3 ( pairCode, drivePairIndex, 192 ) ;
         break ;
         
      case 6:
         flags = testBit ( pairCode, drivePairIndex, 180 ) ;
         break ;
         
      case 7:
         flags = lookupMode ( drivePairIndex, pairCode, pairs2 ) ;  //  top bit, if set -> IE is possible
         break ;
        
      case 8:
         flags = lookupBits3 ( pairCode, drivePairIndex, 256 ) ;
         break ;

      case 10:
         flags = lookupPairFlag ( pairCode, drivePairIndex ) ;
         break ;

      case 13 :
         flags = testBit ( pairCode, drivePairIndex, 290 ) ;
         break ;

      case 14 :
         flags = lookupPortBit ( pairCode ) ;
         break ;
      }

      return flags ;
   }


   /**
    *   return list of page codes, depending on the "TrueCopyReport" setting
    */
   @Override
   public int[] defaultPageCodes ( )
   {
      int[] defaultCodes = null ;
      
      if ( reportMode == null )
         reportMode = ConfigManager.getStringOrDefault( "TrueCopyReport", "yes" ).toLowerCase () ;
      
      if ( reportMode.equals ( "yes" ) )
         defaultCodes = FIELD_IDS_FULL ;
      else
         defaultCodes = FIELD_IDS_BASIC ;

      return defaultCodes ;
   }

   @Override
   public IntPair getUnitRange ( int pageIndex )
   {
      IntPair range ;
      
      switch ( pageIndex )
      {
      case 1 :
         range = new IntPair ( 0x01, 0x01 ) ;
         break ;

      case 2:
         range = new IntPair ( 0x01, 0x06 ) ;
         break ;

      case 4:
      case 5:
      case 8:
         range = new IntPair ( 0x0f, 0x02 ) ;
         break ;

      case 6:
         range = new IntPair ( 0x04, 0x02 ) ;
         break ;

      case 7:
         range = new IntPair ( 0x0f, 0x0f ) ;
         break ;

      case 10:
         range = new IntPair ( 0x02, 0x02 ) ;
         break ;

      case 13 :
         range = new IntPair ( 0x03, 0x01 ) ;
         break ;
         
      case 14 :
         range = new IntPair ( 0x02, 0x01 ) ;
         break ;

      default:
         range = new IntPair ( 0, 0 ) ;
         break ;
      }

   
      return  range ;
   }

      
   @Override
   int probe( byte pageCode )
  {
      return fetchPageCodeSize ( pageCode )  ;
  } 
   

   /**
    *   Model text held in bytes 8..13 of the page data
    */
   @Override
   public String getDescription()
   {
      return new String ( data, 8, 6 ) ;   
   }


}
