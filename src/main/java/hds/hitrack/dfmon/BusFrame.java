/*
 * Builds a fixed request frame for one device and copies reply data into a page held by the
 * device's page-code object. Construction fixes the opcode at 0x3e, keeps the device and its
 * page-code object, and probes that object with the opcode. After that, encode, getSize and
 * matches depend only on the index given at construction, which defaults to 0x08.
 */
package hds.hitrack.dfmon;

final class BusFrame implements ValueCodec {

    private final static byte[] TEMPLATE = {
        0x14, 0x00, 0x00, 0x0a, (byte) 0xe1, 0x00, 0x3e, 0x08,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x60, 0x00, 0x00, 0x00
    };
    
    private byte opcode;
    private int  offset;
    private int  index;
    
    private DfDevice device;
    
    private PageCodeBase bus;
    
    BusFrame( final DfDevice device ){
        this.init((byte) 0x3e, device );
        this.index = 0x08;
    }
    
    BusFrame( final DfDevice device, final int index ){
        this.init((byte) 0x3e, device );
        this.index = index;
    }
    
    private void init(final byte b,  final DfDevice device){
        this.opcode = b;
        this.device = device;
        this.bus = device.getPageCode();
        this.offset = bus.probe(this.opcode);
    }

    /* (non-Javadoc)
     * @see hds.hitrack.dfmon.ValueCodec#encode()
     */
    @Override
    public byte[] encode(){
        final byte[] result = new byte[TEMPLATE.length];
        opcode = this.opcode;
        for( int i=0; i<TEMPLATE.length; i++)
            result[i] = TEMPLATE[i];
        // Only byte 7 differs between frames; every other byte comes from a fresh copy of the
        // template, so the shared array is left as it is.
        result[7] = (byte) this.index;
        return result;
    }

    /* (non-Javadoc)
     * @see hds.hitrack.dfmon.ValueCodec#getSize()
     */
    @Override
    public int  getSize(){
        // Combines the index with 0x3e as the high byte: the default index 0x08 gives 8 + 15872 =
        // 15880.
        return this.index + (0x3e * 256);
    }

    
    /* (non-Javadoc)
     * @see hds.hitrack.dfmon.ValueCodec#matches(byte[], byte)
     */
    @Override
    public boolean matches(final byte[] data, final byte frameIndex ){
        // The default index fetches page 0x3e itself; any other index fetches the same combined
        // number that getSize returns.
        int lookup = 0x3e;
        if( this.index != 0x08 )
            lookup = this.index + (0x3e * 256);
        
        final DiskBuffer dskbuf = this.bus.fetchPage( lookup );
        if( dskbuf == null ) return false;
        
        // Even frame indexes copy at offset 0x14 and odd ones at 0x16, so frameIndex 3 writes at
        // 0x16.
        final int pos = (frameIndex & 1) == 0? 0x14 : 0x16;
        dskbuf.copyFrom( data, pos);
        return true;
    }

}
