// Stand-in for AChartEngine's XYSeries: one series of (x, y) points.
package org.achartengine.model;

import java.util.ArrayList;

public class XYSeries {

	private final ArrayList<double[]> points = new ArrayList<double[]>();

	/** The title shows only in a legend, which this plain chart does not draw. */
	public XYSeries(String title) {
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
