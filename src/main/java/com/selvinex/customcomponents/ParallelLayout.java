package com.selvinex.customcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.selvinex.R;

public class ParallelLayout extends LinearLayout
{
	public ParallelLayout(Context context)
	{
		super(context);
		// LinearLayout skips onDraw by default. Without this flag the parallelogram would never be
		// drawn.
		this.setWillNotDraw(false);
	}
	
	public ParallelLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setWillNotDraw(false);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Get the dimensions of the view.
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		// Create the path and the 'paint'.
		Path pathPm = new Path();
		Paint myPaint = new Paint();
		
		// Set the actual drawing.
		pathPm.moveTo(0, height);
		// The slant is height / 3, using integer division. For a 300 x 60 view the corners are
		// (0,60), (20,0), (300,0) and (280,60).
		pathPm.lineTo(height / 3, 0);
		pathPm.lineTo(width, 0);
		pathPm.lineTo(width - height / 3, height);
		pathPm.close();
		pathPm.setFillType(Path.FillType.EVEN_ODD);
		
		myPaint.setColor(getResources().getColor(R.color.black_20));
		
		canvas.drawPath(pathPm, myPaint);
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
	    
	    // With the 300 x 60 example, (10,50) gives e1 = -1000 and e2 = -600 and passes. (5,10)
	    // gives -200 against -900 and is rejected as left of the slant.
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
