// Stand-in for AChartEngine's XYSeries: one series of (x, y) points.
package org.a.b;

import java.util.ArrayList;

public class d_2 {

	private final ArrayList<double[]> points = new ArrayList<double[]>();

	/** The title shows only in a legend, which this plain chart does not draw. */
	public d_2(String title) {
	}

	public void a(double x, double y) {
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
