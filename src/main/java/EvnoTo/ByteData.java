/*
 * The constructor keeps the caller's array reference, whereas setData stores whatever
 * StringUtil.copyBytes returns. clone delegates to RecordBase.
 */
package EvnoTo;

// A named piece of binary data.
public class ByteData extends RecordBase {

	public String name = "";
	public byte[] data = new byte[0];


	public ByteData(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public void setData(byte[] data) {
		this.data = StringUtil.copyBytes(data);
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

}
