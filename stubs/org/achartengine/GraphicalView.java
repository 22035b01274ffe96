// Stand-in for AChartEngine's GraphicalView with its line chart: draws each series of the dataset as a
// polyline in its renderer's colour and line width, with point marks, a y scale and the x text labels.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.List;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {

	private static final int Y_STEPS = 4;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		List<XYSeries> series = dataset.getSeries();
		Map<Double, String> xLabels = renderer.getXTextLabels();

		// the ranges cover every point and every x label; y starts at 0 at most
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = 0;
		for (XYSeries s : series) {
			for (int i = 0; i < s.getItemCount(); i++) {
				minX = Math.min(minX, s.getX(i));
				maxX = Math.max(maxX, s.getX(i));
				// Folding 0 into the y range keeps zero on the axis even when all the data is
				// positive, while the real chart fits the data's own range unless limits are set.
				minY = Math.min(minY, s.getY(i));
				maxY = Math.max(maxY, s.getY(i));
			}
		}
		for (double x : xLabels.keySet()) {
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
		}
		if (minX > maxX) {
			return;
		}
		if (maxX == minX) {
			maxX = minX + 1;
		}
		if (maxY == minY) {
			maxY = minY + 1;
		}

		float textSize = renderer.getLabelsTextSize();
		float left = textSize * 3, right = getWidth() - textSize * 2;
		float top = textSize, bottom = getHeight() - textSize * 2;
		double scaleX = (right - left) / (maxX - minX), scaleY = (bottom - top) / (maxY - minY);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);

		// y scale, with the grid lines when they are shown
		paint.setTextAlign(renderer.getYLabelsAlign());
		for (int i = 0; i <= Y_STEPS; i++) {
			double value = minY + (maxY - minY) * i / Y_STEPS;
			float y = (float) (bottom - (value - minY) * scaleY);
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(left, y, right, y, paint);
			}
			// Labels are always light grey in the stub, while the real chart takes the renderer's
			// labels colour.
			paint.setColor(Color.LTGRAY);
			canvas.drawText(String.valueOf(Math.round(value)), left - textSize / 2, y + textSize / 3, paint);
		}

		// x text labels under the axis
		paint.setTextAlign(Paint.Align.CENTER);
		for (Map.Entry<Double, String> label : xLabels.entrySet()) {
			float x = (float) (left + (label.getKey() - minX) * scaleX);
			canvas.drawText(label.getValue(), x, bottom + textSize * 1.5f, paint);
		}

		// each series with its own renderer
		List<XYSeriesRenderer> renderers = renderer.getSeriesRenderers();
		for (int s = 0; s < series.size() && s < renderers.size(); s++) {
			XYSeries points = series.get(s);
			XYSeriesRenderer style = renderers.get(s);
			Path line = new Path();
			for (int i = 0; i < points.getItemCount(); i++) {
				float x = (float) (left + (points.getX(i) - minX) * scaleX);
				float y = (float) (bottom - (points.getY(i) - minY) * scaleY);
				if (i == 0) {
					line.moveTo(x, y);
				} else {
					line.lineTo(x, y);
				}
			}
			paint.setColor(style.getColor());
			paint.setStrokeWidth(style.getLineWidth());
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(line, paint);
			// Only circles are drawn, so any other or unset point style gets no marks, while the
			// real chart draws every style.
			if (style.getPointStyle() == PointStyle.CIRCLE) {
				paint.setStyle(style.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				for (int i = 0; i < points.getItemCount(); i++) {
					float x = (float) (left + (points.getX(i) - minX) * scaleX);
					float y = (float) (bottom - (points.getY(i) - minY) * scaleY);
					canvas.drawCircle(x, y, renderer.getPointSize(), paint);
				}
			}
		}
	}
}
