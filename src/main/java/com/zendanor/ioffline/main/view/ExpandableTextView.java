package com.zendanor.ioffline.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zendanor.ioffline.R;

/**
 * The Class ExpandableTextView.
 */
public class ExpandableTextView extends TextView {

	/** The Constant DEFAULT_TRIM_LENGTH. */
	private static final int DEFAULT_TRIM_LENGTH = 260;
	
	/** The Constant ELLIPSIS. */
	private static final String ELLIPSIS = "..."+'\u25BC';

	/** The original text. */
	private CharSequence originalText;
	
	/** The trimmed text. */
	private CharSequence trimmedText;
	
	/** The buffer type. */
	private BufferType bufferType;
	
	/** The trim. */
	private boolean trim = true;
	
	/** The trim length. */
	private int trimLength;

	/**
	 * Instantiates a new expandable text view.
	 *
	 * @param context the context
	 */
	public ExpandableTextView( final Context context) {
		this(context, null);
	}

	/**
	 * Instantiates a new expandable text view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public ExpandableTextView(final Context context,  AttributeSet attrs) {
		super(context, attrs);

		final TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ExpandableTextView);

		// Reads the first attribute of the ExpandableTextView styleable and uses 260 if it is
		// unset.
		setTrimLength(ta.getInt(0, DEFAULT_TRIM_LENGTH));
		ta.recycle();

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Each tap switches between the trimmed and the full text.
				trim = !trim;
				setText();
				requestFocusFromTouch();
			}
		});

		
	}

	/**
	 * Sets the text.
	 */
	private void setText() {
		super.setText(getDisplayableText(), bufferType);
	}

	/**
	 * Gets the displayable text.
	 *
	 * @return the displayable text
	 */
	private CharSequence getDisplayableText() {
		return trim ? trimmedText : originalText;
	}

	/* (non-Javadoc)
	 * @see android.widget.TextView#setText(java.lang.CharSequence, android.widget.TextView.BufferType)
	 */
	@Override
	public void setText( final CharSequence text,  final BufferType type) {

		// originalText must be set before getTrimmedText runs, because that method reads the
		// field, not its argument.
		originalText = text;
		trimmedText = getTrimmedText(text);
		bufferType = type;
		setText();
	}

	/**
	 * Gets the trimmed text.
	 *
	 * @param text the text
	 * @return the trimmed text
	 */
	private CharSequence getTrimmedText( final CharSequence text) {
		// Text no longer than trimLength is shown whole. Null text stays null.
		if (originalText != null && originalText.length() > trimLength) {
			// Keeps trimLength + 1 characters, then the ellipsis. With the default 260, that is
			// 261 characters plus "..." and the arrow.
			return new SpannableStringBuilder(originalText, 0, trimLength + 1)
					.append(ELLIPSIS);
		} else {
			return originalText;
		}
	}

	/**
	 * Gets the original text.
	 *
	 * @return the original text
	 */
	public CharSequence getOriginalText() {
		return originalText;
	}

	/**
	 * Sets the trim length.
	 *
	 * @param trimLength the new trim length
	 */
	public void setTrimLength(final int trimLength) {
		this.trimLength = trimLength;
		// Trimming is redone from the stored original, so a new length applies at once.
		trimmedText = getTrimmedText(originalText);
		setText();
	}

	/**
	 * Gets the trim length.
	 *
	 * @return the trim length
	 */
	public int getTrimLength() {
		return trimLength;
	}
}
