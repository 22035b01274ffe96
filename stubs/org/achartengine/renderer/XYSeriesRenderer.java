// Stand-in for AChartEngine's XYSeriesRenderer: how one series is drawn (colour, line width, point marks).
package org.a.c;

import android.graphics.Color;

public class e_2 {

	private int color = Color.BLUE;
	private float lineWidth = 1f;
	private boolean fillPoints;
	private org.a.a.d_2 pointStyle;

	/** Fill the point marks. */
	public void a(boolean fill) {
		fillPoints = fill;
	}

	/** Show each point's value: this plain chart draws no values. */
	public void b(boolean display) {
	}

	public void a(org.a.a.d_2 style) {
		pointStyle = style;
	}

	public void a(float width) {
		lineWidth = width;
	}

	public void a(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public org.a.a.d_2 getPointStyle() {
		return pointStyle;
	}
}
