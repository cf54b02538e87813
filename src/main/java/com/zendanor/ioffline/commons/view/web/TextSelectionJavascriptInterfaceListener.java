package com.zendanor.ioffline.commons.view.web;

/**
 * Class that contains methods called from JavaScript. The methods can be called
 * from JavaScript with the following code (assuming the JS interface name is
 * 'TextSelection'): window.TextSelection.methodName([ parmeter1 [, parameter2
 * [, etc]] ]);
 */
public interface TextSelectionJavascriptInterfaceListener
{
	/**
	 * The user started a selection.
	 */
	void tsjiStartSelectionMode();

	/**
	 * The user is done selecting text. (doesn't include the case in which the
	 * user pressed the 'Done' button to suggest there's no more text to
	 * select).
	 */
	void tsjiEndSelectionMode();

	/**
	 * The user selected a portion of text.
	 * 
	 * @param text
	 *            The selected text.
	 * @param startOffset
	 *            The offset that indicates where the selected text's real
	 *            beginning is (because we don't actually return all the text).
	 * @param endOffset
	 *            The offset that indicates where the selected text's real end
	 *            is (because we don't actually return all the text).
	 * @param rect
	 *            A string in the form: left, top, width, height, which
	 *            represents the bounds of a rectangle containing the selected
	 *            text.
	 */
	void tsjiSelectionChanged(String text, String startOffset,
			String endOffset, String rect);

	/**
	 * Reports an error raised in the page script, in whatever form the script sends it.
	 */
	void tsjiJSError(String errorInfo);

	/**
	 * Reports the content width measured by the page script.
	 */
	void tsjiSetContentWidth(float contentWidth);

}
