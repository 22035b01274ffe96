// Stand-in for AChartEngine's XYMultipleSeriesDataset: the series of one chart, in the order they are added.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

	private final ArrayList<d_2> series = new ArrayList<d_2>();

	public void a(d_2 s) {
		series.add(s);
	}

	public List<d_2> getSeries() {
		return series;
	}
}
