/*
 * The mirror image of the top-left container: a LinearLayout whose left edge slants from the
 * bottom-left corner up to a point a third of the height in from the left, with a vertical right
 * edge. Its fill is fully transparent, so only the white slanted line shows. Touches are handled
 * only inside the shape.
 */
package com.selvinex.customcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TopRightContainer extends LinearLayout {

    public TopRightContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Makes sure onDraw is called even when no background is specified
        this.setWillNotDraw(false);
    }

    public TopRightContainer(Context context) {
        super(context);

        // Makes sure onDraw is called even when no background is specified
        this.setWillNotDraw(false);
    }

    protected void onDraw(Canvas canvas)
    {

        super.onDraw(canvas);

        Path filled = new Path();

        Paint paint = new Paint();

        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();

// Make the whole thing invisible
        filled.moveTo(0, height-2);
        filled.lineTo(height/3, 0);
        filled.lineTo(width, 0);
        filled.lineTo(width, height-2);
        filled.close();

        filled.setFillType(Path.FillType.EVEN_ODD);

        paint.setColor(Color.parseColor("#00ffffff"));

        canvas.drawPath(filled, paint);

        paint.setColor(Color.parseColor("#ffffff"));
        // The line runs from the bottom-left corner at full height up to (height/3, 0), the same
        // slant the touch test uses.
        canvas.drawLine(0, height, height / 3, 0, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();

        // Corners of the drawn area: a slanted left edge and a vertical right edge
        Point tLt = new Point(height/3, 0);
        Point bLt = new Point(0, height);
        Point bRt = new Point(width, height);
        Point tRt = new Point(width, 0);

        // Check to see if clicked Point is within the area
        Point clicked = new Point((int) event.getX(), (int) event.getY());
        // The first test keeps the point right of the slanted edge and the second keeps x at most
        // the width; with height 90, a touch at y 0 needs x of at least 30 and one at y 90 needs x
        // of at least 0.
        if ( (bLt.x - tLt.x)*(clicked.y - tLt.y) <= (bLt.y - tLt.y)*(clicked.x - tLt.x)
                && (bRt.x - tRt.x)*(clicked.y - tRt.y) >= (bRt.y - tRt.y)*(clicked.x - tRt.x) ){
            // We call the standard onTouchEvent function
            result = super.onTouchEvent(event);
        }

        // Returning false for touches outside the shape leaves the event unconsumed by this view.
        return result;

    }
}
