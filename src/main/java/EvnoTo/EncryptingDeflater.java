package EvnoTo;

import java.io.IOException;

/**
*
* Compresses bytes written to it and, if a key stream is set,
* encrypts the deflated data before passing it to the underlying
* byte sink.
* 
**/

public class EncryptingDeflater{

  /**
   * When null, deflated bytes are written unencrypted.
   */
  public ZipKeyStream keyStream = null;
  private byte[] buffer = null;
  public Deflater deflater = null;
  public ByteSink output = null;

  public EncryptingDeflater(ByteSink os){
    output = os;
    buffer = new byte[4096];
    deflater = new Deflater();
  }
  public void setLevel(int level){
    deflater.setLevel(level);
  }
  //--------------------------------------------------------------------//
  // deflateChunk -				      //
  //           Takes one buffer of deflated data from the deflater,    //
  // encrypts it if a key stream is set and writes it to the output.   //
  // Returns the number of deflated bytes obtained.                   //
  //--------------------------------------------------------------------//
  
	private int deflateChunk () throws IOException
	{
		// get data from the deflater
		
		int count = deflater.deflate( buffer, 0, buffer.length );
		
		// encrypt, if necessary
		
		if ( keyStream != null )
		{
					
			// Encryption happens in place in buffer. The key byte is taken before the key stream
			// absorbs the plain byte, and swapping these steps changes every later key byte.
			for ( int i = 0; i < count; i++ )
			{
				// encrypt the deflated byte
				
				byte crypt = (byte) (buffer[ i ] ^ keyStream.nextKeyByte());
				
				// update key stream with pre-encrypted byte
				
				keyStream.update( buffer[ i ] );
				
				// replace deflated byte with encrypted one
				
				buffer[ i ] = crypt;
			}
		}
			
		// write it to the underlying stream, then return
		
		if ( count > 0 )
		  output.write( buffer, 0, count );
		return count;					
	}	


	public void write ( byte[] data, int base, int length )
		throws IOException
	{
		int chunk; 
		while ( length > 0 )
		{
			// Input goes to the deflater in pieces of at most 1000 bytes per setInput call.
			chunk = ( length < 1000 ) ? length : 1000;
		
			// give input to the deflater
		
			deflater.setInput( data, base, chunk );
		
			// Drains while the deflater still holds input. A pass with no output that still does
			// not need input throws instead of looping forever.
			while ( deflater.needsInput() == false )
				{
				//Drain until the deflater needs more input; if nothing
				//could be drained, throw IOException.
				int drained = deflateChunk();
				if( drained > 0 ) continue;
				if(deflater.needsInput() == true ) continue;
				throw new IOException("Failed to deflate input.");
			}
			base += chunk;
			length -= chunk;
		}
	}
	
	public void flush () throws IOException
	{
		deflater.flush();
		while ( deflater.isFlushed() == false )
			deflateChunk();
		output.flush();
	} 


	public void finish () throws IOException
	{
		// let the deflater know its done.
		
		deflater.finish();
				
		// Stops with 199 when a pass drains nothing yet the deflater is not finished.
		while ( deflater.isFinished() == false )
			{
			//Drain until the deflater is finished; if nothing could
			//be drained, fail.
		
		int bytesRead = deflateChunk();
		if ( bytesRead > 0 ) continue;
		if ( deflater.isFinished() == true ) continue;
		throw new TelteTixException(199, "Unable to deflate all input." );
			}
				
		// receive remaining data, and see to its output 
		
		int count = deflater.drain ( buffer, 0, buffer.length );
	
		// Remaining output from the final drain is written before the flush.
		if ( count > 0 )
		  output.write( buffer, 0, count );
		output.flush();
	}
	
	/**
	 * Close does not call finish, so call finish first or pending deflater output is never
	 * written.
	 */
	public void close () throws IOException
	{
		output.close();
	} 


	// writes the low 16 bits, low byte first
	public void writeShort (int value) throws IOException
	{
		// Bypasses both deflater and key stream. For example, 0x1234 is written as bytes 0x34 then
		// 0x12.
		output.writeByte( (byte) value );
		output.writeByte( (byte) (value >> 8) );
	}


	// writes all 32 bits, low byte first
	public void writeInt (int value) throws IOException
	{
		// 0x12345678 is written as 78 56 34 12.
		writeShort( value );					
		writeShort( value >> 16 );
	}
}
