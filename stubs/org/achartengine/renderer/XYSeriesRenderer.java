// Stand-in for AChartEngine's XYSeriesRenderer: how one series is drawn (colour, line width, point marks).
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

	private int color = Color.BLUE;
	private float lineWidth = 1f;
	private boolean fillPoints;
	/**
	 * The point style is null by default, so no marks are drawn, while the real renderer defaults
	 * to POINT.
	 */
	private PointStyle pointStyle;

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}

	/** This plain chart draws no values. */
	public void setDisplayChartValues(boolean display) {
	}

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setColor(int color) {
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

	public PointStyle getPointStyle() {
		return pointStyle;
	}
}
