package com.cysanix.smarttouch.sem.tools.dao;

/**
 * One BER-TLV item read from a card response.
 * tagLength is the number of tag bytes, constructed marks a constructed tag (its value holds more TLVs),
 * twoByteLength marks a two-byte length (0x81 nn).
 */
public class TagInfo
{
	protected String tagStr;
	protected byte[] body;
	protected boolean constructed;
	protected int tagLength;
	protected int len;
	protected boolean twoByteLength;

	public TagInfo(String tagStr, byte[] body, boolean constructed, int tagLength, int len, boolean twoByteLength)
	{
		this.tagStr = tagStr;
		this.body = body;
		this.constructed = constructed;
		this.tagLength = tagLength;
		this.len = len;
		this.twoByteLength = twoByteLength;
	}

	public String getTagStr()
	{
		return tagStr;
	}

	public byte[] getBody()
	{
		return body;
	}

	public boolean isConstructed()
	{
		return constructed;
	}

	public int getTagLength()
	{
		return tagLength;
	}

	public int getLen()
	{
		return len;
	}

	public boolean hasTwoByteLength()
	{
		return twoByteLength;
	}
}
