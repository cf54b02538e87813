package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

/**
 * Text element
 * 
 */
public class AdvText
{
	/**
	 * The field and accessors use the spelling "tilte" as they stand; callers must use it.
	 */
	private String tilte;

	/**
	 * Gets advanceText tilte
	 * 
	 * @return title
	 */
	public String getTilte()
	{
		return tilte;
	}

	/**
	 * Sets advanceText tilte
	 * 
	 * @param tilte
	 */
	public void setTilte(String tilte)
	{
		this.tilte = tilte;
	}

}
