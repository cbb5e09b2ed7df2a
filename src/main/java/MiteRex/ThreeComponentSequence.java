/*
 * ASN.1 SEQUENCE, tag 0x30, of three AsnBigInteger fields. encode writes first, second and third
 * into a scratch stream, then wraps that stream under the tag. decode reads them back in the same
 * order from the sequence contents.
 */
package MiteRex;

public class ThreeComponentSequence extends AsnElement {
	public  AsnBigInteger first = new AsnBigInteger(); 
	public AsnBigInteger second = new AsnBigInteger(); 
	public AsnBigInteger third = new AsnBigInteger(); 

	public ThreeComponentSequence()
	{
		this.tag = 0x30;
	}
                                   
	public void encode (Asn1Stream stream) throws ControlException {
		Asn1Stream data = new Asn1Stream();
   
		first.encode(data);
   
		second.encode(data);
   
		third.encode(data);
   
		data.tag = this.tag;
		stream.writeTagged(data.getBuffer(), data.offset, data.length, data.tagByte);
	}                             

	public void decode (Asn1Stream stream) throws ControlException {
		Asn1Stream data = stream.readSequence();
		checkType(data);
		first.decode(data);
		second.decode(data);
		third.decode(data);   
		data.close();
	}                             
}
