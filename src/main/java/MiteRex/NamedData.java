/*
 * Pairs a name with a byte array. The constructor keeps the array it is given, while setData
 * stores what StringUtil.copyBytes returns. clone is shallow and shares data.
 */
package MiteRex;

public class NamedData implements Cloneable
{
	public String name = "";
	public byte[] data = new byte[0];

	public NamedData(String name, byte[] data)
	{
		this.name = name;
		this.data = data;
	}

	public void setData(byte[] data)
	{
		this.data = StringUtil.copyBytes(data);
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
