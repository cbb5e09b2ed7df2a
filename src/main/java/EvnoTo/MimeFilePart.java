/*
 * Represents a form-data MIME part whose content comes from a file path or an input stream. Every
 * constructor funnels into the three-argument one. It applies a path or name only when non-empty
 * and a stream only when non-null, then marks the part form-data. Setting a path also sets the
 * file name to the path's last element.
 */
package EvnoTo;

import java.io.File;
import java.io.InputStream;

public class MimeFilePart extends MimePart
{
	public MimeFilePart()
	{
		this("", "", null);
	}
	public MimeFilePart(String name, String path)
	{
		this(name, path, null);
	}
	public MimeFilePart(String name, InputStream stream)
	{
		this(name, "", stream);
	}
	public MimeFilePart(String name, String path, InputStream stream)
	{
		if (path.length() > 0) setFilePath(path);
		if (name.length() > 0) setName(name);
		if (stream != null) setStream(stream);
		setContentDisposition("form-data");
	}
	public String getEncoding()
	{
		return "";
	}
	public String getDataValue()
	{
		return getValue();
	}
	public InputStream getStream()
	{
		return inputStream;
	}
	public void setFilePath(String newSource)
	{
		setSourcePath(newSource);
		setFileName((new File(newSource)).getName());
	}
	public void setStream(InputStream newStream)
	{
		setDataStream(newStream);
	}
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
