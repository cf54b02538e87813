package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

public class AdvNavLabel
{

	/**
	 * May be null; AdvNavPoint.toString reads it without a check.
	 */
	private AdvText text;

	/**
	 * @return the text
	 */
	public AdvText getText()
	{
		return text;
	}

	/**
	 * @param advanceText
	 *            the text to set
	 */
	public void setText(AdvText advanceText)
	{
		this.text = advanceText;
	}

}
