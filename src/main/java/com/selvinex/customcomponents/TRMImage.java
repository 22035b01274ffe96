/*
 * An ImageView that holds a colour value and a colour name, read from its TRMImage layout
 * attributes when inflated from XML and exposed through plain getters and setters.
 */
package com.selvinex.customcomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selvinex.R;

public class TRMImage extends ImageView
{	
	private int colorValue;
	private String colorName;

    /**
     * Skips attribute reading, so colorValue stays 0 and colorName null until the setters are
     * called.
     */
    public TRMImage(Context context)
    {
        super(context);
    }

    public TRMImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
     
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs)
	{
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.TRMImage);
        
        // Falls back to the trm_car_black colour when the color attribute is absent; getString
        // yields null for a missing colorCode.
        colorValue = attributeArray.getColor(R.styleable.TRMImage_color, getResources().getColor(R.color.trm_car_black));
        colorName = attributeArray.getString(R.styleable.TRMImage_colorCode);

        // Done reading attributes.
        attributeArray.recycle();
	}

    // Getters and setters.
	public int getColor() {
		return colorValue;
	}

	public void setColor(int colorValue) {
		this.colorValue = colorValue;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}
}
