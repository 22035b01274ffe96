package com.selvinex.customcomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selvinex.R;
import com.selvinex.util.TypefaceCache;

public class TextViewPlus extends TextView
{

	public TextViewPlus(Context context)
	{
		super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Font loading is skipped in the layout editor preview.
		if (!isInEditMode())
        {
			initAttributes(context, attrs);
		}
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if (!isInEditMode())
        {
			initAttributes(context, attrs);
		}
	}

	/** Set font based on the custom attribute in the XML layout */
    private void initAttributes(Context context, AttributeSet attrs)
    {
		// Index 0 of ViewPlus holds the font name. It is null when the attribute is absent.
		TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.ViewPlus);
		String fontName = attributeArray.getString(R.styleable.ViewPlus_font);
		applyCustomFont(context, fontName);
		attributeArray.recycle();
	}

    /** Applies the custom font passed by fontName to the component */
    public boolean applyCustomFont(Context context, String fontName)
    {
        Typeface customFont;
		try
        {
			// Any exception from this load falls back to the default font. The fallback load is
			// outside the try, so its failure reaches the caller.
			customFont = TypefaceCache.loadTypeface(context, fontName);
		}
        catch (Exception e)
        {
            // in case of a problem with the name of the requested font, load
			// the default one
			customFont = TypefaceCache.loadTypeface(context, "HelveticaNeueLTStd-Roman.otf");
		}
		setTypeface(customFont);
		// Always true, so callers cannot tell whether the fallback was used.
		return true;
	}
}
