/*
 * addItem appends to parallel label, value and colour lists and redraws the view, and onDraw draws
 * everything from those lists. The chart is a circle fitted above a legend that has one line per
 * item, both sized from a 16sp text size.
 */
package com.ixvino.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie chart: each item gets a slice in proportion to its value, and a legend line with its
 * label and value in its colour.
 */
public class PieChartView extends View {

	private final List<String> labels = new ArrayList<String>();
	private final List<Float> values = new ArrayList<Float>();
	private final List<Integer> colors = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addItem(String label, float value, int color) {
		labels.add(label);
		values.add(value);
		colors.add(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = 0;
		for (float value : values)
			total += value;
		// At 16sp and a scaledDensity of 2, textSize is 32px, each legend line takes 48px, and
		// three items reserve 144px below the circle.
		float textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
		float legendHeight = (textSize * 1.5f) * labels.size();
		// A textSize margin is taken off each side. On a 400x600 view with those three items, the
		// diameter is min(400, 456) - 64 = 336.
		float diameter = Math.min(getWidth(), getHeight() - legendHeight) - 2 * textSize;
		if (diameter <= 0)
			return;
		float left = (getWidth() - diameter) / 2;
		RectF oval = new RectF(left, textSize, left + diameter, textSize + diameter);
		paint.setTextSize(textSize);
		// Starting at -90 degrees puts the first slice at the top, and the positive sweeps follow
		// clockwise.
		float startAngle = -90;
		float y = oval.bottom + textSize * 1.5f;
		for (int i = 0; i < values.size(); i++) {
			paint.setColor(colors.get(i));
			// With a zero total no slice is drawn, which avoids dividing by zero, but the legend
			// lines still appear.
			if (total > 0) {
				float sweep = 360 * values.get(i) / total;
				canvas.drawArc(oval, startAngle, sweep, true, paint);
				startAngle += sweep;
			}
			canvas.drawText(labels.get(i) + ": " + Math.round(values.get(i)), left, y, paint);
			y += textSize * 1.5f;
		}
	}
}
