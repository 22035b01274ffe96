// Stand-in for AChartEngine's XYMultipleSeriesRenderer: the chart's options, one series renderer per
// series (same order as the dataset) and the text labels of the x axis.
package org.a.c;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class d_2 {

	private final ArrayList<e_2> renderers = new ArrayList<e_2>();
	private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	private float labelsTextSize = 10f;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float pointSize = 3f;
	private boolean showGrid;
	private int gridColor = Color.GRAY;
	private boolean applyBackgroundColor;
	private int backgroundColor = Color.BLACK;

	public void a(e_2 renderer) {
		renderers.add(renderer);
	}

	/** Clears the x text labels. */
	public void M() {
		xTextLabels.clear();
	}

	public void a(double x, String label) {
		xTextLabels.put(x, label);
	}

	public void a(float size) {
		labelsTextSize = size;
	}

	public void a(Paint.Align align) {
		yLabelsAlign = align;
	}

	public void d(float size) {
		pointSize = size;
	}

	public void f(boolean show) {
		showGrid = show;
	}

	public void r(int color) {
		gridColor = color;
	}

	public void a(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void b(int color) {
		backgroundColor = color;
	}

	// Options of the real chart (label counts, legend, values, zoom, pan, buttons) that this plain chart
	// does not draw.
	public void n(int count) {
	}

	public void p(int size) {
	}

	public void b(float size) {
	}

	public void d(boolean show) {
	}

	public void e(boolean show) {
	}

	public void h(boolean enabled) {
	}

	public void b(boolean x, boolean y) {
	}

	public void g(boolean visible) {
	}

	public List<e_2> getSeriesRenderers() {
		return renderers;
	}

	public TreeMap<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public float getPointSize() {
		return pointSize;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public int getGridColor() {
		return gridColor;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
}
