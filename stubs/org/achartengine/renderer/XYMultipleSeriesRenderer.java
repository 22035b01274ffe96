// Stand-in for AChartEngine's XYMultipleSeriesRenderer: the chart's options, one series renderer per
// series (same order as the dataset) and the text labels of the x axis.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

	private final ArrayList<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	private float labelsTextSize = 10f;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float pointSize = 3f;
	private boolean showGrid;
	private int gridColor = Color.GRAY;
	private boolean applyBackgroundColor;
	private int backgroundColor = Color.BLACK;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void clearXTextLabels() {
		xTextLabels.clear();
	}

	public void addXTextLabel(double x, String label) {
		xTextLabels.put(x, label);
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	// Options of the real chart (label counts, legend, values, zoom, pan, buttons) that this plain chart
	// does not draw.
	public void setXLabels(int count) {
	}

	public void setYLabels(int count) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setDisplayValues(boolean show) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public List<XYSeriesRenderer> getSeriesRenderers() {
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
