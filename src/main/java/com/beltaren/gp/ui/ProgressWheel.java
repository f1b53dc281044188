/*
 * Draws a 270-degree orange arc that turns while spinning. Each onDraw paints the arc at the
 * current angle, advances the angle and schedules the next frame 16 ms later. The loop runs until
 * stopSpinning clears the flag, after which onDraw returns before posting again.
 */
package com.beltaren.gp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中的转圈：spin()开始转，stopSpinning()停下
 */
public class ProgressWheel extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean spinning;
	private int angle;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#F57C00"));
		paint.setStyle(Paint.Style.STROKE);
		// 4 dp converted to pixels, for example 8 px at density 2.0.
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	public void spin() {
		spinning = true;
		invalidate();
	}

	public void stopSpinning() {
		spinning = false;
		angle = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!spinning) {
			return;
		}
		// Insetting by the stroke width keeps the stroke, which is centred on the oval's edge,
		// inside the view.
		float inset = paint.getStrokeWidth();
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, angle, 270, false, paint);
		// 每帧转10度
		angle = (angle + 10) % 360;
		postInvalidateDelayed(16);
	}
}
