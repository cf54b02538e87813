/*
 * Value object for a smilCustomTest entry with id, defaultState, override and bookStruct strings.
 * The two defaults are applied only in the getters; the fields themselves stay null until set.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;

/**
 * <p>
 * Java class for smilCustomTest complex type. defaultState falls back to
 * "false" and override to "hidden" when unset.
 */

public class SmilCustomTest implements Serializable {

	protected String id;
	protected String defaultState;
	protected String override;
	protected String bookStruct;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Since the default comes from a null check, calling setDefaultState(null) brings back "false"
	 * and an unset value cannot be told apart from an explicit null.
	 */
	public String getDefaultState() {
		String ret = defaultState;
		if (ret == null) {
			ret = "false";
		}
		return ret;
	}

	public void setDefaultState(String defaultState) {
		this.defaultState = defaultState;
	}

	/**
	 * Same null fallback as getDefaultState: an unset override or setOverride(null) both read back
	 * as "hidden".
	 */
	public String getOverride() {
		String ret = override;
		if (ret == null) {
			ret = "hidden";
		}
		return ret;
	}

	public void setOverride(String override) {
		this.override = override;
	}

	/**
	 * Has no fallback, so this returns null until a value is set.
	 */
	public String getBookStruct() {
		return bookStruct;
	}

	public void setBookStruct(String bookStruct) {
		this.bookStruct = bookStruct;
	}

}
