package com.cysanix.smarttouch.sem.tools.dao;

/**
 * One BER-TLV item read from a card response.
 * tagGbn is the number of tag bytes, hasTag marks a constructed tag (its value holds more TLVs),
 * skipLen marks a two-byte length (0x81 nn).
 */
public class TagInfo
{
	protected String tagStr;
	protected byte[] body;
	protected boolean hasTag;
	protected int tagGbn;
	protected int len;
	protected boolean skipLen;

	public TagInfo(String tagStr, byte[] body, boolean hasTag, int tagGbn, int len, boolean skipLen)
	{
		this.tagStr = tagStr;
		this.body = body;
		this.hasTag = hasTag;
		this.tagGbn = tagGbn;
		this.len = len;
		this.skipLen = skipLen;
	}

	public String getTagStr()
	{
		return tagStr;
	}

	public byte[] getBody()
	{
		return body;
	}

	public boolean getHasTag()
	{
		return hasTag;
	}

	public int getTagGbn()
	{
		return tagGbn;
	}

	public int getLen()
	{
		return len;
	}

	public boolean getSkipLen()
	{
		return skipLen;
	}
}
