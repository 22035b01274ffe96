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

public class ParallelogramLayout extends LinearLayout
{
	/**
	 * Both are rebuilt on every onDraw and only kept as fields.
	 */
	private Paint paint;
	private Path path;
	
	public ParallelogramLayout(Context context)
	{
		super(context);
		this.setWillNotDraw(false);
	}
	
	public ParallelogramLayout(Context context, AttributeSet attrs)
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
		path = new Path();
		paint = new Paint();
		
		// Set the actual drawing.
		path.moveTo(1, height - 2);
		path.lineTo(height / 3, 2);
		path.lineTo(width - 1, 2);
		path.lineTo(width - height / 3, height - 2);
		path.close();
		path.setFillType(Path.FillType.EVEN_ODD);
		
		paint.setColor(getResources().getColor(R.color.black_50));
		
		canvas.drawPath(path, paint);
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
	    
	    return false;
	}
}
