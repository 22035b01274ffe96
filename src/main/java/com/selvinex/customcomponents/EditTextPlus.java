package com.selvinex.customcomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selvinex.R;
import com.selvinex.util.TypefaceCache;

public class EditTextPlus extends EditText {

	/**
	 * Created from code, with no XML attributes, so no custom font is applied.
	 */
	public EditTextPlus(Context context) {
		super(context);
	}

	public EditTextPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public EditTextPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	/** Set font based on the custom attribute in the XML layout */
	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray attributeArray = context.obtainStyledAttributes(attrs,
				R.styleable.ViewPlus);
		// Index 0 of ViewPlus holds the font name. It is null when the attribute is absent.
		String fontName = attributeArray
				.getString(R.styleable.ViewPlus_font);

		applyCustomFont(context, fontName);
		attributeArray.recycle();
	}

	/** Applies the custom font passed by fontName to the component */
	public boolean applyCustomFont(Context context, String fontName) {
		Typeface customFont;
		try {
			// Any exception from this load falls back to the default font. The fallback load is
			// outside the try, so its failure reaches the caller.
			customFont = TypefaceCache.loadTypeface(context, fontName);
		} catch (Exception e) {
			// in case of a problem with the name of the requested font, load
			// the default one
			customFont = TypefaceCache.loadTypeface(context,
					"HelveticaNeueLTStd-Roman.otf");
		}

		setTypeface(customFont);

		// Always true, so callers cannot tell whether the fallback was used.
		return true;
	}
}
