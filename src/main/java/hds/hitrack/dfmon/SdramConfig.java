package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
* Page code record for SDRAM configuration data.
*/
final class SdramConfig extends PageCodeBase
{
   // ############################# STATIC VARIABLES ################################

   /** Size of the data buffer. */
   public static int pageBufferSize = 464;

   // ############################# INSTANCE VARIABLES ################################
   /** Page codes supported by this record type.
   */
   private int[] supportedIds = { 1, 2, 4, 5, 6, 7, 8, 10 };


   // ############################# CONSTRUCTORS ################################


   /**  Construct an empty record and register it.
   */
   SdramConfig()
   {
		super( '\u0004' );
   	synchronized( DataStoreRegistry.lock )
   	{
   		address = DataStoreRegistry.describeType( type );
   		headerLength = 0;
   		dataLength = 0;
   		data = new byte[pageBufferSize];
   		header = new byte[32];
  		   DataStoreRegistry.writeRecord( this );
  		}
  		expectedLength = 464;
   }
   

   /**  Construct an object to be read from an input DataStore.
   * @param raf the RandomAccessFile to read from
   */
   public SdramConfig( RandomAccessFile raf ) throws IOException
   {
   	super( '\u0004' );
	   headerLength = raf.readShort();
		dataLength = raf.readShort();
		data = new byte[pageBufferSize];
		header = new byte[32];
		raf.readFully( header );
		raf.readFully( data );
		expectedLength = 464;
		for( int i=0; i < pagePointers.length; i++ )
		{
			pagePointers[i] = raf.readLong();
		}
	}

   /**  Collect data for this record.
   */
   public SdramConfig( byte[] input )
   {
		super( '\u0004' );
   	headerLength = 0;
	   dataLength = 0;
		expectedLength = 464;
   	data = new byte[pageBufferSize];
   	header = new byte[32];
		readHeader( input );
	}


   /** Return the code for the unit's bit in data byte 4.
   */
   private int lookupBankCycle( int unit )
   {
   	int bitmap = data[4] >> (unit-1);
   	switch( bitmap & 0x01 )
   	{
			case 0: return 33;	// disabled
			case 1: return 34;	// enabled
		}
		return 34;
 	}

 	private int getTimingCode( int card, int bank, byte[] spdData )
 	{
 		int timCode, item;
		// high bit of the SPD byte; assumed set when no SPD data is available
		boolean spdFlag = true;
 		card--; bank--;
		try{ if( spdData != null ) spdFlag = (spdData[8 + card*10 + bank] & 0x80) != 0; }
		catch( Exception e )  {}
 		item = 48 + card * 5 + (bank/2);
  		timCode = data[item];
  		if( (bank & 0x01) == 0 ) timCode >>= 4;
  		switch( timCode & 0xf )
  		{
  			case 1 : return spdFlag ? 1121 : 18;
  			case 8: return 610;
  			case 9: return 97;
  			case 11: return 18;
  			case 13 : return 33;
  			default : return 1633;
  		}
 	}


 	/** Return 33 if bit 0 of data byte 6 is set and bit 0 of byte 7 is clear, else 546.
 	*/
 	private int getModeTiming()
 	{
 		byte byte6 = data[6];
 		boolean flag0 = (byte6 & 0x01) == 0x01;
 		byte6 = data[7];
 		boolean flag1 = (byte6 & 0x01) == 0x01;
 		if( flag0 && (!flag1) )
 			return 33;
 		else return 546;
 	}



   /** Returns the length of each specified page code entry.
   */
   @Override
   int fetchPageCodeSize( int pageCode )
   {
      switch( pageCode )
		{
	       case 62:
		     return 0;
	       case 48:
		     return 112;	// fixed length
	       case 58:
		     return 336;	// fixed length
		  default:
		     return 0;
   		}
   }


    /** Return a particular data flags as requested by property file.
    * A separate method for each group of pages is required as required data elements
    * can vary significantly.
    * @param index   PC
    * @param unit	component index
    * @param chipId   device id
    * @param extra SPD data, may be null
    */
   @Override
   public int getFlags( int index, int unit, int chipId, byte[] extra )
   {
    	switch( index )
		{
			case 1: return getSizeAt( 3 );
			case 2: return lookupBankCycle( chipId );
			case 4: return lookupTiming( unit, chipId, 16 );
			case 5: return getModeTiming();
			case 6: return getBitSizeAt( unit, chipId, 8 );
			case 7: return getTimingCode( unit, chipId, extra );
			case 8: return lookupTiming( unit, chipId, 24 );
			case 10: return getTiming( unit, chipId );
		}
		return 0;
	}


   /** Return an array of used Page Codes for this encoding system
   */
   @Override
   public int[] defaultPageCodes()
   {
		return supportedIds;
	}

 	/** Used to extract the valid unit or attribute chipId range for each pageCode.
   * @param pageCode	the code the refers to a table of data items, or a map.
   * @return IntPair (min, max) the limits inclusive of values to use.
   */
   @Override
   public IntPair getUnitRange( int pageCode )
   {
   	switch( pageCode )
		{
	      case 1:
	   	   return new IntPair( 1, 1 );
	      case 2:
	   	   return new IntPair( 1, 6 );
	      case 4:
	   	   return new IntPair( 10, 2 );
	      case 5:
	   	   return new IntPair( 1, 1 );
	      case 6:
	   	   return new IntPair( 4, 2 );
	      case 7:
	   	   return new IntPair( 10, 10 );
	      case 8:
	   	   return new IntPair( 10, 2 );
	      case 10:
	   	   return new IntPair( 2, 2 );
	   }
	   return new IntPair( 0, 0 );	// Bad Combination
	}


	/** Return the size of the given page code entry, as given by fetchPageCodeSize.
	*/
	@Override
	int probe( byte pageCode )
	{
		return fetchPageCodeSize( (int) pageCode );
	}

	/**Return the sorted list of page codes to include in any rebuilt object.
	*/
	@Override
	int[] pageCodeList()
	{
		return defaultPageCodeList();
	}

	/**Return the list of page codes to include in any object.
	*/
	static int[] defaultPageCodeList()
	{ return new int[]{ 48, 51, 58 }; }


	/** Readable desription of the object.
	*/
	@Override
	public String getDescription()
	{
		return new String( data, 376 + 16, 6 );
	}


    /**  Return an int corresponding to a bit within the record.
    * Reads the same bit of data bytes 32 and 33.
    * @param card card number, one-based.
    * @param bank bank number, one-based.
    */
   private int getTiming( int card, int bank )
   {
       int dataItem = data[32];
		int bitPos = ((card-1)*2) + (bank-1);
       int half1 = ((dataItem >> bitPos) & 0x01) == 0x01 ? 1 : 0;
       dataItem = data[33];
       int half2 = ((dataItem >> bitPos) & 0x01) == 0x01 ? 1 : 0;
       if( half1 == 0 ) return 545;
			else if ( half2 == 0 ) return 33;
			else return 34;
	}

    /**  Return an int corresponding to a bit within the record.
    * Used to extract data that does not fit into a byte (or short)
    * @param card slot number.
    * @param bank bank number, one-based.
    * @param offset start of the bit field
    */
   private int lookupTiming( int card, int bank, int offset )
   {
   	int row = 16 - card;
   	int column = bank-1;
       int colOffset = row/4 + offset;
       int colPos = 6 - ((row % 4) * 2) + column;
       int dataItem = data[colOffset];
       int half1 = ((dataItem >> colPos) & 0x01) == 0x01 ? 1 : 0;
   	 dataItem = data[colOffset + 4];
       int half2 = ((dataItem >> colPos) & 0x01) == 0x01 ? 1 : 0;
     	if( half1 == 0 ) return 545;
			else if ( half2 == 0 ) return 33;
			else return 34;
	}
}
