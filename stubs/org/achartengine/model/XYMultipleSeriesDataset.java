// Stand-in for AChartEngine's XYMultipleSeriesDataset: the series of one chart, in the order they are added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final ArrayList<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public List<XYSeries> getSeries() {
		return series;
	}
}
