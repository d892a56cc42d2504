/*
 * Draws a grey dashed stroke one dp wide along the view's centre line; the paint is set up once in
 * the constructor, and onDraw rebuilds the shared path from the current size on each pass.
 */
package com.lanvezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A dashed line through the middle of the view: horizontal when the view is wider than tall,
 * vertical otherwise.
 */
public class DashedLine extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#CCCCCC"));
		// A stroke width of density pixels is 1dp, e.g. 3 px at density 3.
		paint.setStrokeWidth(density);
		// 4dp dash, 3dp gap
		paint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 3 * density }, 0));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// With wrap_content the height is 1dp, or less if the parent allows less, while an exact
		// height is kept; the width takes the size the parent offers.
		int height = resolveSize(minHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		path.reset();
		// A square view gets a horizontal line.
		if (width >= height) {
			path.moveTo(0, height / 2f);
			path.lineTo(width, height / 2f);
		} else {
			path.moveTo(width / 2f, 0);
			path.lineTo(width / 2f, height);
		}
		canvas.drawPath(path, paint);
	}
}
