package com.selvinex.customcomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvinex.R;

/**
 * TopActionbar hosts the top bar with various functionality,
 * it contains the following objects:
 * <ul>
 * <li>Background</li>
 * <li>Optional left button and logo (or title text)</li>
 * <li>Optional right side object (image Logo or text)</li>
 * </ul>
 *
 */
public class TopActionbar extends RelativeLayout
{
	/** The left button image in the top bar */
	private ImageView topLeftButton;
	/** The center logo image in the top bar */
	private ImageView topLogo;
	/** The center logo text in the top bar */
	private TextView topTitleText;
	/** The top right logo */
	private ImageView topRightLogo;
	/**
	 * Info icon on the top bar. Index 10 addresses it and index 9 its container.
	 */
	private ImageView topInfoButton;
	/** First line text of the top right side */
	private TextView topRightTextLeft;
	/** Second line text of the top right side */
	private TextView topRightTextRight;
	/** Container layout of the top right side */
	private LinearLayout topRightContainer;
	/** Container layout of the top right info */
	private LinearLayout topInfoContainer;
	/** Container layout of the top left button */
	private LinearLayout topLeftContainer;

	/** Context of class in which this component is used */
	private Context context;

	/**
	 * Constructor
	 * @param context
	 */
	public TopActionbar(Context context)
	{
		super(context);

		// context must be stored before setupViews, which uses it for the window service and the
		// tile views.
		this.context = context;

		// Inflate the content xml.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this attaches the bar's children, which setupViews then looks up by id.
		inflater.inflate(R.layout.cc_top_actionbar, this);

		// After inflating, initialize the views.
		setupViews();
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public TopActionbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.context = context;

		// Inflate the content xml.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cc_top_actionbar, this);

		// After inflating, initialize the views.
		setupViews();
	}

	/**
	 * Initialize and prepares the views.
	 */
	void setupViews()
	{
		LinearLayout containerLayout = (LinearLayout)findViewById(R.id.ccActionbarBgContainer);
		// The full display width decides how many tiles are added, not this view's width.
		int containerLayoutWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

		// For the background use a repeating drawable.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tile_old);
		// Tiles are added until their summed width covers the display, ceil(width / tile) views.
		// For 1080 px and a 256 px tile, the starts 0, 256, 512, 768 and 1024 give 5 views.
		// tile_old must have a non-zero width or the loop never ends.
		int tiledBitmapWidth = bitmap.getWidth();
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

		// Generate the drawable used for the background.
		drawable.setDither(true);

		// Set the background.
		for (int currentImageWidth = 0; currentImageWidth < containerLayoutWidth; currentImageWidth += tiledBitmapWidth) {
			// All tile views share the one drawable instance.
			ImageView backgroundImageView = new ImageView(context);
			backgroundImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			backgroundImageView.setImageDrawable(drawable);
			backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			containerLayout.addView(backgroundImageView);
		}

		// Set the rest of the properties for the content.
		topLeftButton = (ImageView)findViewById(R.id.ccTopLeftBtn);
		topLeftContainer = (LinearLayout)findViewById(R.id.ccTopLeftBtnContainer);
		topRightContainer = (LinearLayout)findViewById(R.id.ccTopRightContainer);
		topLogo = (ImageView)findViewById(R.id.ccTopImageView);
		topTitleText = (TextView)findViewById(R.id.ccTopTextView);
		topRightTextLeft = (TextView)findViewById(R.id.ccTopRightTextViewL);
		topRightTextRight = (TextView)findViewById(R.id.ccTopRightTextViewR);
		topRightLogo = (ImageView)findViewById(R.id.ccTopRightImage);
		topInfoButton = (ImageView)findViewById(R.id.ccTopBarInfo);
		topInfoContainer = (LinearLayout)findViewById(R.id.ccTopBarInfoContainer);
	}

	/**
	 * Enables/disables the autoscroll of the top right of the action bar.
	 */
	public void setAutoscroll(boolean autoscroll)
	{
		// If enabling the auto scroll.
		if (autoscroll) {
			// A marquee only scrolls while the view is selected. A repeat limit of -1 repeats it
			// forever.
			topRightTextRight.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			topRightTextRight.setMarqueeRepeatLimit(-1);
			topRightTextRight.setHorizontallyScrolling(true);
			topRightTextRight.setSelected(true);

		} else {
			// If disabling the auto scroll.
			topRightTextRight.setEllipsize(TextUtils.TruncateAt.END);
			// Every marquee setting is reset so the text ellipsizes at the end instead.
			topRightTextRight.setMarqueeRepeatLimit(0);
			topRightTextRight.setHorizontallyScrolling(false);
			topRightTextRight.setSelected(false);
		}
	}

	/**
	 * Set a click listener for the top right info.
	 */
	public void setTopInfoOnClickListener(OnClickListener listener)
	{
		// Set on both the icon and its container so a tap anywhere in the container triggers it.
		topInfoButton.setOnClickListener(listener);
		topInfoContainer.setOnClickListener(listener);
	}

	/**
	 * Set a click listener for the top left button.
	 */
	public void setTopLeftBtnOnClickListener(OnClickListener listener)
	{
		// Set on both the icon and its container so a tap anywhere in the container triggers it.
		topLeftButton.setOnClickListener(listener);
		topLeftContainer.setOnClickListener(listener);
	}

	/**
	 * Set a source for the top left button.
	 */
	@Deprecated
	public void setTopLeftBtnImageRes(int resId)
	{
		// Same as setViewImageResource(6, resId).
		topLeftButton.setImageResource(resId);
	}

	/**
	 * Set visibility for the top left button.
	 */
	@Deprecated
	public void setTopLeftBtnVisibility(int visibility)
	{
		// Same as setViewVisibility(7, visibility).
		topLeftContainer.setVisibility(visibility);
	}

	/**
	 * Set visibility for the top right container.
	 */
	@Deprecated
	public void setTopRightContainerVisibility(int visibility)
	{
		topRightContainer.setVisibility(visibility);
	}

	/**
	 * Set a source for the top logo.
	 */
	@Deprecated
	public void setTopLogoImageRes(int resId)
	{
		topLogo.setImageResource(resId);
	}

	/**
	 * Set a visibility for the top logo.
	 */
	@Deprecated
	public void setTopLogoVisibility(int visibility)
	{
		// Same as setViewVisibility(4, visibility).
		topLogo.setVisibility(visibility);
	}

	/**
	 * Set a text for the top title.
	 */
	@Deprecated
	public void setTopTitleText(String text)
	{
		topTitleText.setText(text);
	}

	/**
	 * Set a visibility for the top title.
	 */
	@Deprecated
	public void setTopTitleVisibility(int visibility)
	{
		// Same as setViewVisibility(5, visibility).
		topTitleText.setVisibility(visibility);
	}

	/**
	 * Set a visibility for the view with specified index.
	 *
	 * @param index Index for the view.
	 */
	public void setViewVisibility(int index, int visibility)
	{
		// 1 right logo, 2 right left text, 3 right right text, 4 logo, 5 title, 6 left button, 7
		// left container, 8 right container, 9 info container, 10 info button. Any other index is
		// only logged.
		switch (index) {
			case 1:
				topRightLogo.setVisibility(visibility);
				break;

			case 2:
				topRightTextLeft.setVisibility(visibility);
				break;

			case 3:
				topRightTextRight.setVisibility(visibility);
				break;

			case 4:
				topLogo.setVisibility(visibility);
				break;

			case 5:
				topTitleText.setVisibility(visibility);
				break;

			case 6:
				topLeftButton.setVisibility(visibility);
				break;

			case 7:
				topLeftContainer.setVisibility(visibility);
				break;

			case 8:
				topRightContainer.setVisibility(visibility);
				break;

			case 9:
				topInfoContainer.setVisibility(visibility);
				break;

			case 10:
				topInfoButton.setVisibility(visibility);
				break;

			default:
				Log.w("SelviNex", "There is no such view, please make sure you are supplying a valid index.");
				break;
		}
	}

	/**
	 * Set a image for ImageView object with specified index.
	 *
	 * @param index Index for the ImageView.
	 */
	public void setViewImageResource(int index, int resId)
	{
		// Only the image views accept an image: 1, 4, 6 and 10. Other indices are logged and
		// ignored.
		switch (index) {
			case 1:
				topRightLogo.setImageResource(resId);
				break;

			case 4:
				topLogo.setImageResource(resId);
				break;

			case 6:
				topLeftButton.setImageResource(resId);
				break;

			case 10:
				topInfoButton.setImageResource(resId);
				break;

			default:
				Log.w("SelviNex", "There is no such view, please make sure you are supplying a valid index.");
				break;
		}
	}

	/**
	 * Set a text for TextView with specified index.
	 *
	 * @param index Index of the TextView.
	 */
	public void setViewText(int index, String text)
	{
		// Only the text views accept text: 2, 3 and 5. Other indices are logged and ignored.
		switch (index) {
			case 2:
				topRightTextLeft.setText(text);
				break;

			case 3:
				topRightTextRight.setText(text);
				break;

			case 5:
				topTitleText.setText(text);
				break;

			default:
				Log.w("SelviNex", "There is no such view, please make sure you are supplying a valid index.");
				break;
		}
	}

	/**
	 * Set a click listener for the top right container.
	 */
	public void setTopRightClickListener(OnClickListener listener)
	{
		// Only the container gets this listener, unlike the left and info buttons.
		topRightContainer.setOnClickListener(listener);
	}

	/**
	 * Set a visibility for the top right logo.
	 */
	@Deprecated
	public void setTopRightLogoVisibility(int visibility)
	{
		topRightLogo.setVisibility(visibility);
	}

	/**
	 * Set a source for the top right logo.
	 */
	@Deprecated
	public void setTopRightLogoSrc(int resId)
	{
		topRightLogo.setImageResource(resId);
	}

	/**
	 * Set a visibility for the top right left text.
	 */
	@Deprecated
	public void setTopRightTextLVisibility(int visibility)
	{
		topRightTextLeft.setVisibility(visibility);
	}

	/**
	 * Set a typeface for the top right left text.
	 */
	public void setTopRightTextLTypeface(Typeface typeface)
	{
		// Typeface and gravity have no index-based equivalent.
		topRightTextLeft.setTypeface(typeface);
	}

	/**
	 * Set a Gravity for the top right left text.
	 */
	public void setTopRightTextLGravity(int gravity)
	{
		topRightTextLeft.setGravity(gravity);
	}

	/**
	 * Set text for the top right left text.
	 */
	@Deprecated
	public void setTopRightTextLText(String text)
	{
		topRightTextLeft.setText(text);
	}

	/**
	 * Set text for the top right right text.
	 */
	@Deprecated
	public void setTopRightTextRText(String text)
	{
		topRightTextRight.setText(text);
	}

	/**
	 * Set a visibility for the top right right text.
	 */
	@Deprecated
	public void setTopRightTextRVisibility(int visibility)
	{
		topRightTextRight.setVisibility(visibility);
	}

	/**
	 * Set a typeface for the top right right text.
	 */
	public void setTopRightTextRTypeface(Typeface typeface)
	{
		topRightTextRight.setTypeface(typeface);
	}

	/**
	 * Set a Gravity for the top right right text.
	 */
	public void setTopRightTextRGravity(int gravity)
	{
		topRightTextRight.setGravity(gravity);
	}
}
