package com.selvinex.customcomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.selvinex.R;

/**
 * Parallelogram label with a fill and optional per-side strokes. The slant is height / 3, as in
 * ParallelLayout.
 */
public class QualifySideListLabel extends LinearLayout
{
	/**
	 * These defaults serve the code-only constructor. The XML constructor overwrites them, using
	 * the same defaults when attributes are absent.
	 */
	int bgColor = getResources().getColor(R.color.black_90);
	int strokeColor = getResources().getColor(R.color.gray_20);
	boolean hasStroke = false;
	boolean strokeTop = false;
	boolean strokeRight = false;
	boolean strokeBottom = false;
	boolean strokeLeft = false;

	public QualifySideListLabel(Context context)
	{
		super(context);
		this.setWillNotDraw(false);
	}

	public QualifySideListLabel(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		readAttributes(context, attrs);

		this.setWillNotDraw(false);
	}

	/**
	 * Reads the colours and stroke flags from R.styleable.QualifySideListLabel.
	 */
	void readAttributes(Context context, AttributeSet attrs)
	{
		TypedArray attributeArray = context.obtainStyledAttributes(attrs,	R.styleable.QualifySideListLabel);

		bgColor = attributeArray.getColor(R.styleable.QualifySideListLabel_bgColor, getResources().getColor(R.color.black_90));
		strokeColor = attributeArray.getColor(R.styleable.QualifySideListLabel_strokeColor, getResources().getColor(R.color.gray_20));
		hasStroke = attributeArray.getBoolean(R.styleable.QualifySideListLabel_hasStroke, false);

		strokeTop = attributeArray.getBoolean(R.styleable.QualifySideListLabel_strokeTop, false);
		strokeRight = attributeArray.getBoolean(R.styleable.QualifySideListLabel_strokeRight, false);
		strokeBottom = attributeArray.getBoolean(R.styleable.QualifySideListLabel_strokeBottom, false);
		strokeLeft = attributeArray.getBoolean(R.styleable.QualifySideListLabel_strokeLeft, false);

		attributeArray.recycle();
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Get the dimensions of the view.
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// Create the path and the 'paint'.
		Path pathPm = new Path();
		Paint bgPaint = new Paint();
		Paint strokePaint = new Paint();

		// Set the actual drawing.
		pathPm.moveTo(0, height);
		pathPm.lineTo(height / 3, 0);
		pathPm.lineTo(width, 0);
		pathPm.lineTo(width - height / 3, height);
		pathPm.close();
		pathPm.setFillType(Path.FillType.EVEN_ODD);

		bgPaint.setColor(bgColor);

		// The fill is drawn before the strokes so the strokes stay on top.
		canvas.drawPath(pathPm, bgPaint);

		// strokePaint keeps Paint's default width of 0, so lines are one-pixel hairlines.
		strokePaint.setColor(strokeColor);

		// hasStroke draws all four sides and ignores the individual side flags.
		if (hasStroke) {
			canvas.drawLine(height / 3, 0, width, 0, strokePaint);
			canvas.drawLine(width, 0, width - height / 3, height, strokePaint);
			// Drawn at height - 1 so the bottom stroke lands on the last pixel row inside the
			// view.
			canvas.drawLine(0, height - 1, width - height / 3, height - 1, strokePaint);
			canvas.drawLine(0, height, height / 3, 0, strokePaint);

		} else {
			if (strokeTop) {
				canvas.drawLine(height / 3, 0, width, 0, strokePaint);
			}

			if (strokeRight) {
				canvas.drawLine(width, 0, width - height / 3, height, strokePaint);
			}

			if (strokeBottom) {
				canvas.drawLine(0, height - 1, width - height / 3, height - 1, strokePaint);
			}

			if (strokeLeft) {
				canvas.drawLine(0, height, height / 3, 0, strokePaint);
			}
		}
	}

	/**
	 * These setters only store values. Call invalidate() for the change to show.
	 */
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setSrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setHasStroke(boolean has) {
		hasStroke = has;
	}

	public void setStrokeTop(boolean top) {
		strokeTop = top;
	}

	public void setStrokeRight(boolean right) {
		strokeRight = right;
	}

	public void setStrokeBottom(boolean bottom) {
		strokeBottom = bottom;
	}

	public void setStrokeLeft(boolean left) {
		strokeLeft = left;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Get the dimensions of the view.
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// Corners of the parallelogram.
	    Point v = new Point(height / 3, 0);
	    Point w = new Point(0, height);
	    Point p = new Point(width - height / 3, height);
	    Point q = new Point(width, 0);

	    Point point = new Point((int)event.getX(), (int)event.getY());

	    // e1 and e2 compare the touch point against the left edge.
	    int e1 = (w.x - v.x) * (point.y - v.y);
	    int e2 = (w.y - v.y) * (point.x - v.x);

	    // e3 and e4 compare the touch point against the right edge.
	    int e3 = (p.x - q.x) * (point.y - q.y);
	    int e4 = (p.y - q.y) * (point.x - q.x);

	    // See if the touch point matches inside of the parallelogram.
	    if (e1 <= e2 && e3 >= e4) {
	    	return super.onTouchEvent(event);
	    }

	    // Returning false will make sure we don't receive a call
	    // on onTouchEvent. Do this only if we know for sure that
	    // we don't need to receive any more touch events.
	    return false;
	}
}
