// Stand-in for AChartEngine's PointStyle: the mark drawn at each point of a series.
package org.a.a;

public enum d_2 {
	CIRCLE
}
