/*
 * A LinearLayout that paints itself as a shape with a straight left edge and a right edge slanting
 * inward toward the bottom, and only handles touches that land inside that shape. Drawing and hit
 * testing both take their corners from the measured size, and the slant's horizontal offset is a
 * third of the height.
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

import com.selvinex.R;

public class TopLeftBtnContainer extends LinearLayout {

    public TopLeftBtnContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Makes sure onDraw is called even when no background is specified
        this.setWillNotDraw(false);
    }

    public TopLeftBtnContainer(Context context) {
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

        // For width 300 and height 90 the fill runs from x 300 at the top to x 270 at the bottom;
        // it stops 2 pixels above the bottom, while the white edge line below runs to the full
        // height.
        filled.moveTo(0, height - 2);
        filled.lineTo(0, 0);
        filled.lineTo(width, 0);
        filled.lineTo(width - (height / 3), height - 2);
        filled.close();

        filled.setFillType(Path.FillType.EVEN_ODD);

        paint.setColor(getResources().getColor(R.color.black_50));

        canvas.drawPath(filled, paint);

        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawLine(width, 0, width - (height / 3), height, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();

        // Corners of the drawn area: a vertical left edge and a slanted right edge
        Point tLt = new Point(0, 0);
        Point bLt = new Point(0, height);
        Point bRt = new Point(width - (height/3), height);
        Point tRt = new Point(width, 0);

        // Check to see if clicked Point is within the area
        Point clicked = new Point((int) event.getX(), (int) event.getY());
        // Two cross products keep the point right of the left edge (x at least 0) and left of the
        // slanted edge; with width 300 and height 90, a touch at y 45 passes only when x is at
        // most 285.
        if ( (bLt.x - tLt.x)*(clicked.y - tLt.y) <= (bLt.y - tLt.y)*(clicked.x - tLt.x)
                && (bRt.x - tRt.x)*(clicked.y - tRt.y) >= (bRt.y - tRt.y)*(clicked.x - tRt.x) ){
            // We call the standard onTouchEvent function
            result = super.onTouchEvent(event);
        }

        // Returning false for touches outside the shape leaves the event unconsumed by this view.
        return result;

    }
}
